/*
 * Encrypts UTF-8 text with AES in ECB mode with PKCS5 padding and writes the result as upper-case
 * hex, and turns such hex back into text. Both directions get their Cipher from one helper. That
 * helper either uses the given key as it is, or first builds a key of at most 16 letters and
 * digits from that key and the SDK's app secret.
 */
package com.lib.xcloud_flutter.utils;

import com.blankj.utilcode.util.ConvertUtils;
import com.lib.xcloud_flutter.XCloudFlutterSDK;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/ECB/PKCS5Padding with hex text; a bad key or bad hex throws.
 */
public class AESECBUtils {
    /**
     * Caps the characters keyFilter keeps; 16 ASCII characters encode to the 16 bytes of an
     * AES-128 key.
     */
    private static final int KEY_LENGTH = 16;

    public static String encryptToHexString(String content, String key, boolean keyFilter) throws Exception {
        byte[] encrypted = cipher(Cipher.ENCRYPT_MODE, key, keyFilter).doFinal(content.getBytes(StandardCharsets.UTF_8));
        return ByteUtils.byteToString(encrypted);
    }

    public static String decryptToHexString(String hexString, String key, boolean keyFilter) throws Exception {
        // The input is hex of the ciphertext, and the output is the plaintext read as UTF-8.
        byte[] decrypted = cipher(Cipher.DECRYPT_MODE, key, keyFilter).doFinal(ConvertUtils.hexString2Bytes(hexString));
        return new String(decrypted, StandardCharsets.UTF_8);
    }

    /**
     * The AES key: the key's letters and digits, filled up from the secret's, cut at 16 characters.
     */
    public static String keyFilter(String key, String secret) {
        StringBuilder builder = new StringBuilder();
        for (String source : new String[]{key, secret}) {
            for (char c : (source == null ? "" : source).toCharArray()) {
                // Example: key "a-b" and secret "c!d" give "abcd", and a null source counts as
                // empty.
                if (Character.isLetterOrDigit(c) && builder.length() < KEY_LENGTH) {
                    builder.append(c);
                }
            }
        }
        return builder.toString();
    }

    private static Cipher cipher(int mode, String key, boolean keyFilter) throws Exception {
        String aesKey = keyFilter ? keyFilter(key, XCloudFlutterSDK.getInstance().getAppSecret()) : key;
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        // AES accepts only 16, 24 or 32 key bytes; any other length makes init throw to the
        // caller.
        cipher.init(mode, new SecretKeySpec(aesKey.getBytes(StandardCharsets.UTF_8), "AES"));
        return cipher;
    }
}
