/* Stand-in for the host program's SDK, written from its callers in this library. */
package c5277_interfaces;

import java.util.HexFormat;

public class Utils {
    private static final HexFormat HEX = HexFormat.of().withUpperCase();

    /**
     * The 1-Wire (Dallas/Maxim) CRC-8: polynomial x^8 + x^5 + x^4 + 1, reflected, starting at 0.
     */
    public static byte CRC81w(byte[] _data, int _offset, int _length) {
        int crc = 0;
        for (int i = _offset; i < _offset + _length; i++) {
            crc ^= _data[i] & 0xFF;
            for (int bit = 0; bit < 8; bit++)
                crc = (0 != (crc & 0x01)) ? (crc >>> 1) ^ 0x8C : crc >>> 1;
        }
        return (byte) crc;
    }

    public static byte[] parseHexBinary(String _hex) {
        return HexFormat.of().parseHex(_hex);
    }

    public static String printHexBinary(byte[] _data) {
        return HEX.formatHex(_data);
    }

    public static String Bytes2Hex(byte[] _data) {
        return HEX.formatHex(_data);
    }

    public static String Bytes2Hex(byte[] _data, int _offset, int _length) {
        return HEX.formatHex(_data, _offset, _offset + _length);
    }

    public static String Byte2Hex(int _value) {
        return HEX.toHexDigits((byte) _value);
    }

    public static String Long2Hex(long _value) {
        return HEX.toHexDigits(_value);
    }
}
