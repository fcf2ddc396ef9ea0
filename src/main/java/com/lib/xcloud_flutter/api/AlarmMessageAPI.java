/*
 * Bridges Flutter alarm-message calls to the native XCloudSDK alarm functions. Results are keyed
 * in responseMap as a message number plus mode, as in the account API, and replies become an
 * OriginResponse in onSuccess. The constructor fetches a Huawei push token on a background thread,
 * and getPhoneToken reports whatever token has arrived by then. XCloudFlutterSDK.init must run
 * before this class is constructed, because both the token fetch and getPhoneToken read its
 * context.
 */
package com.lib.xcloud_flutter.api;

import android.os.Message;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.basic.G;
import com.huawei.hms.aaid.HmsInstanceId;
import com.huawei.hms.common.ApiException;
import com.lib.MsgContent;
import com.lib.XCloudSDK;
import com.lib.xcloud_flutter.XCloudFlutterSDK;
import com.lib.xcloud_flutter.pigeon.XCloudAPIGen;
import com.lib.xcloud_flutter.utils.Checker;

// 报警消息
public class AlarmMessageAPI extends XCloudAPI<XCloudAPIGen.Result<XCloudAPIGen.OriginResponse>> implements XCloudAPIGen.XCloudAlarmMessageApiHost {
    /**
     * Declared volatile so that a token written by the fetch thread is seen by getPhoneToken on
     * another thread. It stays empty until the fetch completes, and for good if the fetch throws
     * ApiException.
     */
    private volatile String pushToken = "";

    public AlarmMessageAPI() {
        // The token request runs off the calling thread, so the constructor returns before it
        // finishes.
        new Thread(() -> {
            try {
                pushToken = HmsInstanceId.getInstance(XCloudFlutterSDK.getInstance().getContext()).getToken("YOUR_HMS_APP_ID", "HCM");
            } catch (ApiException e) {
                // On failure only the stack trace is printed, and pushToken keeps its previous
                // value.
                e.printStackTrace();
            }
        }).start();
    }

    @Override
    int getKey(Message msg, MsgContent msgContent) {
        // Same sum as the request keys: a reply with what 6403 and seq 0 maps to the
        // queryAlarmMsgList key for mode 0.
        return msg.what + msgContent.seq;
    }

    @Override
    void onSuccess(XCloudAPIGen.Result<XCloudAPIGen.OriginResponse> result, Message msg, MsgContent msgContent) {
        XCloudAPIGen.OriginResponse.Builder builder = new XCloudAPIGen.OriginResponse.Builder();
        builder.setCode((long) msg.arg1);

        String message = "";
        String data = "";
        // Same mapping as in AccountAPI: with both present, str is the message and pData the data;
        // a single one becomes the data; with neither, both stay empty.
        if (!TextUtils.isEmpty(msgContent.str) && Checker.isNotEmpty(msgContent.pData)) {
            message = msgContent.str;
            data = G.ToString(msgContent.pData);
        } else if (TextUtils.isEmpty(msgContent.str) && Checker.isNotEmpty(msgContent.pData)) {
            data = G.ToString(msgContent.pData);
        } else if (!TextUtils.isEmpty(msgContent.str) && !Checker.isNotEmpty(msgContent.pData)) {
            data = msgContent.str;
        }

        builder.setMessage(message);
        builder.setData(data);
        result.success(builder.build());
    }

    @Override
    public void alarmInit(String data, Long mode, XCloudAPIGen.Result<XCloudAPIGen.OriginResponse> result) {
        XCloudSDK.AlarmInit(userHandle, data, Math.toIntExact(mode));
        // Answers code 0 right after the native call returns, without storing a key.
        result.success(new XCloudAPIGen.OriginResponse.Builder().setCode(0L).build());
    }

    @Override
    public void getPhoneToken(XCloudAPIGen.Result<XCloudAPIGen.OriginResponse> result) {
        // A call made before the fetch thread finishes sends token as an empty string.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("token", pushToken);
        jsonObject.put("bundleId", XCloudFlutterSDK.getInstance().getContext().getPackageName());
        jsonObject.put("tokenType", "HuaWei");

        result.success(new XCloudAPIGen.OriginResponse.Builder().setData(jsonObject.toJSONString()).setCode(0L).build());
    }

    @Override
    public void queryAlarmMsgList(String data, Long mode, XCloudAPIGen.Result<XCloudAPIGen.OriginResponse> result) {
        int key = (int) (6403 + mode);
        responseMap.put(key, result);
        XCloudSDK.AlarmQueryAlarmMsgList(userHandle, data, Math.toIntExact(mode));
    }

    @Override
    public void deleteAlarmMessages(String data, Long mode, XCloudAPIGen.Result<XCloudAPIGen.OriginResponse> result) {
        int key = (int) (6408 + mode);
        responseMap.put(key, result);
        XCloudSDK.AlarmDeleteAlarm(userHandle, data, Math.toIntExact(mode));
    }

    @Override
    public void subscribeDeviceAlarmMessages(String data, Long mode, XCloudAPIGen.Result<XCloudAPIGen.OriginResponse> result) {
        // The alarm keys here use bases from 6401 to 6409, each plus mode.
        int key = (int) (6401 + mode);
        responseMap.put(key, result);
        XCloudSDK.AlarmSubscribe(userHandle, data, Math.toIntExact(mode));
    }

    @Override
    public void unsubscribeDevicesAlarmMessages(String data, Long mode, XCloudAPIGen.Result<XCloudAPIGen.OriginResponse> result) {
        int key = (int) (6402 + mode);
        responseMap.put(key, result);
        XCloudSDK.AlarmCancelSubscribe(userHandle, data, Math.toIntExact(mode));
    }

    @Override
    public void alarmQuerySubscribeStatus(String snidList, Long mode, XCloudAPIGen.Result<XCloudAPIGen.OriginResponse> result) {
        int key = (int) (6409 + mode);
        responseMap.put(key, result);
        XCloudSDK.AlarmQuerySubscribeStatus(userHandle, snidList, Math.toIntExact(mode));
    }

    @Override
    public void xcAlarmCalendar(String snidList, String time, Long mode, XCloudAPIGen.Result<XCloudAPIGen.OriginResponse> result) {
        // For example, mode 1 gives 6408, the same key as deleteAlarmMessages with mode 0.
        int key = (int) (6407 + mode);
        responseMap.put(key, result);
        XCloudSDK.AlarmQueryCalendarByTime(userHandle, time, Math.toIntExact(mode));
    }
}
