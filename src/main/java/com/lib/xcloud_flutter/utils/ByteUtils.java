package com.lib.xcloud_flutter.utils;

public class ByteUtils {

    /**
     * Upper-case hex of the bytes, two characters each; "" for none.
     */
    public static String byteToString(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        if (bytes != null) {
            for (byte b : bytes) {
                builder.append(String.format("%02X", b & 0xff));
            }
        }
        return builder.toString();
    }
}
