/*
 * Tests BodyRaw as a cursor over a byte array: each put or get moves on to the next position,
 * reset goes back to the start, and isEmpty becomes true once every byte is used. One test writes
 * three SDNF values (a float, a numeric string and null) and reads them back. The other reads
 * big-endian words and ints, an uptime and percents, then writes flags into the last byte.
 */
package ru.p5277.cip.bus5277;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class BodyRawTest {
    @Test
    void sdnfGoesBothWays() {
        BodyRaw raw = new BodyRaw(new byte[6], 0, 6);
        raw.putSdnf(-3.07F);
        raw.putSdnf("6.99997");
        raw.putSdnf((Float) null);
        assertArrayEquals(new byte[]{3, (byte) 0x87, 7, 0, 0, (byte) 0xFF}, raw.getData());
        raw.reset();
        assertEquals(-3.07F, raw.getSdnf(), 0.0001F);
        // The string "6.99997" reads back as 7.0 within the tolerance.
        assertEquals(7.0F, raw.getSdnf(), 0.0001F);
        assertNull(raw.getSdnf());
        assertTrue(raw.isEmpty());
    }

    @Test
    void readsWordsIntsUptimePercentsAndWritesFlags() {
        byte[] data = {0x01, 0x02, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, 0, 0, 0, 1, 0, (byte) 150, 99, 0};
        BodyRaw raw = new BodyRaw(data, 0, data.length);
        // The bytes 0x01, 0x02 read as 1 * 256 + 2 = 258, so words are big-endian; four 0xFF bytes
        // read as -1.
        assertEquals(258, raw.getWord());
        assertEquals(-1L, raw.getInt());
        assertEquals(512L, raw.getUptime());
        assertEquals(100, raw.getPerc());
        assertEquals(99, raw.getPerc());
        // The flags true, false, true set bits 0 and 2, which gives 5 in byte 13.
        raw.putByte(true, false, true);
        assertEquals(5, raw.getData()[13]);
        assertTrue(raw.isEmpty());
    }
}
