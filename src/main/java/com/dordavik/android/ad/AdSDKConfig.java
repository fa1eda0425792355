/*
 * Loads adsdk.properties once into a lazily created singleton and serves its string values by key,
 * with each lookup falling back to a default the caller gives. ConfigKey names the keys, and the
 * SDK version is a fixed constant rather than a property.
 */
package com.dordavik.android.ad;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/** The ad SDK's server settings, read from adsdk.properties beside this class. */
public class AdSDKConfig {
    private static final String SDK_VERSION = "1.0.0";
    private static AdSDKConfig instance;
    private final Properties settings = new Properties();

    public static final class ConfigKey {
        public static final String REFRESH_FREQUENCY_LIMIT = "refresh_frequency_limit";
        public static final String EXPIRE_MIN = "expire_min";
        public static final String ADS_QUANTITY = "ads_quantity";
        public static final String SLOT_URI = "slot_uri";
        public static final String CLICK_URI = "click_uri";
        public static final String LOG_URI = "log_uri";
        public static final String REMOTE_IP = "remote_ip";
    }

    private AdSDKConfig() {
        // The relative name resolves against this class's package. An IOException is only printed,
        // which leaves settings empty, so every getConfig call then returns its default.
        try (InputStream in = AdSDKConfig.class.getResourceAsStream("adsdk.properties")) {
            settings.load(in);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Synchronized so that concurrent first calls cannot each build and load their own instance.
     */
    public static synchronized AdSDKConfig getInstance() {
        if (instance == null) {
            instance = new AdSDKConfig();
        }
        return instance;
    }

    public String getConfig(String key, String defaultValue) {
        return settings.getProperty(key, defaultValue);
    }

    public String getSDKVersion() {
        return SDK_VERSION;
    }
}
