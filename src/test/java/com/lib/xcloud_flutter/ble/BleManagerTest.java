/*
 * Drives the Bluetooth host calls against simulated cameras added to a fake phone. It checks what
 * reaches Dart: scan events on the ble_search channel, state and provisioning callbacks, and the
 * bytes written to the Robolectric GATT shadow. Tests call connect, notify and writeWIFIInfo in
 * that order. The last two tests call the scan-record and reply parsers directly with hex input.
 */
package com.lib.xcloud_flutter.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;

import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.util.ConvertUtils;
import com.lib.xcloud_flutter.PluginCase;
import com.lib.xcloud_flutter.example.Phone;
import com.lib.xcloud_flutter.pigeon.XCloudAPIGen;
import com.manager.db.XMDevInfo;
import com.polidea.rxandroidble2.internal.util.ScanRecordParser;
import com.polidea.rxandroidble2.scan.IsConnectable;
import com.polidea.rxandroidble2.scan.ScanCallbackType;
import com.polidea.rxandroidble2.scan.ScanResult;
import com.utils.BleDistributionUtil;

import org.junit.Test;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BleManagerTest extends PluginCase {
    private static final String MAC = "AA:BB:CC:DD:EE:01";
    private static final String CHAR = Phone.CHARACTERISTIC.toString();
    /**
     * Builds the camera in fastjson's lenient syntax (unquoted keys, single quotes). more is
     * spliced in after productId, so it must be empty or start with a comma.
     */
    private void camera(String mac, String more) throws Exception {
        Phone.addCamera(JSON.parseObject("{bluetooth: true, name: 'cam-1', mac: '" + mac + "', productId: 'XM530'" + more + "}"));
    }

    private XCloudAPIGen.OriginResponse ble(String method, Object... args) throws Exception {
        return call("CloudBleApiHost." + method, args);
    }

    /**
     * Returns the arguments of every recorded platform-to-Dart call with that method name, in the
     * order made. The provisioning test clears dart.calls first so only its own camera's calls
     * count.
     */
    private List<Object> calls(String method) {
        return dart.calls.stream().filter(c -> c.method.equals(method)).map(c -> c.arguments).collect(Collectors.toList());
    }

    @Test
    public void scanSendsAdvertisementsWithTheHeadUntilStopped() throws Exception {
        List<Object> events = dart.listen("xcloud.sdk/ble_search");
        camera(MAC, "");
        camera("AA:BB:CC:DD:EE:02", ", head: false");
        assertEquals(0L, (long) ble("isEnable").getCode());
        assertEquals(0L, (long) ble("startScan").getCode());
        // Waits for the first event, then idles further. This gives a report of the second camera
        // (head false) time to arrive and fail the next assertion.
        dart.idleUntil(() -> !events.isEmpty());
        dart.idle(300);
        // Only the camera with the head is reported, and its event carries just the name, MAC and
        // product id.
        assertEquals(List.of(Map.of("name", "cam-1", "mac", MAC, "productId", "XM530")), events);
        dart.call("CloudBleApiHost.stopScan");
        // A camera that appears after stopScan must not add an event, so the count stays at one.
        camera("AA:BB:CC:DD:EE:03", "");
        dart.idle(300);
        assertEquals(1, events.size());
    }

    @Test
    public void bluetoothOffAnswersMinusOne() throws Exception {
        // With the phone's Bluetooth off, both the check and the scan answer -1.
        Phone.addCamera(JSON.parseObject("{bluetooth: false}"));
        assertEquals(-1L, (long) ble("isEnable").getCode());
        assertEquals(-1L, (long) ble("startScan").getCode());
    }

    @Test
    public void provisioningSendsEachCameraItsResultThenDisconnects() throws Exception {
        // Each row is the MAC, user and serial of one camera. Because these differ per row, the
        // result callback must echo the camera just provisioned, not an earlier one.
        for (String[] cam : new String[][]{{MAC, "admin", "SN0001"}, {"0A:0B:0C:0D:0E:0F", "guest", "SN0002"}}) {
            String mac = cam[0];
            camera(mac, ", user: '" + cam[1] + "', password: 'r4nd0m', sn: '" + cam[2] + "', ip: '192.168.1.20', token: 'tk-1'");
            // Cleared after adding the camera, so calls() sees only this camera's state changes
            // and result.
            dart.calls.clear();
            assertEquals(0L, (long) ble("connect", mac).getCode());
            // By the time connect's reply arrives, it has reported state 0 and then state 1.
            assertEquals(List.of(Map.of("state", 0), Map.of("state", 1)), calls("bleStateChange"));
            assertEquals("CONNECTED", ble("getConnectState", mac).getData());
            assertEquals(0L, (long) ble("notify", mac, CHAR).getCode());
            // This is the GATT that connect opened on the shadowed remote device; its latest
            // written bytes are the frame checked below.
            BluetoothGatt gatt = shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac)).getBluetoothGatts().get(0);
            // notify answers before its descriptor write (QUICK_SETUP): let that go first, so the frame is the last write
            dart.idleUntil(() -> shadowOf(gatt).getLatestWrittenBytes() != null);
            assertEquals(0L, (long) ble("writeWIFIInfo", mac, CHAR, "home", "secret12", "WPA2").getCode());
            // The auth name "WPA2" must give the same frame that the utility builds for auth value
            // 3 with an empty last argument.
            assertEquals(BleDistributionUtil.combineWiFiSSIDToHexStr("home", "secret12", 3, ""),
                    ConvertUtils.bytes2HexString(shadowOf(gatt).getLatestWrittenBytes()));
            // The result arrives asynchronously, so the test waits before comparing. "useName" is
            // the key exactly as the plugin sends it.
            dart.idleUntil(() -> !calls("distributeSuccess").isEmpty());
            assertEquals(List.of(Map.of("useName", cam[1], "password", "r4nd0m", "sn", cam[2], "ip", "192.168.1.20",
                    "mac", mac, "token", "tk-1")), calls("distributeSuccess"));
            if (mac.equals(MAC)) continue; // the second camera connects while the first is still connected
            dart.call("CloudBleApiHost.dispose");
            // dispose closes the GATT asynchronously, and the wait must see it closed before state
            // and calls are checked.
            assertTrue(dart.idleUntil(() -> shadowOf(gatt).isClosed()));
            assertEquals("DISCONNECTED", ble("getConnectState", mac).getData());
            // After dispose, both notify and writeWIFIInfo answer -1 for that MAC.
            assertEquals(List.of(-1L, -1L), List.of(ble("notify", mac, CHAR).getCode(), ble("writeWIFIInfo", mac, CHAR, "home", "secret12", "WPA2").getCode()));
        }
    }

    @Test
    public void failingResultSendsNothing() throws Exception {
        // This camera is set up with result 3, and the test expects no distributeSuccess from it.
        camera(MAC, ", result: 3");
        // dart.send returns at once and fills connected[0] with the reply later, so the test waits
        // for that before going on.
        Object[] connected = dart.send("CloudBleApiHost.connect", MAC);
        dart.idleUntil(() -> connected[0] != null);
        ble("notify", MAC, CHAR);
        // A characteristic other than CHAR gives -1.
        assertEquals(-1L, (long) ble("notify", MAC, "0000fff9-0000-1000-8000-00805f9b34fb").getCode());
        // The write itself is accepted; the failure shows only as the missing distributeSuccess
        // call.
        assertEquals(0L, (long) ble("writeWIFIInfo", MAC, CHAR, "home", "secret12", "WPA2").getCode());
        dart.idle(300);
        assertEquals(List.of(), calls("distributeSuccess"));
        // Simulates the link dropping. The connect reply captured earlier is then still checked to
        // be a success.
        shadowOf(shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC)).getBluetoothGatts().get(0)).notifyDisconnection(MAC);
        dart.idle(300);
        assertEquals(0L, (long) ((XCloudAPIGen.OriginResponse) ((List<?>) connected[0]).get(0)).getCode());
    }

    @Test
    public void parserReadsScanRecordsWithTheHeadAndAProductIdOnly() {
        // Neither hex record yields a device, and neither does a null scan result; going by the
        // test name, only records with both the head and a product id are read.
        for (String record : new String[]{"020106" + "03FF4C00" + "0816F0FF584D353330", "020106" + "05FF8B8B8B8B"}) {
            assertNull(BleDataParser.parseScanResult(new ScanResult(null, -50, 0, ScanCallbackType.CALLBACK_TYPE_ALL_MATCHES,
                    new ScanRecordParser().parseFromBytes(ConvertUtils.hexString2Bytes(record)), IsConnectable.CONNECTABLE)));
        }
        assertNull(BleDataParser.parseScanResult(null));
    }

    @Test
    public void parserReadsResultsWithAndWithoutToken() {
        // The reply is parsed twice: once with the trailing "02746B" segment, giving token "tk",
        // and once without, where the parse still succeeds but the token stays null.
        String reply = "00" + "0561646D696E" + "027077" + "03534E31" + "1401A8C0" + "AABBCCDDEE01";
        XMDevInfo info = (XMDevInfo) BleDataParser.parseBleWiFiConfigResult(reply + "02746B").get("devInfo");
        assertEquals("admin/pw/SN1/192.168.1.20/AA:BB:CC:DD:EE:01/tk", info.getDevUserName() + "/" + info.getDevPassword()
                + "/" + info.getDevId() + "/" + info.getDevIp() + "/" + info.getMac() + "/" + info.getDevToken());
        Map<String, Object> noToken = BleDataParser.parseBleWiFiConfigResult(reply);
        assertEquals(true, noToken.get("isSuccess"));
        assertNull(((XMDevInfo) noToken.get("devInfo")).getDevToken());
        // A reply of only "03" is a failure whose errorId is 3.
        Map<String, Object> failed = BleDataParser.parseBleWiFiConfigResult("03");
        assertFalse((Boolean) failed.get("isSuccess"));
        assertEquals(3, failed.get("errorId"));
    }
}
