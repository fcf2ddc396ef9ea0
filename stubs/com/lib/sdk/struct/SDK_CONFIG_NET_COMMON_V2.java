// Stand-in for the camera vendor's SDK (com.lib.sdk.struct): the network settings a camera reports
// when the Wi-Fi set-up (StartDistribute, reply 5106) has put it on the LAN.
package com.lib.sdk.struct;

public class SDK_CONFIG_NET_COMMON_V2 {
    public CONFIG_IPAddress st_01_HostIP = new CONFIG_IPAddress();
    public int st_05_TCPPort;
    public byte[] st_13_sMac = new byte[32];
    public byte[] st_14_sSn = new byte[64];
    public int st_15_DeviceType;
    public byte[] st_18_sRandomUser = new byte[32];
    public byte[] st_19_sRandomPwd = new byte[32];
    public byte[] st_20_sPid = new byte[32];
    public byte[] st_21_sResume = new byte[64];
}
