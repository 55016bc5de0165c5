/*
 * Drives Example.Device through a Bus5277GatewayInstance over a StandinBusLine that holds one
 * sensor at address 5. It checks init, inquire with history, eport parsing by mode, exec, info,
 * configuration, restart and resets, firmware update and discovery1w. initGateway adds the sensor
 * and inits the gateway before each test, and disableGateway stops the gateway afterwards.
 * initDevice builds a new plug-in on a BUS5277 link each time it is called. Tests change the
 * sensor's data, history, ROM codes or flash and then check what the plug-in reports.
 */
package ru.p5277.cip.bus5277;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static ru.p5277.cip.bus5277.GatewayTest.params;

import c5277_configuration.ConfigurationRecord;
import c5277_configuration.TextfieldCR;
import c5277_interfaces.DeviceInfo;
import c5277_interfaces.Utils;
import c5277_interfaces.enums.ECommandType;
import c5277_interfaces.enums.EInterfaceType;
import c5277_interfaces.enums.ELang;
import c5277_interfaces.enums.EMeasureType;
import c5277_interfaces.enums.EParamType;
import c5277_interfaces.enums.EProcResult;
import c5277_interfaces.events.ButtonEvent;
import c5277_interfaces.events.CommandEvent;
import c5277_interfaces.events.Event;
import c5277_interfaces.events.EventEvent;
import c5277_interfaces.events.StartEvent;

import example.Example;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import ru.p5277.cip.bus5277.enums.E5277_PM;
import standin.StandinBusLine;

class DeviceTest {
    /**
     * Measures from the data block are keyed by the type id ORed with 0x40000000; the second
     * DS18B20X2 temperature uses 0x41000000. An event's temperature is keyed with 1 << 24 instead.
     */
    private static final int TEMPERATURE_1 = EMeasureType.TEMPERATURE.getId() | 0x40000000;
    private final StandinBusLine line = new StandinBusLine(1000L);
    private final StandinBusLine.Device sensor = new StandinBusLine.Device(5, 0x0123456789ABCDEFL, 0x21, 12, 0x0B, 2);
    private final Bus5277GatewayInstance gateway = new Bus5277GatewayInstance((type, text) -> {}, 0L) {};
    private final HashMap<Integer, Object> measures = new HashMap<>();
    private final HashMap<Integer, Event> events = new HashMap<>();
    private Example.Device device;

    @BeforeEach
    void initGateway() {
        // A DS18B20 port reading 21.50; several tests replace this array or change its bytes.
        sensor.data = new byte[]{(byte) E5277_PM.PM_DS18B20.getId(), 21, 50};
        line.devices.add(sensor);
        // Gateway init must come before getNextIface in initDevice.
        gateway.init(null, addrs -> {}, line, new HashMap<>());
    }

    @AfterEach
    void disableGateway() {
        // Stops the gateway's background requests so they do not carry over into later tests.
        gateway.disable();
    }

    /**
     * A device plug-in on a BUS5277 link to _addr, inited as the host does it.
     */
    private EProcResult initDevice(String _addr, String _uid) {
        device = new Example.Device((type, text) -> {});
        // The BUS_ADDR entry goes to the link and the UID entry to the device, each as a one-entry
        // map built by GatewayTest.params.
        return device.init(gateway, gateway.getNextIface(null, EInterfaceType.BUS5277, 0, params(EParamType.BUS_ADDR, _addr)),
                params(EParamType.UID, _uid));
    }

    @Test
    void initReadsAddressUidAndInfo() {
        assertEquals(EProcResult.OK, initDevice("5", "0123456789ABCDEF"));
        assertEquals(5, device.addr);
        // The UID is kept as the bytes parsed from the hex text, and info is read from the device.
        assertArrayEquals(Utils.parseHexBinary("0123456789ABCDEF"), device.uid);
        assertEquals(0x21, device.info.getDevTypeId());

        // Address 128 is out of range; "five" and "0123X" cannot be parsed. Each gives FAULT.
        assertEquals(EProcResult.FAULT, initDevice("128", "0123456789ABCDEF"));
        assertEquals(EProcResult.FAULT, initDevice("five", "0123456789ABCDEF"));
        assertEquals(EProcResult.FAULT, initDevice("5", "0123X"));
    }

    @Test
    void inquireTurnsHistoryIntoEventsStampedWhenTheyHappened() {
        long now = System.currentTimeMillis();
        // Record types 4, 3, 1 and 0 become StartEvent, EventEvent, ButtonEvent and CommandEvent,
        // at 60, 30, 20 and 10 seconds back.
        sensor.history.add(new StandinBusLine.Record(now - 60_000L, 4, new byte[0]));
        sensor.history.add(new StandinBusLine.Record(now - 30_000L, 3, new byte[]{0, 0, 22, 25}));
        sensor.history.add(new StandinBusLine.Record(now - 20_000L, 1, new byte[]{1, 2}));
        sensor.history.add(new StandinBusLine.Record(now - 10_000L, 0, new byte[]{0, 1, 1, 7, 7}));
        initDevice("5", "0123456789ABCDEF");
        assertEquals(EProcResult.OK, device.inquire(measures, events));

        // Event keys are 0 to 3, in record order.
        assertEquals(4, events.size());
        assertInstanceOf(StartEvent.class, events.get(0));
        assertInstanceOf(EventEvent.class, events.get(1));
        assertInstanceOf(ButtonEvent.class, events.get(2));
        assertInstanceOf(CommandEvent.class, events.get(3));
        long[] ages = {60_000L, 30_000L, 20_000L, 10_000L};
        for (int i = 0; i < 4; i++)
            assertEquals(now - ages[i], events.get(i).getTime(), 1000.0);
        assertEquals(22.25F, ((EventEvent) events.get(1)).getMeasures().get(EMeasureType.TEMPERATURE.getId() | 1 << 24));
        assertEquals(21.5F, measures.get(TEMPERATURE_1));
        // Records are consumed by inquire, so the sensor's history is empty afterwards.
        assertTrue(sensor.history.isEmpty());

        // with no history the data comes with NO_DATA; record ids go on counting
        sensor.data[1] = 23;
        sensor.history.add(new StandinBusLine.Record(now, 4, new byte[0]));
        assertEquals(EProcResult.OK, device.inquire(measures, events));
        // The new start record gets key 4, counting on from the first batch.
        assertInstanceOf(StartEvent.class, events.get(4));
        // A second inquire with empty history still returns OK, adds no event, and reads 23, 50 as
        // 23.5.
        assertEquals(EProcResult.OK, device.inquire(measures, events));
        assertEquals(5, events.size());
        assertEquals(23.5F, measures.get(TEMPERATURE_1));
    }

    @Test
    void inquireOnAnRs485LinkGoesToThePlugin() {
        device = new Example.Device((type, text) -> {});
        HashMap<Integer, String> serial = params(EParamType.SERIAL_BAUDRATE, "19200");
        serial.put(EParamType.BUS_ADDR.getId(), "1");
        // An RS485 link on channel 1 at 19200 baud. The device gets no UID, and inquire goes to
        // inquireRs485.
        device.init(gateway, gateway.getNextIface(null, EInterfaceType.RS485, 1, serial), new HashMap<>());
        assertEquals(EProcResult.OK, device.inquire(measures, events));
        // The line sends the {PM_DI, 1} request back unchanged, so it parses as a DI port with
        // value 1.
        assertEquals(true, measures.get(EMeasureType.DATA_PORT.getId() | 0x40000000));
    }

    @Test
    void eportParserGivesTheMeasuresOfEachMode() {
        initDevice("5", "0123456789ABCDEF");
        // A DS18B20X2 block with two readings. The first gives 20.0 on channel 1 and the second
        // gives -1.25 under the 0x41000000 key. The mode id itself is stored under EPORT_MODE.
        sensor.data = new byte[]{(byte) E5277_PM.PM_DS18B20X2.getId(), 20, 0, 1, (byte) 0x99};
        device.inquire(measures, events);
        assertEquals(20.0F, measures.get(TEMPERATURE_1));
        assertEquals(-1.25F, measures.get(EMeasureType.TEMPERATURE.getId() | 0x41000000));
        assertEquals(E5277_PM.PM_DS18B20X2.getId(), measures.get(EMeasureType.EPORT_MODE.getId()));

        measures.clear();
        // AM2301 bytes 19, 50 give a temperature of 19.5, and 45, 0 give a humidity of 45.
        sensor.data = new byte[]{(byte) E5277_PM.PM_AM2301.getId(), 19, 50, 45, 0};
        device.inquire(measures, events);
        assertEquals(19.5F, measures.get(TEMPERATURE_1));
        assertEquals(45.0F, measures.get(EMeasureType.RELATIVE_HUMIDITY.getId() | 0x40000000));

        // DI and DIH are parsed the same way: value 1 gives true under DATA_PORT.
        for (E5277_PM mode : new E5277_PM[]{E5277_PM.PM_DI, E5277_PM.PM_DIH}) {
            measures.clear();
            sensor.data = new byte[]{(byte) mode.getId(), 1};
            device.inquire(measures, events);
            assertEquals(true, measures.get(EMeasureType.DATA_PORT.getId() | 0x40000000));
        }

        measures.clear();
        sensor.data = new byte[]{(byte) E5277_PM.PM_PWM.getId(), 1};
        device.inquire(measures, events);
        // In PWM mode the block yields a single measure.
        assertEquals(1, measures.size());
    }

    @Test
    void execReachesTheChannelOrIsRefused() {
        initDevice("5", "0123456789ABCDEF");
        ECommandType[] supported = {ECommandType.TURN_ON, ECommandType.SET_TIMER};
        // The fourth argument sets the top channel accepted; the sensor stores the command bytes
        // it last received.
        assertEquals(EProcResult.OK, device.exec(ECommandType.TURN_ON, 2, (String) null, 2, supported));
        assertArrayEquals(new byte[]{1, 1}, sensor.lastCommand);
        assertEquals(EProcResult.OK, device.exec(ECommandType.SET_TIMER, 1, "010000000A00", 2, supported));
        // The six bytes from the hex parameter follow the first two bytes of the stored command.
        assertArrayEquals(new byte[]{10, 0, 1, 0, 0, 0, 10, 0}, sensor.lastCommand);

        // TURN_OFF is missing from the supported list, and channels 3 and 0 fall outside 1..2, so
        // all give UNSUPPORTED; so does SET_TIMER with the parameter 090000000A00.
        assertEquals(EProcResult.UNSUPPORTED, device.exec(ECommandType.TURN_OFF, 1, (String) null, 2, supported));
        assertEquals(EProcResult.UNSUPPORTED, device.exec(ECommandType.TURN_ON, 3, (String) null, 2, supported));
        assertEquals(EProcResult.UNSUPPORTED, device.exec(ECommandType.TURN_ON, 0, (String) null, 2, supported));
        assertEquals(EProcResult.UNSUPPORTED, device.exec(ECommandType.SET_TIMER, 1, "090000000A00", 2, supported));
        // With 4 as the top channel, channel 3 passes the check here and the device answers
        // REJECTED.
        assertEquals(EProcResult.REJECTED, device.exec(ECommandType.TURN_ON, 3, (String) null, 4, supported));
    }

    @Test
    void infoByAddressAndByUid() {
        initDevice("5", "0123456789ABCDEF");
        // Reading info by address and by UID must give the same fields.
        for (boolean byUid : new boolean[]{false, true}) {
            DeviceInfo info = new DeviceInfo();
            assertEquals(EProcResult.OK, device.info(info, byUid));
            assertEquals("123456789abcdef", info.getSerial());
            assertEquals("5", info.getBusAddr());
            assertEquals("1.2", info.getFwVersion());
            assertEquals("1.1", info.getBldrVersion());
        }
        initDevice("6", "0123456789ABCDEF");
        // No device answers at address 6, so info gives TIMEOUT.
        assertEquals(EProcResult.TIMEOUT, device.info(new DeviceInfo(), false));
    }

    @Test
    void configurationMovesTheDevice() {
        initDevice("5", "0123456789ABCDEF");
        HashMap<Integer, ConfigurationRecord> records = new HashMap<>();
        assertEquals(EProcResult.OK, device.getConfiguration(records, false, ELang.ENG));
        // Record 0 holds the bus address as text.
        assertEquals("5", records.get(0).getValue());

        // Writing back the records exactly as read gives INVALID_DATA. A TextfieldCR holding "9"
        // is accepted and moves the sensor to address 9.
        assertEquals(EProcResult.INVALID_DATA, device.setConfiguration(records, false, ELang.ENG));
        records.put(0, new TextfieldCR(0, "Address", "9", "\\d"));
        assertEquals(EProcResult.OK, device.setConfiguration(records, false, ELang.ENG));
        assertEquals(9, sensor.addr);
    }

    @Test
    void restartAndResets() {
        initDevice("5", "0123456789ABCDEF");
        assertEquals(EProcResult.OK, device.restart(false));
        assertEquals(EProcResult.OK, device.reset(false));
        assertEquals(EProcResult.OK, device.fullReset(true));
    }

    /**
     * Runs a firmware update and waits for its last progress; gives the results reported.
     */
    private List<Object> fwUpdate(byte[] _image, byte _crc) throws Exception {
        List<Object> progress = new ArrayList<>();
        CountDownLatch done = new CountDownLatch(1);
        // Locking the line first lets the test see IN_ORDER and then BUSY before any flashing
        // starts.
        assertTrue(line.lock(1000L));
        // fwUpdate returns at once and reports through the callback. The call with 100 percent is
        // the last one and carries the result.
        assertEquals(EProcResult.IN_ORDER, device.fwUpdate(_image, new byte[]{_crc}, (result, percents) -> {
            progress.add(percents);
            if (100 == percents) {
                progress.add(result);
                done.countDown();
            }
        }));
        // the update waits for the line meanwhile
        assertEquals(EProcResult.BUSY, device.fwUpdate(_image, new byte[]{_crc}, (result, percents) -> {}));
        line.unlock();
        // Unlocking lets the update run; the test waits up to 10 seconds for the last progress
        // report.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        // the flag is cleared just after the last progress
        for (int wait = 0; wait < 1000 && device.flashing.get(); wait++)
            Thread.sleep(1);
        return progress;
    }

    @Test
    void fwUpdateWritesTheImageInPieces() throws Exception {
        initDevice("5", "0123456789ABCDEF");
        // An image the size of the sensor's flash, filled from a fixed seed so every run uses the
        // same bytes. Its CRC81w is passed as the CRC.
        byte[] image = new byte[sensor.flash.length];
        new Random(5277).nextBytes(image);
        assertEquals(List.of(0, 0, 25, 50, 75, 100, EProcResult.OK), fwUpdate(image, Utils.CRC81w(image, 0, image.length)));
        assertArrayEquals(image, sensor.flash);
        // After a complete update the sensor is no longer in bootloader mode.
        assertTrue(!sensor.bldrMode);
    }

    @Test
    void fwUpdateRefusals() throws Exception {
        initDevice("5", "0123456789ABCDEF");
        // A 64-byte image goes straight from 0 to 100 percent with INVALID_DATA. A full-size zero
        // image with CRC byte 1 is written in four quarters and then gives BAD_CONNECTION.
        assertEquals(List.of(0, 100, EProcResult.INVALID_DATA), fwUpdate(new byte[64], (byte) 0));
        assertEquals(List.of(0, 0, 25, 50, 75, 100, EProcResult.BAD_CONNECTION), fwUpdate(new byte[sensor.flash.length], (byte) 1));

        // The device at address 7, made with different constructor values, refuses the update with
        // UNSUPPORTED.
        line.devices.add(new StandinBusLine.Device(7, 0x0123456789ABCE00L, 0x22, 10, 0xFF, 1));
        initDevice("7", "0123456789ABCE00");
        assertEquals(List.of(0, 100, EProcResult.UNSUPPORTED), fwUpdate(new byte[128], (byte) 0));
    }

    @Test
    void discoveryListsTheRomCodes() {
        // The two ROM codes come back as records 0 and 1, in the order they were added.
        sensor.roms.add(Utils.parseHexBinary("28FF4C6A01160378"));
        sensor.roms.add(Utils.parseHexBinary("2801020304050699"));
        initDevice("5", "0123456789ABCDEF");
        HashMap<Integer, ConfigurationRecord> records = new HashMap<>();
        assertEquals(EProcResult.OK, device.discovery1w(records, false, ELang.ENG));
        assertEquals(2, records.size());
        assertEquals("28FF4C6A01160378", records.get(0).getValue());
        assertEquals("2801020304050699", records.get(1).getValue());
    }
}
