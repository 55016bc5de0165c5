/*
 * Body for writing into a buffer: one offset byte followed by a private copy of 1 to 31 data
 * bytes.
 */
package ru.p5277.cip.bus5277;

import c5277_interfaces.Utils;

public class BodyBufferWriteData
extends Body {
    private byte[] data;
    private int offset;

    public BodyBufferWriteData(byte[] _data, int _offset, int _dataOffset, int _dataLength)
    throws Exception {
        // Same 1..31 length rule as the read requests. The slice starting at _offset is copied, so
        // later changes to the caller's array do not reach this body.
        if ((0 < _dataLength) && (32 > _dataLength)) {
            this.data = new byte[_dataLength];
            System.arraycopy(_data, _offset, this.data, 0, _dataLength);

            this.offset = _dataOffset;
        } else {
            throw new Exception("Incorrect data size");
        }
    }

    public byte getLength() {
        return (byte) (1 + this.data.length);
    }

    /**
     * The offset byte goes at _offset and the data starts one byte later, so 5 data bytes give a
     * getLength() of 6.
     */
    void buildData(int _offset, byte[] _data) {
        int offset = 0;
        _data[(_offset + offset++)] = ((byte)this.offset);

        System.arraycopy(this.data, 0, _data, _offset + offset, this.data.length);
    }

    public byte[] getData() {
        return this.data;
    }

    public String toString() {
        return Utils.Byte2Hex(this.offset) + "[" + Utils.Bytes2Hex(this.data) + "]";
    }
}
