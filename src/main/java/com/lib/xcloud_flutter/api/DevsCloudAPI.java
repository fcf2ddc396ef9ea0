/*
 * Serves the Flutter device-cloud host API by sending batch capability queries to XCloudSDK and
 * answering each from the SDK reply. A request stores its result in the inherited responseMap
 * under the message id plus the sequence number. getKey rebuilds that sum from a reply's what and
 * seq, so the reply matches the stored entry and onSuccess turns it into an OriginResponse.
 */
package com.lib.xcloud_flutter.api;

import android.os.Message;
import android.text.TextUtils;

import com.basic.G;
import com.lib.MsgContent;
import com.lib.XCloudSDK;
import com.lib.xcloud_flutter.pigeon.XCloudAPIGen;
import com.lib.xcloud_flutter.utils.Checker;

public class DevsCloudAPI extends XCloudAPI<XCloudAPIGen.Result<XCloudAPIGen.OriginResponse>> implements XCloudAPIGen.XCloudDeviceCloudServiceApiHost {

    /**
     * Message id added to seq to form the responseMap key; for example, seq 3 gives key 5095.
     */
    private final static int EACT_MSG_BATCH_GET_DEV_CAPABILITY = 5092;

    /**
     * Keys are sums, so two requests whose id-plus-seq totals coincide share one map slot.
     */
    @Override
    int getKey(Message msg, MsgContent ex) {
        return msg.what + ex.seq;
    }

    @Override
    void onSuccess(XCloudAPIGen.Result<XCloudAPIGen.OriginResponse> response, Message msg, MsgContent ex) {
        XCloudAPIGen.OriginResponse.Builder responseBuilder = new XCloudAPIGen.OriginResponse.Builder();
        responseBuilder.setCode((long) msg.arg1);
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
        responseBuilder.setMessage(msgStr);
        responseBuilder.setData(data);
        response.success(responseBuilder.build());
    }

    @Override
    public void xcDevsGetCapAbility(String deviceIds, Long seq, XCloudAPIGen.Result<XCloudAPIGen.OriginResponse> result) {
        // The result is stored before the SDK call so that a reply can find it; a seq outside int
        // range makes toIntExact throw after the entry is stored.
        responseMap.put(EACT_MSG_BATCH_GET_DEV_CAPABILITY + seq.intValue(), result);
        XCloudSDK.BatchGetDevCapability(userHandle, deviceIds, Math.toIntExact(seq));
    }

}
