// Stand-in for the camera vendor's SDK (com.lib.sdk.struct): the answer to a record search by time
// (FindRecordFileByTime, reply 12111).
package com.lib.sdk.struct;

/**
 * The stand-in cameras have one channel, so there is one by-time entry.
 */
public class SDK_SearchByTimeResult {
    public int st_0_nInfoNum;
    public SDK_SearchByTimeInfo[] st_1_ByTimeInfo = {new SDK_SearchByTimeInfo()};
}
