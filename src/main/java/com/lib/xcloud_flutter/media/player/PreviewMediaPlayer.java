/*
 * Runs a live preview of a device channel into the native surface of a SurfaceViewFactory and
 * forwards SDK callbacks to Flutter. create and restart both start real-time play with the device,
 * channel and stream type of a PreviewCreateMessage; restart reuses the stored create message.
 * stop and dispose stop the current handle. Start results and progress go to the event sink, while
 * a failed start goes through a MethodChannel created on demand.
 */
package com.lib.xcloud_flutter.media.player;

import android.os.Message;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lib.MsgContent;
import com.lib.XCloudSDK;
import com.lib.xcloud_flutter.media.BaseMediaPlayer;
import com.lib.xcloud_flutter.media.SurfaceViewFactory;
import com.lib.xcloud_flutter.pigeon.MediaPlayerGen;

import io.flutter.Log;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

public class PreviewMediaPlayer extends BaseMediaPlayer<PreviewMediaPlayer.PreviewCreateMessage> {
    private static final String TAG = PreviewMediaPlayer.class.getSimpleName();

    /**
     * Created on the first failed start and reused after that.
     */
    protected MethodChannel methodChannel;

    public PreviewMediaPlayer(FlutterPlugin.FlutterPluginBinding binding) {
        super(binding);
    }

    @Override
    public int create(PreviewCreateMessage message, SurfaceViewFactory surfaceViewFactory) {
        super.create(message, surfaceViewFactory);
        Log.e(TAG, "create stream ==> " + message.toString());
        View view = surfaceViewFactory.getNativeView().getView();
        playHandle = XCloudSDK.MediaRealPlay(
                userHandle,
                message.getDeviceId(),
                message.getChannelNum(),
                message.getStreamType(),
                view,
                0
        );
        // Opened whatever handle value the SDK returns.
        setEventChannel();
        return playHandle;
    }

    @Override
    public int restart(MediaPlayerGen.SurfaceMessage message, String beginTime) {
        // Both arguments are ignored apart from logging the handle, and the stored create message
        // is replayed, so a restart uses the original device, channel and stream type.
        Log.e(TAG, "restart stream ==> playHandle : " + message.getPlayHandle() + "==> " + createMessage.toString());
        playHandle = XCloudSDK.MediaRealPlay(
                userHandle,
                createMessage.getDeviceId(),
                createMessage.getChannelNum(),
                createMessage.getStreamType(),
                surfaceViewFactory.getNativeView().getView(),
                0
        );
        return playHandle;
    }

    @Override
    public int stop(MediaPlayerGen.SurfaceMessage message) {
        if (playHandle > 0) {
            // Returns the SDK's stop result, or -1 when no positive handle is held.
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
    protected String getEventChannelKey(PreviewCreateMessage message) {
        // For mediaType 1, deviceId abc and channelNum 2 the key is _1_abc_2; startRealPlayError
        // reuses it in its channel name.
        return "_" + message.getMediaType() + "_" + message.getDeviceId() + "_" + message.getChannelNum();
    }

    /**
     * 将实时预览流的回调转发给 Flutter 端。
     */
    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        // Messages with arg1 -90000 go straight to the base handler without forwarding.
        if (msg.arg1 == -90000) return super.OnFunSDKResult(msg, msgContent);
        if (msg.what == 12002) {
            Log.e(TAG, "bufferingStart => id: " + msg.what + " param1: " + msg.arg1 + " str: " + msgContent.str);
            Map<String, Object> responseMap = new HashMap<>();
            // A failed start skips the event sink: the code goes to startRealPlayError, then the
            // base handler is called at once, so no startPlay event follows.
            if (msg.arg1 < 0) {
                startRealPlayError(msg.arg1);
                return super.OnFunSDKResult(msg, msgContent);
            }
            responseMap.put("event", "startPlay");
            // arg2 of the start message is passed on as startNetType.
            responseMap.put("startNetType", msg.arg2);
            eventSink.success(responseMap);
        }
        // Message 15004 is forwarded as an error carrying arg1, whatever its sign.
        if (msg.what == 15004) {
            Log.e(TAG, "bufferingStart => id: " + msg.what + " param1: " + msg.arg1 + " str: " + msgContent.str);
            Map<String, Object> responseMap = new HashMap<>();
            responseMap.put("event", "error");
            responseMap.put("code", msg.arg1);
            eventSink.success(responseMap);
        }
        // Progress uses the id shared with the cloud player and sends arg2 as position.
        if (msg.what == CloudMediaPlayer.EUIMSG_PLAY_INFO) {
            Map<String, Object> responseMap = new HashMap<>();
            responseMap.put("event", "playInfo");
            responseMap.put("position", msg.arg2);
            eventSink.success(responseMap);
        }
        return super.OnFunSDKResult(msg, msgContent);
    }

    /**
     * 通过 MethodChannel 通知 Flutter 端实时预览启动失败
     */
    private void startRealPlayError(int code) {
        // The channel name is the fixed prefix plus the event channel key, for example
        // xcloud.sdk/distribute_1_abc_2 for the key above.
        if (methodChannel == null) {
            methodChannel = new MethodChannel(
                    binding.getBinaryMessenger(),
                    "xcloud.sdk/distribute" +
                            getEventChannelKey(createMessage)
            );
        }
        Map<String, Object> map = new HashMap<>();
        map.put("code", code);
        // The code reaches Flutter as {code: code} under the method name startRealPlayError, and
        // no reply is awaited.
        methodChannel.invokeMethod("startRealPlayError", map);
    }


    /**
     * Parsed from the JSON text in the message field of a CreateMessage.
     */
    public static class PreviewCreateMessage {
        private final int mediaType;
        private final String deviceId;
        private final int channelNum;
        private final int streamType;

        public PreviewCreateMessage(MediaPlayerGen.CreateMessage message) {
            // Throws ArithmeticException if mediaType does not fit in an int.
            this.mediaType = Math.toIntExact(message.getMediaType());
            JSONObject jsonObject = JSON.parseObject(message.getMessage());
            this.deviceId = jsonObject.getString("deviceId");
            // A missing channelNum or streamType reads as 0 through getIntValue.
            this.channelNum = jsonObject.getIntValue("channelNum");
            this.streamType = jsonObject.getIntValue("streamType");
        }

        public String getDeviceId() {
            return deviceId;
        }

        public int getChannelNum() {
            return channelNum;
        }

        public int getStreamType() {
            return streamType;
        }

        public int getMediaType() {
            return mediaType;
        }

        @Override
        public String toString() {
            return "PreviewCreateMessage{" +
                    "mediaType=" + mediaType +
                    ", deviceId='" + deviceId + '\'' +
                    ", channelNum=" + channelNum +
                    ", streamType=" + streamType +
                    '}';
        }
    }

}
