// Stand-in for the Baidu location SDK (com.baidu.location): the settings LocationClient reads.
// isNeedAddress decides whether the address parts are looked up; the others are kept as given
// (the host's coordinates are used as they are, and each start() answers once).
package com.baidu.location;

public class LocationClientOption {

    private boolean isNeedAddress;
    private String coorType = "gcj02";
    private boolean openGps;
    private int scanSpan;

    public void setIsNeedAddress(boolean isNeedAddress) {
        this.isNeedAddress = isNeedAddress;
    }

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    /**
     * Has no effect in this stub: the last GPS fix is read either way and GPS is never started.
     */
    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    boolean isNeedAddress() {
        return isNeedAddress;
    }
}
