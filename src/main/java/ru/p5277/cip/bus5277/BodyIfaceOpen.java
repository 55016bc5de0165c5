/*
 * Two-byte body that opens an interface, made of the interface type's id byte and the interface
 * number.
 */
package ru.p5277.cip.bus5277;

import c5277_interfaces.enums.EInterfaceType;

public class BodyIfaceOpen
extends Body {
    protected EInterfaceType type;
    protected byte num;

    public BodyIfaceOpen(EInterfaceType _type, byte _num)
    {
        this.type = _type;
        this.num = _num;
    }

    public byte getLength() {
        return 2;
    }

    void buildData(int _offset, byte[] _data) {
        // Only the low 8 bits of the type id are written, and a null type throws
        // NullPointerException here.
        _data[(_offset + 0)] = ((byte)this.type.getId());
        _data[(_offset + 1)] = this.num;
    }

    public EInterfaceType getType() {
        return this.type;
    }

    public byte getNum()
    {
        return this.num;
    }

    public String toString() {
        return this.type.toString() + "[" + Integer.toString(this.num) + "]";
    }
}
