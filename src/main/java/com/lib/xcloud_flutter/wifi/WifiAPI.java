/*
 * Answers the Flutter side's WiFi queries by forwarding each call to a single shared device WiFi
 * manager and handing the value to the supplied result callback. Every method replies at once
 * except the scan-result query, which replies from inside the manager's callback.
 */
package com.lib.xcloud_flutter.wifi;

import android.net.DhcpInfo;

import androidx.annotation.NonNull;

import com.lib.xcloud_flutter.XCloudFlutterSDK;
import com.lib.xcloud_flutter.pigeon.WifiAPIGen;
import com.lib.xcloud_flutter.utils.DeviceWifiManager;

public class WifiAPI implements WifiAPIGen.WifiAPI{

    private final DeviceWifiManager wifiManager;

    public WifiAPI() {
        // The manager is looked up once, with the context held by the SDK singleton at
        // construction time.
        this.wifiManager = DeviceWifiManager.getInstance(XCloudFlutterSDK.getInstance().getContext());
    }

    @Override
    public void isWifiEnable(@NonNull WifiAPIGen.Result<Boolean> result) {
        result.success(wifiManager.isWiFiEnabled());
    }

    @Override
    public void openWifi(@NonNull WifiAPIGen.Result<Boolean> result) {
       result.success(wifiManager.openWifi());
    }

    @Override
    public void closeWifi(@NonNull WifiAPIGen.Result<Void> result) {
        wifiManager.closeWifi();
        // A Void result still needs success(null) so the caller's pending call completes.
        result.success(null);
    }

    @Override
    public void checkWifiState(@NonNull WifiAPIGen.Result<Long> result) {
        // The int state is boxed to Long because the generated interface carries integers as Long.
        result.success(Long.valueOf(wifiManager.checkState()));
    }

    @Override
    public void getSSID(@NonNull WifiAPIGen.Result<String> result) {
        result.success(wifiManager.getSSID());
    }

    @Override
    public void getBSSID(@NonNull WifiAPIGen.Result<String> result) {
        result.success(wifiManager.getBSSID());
    }

    @Override
    public void getWifiScanResult(@NonNull WifiAPIGen.Result<WifiAPIGen.WifiScanResult> result) {
        // The scan lookup is keyed by the currently connected SSID.
        String ssid = wifiManager.getSSID();
        wifiManager.getCurScanResult(ssid, scanResult -> {
            // A null scan result yields empty strings for all three fields, so a reply is always
            // sent.
            WifiAPIGen.WifiScanResult wifiScanResult = new WifiAPIGen.WifiScanResult.Builder()
                    .setBssid(scanResult == null ? "": scanResult.BSSID)
                    .setSsid(scanResult == null ? "": scanResult.SSID)
                    .setCapabilities(scanResult==null ? "": scanResult.capabilities)
                    .build();
            result.success(wifiScanResult);
        });
    }

    @Override
    public void getDHCPInfo(@NonNull WifiAPIGen.Result<WifiAPIGen.DHCPInfo> result) {
        DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
        // Each int field is widened to long with its sign kept, so an int of -1 becomes -1L, not
        // 4294967295.
        WifiAPIGen.DHCPInfo info = new WifiAPIGen.DHCPInfo.Builder()
                .setDns1((long) dhcpInfo.dns1)
                .setDns2((long) dhcpInfo.dns2)
                .setGateway((long) dhcpInfo.gateway)
                .setIpAddress((long) dhcpInfo.ipAddress)
                .setLeaseDuration((long) dhcpInfo.leaseDuration)
                .setNetmask((long)dhcpInfo.netmask)
                .setServerAddress((long) dhcpInfo.serverAddress)
                .build();
        result.success(info);
    }
}
