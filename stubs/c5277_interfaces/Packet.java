/* Stand-in for the host program's SDK, written from its callers in this library. */
package c5277_interfaces;

import c5277_interfaces.enums.EProcResult;

/**
 * Bytes carried over an Interface: the data lie in rawData from offset, length bytes long.
 */
public class Packet {
    protected byte[] rawData;
    protected Integer length = 0;
    protected int seqNum;
    protected int offset;
    protected EProcResult result;

    public Packet() {
    }

    public Packet(Packet _packet) {
        rawData = _packet.rawData;
        offset = _packet.offset;
        length = _packet.length;
    }

    public Packet(EProcResult _result) {
        result = _result;
    }

    public Packet(byte[] _data) {
        this(_data, 0, _data.length);
    }

    public Packet(byte[] _data, int _length) {
        this(_data, 0, _length);
    }

    public Packet(byte[] _data, int _offset, int _length) {
        rawData = _data;
        offset = _offset;
        length = _length;
    }

    public byte[] getData() {
        return rawData;
    }

    public int getLength() {
        return length;
    }

    public int getOffset() {
        return offset;
    }

    public EProcResult getResult() {
        return result;
    }

    public void setResult(EProcResult _result) {
        result = _result;
    }

    public void set(byte[] _data, int _length) {
        rawData = _data;
        offset = 0;
        length = _length;
    }
}
