/*
 * Body for writing one block: a flash block number byte, a buffer block number byte, then a fixed
 * 16-byte payload, 18 bytes in all.
 */
package ru.p5277.cip.bus5277;

import c5277_interfaces.Utils;

import java.security.SecureRandom;

public class BodyBldrWrite
        extends Body {
    private byte[] data;
    private int flashBlockNum;
    private int bufferBlockNum;

    public BodyBldrWrite(byte[] _data, int _offset, int _length, int _flashBlockNum, int _bufferBlockNum)
            throws Exception {
        this.flashBlockNum = _flashBlockNum;
        this.bufferBlockNum = _bufferBlockNum;
        this.data = new byte[16];
        // A short block is padded with random bytes up to 16 bytes
        if (_length < 16)
            new SecureRandom().nextBytes(this.data);
        // The payload is always 16 bytes whatever _length is, and a _length above 16 makes this
        // copy throw.
        System.arraycopy(_data, _offset, this.data, 0, _length);
    }

    public byte getLength() {
        return (byte) (2 + this.data.length);
    }

    /**
     * Writes both block numbers as their low 8 bits and then the 16 payload bytes, so the target
     * array needs getLength() free bytes from offset.
     */
    void buildData(int offset, byte[] data) {
        data[offset++] = ((byte) this.flashBlockNum);
        data[offset++] = ((byte) this.bufferBlockNum);
        System.arraycopy(this.data, 0, data, offset, this.data.length);
    }

    public byte[] getData() {
        return this.data;
    }

    public String toString() {
        return "0x" + Utils.Byte2Hex(this.flashBlockNum) + ":0x" + Utils.Byte2Hex(this.bufferBlockNum);
    }
}
