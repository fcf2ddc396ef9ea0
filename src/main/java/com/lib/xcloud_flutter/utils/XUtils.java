/*
 * Wi-Fi helpers: one strips the quotes Android puts around an SSID, the other reads the Wi-Fi MAC
 * address through the SDK's stored context.
 */
package com.lib.xcloud_flutter.utils;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.lib.xcloud_flutter.XCloudFlutterSDK;

public class XUtils {

    /**
     * Android reports a connected SSID in double quotes; the devices want it bare.
     */
    public static String initSSID(String ssid) {
        // The length check keeps a lone quote from being cut. For example, "\"home\"" becomes
        // "home", while "home" is unchanged.
        if (ssid != null && ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            return ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    public static String getWiFiMacAddress() {
        WifiManager wifiManager = (WifiManager) XCloudFlutterSDK.getInstance().getContext().getSystemService(Context.WIFI_SERVICE);
        return wifiManager.getConnectionInfo().getMacAddress();
    }
}
