/*
 * Tests downloading SD card records by file or by time, cloud records, queued thumbnails and
 * pictures. It checks the progress events on the event channels and cancellation. record() signs
 * in a new device, logs it in and picks its first found record; it also stores the device id in a
 * field that the tests read afterwards.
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
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MediaDownloadAPITest extends PluginCase {
    /**
     * The first four bytes of a PNG file as signed values: 0x89 is -119, followed by 'P', 'N' and
     * 'G'.
     */
    private static final List<Long> PNG_HEAD = List.of(-119L, 80L, 78L, 71L);

    private String deviceId;

    /** The device's first SD card record of 2026-11-03, its device logged in. */
    private JSONObject record() throws Exception {
        // The deviceId field is assigned here, so tests must call record() before they read it.
        deviceId = signedInDevice();
        call("XCloudDeviceApiHost.deviceLogin", deviceId, 0);
        return JSON.parseArray(call("XCloudDeviceApiHost.findRecordFile", "2026-11-03", "2026-11-03 23:59:59", 0).getData()).getJSONObject(0);
    }

    private String names(List<Object> events) {
        // Renders each event map as event:progress, joined by spaces, so one string comparison
        // checks both the order and the values.
        return events.stream().map(e -> ((Map<?, ?>) e).get("event") + ":" + ((Map<?, ?>) e).get("progress")).collect(Collectors.joining(" "));
    }

    @Test
    public void sdRecordDownloadsByFileOrTimeAndIsCancelled() throws Exception {
        JSONObject record = record();
        // Listening begins before the download, so the start event is caught.
        List<Object> events = dart.listen("xcloud.sdk/media_download");
        assertTrue(call("XCloudMediaDownloadApiHost.xcDownloadRecordByFile", deviceId, record.getString("PicName"), 0).getCode() > 0);
        dart.idleUntil(() -> names(events).endsWith("done:100"));
        assertEquals("start:null downloading:0 downloading:25 downloading:50 downloading:75 downloading:100 done:100", names(events));
        events.clear();
        // The code of the time-based download serves as the handle passed to xcCancelDownload.
        Object handle = call("XCloudMediaDownloadApiHost.xcDownloadRecordByTime", deviceId, record.getString("BeginTime"), 0).getCode();
        // Cancelling right after the first event yields one cancel event with progress 0 and
        // nothing more.
        dart.idleUntil(() -> events.size() == 1);
        dart.result("XCloudMediaDownloadApiHost.xcCancelDownload", handle, 0);
        // The idle period lets any late event arrive, so its absence is really checked.
        dart.idle(500);
        assertEquals("start:null cancel:0", names(events));
    }

    @Test
    public void cloudRecordDownloadsUntilCancelled() throws Exception {
        deviceId = signedInDevice();
        long day = LocalDate.parse("2026-11-03").atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
        String url = JSON.parseArray(call("XCloudDeviceApiHost.findCloudRecordFile", deviceId, day).getData()).getJSONObject(0).getString("url");
        List<Object> events = dart.listen("xcloud.sdk/cloud_video_download");
        assertTrue(call("XCloudMediaDownloadApiHost.xcDownloadCloudRecord", deviceId, url, "clip-1", 0).getCode() > 0);
        dart.idleUntil(() -> names(events).endsWith("done:100"));
        // Cloud downloads send no start event, only progress in steps of 25, and each event
        // carries the given key.
        assertEquals("downloading:25 downloading:50 downloading:75 downloading:100 done:100", names(events));
        assertEquals("clip-1", ((Map<?, ?>) events.get(0)).get("key"));
        events.clear();
        Object handle = call("XCloudMediaDownloadApiHost.xcDownloadCloudRecord", deviceId, url, "clip-2", 0).getCode();
        dart.idleUntil(() -> events.size() == 1);
        // Cancel replies 0, and no further progress follows the first 25.
        assertEquals(0L, (long) call("XCloudMediaDownloadApiHost.xcCancelDownloadCloudRecord", handle, 0).getCode());
        dart.idle(500);
        assertEquals("downloading:25", names(events));
    }

    @Test
    public void thumbnailsQueueAndMoveOnAfterAFailure() throws Exception {
        JSONObject record = record();
        // The three requests go out without waiting; each reply lands in slot 0 of its own array,
        // which the test polls below.
        Object[] first = dart.send("XCloudMediaDownloadApiHost.xcDevDownloadRecordThumbnail", deviceId, record.getString("FileName"), 0);
        Object[] failing = dart.send("XCloudMediaDownloadApiHost.xcDevDownloadRecordThumbnail", deviceId, "no-such-file", 0);
        Object[] third = dart.send("XCloudMediaDownloadApiHost.xcDevDownloadRecordThumbnail", deviceId, record.getString("PicName"), 0);
        dart.idleUntil(() -> third[0] != null);
        for (Object[] reply : new Object[][]{first, third}) {
            assertEquals(PNG_HEAD, ((XCloudAPIGen.OriginResponse) ((List<?>) reply[0]).get(0)).getByteData().subList(0, 4));
        }
        // The failing middle request gets no reply, yet the third one still completes.
        assertEquals(null, failing[0]);
        assertEquals(0L, (long) call("XCloudMediaDownloadApiHost.xcDevCancelDownloadRecordThumbnail").getCode());
    }

    @Test
    public void picturesComeCompressedOrOriginal() throws Exception {
        JSONObject record = record();
        XCloudAPIGen.OriginResponse compressed = call("XCloudMediaDownloadApiHost.devAddDownloadComPicToTaskList", deviceId, record.getString("PicName"), "/tmp/p.jpg", 4);
        assertEquals(PNG_HEAD, compressed.getByteData().subList(0, 4));
        // An unknown device makes the compressed picture request fail with a negative code.
        assertTrue(call("XCloudMediaDownloadApiHost.devAddDownloadComPicToTaskList", unique("nobody"), "a.jpg", "/tmp/p.jpg", 1).getCode() < 0);
        assertEquals(0L, (long) call("XCloudMediaDownloadApiHost.devCancelDownloadComPic", deviceId).getCode());
        XCloudAPIGen.OriginResponse original = call("XCloudMediaDownloadApiHost.xcDownloadRecordOriginalPic", deviceId, record.getString("PicName"), 0);
        // The original picture download replies with code 9 and PNG data.
        assertEquals(9L, (long) original.getCode());
        assertEquals(PNG_HEAD, original.getByteData().subList(0, 4));
    }
}
