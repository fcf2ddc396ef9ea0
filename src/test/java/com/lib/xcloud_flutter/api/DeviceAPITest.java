/*
 * Tests the device host: PTZ moves, presets and tours, Wi-Fi setup and LAN search, device login,
 * sleep and wake, system and channel configs with and without login, local credentials and tokens,
 * SD card and cloud record search, and sending files. Most tests start from a signed-in account
 * with one added device. The device and code helpers add the host's method prefix.
 */
package com.lib.xcloud_flutter.api;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lib.xcloud_flutter.PluginCase;
import com.lib.xcloud_flutter.pigeon.XCloudAPIGen;

import org.junit.Test;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class DeviceAPITest extends PluginCase {

    private XCloudAPIGen.OriginResponse device(String method, Object... args) throws Exception {
        return call("XCloudDeviceApiHost." + method, args);
    }

    private long code(String method, Object... args) throws Exception {
        return device(method, args).getCode();
    }

    /** A camera set up on the LAN through the phone's Wi-Fi: the 5106 reply's data. */
    private JSONObject wifiConfiguredCamera() throws Exception {
        // The SSID is passed in double quotes, as Android reports it.
        return JSON.parseObject(device("startWifiConfig", "\"home\"", "secret", 4, 0, 0, 16885952, 0, 0, 34567, 2).getData());
    }

    @Test
    public void ptzMovesPresetsAndToursEndingWithStopTour() throws Exception {
        String deviceId = signedInDevice();
        assertEquals(0, code("ptzControl", deviceId, 0, "DirectionUp", 0, 0, 0));
        assertEquals(-1, code("ptzControl", unique("nobody"), 0, "DirectionUp", 0, 0, 0));
        assertEquals(0, code("xcDevPtzPreset", deviceId, 0, "SetPreset", 1, 0));
        assertEquals(0, code("xcDevSetPtzTourPoint", deviceId, 0, 1, 1, 5, true));
        assertEquals(0, code("xcDevPtzTour", deviceId, 0, 1, true, 0));
        // Starting a tour leads to a stopTour call back to Dart with stop set to true. That call
        // arrives asynchronously, so the test waits for it.
        dart.idleUntil(() -> !dart.calls.isEmpty());
        assertEquals("stopTour " + Map.of("stop", true), dart.calls.get(0).method + " " + dart.calls.get(0).arguments);
        assertEquals(0, code("xcDevDeleteDevPtzTour", deviceId, 0, 1));
    }

    @Test
    public void wifiSetUpFindsTheCameraOnTheLan() throws Exception {
        JSONObject camera = wifiConfiguredCamera();
        String sn = camera.getString("deviceSn");
        // The reply names a host and a non-empty random user.
        assertTrue(camera.getString("hostName").startsWith("192.168.1.") && !camera.getString("randomUser").isEmpty());
        List<?> found = JSON.parseArray(device("searchDevices", 3000, 7).getData());
        assertTrue(found.toString().contains("\"sn\":\"" + sn + "\"") && found.toString().contains("\"httpPort\":80"));
        // A serial number found by the search reports 1, and devGetCurNetType on it returns 0.
        assertEquals(1, code("xcDeviceIsSearched", sn));
        assertEquals(0, code("devGetCurNetType", sn));
        assertEquals(null, dart.result("XCloudDeviceApiHost.stopDistribute", 0));
    }

    @Test
    public void deviceLogsInSleepsWakesAndLogsOut() throws Exception {
        String deviceId = signedInDevice();
        assertEquals(0, code("deviceLogin", deviceId, 3));
        // After login, the network type is 1.
        assertEquals(1, code("devGetCurNetType", deviceId));
        dart.result("XCloudDeviceApiHost.xcDeviceSleep", deviceId);
        // Sleep sets the state to 2 and blocks login until xcDeviceWakeup brings the state back to
        // 1.
        assertEquals(2, code("xcGetDeviceState", deviceId, 0));
        assertTrue(code("deviceLogin", deviceId, 0) < 0);
        assertEquals(0, code("xcDeviceWakeup", deviceId, 0, 4));
        assertEquals(1, code("xcGetDeviceState", deviceId, 0));
        assertEquals(0, code("xcLoginOut", deviceId, 0));
    }

    @Test
    public void configsAreSetAndReadLoggedInOrNot() throws Exception {
        String deviceId = signedInDevice();
        assertEquals(0, code("devSetSysConfig", deviceId, "General.Location", "{\"tz\":8}", 0, 5000, 1, 0));
        assertEquals("{\"tz\":8}", device("devGetSysConfig", deviceId, "General.Location", 5000, 1, 0).getData());
        assertEquals(0, code("devSetChnConfig", deviceId, 0, "Camera.Param", "{\"flip\":1}", 0, 5000, 1, 0));
        assertEquals("{\"flip\":1}", device("devGetChnConfig", deviceId, 0, "Camera.Param", 5000, 1, 0).getData());
        // Each NotLogin call both sets and gets: a config value stores it, while null or an empty
        // string reads back what was stored.
        assertEquals(0, code("xcDeviceSystemConfigNotLogin", deviceId, "NetWork.Wifi", "{\"on\":1}", 0, 5000, 1, 6));
        assertEquals("{\"on\":1}", device("xcDeviceSystemConfigNotLogin", deviceId, "NetWork.Wifi", null, 0, 5000, 1, 7).getData());
        assertEquals(0, code("xcDeviceChannelConfigNotLogin", deviceId, 0, "Detect.Motion", "{\"on\":0}", 0, 5000, 1, 8));
        assertEquals("{\"on\":0}", device("xcDeviceChannelConfigNotLogin", deviceId, 0, "Detect.Motion", "", 0, 5000, 1, 9).getData());
        assertTrue(device("xcGetDeviceInfo", deviceId, "SystemInfo", 5000).getData().contains(deviceId));
    }

    @Test
    public void localCredentialsTokensAndPasswordChange() throws Exception {
        String deviceId = signedInDevice();
        // An empty password is set, so the reset below needs that empty old password, and a wrong
        // one fails.
        assertEquals(0, code("setLocalUserNameAndPwd", deviceId, "admin", "", 0));
        assertEquals("admin", device("devGetLocalUserName", deviceId).getData());
        assertTrue(code("xcDeviceResetPwd", deviceId, "admin", "wrong", "new1", 1) < 0);
        assertEquals(0, code("xcDeviceResetPwd", deviceId, "admin", "", "new1", 1));
        assertEquals("new1", device("devGetLocalPassword", deviceId).getData());
        assertEquals(0, code("xcSetDeviceToken", deviceId, "tok-1", 0));
        assertEquals("tok-1", device("xcGetDeviceToken", deviceId, 1).getData());
        // Text encrypted by xcEncryptDevInfo comes back unchanged from xcParseRandomUserInfo.
        assertEquals("user:pw", device("xcParseRandomUserInfo", deviceId, dart.result("XCloudUtilApiHost.xcEncryptDevInfo", "user:pw"), 0).getData());
        assertEquals(0, code("xcAddSharedDeviceInfoToDC", deviceId));
    }

    @Test
    public void cardRecordsAreFoundAsFilesBitmapAndCalendar() throws Exception {
        String deviceId = signedInDevice();
        // Even before device login, the time query gives 720 entries; after login, the entries
        // include the values 1 and 2.
        assertEquals(720, device("finRecordByTime", "2026-11-03 00:00:00", "2026-11-03 23:59:59", 1).getByteData().size());
        code("deviceLogin", deviceId, 0);
        assertEquals(3, JSON.parseArray(device("findRecordFile", "2026-11-03 00:00:00", "2026-11-03 23:59:59", 896).getData()).size());
        List<Long> bitmap = device("finRecordByTime", "2026-11-03 00:00:00", "2026-11-03 23:59:59", 2).getByteData();
        assertEquals(720, bitmap.size());
        assertTrue(bitmap.contains(1L) && bitmap.contains(2L));
        long mask = Long.parseLong(device("xcDeviceSDCalendar", deviceId, "2026-11-01", 0, 5).getData());
        // Bit 2 of the mask must be set and bit 6 clear. Masking both bits and comparing with 1L
        // << 2 checks the two at once.
        assertEquals(1L << 2, mask & (1L << 2 | 1L << 6));
    }

    @Test
    public void cloudRecordsAreFoundAsClipsAndTimeAxis() throws Exception {
        String deviceId = signedInDevice();
        // The start of the day in the JVM's default zone, as epoch seconds, which is what the
        // cloud record search takes.
        long start = LocalDate.parse("2026-11-03").atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
        assertEquals(4, JSON.parseArray(device("findCloudRecordFile", deviceId, start).getData()).size());
        // That day has 4 clips but 3 time axis entries.
        assertEquals(3, JSON.parseArray(device("findCloudRecordAxis", deviceId, start).getData()).size());
    }

    @Test
    public void fileIsSentToTheDeviceAndCapabilitiesAreBatched() throws Exception {
        String deviceId = signedInDevice();
        XCloudAPIGen.OriginResponse sent = device("xcStartSendFileToDevice", deviceId, "/mnt", "fw.bin", 5000, 2);
        // Sending reports code 1 and echoes the file name as data.
        assertEquals("1 fw.bin", sent.getCode() + " " + sent.getData());
        assertEquals(-1, code("xcStartSendFileToDevice", unique("nobody"), "/mnt", "fw.bin", 5000, 3));
        assertEquals(1, code("xcStopSendFileToDevice", 0, 0));
        String capabilities = call("XCloudDeviceCloudServiceApiHost.xcDevsGetCapAbility", "[\"" + deviceId + "\"]", 3).getData();
        // Capabilities take a JSON array of ids, and the first entry's state is 1.
        assertEquals(1, JSON.parseArray(capabilities).getJSONObject(0).getIntValue("state"));
    }
}
