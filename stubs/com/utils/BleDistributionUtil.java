// Stand-in for the camera vendor's SDK (com.utils): builds the Bluetooth frame that hands a camera
// the Wi-Fi to join.
package com.utils;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HexFormat;
import java.util.Locale;

/**
 * The stand-in's own Bluetooth frame, the same both ways (phone to camera and camera to phone):
 * <pre>
 *   byte 0       0x8B, the header (FRAME_HEAD)
 *   byte 1       the command: 0x01 Wi-Fi info, phone to camera (CMD_WIFI_INFO);
 *                0x02 Wi-Fi set-up result, camera to phone (CMD_WIFI_RESULT)
 *   byte 2       n, the length of the content (0..255)
 *   bytes 3..    the content, n bytes; no checksum
 *
 * Content of a Wi-Fi info frame (combineWiFiSSIDToHexStr):
 *   ssid length (1 byte), ssid (UTF-8)
 *   password length (1 byte), password (UTF-8)
 *   encrypt (1 byte): 0 open, 1 WEP, 2 WPA, 3 WPA2, 4 WPA3 (getWifiEncrypt)
 *   only when extra is not empty: extra length (1 byte), extra (UTF-8)
 *
 * Content of a Wi-Fi set-up result frame (read by BleDataParser.parseBleWiFiConfigResult):
 *   result (1 byte): 0 the camera joined the Wi-Fi; any other value is an error id, and the
 *                    content ends there
 *   user length (1 byte), user (UTF-8): the camera's login name
 *   password length (1 byte), password (UTF-8)
 *   sn length (1 byte), sn (UTF-8): the device id
 *   ip (4 bytes): the camera's IPv4 address, last octet first (a.b.c.d is sent as d c b a)
 *   mac (6 bytes): the camera's MAC address, first octet first
 *   optional: token length (1 byte), token (UTF-8)
 * </pre>
 * A frame travels as its bytes; the helpers give and take it as upper-case hex.
 */
public class BleDistributionUtil {

    public static final int FRAME_HEAD = 0x8B;
    public static final int CMD_WIFI_INFO = 0x01;
    public static final int CMD_WIFI_RESULT = 0x02;

    /**
     * The encrypt code of a Wi-Fi's security: a code given as a number is taken as is; otherwise
     * the text (such as a scan result's capabilities, "[WPA2-PSK-CCMP][ESS]") is searched for
     * WPA3/SAE, WPA2/RSN, WPA, WEP, strongest first; none of them means an open network (0).
     */
    public static int getWifiEncrypt(String encrypt) {
        if (encrypt == null) {
            return 0;
        }
        String text = encrypt.trim().toUpperCase(Locale.ROOT);
        if (text.matches("[0-4]")) {
            return Integer.parseInt(text);
        }
        if (text.contains("WPA3") || text.contains("SAE")) {
            return 4;
        }
        if (text.contains("WPA2") || text.contains("RSN")) {
            return 3;
        }
        if (text.contains("WPA")) {
            return 2;
        }
        if (text.contains("WEP")) {
            return 1;
        }
        return 0;
    }

    /**
     * The Wi-Fi info frame for ssid, password and encrypt (and extra when not empty), as
     * upper-case hex. A field or content too long for its length byte throws
     * IllegalArgumentException.
     */
    public static String combineWiFiSSIDToHexStr(String ssid, String password, int encrypt, String extra) {
        ByteArrayOutputStream content = new ByteArrayOutputStream();
        putField(content, ssid);
        putField(content, password);
        if (encrypt < 0 || encrypt > 0xFF) {
            throw new IllegalArgumentException("encrypt out of range: " + encrypt);
        }
        content.write(encrypt);
        if (extra != null && !extra.isEmpty()) {
            putField(content, extra);
        }
        return HexFormat.of().withUpperCase().formatHex(frame(CMD_WIFI_INFO, content.toByteArray()));
    }

    /**
     * A whole frame: header, command, length, content.
     */
    private static byte[] frame(int command, byte[] content) {
        if (content.length > 0xFF) {
            throw new IllegalArgumentException("content longer than 255 bytes");
        }
        byte[] frame = new byte[content.length + 3];
        frame[0] = (byte) FRAME_HEAD;
        frame[1] = (byte) command;
        frame[2] = (byte) content.length;
        System.arraycopy(content, 0, frame, 3, content.length);
        return frame;
    }

    private static void putField(ByteArrayOutputStream out, String value) {
        byte[] bytes = value == null ? new byte[0] : value.getBytes(StandardCharsets.UTF_8);
        if (bytes.length > 0xFF) {
            throw new IllegalArgumentException("field longer than 255 bytes");
        }
        out.write(bytes.length);
        out.write(bytes, 0, bytes.length);
    }
}
