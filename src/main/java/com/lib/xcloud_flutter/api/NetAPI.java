/*
 * Answers the Flutter network host API locally without going through the SDK. Wi-Fi SSID, BSSID
 * and phone IP come from DeviceWifiManager, and the Bluetooth methods reply at once without
 * reaching any device. Every method calls its result synchronously, and nothing is stored in
 * responseMap, so onSuccess has nothing to handle.
 */
package com.lib.xcloud_flutter.api;

import android.os.Message;

import com.lib.MsgContent;
import com.lib.xcloud_flutter.XCloudFlutterSDK;
import com.lib.xcloud_flutter.pigeon.XCloudAPIGen;
import com.lib.xcloud_flutter.utils.DeviceWifiManager;

public class NetAPI extends XCloudAPI<XCloudAPIGen.Result<XCloudAPIGen.OriginResponse>> implements XCloudAPIGen.XCloudNetApiHost {

    /**
     * Created from XCloudFlutterSDK's context when this object is built, so that context must
     * already be set.
     */
    private final DeviceWifiManager wifiManager = DeviceWifiManager.getInstance(XCloudFlutterSDK.getInstance().getContext());

    @Override
    int getKey(Message msg, MsgContent ex) {
        return msg.what + ex.seq;
    }

    /**
     * Empty because no method here registers a pending result.
     */
    @Override
    void onSuccess(XCloudAPIGen.Result<XCloudAPIGen.OriginResponse> response, Message msg, MsgContent ex) {

    }

    @Override
    public void xcWifiGetSSID(Long seq, XCloudAPIGen.Result<XCloudAPIGen.OriginResponse> result) {
        result.success(new XCloudAPIGen.OriginResponse.Builder().setCode(0L).setData(wifiManager.getSSID()).build());
    }

    @Override
    public void xcWifiGetMac(Long seq, XCloudAPIGen.Result<XCloudAPIGen.OriginResponse> result) {
        // The MAC reported is the BSSID, the MAC address of the access point the phone is
        // connected to.
        result.success(new XCloudAPIGen.OriginResponse.Builder().setCode(0L).setData(wifiManager.getBSSID()).build());
    }

    @Override
    public void xcGetPhoneIp(Long seq, XCloudAPIGen.Result<XCloudAPIGen.OriginResponse> result) {
        result.success(new XCloudAPIGen.OriginResponse.Builder().setCode(0L).setData(wifiManager.getIPAddress()).build());
    }

    /**
     * The search, connect and write methods only reply code 0; their arguments are not used.
     */
    @Override
    public void xcBlueToothSearchStart(Long seq, XCloudAPIGen.Result<XCloudAPIGen.OriginResponse> result) {
        result.success(new XCloudAPIGen.OriginResponse.Builder().setCode(0L).build());
    }

    @Override
    public void xcBlueToothSearchStop(Long seq, XCloudAPIGen.Result<XCloudAPIGen.OriginResponse> result) {
        result.success(new XCloudAPIGen.OriginResponse.Builder().setCode(0L).build());
    }

    @Override
    public void xcBlueToothConnectDevice(String deviceMacId, String serviceUUID, Long seq, XCloudAPIGen.Result<XCloudAPIGen.OriginResponse> result) {
        result.success(new XCloudAPIGen.OriginResponse.Builder().setCode(0L).build());
    }

    @Override
    public void xcBlueToothWriteDataToDevice(String characteristicId, String base64Data, String deviceMacId, Long seq, XCloudAPIGen.Result<XCloudAPIGen.OriginResponse> result) {
        result.success(new XCloudAPIGen.OriginResponse.Builder().setCode(0L).build());
    }

    @Override
    public void xcBlueToothIsEnable(XCloudAPIGen.Result<XCloudAPIGen.OriginResponse> result) {
        // Always replies -1, so callers see Bluetooth as not enabled.
        result.success(new XCloudAPIGen.OriginResponse.Builder().setCode(-1L).build());
    }
}
