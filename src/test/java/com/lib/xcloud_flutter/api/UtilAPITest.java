/*
 * Checks the utility calls a Flutter app makes on this plugin: digests, key filtering, AES hex
 * round trips, device-info encryption, and calls that only need to answer. Expected results depend
 * on the app secret on the SDK singleton, so the tests that need one set it first.
 */
package com.lib.xcloud_flutter.api;

import com.lib.xcloud_flutter.PluginCase;
import com.lib.xcloud_flutter.XCloudFlutterSDK;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class UtilAPITest extends PluginCase {

    /**
     * Sends the call on the XCloudUtilApiHost channel and returns the reply as text.
     */
    private String util(String method, Object... args) throws Exception {
        return dart.result("XCloudUtilApiHost." + method, args);
    }

    @Test
    public void digestsAndKeys() throws Exception {
        XCloudFlutterSDK.getInstance().setAppSecret("s3cr-et!XYZ");
        assertEquals("5d41402abc4b2a76b9719d911017c592", util("xcMD5Encode", "hello"));
        // Both filter expectations fit one rule. Non-alphanumeric characters are dropped from the
        // input and from the secret, the two are joined, and at most 16 characters are kept. So
        // "a-b.1 2" gives "ab12" plus "s3cretXYZ", and an 18-character input is cut to 16.
        assertEquals("ab12s3cretXYZ", util("xcServerKeyFilter", "a-b.1 2"));
        assertEquals("AB12CD34EF56GH78", util("xcServerKeyFilter", "AB12CD34EF56GH78IJ"));
        // SHA-256 of "pw" followed by the app secret
        assertEquals("140BF66A880CE68CF7FB7676D085F6FAB00D95EFC4FBDB80512DD0D665EEEA89", util("xcEncryptServerKey", "pw"));
    }

    @Test
    public void aesRoundTripsAndABadKeyGivesEmpty() throws Exception {
        XCloudFlutterSDK.getInstance().setAppSecret("0123456789abcdefXYZ");
        // With the last argument true, the three-character key round-trips. Decrypting that
        // ciphertext with the flag false, encrypting with a five-character key, and decrypting
        // non-hex input each give an empty string, not an error.
        String hex = util("xcAesEncryptToHexString", "hello camera", "0123456789abcdef", false);
        assertEquals("hello camera", util("xcAesDecryptToHexString", hex, "0123456789abcdef", false));
        String filtered = util("xcAesEncryptToHexString", "hello camera", "key", true);
        assertEquals("hello camera", util("xcAesDecryptToHexString", filtered, "key", true));
        assertEquals("", util("xcAesDecryptToHexString", filtered, "key", false));
        assertEquals("", util("xcAesEncryptToHexString", "hello", "short", false));
        assertEquals("", util("xcAesDecryptToHexString", "zz", "0123456789abcdef", false));
    }

    @Test
    public void devInfoRoundTripsAndTheRestAnswers() throws Exception {
        assertEquals("{\"sn\":\"SN1\"}", util("xcDecryptDevInfo", util("xcEncryptDevInfo", "{\"sn\":\"SN1\"}")));
        // The reply is compared with Boolean true rather than text, so this call uses dart.result
        // directly instead of util.
        assertEquals(true, dart.result("XCloudUtilApiHost.xcCheckPermissionLocationNet"));
        // These two calls are checked only to answer without throwing.
        util("xcCacheBluetoothInfo", "{\"mac\":\"AA\"}");
        util("log", "a line");
    }
}
