/*
 * Two-byte request to read settings, made of an offset byte and a length byte.
 */
package ru.p5277.cip.bus5277;

import c5277_interfaces.Utils;

public class BodySettingsRead
extends Body {
    private int dataOffset;
    private int dataLength;

    public BodySettingsRead(int _dataOffset, int _dataLength)
    throws Exception {
        // The length must be 1..31, or an exception is thrown. The offset is not range-checked,
        // and only its low 8 bits are sent, so 300 goes out as 44.
        if ((0 < _dataLength) && (32 > _dataLength)) {
            this.dataOffset = _dataOffset;
            this.dataLength = _dataLength;
        } else {
            throw new Exception("Incorrect data size");
        }
    }

    public byte getLength() {
        return 2;
    }

    void buildData(int _offset, byte[] _data) {
        int offset = 0;
        _data[(_offset + offset++)] = ((byte)this.dataOffset);
        _data[(_offset + offset++)] = ((byte)this.dataLength);
    }

    public String toString() {
        return Utils.Byte2Hex(this.dataOffset) + "," + Utils.Byte2Hex(this.dataLength);
    }
}
