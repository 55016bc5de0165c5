/*
 * Stand-in for the 5277 bus line: an Interface whose far end is a simulated 5277 gateway with
 * simulated devices on its bus, and an RS485 peer that echoes. It is the far end, so it reads and
 * writes the frames as raw bytes itself; every answer is computed from the request and the
 * simulated state. Small and plain: no timing model.
 */
package standin;

import c5277_interfaces.Packet;
import c5277_interfaces.Utils;
import c5277_interfaces.enums.EInterfaceType;
import c5277_interfaces.enums.EProcResult;
import c5277_interfaces.interfaces.Interface;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class StandinBusLine extends Interface {
    // Function codes
    private static final int INFO = 0x01, ADDR_SET = 0x02, DATA_READ = 0x03, COMMAND_EXEC = 0x06, HISTORY_PULL = 0x07,
            EXTRASCAN = 0x08, TIMESYNC = 0x09, DISCOVERY = 0x0A, COMM = 0x10, IFACE_OPEN = 0x11, IFACE_COMM = 0x12,
            IFACE_CLOSE = 0x14, BUFFER_READ = 0x15, BUFFER_WRITE = 0x16, BLDR_MODE = 0x20, BLDR_WRITE = 0x21,
            BLDR_DONE = 0x22, RESTART = 0x3A, RESET = 0x3B, FULL_RESET = 0x3C, UID_SCAN = 0x40;
    // Response codes
    private static final int OK = 0x80, NO_ANSWER = 0x81, ILLEGAL_FUNCTION = 0x83, INVALIDATE = 0x85, NO_DATA = 0x87,
            ILLEGAL_CHANNEL = 0x89;
    private static final byte[] NONE = new byte[0];

    /**
     * A history record waiting in a device: when it happened (this machine's clock), its type
     * (CMD 0, BUTTON 1, EVENT 3, START 4) and its data.
     */
    public static class Record {
        private final long time;
        private final int type;
        private final byte[] data;

        public Record(long _time, int _type, byte[] _data) {
            time = _time;
            type = _type;
            data = _data;
        }
    }

    /**
     * A device on the bus (the gateway itself is one at address 0). Its flash is 4 pages of 32
     * bytes; a bootloader version of 0xFF means it has none.
     */
    public static class Device {
        public int addr;
        public final long uid;
        public final int devTypeId, fwVersion, bldrVersion, channels;
        public final int blocks = 4, pageSize = 32;
        public final byte[] flash = new byte[blocks * pageSize];
        public byte[] data = NONE;
        public final LinkedList<Record> history = new LinkedList<>();
        public final List<byte[]> roms = new ArrayList<>();
        public byte[] lastCommand;
        public boolean bldrMode;
        private final long bootTime = System.currentTimeMillis() - 3_600_000L;

        public Device(int _addr, long _uid, int _devTypeId, int _fwVersion, int _bldrVersion, int _channels) {
            addr = _addr;
            uid = _uid;
            devTypeId = _devTypeId;
            fwVersion = _fwVersion;
            bldrVersion = _bldrVersion;
            channels = _channels;
        }

        /**
         * Uptime at _time, in units of 2 ms, as 5 big-endian bytes.
         */
        private void putUptime(ByteBuffer _bb, long _time) {
            long uptime = (_time - bootTime) / 2;
            for (int i = 4; i >= 0; i--)
                _bb.put((byte) (uptime >> (8 * i)));
        }

        private byte[] info() {
            ByteBuffer bb = ByteBuffer.allocate(bldrMode ? 19 : 21);
            bb.putShort((short) (bldrMode ? 0x7752 : 0x5277)).putShort((short) devTypeId).putLong(uid);
            bb.put((byte) 10).put((byte) fwVersion).put((byte) addr);
            if (bldrMode)
                bb.put((byte) 0).put((byte) bldrVersion).put((byte) blocks).put((byte) (pageSize / 8));
            else {
                bb.put((byte) bldrVersion);
                putUptime(bb, System.currentTimeMillis());
            }
            return bb.array();
        }

        private byte[] answer(int _code, byte[] _body) {
            long now = System.currentTimeMillis();
            switch (_code) {
                case INFO:
                    return frame(addr, OK, info());
                case ADDR_SET:
                    addr = _body[0];
                    return frame(addr, OK, NONE);
                case RESTART:
                case RESET:
                case FULL_RESET:
                    return frame(addr, OK, NONE);
                case DATA_READ: {
                    int from = Math.min(_body[0], data.length), to = Math.min(from + _body[1], data.length);
                    ByteBuffer bb = ByteBuffer.allocate(5 + to - from);
                    putUptime(bb, now);
                    return frame(addr, OK, bb.put(data, from, to - from).array());
                }
                case HISTORY_PULL: {
                    // 1 drops the record sent last, 0 asks for it again
                    if (1 == _body[0])
                        history.poll();
                    Record record = history.peek();
                    ByteBuffer bb = ByteBuffer.allocate((null == record) ? 5 + data.length : 11 + record.data.length);
                    putUptime(bb, now);
                    if (null == record)
                        return frame(addr, NO_DATA, bb.put(data).array());
                    putUptime(bb, record.time);
                    bb.put((byte) (record.data.length << 4 | record.type)).put(record.data);
                    return frame(addr, OK, bb.array());
                }
                case COMMAND_EXEC:
                    // command, channel - 1, parameter
                    if ((_body[1] & 0xFF) >= channels)
                        return frame(addr, ILLEGAL_CHANNEL, NONE);
                    lastCommand = _body;
                    return frame(addr, OK, NONE);
                case BLDR_MODE:
                    if (0xFF == bldrVersion)
                        return frame(addr, ILLEGAL_FUNCTION, NONE);
                    bldrMode = true;
                    return frame(addr, OK, NONE);
                case BLDR_WRITE:
                    // block, part, 16 bytes
                    System.arraycopy(_body, 2, flash, _body[0] * pageSize + _body[1] * 16, 16);
                    return frame(addr, OK, NONE);
                case BLDR_DONE:
                    if (Utils.CRC81w(flash, 0, flash.length) != _body[0])
                        return frame(addr, INVALIDATE, NONE);
                    bldrMode = false;
                    return frame(addr, OK, NONE);
                case DISCOVERY: {
                    // counter k, 8 bytes: answers k + 1 and ROM k, then 64 once all are given
                    byte[] reply = new byte[9];
                    int counter = _body[0];
                    reply[0] = (byte) ((counter < roms.size()) ? counter + 1 : 64);
                    if (counter < roms.size())
                        System.arraycopy(roms.get(counter), 0, reply, 1, 8);
                    return frame(addr, OK, reply);
                }
                default:
                    return frame(addr, ILLEGAL_FUNCTION, NONE);
            }
        }
    }

    public final List<Device> devices = new ArrayList<>();
    public final Device gateway = new Device(0, 0x5277000000000001L, 1, 10, 0xFF, 0);
    /**
     * Seconds since the epoch that the last TIMESYNC gave, and the body of the last IFACE_OPEN.
     */
    public long syncedTime;
    public byte[] openedIface;
    private final byte[] buffer = new byte[256];
    private byte[] queued = NONE;
    private int queuedPos = 0;

    public StandinBusLine(long _timeout) {
        super(EInterfaceType.BUS5277, new HashMap<>(), _timeout);
    }

    public EProcResult connect(HashMap<Integer, String> _params) {
        getConnected().set(true);
        return EProcResult.OK;
    }

    public EProcResult disconnect() {
        getConnected().set(false);
        return EProcResult.OK;
    }

    /**
     * A request is a whole frame for the gateway, and its answer is queued; then _expectedSize bytes
     * are taken from the queue, or TIMEOUT comes back when fewer are there.
     */
    public synchronized Packet communicate(Packet _request, int _expectedSize, long _timeout, boolean _silent) {
        if (null != _request) {
            int from = _request.getOffset();
            byte[] answer = gatewayAnswer(Arrays.copyOfRange(_request.getData(), from, from + _request.getLength()));
            queued = (null == answer) ? NONE : answer;
            queuedPos = 0;
        }
        if (queued.length - queuedPos < _expectedSize)
            return new Packet(EProcResult.TIMEOUT);
        Packet result = new Packet(Arrays.copyOfRange(queued, queuedPos, queuedPos + _expectedSize));
        queuedPos += _expectedSize;
        result.setResult(EProcResult.OK);
        return result;
    }

    private static boolean valid(byte[] _frame) {
        return _frame.length >= 4 && (_frame[1] & 0xFF) == _frame.length
                && Utils.CRC81w(_frame, 0, _frame.length - 1) == _frame[_frame.length - 1];
    }

    private static byte[] frame(int _addr, int _code, byte[] _body) {
        byte[] frame = new byte[4 + _body.length];
        frame[0] = (byte) _addr;
        frame[1] = (byte) frame.length;
        frame[2] = (byte) _code;
        System.arraycopy(_body, 0, frame, 3, _body.length);
        frame[frame.length - 1] = Utils.CRC81w(frame, 0, frame.length - 1);
        return frame;
    }

    private byte[] gatewayAnswer(byte[] _frame) {
        if (!valid(_frame) || 0 != _frame[0])
            return null;
        byte[] body = Arrays.copyOfRange(_frame, 3, _frame.length - 1);
        switch (_frame[2] & 0xFF) {
            case INFO:
                return frame(0, OK, gateway.info());
            case RESTART:
            case RESET:
            case FULL_RESET:
            case IFACE_CLOSE:
                return frame(0, OK, NONE);
            case TIMESYNC:
                syncedTime = ByteBuffer.wrap(body).getInt() & 0xFFFFFFFFL;
                return frame(0, OK, NONE);
            case EXTRASCAN: {
                // One bit per bus address, address 0 is bit 0x80 of byte 0
                byte[] bits = new byte[16];
                for (Device device : devices)
                    if (!device.history.isEmpty())
                        bits[device.addr >> 3] |= 0x80 >> (device.addr & 7);
                return frame(0, OK, bits);
            }
            case COMM: {
                byte[] answer = (0 == body[0] && UID_SCAN == (body[2] & 0xFF) && valid(body)) ? uidScan(body) : bus(body);
                return (null == answer) ? frame(0, NO_ANSWER, NONE) : frame(0, OK, answer);
            }
            case IFACE_OPEN:
                openedIface = body;
                return frame(0, OK, NONE);
            case BUFFER_WRITE:
                System.arraycopy(body, 1, buffer, body[0] & 0xFF, body.length - 1);
                return frame(0, OK, NONE);
            case IFACE_COMM: {
                // tx length, rx length, timeout / 2, inline data when tx <= 32, else the buffer
                int txLength = body[0] & 0xFF;
                byte[] sent = (txLength <= 32) ? Arrays.copyOfRange(body, 4, 4 + txLength) : Arrays.copyOf(buffer, txLength);
                byte[] answer = (EInterfaceType.RS485.getId() == openedIface[0]) ? sent : bus(sent);
                if (null == answer)
                    answer = NONE;
                System.arraycopy(answer, 0, buffer, 0, answer.length);
                byte[] reply = new byte[1 + ((answer.length <= 32) ? answer.length : 0)];
                reply[0] = (byte) answer.length;
                System.arraycopy(answer, 0, reply, 1, reply.length - 1);
                return frame(0, OK, reply);
            }
            case BUFFER_READ:
                return frame(0, OK, Arrays.copyOfRange(buffer, body[0] & 0xFF, (body[0] & 0xFF) + (body[1] & 0xFF)));
            default:
                return frame(0, ILLEGAL_FUNCTION, NONE);
        }
    }

    /**
     * A UID_SCAN frame (8-byte UID, prefix p) is answered when a device's UID has the UID's top p + 1 bits.
     */
    private byte[] uidScan(byte[] _frame) {
        long uid = ByteBuffer.wrap(_frame, 3, 8).getLong();
        int prefix = _frame[11];
        for (Device device : devices)
            if (0 == (device.uid ^ uid) >>> (63 - prefix))
                return NONE;
        return null;
    }

    /**
     * The answer frame of the device a frame is for, by its address or (address byte 0x7F) by its
     * UID; null when none answers.
     */
    private byte[] bus(byte[] _frame) {
        if (!valid(_frame))
            return null;
        boolean byUid = 0x7F == _frame[0];
        for (Device device : devices)
            if (byUid ? device.uid == ByteBuffer.wrap(_frame, 3, 8).getLong() : device.addr == _frame[0])
                return device.answer((_frame[2] & 0xFF) - (byUid ? 0x40 : 0), Arrays.copyOfRange(_frame, byUid ? 11 : 3, _frame.length - 1));
        return null;
    }
}
