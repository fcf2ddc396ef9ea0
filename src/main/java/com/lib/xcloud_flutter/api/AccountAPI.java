/*
 * Bridges Flutter account and device calls to the native XCloudSDK. Most request methods put the
 * Flutter result into responseMap under a fixed message number plus mode, then start the native
 * call with that same mode. onSuccess later turns a reply's code, string and payload into an
 * OriginResponse for the stored result. getKey sums msg.what and msgContent.seq, so a reply pairs
 * with its request only when its seq equals the mode that was sent. The token getters and the
 * subscribe calls answer at once without a key, and device-state messages are also pushed to
 * Flutter on the xcloud.sdk/device_state event channel.
 */
package com.lib.xcloud_flutter.api;

import android.os.Message;
import android.text.TextUtils;

import com.basic.G;
import com.lib.MsgContent;
import com.lib.XCloudSDK;
import com.lib.xcloud_flutter.media.QueuingEventSink;
import com.lib.xcloud_flutter.pigeon.XCloudAPIGen;
import com.lib.xcloud_flutter.utils.Checker;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.EventChannel;

import java.util.HashMap;
import java.util.Map;

public class AccountAPI  extends XCloudAPI<XCloudAPIGen.Result<XCloudAPIGen.OriginResponse>> implements XCloudAPIGen.XCloudAccountApiHost {

    private static final String TAG = "AccountAPI";

    /**
     * Supplies the binary messenger on which the device-state event channel is registered.
     */
    private final FlutterPlugin.FlutterPluginBinding pluginBinding;
    /**
     * Carries device-state events to Flutter; created once in setEventChannel and handed the
     * Flutter sink as its delegate in onListen.
     */
    private QueuingEventSink eventSink;
    /**
     * Message numbers for the app-info and nickname requests, used as key bases just like the
     * literal numbers in the other methods.
     */
    private static final int EACT_MSG_APP_INFO_SAVE = 5203;
    private static final int EACT_MSG_APP_INFO_QUERY = 5204;
    private static final int EACT_MSG_MODIFY_ACCOUNT_NICKNAME = 5205;

    public AccountAPI(FlutterPlugin.FlutterPluginBinding binding) {
        this.pluginBinding = binding;
        setEventChannel();
    }

    private void setEventChannel() {
        // Because of the null check, a repeat call keeps the first sink and does not register the
        // channel handler again.
        if (eventSink == null) {
            eventSink = new QueuingEventSink();
            new EventChannel(pluginBinding.getBinaryMessenger(), "xcloud.sdk/device_state").setStreamHandler(new EventChannel.StreamHandler() {
                @Override
                public void onListen(Object arguments, EventChannel.EventSink events) {
                    // Gives eventSink the live Flutter sink; onCancel leaves that delegate as it
                    // was.
                    eventSink.setDelegate(events);
                }

                @Override
                public void onCancel(Object arguments) {
                }
            });
        }
    }

    @Override
    int getKey(Message msg, MsgContent msgContent) {
        // Mirrors the request keys: a reply with what 5004 and seq 1 gives 5005. Sums can collide
        // across operations; for example, loginAndGetDevList with mode 4 and addDevice with mode 0
        // both give 5004.
        return msg.what + msgContent.seq;
    }

    @Override
    void onSuccess(XCloudAPIGen.Result<XCloudAPIGen.OriginResponse> result, Message msg, MsgContent msgContent) {
        XCloudAPIGen.OriginResponse.Builder builder = new XCloudAPIGen.OriginResponse.Builder();
        // The native result code in arg1 is passed on unchanged as the response code.
        builder.setCode((long) msg.arg1);

        String message = "";
        String data = "";
        // There are four cases. With both str and pData, str becomes the message and the text of
        // pData the data. With only one of them, that one becomes the data and the message stays
        // empty. With neither, both stay empty. For example, str "ok" with no pData gives message
        // "" and data "ok".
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
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        // 设备状态变化推送到 Flutter 事件流; a pending getDevState is answered by the same message
        if (msg.what == 5009) {
            // Every 5009 message is published, whether or not a getDevState request is waiting;
            // Flutter listeners read the keys state and uuid.
            Map<String, Object> map = new HashMap<>();
            map.put("state", msg.arg1);
            map.put("uuid", msgContent.str);
            eventSink.success(map);
        }
        // Runs after the event is emitted, so the base class still sees this message and can
        // answer a stored request for it.
        return super.OnFunSDKResult(msg, msgContent);
    }

    @Override
    public void loginAndGetDevList(String userName, String password, Long mode, XCloudAPIGen.Result<XCloudAPIGen.OriginResponse> result) {
        // mode must be non-null and within int range, because unboxing null throws and toIntExact
        // throws ArithmeticException beyond int. For example, mode 2 stores the result under 5002.
        int key = (int) (5000 + mode);
        responseMap.put(key, result);
        XCloudSDK.LoginAndGetDevList(userHandle, userName, password, Math.toIntExact(mode));
    }

    @Override
    public void loginOut(Long mode, XCloudAPIGen.Result<XCloudAPIGen.OriginResponse> result) {
        // Same pattern as every keyed request below: a base number plus mode as the key, then the
        // native call with mode.
        int key = (int) (5047 + mode);
        responseMap.put(key, result);
        XCloudSDK.SysLogout(userHandle, Math.toIntExact(mode));
    }

    @Override
    public void emailRegister(String emailAccount, String password, Long mode, XCloudAPIGen.Result<XCloudAPIGen.OriginResponse> result) {
        int key = (int) (5097 + mode);
        responseMap.put(key, result);
        XCloudSDK.EmailRegister(userHandle, emailAccount, password, Math.toIntExact(mode));
    }

    @Override
    public void checkUserIsActivated(String userName, Long mode, XCloudAPIGen.Result<XCloudAPIGen.OriginResponse> result) {
        int key = (int) (5099 + mode);
        responseMap.put(key, result);
        XCloudSDK.CheckUserIsActivated(userHandle, userName, Math.toIntExact(mode));
    }

    @Override
    public void addDevice(String deviceSnid, Long mode, XCloudAPIGen.Result<XCloudAPIGen.OriginResponse> result) {
        int key = (int) (5004 + mode);
        responseMap.put(key, result);
        XCloudSDK.AddDevice(userHandle, deviceSnid, Math.toIntExact(mode));
    }

    @Override
    public void removeDevice(String deviceSnid, Long mode, XCloudAPIGen.Result<XCloudAPIGen.OriginResponse> result) {
        int key = (int) (5006 + mode);
        responseMap.put(key, result);
        XCloudSDK.RemoveDevice(userHandle, deviceSnid, Math.toIntExact(mode));
    }

    @Override
    public void getDevState(String sn, Long mode, XCloudAPIGen.Result<XCloudAPIGen.OriginResponse> result) {
        // The reply is message 5009, which also feeds the device_state event stream in
        // OnFunSDKResult.
        int key = (int) (5009 + mode);
        responseMap.put(key, result);
        XCloudSDK.SysGetDevState(userHandle, sn, Math.toIntExact(mode));
    }

    @Override
    public void getUserInfo(Long mode, XCloudAPIGen.Result<XCloudAPIGen.OriginResponse> result) {
        int key = (int) (5049 + mode);
        responseMap.put(key, result);
        XCloudSDK.GetUserInfo(userHandle, Math.toIntExact(mode));
    }

    @Override
    public void accountCancellation(String userName, Long mode, XCloudAPIGen.Result<XCloudAPIGen.OriginResponse> result) {
        int key = (int) (5075 + mode);
        responseMap.put(key, result);
        XCloudSDK.CancellationAccount(userHandle, userName, Math.toIntExact(mode));
    }

    @Override
    public void resetAccountPwd(String email, Long mode, XCloudAPIGen.Result<XCloudAPIGen.OriginResponse> result) {
        int key = (int) (5013 + mode);
        responseMap.put(key, result);
        XCloudSDK.ResetPasswordByUserName(userHandle, email, Math.toIntExact(mode));
    }

    @Override
    public void forgetPwdToGetCode(String userName, String countryCode, Long mode, XCloudAPIGen.Result<XCloudAPIGen.OriginResponse> result) {
        boolean isEmail = userName.contains("@");
        if (isEmail) {
            int key = (int) (5043 + mode);
            responseMap.put(key, result);
        } else {
            int key = (int) (5014 + mode);
            responseMap.put(key, result);
        }
        XCloudSDK.GetVerCodeForPasswordReset(userHandle, userName, countryCode, Math.toIntExact(mode));
    }

    @Override
    public void forgetPwdToResetPwd(String userName, String verCode, String newPwd, Long mode, XCloudAPIGen.Result<XCloudAPIGen.OriginResponse> result) {
        // An '@' anywhere in userName counts as email and keys on 5045; anything else keys on
        // 5016.
        boolean isEmail = userName.contains("@");
        if (isEmail) {
            int key = (int) (5045 + mode);
            responseMap.put(key, result);
        } else {
            int key = (int) (5016 + mode);
            responseMap.put(key, result);
        }
        XCloudSDK.ResetPassword(userHandle, userName, verCode, newPwd, Math.toIntExact(mode));
    }

    @Override
    public void forgetPwdToResetPwdBySendEmail(String email, Long mode, XCloudAPIGen.Result<XCloudAPIGen.OriginResponse> result) {
        int key = (int) (5201 + mode);
        responseMap.put(key, result);
        XCloudSDK.SendEmailLinkToResetPwd(userHandle, email, Math.toIntExact(mode));
    }

    @Override
    public void checkResetPwdIsActivated(String email, Long mode, XCloudAPIGen.Result<XCloudAPIGen.OriginResponse> result) {
        int key = (int) (5202 + mode);
        responseMap.put(key, result);
        XCloudSDK.CheckResetPwdIsActivated(userHandle, email, Math.toIntExact(mode));
    }

    @Override
    public void getAreaCode(Long mode, XCloudAPIGen.Result<XCloudAPIGen.OriginResponse> result) {
        int key = (int) (5081 + mode);
        responseMap.put(key, result);
        XCloudSDK.GetPhoneSupportAreaCode(userHandle, Math.toIntExact(mode));
    }

    @Override
    public void getPhoneSupportAreaCodeAndUrl(Long mode, XCloudAPIGen.Result<XCloudAPIGen.OriginResponse> result) {
        int key = (int) (5206 + mode);
        responseMap.put(key, result);
        XCloudSDK.GetPhoneSupportAreaCodeAndUrl(userHandle, Math.toIntExact(mode));
    }

    @Override
    public void registerToGetChinaPhoneCode(String userName, Long mode, XCloudAPIGen.Result<XCloudAPIGen.OriginResponse> result) {
        int key = (int) (5010 + mode);
        responseMap.put(key, result);
        XCloudSDK.GetVerCodeForRegister(userHandle, userName, Math.toIntExact(mode));
    }

    @Override
    public void getGlobalPhoneCode(String userName, String areaCode, Long mode, XCloudAPIGen.Result<XCloudAPIGen.OriginResponse> result) {
        int key = (int) (5082 + mode);
        responseMap.put(key, result);
        XCloudSDK.SendGlobalPhoneCode(userHandle, userName, areaCode, Math.toIntExact(mode));
    }

    @Override
    public void xcRegisterToCheckCode(String userName, String verCode, Long mode, XCloudAPIGen.Result<XCloudAPIGen.OriginResponse> result) {
        int key = (int) (5100 + mode);
        responseMap.put(key, result);
        XCloudSDK.CheckUserRegisterVerCode(userHandle, userName, verCode, Math.toIntExact(mode));
    }

    @Override
    public void xcResetPasswordToCheckCode(String userName, String verCode, Long mode, XCloudAPIGen.Result<XCloudAPIGen.OriginResponse> result) {
        int key = (int) (5015 + mode);
        responseMap.put(key, result);
        XCloudSDK.CheckVerCodeForPasswordReset(userHandle, userName, verCode, Math.toIntExact(mode));
    }

    @Override
    public void registerWithPhone(String userName, String password, Long mode, XCloudAPIGen.Result<XCloudAPIGen.OriginResponse> result) {
        int key = (int) (5011 + mode);
        responseMap.put(key, result);
        XCloudSDK.Register(userHandle, userName, password, Math.toIntExact(mode));
    }

    @Override
    public void xcEncodeInfo(String data, Long saveType, Long mode, XCloudAPIGen.Result<XCloudAPIGen.OriginResponse> result) {
        // saveType also goes through toIntExact, so it too must fit in an int.
        int key = (int) (EACT_MSG_APP_INFO_SAVE + mode);
        responseMap.put(key, result);
        XCloudSDK.SaveAppInfo(userHandle, data, Math.toIntExact(saveType), Math.toIntExact(mode));
    }

    @Override
    public void xcDecodeInfo(String userName, Long mode, XCloudAPIGen.Result<XCloudAPIGen.OriginResponse> result) {
        int key = (int) (EACT_MSG_APP_INFO_QUERY + mode);
        responseMap.put(key, result);
        XCloudSDK.QueryAppInfo(userHandle, userName, Math.toIntExact(mode));
    }

    @Override
    public void xcSmsLoginToGetCode(String phone, Long mode, XCloudAPIGen.Result<XCloudAPIGen.OriginResponse> result) {
        int key = (int) (5076 + mode);
        responseMap.put(key, result);
        XCloudSDK.GetSmsLoginVerCode(userHandle, phone, Math.toIntExact(mode));
    }

    @Override
    public void xcSmsLoginAndGetDevList(String account, String vercode, Long mode, XCloudAPIGen.Result<XCloudAPIGen.OriginResponse> result) {
        int key = (int) (5077 + mode);
        responseMap.put(key, result);
        XCloudSDK.SmsGetDevList(userHandle, account, vercode, 0, Math.toIntExact(mode));
    }

    @Override
    public void xcQueryDeviceList(Long mode, XCloudAPIGen.Result<XCloudAPIGen.OriginResponse> result) {
        // Uses the same base 5000 as loginAndGetDevList, so with equal mode both requests use the
        // same responseMap key.
        int key = (int) (5000 + mode);
        responseMap.put(key, result);
        XCloudSDK.GetDevList(userHandle, Math.toIntExact(mode));
    }

    @Override
    public void xcGetAccessToken(Long mode, XCloudAPIGen.Result<XCloudAPIGen.OriginResponse> result) {
        // Answered at once with code 0 and the token as data; nothing goes into responseMap.
        String accessToken = XCloudSDK.GetAccessToken();
        result.success(new XCloudAPIGen.OriginResponse.Builder().setCode(0L).setData(accessToken).build());
    }

    @Override
    public void xcGetRealAccessToken(Long mode, XCloudAPIGen.Result<XCloudAPIGen.OriginResponse> result) {
        // Same immediate answer, using the token returned by GetRealAccessToken.
        String accessToken = XCloudSDK.GetRealAccessToken();
        result.success(new XCloudAPIGen.OriginResponse.Builder().setCode(0L).setData(accessToken).build());
    }

    @Override
    public void xcModifyAccountNickName(String nickName, Long mode, XCloudAPIGen.Result<XCloudAPIGen.OriginResponse> result) {
        int key = (int) (EACT_MSG_MODIFY_ACCOUNT_NICKNAME + mode);
        responseMap.put(key, result);
        XCloudSDK.ModifyAccountNickname(userHandle, nickName, Math.toIntExact(mode));
    }

    @Override
    public void xcGetVerCodeForBindAccount(String userName, String areaCode, Long mode, XCloudAPIGen.Result<XCloudAPIGen.OriginResponse> result) {
        // An '@' in userName picks key base 5054, anything else 5050; both go through the same
        // native call.
        boolean isEmail = userName.contains("@");
        if (isEmail) {
            int key = (int) (5054 + mode);
            responseMap.put(key, result);
        } else {
            int key = (int) (5050 + mode);
            responseMap.put(key, result);
        }
        XCloudSDK.GetVerCodeForBindAccount(userHandle, userName, areaCode, Math.toIntExact(mode));
    }

    @Override
    public void xcAccountBindPhoneOrEmail(String userName, String verCode, Long mode, XCloudAPIGen.Result<XCloudAPIGen.OriginResponse> result) {
        // Email binds key on 5055, phone binds on 5051, matching the split in
        // xcGetVerCodeForBindAccount.
        boolean isEmail = userName.contains("@");
        if (isEmail) {
            int key = (int) (5055 + mode);
            responseMap.put(key, result);
        } else {
            int key = (int) (5051 + mode);
            responseMap.put(key, result);
        }
        XCloudSDK.AccountBindPhoneOrEmail(userHandle, userName, verCode, Math.toIntExact(mode));
    }

    @Override
    public void xcSubscribeInfoFromServer(String snid, Long mode, XCloudAPIGen.Result<XCloudAPIGen.OriginResponse> result) {
        XCloudSDK.SubscribeInfoFromServer(userHandle, snid, Math.toIntExact(mode));
        // Replies with code 0 as soon as the native call returns; no key is stored, so no later
        // server reply reaches this result.
        result.success(new XCloudAPIGen.OriginResponse.Builder().setCode(0L).build());
    }

    @Override
    public void xcUnsubscribeInfoFromServer(String snid, Long mode, XCloudAPIGen.Result<XCloudAPIGen.OriginResponse> result) {
        XCloudSDK.UnSubscribeInfoFromServer(userHandle, snid, Math.toIntExact(mode));
        // Same immediate code-0 answer as the subscribe call.
        result.success(new XCloudAPIGen.OriginResponse.Builder().setCode(0L).build());
    }

    @Override
    public void xcEditDeviceInfo(String data, Long mode, XCloudAPIGen.Result<XCloudAPIGen.OriginResponse> result) {
        // Key is 5005 plus mode; the data string goes to EditDevice as given.
        int key = (int) (5005 + mode);
        responseMap.put(key, result);
        XCloudSDK.EditDevice(userHandle, data, Math.toIntExact(mode));
    }
}
