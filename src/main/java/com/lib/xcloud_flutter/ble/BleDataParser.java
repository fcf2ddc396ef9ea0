/*
 * Turns raw BLE data into Flutter-friendly maps, using stateless static methods. `parseScanResult`
 * screens advertisements, returning null at the first failed check and otherwise giving the name,
 * MAC and product id. `parseBleWiFiConfigResult` walks a hex string of length-prefixed fields from
 * a provisioning reply: result code, username, password, serial, IP, MAC and an optional token. It
 * returns a map whose "isSuccess" entry is always present.
 */
package com.lib.xcloud_flutter.ble;

import android.text.TextUtils;
import android.util.Log;

import com.basic.G;
import com.blankj.utilcode.util.ConvertUtils;
import com.lib.sdk.struct.CONFIG_IPAddress;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.lib.sdk.struct.SDK_CONFIG_NET_COMMON_V2;
import com.lib.xcloud_flutter.ble.beacon.Beacon;
import com.lib.xcloud_flutter.ble.beacon.BeaconItem;
import com.lib.xcloud_flutter.utils.ByteUtils;
import com.manager.db.XMDevInfo;
import com.polidea.rxandroidble2.scan.ScanResult;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;

public class BleDataParser {

  /**
   * Advertisement data type for manufacturer-specific data, used as a key into the beacon items.
   */
  private static final int FACTORY_INFO_HEAD_TYPE = 0xff;

  /**
   * Advertisement data type for service data with a 16-bit UUID.
   */
  private static final int UUID_TYPE = 0x16;

  public static HashMap<String, Object> parseScanResult(ScanResult result) {
    if (result == null) {
      return null;
    }
    if (result.getScanRecord() == null) {
      return null;
    }
    Beacon beacon = new Beacon(result.getScanRecord().getBytes());
    HashMap<Integer, BeaconItem> items = beacon.mItems;
    if (items == null || items.isEmpty()) {
      return null;
    }
    BeaconItem beaconItem = null;
    if (items.containsKey(FACTORY_INFO_HEAD_TYPE)) {
      beaconItem = items.get(FACTORY_INFO_HEAD_TYPE);
    }
    if (beaconItem == null) {
      return null;
    }
    String productInfoHead = ByteUtils.byteToString(beaconItem.bytes);
    if (TextUtils.isEmpty(productInfoHead)) {
      return null;
    }
    final String NECESSARY_PRODUCT_INFO_HEAD = "8B8B8B8B";
    // The marker may appear anywhere in the manufacturer data's hex text, not only at its start.
    if (!productInfoHead.contains(NECESSARY_PRODUCT_INFO_HEAD)) {
      return null;
    }
    beaconItem = items.get(UUID_TYPE);
    if (beaconItem == null) {
      return null;
    }
    String uuidInfo = ByteUtils.byteToString(beaconItem.bytes);
    if (TextUtils.isEmpty(uuidInfo)) {
      return null;
    }
    HashMap<String, Object> bleInfoMap = new HashMap<>();
    bleInfoMap.put("name", result.getBleDevice().getName());
    bleInfoMap.put("mac", result.getBleDevice().getMacAddress());
    // Drops the first 4 hex chars, the 2-byte UUID, and decodes the rest to text, so "ABCD313233"
    // becomes bytes 31 32 33, giving "123".
    String productId = new String(ConvertUtils.hexString2Bytes(uuidInfo.substring(4)));
    bleInfoMap.put("productId", productId);
    return bleInfoMap;
  }

  /**
   * 解析设备返回的配网结果
   */
  public static HashMap<String, Object> parseBleWiFiConfigResult(String hexData) {
    HashMap<String, Object> map = new HashMap<>();
    if (hexData == null) {
      map.put("isSuccess", false);
      return map;
    }
    try {
      // The first byte is the result code. Any nonzero code ends parsing with isSuccess false and
      // the code as errorId.
      int wifiCmdResult = ConvertUtils.hexString2Int(hexData.substring(0, 2));
      if (wifiCmdResult != 0) {
        map.put("isSuccess", false);
        map.put("errorId", wifiCmdResult);
        return map;
      }
      byte[] usernameBytesFinal = "".getBytes();
      byte[] passwordBytesFinal = "".getBytes();
      byte[] sn = "".getBytes();

      int usernameLength = ConvertUtils.hexString2Int(hexData.substring(2, 4));
      if (usernameLength > 0) {
        // Offsets count hex chars at 2 per byte. For "00" "03" "616263" the username spans chars 4
        // to 10 and decodes to "abc".
        String usernameHex = hexData.substring(4, usernameLength * 2 + 4);
        usernameBytesFinal = ConvertUtils.hexString2Bytes(usernameHex);
      } else {
        // An empty field leaves the offsets of the later fields unshifted.
        usernameLength = 0;
      }

      // The password length byte follows the username. Each later offset adds the earlier field
      // lengths times 2.
      int passwordLength =
          ConvertUtils.hexString2Int(hexData.substring(usernameLength * 2 + 4, usernameLength * 2 + 6));
      if (passwordLength > 0) {
        String passwordHex = hexData.substring(usernameLength * 2 + 6, passwordLength * 2 + usernameLength * 2 + 6);
        passwordBytesFinal = ConvertUtils.hexString2Bytes(passwordHex);
      } else {
        passwordLength = 0;
      }

      int snLen = ConvertUtils.hexString2Int(hexData.substring(
          usernameLength * 2 + passwordLength * 2 + 6, usernameLength * 2 + passwordLength * 2 + 8));
      if (snLen > 0) {
        String snHex = hexData.substring(usernameLength * 2 + passwordLength * 2 + 8,
            usernameLength * 2 + passwordLength * 2 + 8 + snLen * 2);
        sn = ConvertUtils.hexString2Bytes(snHex);
      } else {
        snLen = 0;
      }
      // The IP takes the 4 bytes (8 hex chars) after the serial.
      byte[] ipBytes = ConvertUtils.hexString2Bytes(hexData.substring(
          usernameLength * 2 + passwordLength * 2 + snLen * 2 + 8, usernameLength * 2 + passwordLength * 2 + snLen * 2 + 8 + 8));

      CONFIG_IPAddress ipAddress = new CONFIG_IPAddress();
      // The bytes are passed in reverse order, so hex 0101A8C0 is given as C0, A8, 01, 01.
      ipAddress.setIp(ipBytes[3], ipBytes[2], ipBytes[1], ipBytes[0]);

      // The MAC takes the next 6 bytes, which is 12 hex chars, from offset +8 to +20.
      String macHex = hexData.substring(
          usernameLength * 2 + passwordLength * 2 + snLen * 2 + 8 + 8, usernameLength * 2 + passwordLength * 2 + snLen * 2 + 8 + 20);
      StringBuffer macBuffer = new StringBuffer();
      // Puts a colon between byte pairs, so "AABBCCDDEEFF" becomes "AA:BB:CC:DD:EE:FF".
      for (int i = 0; i < macHex.length() / 2; i++) {
        macBuffer.append(macHex.substring(i * 2, i * 2 + 2));
        if (i < macHex.length() / 2 - 1) {
          macBuffer.append(":");
        }
      }

      byte[] tokenBytesFinal = null;
      // The token is optional. Its length byte is read only when the string runs past the fixed
      // part that ends at offset +28.
      if (hexData.length() >
          usernameLength * 2 + passwordLength * 2 + snLen * 2 + 28) {
        int tokenLen = ConvertUtils.hexString2Int(
            hexData.substring(
                usernameLength * 2 + passwordLength * 2 + snLen * 2 + 28, usernameLength * 2 + passwordLength * 2 + snLen * 2 + 30));
        if (tokenLen > 0) {
          String tokenHex = hexData.substring(
              usernameLength * 2 + passwordLength * 2 + snLen * 2 + 30, usernameLength * 2 + passwordLength * 2 + snLen * 2 + 30 + tokenLen * 2);
          tokenBytesFinal = ConvertUtils.hexString2Bytes(tokenHex);
        }
      }
      // The serial, username and password are decoded as UTF-8, while a missing token stays null.
      String snString = new String(sn, StandardCharsets.UTF_8);
      String username = new String(usernameBytesFinal, StandardCharsets.UTF_8);
      String pwd = new String(passwordBytesFinal, StandardCharsets.UTF_8);
      String ipString = ipAddress.getIp();
      String macString = macBuffer.toString();
      String tokenString = tokenBytesFinal == null ? null : new String(tokenBytesFinal, StandardCharsets.UTF_8);
      Log.e("BleManger:->", snString + " " + username + " " + ipString + " " + macString);

      SDBDeviceInfo sdbDeviceInfo = new SDBDeviceInfo();
      G.SetValue(sdbDeviceInfo.st_0_Devmac, snString);
      G.SetValue(sdbDeviceInfo.st_2_Devip, ipString);
      G.SetValue(sdbDeviceInfo.st_4_loginName, username);
      G.SetValue(sdbDeviceInfo.st_5_loginPsw, pwd);

      // The device info returned to callers carries the token and the colon-separated MAC, plus
      // the fields copied from `sdbDeviceInfo`.
      XMDevInfo xmDevInfo = new XMDevInfo();
      xmDevInfo.setDevToken(tokenString);
      xmDevInfo.setMac(macString);
      xmDevInfo.sdbDevInfoToXMDevInfo(sdbDeviceInfo);

      SDK_CONFIG_NET_COMMON_V2 config_net_common_v2 = new SDK_CONFIG_NET_COMMON_V2();
      G.SetValue(config_net_common_v2.st_14_sSn, sn);
      G.SetValue(config_net_common_v2.st_13_sMac, macString);
      config_net_common_v2.st_01_HostIP = ipAddress;
      config_net_common_v2.st_05_TCPPort = 34567;
      G.SetValue(config_net_common_v2.st_18_sRandomUser, usernameBytesFinal);
      G.SetValue(config_net_common_v2.st_19_sRandomPwd, passwordBytesFinal);

      map.put("isSuccess", true);
      map.put("devInfo", xmDevInfo);
      return map;
    } catch (Exception e) {
      e.printStackTrace();
    }
    map.put("isSuccess", false);
    return map;
  }
}
