/* Stand-in for the host program's SDK, written from its callers in this library. */
package c5277_interfaces;

/**
 * What the host shows of a gateway or a device.
 */
public class DeviceInfo {
    private String serial;
    private String busAddr;
    private int number;
    private int devTypeId;
    private String pcbVersion;
    private String fwVersion;
    private String bldrVersion;
    private String instanceVersion;
    private long uptime;
    private boolean extended;
    private boolean bldrMode;

    public DeviceInfo() {
    }

    public DeviceInfo(String _serial, String _busAddr, int _number, int _devTypeId, String _pcbVersion, String _fwVersion,
            String _bldrVersion, String _instanceVersion, long _uptime, boolean _extended, boolean _bldrMode) {
        set(_serial, _busAddr, _number, _devTypeId, _pcbVersion, _fwVersion, _bldrVersion, _instanceVersion, _uptime, _extended, _bldrMode);
    }

    public void set(String _serial, String _busAddr, int _number, int _devTypeId, String _pcbVersion, String _fwVersion,
            String _bldrVersion, String _instanceVersion, long _uptime, boolean _extended, boolean _bldrMode) {
        serial = _serial;
        busAddr = _busAddr;
        number = _number;
        devTypeId = _devTypeId;
        pcbVersion = _pcbVersion;
        fwVersion = _fwVersion;
        bldrVersion = _bldrVersion;
        instanceVersion = _instanceVersion;
        uptime = _uptime;
        extended = _extended;
        bldrMode = _bldrMode;
    }

    public String getSerial() {
        return serial;
    }

    public String getBusAddr() {
        return busAddr;
    }

    public int getDevTypeId() {
        return devTypeId;
    }

    public String getFwVersion() {
        return fwVersion;
    }

    public String getBldrVersion() {
        return bldrVersion;
    }

    public String toString() {
        return "serial:" + serial + ", addr:" + busAddr + ", type:" + devTypeId + ", pcb:" + pcbVersion + ", fw:" + fwVersion
                + ", bldr:" + bldrVersion + ", uptime:" + uptime + (bldrMode ? ", bootloader mode" : "");
    }
}
