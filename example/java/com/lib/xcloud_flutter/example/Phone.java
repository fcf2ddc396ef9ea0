// The phone around the plug-in, set the way the host would set it through Robolectric's shadows:
// its Wi-Fi, and a stand-in BLE camera in reach (a device: plain, only what the jobs need).
package com.lib.xcloud_flutter.example;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.DhcpInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.alibaba.fastjson.JSONObject;

import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;

import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.robolectric.Shadows.shadowOf;

public class Phone {

    /**
     * Installs the app as the phone would: its package asks for the permissions of the plug-in's
     * manifest, and the user grants them.
     */
    public static void install(Context context) throws Exception {
        List<String> permissions = new ArrayList<>();
        Matcher matcher = Pattern.compile("uses-permission android:name=\"([^\"]+)\"").matcher(Files.readString(Paths.get("src/main/AndroidManifest.xml")));
        while (matcher.find()) {
            permissions.add(matcher.group(1));
        }
        PackageInfo packageInfo = shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName());
        packageInfo.requestedPermissions = permissions.toArray(new String[0]);
        packageInfo.requestedPermissionsFlags = new int[permissions.size()];
        shadowOf((Application) context.getApplicationContext()).grantPermissions(packageInfo.requestedPermissions);
    }

    /**
     * Sets the phone's Wi-Fi from {"enabled", "ssid", "bssid", "ip", "mac", "scan": [{"ssid", "bssid",
     * "capabilities"}], "dhcp": {"dns1", "dns2", "gateway", "ipAddress", "leaseDuration", "netmask",
     * "serverAddress"}}; what is left out stays as it was.
     */
    public static void setWifi(Context context, JSONObject json) throws Exception {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        ShadowWifiManager shadowWifiManager = shadowOf(wifiManager);
        if (json.containsKey("enabled")) {
            wifiManager.setWifiEnabled(json.getBooleanValue("enabled"));
        }
        if (json.containsKey("ssid")) {
            WifiInfo info = ShadowWifiInfo.newInstance();
            ShadowWifiInfo shadowInfo = shadowOf(info);
            shadowInfo.setSSID(json.getString("ssid"));
            shadowInfo.setBSSID(json.getString("bssid"));
            shadowInfo.setMacAddress(json.getString("mac"));
            shadowInfo.setInetAddress(InetAddress.getByName(json.getString("ip")));
            shadowWifiManager.setConnectionInfo(info);
        }
        if (json.containsKey("scan")) {
            List<ScanResult> scanResults = new ArrayList<>();
            for (JSONObject scan : json.getJSONArray("scan").toJavaList(JSONObject.class)) {
                scanResults.add(ShadowScanResult.newInstance(scan.getString("ssid"), scan.getString("bssid"), scan.getString("capabilities"), -50, 2412));
            }
            shadowWifiManager.setScanResults(scanResults);
        }
        if (json.containsKey("dhcp")) {
            JSONObject dhcp = json.getJSONObject("dhcp");
            DhcpInfo dhcpInfo = new DhcpInfo();
            dhcpInfo.dns1 = dhcp.getIntValue("dns1");
            dhcpInfo.dns2 = dhcp.getIntValue("dns2");
            dhcpInfo.gateway = dhcp.getIntValue("gateway");
            dhcpInfo.ipAddress = dhcp.getIntValue("ipAddress");
            dhcpInfo.leaseDuration = dhcp.getIntValue("leaseDuration");
            dhcpInfo.netmask = dhcp.getIntValue("netmask");
            dhcpInfo.serverAddress = dhcp.getIntValue("serverAddress");
            shadowWifiManager.setDhcpInfo(dhcpInfo);
        }
    }

    public static void addCamera(JSONObject json) {
        throw new UnsupportedOperationException("BLE camera not yet in");
    }
}
