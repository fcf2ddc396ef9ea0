// Stand-in for the camera vendor's SDK (com.lib.sdk.struct): the recordings of one channel over one
// day, an element of SDK_SearchByTimeResult.
package com.lib.sdk.struct;

/**
 * st_1_cRecordBitMap has one entry per 2 minutes of the day (entry i covers minutes 2i and 2i+1):
 * 0 no recording, otherwise the record type (1 normal, 2 alarm).
 */
public class SDK_SearchByTimeInfo {
    public int st_0_iChannel;
    public byte[] st_1_cRecordBitMap = new byte[720];
}
