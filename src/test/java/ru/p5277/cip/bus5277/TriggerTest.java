/*
 * Tests that a Trigger written into a record by BodyTriggerWrite and parsed back keeps its header,
 * measure type, channel and value, and its command type, channel and parameter. It also checks
 * that the constructor and parse refuse values and sizes that do not fit. writtenAndParsed uses
 * the flags TRHB_E | TRHB_T, measure channel 2, TURN_ON on channel 1 and parameter 0A0B, so each
 * test varies only the measure type and value.
 */
package ru.p5277.cip.bus5277;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import c5277_interfaces.enums.ECommandType;
import c5277_interfaces.enums.EMeasureType;
import c5277_interfaces.enums.EVarType;

import org.junit.jupiter.api.Test;

class TriggerTest {
    /**
     * Writes the trigger as trigger 3 with BodyTriggerWrite, and parses the 13 bytes after the number.
     */
    private static Trigger writtenAndParsed(EMeasureType _emt, String _value) throws Exception {
        Trigger trigger = new Trigger(Trigger.TRHB_E | Trigger.TRHB_T, _emt, 2, _value, ECommandType.TURN_ON.getId(), 1, "0A0B");
        byte[] data = new byte[15];
        // Writing at offset 1 puts the trigger number at index 1 and the record from index 2;
        // index 0 is left untouched.
        new BodyTriggerWrite(3, trigger).buildData(1, data);
        assertEquals(3, data[1]);
        Trigger parsed = new Trigger();
        parsed.parse(data, 2, 13);
        assertEquals(trigger.getHeader(), parsed.getHeader());
        assertEquals(2, parsed.getMeasChannel());
        assertEquals(_emt.getId(), parsed.getMeasTypeId());
        assertEquals(trigger.getVarTypeId(), parsed.getVarTypeId());
        assertEquals(ECommandType.TURN_ON.getId(), parsed.getCmdTypeId());
        assertEquals(1, parsed.getCmdChannel());
        assertArrayEquals(new byte[]{0x0A, 0x0B}, parsed.getCmdParam());
        return parsed;
    }

    @Test
    void eachValueTypeComesBackFromTheRecord() throws Exception {
        // Values come back as text according to the var type: FLOAT for temperature and voltage,
        // INTEGER for eport mode and data port.
        assertEquals("1.05", writtenAndParsed(EMeasureType.TEMPERATURE, "1.05").getMeasValue(EVarType.FLOAT));
        assertEquals("-3.5", writtenAndParsed(EMeasureType.VOLTAGE, "-3.5").getMeasValue(EVarType.FLOAT));
        assertEquals("258", writtenAndParsed(EMeasureType.EPORT_MODE, "258").getMeasValue(EVarType.INTEGER));
        Trigger port = writtenAndParsed(EMeasureType.DATA_PORT, "1");
        assertEquals("1", port.getMeasValue(EVarType.INTEGER));
        // The DATA_PORT trigger gets var type id 1.
        assertEquals(1, port.getVarTypeId());
    }

    @Test
    void refusesValuesThatDoNotFit() {
        // The value "256" does not fit a temperature trigger. "1.5" for EPORT_MODE fails integer
        // parsing. Channel 32 and a 5-byte parameter are too large, where channel 2 and 2 bytes
        // pass.
        assertThrows(Exception.class, () -> new Trigger(0, EMeasureType.TEMPERATURE, 0, "256", 0, 0, null));
        assertThrows(NumberFormatException.class, () -> new Trigger(0, EMeasureType.EPORT_MODE, 0, "1.5", 0, 0, null));
        assertThrows(Exception.class, () -> new Trigger(0, EMeasureType.TEMPERATURE, 32, "1", 0, 0, null));
        assertThrows(Exception.class, () -> new Trigger(0, EMeasureType.TEMPERATURE, 0, "1", 0, 0, "0102030405"));
        // parse refuses 14 bytes, while the 13 written by BodyTriggerWrite are accepted.
        assertThrows(Exception.class, () -> new Trigger().parse(new byte[14], 0, 14));
    }
}
