/*
 * Tells whether a byte array is non-null and holds at least one byte.
 */
package com.lib.xcloud_flutter.utils;

public class Checker {

    public static boolean isNotEmpty(byte[] bytes) {
        return bytes != null && bytes.length > 0;
    }
}
