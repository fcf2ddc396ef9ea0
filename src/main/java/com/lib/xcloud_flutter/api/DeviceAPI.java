/*
 * Bridges the Flutter device host interface to XCloudSDK calls on the shared userHandle.
 * Synchronous methods return the SDK's return code in an OriginResponse right away. Asynchronous
 * methods first store their callback in the inherited responseMap under a message id plus seq,
 * then start the SDK call. When the reply arrives, getKey rebuilds that sum, and onSuccess decodes
 * the payload into code, message and data according to msg.what. Config reads and writes go to a
 * new DeviceSystemConfigAPI on each call, and a PTZ tour stop notice goes to Dart over a separate
 * method channel.
 */
package com.lib.xcloud_flutter.api;

import android.os.Message;
import android.text.TextUtils;
import android.text.format.Formatter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.basic.G;
import com.lib.MsgContent;
import com.lib.XCloudSDK;
import com.lib.sdk.struct.SDK_CONFIG_NET_COMMON_V2;
import com.lib.sdk.struct.SDK_SearchByTimeResult;
import com.lib.sdk.struct.SXSDKSearchCalendarRes;
import com.lib.sdk.struct.SXSDK_CONFIG_NET_COMMON;
import com.lib.xcloud_flutter.model.SearchedDevice;
import com.lib.xcloud_flutter.pigeon.XCloudAPIGen;
import com.lib.xcloud_flutter.utils.Checker;
import com.lib.xcloud_flutter.utils.XUtils;

import io.flutter.Log;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodChannel;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Each pending asynchronous request is one Result callback, keyed by reply message id plus
 * sequence number.
 */
public class DeviceAPI extends XCloudAPI<XCloudAPIGen.Result<XCloudAPIGen.OriginResponse>> implements XCloudAPIGen.XCloudDeviceApiHost {
    private static final String TAG = "DeviceAPI";

    /**
     * Channel "xcloud.sdk/ptz_tour", used only to call stopTour on the Dart side when message
     * 12117 arrives.
     */
    private final MethodChannel ptzTourChannel;

    public DeviceAPI(FlutterPlugin.FlutterPluginBinding binding) {
        super();
        ptzTourChannel = new MethodChannel(binding.getBinaryMessenger(), "xcloud.sdk/ptz_tour");
    }

    @Override
    int getKey(Message msg, MsgContent msgContent) {
        // Mirrors the registration keys used below. For example, findRecordFile with seq 3
        // registers 12105 + 3 = 12108, and a reply with what 12105 and seq 3 yields 12108 again.
        return msg.what + msgContent.seq;
    }

    @Override
    void onSuccess(XCloudAPIGen.Result<XCloudAPIGen.OriginResponse> callback, Message msg, MsgContent msgContent) {
        // The code starts as arg1; for 13010 and 12110 it may be replaced after the switch.
        var builder = new XCloudAPIGen.OriginResponse.Builder();
        builder.setCode(Long.valueOf(msg.arg1));

        // Both default to empty strings, so a branch that finds no payload still sends "" rather
        // than null.
        String data = "";
        String message = "";
        switch (msg.what) {
            // Reply to startWifiConfig, which registers under seq + 5106. The payload is decoded
            // into a network struct, and serial, device type, host IP, random user and password,
            // pid and resume become a JSON object string. With no payload, data stays "".
            case 5106: {
                if (Checker.isNotEmpty(msgContent.pData)) {
                    SDK_CONFIG_NET_COMMON_V2 dev_net = new SDK_CONFIG_NET_COMMON_V2();
                    G.BytesToObj(dev_net, msgContent.pData);
                    Map<String, Object> userInfo = new HashMap<>();
                    userInfo.put("deviceSn", G.ToString(dev_net.st_14_sSn));
                    userInfo.put("type", dev_net.st_15_DeviceType);
                    userInfo.put("hostName", dev_net.st_01_HostIP.getIp());
                    userInfo.put("randomUser", G.ToString(dev_net.st_18_sRandomUser));
                    userInfo.put("randomPwd", G.ToString(dev_net.st_19_sRandomPwd));
                    userInfo.put("pid", G.ToString(dev_net.st_20_sPid));
                    userInfo.put("resume", G.ToString(dev_net.st_21_sResume));
                    data = JSON.toJSONString(userInfo);
                }
            }
            break;
            // Reply to searchDevices, with arg2 carrying the number of device records packed in
            // pData.
            case 13001: {
                // an empty search result is reported as an empty JSON array
                data = "[]";
                if (Checker.isNotEmpty(msgContent.pData)) {
                    if (!TextUtils.isEmpty(msgContent.str)) {
                        message = msgContent.str;
                    }

                    // A count of zero or below leaves data as "[]" even when a payload is present.
                    int devNum = msg.arg2;
                    if (devNum > 0) {
                        // A new object array holds nulls, so each slot gets a struct before the
                        // bytes are decoded into the array.
                        SXSDK_CONFIG_NET_COMMON[] stuSearch = new SXSDK_CONFIG_NET_COMMON[devNum];
                        for (int i = 0; i < devNum; i++) {
                            stuSearch[i] = new SXSDK_CONFIG_NET_COMMON();
                        }
                        G.BytesToObj(stuSearch, msgContent.pData);

                        SearchedDevice[] mArrDevSearch = new SearchedDevice[devNum];

                        for (int i = 0; i < devNum; i++) {
                            // Each entry takes host name, IP, HTTP port, MAC, serial and device
                            // type from the matching struct, in the order of the payload.
                            mArrDevSearch[i] = new SearchedDevice(G.ToString(stuSearch[i].st_00_HostName), stuSearch[i].st_01_HostIP.getIp(), stuSearch[i].st_09_HttpPort, G.ToString(stuSearch[i].st_18_sMac), G.ToString(stuSearch[i].st_19_sSn), stuSearch[i].st_201_DeviceType);
                        }
                        data = JSON.toJSONString(mArrDevSearch);

                    }
                }
            }
            break;
            // Reply to findRecordFile: the raw payload is returned as a string, with any
            // msgContent.str as the message.
            case 12105: {
                if (Checker.isNotEmpty(msgContent.pData)) {
                    if (!TextUtils.isEmpty(msgContent.str))
                        message = msgContent.str;

                    data = G.ToString(msgContent.pData);
                }
            }
            break;

            case 12111: {
                if (Checker.isNotEmpty(msgContent.pData)) {
                    // the last byte of the payload is dropped before parsing
                    byte[] bytes = new byte[msgContent.pData.length - 1];
                    System.arraycopy(msgContent.pData, 0, bytes, 0, msgContent.pData.length - 1);
                    List<Long> result = new ArrayList<>();
                    SDK_SearchByTimeResult searchResult = new SDK_SearchByTimeResult();
                    G.BytesToObj(searchResult, bytes);
                    // Only the first ByTimeInfo entry's record bitmap is used. Java bytes are
                    // signed, so a byte 0xFF arrives as -1.
                    byte[] datas = searchResult.st_1_ByTimeInfo[0].st_1_cRecordBitMap;
                    for (byte data1 : datas) {
                        result.add(Long.valueOf(data1));
                    }
                    // The bitmap goes in byteData while data stays "".
                    builder.setByteData(result);
                } else {
                    // With no payload, Dart still gets a list of 24 * 30 = 720 zeros.
                    List<Long> result = new ArrayList<>( 24 * 30);
                    for (int i = 0; i < 24 * 30; i++) {
                        result.add(0L);
                    }
                    builder.setByteData(result);
                }
            }
            break;

            // File transfer replies decode nothing here; their code and data are set after the
            // switch.
            case 13010: {
            }
            break;

            // Reply to xcDeviceSDCalendar: the calendar mask is sent as a decimal string, which
            // the arg1 check after the switch may replace.
            case 12110: {
                if (Checker.isNotEmpty(msgContent.pData)) {
                    SXSDKSearchCalendarRes searchCalendarRes = new SXSDKSearchCalendarRes();
                    G.BytesToObj(searchCalendarRes, msgContent.pData);
                    data = String.valueOf(searchCalendarRes.st_01_mask);
                }
            }
            break;

            // Covers every other message, such as login, wakeup, config and cloud queries. With
            // both str and payload, str is the message and the payload is the data. With only one,
            // that one becomes data; with neither, both stay empty.
            default: {
                if (!TextUtils.isEmpty(msgContent.str) && Checker.isNotEmpty(msgContent.pData)) {
                    message = msgContent.str;
                    data = G.ToString(msgContent.pData);
                } else if (TextUtils.isEmpty(msgContent.str) && Checker.isNotEmpty(msgContent.pData)) {
                    data = G.ToString(msgContent.pData);
                } else if (!TextUtils.isEmpty(msgContent.str) && !Checker.isNotEmpty(msgContent.pData)) {
                    data = msgContent.str;
                }
            }
            break;
        }

        // file transfer and calendar search report their result code through arg1/arg2
        if (msg.what == 13010 || msg.what == 12110) {
            // arg1 == 1 takes the real code from arg2; arg1 == 2 reports code 1. Any other arg1
            // keeps it as the code. A non-empty str overrides data in both cases.
            if (msg.arg1 == 1) {
                builder.setCode(Long.valueOf(msg.arg2));
                if (!TextUtils.isEmpty(msgContent.str)) {
                    data = msgContent.str;
                }
            } else if (msg.arg1 == 2) {
                builder.setCode(1L);
                if (!TextUtils.isEmpty(msgContent.str)) {
                    data = msgContent.str;
                }
            }
        }

        builder.setMessage(message);
        builder.setData(data);
        // Each reply completes its callback exactly once, here.
        callback.success(builder.build());
    }

    @Override
    public void ptzControl(@NonNull String deviceId, @NonNull Long channel, @NonNull String action, @NonNull Long param0, @NonNull Long param1, @NonNull Long param2, @NonNull XCloudAPIGen.Result<XCloudAPIGen.OriginResponse> result) {
        // Synchronous: the SDK return code is the response code. Math.toIntExact throws
        // ArithmeticException if any Long argument is outside the int range, and this holds for
        // every conversion in this class.
        int code = XCloudSDK.PTZControl(userHandle, deviceId, Math.toIntExact(channel), action, Math.toIntExact(param0), Math.toIntExact(param1), Math.toIntExact(param2));
        result.success(new XCloudAPIGen.OriginResponse.Builder().setCode(Long.valueOf(code)).setMessage("").setData("").build());
    }

    @Override
    public XCloudAPIGen.OriginResponse xcDevPtzPreset(@NonNull String deviceId, @NonNull Long channel, @NonNull String action, @NonNull Long param0, @NonNull Long param1) {
        // Only param0 reaches the SDK; the response carries just the code.
        int code = XCloudSDK.DevPtzPreset(userHandle, deviceId, Math.toIntExact(channel), action, Math.toIntExact(param0));
        return new XCloudAPIGen.OriginResponse.Builder().setCode(Long.valueOf(code)).build();
    }

    @Override
    public XCloudAPIGen.OriginResponse xcDevSetPtzTourPoint(@NonNull String deviceId, @NonNull Long channel, @NonNull Long index, @NonNull Long index1, @NonNull Long param0, @NonNull Boolean param1) {
        // The Boolean is sent to the SDK as 1 or 0.
        int code = XCloudSDK.SetPtzTourPoint(userHandle, deviceId, Math.toIntExact(channel), Math.toIntExact(index), Math.toIntExact(index1), Math.toIntExact(param0), param1 ? 1 : 0);
        return new XCloudAPIGen.OriginResponse.Builder().setCode(Long.valueOf(code)).build();
    }

    @Override
    public XCloudAPIGen.OriginResponse xcDevDeleteDevPtzTour(@NonNull String deviceId, @NonNull Long channel, @NonNull Long index) {
        int code = XCloudSDK.DeleteDevPtzTour(userHandle, deviceId, Math.toIntExact(channel), Math.toIntExact(index));
        return new XCloudAPIGen.OriginResponse.Builder().setCode(Long.valueOf(code)).build();
    }

    @Override
    public XCloudAPIGen.OriginResponse xcDevPtzTour(@NonNull String deviceId, @NonNull Long channel, @NonNull Long index, @NonNull Boolean result, @NonNull Long param2) {
        // The Boolean named result is sent as 1 or 0 and is not the callback.
        int code = XCloudSDK.DevPtzTour(userHandle, deviceId, Math.toIntExact(channel), Math.toIntExact(index), result ? 1 : 0, Math.toIntExact(param2));
        return new XCloudAPIGen.OriginResponse.Builder().setCode(Long.valueOf(code)).build();
    }

    @Override
    public void startWifiConfig(@NonNull String ssid, @NonNull String pwd, @NonNull Long authMode, @NonNull Long ip, @NonNull Long mask, @NonNull Long gateway, @NonNull Long dns0, @NonNull Long dns1, @NonNull Long port, @NonNull Long seq, @NonNull XCloudAPIGen.Result<XCloudAPIGen.OriginResponse> result) {
        // The SSID is normalized first, so both the data string and the SDK call use the same
        // value.
        ssid = XUtils.initSSID(ssid);
        StringBuilder data = new StringBuilder();

        // Builds "S:<ssid>P:<pwd>T:<authMode>"; for example, ssid home, pwd abc and authMode 3
        // give "S:homeP:abcT:3".
        data.append("S:");
        data.append(ssid);
        data.append("P:");
        data.append(pwd);
        data.append("T:");
        data.append(authMode);

        String strIp;
        if (mask == 0) {
            strIp = "255.255.255.0";
        } else {
            strIp = Formatter.formatIpAddress(Math.toIntExact(mask));
        }
        String strMac = XUtils.getWiFiMacAddress();
        String gate = Formatter.formatIpAddress(Math.toIntExact(gateway));

        // Space-separated key:value pairs with a trailing space. dns0 is labelled dns1 and dns1 is
        // labelled dns2.
        String extendInfo = "gateway:" + gate + " ip:" + Formatter.formatIpAddress(Math.toIntExact(ip)) + " submask:" + strIp + " dns1:" + Formatter.formatIpAddress(Math.toIntExact(dns0)) + " dns2:" + Formatter.formatIpAddress(Math.toIntExact(dns1)) + " mac:" + strMac + " ";

        Log.e(TAG, "startWifiConfig ssid-->" + ssid);

        // The callback is registered before the SDK call, so a reply that arrives quickly already
        // finds it under seq + 5106. That reply is decoded by the 5106 branch of onSuccess.
        responseMap.put((int) (seq + 5106L), result);
        XCloudSDK.StartDistribute(userHandle, ssid, data.toString(), extendInfo, gate, Math.toIntExact(authMode), 0, strMac, Math.toIntExact(port), Math.toIntExact(seq));
    }

    @Override
    public void stopDistribute(@NonNull Long seq, @NonNull XCloudAPIGen.Result<Void> result) {
        // Completes at once with no response object; seq is not passed to the SDK.
        XCloudSDK.StopDistribute();
        result.success(null);
    }

    @Override
    public void findRecordFile(@NonNull String time0, @NonNull String time1, @NonNull Long seq, @NonNull XCloudAPIGen.Result<XCloudAPIGen.OriginResponse> result) {
        // Registered before the call, keyed seq + 12105, and answered through the 12105 branch.
        responseMap.put((int) (seq + 12105L), result);
        Log.e(TAG, "findRecordFile: " + time0 + " === " + time1);
        XCloudSDK.FindRecordFile(userHandle, time0, time1, Math.toIntExact(seq));
    }

    @Override
    public void finRecordByTime(@NonNull String time0, @NonNull String time1, @NonNull Long seq, @NonNull XCloudAPIGen.Result<XCloudAPIGen.OriginResponse> result) {
        // Keyed seq + 12111; the reply is turned into the byteData bitmap, or 720 zeros when the
        // payload is empty.
        responseMap.put((int) (seq + 12111L), result);
        Log.e(TAG, "findRecordFileByTime: " + time0 + " === " + time1);
        XCloudSDK.FindRecordFileByTime(userHandle, time0, time1, Math.toIntExact(seq));
    }

    @Override
    public void findCloudRecordFile(@NonNull String deviceId, @NonNull Long start, @NonNull XCloudAPIGen.Result<XCloudAPIGen.OriginResponse> result) {
        // start serves as the sequence part of the key and is also the int passed to the SDK; for
        // example, start 7 registers 6307.
        responseMap.put((int) (start + ECLO_QUERY_VIDEO_CLIPS_BY_TIME), result);
        XCloudSDK.SearchMediaByTime(userHandle, deviceId, Math.toIntExact(start));
    }

    @Override
    public void findCloudRecordAxis(@NonNull String deviceId, @NonNull Long start, @NonNull XCloudAPIGen.Result<XCloudAPIGen.OriginResponse> result) {
        // Same keying as the clips query, but on the time-axis id: start 7 gives 6309.
        responseMap.put((int) (start + ECLO_QUERY_VIDEO_TIME_AXIS), result);
        XCloudSDK.SearchMediaTimeAxis(userHandle, deviceId, Math.toIntExact(start));
    }

    @Override
    public void deviceLogin(@NonNull String deviceId, @NonNull Long seq, @NonNull XCloudAPIGen.Result<XCloudAPIGen.OriginResponse> result) {
        // The login reply, id 12001, has no case of its own and goes through the default branch.
        responseMap.put((int) (seq + 12001L), result);
        XCloudSDK.DevLogin(userHandle, deviceId, Math.toIntExact(seq));
    }

    @Override
    public void devGetChnConfig(@NonNull String deviceId, @NonNull Long channel, @NonNull String configName, @NonNull Long timeout, @NonNull Long retry, @NonNull Long seq, @NonNull XCloudAPIGen.Result<XCloudAPIGen.OriginResponse> result) {
        // A lambda can only capture an effectively final local, so the one-slot array lets it
        // clear the helper reference. The lambda passed last empties the slot whenever
        // DeviceSystemConfigAPI runs it.
        DeviceSystemConfigAPI[] api = new DeviceSystemConfigAPI[1];
        api[0] = new DeviceSystemConfigAPI();
        api[0].devGetChnConfig(deviceId, channel, configName, timeout, retry, seq, result,()->{
            api[0]= null;
        });
    }

    @Override
    public void devSetChnConfig(@NonNull String deviceId, @NonNull Long channel, @NonNull String configName, @NonNull String configValue, @NonNull Long type, @NonNull Long timeout, @NonNull Long retry, @NonNull Long seq, @NonNull XCloudAPIGen.Result<XCloudAPIGen.OriginResponse> result) {
        // Same one-slot pattern as devGetChnConfig, for writing a channel config.
        DeviceSystemConfigAPI[] api = new DeviceSystemConfigAPI[1];
        api[0] = new DeviceSystemConfigAPI();
        api[0].devSetChnConfig(deviceId, channel, configName, configValue, type, timeout, retry, seq, result,()->{
            api[0]= null;
        });
    }

    @Override
    public void devGetSysConfig(@NonNull String deviceId, @NonNull String configName, @NonNull Long timeout, @NonNull Long retry, @NonNull Long seq, @NonNull XCloudAPIGen.Result<XCloudAPIGen.OriginResponse> result) {
        // Same one-slot pattern, for reading a system config.
        DeviceSystemConfigAPI[] api = new DeviceSystemConfigAPI[1];
        api[0] = new DeviceSystemConfigAPI();
        api[0].devGetSysConfig(deviceId, configName, timeout, retry, seq, result,()->{
            api[0]= null;
        });
    }

    @Override
    public void devSetSysConfig(@NonNull String deviceId, @NonNull String configName, @NonNull String configValue, @NonNull Long type, @NonNull Long timeout, @NonNull Long retry, @NonNull Long seq, @NonNull XCloudAPIGen.Result<XCloudAPIGen.OriginResponse> result) {
        // Same one-slot pattern, for writing a system config.
        DeviceSystemConfigAPI[] api = new DeviceSystemConfigAPI[1];
        api[0] = new DeviceSystemConfigAPI();
        api[0].devSetSysConfig(deviceId, configName, configValue, type, timeout, retry, seq, result,()->{
            api[0]= null;
        });
    }

    @Override
    public void xcDeviceSystemConfigNotLogin(@NonNull String deviceId, @NonNull String configName, @Nullable String configValue, @NonNull Long type, @NonNull Long timeout, @NonNull Long retryTime, @NonNull Long seq, @NonNull XCloudAPIGen.Result<XCloudAPIGen.OriginResponse> result) {
        // TextUtils.isEmpty treats null and "" alike, so both send null to the SDK; any other
        // value goes as UTF-8 bytes.
        responseMap.put((int) (EACT_MSG_SYS_CONFIG_NOT_LOGIN + seq), result);
        XCloudSDK.DevSysConfigNotLogin(userHandle, deviceId, configName, TextUtils.isEmpty(configValue) ? null : configValue.getBytes(StandardCharsets.UTF_8), Math.toIntExact(timeout), Math.toIntExact(retryTime), Math.toIntExact(seq));
    }

    @Override
    public void xcDeviceChannelConfigNotLogin(@NonNull String deviceId, @NonNull Long channel, @NonNull String configName, @Nullable String configValue, @NonNull Long type, @NonNull Long timeout, @NonNull Long retryTime, @NonNull Long seq, @NonNull XCloudAPIGen.Result<XCloudAPIGen.OriginResponse> result) {
        // Keyed 5131 + seq, with the same null-or-UTF-8 handling of configValue as the system
        // variant.
        responseMap.put((int) (EACT_MSG_CHN_CONFIG_NOT_LOGIN + seq), result);
        XCloudSDK.DevChnConfigNotLogin(userHandle, deviceId, Math.toIntExact(channel), configName, TextUtils.isEmpty(configValue) ? null : configValue.getBytes(StandardCharsets.UTF_8), Math.toIntExact(timeout), Math.toIntExact(retryTime), Math.toIntExact(seq));
    }

    @Override
    public void xcDeviceResetPwd(@NonNull String deviceId, @NonNull String userName, @NonNull String oldPwd, @NonNull String newPwd, @NonNull Long retryTime, @NonNull XCloudAPIGen.Result<XCloudAPIGen.OriginResponse> result) {
        // The SDK receives the new password before the user name and old password, with a fixed
        // timeout of 5000. Completion is immediate with its return code.
        int code = XCloudSDK.ModifyDevicePassword(userHandle, deviceId, newPwd, userName, oldPwd, 5000, Math.toIntExact(retryTime));
        result.success(new XCloudAPIGen.OriginResponse.Builder().setCode((long) code).build());
    }

    @Override
    public void xcDeviceSDCalendar(@NonNull String deviceId, @NonNull String time, @NonNull Long channel, @NonNull Long seq, @NonNull XCloudAPIGen.Result<XCloudAPIGen.OriginResponse> result) {
        // Keyed seq + 12110. The reply passes through both the calendar branch and the arg1/arg2
        // code check after the switch.
        responseMap.put((int) (seq + 12110L), result);
        XCloudSDK.SearchCalendar(userHandle, deviceId, time, Math.toIntExact(channel), Math.toIntExact(seq));
    }

    @Override
    public void setLocalUserNameAndPwd(@NonNull String deviceId, @NonNull String userName, @NonNull String pwd, @NonNull Long seq, @NonNull XCloudAPIGen.Result<XCloudAPIGen.OriginResponse> result) {
        // Completes at once with the SDK code; nothing is registered in responseMap.
        int code = XCloudSDK.SetLocalUserNameAndPwd(deviceId, userName, pwd);
        result.success(new XCloudAPIGen.OriginResponse.Builder().setCode((long) code).setMessage("").setData("").build());
    }

    @Override
    public XCloudAPIGen.OriginResponse devGetLocalUserName(@NonNull String deviceId) {
        // The code is always 0; data carries the stored user name.
        return new XCloudAPIGen.OriginResponse.Builder().setCode(0L).setData(XCloudSDK.GetLocalUserName(deviceId)).build();
    }

    @Override
    public XCloudAPIGen.OriginResponse devGetLocalPassword(@NonNull String deviceId) {
        return new XCloudAPIGen.OriginResponse.Builder().setCode(0L).setData(XCloudSDK.GetLocalPwd(deviceId)).build();
    }

    @Override
    public XCloudAPIGen.OriginResponse devGetCurNetType(@NonNull String deviceId) {
        // Here the code field carries the network type value itself, not a status.
        var type = XCloudSDK.GetCurNetType(deviceId);
        return new XCloudAPIGen.OriginResponse.Builder().setCode(Long.valueOf(type)).build();
    }

    @Override
    public XCloudAPIGen.OriginResponse xcGetDeviceToken(@NonNull String deviceId, @NonNull Long type) {
        // The code is always 0; data is the locally stored token.
        return new XCloudAPIGen.OriginResponse.Builder().setCode(0L).setData(XCloudSDK.GetLocalToken(deviceId)).build();
    }

    @Override
    public XCloudAPIGen.OriginResponse xcSetDeviceToken(@NonNull String deviceId, @NonNull String token, @NonNull Long type) {
        int code = XCloudSDK.SetLocalToken(deviceId, token);
        return new XCloudAPIGen.OriginResponse.Builder().setCode((long) code).build();
    }

    @Override
    public XCloudAPIGen.OriginResponse xcLoginOut(@NonNull String deviceId, @NonNull Long userHandle) {
        // Logs out by device id alone.
        int code = XCloudSDK.DevLogout(deviceId);
        return new XCloudAPIGen.OriginResponse.Builder().setCode((long) code).build();
    }

    @Override
    public XCloudAPIGen.OriginResponse xcParseRandomUserInfo(@NonNull String deviceId, @NonNull String result, @NonNull Long userHandle) {
        // The decoded text from DecDevRandomUserInfo is returned as data, with code 0.
        String info = XCloudSDK.DecDevRandomUserInfo(deviceId, result);
        return new XCloudAPIGen.OriginResponse.Builder().setCode(0L).setData(info).build();
    }

    @Override
    public XCloudAPIGen.OriginResponse xcDeviceUpgradeByFile(@NonNull String deviceId, @NonNull String filePath, @NonNull Long userHandle) {
        return null;
    }

    @Override
    public void xcGetDeviceInfo(@NonNull String deviceId, @NonNull String typeName, @NonNull Long timeout, @NonNull XCloudAPIGen.Result<XCloudAPIGen.OriginResponse> result) {
        // Nothing carrying a sequence is passed to GetDeviceInfo, so its reply comes with seq 0.
        responseMap.put(12101, result);
        XCloudSDK.GetDeviceInfo(userHandle, deviceId, typeName);
    }

    @Override
    public void searchDevices(@NonNull Long time, @NonNull Long seq, @NonNull XCloudAPIGen.Result<XCloudAPIGen.OriginResponse> result) {
        // Keyed seq + 13001, so the reply reaches the device-list decoding branch; time is passed
        // to the SDK as an int.
        responseMap.put((int) (seq + 13001L), result);
        XCloudSDK.SearchDevices(userHandle, Math.toIntExact(time), Math.toIntExact(seq));
    }

    @Override
    public XCloudAPIGen.OriginResponse xcDeviceIsSearched(@NonNull String deviceId) {
        // Maps the boolean to code 1 or 0.
        var searched = XCloudSDK.DevIsSearched(deviceId);
        return new XCloudAPIGen.OriginResponse.Builder().setCode((long) (searched ? 1 : 0)).build();
    }

    @Override
    public XCloudAPIGen.OriginResponse xcAddSharedDeviceInfoToDC(@NonNull String sn) {
        // Reports code 0 whatever the SDK call does.
        XCloudSDK.AddDevInfoToDC(sn);
        return new XCloudAPIGen.OriginResponse.Builder().setCode(0L).build();
    }

    @Override
    public void xcStartSendFileToDevice(@NonNull String deviceId, @NonNull String remotePath, @NonNull String remoteFileName, @NonNull Long timeout, @NonNull Long seq, @NonNull XCloudAPIGen.Result<XCloudAPIGen.OriginResponse> result) {
        // Keyed seq + 13010; the reply code comes from arg1 and arg2 after the switch in
        // onSuccess.
        responseMap.put((int) (seq + 13010L), result);
        XCloudSDK.StartSendFileToDev(userHandle, deviceId, remotePath, remoteFileName, Math.toIntExact(timeout), Math.toIntExact(seq));
    }

    @Override
    public void xcStopSendFileToDevice(@NonNull Long userHandle, @NonNull Long seq, @NonNull XCloudAPIGen.Result<XCloudAPIGen.OriginResponse> result) {
        // Uses the userHandle argument, not the field, and reports code 1 at once.
        XCloudSDK.StopSendFileToDev(Math.toIntExact(userHandle));
        result.success(new XCloudAPIGen.OriginResponse.Builder().setCode(1L).build());
    }

    @Override
    public void xcGetDeviceState(@NonNull String deviceId, @NonNull Long type, @NonNull XCloudAPIGen.Result<XCloudAPIGen.OriginResponse> result) {
        // The device state value is the code.
        int state = XCloudSDK.GetDevState(deviceId, Math.toIntExact(type));
        result.success(new XCloudAPIGen.OriginResponse.Builder().setCode((long) state).build());
    }

    /**
     * Message id of wakeup replies; a request registers under 5214 + seq.
     */
    private static final int EACT_MSG_WAKE_UP = 5214;

    @Override
    public void xcDeviceWakeup(@NonNull String deviceId, @NonNull Long userHandle, @NonNull Long seq, @NonNull XCloudAPIGen.Result<XCloudAPIGen.OriginResponse> result) {
        responseMap.put((int) (EACT_MSG_WAKE_UP + seq), result);
        // this.userHandle is the field; the userHandle parameter is the third argument.
        XCloudSDK.DevWakeup(this.userHandle, deviceId, Math.toIntExact(userHandle), Math.toIntExact(seq));
    }

    @Override
    public void xcDeviceSleep(@NonNull String deviceId, @NonNull XCloudAPIGen.Result<Void> result) {
        // Fire and forget: the callback succeeds with null right after the SDK call.
        XCloudSDK.DevSleep(userHandle, deviceId);
        result.success(null);
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        // the device ended the PTZ tour; tell the Flutter side to stop it
        if (msg.what == 12117) {
            // Returning 0 here skips the base handler, so no responseMap callback is looked up for
            // 12117.
            Map<String, Object> map = new HashMap<>();
            map.put("stop", true);
            ptzTourChannel.invokeMethod("stopTour", map);
            return 0;
        }
        // Every other message goes to the base handler, which pairs it with a callback through
        // getKey.
        return super.OnFunSDKResult(msg, msgContent);
    }

    /**
     * Message ids of the replies to the not-logged-in config calls; each registers under it plus seq.
     */
    private static final int EACT_MSG_SYS_CONFIG_NOT_LOGIN = 5130;
    private static final int EACT_MSG_CHN_CONFIG_NOT_LOGIN = 5131;

    /**
     * Cloud query reply ids; the matching methods register under id plus start.
     */
    private static final int ECLO_QUERY_VIDEO_CLIPS_BY_TIME = 6300;
    private static final int ECLO_QUERY_VIDEO_TIME_AXIS = 6302;
}
