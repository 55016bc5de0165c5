/*
 * Parses a device information reply whose first two big-endian bytes are a magic value that
 * selects the layout. The normal layout (21 bytes) ends with the bootloader version and a 5-byte
 * uptime. The bootloader layout (19 bytes) ends instead with an error counter, the bootloader
 * version, a block count and the flash page size. bldrMode records which layout was read and
 * drives getLength and toString. The class only parses, so buildData writes nothing.
 */
package ru.p5277.cip.bus5277;

import c5277_interfaces.Utils;

import java.nio.ByteBuffer;

public class BodyInfo
        extends Body {
    public static final int LENGTH = 21;
    public static final int LENGTH_BLDR = 19;
    public static final int MAGIC = 21111;
    public static final int MAGIC_BLDR = 30546;
    private int devTypeId;
    private long serial;
    private int pcbVersion;
    private int fwVersion;
    private int bldrVersion;
    private int busAddr;
    private long uptime;
    private boolean bldrMode = false;
    private int bldrErrCntr;
    private int bldrBlocksQnt;
    private int bldrFlashPagesize;

    public BodyInfo(byte[] _data, int _offset)
            throws Exception {
        // Anything other than MAGIC or MAGIC_BLDR throws before any field is set.
        int magic = (_data[(_offset + 0)] & 0xFF) * 256 + (_data[(_offset + 1)] & 0xFF);
        if (magic == MAGIC_BLDR)
            this.bldrMode = true;
        else if (magic != MAGIC) {
            throw new Exception("Wrong MAGIC");
        }
        this.devTypeId = ((_data[(_offset + 2)] & 0xFF) * 256 + (_data[(_offset + 3)] & 0xFF));

        ByteBuffer bb = ByteBuffer.allocate(8);
        // Bytes 4 to 11 are the 64-bit serial, big-endian.
        bb.put(_data, _offset + 4, 8);
        bb.flip();
        this.serial = bb.getLong();

        // Fields shared by both layouts are the pcb version at byte 12, the firmware version at 13
        // and the bus address at 14, each unsigned 0..255.
        this.pcbVersion = (_data[(_offset + 12)] & 0xFF);
        this.fwVersion = (_data[(_offset + 13)] & 0xFF);
        this.busAddr = (_data[(_offset + 14)] & 0xFF);

        // From byte 15 on the layouts differ, so the same index holds different fields in each
        // mode.
        if (this.bldrMode) {
            this.bldrErrCntr = (_data[(_offset + 15)] & 0xFF);
            this.bldrVersion = (_data[(_offset + 16)] & 0xFF);
            this.bldrBlocksQnt = (_data[(_offset + 17)] & 0xFF);
            // The page size is sent in units of 8, so a byte of 16 means 128.
            this.bldrFlashPagesize = ((_data[(_offset + 18)] & 0xFF) * 8);
        } else {
            this.bldrVersion = (_data[(_offset + 15)] & 0xFF);

            bb = ByteBuffer.allocate(8);
            bb.put((byte)0);
            bb.put((byte)0);
            bb.put((byte)0);
            bb.put(_data, _offset + 16, 5);
            bb.flip();
            // Uptime is bytes 16 to 20 doubled. In bootloader mode it stays 0, and the
            // bootloader-only fields stay 0 in normal mode.
            this.uptime = (bb.getLong() * 2L);
        }
    }

    public byte getLength() {
        return (byte) (this.bldrMode ? LENGTH_BLDR : LENGTH);
    }

    void buildData(int _offset, byte[] _data) {
    }

    public int getBusAddr() {
        return this.busAddr;
    }

    public long getSerial() {
        return this.serial;
    }

    public int getDevTypeId() {
        return this.devTypeId;
    }
    public int getPcbVersion() {
        return this.pcbVersion;
    }

    public int getFwVersion()
    {
        return this.fwVersion;
    }

    public int getBldrVersion() {
        return this.bldrVersion;
    }

    public long getUptime() {
        return this.uptime;
    }

    public int getBldrErrCntr() {
        return this.bldrErrCntr;
    }

    public int getBldrBlocksQnt() {
        return this.bldrBlocksQnt;
    }

    public int getBldrFlashPagesize() {
        return this.bldrFlashPagesize;
    }

    public boolean isBldrMode() {
        return this.bldrMode;
    }

    public String toString() {
        // The type is printed as 65536 plus the id, so id 5 shows as 65541.
        String result = "addr:" + Integer.toString(this.busAddr) + ", type:" + Integer.toString(65536 + this.devTypeId) + ", ser:" + Utils.Long2Hex(this.serial) + ", pcb_v:" + Integer.toString(this.pcbVersion) + ", fw_v:" + Integer.toString(this.fwVersion);
        if (isBldrMode())
            result = result + " [BLDR MODE err:" + Integer.toString(this.bldrErrCntr) + ", blocks:" + Integer.toString(this.bldrBlocksQnt) + ", pagesize:" + Integer.toString(this.bldrFlashPagesize) + "]";
        else {
            result = result + ", uptime:" + Long.toString(this.uptime);
        }
        return result;
    }
}
