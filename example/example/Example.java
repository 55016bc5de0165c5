/*
 * The example: does the host program's part, on the stand-in bus line of stubs/, with the gateway
 * instance and one device plug-in (Example.Device, as a plug-in author writes it).
 */
package example;

import c5277_interfaces.DeviceInfo;
import c5277_interfaces.LogHandler;
import c5277_interfaces.Packet;
import c5277_interfaces.enums.ECommandType;
import c5277_interfaces.enums.EInterfaceType;
import c5277_interfaces.enums.EParamType;
import c5277_interfaces.enums.EProcResult;
import c5277_interfaces.events.Event;
import c5277_interfaces.events.EventEvent;
import c5277_interfaces.interfaces.Interface;

import java.time.Instant;
import java.util.HashMap;
import java.util.LinkedList;

import ru.p5277.cip.bus5277.BodyRaw;
import ru.p5277.cip.bus5277.Bus5277DeviceInstance;
import ru.p5277.cip.bus5277.Bus5277GatewayInstance;
import ru.p5277.cip.bus5277.enums.E5277_PM;
import standin.StandinBusLine;

/**
 * Runs the host program's steps in the order they depend on each other: it builds the bus line
 * with two devices, inits the gateway, scans the bus, opens a BUS5277 link to address 5, inits the
 * plug-in on it, then inquires, executes one command and disables the gateway.
 */
public class Example {
    /**
     * A device plug-in: its data block is its extended port's mode, then that port's values.
     */
    public static class Device extends Bus5277DeviceInstance {
        /**
         * Passes the log on to Bus5277DeviceInstance; the other constructor arguments are fixed
         * for this plug-in.
         */
        public Device(LogHandler _log) {
            super(_log, null, 0L, 5);
        }

        /**
         * Decodes byte 0 as the port mode with E5277_PM.fromInt and hands the remaining bytes
         * (offset 1, length - 1) to eportParser as a BodyRaw that fills _measures. For example,
         * {PM_DS18B20 id, 21, 50} yields 21.5 as the channel 1 temperature. Null data and data
         * that comes from events add no measures here.
         */
        protected void dataParser(long _time, byte[] _data, HashMap<Integer, Object> _measures, boolean _fromEvent) {
            if (null != _data && !_fromEvent)
                eportParser(E5277_PM.fromInt(_data[0]), null, new BodyRaw(_data, 1, _data.length - 1), _measures);
        }

        /**
         * On RS485 the data block is asked for with a one-byte request.
         */
        protected EProcResult inquireRs485(HashMap<Integer, Object> _measures, HashMap<Integer, Event> _events) {
            // The request carries the PM_DI mode id and a 1. In the tests the line sends RS485
            // requests back unchanged, so the answer parses as a DI port with value 1.
            Packet answer = iface.communicate(new Packet(new byte[]{(byte) E5277_PM.PM_DI.getId(), 1}), 2, 20, false);
            // Measures are filled only when the exchange succeeds; in every case the exchange
            // result is passed on unchanged.
            if (EProcResult.OK == answer.getResult())
                dataParser(getCurrentTimeMillis(), answer.getData(), _measures, false);
            return answer.getResult();
        }
    }

    public static void main(String[] _args) {
        // The log writes each type and text to standard error.
        LogHandler log = (type, text) -> System.err.println(type + " " + text);
        long now = System.currentTimeMillis();
        StandinBusLine line = new StandinBusLine(1000L);
        // The sensor is at bus address 5 with UID 0x0123456789ABCDEF, which are the BUS_ADDR and
        // UID values given to the link and the device below.
        StandinBusLine.Device sensor = new StandinBusLine.Device(5, 0x0123456789ABCDEFL, 0x21, 12, 0x0B, 2);
        // DS18B20 port reading 21.50; a start a minute ago and a temperature of 22.25 on channel 1 half a minute ago
        sensor.data = new byte[]{(byte) E5277_PM.PM_DS18B20.getId(), 21, 50};
        // DeviceTest expects record type 4 to come back as a StartEvent and type 3 as an
        // EventEvent carrying the temperature.
        sensor.history.add(new StandinBusLine.Record(now - 60_000L, 4, new byte[0]));
        sensor.history.add(new StandinBusLine.Record(now - 30_000L, 3, new byte[]{0, 0, 22, 25}));
        line.devices.add(sensor);
        // A second device at address 7 makes the scan report two entries.
        line.devices.add(new StandinBusLine.Device(7, 0x0123456789ABCE00L, 0x22, 10, 0xFF, 1));

        // The empty braces create an anonymous subclass that overrides nothing.
        Bus5277GatewayInstance gateway = new Bus5277GatewayInstance(log, 0L) {};
        // Init must come before scanBus and getNextIface. The second argument receives the sets of
        // bus addresses that the gateway asks the host to inquire.
        System.out.println("gateway init: " + gateway.init(null, addrs -> System.out.println("inquire request: " + addrs), line, new HashMap<>()));
        LinkedList<DeviceInfo> found = new LinkedList<>();
        // Progress reports are ignored here; scanBus adds one DeviceInfo per device to found.
        System.out.println("scan: " + gateway.scanBus(found, (result, percents) -> {}));
        found.forEach(info -> System.out.println("found " + info));

        HashMap<Integer, String> linkParams = new HashMap<>();
        linkParams.put(EParamType.BUS_ADDR.getId(), "5");
        // BUS_ADDR 5 directs this link to the sensor.
        Interface link = gateway.getNextIface(null, EInterfaceType.BUS5277, 0, linkParams);
        HashMap<Integer, String> deviceParams = new HashMap<>();
        deviceParams.put(EParamType.UID.getId(), "0123456789ABCDEF");
        Device device = new Device(log);
        // Init reads the address from the link and the UID from the hex text. An address or UID
        // that cannot be parsed gives FAULT.
        System.out.println("device init: " + device.init(gateway, link, deviceParams));
        HashMap<Integer, Object> measures = new HashMap<>();
        HashMap<Integer, Event> events = new HashMap<>();
        // Inquire puts the data block's values into measures and turns the sensor's history into
        // events, keyed by record id.
        System.out.println("inquire: " + device.inquire(measures, events));
        // The age is the gap in milliseconds divided by 1000 and rounded; the start record 60_000
        // ms back prints as 60 s.
        events.forEach((id, event) -> System.out.println("event " + id + " " + event.getClass().getSimpleName() + " at "
                + Instant.ofEpochMilli(event.getTime()) + ", " + Math.round((now - event.getTime()) / 1000.0) + " s before the start"
                + ((event instanceof EventEvent) ? " " + ((EventEvent) event).getMeasures() : "")));
        System.out.println("measures: " + measures);
        // The fourth argument is checked against the channel: channel 2 passes with 2, while 0 or
        // 3 would give UNSUPPORTED, as would TURN_ON if it were missing from the listed commands.
        System.out.println("exec TURN_ON on channel 2: " + device.exec(ECommandType.TURN_ON, 2, (byte[]) null, 2, ECommandType.TURN_ON, ECommandType.TURN_OFF));
        // After disable the gateway stops asking for inquiries.
        gateway.disable();
    }
}
