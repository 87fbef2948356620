// Stand-in for the Baidu location SDK options (com.baidu.location), not served by any registry: called members only.
package com.baidu.location;

public class LocationClientOption {
    boolean openGps;
    boolean needAddress;

    public void setCoorType(String coorType) {
    }

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public void setIsNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
    }

    public void setWifiCacheTimeOut(int timeOut) {
    }
}
