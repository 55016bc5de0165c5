/*
 * Body carrying a single bus address byte; only the low 8 bits of addr are written.
 */
package ru.p5277.cip.bus5277;

public class BodyAddr
extends Body {
    protected int addr;

    public BodyAddr(int _addr) {
        this.addr = _addr;
    }

    public byte getLength() {
        return 1;
    }

    void buildData(int _offset, byte[] _data) {
        _data[(_offset + 0)] = ((byte)this.addr);
    }

    public int getAddr() {
        return this.addr;
    }
}
