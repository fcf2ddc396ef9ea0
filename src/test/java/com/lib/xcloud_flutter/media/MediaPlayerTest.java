/*
 * Tests the media-player host calls against the simulated SDK. create returns a play handle,
 * positive on success and negative on failure. Later calls address that handle through a
 * SurfaceMessage, and events arrive on an event channel named after the media type and device id.
 * Coverage includes live preview, card playback, cloud playback by record or URL, seeking,
 * stopping, error paths, and the platform view rebuilt on reattach. Most tests start from a
 * signed-in device and wait on events with idleUntil.
 */
package com.lib.xcloud_flutter.media;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lib.xcloud_flutter.PluginCase;
import com.lib.xcloud_flutter.pigeon.MediaPlayerGen;

import io.flutter.plugin.platform.PlatformView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MediaPlayerTest extends PluginCase {

    /**
     * As these tests use it, media type 0 is live preview, 1 card playback and 2 cloud playback.
     * The message map is sent as a JSON string and the reply is read as the play handle.
     */
    private long create(int mediaType, Object message) throws Exception {
        MediaPlayerGen.CreateMessage create = new MediaPlayerGen.CreateMessage.Builder().setMediaType((long) mediaType).setMessage(JSONObject.toJSONString(message)).build();
        return dart.result("MediaPlayerApiHost.create", create);
    }

    /**
     * The handle goes first, inside a SurfaceMessage, followed by any extra arguments. A null
     * reply reads as 0, so a call that answers nothing looks the same here as one answering 0.
     */
    private long player(String method, long playHandle, Object... more) throws Exception {
        Object[] args = new Object[more.length + 1];
        args[0] = new MediaPlayerGen.SurfaceMessage.Builder().setPlayHandle(playHandle).build();
        System.arraycopy(more, 0, args, 1, more.length);
        Object result = dart.result("MediaPlayerApiHost." + method, args);
        return result == null ? 0 : (Long) result;
    }

    /**
     * Waits until an event map with that name exists, then returns the first one, so an earlier
     * event of that name wins over later ones.
     */
    private Object event(List<Object> events, String name) throws Exception {
        dart.idleUntil(() -> events.stream().anyMatch(e -> name.equals(((Map<?, ?>) e).get("event"))));
        return events.stream().filter(e -> name.equals(((Map<?, ?>) e).get("event"))).findFirst().orElse(null);
    }

    @Test
    public void localVideoOpensTheViewer() throws Exception {
        // Playing a local path answers code 0 by starting a view intent rather than an in-app
        // player.
        assertEquals(0L, (long) call("XCloudVideoPlayApiHost.xcPlayNormalVideo", "/sdcard/clip.mp4", 0).getCode());
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " file:///sdcard/clip.mp4 video/mp4", intent.getAction() + " " + intent.getData() + " " + intent.getType());
    }

    @Test
    public void livePreviewStartsRestartsAndStops() throws Exception {
        String deviceId = signedInDevice();
        long handle = create(0, Map.of("deviceId", deviceId, "channelNum", 0, "streamType", 1));
        assertTrue(handle > 0);
        // The channel name is the media type and device id followed by _0, as in every test here.
        List<Object> events = dart.listen("xcloud.sdk/media_player_0_" + deviceId + "_0");
        assertTrue(((Map<?, ?>) event(events, "startPlay")).containsKey("startNetType"));
        // restart gives a new positive handle different from the old one, and the following calls
        // must use it.
        long restarted = player("restart", handle, "");
        assertTrue(restarted > 0 && restarted != handle);
        assertEquals(0L, player("stop", restarted));
        player("dispose", restarted);
    }

    @Test
    public void previewOfAnUnknownDeviceReportsTheError() throws Exception {
        // unique() gives an id no account holds, so create answers with a negative value.
        assertTrue(create(0, Map.of("deviceId", unique("nobody"))) < 0);
        dart.idleUntil(() -> !dart.calls.isEmpty());
        // The failure also reaches Dart as a startRealPlayError call carrying a negative code.
        assertEquals("startRealPlayError", dart.calls.get(0).method);
        assertTrue((Integer) ((Map<?, ?>) dart.calls.get(0).arguments).get("code") < 0);
    }

    @Test
    public void cardPlaybackRestartsAtANewTime() throws Exception {
        String deviceId = signedInDevice();
        Map<String, Object> record = Map.of("BeginTime", "2026-11-03 08:00:00", "EndTime", "2026-11-03 23:00:00");
        // recordJson is passed here as a map, while the cloud test passes it as a JSON string.
        long handle = create(1, Map.of("deviceId", deviceId, "recordJson", record));
        List<Object> events = dart.listen("xcloud.sdk/media_player_1_" + deviceId + "_0");
        // Card playback sends both startPlay and playInfo once started.
        assertTrue(event(events, "startPlay") != null && event(events, "playInfo") != null);
        // Cleared so the next playInfo lookup sees only events from after the restart.
        events.clear();
        assertTrue(player("restart", handle, "2026-11-03 13:00:00") > 0);
        // The restart time is read in the system zone. The first playInfo after the restart must
        // report a position at or after this epoch second.
        long restartedAt = LocalDateTime.parse("2026-11-03T13:00:00").atZone(ZoneId.systemDefault()).toEpochSecond();
        assertTrue((Integer) ((Map<?, ?>) event(events, "playInfo")).get("position") >= restartedAt);
        // Without recordJson, create fails. The raw reply has three elements, which is Pigeon's
        // error form (code, message, details), not a one-element result.
        List<Object> error = dart.call("MediaPlayerApiHost.create", new MediaPlayerGen.CreateMessage.Builder().setMediaType(1L).setMessage("{\"deviceId\":\"" + deviceId + "\"}").build());
        assertEquals(3, error.size());
    }

    @Test
    public void cloudPlaybackFromUrlOrRecordSeeksAndCompletes() throws Exception {
        String deviceId = signedInDevice();
        long day = LocalDate.parse("2026-11-03").atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
        // The day start goes in as epoch seconds, and the first clip of the returned JSON array is
        // used both as a record and for its URL.
        JSONObject clip = JSON.parseArray(call("XCloudDeviceApiHost.findCloudRecordFile", deviceId, day).getData()).getJSONObject(0);
        // Playing the clip as a record succeeds; the test then plays it by URL and keeps that
        // handle.
        assertTrue(create(2, Map.of("deviceId", deviceId, "recordJson", clip.toJSONString())) > 0);
        long handle = create(2, Map.of("deviceId", deviceId, "type", "url", "vidUrl", clip.getString("url")));
        assertTrue(handle > 0);
        List<Object> events = dart.listen("xcloud.sdk/media_player_2_" + deviceId + "_0");
        assertTrue(event(events, "startPlay") != null);
        // Thirty seconds into the clip, in the same epoch seconds as StartTime.
        int seekTo = clip.getIntValue("StartTime") + 30;
        player("seekTo", handle, seekTo);
        // The seek is confirmed when an event reports exactly that position.
        dart.idleUntil(() -> events.stream().anyMatch(e -> Integer.valueOf(seekTo).equals(((Map<?, ?>) e).get("position"))));
        assertEquals(0L, player("stop", handle));
        // stop answers 0, and a completed event still follows.
        assertTrue(event(events, "completed") != null);
    }

    @Test
    public void cloudPlaybackThatFailsOpensNoEventChannel() throws Exception {
        String deviceId = signedInDevice();
        // An empty URL makes create fail, and no event comes on the channel during the idle that
        // follows.
        assertTrue(create(2, Map.of("deviceId", deviceId, "type", "url", "vidUrl", "")) < 0);
        List<Object> events = dart.listen("xcloud.sdk/media_player_2_" + deviceId + "_0");
        dart.idle(300);
        assertTrue(events.isEmpty());
    }

    @Test
    public void surfaceViewIsRebuiltOnReattachAndReportsClicks() throws Exception {
        String deviceId = signedInDevice();
        long handle = create(0, Map.of("deviceId", deviceId));
        List<Object> events = dart.listen("xcloud.sdk/media_player_0_" + deviceId + "_0");
        // The view type is the surface_view prefix followed by the play handle, which ties the
        // view to that player.
        PlatformView platformView = dart.engine.createView("xcloud.sdk/surface_view" + handle, 1);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout window = new FrameLayout(activity);
        activity.setContentView(window);
        View first = platformView.getView();
        window.addView(first);
        // Detaching and reattaching is what makes getView return a new view, as assertNotSame
        // checks.
        window.removeView(first);
        View second = platformView.getView();
        assertNotSame(first, second);
        window.addView(second);
        second.performClick();
        dart.idleUntil(() -> events.size() >= 5);
        // Among the attached and detached events in order, the first attach carries firstAttach
        // true, the detach carries none, and the second attach carries false.
        assertEquals("[true, null, false]", String.valueOf(events.stream().filter(e -> ((Map<?, ?>) e).get("event").toString().matches("attached|detached")).map(e -> ((Map<?, ?>) e).get("firstAttach")).toList()));
        assertTrue(event(events, "click") != null);
        // Disposed before the view leaves the window.
        platformView.dispose();
        window.removeView(second);
    }
}
