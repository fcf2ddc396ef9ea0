// Stand-in for the camera vendor's SDK (com.manager.db): a device's identity, address and login.
package com.manager.db;

import com.basic.G;
import com.lib.sdk.struct.SDBDeviceInfo;

public class XMDevInfo {
    private String devId;
    private String devIp;
    private String devUserName;
    private String devPassword;
    private String mac;
    private String devToken;

    /**
     * Copies the device id (st_0_Devmac), IP, login name and password from the struct.
     */
    public void sdbDevInfoToXMDevInfo(SDBDeviceInfo info) {
        devId = G.ToString(info.st_0_Devmac);
        devIp = G.ToString(info.st_2_Devip);
        devUserName = G.ToString(info.st_4_loginName);
        devPassword = G.ToString(info.st_5_loginPsw);
    }

    public void setDevToken(String devToken) {
        this.devToken = devToken;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getDevId() {
        return devId;
    }

    public String getDevIp() {
        return devIp;
    }

    public String getDevUserName() {
        return devUserName;
    }

    public String getDevPassword() {
        return devPassword;
    }

    public String getMac() {
        return mac;
    }

    public String getDevToken() {
        return devToken;
    }
}
