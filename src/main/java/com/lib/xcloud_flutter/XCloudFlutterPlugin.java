/*
 * Registers the plug-in's Pigeon host APIs on the engine's messenger when Flutter attaches it, and
 * unregisters them when it detaches. On attach, the XCloudFlutterSDK singleton is initialized with
 * the application context before any API object is built. The APIs that need the binding (account,
 * device, media download, BLE, media player) get it in their constructors; the rest are built
 * without arguments. Detaching passes null to the same twelve setup calls, which removes their
 * channel handlers.
 */
package com.lib.xcloud_flutter;

import com.lib.xcloud_flutter.api.AccountAPI;
import com.lib.xcloud_flutter.api.AlarmMessageAPI;
import com.lib.xcloud_flutter.api.DeviceAPI;
import com.lib.xcloud_flutter.api.DevsCloudAPI;
import com.lib.xcloud_flutter.api.MediaDownloadAPI;
import com.lib.xcloud_flutter.api.NetAPI;
import com.lib.xcloud_flutter.api.SDKInit;
import com.lib.xcloud_flutter.api.UtilAPI;
import com.lib.xcloud_flutter.ble.BleManager;
import com.lib.xcloud_flutter.media.LocalMediaPlayer;
import com.lib.xcloud_flutter.media.MediaPlayerManager;
import com.lib.xcloud_flutter.pigeon.MediaPlayerGen;
import com.lib.xcloud_flutter.pigeon.WifiAPIGen;
import com.lib.xcloud_flutter.pigeon.XCloudAPIGen;
import com.lib.xcloud_flutter.wifi.WifiAPI;

import io.flutter.Log;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.BinaryMessenger;

/**
 * The plug-in Flutter starts: inits XCloudFlutterSDK with the application context, then creates
 * each API and registers it on its channels.
 */
public class XCloudFlutterPlugin implements FlutterPlugin {
    private static final String TAG = "XCloudFlutterPlugin";

    @Override
    public void onAttachedToEngine(FlutterPluginBinding binding) {
        // Runs before any API object below is constructed; keep it first.
        XCloudFlutterSDK.getInstance().init(binding.getApplicationContext());
        BinaryMessenger messenger = binding.getBinaryMessenger();
        // The init API's callback only logs the result the SDK init reports, and it logs at error
        // level whatever that result is.
        XCloudAPIGen.XCloudInitApiHost.setup(messenger, new SDKInit(result -> Log.e(TAG, "SDK init result: " + result)));
        XCloudAPIGen.XCloudAccountApiHost.setup(messenger, new AccountAPI(binding));
        XCloudAPIGen.XCloudDeviceApiHost.setup(messenger, new DeviceAPI(binding));
        XCloudAPIGen.XCloudAlarmMessageApiHost.setup(messenger, new AlarmMessageAPI());
        XCloudAPIGen.XCloudDeviceCloudServiceApiHost.setup(messenger, new DevsCloudAPI());
        XCloudAPIGen.XCloudNetApiHost.setup(messenger, new NetAPI());
        XCloudAPIGen.XCloudUtilApiHost.setup(messenger, new UtilAPI());
        XCloudAPIGen.XCloudMediaDownloadApiHost.setup(messenger, new MediaDownloadAPI(binding));
        XCloudAPIGen.XCloudVideoPlayApiHost.setup(messenger, new LocalMediaPlayer());
        XCloudAPIGen.CloudBleApiHost.setup(messenger, new BleManager(binding));
        // The Wi-Fi and media player APIs come from their own generated classes, not XCloudAPIGen,
        // but register on the same messenger.
        WifiAPIGen.WifiAPI.setup(messenger, new WifiAPI());
        MediaPlayerGen.MediaPlayerApiHost.setup(messenger, new MediaPlayerManager(binding));
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
        BinaryMessenger messenger = binding.getBinaryMessenger();
        // Each setup here mirrors one in onAttachedToEngine, with null in place of the API, which
        // clears that channel's handler. An API added above needs its null setup here too, or its
        // handler stays registered after detach.
        XCloudAPIGen.XCloudInitApiHost.setup(messenger, null);
        XCloudAPIGen.XCloudAccountApiHost.setup(messenger, null);
        XCloudAPIGen.XCloudDeviceApiHost.setup(messenger, null);
        XCloudAPIGen.XCloudAlarmMessageApiHost.setup(messenger, null);
        XCloudAPIGen.XCloudDeviceCloudServiceApiHost.setup(messenger, null);
        XCloudAPIGen.XCloudNetApiHost.setup(messenger, null);
        XCloudAPIGen.XCloudUtilApiHost.setup(messenger, null);
        XCloudAPIGen.XCloudMediaDownloadApiHost.setup(messenger, null);
        XCloudAPIGen.XCloudVideoPlayApiHost.setup(messenger, null);
        XCloudAPIGen.CloudBleApiHost.setup(messenger, null);
        WifiAPIGen.WifiAPI.setup(messenger, null);
        MediaPlayerGen.MediaPlayerApiHost.setup(messenger, null);
    }
}
