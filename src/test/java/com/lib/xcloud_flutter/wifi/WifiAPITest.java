/*
 * Checks the Wi-Fi host calls and the SDK's network calls against a phone connection set up
 * through Phone.setWifi. It covers the connection's answers, turning Wi-Fi off and on, and a scan
 * list that lacks the connected network.
 */
package com.lib.xcloud_flutter.wifi;

import com.alibaba.fastjson.JSON;
import com.lib.xcloud_flutter.PluginCase;
import com.lib.xcloud_flutter.example.Phone;
import com.lib.xcloud_flutter.pigeon.WifiAPIGen;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

public class WifiAPITest extends PluginCase {

    /**
     * The connected network is also the only scan entry, so the scan lookup has a match. The DHCP
     * values are raw ints that the calls must pass through.
     */
    private void phoneWifi() throws Exception {
        Phone.setWifi(RuntimeEnvironment.getApplication(), JSON.parseObject("{enabled: true, ssid: 'home', bssid: '11:22:33:44:55:66', "
                + "ip: '192.168.1.23', mac: '02:00:00:aa:bb:cc', scan: [{ssid: 'home', bssid: '11:22:33:44:55:66', capabilities: '[WPA2-PSK-CCMP]'}], "
                + "dhcp: {dns1: 16885952, dns2: -1, gateway: 16885952, ipAddress: 385984704, leaseDuration: 3600, netmask: 16777215, serverAddress: 16885952}}"));
    }

    @Test
    public void phoneWifiAnswersFromTheConnection() throws Exception {
        phoneWifi();
        assertEquals(true, dart.result("WifiAPI.isWifiEnable"));
        // 3 is Android's WifiManager.WIFI_STATE_ENABLED.
        assertEquals(3L, (long) dart.result("WifiAPI.checkWifiState"));
        assertEquals("home", dart.result("WifiAPI.getSSID"));
        assertEquals("11:22:33:44:55:66", dart.result("WifiAPI.getBSSID"));
        WifiAPIGen.WifiScanResult scan = dart.result("WifiAPI.getWifiScanResult");
        assertEquals("home/11:22:33:44:55:66/[WPA2-PSK-CCMP]", scan.getSsid() + "/" + scan.getBssid() + "/" + scan.getCapabilities());
        WifiAPIGen.DHCPInfo dhcp = dart.result("WifiAPI.getDHCPInfo");
        // dns2 set to -1 comes back as -1, not as an unsigned value.
        assertEquals(-1L, (long) dhcp.getDns2());
        assertEquals(385984704L, (long) dhcp.getIpAddress());
        assertEquals("home", call("XCloudNetApiHost.xcWifiGetSSID", 0).getData());
        // xcWifiGetMac answers the access point's BSSID, not the phone MAC given in phoneWifi.
        assertEquals("11:22:33:44:55:66", call("XCloudNetApiHost.xcWifiGetMac", 0).getData());
        assertEquals("192.168.1.23", call("XCloudNetApiHost.xcGetPhoneIp", 0).getData());
    }

    @Test
    public void wifiTurnsOffAndOn() throws Exception {
        phoneWifi();
        dart.result("WifiAPI.closeWifi");
        assertEquals(false, dart.result("WifiAPI.isWifiEnable"));
        // openWifi answers true, and Wi-Fi then reads as enabled again.
        assertEquals(true, dart.result("WifiAPI.openWifi"));
        assertEquals(true, dart.result("WifiAPI.isWifiEnable"));
    }

    @Test
    public void scanResultOfAnUnlistedNetworkIsEmpty() throws Exception {
        phoneWifi();
        // The scan list is replaced by one other network, so no entry matches the connected SSID.
        Phone.setWifi(RuntimeEnvironment.getApplication(), JSON.parseObject("{scan: [{ssid: 'other', bssid: '0a:0b:0c:0d:0e:0f', capabilities: '[ESS]'}]}"));
        WifiAPIGen.WifiScanResult scan = dart.result("WifiAPI.getWifiScanResult");
        // Each field is an empty string; a null would have printed as "null" in this join.
        assertEquals("//", scan.getSsid() + "/" + scan.getBssid() + "/" + scan.getCapabilities());
    }
}
