/*
 * Handles SDK setup calls from Flutter: init, app parameters, server addresses and basic info.
 * init is passed to XCloudSDK until one call succeeds. Each real attempt's code goes both to the
 * Flutter result and to the OnInitResult listener given at construction. The other methods pass
 * their arguments on, and those that take a result reply with the SDK's code or with 0.
 */
package com.lib.xcloud_flutter.api;

import com.lib.XCloudSDK;
import com.lib.xcloud_flutter.XCloudFlutterSDK;
import com.lib.xcloud_flutter.pigeon.XCloudAPIGen;

public class SDKInit implements XCloudAPIGen.XCloudInitApiHost {

    /**
     * Listener that receives the code of each init attempt that reaches the SDK.
     */
    private final OnInitResult result;
    /**
     * Set only after an init that succeeded, so later calls skip the SDK and report code 0.
     */
    private boolean hasInit = false;

    public SDKInit(OnInitResult result) {
        this.result = result;
    }

    @Override
    public void init(String param, XCloudAPIGen.Result<XCloudAPIGen.OriginResponse> result) {
        int currentResult = 0;
        if (!hasInit) {
            // App info is recorded in XCloudFlutterSDK before XCloudSDK.Init receives the same
            // param.
            XCloudFlutterSDK.getInstance().initAppInfo(param);
            currentResult = XCloudSDK.Init(param);
            // The listener hears the init result until an init succeeds.
            this.result.onSDKInitResult(currentResult);
        }
        result.success(new XCloudAPIGen.OriginResponse.Builder().setCode((long) currentResult).setData("").setMessage("").build());
        // Set after replying: a negative code leaves hasInit false so the next call tries again.
        // For example, if Init returns -1 and then 0, the second call runs the SDK and sets the
        // flag.
        hasInit = currentResult >= 0;
    }

    /**
     * Passes the parameters to the SDK and keeps copies in XCloudFlutterSDK, with nMode stored
     * through setMoveCard; an nMode outside int range throws before anything is stored.
     */
    @Override
    public void industryInitParam(String uuid, String appKey, String appSecret, Long nMode) {
        XCloudSDK.SetAppParams(uuid, appKey, appSecret, Math.toIntExact(nMode));
        XCloudFlutterSDK.getInstance().setUuid(uuid);
        XCloudFlutterSDK.getInstance().setAppKey(appKey);
        XCloudFlutterSDK.getInstance().setAppSecret(appSecret);
        XCloudFlutterSDK.getInstance().setMoveCard(Math.toIntExact(nMode));
    }

    @Override
    public void setServerIPAndPort(String ip_ddns, String ip_lan, Long tcp_port_ddns, Long tcp_port_lan, XCloudAPIGen.Result<XCloudAPIGen.OriginResponse> result) {
        int setResult = XCloudSDK.SetServerIPAndPort(ip_ddns, ip_lan, Math.toIntExact(tcp_port_ddns), Math.toIntExact(tcp_port_lan));
        result.success(new XCloudAPIGen.OriginResponse.Builder().setCode((long) setResult).build());
    }

    /**
     * Takes no result, so the caller gets no code back.
     */
    @Override
    public void setServerAddressByUrl(String url, String urlHttpsValue) {
        XCloudSDK.SetServerAddressByUrl(url, urlHttpsValue);
    }

    @Override
    public void initBasicInfo(String jsonParam, XCloudAPIGen.Result<XCloudAPIGen.OriginResponse> result) {
        // Replies code 0 whatever InitBasicInfo does.
        XCloudSDK.InitBasicInfo(jsonParam);
        result.success(new XCloudAPIGen.OriginResponse.Builder().setCode(0L).build());
    }

    public interface OnInitResult {
        void onSDKInitResult(int result);
    }

}
