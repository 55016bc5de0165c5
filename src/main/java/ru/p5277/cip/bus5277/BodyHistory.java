/*
 * Parses a history record from a reply: a 5-byte uptime at reading, a 5-byte event time, a flags
 * and type octet, then the payload as a BodyRaw. It only parses, so buildData writes nothing, and
 * getLength is fixed at 14 whatever the payload size.
 */
package ru.p5277.cip.bus5277;

import java.nio.ByteBuffer;

import ru.p5277.cip.bus5277.enums.EHistoryType;

public class BodyHistory
        extends Body {
    public static final int LENGTH = 14;
    private long uptime;
    private long eventTime;
    private long timeDelta;
    private EHistoryType eht;
    private BodyRaw bodyRaw;
    private boolean overflow;

    public BodyHistory(byte[] _data, int _offset)
            throws Exception {
        ByteBuffer bb = ByteBuffer.allocate(8);
        bb.put((byte) 0);
        bb.put((byte) 0);
        bb.put((byte) 0);
        bb.put(_data, _offset + 0, 5);
        bb.flip();
        // Both times are 5-byte big-endian counters padded to a long and doubled.
        this.uptime = (bb.getLong() * 2L);

        bb = ByteBuffer.allocate(8);
        bb.put((byte) 0);
        bb.put((byte) 0);
        bb.put((byte) 0);
        bb.put(_data, _offset + 5, 5);
        bb.flip();
        this.eventTime = (bb.getLong() * 2L);
        // timeDelta is how long before the reading the event happened on the device clock.
        // toString subtracts it from the host's current time to estimate when the event occurred.
        this.timeDelta = (this.uptime - this.eventTime);

        // Bit 7: overflow flag, bits 4-6: data length, bits 0-3: event type
        int octet = _data[(_offset + 10)] & 0xFF;
        this.overflow = (0 != (octet & 0x80));
        this.eht = EHistoryType.fromInt(octet & 0xF);

        // For example, octet 0x35 gives overflow false, type value 5 and data length 3.
        int dataLength = (octet & 0x70) >> 4;
        // EVENT_BD records carry 8 extra bytes on top of the 3-bit length field, so their payload
        // is 8 to 15 bytes.
        dataLength += (EHistoryType.EVENT_BD == this.eht ? 8 : 0);
        // With a zero length, bodyRaw stays null and toString omits it.
        if (0 != dataLength)
            this.bodyRaw = new BodyRaw(_data, _offset + 11, dataLength);
    }

    public byte getLength() {
        return LENGTH;
    }

    void buildData(int _offset, byte[] _data) {
    }

    public long getEventTime() {
        return this.eventTime;
    }

    public long getUptime() {
        return this.uptime;
    }

    public EHistoryType getType() {
        return this.eht;
    }

    public boolean isOverflow() {
        return this.overflow;
    }

    public BodyRaw getBodyRaw() {
        return this.bodyRaw;
    }

    public String toString() {
        return Long.toString(System.currentTimeMillis() - this.timeDelta) + ", " + this.eht + (null == this.bodyRaw ? "" : this.bodyRaw.toString());
    }
}
