/*
 * Tests Bus5277Packet framing. Requests are built by bus address or by 8-byte UID, and answers are
 * parsed from a Packet, including one that starts at an offset inside a larger buffer. Frames with
 * a bad CRC, a wrong length byte, a wrong size or an unknown code are refused, as are an
 * out-of-range address and a short UID. withCrc appends CRC81w over the given bytes, so each
 * expected frame can be written out byte by byte.
 */
package ru.p5277.cip.bus5277;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import c5277_interfaces.Packet;
import c5277_interfaces.Utils;

import org.junit.jupiter.api.Test;

import ru.p5277.cip.bus5277.enums.EFunc;
import ru.p5277.cip.bus5277.enums.EResp;

class Bus5277PacketTest {
    private static byte[] withCrc(int... _bytes) {
        byte[] frame = new byte[_bytes.length + 1];
        for (int i = 0; i < _bytes.length; i++)
            frame[i] = (byte) _bytes[i];
        frame[_bytes.length] = Utils.CRC81w(frame, 0, _bytes.length);
        return frame;
    }

    @Test
    void buildsBothFormsAndParsesAnAnswer() throws Exception {
        Bus5277Packet byAddr = new Bus5277Packet(EFunc.DATA_READ, 5, new BodyData(2, 3));
        // The address comes first, then the total frame length including the CRC (6), then the
        // function code, the body and the CRC.
        assertArrayEquals(withCrc(5, 6, 0x03, 2, 3), byAddr.getData());
        assertEquals(6, byAddr.getLength());

        Bus5277Packet byUid = new Bus5277Packet(EFunc.INFO, new byte[]{1, 2, 3, 4, 5, 6, 7, 8});
        // In the UID form, 0x7F takes the address's place and the length is 12 (3 header bytes, 8
        // UID bytes, CRC); getDstAddr then gives -1.
        assertArrayEquals(withCrc(0x7F, 12, 0x41, 1, 2, 3, 4, 5, 6, 7, 8), byUid.getData());
        assertEquals(-1, byUid.getDstAddr());

        // Response code 0x87 is parsed as EResp.NO_DATA with no function. The three bytes between
        // the code and the CRC become a BodyRaw.
        Bus5277Packet answer = new Bus5277Packet(new Packet(withCrc(5, 7, 0x87, 9, 8, 7)));
        assertEquals(EResp.NO_DATA, answer.getResp());
        assertNull(answer.getFunction());
        assertEquals(5, answer.getDstAddr());
        assertArrayEquals(new byte[]{9, 8, 7}, ((BodyRaw) answer.getBody()).getData());
        // an answer read from the middle of a buffer, as the gateway's inline answers are
        byte[] inline = new byte[]{4, 5, 4, (byte) 0x80, 0};
        // The CRC covers only indexes 1 to 3; the byte at index 0 lies outside the frame passed as
        // offset 1, length 4.
        inline[4] = Utils.CRC81w(inline, 1, 3);
        assertEquals(EResp.OK, new Bus5277Packet(new Packet(inline, 1, 4)).getResp());
    }

    @Test
    void refusesBadCrcSizeAndCode() {
        byte[] badCrc = withCrc(5, 4, 0x80);
        // Flipping the low bit of the CRC byte is enough to refuse the frame.
        badCrc[3] ^= 1;
        assertThrows(Exception.class, () -> new Bus5277Packet(new Packet(badCrc)));
        // The length byte says 3, but the frame is 4 bytes long.
        assertThrows(Exception.class, () -> new Bus5277Packet(new Packet(withCrc(5, 3, 0x80))));
        assertThrows(Exception.class, () -> new Bus5277Packet(new Packet(new byte[41])));
        // Codes 0x30 and 0xF0 are refused with UnsupportedOperationException, not with a general
        // parse failure.
        assertThrows(UnsupportedOperationException.class, () -> new Bus5277Packet(new Packet(withCrc(5, 4, 0x30))));
        assertThrows(UnsupportedOperationException.class, () -> new Bus5277Packet(new Packet(withCrc(5, 4, 0xF0))));
        // Address 128 is refused, and so is a 7-byte UID.
        assertThrows(Exception.class, () -> new Bus5277Packet(EFunc.INFO, 128));
        assertThrows(Exception.class, () -> new Bus5277Packet(EFunc.INFO, new byte[7]));
    }
}
