/*
 * Holds a byte payload and a cursor for reading or writing it field by field. Each field method
 * starts at position and advances it by the field width, so calls must follow the field order of
 * the payload. reset rewinds the cursor to 0, and isEmpty reports when it has reached the end.
 * Going past the end throws from the array access or ByteBuffer.put.
 */
package ru.p5277.cip.bus5277;

import c5277_interfaces.Utils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.ByteBuffer;

public class BodyRaw
extends Body {
    protected byte[] data;
    private int position = 0;

    /**
     * Leaves data null for subclasses to fill in, and isEmpty treats null data as empty.
     */
    protected BodyRaw()
    {
    }

    /**
     * Copies the slice, so the source array can be reused afterwards.
     */
    public BodyRaw(byte[] _data, int _offset, int _length)
    {
        this.data = new byte[_length];
        System.arraycopy(_data, _offset, this.data, 0, _length);
    }

    public byte getLength() {
        return (byte) this.data.length;
    }

    void buildData(int _offset, byte[] _data) {
        System.arraycopy(this.data, 0, _data, _offset, this.data.length);
    }

    public byte[] getData() {
        return this.data;
    }

    public void reset() {
        this.position = 0;
    }

    /**
     * Returns the next byte as an unsigned value, 0..255.
     */
    public int getByte() {
        return this.data[(this.position++)] & 0xFF;
    }

    public void putByte(int _value) {
        this.data[(this.position++)] = ((byte)_value);
    }

    /**
     * Parses a decimal string and casts it to a byte, so "255" and "-1" store the same byte.
     */
    public void putByte(String _value)
    {
        this.data[(this.position++)] = ((byte) Integer.parseInt(_value));
    }

    // The first flag is the most significant bit
    public void putByte(boolean... _bits)
    {
        // For example, putByte(true, false, true) gives binary 101 = 5.
        int pos = _bits.length - 1;
        int value = 0;
        for (boolean bit : _bits) {
            if (bit)
                value += (1 << pos);
            pos--;
        }
        putByte(value);
    }

    public int getPerc()
    {
        int tmp = getByte();
        // Values are capped at 100, so a byte of 150 reads as 100.
        return tmp < 100 ? tmp : 100;
    }

    public long getUptime()
    {
        ByteBuffer bb = ByteBuffer.allocate(8);
        bb.put((byte)0);
        bb.put((byte)0);
        bb.put((byte)0);
        bb.put(this.data, this.position, 5);
        bb.flip();
        this.position += 5;

        return bb.getLong() * 2L;
    }

    /**
     * Reads 4 signed big-endian bytes, and the int is sign-extended into the long, so FF FF FF FF
     * gives -1.
     */
    public long getInt() {
        ByteBuffer bb = ByteBuffer.allocate(4);
        bb.put(this.data, this.position, 4);
        bb.flip();
        this.position += 4;

        return bb.getInt();
    }

    public long getLong()
    {
        ByteBuffer bb = ByteBuffer.allocate(8);
        bb.put(this.data, this.position, 8);
        bb.flip();
        this.position += 8;

        return bb.getLong();
    }

    public int getWord()
    {
        // Unsigned big-endian 16-bit value, 0..65535, read high byte first.
        return (this.data[(this.position++)] & 0xFF) * 256 + (this.data[(this.position++)] & 0xFF);
    }

    // High octet: integer part; low octet: hundredths plus sign bit 0x80; 0xFF means no value
    public Float getSdnf()
    {
        int octetH = this.data[(this.position++)] & 0xFF;
        int octetL = this.data[(this.position++)] & 0xFF;
        if (octetL == 255)
            return null;
        // For example, 0x05 0x82 gives -(5 + 2/100) = -5.02.
        return ((octetH + (octetL & 0x7F) / 100.0F) * (0 == (octetL & 0x80) ? 1 : -1));
    }

    public void putSdnf(Float _value)
    {
        if (null == _value) {
            // null is written as 0x00 0xFF, which getSdnf reads back as null.
            this.data[(this.position++)] = 0;
            this.data[(this.position++)] = -1;
        } else {
            // The magnitude is taken in hundredths and rounded half up, so -5.02 gives 502,
            // written as 5 and then 2 with 0x80 set.
            int value = new BigDecimal(Math.abs(_value) * 100.0F).setScale(2, RoundingMode.HALF_UP).intValue();
            this.data[(this.position++)] = ((byte)(value / 100));
            this.data[(this.position++)] = ((byte)(value % 100 | (_value >= 0.0F ? 0 : 128)));
        }
    }

    public void putSdnf(String _value)
    {
        putSdnf(Float.valueOf(_value));
    }

    /**
     * Returns a copy of the next _length bytes.
     */
    public byte[] getPart(int _length) {
        byte[] result = new byte[_length];
        System.arraycopy(this.data, this.position, result, 0, _length);
        this.position += _length;
        return result;
    }

    public boolean isEmpty()
    {
        return (this.position >= (null == this.data ? 0 : this.data.length));
    }

    public String toString() {
        return "[" + Utils.Bytes2Hex(this.data) + "]";
    }
}
