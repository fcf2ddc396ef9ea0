/*
 * Forwards channel and system configuration get and set requests for a device to XCloudSDK and
 * passes the SDK's reply back to the Flutter caller. Each request method first stores the pending
 * Flutter result and a completion callback in fields. It then makes the SDK call under this
 * object's handle. When the SDK later calls OnFunSDKResult, that method builds an OriginResponse
 * and fires both stored objects. Only one result and one callback are held, so a new request
 * replaces one still pending, and requests on one instance should not overlap.
 */
package com.lib.xcloud_flutter.api;

import android.os.Message;
import android.text.TextUtils;

import com.basic.G;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;
import com.lib.XCloudSDK;
import com.lib.xcloud_flutter.pigeon.XCloudAPIGen;
import com.lib.xcloud_flutter.utils.Checker;

import java.nio.charset.StandardCharsets;

public class DeviceSystemConfigAPI implements IFunSDKResult {
    /**
     * Obtained from the SDK with this object passed in, and given to every SDK call here so that
     * replies come back to OnFunSDKResult.
     */
    protected final int userHandle = XCloudSDK.GetId(0, this);
    private XCloudAPIGen.Result<XCloudAPIGen.OriginResponse> response;
    private OnAPISuccess onAPISuccess;

    /**
     * The code is msg.arg1, and text and payload are merged case by case. With both str and pData,
     * str becomes the message and the decoded pData becomes data. With only pData, data is the
     * decoded bytes. With only str, str becomes data and the message stays empty. With neither,
     * both stay empty strings. Example: str "ok" with empty pData gives message "" and data "ok".
     */
    @Override
    public int OnFunSDKResult(Message msg, MsgContent ex) {
        XCloudAPIGen.OriginResponse.Builder builder = new XCloudAPIGen.OriginResponse.Builder();
        builder.setCode((long) msg.arg1);
        String msgStr = "";
        String data = "";
        if (!TextUtils.isEmpty(ex.str) && Checker.isNotEmpty(ex.pData)) {
            msgStr = ex.str;
            data = G.ToString(ex.pData);
        } else if (TextUtils.isEmpty(ex.str) && Checker.isNotEmpty(ex.pData)) {
            data = G.ToString(ex.pData);
        } else if (!TextUtils.isEmpty(ex.str) && !Checker.isNotEmpty(ex.pData)) {
            data = ex.str;
        }
        builder.setMessage(msgStr);
        builder.setData(data);
        // Both fields are set only by the request methods, so one of them must have run before a
        // reply arrives; the Flutter result is answered before the owner's callback runs.
        response.success(builder.build());
        this.onAPISuccess.onSuccess();
        return 0;
    }

    /**
     * Called once a reply has been delivered to the Flutter result, so the owner can react to the
     * request finishing.
     */
    public interface OnAPISuccess {
        void onSuccess();
    }

    /**
     * Each Long goes through Math.toIntExact, which throws ArithmeticException for values outside
     * int range before the SDK is called.
     */
    void devGetChnConfig(String devId, Long chnNo, String cmdClass, Long reserve1, Long reserve2, Long reserve3, XCloudAPIGen.Result<XCloudAPIGen.OriginResponse> response, OnAPISuccess onAPISuccess) {
        this.response = response;
        this.onAPISuccess = onAPISuccess;
        XCloudSDK.DevGetChnConfig(userHandle, devId, Math.toIntExact(chnNo), cmdClass, Math.toIntExact(reserve1), Math.toIntExact(reserve2), Math.toIntExact(reserve3));
    }

    /**
     * jsonConfig is sent as UTF-8 bytes, so a null jsonConfig throws NullPointerException here,
     * after the fields have already been replaced.
     */
    void devSetChnConfig(String devId, Long chnNo, String cmdClass, String jsonConfig, Long reserve1, Long reserve2, Long reserve3, Long reserve4, XCloudAPIGen.Result<XCloudAPIGen.OriginResponse> response, OnAPISuccess onAPISuccess) {
        this.response = response;
        this.onAPISuccess = onAPISuccess;
        XCloudSDK.DevSetChnConfig(userHandle, devId, Math.toIntExact(chnNo), cmdClass, jsonConfig.getBytes(StandardCharsets.UTF_8), Math.toIntExact(reserve2), Math.toIntExact(reserve3), Math.toIntExact(reserve4));
    }

    /**
     * Same flow as devGetChnConfig but without a channel number.
     */
    void devGetSysConfig(String devId, String cmdClass, Long reserve1, Long reserve2, Long reserve3, XCloudAPIGen.Result<XCloudAPIGen.OriginResponse> response, OnAPISuccess onAPISuccess) {
        this.response = response;
        this.onAPISuccess = onAPISuccess;
        XCloudSDK.DevGetSysConfig(userHandle, devId, cmdClass, Math.toIntExact(reserve1), Math.toIntExact(reserve2), Math.toIntExact(reserve3));
    }

    /**
     * Same encoding and narrowing rules as devSetChnConfig, without a channel number.
     */
    void devSetSysConfig(String devId, String cmdClass, String jsonConfig, Long reserve1, Long reserve2, Long reserve3, Long reserve4, XCloudAPIGen.Result<XCloudAPIGen.OriginResponse> response, OnAPISuccess onAPISuccess) {
        this.response = response;
        this.onAPISuccess = onAPISuccess;
        XCloudSDK.DevSetSysConfig(userHandle, devId, cmdClass, jsonConfig.getBytes(StandardCharsets.UTF_8), Math.toIntExact(reserve2), Math.toIntExact(reserve3), Math.toIntExact(reserve4));
    }

}
