/*
 * Signs a key by hashing it together with the SDK's current app secret using SHA-256, and returns
 * upper-case hex.
 */
package com.lib.xcloud_flutter.utils;

import com.lib.xcloud_flutter.XCloudFlutterSDK;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SignatureUtil {

    /**
     * Hex SHA-256 of the key followed by the app secret (none counts as empty).
     */
    public static String encryptKey(String key) {
        String secret = XCloudFlutterSDK.getInstance().getAppSecret();
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            // A null key is joined as the text "null".
            return ByteUtils.byteToString(digest.digest((key + (secret == null ? "" : secret)).getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-256; rethrowing unchecked spares callers a try
            // block.
            throw new IllegalStateException(e);
        }
    }
}
