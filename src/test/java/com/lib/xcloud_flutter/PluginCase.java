package com.lib.xcloud_flutter;

import com.lib.xcloud_flutter.example.Dart;
import com.lib.xcloud_flutter.pigeon.XCloudAPIGen;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Attaches the plug-in to the stand-in engine before each test and calls it as Dart does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PluginCase {
    protected Dart dart;

    @Before
    public void attach() throws Exception {
        dart = new Dart(RuntimeEnvironment.getApplication());
    }

    protected XCloudAPIGen.OriginResponse call(String name, Object... args) throws Exception {
        return dart.result(name, args);
    }

    /** Signs a new account in and adds a new device to it; answers the device id. */
    protected String signedInDevice() throws Exception {
        String user = unique("user") + "@example.com";
        call("XCloudAccountApiHost.emailRegister", user, "pass1234", 0);
        call("XCloudAccountApiHost.loginAndGetDevList", user, "pass1234", 0);
        String deviceId = unique("SN");
        call("XCloudAccountApiHost.addDevice", deviceId, 0);
        return deviceId;
    }

    /** A name no earlier test used: the SDK stand-in keeps its state for the whole run. */
    protected static String unique(String prefix) {
        return prefix + System.nanoTime();
    }
}
