/*
 * Body for an interface exchange made of a transmit length, a receive length, a timeout and
 * optional bytes to send. A 4-byte header is followed by the data when present, so the length is 4
 * plus the data length.
 */
package ru.p5277.cip.bus5277;

import c5277_interfaces.Utils;

public class BodyIfaceComm
extends Body {
    private int txLen;
    private int rxLen;
    private int timeout;
    private byte[] data;

    /**
     * Without data, nothing follows the 4-byte header.
     */
    public BodyIfaceComm(int _txLen, int _rxLen, int _timeout)
    {
        this.txLen = _txLen;
        this.rxLen = _rxLen;
        this.timeout = _timeout;
    }

    /**
     * The data array is stored by reference, not copied.
     */
    public BodyIfaceComm(int _txLen, int _rxLen, int _timeout, byte[] _data) {
        this.txLen = _txLen;
        this.rxLen = _rxLen;
        this.timeout = _timeout;
        this.data = _data;
    }

    public byte getLength()
    {
        return (byte) (4 + (null == this.data ? 0 : this.data.length));
    }

    void buildData(int _offset, byte[] _data) {
        _data[(_offset + 0)] = ((byte)this.txLen);
        _data[(_offset + 1)] = ((byte)this.rxLen);
        // Timeout is sent halved, as a big-endian word
        _data[(_offset + 2)] = ((byte) (this.timeout / 2 / 256));
        // For example, timeout 1000 halves to 500 = 0x01F4 and is written as 0x01 then 0xF4. An
        // odd timeout loses its last unit, so 1001 also gives 500.
        _data[(_offset + 3)] = ((byte) (this.timeout / 2 & 0xFF));

        if (null != this.data)
            System.arraycopy(this.data, 0, _data, _offset + 4, this.data.length);
    }

    public int getTxLen()
    {
        return this.txLen;
    }

    public int getRxLen()
    {
        return this.rxLen;
    }

    /**
     * Returns the timeout as given, before halving.
     */
    public int getTimeout() {
        return this.timeout;
    }

    public String toString() {
        return "Tx:" + Integer.toString(this.txLen) + ", rx:" + Integer.toString(this.rxLen) + ", timeout:" + Integer.toString(this.timeout) + (null != this.data ? "[" + Utils.Bytes2Hex(this.data, 0, this.data.length) + "]" : "");
    }
}
