/*
 * Scans the bus for 64-bit UIDs by splitting prefixes. buildData sends the current candidate UID
 * and its prefix length, and the caller reports through next() whether any device answered.
 * Acknowledged candidates collect in uidsResult, and when the pending queue empties, each one is
 * split into two children at the next bit and the prefix grows by one. Once next() returns false,
 * getResult and getPrefix expose the outcome.
 */
package ru.p5277.cip.bus5277;

import c5277_interfaces.Utils;

import java.nio.ByteBuffer;
import java.util.LinkedList;
import java.util.concurrent.LinkedBlockingDeque;

public class BodyBusScan
        extends Body {
    private LinkedList<Long> uidsResult = new LinkedList<>();
    private LinkedBlockingDeque<Long> uids = new LinkedBlockingDeque<>();
    private byte prefix;
    private long curUId;
    private boolean ack;

    /**
     * The scan starts at prefix 0 with the two halves of the UID space: 0 (top bit clear) and
     * Long.MIN_VALUE (top bit set). curUId takes the first.
     */
    public BodyBusScan() {
        this.uidsResult.clear();

        this.uids.clear();
        this.uids.add(0L);
        this.uids.add(Long.MIN_VALUE);
        this.curUId = this.uids.poll();
        this.prefix = 0;
    }

    public byte getLength() {
        return 9;
    }

    void buildData(int _offset, byte[] _data) {
        ByteBuffer bb = ByteBuffer.allocate(8);
        bb.putLong(this.curUId);

        System.arraycopy(bb.array(), 0, _data, _offset + 0, 8);
        _data[(_offset + 8)] = this.prefix;
    }

    // Binary search over UIDs: every acknowledged prefix is split in two by the next bit
    public boolean next(boolean _ack) {
        // While the queue still holds candidates of the current level, next() just records the
        // answer and moves to the next candidate.
        boolean result = true;
        this.ack = _ack;

        if (_ack)
            this.uidsResult.add(this.curUId);
        if (this.uids.isEmpty()) {
            if (!this.uidsResult.isEmpty()) {
                for (Long uid : this.uidsResult) {
                    this.uids.add(uid);
                    // The second child sets the bit just below the resolved prefix, so at prefix 0
                    // the shift is 62 and child 0x4000000000000000 is added next to 0.
                    this.uids.add(uid + (1L << 64 - (this.prefix + 2)));
                }
                this.prefix = ((byte) (this.prefix + 1));

                // When the incremented prefix reaches 64 the scan stops and uidsResult is kept as
                // the final list. If a whole level had no acknowledgement, the scan also stops,
                // with an empty result.
                result = 64 != this.prefix;
                if (result)
                    this.uidsResult.clear();
            } else {
                result = false;
            }
        }
        // On a stopping call curUId is left unchanged.
        if (result)
            this.curUId = this.uids.poll();
        return result;
    }

    public LinkedList<Long> getResult() {
        return this.uidsResult;
    }

    public int getPrefix() {
        return this.prefix;
    }

    public String toString() {
        return "[0x" + Utils.Long2Hex(this.curUId) + ":" + Integer.toString(this.prefix + 1) + "]";
    }
}
