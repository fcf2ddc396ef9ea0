/*
 * Implements the Flutter BLE host API on RxAndroidBle. Scans push parsed advertisement maps to the
 * "xcloud.sdk/ble_search" event channel. `connect` builds a single shared connection for one MAC
 * and requests an MTU of 512, and `write`, `writeWIFIInfo` and `notify` reuse that connection.
 * Notifications are parsed as provisioning replies, and successes are sent with connection-state
 * changes over "xcloud.sdk/distribute_ble". `connect` must run before `write` or `notify`, and
 * `dispose` tears everything down. Replies use code 0 for success and -1 for not-ready or failure;
 * a write failure gives -2.
 */
package com.lib.xcloud_flutter.ble;

import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.jakewharton.rx.ReplayingShare;
import com.lib.sdk.bean.bluetooth.XMBleData;
import com.lib.xcloud_flutter.XCloudFlutterSDK;
import com.lib.xcloud_flutter.media.QueuingEventSink;
import com.lib.xcloud_flutter.pigeon.XCloudAPIGen;
import com.manager.db.XMDevInfo;
import com.polidea.rxandroidble2.LogConstants;
import com.polidea.rxandroidble2.LogOptions;
import com.polidea.rxandroidble2.NotificationSetupMode;
import com.polidea.rxandroidble2.RxBleClient;
import com.polidea.rxandroidble2.RxBleConnection;
import com.polidea.rxandroidble2.RxBleDevice;
import com.polidea.rxandroidble2.scan.ScanFilter;
import com.polidea.rxandroidble2.scan.ScanResult;
import com.polidea.rxandroidble2.scan.ScanSettings;
import com.utils.BleDistributionUtil;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodChannel;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.PublishSubject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class BleManager implements XCloudAPIGen.CloudBleApiHost {
  private final FlutterPlugin.FlutterPluginBinding binding;

  /**
   * Scan results go here. Its delegate is set when Flutter listens and cleared when it cancels.
   */
  private final QueuingEventSink eventSink = new QueuingEventSink();

  private final RxBleClient rxBleClient;

  /**
   * Emitting on this subject ends the shared connection through `takeUntil`.
   */
  private final PublishSubject<Boolean> disconnectTriggerSubject = PublishSubject.create();

  private Disposable scanDisposable;

  /**
   * The connection for `connectionMac`. Write and notify go through it whatever MAC they are
   * passed.
   */
  private Observable<RxBleConnection> connectionObservable;

  private String connectionMac;

  /**
   * Created lazily in `connect` and disposed and nulled in `dispose`. `write` and `notify` add to
   * it, so they rely on `connect` having run since the last dispose.
   */
  private CompositeDisposable compositeDisposable;

  private final MethodChannel distributeWifiChannel;

  public BleManager(FlutterPlugin.FlutterPluginBinding binding) {
    this.binding = binding;
    distributeWifiChannel = new MethodChannel(this.binding.getBinaryMessenger(),
        "xcloud.sdk/distribute_ble");
    this.rxBleClient = RxBleClient.create(XCloudFlutterSDK.getInstance().getContext());
    // Sets the library's global log options and keeps attribute values out of the logs.
    RxBleClient.updateLogOptions(
        new LogOptions.Builder()
            .setLogLevel(LogConstants.INFO)
            .setMacAddressLogSetting(LogConstants.MAC_ADDRESS_FULL)
            .setUuidsLogSetting(LogConstants.UUIDS_FULL)
            .setShouldLogAttributeValues(false)
            .build()
    );
    setEventChannel();
  }

  @Override
  public void isEnable(XCloudAPIGen.Result<XCloudAPIGen.OriginResponse> result) {
    // Reports -1 only when Bluetooth is unavailable or off. Any other state, even one not ready to
    // scan, reports 0.
    result.success(new XCloudAPIGen.OriginResponse
        .Builder()
        .setCode(
            rxBleClient.getState() == RxBleClient.State.BLUETOOTH_NOT_AVAILABLE
                || rxBleClient.getState() == RxBleClient.State.BLUETOOTH_NOT_ENABLED
                ? -1L : 0L
        ).build());
  }

  /**
   * 开始扫描周围的蓝牙设备
   */
  @Override
  public void startScan(XCloudAPIGen.Result<XCloudAPIGen.OriginResponse> result) {
    // Only the READY state may scan, and any other state replies -1 at once.
    if (rxBleClient.getState() != RxBleClient.State.READY) {
      result.success(
          new XCloudAPIGen.OriginResponse.Builder().setCode(-1L).build()
      );
      return;
    }
    // Ends any earlier scan so that only one scan subscription is live.
    stopScan();
    scanDisposable = rxBleClient.scanBleDevices(
            new ScanSettings.Builder()
                .setScanMode(
                    ScanSettings.SCAN_MODE_LOW_POWER
                )
                .setCallbackType(
                    ScanSettings.CALLBACK_TYPE_ALL_MATCHES
                )
                .build()
            ,
            new ScanFilter.Builder()
                .build()
        )
        .observeOn(AndroidSchedulers.mainThread())
        .doFinally(this::stopScan)
        .subscribe(this::onScanResult, throwable -> {
        });
    // Success is sent once the scan is subscribed, before any result arrives.
    result.success(
        new XCloudAPIGen.OriginResponse.Builder().setCode(0L).build()
    );
  }


  /**
   * 扫描结果
   *
   * @param scanResult ble扫描原始结果
   */
  void onScanResult(ScanResult scanResult) {
    HashMap<String, Object> resultMap =
        BleDataParser.parseScanResult(scanResult);
    // A null map means the advertisement failed the parser's checks and is dropped.
    if (resultMap == null) {
      return;
    }
    eventSink.success(resultMap);
  }

  /**
   * 停止扫描
   */
  @Override
  public void stopScan() {
    if (scanDisposable != null && !scanDisposable.isDisposed()) {
      scanDisposable.dispose();
    }
  }

  /**
   * 建立连接
   *
   * @param mac macAddress
   */
  @Override
  public void connect(
      String mac,
      XCloudAPIGen.Result<XCloudAPIGen.OriginResponse> result
  ) {
    if (compositeDisposable == null) {
      compositeDisposable = new CompositeDisposable();
    }
    // 状态与连接取同一设备对象（库只弱引用缓存设备）
    RxBleDevice device = rxBleClient.getBleDevice(mac);
    // Each call adds another state listener, which maps states to 0 to 3 and sends them as
    // "bleStateChange".
    Disposable disposable = device
        .observeConnectionStateChanges()
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(rxBleConnectionState -> {
          Map<String, Object> arguments = new HashMap<>();
          arguments.put("state", getBleConnectState(rxBleConnectionState));
          distributeWifiChannel.invokeMethod(
              "bleStateChange", arguments
          );
        });
    compositeDisposable.add(disposable);
    // 如果该设备的连接不存在，则新建连接对象
    if (connectionObservable == null || !mac.equals(connectionMac)) {
      connectionMac = mac;
      // `establishConnection(false)` connects directly instead of waiting with auto-connect.
      // `ReplayingShare` lets later subscribers reuse one live connection, and a late subscriber
      // first gets the last connection emitted.
      connectionObservable = device
          .establishConnection(false)
          .takeUntil(disconnectTriggerSubject)
          .compose(ReplayingShare.instance());
    }
    // A one-element array lets the lambdas flip the flag, so an error after success never replies
    // to `result` a second time.
    boolean[] answered = {false};
    // 连接并且设置相应的mtu
    Disposable connectDisposable = connectionObservable
        .flatMapSingle(rxBleConnection ->
            rxBleConnection.requestMtu(512).map(mtu -> rxBleConnection)
        )
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(
            bleDevice -> {
              answered[0] = true;
              result.success(new XCloudAPIGen.OriginResponse.Builder().setCode(0L).build());
            },
            error -> {
              if (!answered[0]) {
                result.success(new XCloudAPIGen.OriginResponse.Builder().setCode(-1L).setData(error.getMessage()).build());
              }
            }
        );
    compositeDisposable.add(connectDisposable);
  }

  /**
   * Maps connection states to the integers Flutter sees, with -1 for any state not listed.
   */
  private int getBleConnectState(RxBleConnection.RxBleConnectionState rxBleConnectionState) {
    switch (rxBleConnectionState) {
      case CONNECTING:
        return 0;
      case CONNECTED:
        return 1;
      case DISCONNECTED:
        return 2;
      case DISCONNECTING:
        return 3;
    }
    return -1;
  }

  @Override
  public XCloudAPIGen.OriginResponse getConnectState(String mac) {
    // Returns the state's enum name, such as "CONNECTED", as the data.
    return new XCloudAPIGen.OriginResponse.Builder()
        .setCode(0L)
        .setData(rxBleClient.getBleDevice(mac).getConnectionState().name())
        .build();
  }

  @Override
  public void read(
      String mac,
      String characteristicUuid,
      XCloudAPIGen.Result<XCloudAPIGen.OriginResponse> result
  ) {
  }


  @Override
  public void write(
      String mac,
      String characteristicUuid,
      String data,
      XCloudAPIGen.Result<XCloudAPIGen.OriginResponse> result
  ) {
    // Checks the state of `mac` but writes through `connectionObservable`, so `mac` must be the
    // MAC last passed to `connect`.
    if (rxBleClient.getBleDevice(mac).getConnectionState() != RxBleConnection.RxBleConnectionState.CONNECTED) {
      result.success(new XCloudAPIGen.OriginResponse.Builder().setCode(-1L).build());
      return;
    }
    Disposable disposable = connectionObservable
        .firstOrError()
        .flatMap(rxBleConnection -> rxBleConnection.writeCharacteristic(
            UUID.fromString(characteristicUuid),
            ConvertUtils.hexString2Bytes(data)
        ))
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(
            bytes -> {
              result.success(new XCloudAPIGen.OriginResponse.Builder().setCode(0L).build());
            }, throwable -> {
              // Uses -2 to tell a failed write apart from the -1 not-connected case.
              result.success(new XCloudAPIGen.OriginResponse.Builder().setCode(-2L).build());
            });
    compositeDisposable.add(disposable);
  }

  @Override
  public void writeWIFIInfo(
      String mac,
      String characteristicUuid,
      String ssid,
      String password,
      String encrypt,
      XCloudAPIGen.Result<XCloudAPIGen.OriginResponse> result
  ) {
    // Encodes the SSID, password and encryption type into the hex payload that `write` sends to
    // the characteristic.
    String data = BleDistributionUtil.combineWiFiSSIDToHexStr(
        ssid,
        password,
        BleDistributionUtil.getWifiEncrypt(encrypt),
        ""
    );
    write(
        mac,
        characteristicUuid,
        data,
        result
    );
  }

  /**
   * 设置通知
   *
   * @param mac macAddress
   */
  @Override
  public void notify(
      String mac,
      String characteristicUuid,
      XCloudAPIGen.Result<XCloudAPIGen.OriginResponse> result
  ) {
    if (rxBleClient.getBleDevice(mac).getConnectionState() != RxBleConnection.RxBleConnectionState.CONNECTED) {
      result.success(new XCloudAPIGen.OriginResponse.Builder().setCode(-1L).build());
      return;
    }
    boolean[] answered = {false};
    Disposable disposable = connectionObservable
        .flatMap(rxBleConnection ->
            rxBleConnection.setupNotification(
                UUID.fromString(characteristicUuid), NotificationSetupMode.QUICK_SETUP
            )
        )
        .doOnNext(notificationObservable -> {
          answered[0] = true;
          ThreadUtils.runOnUiThread(
              () -> result.success(new XCloudAPIGen.OriginResponse.Builder().setCode(0L).build())
          );
        })
        .flatMap(notificationObservable -> notificationObservable)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(
            this::onNotificationReceived,
            throwable -> {
              if (!answered[0]) {
                result.success(new XCloudAPIGen.OriginResponse.Builder().setCode(-1L).setData(throwable.getMessage()).build());
              }
            }
        );
    compositeDisposable.add(disposable);
  }

  private void onNotificationReceived(byte[] data) {
    XMBleData xmBleData = new XMBleData();
    // Frames that `XMBleData` cannot parse are ignored.
    if (!xmBleData.parseData(data)) {
      return;
    }
    HashMap<String, Object> resultMap =
        BleDataParser.parseBleWiFiConfigResult(xmBleData.getContentDataHexString());
    // The parser always sets "isSuccess", so this unboxing never sees null.
    Boolean isSuccess = (Boolean) resultMap.get("isSuccess");
    if (isSuccess) {
      Map<String, Object> arguments = new HashMap<>();
      XMDevInfo xmDevInfo = (XMDevInfo) resultMap.get("devInfo");
      arguments.put("useName", xmDevInfo.getDevUserName());
      arguments.put("password", xmDevInfo.getDevPassword());
      arguments.put("sn", xmDevInfo.getDevId());
      arguments.put("ip", xmDevInfo.getDevIp());
      arguments.put("mac", xmDevInfo.getMac());
      arguments.put("token", xmDevInfo.getDevToken());
      distributeWifiChannel.invokeMethod(
          "distributeSuccess",
          arguments
      );
    }
  }

  @Override
  public void dispose() {
    // Ends the shared connection before disposing the subscriptions. Nulling
    // `connectionObservable` forces the next `connect` to build a new one.
    disconnectTriggerSubject.onNext(true);
    if (compositeDisposable != null) {
      compositeDisposable.dispose();
    }
    compositeDisposable = null;
    connectionObservable = null;
  }

  private void setEventChannel() {
    final EventChannel eventChannel = new EventChannel(
        binding.getBinaryMessenger(), "xcloud.sdk/ble_search");
    eventChannel.setStreamHandler(
        new EventChannel.StreamHandler() {
          @Override
          public void onListen(Object o, EventChannel.EventSink sink) {
            eventSink.setDelegate(sink);
          }

          @Override
          public void onCancel(Object o) {
            eventSink.setDelegate(null);
          }
        }
    );
  }
}
