/*
 * Wraps the system WifiManager, fetched once from the application context. It lets callers read
 * and toggle the phone's Wi-Fi, read the current connection's SSID, BSSID, IP and DHCP data, and
 * find a scan result by SSID. getInstance hands out one shared instance.
 */
package com.lib.xcloud_flutter.utils;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.text.format.Formatter;

/**
 * One instance over the application's WifiManager for the phone's Wi-Fi.
 */
public class DeviceWifiManager {
    private static DeviceWifiManager instance;
    private final Context context;
    private final WifiManager wifiManager;

    private DeviceWifiManager(Context context) {
        this.context = context;
        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    }

    public static synchronized DeviceWifiManager getInstance(Context context) {
        // Compares by identity: if the application context differs from the stored one, the
        // instance is replaced. Any context passed in is reduced to its application context first.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new DeviceWifiManager(context.getApplicationContext());
        }
        return instance;
    }

    public boolean isWiFiEnabled() {
        return wifiManager.isWifiEnabled();
    }

    public boolean openWifi() {
        return wifiManager.setWifiEnabled(true);
    }

    public void closeWifi() {
        wifiManager.setWifiEnabled(false);
    }

    public int checkState() {
        return wifiManager.getWifiState();
    }

    public String getSSID() {
        // The connection info gives the SSID in double quotes, and initSSID strips them.
        return XUtils.initSSID(wifiManager.getConnectionInfo().getSSID());
    }

    public String getBSSID() {
        return wifiManager.getConnectionInfo().getBSSID();
    }

    public String getIPAddress() {
        // The IP arrives as an int, and Formatter turns it into dotted text.
        return Formatter.formatIpAddress(wifiManager.getConnectionInfo().getIpAddress());
    }

    public DhcpInfo getDhcpInfo() {
        return wifiManager.getDhcpInfo();
    }

    /**
     * Hands the callback the phone's last scan result for the SSID, or null when it has none.
     */
    public void getCurScanResult(String ssid, OnScanResultListener listener) {
        ScanResult found = null;
        // The first matching SSID wins, and results with a null SSID are skipped. The listener is
        // called synchronously, with null when nothing matches.
        for (ScanResult scanResult : wifiManager.getScanResults()) {
            if (scanResult.SSID != null && scanResult.SSID.equals(ssid)) {
                found = scanResult;
                break;
            }
        }
        listener.onScanResult(found);
    }

    public interface OnScanResultListener {
        void onScanResult(ScanResult scanResult);
    }
}
