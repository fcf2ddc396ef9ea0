/*
 * Serializable holder for one int mask whose bits flag recordings.
 */
package com.lib.sdk.struct;

import java.io.Serializable;

public class SXSDKSearchCalendarRes implements Serializable{

    // 是否有录像 从LSB一直到MSB，0表示-1或者无录像，1表示有录像
    public int st_01_mask;
}
