/*
 * Single-byte body holding a CRC8 value; only its low 8 bits are sent, and toString prints it as
 * hex.
 */
package ru.p5277.cip.bus5277;

import c5277_interfaces.Utils;

public class BodyBldrDone
extends Body {
    private int crc;

    public BodyBldrDone(int _crc) {
        this.crc = _crc;
    }

    public byte getLength() {
        return 1;
    }

    void buildData(int _offset, byte[] _data) {
        _data[_offset] = ((byte)this.crc);
    }

    public String toString() {
        return "CRC8:0x" + Utils.Byte2Hex(this.crc);
    }
}
