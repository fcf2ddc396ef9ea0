// The phone around the plug-in, set the way the host would set it through Robolectric's shadows:
// its Wi-Fi, and a stand-in BLE camera in reach (a device: plain, only what the example and tests use).
package com.lib.xcloud_flutter.example;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.location.LocationManager;
import android.net.DhcpInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.ConvertUtils;
import com.utils.BleDistributionUtil;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;

import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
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

    // Stand-in for the BLE camera (a device), through Robolectric's Bluetooth shadows.
    public static final UUID CHARACTERISTIC = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");

    /**
     * Location services on, Bluetooth on/off if "bluetooth" is given; with a "mac", a camera advertises (if
     * Bluetooth is on): "name", "productId", "head" (false: no 8B8B8B8B), "result" (the byte it answers a
     * Wi-Fi info frame with, 0 if left out) and for 0 "user", "password", "sn", "ip", "token" (optional).
     */
    public static void addCamera(JSONObject json) throws Exception {
        LocationManager location = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        if (!location.isLocationEnabled()) {
            shadowOf(location).setLocationEnabled(true);
        }
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (json.containsKey("bluetooth")) {
            shadowOf(adapter).setEnabled(json.getBooleanValue("bluetooth"));
        }
        BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
        if (!json.containsKey("mac") || scanner == null) {
            return;
        }
        String mac = json.getString("mac");
        byte[] ip = InetAddress.getByName(json.getOrDefault("ip", "0.0.0.0").toString()).getAddress();
        int result = json.getIntValue("result");
        byte[] content = result != 0 ? bytes(result) : bytes(0, json.getString("user"), json.getString("password"), json.getString("sn"),
                new byte[]{ip[3], ip[2], ip[1], ip[0]}, ConvertUtils.hexString2Bytes(mac.replace(":", "")),
                json.containsKey("token") ? json.getString("token") : new byte[0]);
        byte[] reply = bytes(BleDistributionUtil.FRAME_HEAD, BleDistributionUtil.CMD_WIFI_RESULT, content.length, content);
        BluetoothDevice device = adapter.getRemoteDevice(mac);
        shadowOf(device).setName(json.getString("name"));
        shadowOf(device).setGattConnectionInterceptor(gatt -> serve(gatt, reply));
        byte[] head = Boolean.FALSE.equals(json.getBoolean("head")) ? new byte[]{0x4C, 0} : new byte[]{-117, -117, -117, -117};
        byte[] product = json.getString("productId").getBytes(StandardCharsets.UTF_8);
        android.bluetooth.le.ScanResult advertisement = new android.bluetooth.le.ScanResult(device, ScanRecord.parseFromBytes(
                bytes(2, 0x01, 0x06, head.length + 1, 0xFF, head, product.length + 3, 0x16, 0xF0, 0xFF, product)), -50, 0);
        shadowOf(scanner).addScanResult(advertisement);
        for (ScanCallback callback : shadowOf(scanner).getScanCallbacks()) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, advertisement);
        }
    }

    /** The camera's side of a new GATT connection: its service, then the link comes up. */
    private static void serve(BluetoothGatt gatt, byte[] reply) {
        Handler main = new Handler(Looper.getMainLooper());
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(CHARACTERISTIC,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_WRITE) {
            @Override
            public boolean setValue(byte[] value) {
                // a Wi-Fi info frame written to it is answered with a notification, once the write went through
                if (value.length > 1 && value[0] == (byte) BleDistributionUtil.FRAME_HEAD && value[1] == BleDistributionUtil.CMD_WIFI_INFO) {
                    BluetoothGattCharacteristic self = this;
                    main.post(new Runnable() {
                        public void run() {
                            if (!Arrays.equals(value, shadowOf(gatt).getLatestWrittenBytes())) {
                                main.postDelayed(this, 10);
                                return;
                            }
                            self.setValue(reply);
                            shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, self, reply);
                        }
                    });
                }
                return super.setValue(value);
            }
        };
        characteristic.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"), // notifications on/off
                BluetoothGattDescriptor.PERMISSION_WRITE));
        BluetoothGattService service = new BluetoothGattService(UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb"),
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(characteristic);
        shadowOf(gatt).addDiscoverableService(service);
        shadowOf(gatt).allowCharacteristicNotification(characteristic);
        main.post(() -> shadowOf(gatt).notifyConnection(gatt.getDevice().getAddress()));
    }

    /** A number as a byte, bytes as they are, a text (null: "") as length byte and UTF-8, in a row. */
    private static byte[] bytes(Object... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Object part : parts) {
            if (part instanceof Integer) {
                out.write((Integer) part);
            } else if (part instanceof byte[]) {
                out.writeBytes((byte[]) part);
            } else {
                byte[] text = (part == null ? "" : (String) part).getBytes(StandardCharsets.UTF_8);
                out.write(text.length);
                out.writeBytes(text);
            }
        }
        return out.toByteArray();
    }
}
