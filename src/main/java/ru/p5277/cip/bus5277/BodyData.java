/*
 * Serves two directions. The (offset, length) constructor builds a two-byte read request. The
 * (bytes, offset) constructor parses a reply of a 5-byte uptime counter followed by any remaining
 * bytes as data. Only the request fields are serialized, and toString picks its format by whether
 * uptime is zero.
 */
package ru.p5277.cip.bus5277;

import c5277_interfaces.Utils;

import java.nio.ByteBuffer;

public class BodyData
extends Body {
    private int dataOffset;
    private int dataLength;
    private long uptime;
    private byte[] data;

    public BodyData(int _dataOffset, int _dataLength)
    throws Exception {
        // The request length must be 1..31, or an exception is thrown.
        if ((0 < _dataLength) && (32 > _dataLength)) {
            this.dataOffset = _dataOffset;
            this.dataLength = _dataLength;
        } else {
            throw new Exception("Incorrect data size");
        }
    }

    public BodyData(byte[] _data, int _offset)
    throws Exception {
        // 5-byte big-endian uptime counter, scaled by 2
        ByteBuffer bb = ByteBuffer.allocate(8);
        // Three leading zeros pad the 5 counter bytes into an 8-byte long, so bytes 00 00 00 01 00
        // read as 256 and are stored as uptime 512.
        bb.put((byte)0);
        bb.put((byte)0);
        bb.put((byte)0);
        bb.put(_data, _offset + 0, 5);
        bb.flip();
        this.uptime = (bb.getLong() * 2L);

        // Everything after the uptime, up to the end of the array, is taken as data, so the reply
        // must end the array. With no trailing bytes, data stays null.
        int dataLength = _data.length - (_offset + 5);
        if (0 != dataLength) {
            this.data = new byte[dataLength];
            System.arraycopy(_data, _offset + 5, this.data, 0, dataLength);
        }
    }

    public long getUptime() {
        return this.uptime;
    }

    public byte[] getData()
    {
        return this.data;
    }

    public byte getLength()
    {
        return 2;
    }

    void buildData(int _offset, byte[] _data) {
        _data[(_offset++)] = ((byte)this.dataOffset);
        _data[(_offset++)] = ((byte)this.dataLength);
    }

    public String toString()
    {
        // A parsed reply whose uptime is zero prints in the request format.
        return 0L == this.uptime ? Utils.Byte2Hex(this.dataOffset) + "," + Utils.Byte2Hex(this.dataLength) : Utils.Long2Hex(this.uptime) + ":" + (null != this.data ? Utils.Bytes2Hex(this.data) : "null");
    }
}
