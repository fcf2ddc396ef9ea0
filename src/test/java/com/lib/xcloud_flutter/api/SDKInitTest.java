/*
 * Tests SDK setup: init from a JSON parameter string, replacement of the app values by
 * industryInitParam, and setting servers by host and port or by URL.
 */
package com.lib.xcloud_flutter.api;

import com.lib.xcloud_flutter.PluginCase;
import com.lib.xcloud_flutter.XCloudFlutterSDK;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class SDKInitTest extends PluginCase {

    @Test
    public void initStoresTheAppInfoOnceAndIndustryParamsReplaceIt() throws Exception {
        String param = "{\"PlatUUID\":\"uuid-1\",\"PlatAppKey\":\"key-1\",\"PlatAppSecret\":\"secret-1\"}";
        assertEquals(0L, (long) call("XCloudInitApiHost.init", param).getCode());
        assertEquals("secret-1", XCloudFlutterSDK.getInstance().getAppSecret());
        // A second init, even with text that is not JSON, still returns 0, and industryInitParam
        // then replaces the app values.
        assertEquals(0L, (long) call("XCloudInitApiHost.init", "not json").getCode());
        dart.result("XCloudInitApiHost.industryInitParam", "uuid-2", "key-2", "secret-2", 5);
        XCloudFlutterSDK sdk = XCloudFlutterSDK.getInstance();
        assertEquals("uuid-2 key-2 secret-2 5", sdk.getUuid() + " " + sdk.getAppKey() + " " + sdk.getAppSecret() + " " + sdk.getMoveCard());
        assertEquals(0L, (long) call("XCloudInitApiHost.initBasicInfo", "{}").getCode());
    }

    @Test
    public void serversAreSetByAddressOrUrl() throws Exception {
        assertEquals(0L, (long) call("XCloudInitApiHost.setServerIPAndPort", "cloud.example.com", "cloud.example.com", 8765, 8765).getCode());
        // Empty host names fail with a negative code.
        assertTrue(call("XCloudInitApiHost.setServerIPAndPort", "", "", 8765, 8765).getCode() < 0);
        // A port of 1L << 40, beyond the int range, gets a three-element reply list.
        assertEquals(3, dart.call("XCloudInitApiHost.setServerIPAndPort", "a", "b", 1L << 40, 1).size());
        // Setting the servers by URL is only called here; its result is not checked.
        dart.result("XCloudInitApiHost.setServerAddressByUrl", "https://cloud.example.com", "https://cloud.example.com:443");
    }
}
