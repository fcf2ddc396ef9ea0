/*
 * Bridges Flutter utility calls to the native cloud SDK and local helper classes for MD5 hashing,
 * device-info encryption and decryption, server-key handling, AES conversion and logging. `getKey`
 * builds the lookup key that the base class uses to match SDK callbacks to pending results. The
 * AES wrappers turn any exception or null result into an empty string, so callers never receive
 * null.
 */
package com.lib.xcloud_flutter.api;

import android.os.Message;

import com.lib.ByteArrayOut;
import com.lib.MsgContent;
import com.lib.XCloudSDK;
import com.lib.xcloud_flutter.XCloudFlutterSDK;
import com.lib.xcloud_flutter.pigeon.XCloudAPIGen;
import com.lib.xcloud_flutter.utils.AESECBUtils;
import com.lib.xcloud_flutter.utils.SignatureUtil;

public class UtilAPI extends XCloudAPI<XCloudAPIGen.Result<XCloudAPIGen.OriginResponse>> implements XCloudAPIGen.XCloudUtilApiHost {
    @Override
    int getKey(Message msg, MsgContent msgContent) {
        // The key is the message id plus the sequence number, so what 5000 with seq 3 gives key
        // 5003.
        return msg.what + msgContent.seq;
    }

    @Override
    public String xcMD5Encode(String source) {
        // The MD5 bytes from the SDK are turned into a String using the platform default charset.
        return new String(XCloudSDK.EncryptMD5(source));
    }

    @Override
    public void xcCacheBluetoothInfo(String value) {
        XCloudSDK.SetBluetoothDeviceInfoToLocal(value);
    }

    @Override
    public void xcCheckPermissionLocationNet(XCloudAPIGen.Result<Boolean> result) {
        result.success(true);
    }

    @Override
    public String xcEncryptServerKey(String password) {
        return SignatureUtil.encryptKey(password);
    }

    @Override
    public String xcServerKeyFilter(String password) {
        // Uses the app secret held by the SDK singleton, so the SDK must hold its secret before
        // this is called.
        return AESECBUtils.keyFilter(password, XCloudFlutterSDK.getInstance().getAppSecret());
    }

    @Override
    public String xcEncryptDevInfo(String source) {
        ByteArrayOut out = new ByteArrayOut();
        XCloudSDK.EncGeneralDevInfo(source, out);
        return new String(out.getData());
    }

    @Override
    public String xcDecryptDevInfo(String source) {
        ByteArrayOut out = new ByteArrayOut();
        XCloudSDK.DecGeneralDevInfo(source, out);
        return new String(out.getData());
    }

    @Override
    public String xcAesEncryptToHexString(String content, String secretKey, Boolean keyFilter) {
        // Starts as the empty string so that both a null result and a thrown exception yield "".
        String value = "";
        try {
            String s = AESECBUtils.encryptToHexString(content, secretKey, keyFilter);
            if (s != null) {
              value = s;
            }
        } catch (Exception ignored) {
        }
        return value;
    }

    @Override
    public String xcAesDecryptToHexString(String hexString, String secretKey, Boolean keyFilter) {
        String value = "";
        try {
            String s = AESECBUtils.decryptToHexString(hexString, secretKey, keyFilter);
            if (s != null) {
                value = s;
            }
        } catch (Exception ignored) {
        }
        return value;
    }

    @Override
    public String xcDesDecryptToHexString(String password, Boolean keyFilter) {
        return "";
    }

    @Override
    public String xcDesEncryptToHexString(String password, Boolean keyFilter) {
        return "";
    }

    @Override
    public void log(String msgTag) {
        XCloudSDK.Log(msgTag);
    }

    @Override
    void onSuccess(XCloudAPIGen.Result<XCloudAPIGen.OriginResponse> messageResult, Message msg, MsgContent msgContent) {
    }
}
