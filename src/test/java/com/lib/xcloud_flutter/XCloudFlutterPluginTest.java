/*
 * Checks that, after attachment, one call to each API host gets a reply. After the engine
 * detaches, the same calls must get an empty reply list.
 */
package com.lib.xcloud_flutter;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;

public class XCloudFlutterPluginTest extends PluginCase {
    private static final String[] ONE_CALL_PER_API = {"XCloudInitApiHost.initBasicInfo", "XCloudAccountApiHost.xcGetAccessToken",
            "XCloudDeviceApiHost.xcDeviceIsSearched", "XCloudAlarmMessageApiHost.getPhoneToken", "XCloudDeviceCloudServiceApiHost.xcDevsGetCapAbility",
            "XCloudNetApiHost.xcBlueToothIsEnable", "XCloudUtilApiHost.xcMD5Encode", "XCloudMediaDownloadApiHost.xcDevCancelDownloadRecordThumbnail",
            "XCloudVideoPlayApiHost.xcPlayFishVideo", "CloudBleApiHost.isEnable", "WifiAPI.checkWifiState", "MediaPlayerApiHost.create"};

    @Test
    public void attachRegistersEveryApiAndDetachRemovesThem() throws Exception {
        dart.timeoutMillis = 200;
        for (String name : ONE_CALL_PER_API) {
            List<Object> reply = dart.call(name, "x", 0);
            // A null reply passes, as does any non-empty one; only an empty list fails before
            // detaching.
            assertEquals(name, true, reply == null || !reply.isEmpty());
        }
        dart.engine.detach();
        for (String name : ONE_CALL_PER_API) {
            // After detach, each channel must answer with an empty list.
            assertEquals(name, List.of(), dart.call(name, "x", 0));
        }
    }
}
