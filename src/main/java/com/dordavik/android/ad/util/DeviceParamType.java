/*
 * Holds fourteen string keys naming device parameters, including screen size, density,
 * orientation, network type, APN, IP address, location type, cell info, identifiers, user agent
 * and a version. Every key is a lowercase, underscore-joined string. The constant names and
 * prefixes are only labels for those strings.
 */
package com.dordavik.android.ad.util;

/** The names of the device parameters that the ad page asks for. */
public class DeviceParamType {
    public static final String DEVICE_ANDROID_ID = "android_id";
    public static final String DEVICE_DENSITY = "density";
    public static final String DEVICE_IMSI = "imsi";
    public static final String DEVICE_MAC = "mac";
    public static final String DEVICE_NETWORK_TYPE = "network_type";
    public static final String APN = "apn";
    public static final String DEVICE_ORIENTATION = "orientation";
    public static final String DEVICE_SCREEN_HEIGHT = "screen_height";
    public static final String DEVICE_SCREEN_WIDTH = "screen_width";
    public static final String LOCATION_TYPE = "location_type";
    public static final String USER_AGENT = "user_agent";
    public static final String ANDROID_SDK_VERSION = "sdk_version";
    public static final String DEVICE_NETWORK_IP_ADDRESS = "ip_address";
    public static final String CELL_ID_INFO = "cell_id_info";
}
