/*
 * Reads device facts from Android services through one shared instance: Android ID, display
 * density and pixel size, orientation, subscriber ID, Wi-Fi MAC, active network type and extra
 * info, OS API level, a local IP address, and nearby GSM and LTE cells as JSON. The subscriber ID
 * and cell reads catch SecurityException and return an empty string or null instead of throwing.
 * The address search returns an empty string when nothing is found or an error occurs.
 */
package com.dordavik.android.ad.util;

import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellInfo;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.TelephonyManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.List;

/** The device's values that the ad page asks for, read from Android's services. */
public class DeviceInfoManager {
    /**
     * Created eagerly; the manager keeps no fields of its own between calls.
     */
    private static final DeviceInfoManager THE_MANAGER = new DeviceInfoManager();

    public static DeviceInfoManager getTheManager() {
        return THE_MANAGER;
    }

    public String getDeviceAndroidID(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public float getDensity(Context context) {
        // Pixels per dp; for example, 2.0 means 320 dp spans 640 pixels.
        return context.getResources().getDisplayMetrics().density;
    }

    public int getScreenWidth(Context context) {
        // Reports the pixel sizes of the display metrics for the current configuration.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public String getOrientation(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                ? "landscape" : "portrait";
    }

    private static TelephonyManager telephony(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public String getIMSI(Context context) {
        try {
            return telephony(context).getSubscriberId();
        } catch (SecurityException e) {
            return "";
        }
    }

    public String getMAC(Context context) {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifi.getConnectionInfo().getMacAddress();
    }

    private static NetworkInfo activeNetwork(Context context) {
        return ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
    }

    public boolean isNetworkAvailable(Context context) {
        NetworkInfo network = activeNetwork(context);
        // A network that exists but is not connected counts as unavailable.
        return network != null && network.isConnected();
    }

    /** "wifi", "gprs" for mobile data, another network's type name, or "none". */
    public String getNetWorkType(Context context) {
        NetworkInfo network = activeNetwork(context);
        if (network == null || !network.isConnected()) {
            return "none";
        }
        // Example: a connected mobile-data network gives "gprs" whatever its generation, while a
        // type such as Ethernet gives its lowercased type name.
        switch (network.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return "wifi";
            case ConnectivityManager.TYPE_MOBILE:
                return "gprs";
            default:
                return network.getTypeName().toLowerCase();
        }
    }

    public String getAPN(Context context) {
        NetworkInfo network = activeNetwork(context);
        // With no active network the result is an empty string; otherwise it is the network's
        // extra info as text.
        return network == null ? "" : String.valueOf(network.getExtraInfo());
    }

    /** The device is located by the cells around it, see {@link #getCellIDInfo}. */
    public String getLocationType() {
        return "cell";
    }

    public String getOSVersion() {
        return String.valueOf(Build.VERSION.SDK_INT);
    }

    public boolean checkOSVersionAdvanced(int version, boolean orEqual) {
        // Example at API level 28: version 28 gives true with orEqual and false without it, and
        // version 27 gives true either way.
        return orEqual ? Build.VERSION.SDK_INT >= version : Build.VERSION.SDK_INT > version;
    }

    public static String getLocalIpAddressV4() {
        return localAddress(true);
    }

    public String getLocalIpAddress() {
        return localAddress(false);
    }

    /**
     * Returns the first non-loopback address in interface order. With v4Only, IPv6 addresses are
     * skipped, so getLocalIpAddress may return an IPv6 address where getLocalIpAddressV4 returns
     * an IPv4 one.
     */
    private static String localAddress(boolean v4Only) {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && (!v4Only || address instanceof Inet4Address)) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException | NullPointerException e) {
            // A null enumeration would make Collections.list throw NullPointerException; that case
            // lands here too and yields an empty string.
            UtilTools.errorLog("AD_DEVICE", e.toString());
        }
        return "";
    }

    /** The GSM and LTE cells the phone sees: cell id, area code and network codes of each. */
    public JSONArray getCellIDInfo(Context context) {
        List<CellInfo> cells;
        try {
            // When the cell read is refused or the platform gives no list, callers get null rather
            // than an empty array.
            cells = telephony(context).getAllCellInfo();
        } catch (SecurityException e) {
            return null;
        }
        if (cells == null) {
            return null;
        }
        JSONArray result = new JSONArray();
        try {
            for (CellInfo cell : cells) {
                // Only GSM and LTE cells are kept and other cell kinds are skipped, so the array
                // can be empty even though the method returns non-null.
                if (cell instanceof CellInfoGsm) {
                    CellIdentityGsm id = ((CellInfoGsm) cell).getCellIdentity();
                    result.put(cellJson("gsm", id.getCid(), id.getLac(), id.getMccString(), id.getMncString()));
                } else if (cell instanceof CellInfoLte) {
                    CellIdentityLte id = ((CellInfoLte) cell).getCellIdentity();
                    // LTE's cell identity and tracking area code go into the same cid and lac
                    // fields used for GSM.
                    result.put(cellJson("lte", id.getCi(), id.getTac(), id.getMccString(), id.getMncString()));
                }
            }
        } catch (JSONException e) {
            UtilTools.errorLog("AD_DEVICE", e.toString());
        }
        return result;
    }

    /**
     * The keys are type, cid, lac, mcc and mnc; mcc and mnc stay strings as the platform gives
     * them.
     */
    private static JSONObject cellJson(String type, int cellId, int areaCode, String mcc, String mnc) throws JSONException {
        return new JSONObject().put("type", type).put("cid", cellId).put("lac", areaCode).put("mcc", mcc).put("mnc", mnc);
    }
}
