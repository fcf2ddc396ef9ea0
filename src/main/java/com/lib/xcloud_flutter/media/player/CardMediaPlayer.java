/*
 * Plays back a recording stored on a device by time, draws into the native surface of a
 * SurfaceViewFactory, and forwards SDK callbacks to Flutter as event maps. create starts playback
 * from the record JSON of a CardCreateMessage and opens the event channel. restart replays the
 * stored create message, optionally from a new begin time. stop and dispose stop the current play
 * handle. userHandle, playHandle, createMessage and eventSink are inherited from BaseMediaPlayer.
 */
package com.lib.xcloud_flutter.media.player;

import android.os.Message;
import android.text.TextUtils;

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

public class CardMediaPlayer extends BaseMediaPlayer<CardMediaPlayer.CardCreateMessage> {
    private static final String TAG = CardMediaPlayer.class.getSimpleName();

    public CardMediaPlayer(FlutterPlugin.FlutterPluginBinding binding) {
        super(binding);
    }

    @Override
    public int create(CardCreateMessage message, SurfaceViewFactory surfaceViewFactory) {
        super.create(message, surfaceViewFactory);
        Log.e(TAG, "create stream ==> " + message.toString());
        // The handle is stored and returned as is; stop and dispose act only when it is positive.
        playHandle = XCloudSDK.MediaRecordPlayByTime(
                userHandle,
                message.getDeviceId(),
                message.getRecordJson(),
                surfaceViewFactory.getNativeView().getView(),
                0
        );
        // Opened whatever the handle value, unlike the cloud player, which opens it only for a
        // positive handle.
        setEventChannel();
        return playHandle;
    }

    @Override
    public int restart(MediaPlayerGen.SurfaceMessage message, String beginTime) {
        Log.e(TAG, "restart stream ==> playHandle : " + message.getPlayHandle() + "==> " + createMessage.toString());
        // Uses the stored create message rather than the argument, whose play handle is only
        // logged.
        JSONObject object = JSON.parseObject(createMessage.getRecordJson());
        // A non-empty beginTime replaces the BeginTime key, so playback starts from that point;
        // null or empty keeps the original start time.
        if (!TextUtils.isEmpty(beginTime)) {
            object.remove("BeginTime");
            object.put("BeginTime", beginTime);
        }
        playHandle = XCloudSDK.MediaRecordPlayByTime(
                userHandle,
                createMessage.getDeviceId(),
                object.toJSONString(),
                surfaceViewFactory.getNativeView().getView(),
                0
        );
        return playHandle;
    }

    @Override
    public int stop(MediaPlayerGen.SurfaceMessage message) {
        if (playHandle > 0) {
            // Returns the SDK's stop result; -1 means no positive handle was held.
            return XCloudSDK.StopMediaPlay(playHandle);
        }
        return -1;
    }

    @Override
    public void dispose() {
        if (this.playHandle > 0) {
            XCloudSDK.StopMediaPlay(playHandle);
        }
    }

    @Override
    protected String getEventChannelKey(CardCreateMessage message) {
        // For mediaType 2, deviceId abc and channelNum 1 the key is _2_abc_1.
        return "_" + message.getMediaType() + "_" + message.getDeviceId() + "_" + message.getChannelNum();
    }

    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        // Messages with arg1 -90000 skip all event forwarding and go straight to the base handler.
        if (msg.arg1 == -90000) return super.OnFunSDKResult(msg, msgContent);
        // Without an event sink nothing is forwarded, and the base handler is not called either.
        if (eventSink == null) {
            return 0;
        }
        if (msg.what == 12004) {
            Log.e(TAG, "bufferingStart => id: " + msg.what + " param1: " + msg.arg1 + " str: " + msgContent.str);
            Map<String, Object> responseMap = new HashMap<>();
            // For message 12004 with arg1 -5 Flutter receives {event: error, code: -5}; an arg1 of
            // 0 or more gives {event: startPlay}.
            if (msg.arg1 >= 0) responseMap.put("event", "startPlay");
            else {
                responseMap.put("event", "error");
                responseMap.put("code", msg.arg1);
            }
            eventSink.success(responseMap);
        }
        // Progress sends arg2 unchanged as position.
        if (msg.what == CloudMediaPlayer.EUIMSG_PLAY_INFO) {
            Map<String, Object> responseMap = new HashMap<>();
            responseMap.put("event", "playInfo");
            responseMap.put("position", msg.arg2);
            eventSink.success(responseMap);
        }
        return super.OnFunSDKResult(msg, msgContent);
    }


    /**
     * Parsed from the JSON text in the message field of a CreateMessage.
     */
    public static class CardCreateMessage {
        private final int mediaType;
        private final String deviceId;
        private final int channelNum;
        private final int streamType;
        private final String recordJson;

        public CardCreateMessage(MediaPlayerGen.CreateMessage message) {
            // Throws ArithmeticException if mediaType does not fit in an int.
            this.mediaType = Math.toIntExact(message.getMediaType());
            JSONObject jsonObject = JSON.parseObject(message.getMessage());
            this.deviceId = jsonObject.getString("deviceId");
            // getIntValue yields 0 when channelNum or streamType is absent.
            this.channelNum = jsonObject.getIntValue("channelNum");
            this.streamType = jsonObject.getIntValue("streamType");
            // recordJson must be a JSON object; if the key is missing, toJSONString is called on
            // null and throws.
            this.recordJson = jsonObject.getJSONObject("recordJson").toJSONString();
        }


        public String getDeviceId() {
            return deviceId;
        }

        public String getRecordJson() {
            return recordJson;
        }

        public int getMediaType() {
            return mediaType;
        }

        public int getChannelNum() {
            return channelNum;
        }

        public int getStreamType() {
            return streamType;
        }

        @Override
        public String toString() {
            return "CardCreateMessage{" +
                    "mediaType=" + mediaType +
                    ", deviceId='" + deviceId + '\'' +
                    ", channelNum=" + channelNum +
                    ", streamType=" + streamType +
                    ", recordJson='" + recordJson + '\'' +
                    '}';
        }
    }
}
