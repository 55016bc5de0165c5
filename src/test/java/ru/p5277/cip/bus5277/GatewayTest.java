/*
 * Tests Bus5277GatewayInstance over a StandinBusLine with devices at addresses 10 and 3. It covers
 * the background requests for devices with history, time sync, the bus scan, the gateway's own
 * info and resets, and BUS5277 and RS485 links, including exchanges longer than the gateway's
 * buffer. initGateway passes inquireRequests::add as the inquire callback so the reported address
 * sets queue up, and disableGateway stops the gateway after each test. params also serves
 * DeviceTest.
 */
package ru.p5277.cip.bus5277;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import c5277_interfaces.DeviceInfo;
import c5277_interfaces.Packet;
import c5277_interfaces.enums.ECommandType;
import c5277_interfaces.enums.EInterfaceType;
import c5277_interfaces.enums.EParamType;
import c5277_interfaces.enums.EProcResult;
import c5277_interfaces.enums.ESerialParity;
import c5277_interfaces.interfaces.Interface;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import ru.p5277.cip.bus5277.enums.EFunc;
import ru.p5277.cip.bus5277.enums.EResp;
import standin.StandinBusLine;

class GatewayTest {
    private final StandinBusLine line = new StandinBusLine(1000L);
    private final StandinBusLine.Device sensor = new StandinBusLine.Device(10, 0x0123456789ABCDEFL, 0x21, 12, 0x0B, 2);
    /**
     * A blocking queue, so a test can wait a limited time for the next set of addresses.
     */
    private final LinkedBlockingQueue<HashSet<Integer>> inquireRequests = new LinkedBlockingQueue<>();
    private final Bus5277GatewayInstance gateway = new Bus5277GatewayInstance((type, text) -> {}, 0L) {};

    @BeforeEach
    void initGateway() {
        line.devices.add(sensor);
        line.devices.add(new StandinBusLine.Device(3, 0x8000000000000003L, 0x22, 10, 0xFF, 1));
        assertEquals(EProcResult.OK, gateway.init(null, inquireRequests::add, line, new HashMap<>()));
    }

    @AfterEach
    void disableGateway() {
        gateway.disable();
    }

    /**
     * Builds a map with one entry that callers can still add to, as the RS485 tests do.
     */
    static HashMap<Integer, String> params(EParamType _type, String _value) {
        HashMap<Integer, String> params = new HashMap<>();
        params.put(_type.getId(), _value);
        return params;
    }

    @Test
    void extraScanReportsDevicesWithHistoryUntilDisabled() throws Exception {
        // A history record on the device at address 10 must lead to a request for exactly {10}
        // within 2 seconds.
        sensor.history.add(new StandinBusLine.Record(System.currentTimeMillis(), 4, new byte[0]));
        assertEquals(Set.of(10), inquireRequests.poll(2, TimeUnit.SECONDS));
        // After disable, 150 ms lets a request already under way arrive. The queue is then
        // cleared, and no new set may arrive during the next 500 ms.
        gateway.disable();
        Thread.sleep(150);
        inquireRequests.clear();
        Thread.sleep(500);
        assertTrue(inquireRequests.isEmpty());
    }

    @Test
    void timeSyncSendsTheTimeInSeconds() {
        // Runs the timer task directly instead of waiting for its schedule. The line records the
        // seconds it was sent, allowing 1 second for rounding.
        gateway.new TSTimerTask().run();
        assertEquals(System.currentTimeMillis() / 1000L, line.syncedTime, 1.0);
    }

    @Test
    void scanFindsEveryDeviceByItsUid() {
        LinkedList<DeviceInfo> found = new LinkedList<>();
        List<Integer> progress = new ArrayList<>();
        assertEquals(EProcResult.OK, gateway.scanBus(found, (result, percents) -> progress.add(percents)));
        assertEquals(2, found.size());
        // The device with UID 0x0123456789ABCDEF is reported with the serial "123456789abcdef",
        // without the leading zero.
        DeviceInfo info = found.stream().filter(di -> "10".equals(di.getBusAddr())).findFirst().get();
        assertEquals("123456789abcdef", info.getSerial());
        assertEquals(0x21, info.getDevTypeId());
        assertEquals("1.2", info.getFwVersion());
        assertEquals("1.1", info.getBldrVersion());
        // A UID with the top bit set is still given as all 16 hex digits.
        assertEquals("8000000000000003", found.stream().filter(di -> "3".equals(di.getBusAddr())).findFirst().get().getSerial());
        assertEquals(100, progress.get(progress.size() - 1));

        // With no devices on the line the scan still returns OK and finds nothing.
        line.devices.clear();
        found.clear();
        assertEquals(EProcResult.OK, gateway.scanBus(found, (result, percents) -> {}));
        assertTrue(found.isEmpty());
    }

    @Test
    void infoRestartAndResets() {
        DeviceInfo info = new DeviceInfo();
        assertEquals(EProcResult.OK, gateway.info(info, false));
        assertEquals("5277000000000001", info.getSerial());
        assertEquals("0", info.getBusAddr());
        // The gateway reports no bootloader version.
        assertNull(info.getBldrVersion());
        assertEquals(EProcResult.OK, gateway.restart(false));
        assertEquals(EProcResult.OK, gateway.reset(false));
        assertEquals(EProcResult.OK, gateway.fullReset(false));
    }

    @Test
    void busLinkCarriesShortSlowAndLongExchanges() throws Exception {
        Interface link = gateway.getNextIface(null, EInterfaceType.BUS5277, 0, params(EParamType.BUS_ADDR, "10"));
        // A 36-byte info answer with 20 as the third argument does not open an interface on the
        // line.
        Bus5277Packet quick = (Bus5277Packet) link.communicate(new Bus5277Packet(EFunc.INFO, 10), 36, 20, false);
        assertEquals(10, new BodyInfo(((BodyRaw) quick.getBody()).getData(), 0).getBusAddr());
        assertNull(line.openedIface);

        // With 100 as the third argument the exchange goes through an opened BUS5277 interface on
        // channel 0, which the line records.
        Bus5277Packet slow = (Bus5277Packet) link.communicate(new Bus5277Packet(EFunc.INFO, 10), 36, 100, false);
        assertEquals(EProcResult.OK, slow.getResult());
        assertEquals(10, new BodyInfo(((BodyRaw) slow.getBody()).getData(), 0).getBusAddr());
        assertArrayEquals(new byte[]{(byte) EInterfaceType.BUS5277.getId(), 0}, line.openedIface);

        // a 38-byte request and a 40-byte answer go through the gateway's buffer in parts
        byte[] param = new byte[32];
        Arrays.fill(param, (byte) 0x5A);
        Bus5277Packet longRequest = new Bus5277Packet(EFunc.COMMAND_EXEC, 10, new BodyCommand(ECommandType.SET_VALUE, 1, param));
        // Six bytes of frame and command header plus 32 parameter bytes make 38.
        assertEquals(38, longRequest.getLength());
        assertEquals(EResp.OK, ((Bus5277Packet) link.communicate(longRequest, 4, 20, false)).getResp());
        // The device receives 2 command bytes plus the 32 parameter bytes.
        assertEquals(34, sensor.lastCommand.length);
        assertEquals(0x5A, sensor.lastCommand[33]);

        sensor.data = new byte[31];
        Arrays.fill(sensor.data, (byte) 0x33);
        // 31 data bytes make a 40-byte answer; it must arrive complete with OK on both the
        // exchange and the response.
        Bus5277Packet longAnswer = (Bus5277Packet) link.communicate(new Bus5277Packet(EFunc.DATA_READ, 10, new BodyData(0, 31)), 40, 20, false);
        assertEquals(EProcResult.OK, longAnswer.getResult());
        assertEquals(EResp.OK, longAnswer.getResp());
        assertArrayEquals(sensor.data, new BodyData(((BodyRaw) longAnswer.getBody()).getData(), 0).getData());
    }

    @Test
    void rs485LinkOpensWithItsSettingsAndCarriesShortAndLongAnswers() {
        HashMap<Integer, String> serial = params(EParamType.SERIAL_BAUDRATE, "9600");
        serial.put(EParamType.SERIAL_DATABIT_QNT.getId(), "7");
        serial.put(EParamType.SERIAL_STOPBIT_QNT.getId(), "2");
        serial.put(EParamType.SERIAL_PARITY.getId(), Integer.toString(ESerialParity.EVEN.getId()));
        // An RS485 link on channel 1 with 9600 baud, 7 data bits, 2 stop bits and even parity.
        Interface link = gateway.getNextIface(null, EInterfaceType.RS485, 1, serial);
        for (int size : new int[]{10, 40}) {
            byte[] request = new byte[size];
            Arrays.fill(request, (byte) size);
            Packet answer = link.communicate(new Packet(request), size, 20, false);
            assertEquals(EProcResult.OK, answer.getResult());
            // The line sends RS485 requests back, so the answer must match the request for both
            // the 10-byte and the 40-byte size.
            assertArrayEquals(request, Arrays.copyOfRange(answer.getData(), answer.getOffset(), answer.getOffset() + answer.getLength()));
        }
        // The opened interface is recorded as the RS485 type and channel 1, followed by the serial
        // settings.
        assertArrayEquals(new byte[]{(byte) EInterfaceType.RS485.getId(), 1, 4, 7, 2, (byte) ESerialParity.EVEN.getId()}, line.openedIface);

        // A link without a baud rate can still be created; it fails with FAULT only when it first
        // communicates.
        Interface noBaudrate = gateway.getNextIface(null, EInterfaceType.RS485, 1, params(EParamType.SERIAL_DATABIT_QNT, "8"));
        assertEquals(EProcResult.FAULT, noBaudrate.communicate(new Packet(new byte[4]), 4, 20, false).getResult());
    }

    @Test
    void busLinkGivesTheGatewayAnswerWhenNoDeviceAnswers() throws Exception {
        Interface link = gateway.getNextIface(null, EInterfaceType.BUS5277, 0, params(EParamType.BUS_ADDR, "20"));
        // When nothing answers at address 20, the link gives the gateway's own NO_ANSWER response
        // instead of failing.
        assertEquals(EResp.NO_ANSWER, ((Bus5277Packet) link.communicate(new Bus5277Packet(EFunc.INFO, 20), 36, 20, false)).getResp());
        // Four zero bytes are not a valid frame, so the exchange gives FAULT.
        assertEquals(EProcResult.FAULT, link.communicate(new Packet(new byte[4]), 4, 20, false).getResult());
    }
}
