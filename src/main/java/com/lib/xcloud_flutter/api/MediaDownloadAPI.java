/*
 * Connects device media downloads to Flutter: SD-card records by time or file, cloud records by
 * URL, compressed pictures, record thumbnails and original pictures. Request methods start SDK
 * operations and return handles at once. Progress arrives later in OnFunSDKResult, which turns SDK
 * messages into event maps and pushes them on two Flutter event channels, one for SD-card
 * downloads and one for cloud downloads. Thumbnail requests go through a ThumbDownloadManager
 * queue. Original pictures are answered from the play-end message, and compressed pictures
 * registered in responseMap are answered through onSuccess. Handles and the cloud key are single
 * fields, so events carry the values of the most recently started download.
 */
package com.lib.xcloud_flutter.api;

import android.os.Message;
import android.text.TextUtils;

import com.basic.G;
import com.lib.MsgContent;
import com.lib.XCloudSDK;
import com.lib.xcloud_flutter.manager.ThumbDownloadManager;
import com.lib.xcloud_flutter.media.QueuingEventSink;
import com.lib.xcloud_flutter.model.OriginalPicDownload;
import com.lib.xcloud_flutter.model.ThumbnailDownload;
import com.lib.xcloud_flutter.pigeon.XCloudAPIGen;
import com.lib.xcloud_flutter.utils.Checker;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.EventChannel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MediaDownloadAPI extends XCloudAPI<XCloudAPIGen.Result<XCloudAPIGen.OriginResponse>> implements XCloudAPIGen.XCloudMediaDownloadApiHost {

    private static final String TAG = "MediaDownloadAPI";

    /**
     * SDK message ids this class reacts to; further ids are matched inline in OnFunSDKResult.
     */
    private static final int EXCMD_DOWNLOAD_DATA = 1426;
    private static final int EXSDK_DATA_MEDIA_ON_PLAY_STATE = 13002;
    private static final int EUIMSG_ON_FILE_DOWNLOAD = 30013;
    private static final int EACT_MSG_DOWNLOAD_COM_PIC = 12112;


    /**
     * Pending original-picture request: set by xcDownloadRecordOriginalPic and cleared once its
     * bytes are delivered on play state 9.
     */
    private OriginalPicDownload origPic;

    /**
     * Handle of the last SD-card download started, stamped on every SD-card event and passed when
     * cancelling thumbnails.
     */
    private int SDRecordHandle;

    /**
     * Key and handle of the last cloud download started, stamped on every cloud event.
     */
    private String cloudRecordKey;
    private int cloudRecordHandle;


    //SD卡录像图片下载进度
    private final QueuingEventSink SDRecordSink;
    //云录像下载进度
    private final QueuingEventSink cloudRecordSink;

    /**
     * Thumbnail queue. xcDevDownloadRecordThumbnail starts it only when a request lands in an
     * empty queue, and OnFunSDKResult calls next() on message 15003 and on a negative result for
     * 12113.
     */
    private final ThumbDownloadManager manager = new ThumbDownloadManager();

    /**
     * Registers both event channels on the plugin's messenger. Each QueuingEventSink receives the
     * Flutter sink when a listener attaches and has it cleared on cancel. Events are always sent
     * to the QueuingEventSink, whether or not a listener is attached.
     */
    public MediaDownloadAPI(FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
        EventChannel xcloudSdkMediaDownloadEventChannel = new EventChannel(flutterPluginBinding.getBinaryMessenger(), "xcloud.sdk/media_download");
        SDRecordSink = new QueuingEventSink();
        xcloudSdkMediaDownloadEventChannel.setStreamHandler(new EventChannel.StreamHandler() {
            @Override
            public void onListen(Object o, EventChannel.EventSink eventSink) {
                SDRecordSink.setDelegate(eventSink);
            }

            @Override
            public void onCancel(Object o) {
                SDRecordSink.setDelegate(null);
            }
        });
        // Cloud downloads have their own channel, so their events never mix with SD-card events.
        EventChannel cloudVideoDownloadEventChannel = new EventChannel(flutterPluginBinding.getBinaryMessenger(), "xcloud.sdk/cloud_video_download");
        cloudRecordSink = new QueuingEventSink();
        cloudVideoDownloadEventChannel.setStreamHandler(new EventChannel.StreamHandler() {
            @Override
            public void onListen(Object o, EventChannel.EventSink eventSink) {
                cloudRecordSink.setDelegate(eventSink);
            }

            @Override
            public void onCancel(Object o) {
                cloudRecordSink.setDelegate(null);
            }
        });
    }

    /**
     * Sum of message id and sequence, matching the keys that devAddDownloadComPicToTaskList
     * stores.
     */
    @Override
    int getKey(Message msg, MsgContent ex) {
        return msg.what + ex.seq;
    }

    /**
     * Turns SDK messages into Flutter events, then always hands the message to the base handler so
     * that responseMap entries are still resolved. Every event map has event, code and handle.
     * Cloud events also carry key, and most events carry progress.
     */
    @Override
    public int OnFunSDKResult(Message msg, MsgContent ex) {
        if (SDRecordSink == null) {
            return super.OnFunSDKResult(msg, ex);
        }
        if (cloudRecordSink == null) {
            return super.OnFunSDKResult(msg, ex);
        }
        switch (msg.what) {
            // Play-state codes in arg1 for SD-card downloads; codes not listed send nothing.
            case EXSDK_DATA_MEDIA_ON_PLAY_STATE: {
                switch (msg.arg1) {
                    //断开连接
                    case 2: {
                        Map<String, Object> resultMap = new HashMap<>();
                        resultMap.put("event", "disconect");
                        resultMap.put("code", 0);
                        resultMap.put("handle", SDRecordHandle);
                        SDRecordSink.success(resultMap);
                        break;
                    }
                    //开始下载
                    case 3:
                    case 4:
                    case 8: {
                        // Codes 3, 4 and 8 all report downloading at progress 0; percentages come
                        // later through EXCMD_DOWNLOAD_DATA.
                        Map<String, Object> resultMap = new HashMap<>();
                        resultMap.put("event", "downloading");
                        resultMap.put("code", 0);
                        resultMap.put("progress", 0);
                        resultMap.put("handle", SDRecordHandle);
                        SDRecordSink.success(resultMap);
                        break;
                    }
                    //播放结束
                    case 9: {
                        Map<String, Object> resultMap = new HashMap<>();
                        resultMap.put("event", "done");
                        resultMap.put("code", 0);
                        resultMap.put("progress", 100);
                        resultMap.put("handle", SDRecordHandle);
                        // If an original picture is pending and the message carries bytes, the
                        // bytes are replied as signed longs with code 9. For example, byte 0xFF
                        // becomes -1. The request is then cleared so later play ends skip it.
                        if (origPic != null && Checker.isNotEmpty(ex.pData)) {
                            List<Long> listData = new ArrayList<>();
                            for (byte datum : ex.pData) {
                                listData.add((long) datum);
                            }
                            origPic.getResult().success(new XCloudAPIGen.OriginResponse.Builder().setCode(9L).setByteData(listData).build());
                            origPic = null;
                        }
                        // The done event is sent whether or not a picture was answered.
                        SDRecordSink.success(resultMap);
                        break;
                    }
                }
                break;
            }
            case EUIMSG_ON_FILE_DOWNLOAD: {
                switch (msg.arg1) {
                    //下载中
                    case 1: {
                        Map<String, Object> resultMap = new HashMap<>();
                        resultMap.put("event", "downloading");
                        resultMap.put("code", msg.arg1);
                        // For cloud downloads arg2 is the progress value, and arg1 is echoed as
                        // code.
                        resultMap.put("progress", msg.arg2);
                        resultMap.put("handle", cloudRecordHandle);
                        resultMap.put("key", cloudRecordKey);
                        cloudRecordSink.success(resultMap);
                        break;
                    }
                    //状态改变
                    case 2: {
                        Map<String, Object> resultMap = new HashMap<>();
                        resultMap.put("event", "change");
                        resultMap.put("code", msg.arg1);
                        resultMap.put("progress", msg.arg2);
                        resultMap.put("handle", cloudRecordHandle);
                        resultMap.put("key", cloudRecordKey);
                        cloudRecordSink.success(resultMap);
                        break;
                    }
                    //结束或状态err
                    case 10: {
                        Map<String, Object> resultMap = new HashMap<>();
                        // On code 10, arg2 decides the outcome. Zero or more means done with
                        // progress 100. A negative value means fail with code -1; for example,
                        // arg2 -5 sends fail, code -1.
                        if (msg.arg2 >= 0) {
                            resultMap.put("event", "done");
                            resultMap.put("code", msg.arg1);
                            resultMap.put("progress", 100);
                        } else {
                            resultMap.put("event", "fail");
                            resultMap.put("code", -1);
                            resultMap.put("progress", 0);
                        }
                        resultMap.put("handle", cloudRecordHandle);
                        resultMap.put("key", cloudRecordKey);
                        cloudRecordSink.success(resultMap);
                        break;
                    }
                    default: {
                        // Other codes send a fail event carrying the code only when arg1 is
                        // negative; unknown non-negative codes send nothing.
                        if (msg.arg1 < 0) {
                            Map<String, Object> resultMap = new HashMap<>();
                            resultMap.put("event", "fail");
                            resultMap.put("code", msg.arg1);
                            resultMap.put("progress", 0);
                            resultMap.put("handle", cloudRecordHandle);
                            resultMap.put("key", cloudRecordKey);
                            cloudRecordSink.success(resultMap);
                            break;
                        }
                    }
                }
                break;
            }
            case 12113: {
                // A negative result moves the thumbnail queue on, so one failed thumbnail does not
                // hold up the requests behind it.
                if (msg.arg1 < 0) {
                    manager.next();
                }
                break;
            }
            case 12006: {
                Map<String, Object> resultMap = new HashMap<>();
                resultMap.put("event", "start");
                resultMap.put("code", msg.arg1);
                resultMap.put("handle", SDRecordHandle);
                SDRecordSink.success(resultMap);
                break;
            }
            case 15002: {
                // Thumbnail bytes go to the request at the head of the queue, and any exception
                // from that lookup or reply is swallowed. The queue is not advanced here; message
                // 15003 does that.
                if (Checker.isNotEmpty(ex.pData)) {
                    List<Long> listData = new ArrayList<>();
                    for (byte datum : ex.pData) {
                        listData.add((long) datum);
                    }
                    try {
                        manager.getCurrModel().getResult().success(new XCloudAPIGen.OriginResponse.Builder().setCode(0L).setByteData(listData).build());
                    } catch (Exception ignored) {
                    }
                }
                break;
            }
            case 5003: {
                Map<String, Object> resultMap = new HashMap<>();
                resultMap.put("event", "cancel");
                resultMap.put("code", 0);
                resultMap.put("progress", 0);
                resultMap.put("handle", SDRecordHandle);
                SDRecordSink.success(resultMap);
                break;
            }
            // arg1 carries the SD-card download progress.
            case EXCMD_DOWNLOAD_DATA: {

                Map<String, Object> resultMap = new HashMap<>();
                resultMap.put("event", "downloading");
                resultMap.put("code", 0);
                resultMap.put("progress", msg.arg1);
                resultMap.put("handle", SDRecordHandle);
                SDRecordSink.success(resultMap);
                break;
            }

            // Advances the thumbnail queue; as the last case it needs no break.
            case 15003: {
                manager.next();
            }
        }
        return super.OnFunSDKResult(msg, ex);
    }

    /**
     * For compressed pictures the bytes become byteData as signed longs, and message and data stay
     * empty; all other messages use the usual str/pData merge.
     */
    @Override
    void onSuccess(XCloudAPIGen.Result<XCloudAPIGen.OriginResponse> response, Message msg, MsgContent ex) {
        XCloudAPIGen.OriginResponse.Builder responseBuilder = new XCloudAPIGen.OriginResponse.Builder();
        responseBuilder.setCode((long) msg.arg1);
        String msgStr = "";
        String data = "";
        switch (msg.what) {
            //图片
            case EACT_MSG_DOWNLOAD_COM_PIC: {
                if (Checker.isNotEmpty(ex.pData)) {
                    List<Long> listData = new ArrayList<>();
                    for (byte datum : ex.pData) {
                        listData.add((long) datum);
                    }
                    responseBuilder.setByteData(listData);
                }
                break;
            }
            default:
                if (!TextUtils.isEmpty(ex.str) && Checker.isNotEmpty(ex.pData)) {
                    msgStr = ex.str;
                    data = G.ToString(ex.pData);
                } else if (TextUtils.isEmpty(ex.str) && Checker.isNotEmpty(ex.pData)) {
                    data = G.ToString(ex.pData);
                } else if (!TextUtils.isEmpty(ex.str) && !Checker.isNotEmpty(ex.pData)) {
                    data = ex.str;
                }
                break;
        }
        responseBuilder.setMessage(msgStr);
        responseBuilder.setData(data);
        response.success(responseBuilder.build());
    }

    @Override
    public void xcDownloadRecordByTime(String deviceId, String recordTime, Long channel, XCloudAPIGen.Result<XCloudAPIGen.OriginResponse> result) {
        // The handle is returned at once as the code. Later events for this download arrive on the
        // SD-card channel tagged with it, and starting another SD-card download replaces the
        // stored handle.
        SDRecordHandle = XCloudSDK.MediaRecordDownloadByTime(userHandle, deviceId, recordTime, Math.toIntExact(channel));
        result.success(new XCloudAPIGen.OriginResponse.Builder().setCode((long) SDRecordHandle).build());
    }

    @Override
    public void xcDownloadRecordByFile(String deviceId, String fileName, Long channel, XCloudAPIGen.Result<XCloudAPIGen.OriginResponse> result) {
        SDRecordHandle = XCloudSDK.MediaRecordDownload(userHandle, deviceId, fileName, Math.toIntExact(channel));
        result.success(new XCloudAPIGen.OriginResponse.Builder().setCode((long) SDRecordHandle).build());
    }

    /**
     * Stops the download identified by the caller's handle and sends no reply.
     */
    @Override
    public void xcCancelDownload(Long handle, Long channel) {
        XCloudSDK.StopMediaPlay(Math.toIntExact(handle));
    }

    @Override
    public void xcDownloadCloudRecord(String deviceId, String url, String key, Long max_size, XCloudAPIGen.Result<XCloudAPIGen.OriginResponse> result) {
        // The key is stored before the download starts so that every event for it can carry the
        // key.
        cloudRecordKey = key;
        cloudRecordHandle = XCloudSDK.MediaDownloadByUrl(userHandle, deviceId, url, key);
        result.success(new XCloudAPIGen.OriginResponse.Builder().setCode((long) cloudRecordHandle).build());
    }

    @Override
    public void xcCancelDownloadCloudRecord(Long handle, Long channel, XCloudAPIGen.Result<XCloudAPIGen.OriginResponse> result) {
        // StopUrlPlay's return value is passed back as the code.
        int code = XCloudSDK.StopUrlPlay(Math.toIntExact(handle));
        result.success(new XCloudAPIGen.OriginResponse.Builder().setCode((long) code).build());
    }

    @Override
    public void devAddDownloadComPicToTaskList(String deviceId, String remotePath, String localPath, Long seq, XCloudAPIGen.Result<XCloudAPIGen.OriginResponse> result) {
        // Stored under 12112 plus seq, which getKey rebuilds from the reply so that onSuccess can
        // answer with the picture bytes; 1448 and 5000 are passed as fixed values.
        responseMap.put(EACT_MSG_DOWNLOAD_COM_PIC + seq.intValue(), result);
        XCloudSDK.AddDownloadComPicToTaskList(userHandle, deviceId, remotePath, localPath, 1448, 5000, Math.toIntExact(seq));
    }

    @Override
    public void devCancelDownloadComPic(String deviceId, XCloudAPIGen.Result<XCloudAPIGen.OriginResponse> result) {
        XCloudSDK.CancelDownloadCompressPicture(userHandle, deviceId);
        // Replies code 0 straight after the cancel call, without waiting for any SDK message.
        result.success(new XCloudAPIGen.OriginResponse.Builder().setCode(0L).build());
    }

    @Override
    public void xcDevDownloadRecordThumbnail(String deviceId, String fileName, Long channel, XCloudAPIGen.Result<XCloudAPIGen.OriginResponse> result) {
        ThumbnailDownload model = new ThumbnailDownload(userHandle, deviceId, fileName, Math.toIntExact(channel), result);
        // Starts the manager only when this request is the sole entry; otherwise it waits for
        // next(). For example, two quick calls give lengths 1 and then 2, so run() happens once.
        manager.add(model);
        if (manager.getLength() == 1) {
            manager.run();
        }
    }

    @Override
    public void xcDevCancelDownloadRecordThumbnail(XCloudAPIGen.Result<XCloudAPIGen.OriginResponse> result) {
        // Passes SDRecordHandle, the last handle set by an SD-card download method, and replies 0
        // at once.
        XCloudSDK.CancelDownloadRecordThumbnail(userHandle, SDRecordHandle);
        result.success(new XCloudAPIGen.OriginResponse.Builder().setCode(0L).build());
    }

    @Override
    public void xcDownloadRecordOriginalPic(String deviceId, String fileName, Long channel, XCloudAPIGen.Result<XCloudAPIGen.OriginResponse> result) {
        // Replaces any pending original-picture request; the bytes are answered later on play
        // state 9 in OnFunSDKResult.
        origPic = new OriginalPicDownload(userHandle, deviceId, fileName, Math.toIntExact(channel), result);
        origPic.execute();
    }

}
