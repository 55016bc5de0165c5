/*
 * Body wrapping a whole Bus5277Packet: its payload is the packet's getData() bytes, and its length
 * is that array's length cast to a byte.
 */
package ru.p5277.cip.bus5277;

public class BodyComm
extends Body {
    Bus5277Packet packet;

    public BodyComm(Bus5277Packet _packet) {
        this.packet = _packet;
    }

    public byte getLength() {
        return (byte) this.packet.getData().length;
    }

    void buildData(int _offset, byte[] _data) {
        System.arraycopy(this.packet.getData(), 0, _data, _offset, this.packet.getData().length);
    }

    public String toString() {
        return this.packet.toString();
    }
}
