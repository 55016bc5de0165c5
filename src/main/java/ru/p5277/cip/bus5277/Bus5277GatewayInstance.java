/*
 * Runs a bus gateway over the inherited interface `iface` and lets child devices reach the bus or
 * an RS485 line through it. After init, two timers run. One polls EXTRASCAN every 100 ms and
 * passes newly seen bus addresses to the handler. The other sends TIMESYNC every 15 s.
 * getNextIface returns an Interface that tunnels each child request through the gateway: short bus
 * requests are wrapped in COMM, and longer ones use an IFACE_OPEN, BUFFER_WRITE, IFACE_COMM,
 * BUFFER_READ, IFACE_CLOSE sequence. Every exchange, from timers and callers alike, goes through
 * _communicate, which holds the interface lock for its duration. disable cancels both timers.
 */
package ru.p5277.cip.bus5277;

import c5277_interfaces.DeviceInfo;
import c5277_interfaces.GatewayHandler;
import c5277_interfaces.LogHandler;
import c5277_interfaces.Packet;
import c5277_interfaces.enums.EInterfaceType;
import c5277_interfaces.enums.ELogType;
import c5277_interfaces.enums.EParamType;
import c5277_interfaces.enums.EProcResult;
import c5277_interfaces.enums.ESerialParity;
import c5277_interfaces.instances.ControllerInstance;
import c5277_interfaces.instances.GatewayESInstance;
import c5277_interfaces.instances.Instance;
import c5277_interfaces.interfaces.Interface;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;

import ru.p5277.cip.bus5277.enums.EFunc;
import ru.p5277.cip.bus5277.enums.EResp;

public abstract class Bus5277GatewayInstance extends GatewayESInstance {
    /**
     * Matches decimal strings 1 to 126 with no leading zero: one digit 1-9, two digits 10-99, and
     * 100-119 or 120-126.
     */
    protected static final String REG_BUAS_ADDR = "^[1-9]$|^([1-9][0-9])$|^1(([0-1][0-9])|(2[0-6]))$";
    /**
     * Set in init only when the parent instance is a ControllerInstance. Otherwise it stays null.
     */
    protected ControllerInstance ci = null;
    private Timer esTimer = null;
    private ESTimerTask esTask = null;
    /**
     * Last report time in milliseconds per bus address. It is read and written only on the ES
     * timer thread, and an entry is replaced each time its address is reported again.
     */
    private HashMap<Integer, Long> esTimestamps = new HashMap<>();
    private Timer tsTimer = null;
    private TSTimerTask tsTask = null;

    /**
     * Runs on the ES timer thread every 100 ms. It collects the addresses whose bit is set in the
     * EXTRASCAN answer, leaving out any address reported within the last 300 ms.
     */
    public class ESTimerTask extends TimerTask {
        public void run() {
            HashSet<Integer> addrs = new HashSet<>();
            // If another exchange holds the interface, this tick is skipped rather than waiting on
            // the lock. addrs then stays empty and no inquiry is sent.
            if (!iface.isLocked())
                try {
                    long timestamp = System.currentTimeMillis();
                    // Silent mode with a 40 ms timeout and a single try keeps each poll short.
                    Bus5277Packet b5pReqv = new Bus5277Packet(EFunc.EXTRASCAN, 0), b5pResp = _communicate(b5pReqv, 40, true, 1);
                    if (EResp.OK == b5pResp.getResp()) {
                        // One bit per bus address, most significant bit first
                        byte[] addrBits = ((BodyRaw)b5pResp.getBody()).getData();
                        // The 128 addresses need 16 bytes of bits. For address 10 the octet index
                        // is 10 >> 3 = 1 and the mask is 1 << (7 - 2) = 0x20.
                        for (int addr = 0; addr < 128; addr++) {
                            int octet = addrBits[addr >> 3];
                            if (0 != (octet & 1 << (7 - (addr & 7)))) {
                                Long oldTimestamp = esTimestamps.get(addr);
                                // The gap must be strictly over 300 ms. An address seen at 1000
                                // and again at 1200 is reported once, and seen again at 1301 it is
                                // reported a second time.
                                if (null == oldTimestamp || timestamp - oldTimestamp > 300L) {
                                    esTimestamps.put(addr, timestamp);
                                    addrs.add(addr);
                                }
                            }
                        }
                    }
                } catch (Exception ex) {
                    // If an exception comes mid-loop, the addresses collected before it are still
                    // reported below, and their timestamps stay updated.
                    ex.printStackTrace();
                }
            // handler.inquireRequest is called only when at least one address is newly reported in
            // this tick.
            if (!addrs.isEmpty())
                handler.inquireRequest(addrs);
        }
    }

    /**
     * Sends the current time to the gateway every 15 s, ignoring the answer.
     */
    public class TSTimerTask extends TimerTask {
        /**
         * Reused on every run. clear() resets the position so that putInt writes at index 0 again.
         */
        private ByteBuffer bb = ByteBuffer.allocate(4);

        public void run() {
            try {
                bb.clear();
                // Seconds since the epoch, narrowed to int and written big-endian, the ByteBuffer
                // default.
                bb.putInt((int)(System.currentTimeMillis() / 1000L));
                _communicate(new Bus5277Packet(EFunc.TIMESYNC, 0, new BodyRaw(bb.array(), 0, 4)), 40, true, 1);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public Bus5277GatewayInstance(LogHandler _log, long _timeDelta) {
        super(_log, _timeDelta);
    }

    /**
     * Starts the timers only when super.init returns OK or SENSELESS, and in both cases reports
     * OK. Any other result from super.init is returned unchanged with no timers started, and an
     * exception while starting them gives FAULT.
     */
    public EProcResult init(Instance _parentInstance, GatewayHandler _handler, Interface _iface, HashMap<Integer, String> _params) {
        EProcResult result = super.init(_parentInstance, _handler, _iface, _params);
        if (EProcResult.OK == result || EProcResult.SENSELESS == result)
            try {
                if (null != _parentInstance && _parentInstance instanceof ControllerInstance)
                    ci = (ControllerInstance)_parentInstance;
                // Cancelling an earlier timer before creating a new one means a repeated init
                // leaves exactly one poller and one time sync running.
                if (null != esTimer)
                    esTimer.cancel();
                esTimer = new Timer("ES timer");
                esTask = new ESTimerTask();
                // The first poll runs 100 ms after init. The first time sync (below) waits a full
                // 15 s.
                esTimer.scheduleAtFixedRate(esTask, 100L, 100L);
                if (null != tsTimer)
                    tsTimer.cancel();
                tsTimer = new Timer("TS timer");
                tsTask = new TSTimerTask();
                tsTimer.scheduleAtFixedRate(tsTask, 15000L, 15000L);
                result = EProcResult.OK;
            } catch (Exception ex) {
                log(ELogType.ERR, ex);
                result = EProcResult.FAULT;
            }
        return result;
    }

    /**
     * The returned Interface keeps no connection of its own. connect and disconnect act on the
     * gateway's iface, and every exchange runs through _communicate, so child traffic shares the
     * gateway lock with the timers.
     */
    public Interface getNextIface(final Integer _parentIfaceNum, final EInterfaceType _eit, final Integer _ifaceNum, final HashMap<Integer, String> _params) {
        Interface result = new Interface(_eit, _params, iface.getTimeout()) {
            public EProcResult connect(HashMap<Integer, String> _params) {
                return Bus5277GatewayInstance.this.iface.connect(null);
            }

            public Packet communicate(Packet _reqvPacket, int _expectedSize, long _timeout, boolean _silentMode) {
                Packet respPacket = new Packet(EProcResult.UNSUPPORTED);
                try {
                    if (EInterfaceType.BUS5277 == _eit) {
                        // Large or slow exchanges go through the gateway's interface buffer
                        if (_reqvPacket.getLength() > 36 || _expectedSize > 36 || _timeout > 20L) {
                            // A null _ifaceNum selects interface 0.
                            Bus5277Packet reqvB5p = new Bus5277Packet(EFunc.IFACE_OPEN, 0, new BodyIfaceOpen(_eit, (null == _ifaceNum) ? 0 : _ifaceNum.byteValue()));
                            // If the open fails, the gateway's own response is handed back as the
                            // child's answer.
                            Bus5277Packet respB5p = Bus5277GatewayInstance.this._communicate(reqvB5p, 20, false, 1);
                            if (EProcResult.OK != respB5p.getResult())
                                return respB5p;
                            // Requests over 32 bytes are written in 31-byte chunks, the most a
                            // buffer body takes, and IFACE_COMM then carries no data. For 70 bytes
                            // the chunks are 0-30, 31-61 and 62-69.
                            if (_reqvPacket.getLength() > 32)
                                for (int dataOffset = 0; dataOffset < _reqvPacket.getLength(); dataOffset += 31) {
                                    int partLength = (_reqvPacket.getLength() - dataOffset >= 31) ? 31 : (_reqvPacket.getLength() - dataOffset);
                                    reqvB5p = new Bus5277Packet(EFunc.BUFFER_WRITE, 0, new BodyBufferWriteData(_reqvPacket.getData(), dataOffset, dataOffset, partLength));
                                    respB5p = Bus5277GatewayInstance.this._communicate(reqvB5p, 40, false, 1);
                                    if (EProcResult.OK != respB5p.getResult()) {
                                        // The interface is closed before each early return after a
                                        // successful open, so the gateway is not left with it
                                        // open.
                                        Bus5277GatewayInstance.this._communicate(new Bus5277Packet(EFunc.IFACE_CLOSE, 0), 40, false, 1);
                                        return respB5p;
                                    }
                                }
                            // The data travels inline only when it is 32 bytes or less. Longer
                            // requests are already in the buffer, so null is passed.
                            reqvB5p = new Bus5277Packet(EFunc.IFACE_COMM, 0, new BodyIfaceComm(_reqvPacket.getLength(), _expectedSize, (int)_timeout, (_reqvPacket.getLength() <= 32) ? _reqvPacket.getData() : null));
                            // The wait is the device timeout plus 20 ms on each side. A 100 ms
                            // child timeout waits 140 ms for the gateway.
                            respB5p = Bus5277GatewayInstance.this._communicate(reqvB5p, 20 + (int)_timeout + 20, false, 1);
                            if (EProcResult.OK != respB5p.getResult()) {
                                Bus5277GatewayInstance.this._communicate(new Bus5277Packet(EFunc.IFACE_CLOSE, 0), 40, false, 1);
                                // Any failure here is reported to the caller as INVALID_DATA,
                                // whatever result _communicate gave.
                                respB5p.setResult(EProcResult.INVALID_DATA);
                                return respB5p;
                            }
                            // The first body byte is the answer length. Up to 32 bytes follow it
                            // inline from offset 1. Longer answers are read back in 31-byte
                            // chunks.
                            int respLength = ((BodyRaw)respB5p.getBody()).getByte();
                            // When the length byte is zero, respPacket is returned with the
                            // UNSUPPORTED result it was created with.
                            if (0 != respLength) {
                                respPacket.set(new byte[respLength], respLength);
                                if (respLength > 32) {
                                    int dataOffset;
                                    // A 40-byte answer is read as bytes 0-30, then 31-39.
                                    for (dataOffset = 0; dataOffset < respLength; dataOffset += 31) {
                                        int partLength = (respLength - dataOffset >= 31) ? 31 : (respLength - dataOffset);
                                        reqvB5p = new Bus5277Packet(EFunc.BUFFER_READ, 0, new BodyBufferReadData(dataOffset, partLength));
                                        respB5p = Bus5277GatewayInstance.this._communicate(reqvB5p, 40, false, 1);
                                        if (EProcResult.OK != respB5p.getResult()) {
                                            Bus5277GatewayInstance.this._communicate(new Bus5277Packet(EFunc.IFACE_CLOSE, 0), 40, false, 1);
                                            return respB5p;
                                        }
                                        BodyRaw raw = (BodyRaw)respB5p.getBody();
                                        System.arraycopy(raw.getData(), 0, respPacket.getData(), dataOffset, partLength);
                                    }
                                } else {
                                    BodyRaw raw = (BodyRaw)respB5p.getBody();
                                    // The copy starts at offset 1 to skip the length byte.
                                    System.arraycopy(raw.getData(), 1, respPacket.getData(), 0, respLength);
                                }
                                try {
                                    // The assembled bytes are parsed as a Bus5277Packet. If
                                    // parsing throws, an empty packet marked FAULT is returned
                                    // instead.
                                    respPacket = new Bus5277Packet(respPacket);
                                    respPacket.setResult(EProcResult.OK);
                                } catch (Exception ex) {
                                    respPacket = new Bus5277Packet();
                                    respPacket.setResult(EProcResult.FAULT);
                                }
                            }
                            // On the normal path the interface is closed after the answer is
                            // assembled, including when the answer length was zero.
                            Bus5277GatewayInstance.this._communicate(new Bus5277Packet(EFunc.IFACE_CLOSE, 0), 40, false, 1);
                            return respPacket;
                        }
                        // The whole child packet travels inside a single COMM exchange with an 80
                        // ms gateway timeout.
                        Bus5277Packet reqvB5p = new Bus5277Packet(EFunc.COMM, 0, new BodyComm((Bus5277Packet)_reqvPacket));
                        Bus5277Packet respB5p = Bus5277GatewayInstance.this._communicate(reqvB5p, 80, false, 1);
                        // This checks the protocol response code, not the transport result. A
                        // failed transport also comes back here unchanged, since its resp will not
                        // be OK.
                        if (EResp.OK != respB5p.getResp())
                            return respB5p;
                        int respLength = ((BodyRaw)respB5p.getBody()).getLength();
                        respPacket.set(new byte[respLength], respLength);
                        BodyRaw raw = (BodyRaw)respB5p.getBody();
                        System.arraycopy(raw.getData(), 0, respPacket.getData(), 0, respLength);
                        try {
                            // The child packet is parsed straight from the gateway reply body,
                            // which holds the device's complete answer. A parse failure gives an
                            // empty FAULT packet.
                            respPacket = new Bus5277Packet(new Packet(raw.getData(), raw.getLength()));
                            respPacket.setResult(EProcResult.OK);
                        } catch (Exception ex) {
                            respPacket = new Bus5277Packet();
                            respPacket.setResult(EProcResult.FAULT);
                        }
                        return respPacket;
                    }
                    if (EInterfaceType.RS485 == _eit) {
                        // The baud rate parameter is required. If it is missing, parseInt throws
                        // and the catch at the end returns FAULT. A null _ifaceNum below ends the
                        // same way.
                        int baudrate = Integer.parseInt(_params.get(EParamType.SERIAL_BAUDRATE.getId()));
                        String tmp = _params.get(EParamType.SERIAL_DATABIT_QNT.getId());
                        // If they are absent, the line defaults to 8 data bits, 1 stop bit and no
                        // parity.
                        int databits = (null == tmp) ? 8 : Integer.parseInt(tmp);
                        tmp = _params.get(EParamType.SERIAL_STOPBIT_QNT.getId());
                        int stopbits = (null == tmp) ? 1 : Integer.parseInt(tmp);
                        tmp = _params.get(EParamType.SERIAL_PARITY.getId());
                        ESerialParity parity = (null == tmp) ? ESerialParity.DISABLED : ESerialParity.fromInt(Integer.parseInt(tmp));
                        Body body = new BodyUartOpen(_eit, _ifaceNum.byteValue(), baudrate, databits, stopbits, parity);
                        Bus5277Packet reqvB5p = new Bus5277Packet(EFunc.IFACE_OPEN, 0, body);
                        Bus5277Packet respB5p = Bus5277GatewayInstance.this._communicate(reqvB5p, 40, false, 1);
                        if (EProcResult.OK != respB5p.getResult())
                            return respB5p;
                        if (_reqvPacket.getLength() > 32)
                            for (int dataOffset = 0; dataOffset < _reqvPacket.getLength(); dataOffset += 31) {
                                int partLength = (_reqvPacket.getLength() - dataOffset >= 31) ? 31 : (_reqvPacket.getLength() - dataOffset);
                                reqvB5p = new Bus5277Packet(EFunc.BUFFER_WRITE, 0, new BodyBufferWriteData(_reqvPacket.getData(), dataOffset, dataOffset, partLength));
                                // Unlike the bus branch, each chunk write waits the caller's
                                // timeout rather than a fixed 40 ms.
                                respB5p = Bus5277GatewayInstance.this._communicate(reqvB5p, (int)_timeout, false, 1);
                                if (EProcResult.OK != respB5p.getResult()) {
                                    Bus5277GatewayInstance.this._communicate(new Bus5277Packet(EFunc.IFACE_CLOSE, 0), 40, false, 1);
                                    return respB5p;
                                }
                            }
                        // The serial branch always passes 20 as the device timeout to IFACE_COMM
                        // and waits a fixed 80 ms for the gateway.
                        reqvB5p = new Bus5277Packet(EFunc.IFACE_COMM, 0, new BodyIfaceComm(_reqvPacket.getLength(), _expectedSize, 20, (_reqvPacket.getLength() <= 32) ? _reqvPacket.getData() : null));
                        respB5p = Bus5277GatewayInstance.this._communicate(reqvB5p, 80, false, 1);
                        if (EProcResult.OK != respB5p.getResult()) {
                            Bus5277GatewayInstance.this._communicate(new Bus5277Packet(EFunc.IFACE_CLOSE, 0), 40, false, 1);
                            return respB5p;
                        }
                        // The answer length and layout rules match the bus branch: a length byte,
                        // inline data up to 32 bytes, and 31-byte BUFFER_READ chunks beyond that.
                        int respLength = ((BodyRaw)respB5p.getBody()).getByte();
                        if (0 != respLength) {
                            respPacket.set(new byte[respLength], respLength);
                            if (respLength > 32) {
                                int dataOffset = 0;
                                for (; dataOffset < respLength; dataOffset += 31) {
                                    int partLength = (respLength - dataOffset >= 31) ? 31 : (respLength - dataOffset);
                                    reqvB5p = new Bus5277Packet(EFunc.BUFFER_READ, 0, new BodyBufferReadData(dataOffset, partLength));
                                    respB5p = Bus5277GatewayInstance.this._communicate(reqvB5p, 40, false, 1);
                                    if (EProcResult.OK != respB5p.getResult()) {
                                        Bus5277GatewayInstance.this._communicate(new Bus5277Packet(EFunc.IFACE_CLOSE, 0), 40, false, 1);
                                        return respB5p;
                                    }
                                    BodyRaw raw = (BodyRaw)respB5p.getBody();
                                    System.arraycopy(raw.getData(), 0, respPacket.getData(), dataOffset, partLength);
                                }
                            } else {
                                BodyRaw raw = (BodyRaw)respB5p.getBody();
                                System.arraycopy(raw.getData(), 1, respPacket.getData(), 0, respLength);
                            }
                            // Serial answers are returned as raw bytes marked OK, without being
                            // parsed as a Bus5277Packet.
                            respPacket.setResult(EProcResult.OK);
                        }
                        Bus5277GatewayInstance.this._communicate(new Bus5277Packet(EFunc.IFACE_CLOSE, 0), 40, false, 1);
                        return respPacket;
                    }
                    // Any other interface type is reported as UNSUPPORTED without contacting the
                    // gateway.
                    respPacket.setResult(EProcResult.UNSUPPORTED);
                    return respPacket;
                } catch (Exception ex) {
                    // Any exception, including a failed parameter parse or cast, yields FAULT. On
                    // this path IFACE_CLOSE is not sent.
                    respPacket.setResult(EProcResult.FAULT);
                    return respPacket;
                }
            }

            // This disconnects the gateway's own interface, not just this child view.
            public EProcResult disconnect() {
                return Bus5277GatewayInstance.this.iface.disconnect();
            }
        };
        return result;
    }

    /**
     * Extra scan is reported as available only for the BUS5277 interface type.
     */
    public boolean getExstrascanEnabled(EInterfaceType _eit) {
        if (EInterfaceType.BUS5277 == _eit)
            return true;
        return false;
    }

    /**
     * Finds devices by UID search and then queries each one. Each round sends UID_SCAN wrapped in
     * COMM, using up to 3 transport tries. bss.next is told whether any device answered and
     * returns false once the search is complete. INFO is then requested for each found UID, and a
     * DeviceInfo is appended to _dis.
     */
    public EProcResult scanBus(LinkedList<DeviceInfo> _dis, Instance.ProgressHandler _ph) {
        EProcResult result = EProcResult.FAULT;
        try {
            BodyBusScan bss = new BodyBusScan();
            while (true) {
                Bus5277Packet reqvB5p = new Bus5277Packet(EFunc.COMM, 0, new BodyComm(new Bus5277Packet(EFunc.UID_SCAN, 0, bss)));
                Bus5277Packet respB5p = _communicate(reqvB5p, 60, false, 3);
                // A transport failure ends the scan with INVALID_DATA, and no further progress
                // update is sent.
                if (EProcResult.OK != respB5p.getResult()) {
                    result = EProcResult.INVALID_DATA;
                    break;
                }
                boolean hasNext;
                try {
                    // NO_ANSWER means no device matched the current prefix. Any other response
                    // counts as at least one device answering.
                    hasNext = bss.next(EResp.NO_ANSWER != respB5p.getResp());
                } catch (Exception ex) {
                    log(ELogType.ERR, ex.toString());
                    _ph.update(EProcResult.FAULT, 0);
                    result = EProcResult.FAULT;
                    break;
                }
                if (!hasNext) {
                    // Scan finished, query info of every found device
                    Bus5277Packet b5pReqv, b5pResp;
                    for (Long uid : bss.getResult()) {
                        ByteBuffer bb = ByteBuffer.allocate(8);
                        // The INFO request carries the 8-byte UID, big-endian.
                        bb.putLong(uid);
                        Bus5277Packet sp = new Bus5277Packet(EFunc.INFO, bb.array());
                        b5pReqv = new Bus5277Packet(EFunc.COMM, 0, new BodyComm(sp));
                        b5pResp = null;
                        // Up to 3 attempts, each with up to 3 transport tries, so one device can
                        // cost up to 9 exchanges.
                        for (int tr = 0; tr < 3; tr++) {
                            try {
                                b5pResp = _communicate(b5pReqv, 80, false, 3);
                                if (EProcResult.OK != b5pResp.getResult()) {
                                    result = b5pResp.getResult();
                                    continue;
                                }
                                if (EResp.OK != b5pResp.getResp()) {
                                    result = EProcResult.INVALID_DATA;
                                    continue;
                                }
                                // The gateway reply body holds the device's own packet. It is
                                // parsed, and that inner response code decides success.
                                b5pResp = new Bus5277Packet(new Packet(((BodyRaw)b5pResp.getBody()).getData()));
                                if (EResp.OK == b5pResp.getResp()) {
                                    result = EProcResult.OK;
                                    break;
                                }
                                result = EProcResult.INVALID_DATA;
                            } catch (Exception ex) {
                                log(ELogType.ERR, ex);
                                result = EProcResult.FAULT;
                            }
                        }
                        // The first device that fails all attempts aborts the whole scan with its
                        // last result. Devices appended before it remain in _dis.
                        if (EProcResult.OK != result)
                            return result;
                        BodyInfo bi = new BodyInfo(((BodyRaw)b5pResp.getBody()).getData(), 0);
                        // Versions arrive in tenths, so a firmware value of 12 becomes "1.2". A
                        // bootloader value of 255 gives null, and device type ids of 256 or more
                        // set the boolean flag.
                        DeviceInfo di = new DeviceInfo(Long.toHexString(bi.getSerial()), Integer.toString(bi.getBusAddr()), 1, bi.getDevTypeId(), Float.toString(bi.getPcbVersion() / 10.0F), Float.toString(bi.getFwVersion() / 10.0F), (255 == bi.getBldrVersion()) ? null : Float.toString(bi.getBldrVersion() / 10.0F), null, bi.getUptime(), (bi.getDevTypeId() >= 256), bi.isBldrMode());
                        _dis.add(di);
                    }
                    result = EProcResult.OK;
                    break;
                }
                // 1.5625 is 100/64. A prefix of 0 reports 1 and a prefix of 63 reports 100.
                _ph.update(null, (int)(1.5625F * (bss.getPrefix() + 1)));
            }
        } catch (Exception ex) {
            log(ELogType.ERR, ex);
            result = EProcResult.FAULT;
        }
        return result;
    }

    public void receiverInit() {}

    /**
     * Returns a packet whose result is OK only when a complete, well-sized answer was read. If the
     * lock is not obtained within 3000 ms, it returns INVALID_DATA without sending anything.
     */
    private Bus5277Packet _communicate(Bus5277Packet _b5p, int _timeout, boolean _silent, int _tryCntr) {
        Bus5277Packet result = new Bus5277Packet();
        result.setResult(EProcResult.INVALID_DATA);
        if (iface.lock(3000)) {
            // Each try resends the full request, and the loop stops at the first complete answer.
            for (int tryCntr = 0; tryCntr < _tryCntr; tryCntr++) {
                try {
                    // The interface is reconnected on demand, so a dropped link is restored on the
                    // next try.
                    if (!iface.getConnected().get())
                        iface.connect(null);
                    // Read the 2-byte header first; its second byte holds the total packet length
                    Packet packet = iface.communicate(_b5p, 2, _timeout, _silent);
                    if (EProcResult.OK == packet.getResult()) {
                        int len = packet.getData()[1] & 0xFF;
                        // The total length must be 4 to 39. A header length byte of 10 makes the
                        // loop read 8 more bytes with a 20 ms timeout.
                        if (len >= 4 && len < 40) {
                            Packet packet2 = iface.communicate(null, len - 2, 20L, _silent);
                            if (EProcResult.OK == packet2.getResult()) {
                                byte[] data = new byte[len];
                                // The header and the remainder are joined into one buffer so that
                                // Bus5277Packet parses the whole frame.
                                System.arraycopy(packet.getData(), 0, data, 0, 2);
                                System.arraycopy(packet2.getData(), 0, data, 2, len - 2);
                                packet.set(data, data.length);
                                result = new Bus5277Packet(packet);
                                result.setResult(EProcResult.OK);
                                break;
                            }
                            result.setResult(packet2.getResult());
                            continue;
                        }
                        result.setResult(EProcResult.INVALID_DATA);
                        continue;
                    }
                    result.setResult(packet.getResult());
                } catch (Exception ex) {
                    log(ELogType.ERR, ex);
                    result.setResult(EProcResult.FAULT);
                }
            }
            // Exceptions are caught inside the loop, so the lock is released on every path that
            // acquired it.
            iface.unlock();
        }
        return result;
    }

    /**
     * Cancels and clears both timers after super.disable, so a later init creates fresh ones.
     * Timer.cancel does not interrupt a task that is already running.
     */
    public void disable() {
        super.disable();
        if (null != esTimer) {
            try {
                esTimer.cancel();
            } catch (Exception exception) {}
            esTimer = null;
        }
        if (null != tsTimer) {
            try {
                tsTimer.cancel();
            } catch (Exception exception) {}
            tsTimer = null;
        }
    }

    /**
     * Queries the gateway itself, with no UID, in a single try with an 80 ms timeout. Unlike
     * scanBus, it fills the software version field with this.version.
     */
    public EProcResult info(DeviceInfo _info, boolean _uidAddressing) {
        try {
            Bus5277Packet respB5p = _communicate(new Bus5277Packet(EFunc.INFO, 0), 80, false, 1);
            if (EProcResult.OK != respB5p.getResult())
                return respB5p.getResult();
            if (EResp.OK != respB5p.getResp())
                return EProcResult.INVALID_DATA;
            BodyInfo bi = new BodyInfo(((BodyRaw)respB5p.getBody()).getData(), 0);
            _info.set(Long.toHexString(bi.getSerial()), Integer.toString(bi.getBusAddr()), 1, bi.getDevTypeId(), Float.toString(bi.getPcbVersion() / 10.0F), Float.toString(bi.getFwVersion() / 10.0F), (255 == bi.getBldrVersion()) ? null : Float.toString(bi.getBldrVersion() / 10.0F), this.version, bi.getUptime(), (bi.getDevTypeId() >= 256), bi.isBldrMode());
            return EProcResult.OK;
        } catch (Exception ex) {
            log(ELogType.ERR, ex);
            return EProcResult.FAULT;
        }
    }

    /**
     * NO_ANSWER maps to TIMEOUT. Any other non-OK response, including a failed transport, stays
     * INVALID_DATA.
     */
    public EProcResult restart(boolean _uidAddressing) {
        EProcResult result = EProcResult.INVALID_DATA;
        try {
            Bus5277Packet respB5p = _communicate(new Bus5277Packet(EFunc.RESTART, 0), 80, false, 1);
            if (EResp.OK == respB5p.getResp()) {
                result = EProcResult.OK;
            } else if (EResp.NO_ANSWER == respB5p.getResp()) {
                result = EProcResult.TIMEOUT;
            }
        } catch (Exception ex) {
            log(ELogType.ERR, ex);
            result = EProcResult.FAULT;
        }
        return result;
    }

    public EProcResult reset(boolean _uidAddressing) {
        EProcResult result = EProcResult.INVALID_DATA;
        try {
            // Same mapping as restart, with a 160 ms timeout.
            Bus5277Packet respB5p = _communicate(new Bus5277Packet(EFunc.RESET, 0), 160, false, 1);
            if (EResp.OK == respB5p.getResp()) {
                result = EProcResult.OK;
            } else if (EResp.NO_ANSWER == respB5p.getResp()) {
                result = EProcResult.TIMEOUT;
            }
        } catch (Exception ex) {
            log(ELogType.ERR, ex);
            result = EProcResult.FAULT;
        }
        return result;
    }

    public EProcResult fullReset(boolean _uidAddressing) {
        EProcResult result = EProcResult.INVALID_DATA;
        try {
            // Same mapping as reset, also with a 160 ms timeout.
            Bus5277Packet respB5p = _communicate(new Bus5277Packet(EFunc.FULL_RESET, 0), 160, false, 1);
            if (EResp.OK == respB5p.getResp()) {
                result = EProcResult.OK;
            } else if (EResp.NO_ANSWER == respB5p.getResp()) {
                result = EProcResult.TIMEOUT;
            }
        } catch (Exception ex) {
            log(ELogType.ERR, ex);
            result = EProcResult.FAULT;
        }
        return result;
    }

    /**
     * This gateway supplies no init data.
     */
    public byte[] getInitData() {
        return null;
    }
}
