/*
 * Plays cloud-stored recordings, either from a direct video URL or from a record JSON, into the
 * native surface of a SurfaceViewFactory. It forwards SDK playback callbacks to Flutter as event
 * maps. create picks the SDK call by message type and opens the event channel only when a positive
 * play handle comes back; stop and dispose stop that handle, and seekTo moves it. OnFunSDKResult
 * turns buffering-end, progress and stop messages into events.
 */
package com.lib.xcloud_flutter.media.player;

import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lib.MsgContent;
import com.lib.XCloudSDK;
import com.lib.xcloud_flutter.media.BaseMediaPlayer;
import com.lib.xcloud_flutter.media.SurfaceViewFactory;
import com.lib.xcloud_flutter.pigeon.MediaPlayerGen;

import io.flutter.Log;
import io.flutter.embedding.engine.plugins.FlutterPlugin;

import java.util.HashMap;
import java.util.Map;

public class CloudMediaPlayer extends BaseMediaPlayer<CloudMediaPlayer.CloudCreateMessage> {

    /**
     * SDK message ids matched in OnFunSDKResult. EUIMSG_PLAY_INFO is package-private, so the card
     * and preview players match progress messages by the same id.
     */
    private static final int EUIMSG_PLAY_STOP = 30002;
    private static final int EUIMSG_END_BUFFER_DATA = 30004;
    static final int EUIMSG_PLAY_INFO = 30006;


    private static final String TAG = CloudMediaPlayer.class.getSimpleName();

    public CloudMediaPlayer(FlutterPlugin.FlutterPluginBinding binding) {
        super(binding);
    }

    @Override
    public int create(CloudCreateMessage message, SurfaceViewFactory surfaceViewFactory) {
        super.create(message, surfaceViewFactory);
        Log.e(TAG, "create stream ==> " + message.toString());
        // Only the exact type string url takes the URL path; any other value, including a missing
        // type, plays from recordJson.
        if ("url".equals(message.type)) {
            playHandle = XCloudSDK.MediaPlayByUrl(
                    userHandle,
                    message.getVidUrl(),
                    message.getExtraParam(),
                    surfaceViewFactory.getNativeView().getView(), 1
            );
        } else {
            playHandle = XCloudSDK.MediaCloudRecordPlay(
                    userHandle,
                    message.getRecordJson(),
                    surfaceViewFactory.getNativeView().getView(),
                    0
            );
        }

        // A handle of 0 or below is returned without opening the event channel.
        if (playHandle > 0) {
            setEventChannel();
        }
        return playHandle;
    }


    @Override
    public int stop(MediaPlayerGen.SurfaceMessage message) {
        if (playHandle > 0) {
            XCloudSDK.StopMediaPlay(playHandle);
            // Reports 0 after stopping instead of the SDK's stop result; -1 means no positive
            // handle was held.
            return 0;
        }
        return -1;
    }

    @Override
    public void seekTo(int time) {
        // Seeks on the current handle and passes the time through unchanged.
        XCloudSDK.CloudMediaSeekToTime(playHandle, time, 0);
    }

    @Override
    public void dispose() {
        if (this.playHandle > 0) {
            XCloudSDK.StopMediaPlay(playHandle);
        }
    }

    @Override
    protected String getEventChannelKey(CloudCreateMessage message) {
        // Cloud playback has no channel number, so the key ends in _0: mediaType 3 and deviceId
        // abc give _3_abc_0.
        return "_" + message.getMediaType() + "_" + message.getDeviceId() + "_0";
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        // Messages with arg1 -90000 skip logging and forwarding and go straight to the base
        // handler.
        if (msg.arg1 == -90000) return super.OnFunSDKResult(msg, msgContent);
        Log.e(TAG, "startPlay => id: " + msg.what + " param1: " + msg.arg1 + " str: " + msgContent.str);
        // Returns 0 without calling the base handler when no event sink is set.
        if (eventSink == null) {
            return 0;
        }
        // The three message ids differ, so each message produces at most one event.
        if (msg.what == EUIMSG_END_BUFFER_DATA) {
            Log.e(TAG, "startPlay => id: " + msg.what + " param1: " + msg.arg1 + " str: " + msgContent.str);
            Map<String, Object> responseMap = new HashMap<>();
            // An arg1 of 0 or more means playback started; a negative arg1 such as -3 becomes
            // {event: error, code: -3}.
            if (msg.arg1 >= 0) responseMap.put("event", "startPlay");
            else {
                responseMap.put("event", "error");
                responseMap.put("code", msg.arg1);
            }
            eventSink.success(responseMap);
        }
        if (msg.what == EUIMSG_PLAY_INFO) {
            Map<String, Object> responseMap = new HashMap<>();
            responseMap.put("event", "playInfo");
            responseMap.put("position", msg.arg2);
            eventSink.success(responseMap);
        }
        if (msg.what == EUIMSG_PLAY_STOP) {
            Map<String, Object> responseMap = new HashMap<>();
            // A stop with arg1 of 0 or more is reported as completed, and a negative one as an
            // error with that code.
            if (msg.arg1 >= 0) {
                responseMap.put("event", "completed");
            } else {
                responseMap.put("event", "error");
                responseMap.put("code", msg.arg1);
            }
            eventSink.success(responseMap);
        }

        return super.OnFunSDKResult(msg, msgContent);
    }

    @Override
    public int restart(MediaPlayerGen.SurfaceMessage message, String beginTime) {
        return 0;
    }

    /**
     * Only one of vidUrl and recordJson is filled, chosen by type, from the JSON text of the
     * CreateMessage.
     */
    public static class CloudCreateMessage {
        private final int mediaType;
        private final String deviceId;
        private final String type;
        private final String extraParam;
        private String vidUrl;
        private String recordJson;

        public CloudCreateMessage(MediaPlayerGen.CreateMessage message) {
            // Throws ArithmeticException if mediaType does not fit in an int.
            this.mediaType = Math.toIntExact(message.getMediaType());
            JSONObject jsonObject = JSON.parseObject(message.getMessage());
            this.type = jsonObject.getString("type");
            if ("url".equals(type)) {
                this.vidUrl = jsonObject.getString("vidUrl");
            } else {
                this.recordJson = jsonObject.getString("recordJson");
            }
            // extraParam and deviceId are read for both types and are null when absent.
            this.extraParam = jsonObject.getString("extraParam");
            this.deviceId = jsonObject.getString("deviceId");
        }

        public String getVidUrl() {
            return vidUrl;
        }

        public String getExtraParam() {
            return extraParam;
        }

        public int getMediaType() {
            return mediaType;
        }

        public String getDeviceId() {
            return deviceId;
        }

        public String getRecordJson() {
            return recordJson;
        }

        @Override
        public String toString() {
            return "CloudCreateMessage{" +
                    "mediaType=" + mediaType +
                    ", deviceId='" + deviceId + '\'' +
                    ", vidUrl='" + vidUrl + '\'' +
                    ", extraParam='" + extraParam + '\'' +
                    '}';
        }
    }
}
