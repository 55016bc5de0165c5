/*
 * Lists function codes as hex ids from 0x01 to 0x52, with gaps between groups, plus a fallback at
 * 0x7F. fromInt resolves an integer through a static map built from values() when the class loads.
 */
package ru.p5277.cip.bus5277.enums;

import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("ALL")
public enum EFunc {

    INFO(0x01),
    ADDR_SET(0x02),
    DATA_READ(0x03),
    SETTINGS_READ(0x04),
    SETTINGS_WRITE(0x05),
    COMMAND_EXEC(0x06),
    HISTORY_PULL(0x07),
    EXTRASCAN(0x08),
    TIMESYNC(0x09),
    DISCOVERY(0x0A),
    COMM(0x10),
    IFACE_OPEN(0x11),
    IFACE_COMM(0x12),
    IFACE_STATUS(0x13),
    IFACE_CLOSE(0x14),
    BUFFER_READ(0x15),
    BUFFER_WRITE(0x16),
    BLDR_MODE(0x20),
    BLDR_WRITE(0x21),
    BLDR_DONE(0x22),
    RESTART(0x3A),
    RESET(0x3B),
    FULL_RESET(0x3C),
    UID_SCAN(0x40),
    TRIGGER_READ(0x50),
    TRIGGER_TWRITE(0x51),
    TRIGGERS_APPLY(0x52),
    /**
     * Returned by fromInt for any id not listed, such as 0x0B or 0x30, and also for 0x7F itself.
     */
    _UNSUPPORTED(0x7F),
    ;

    private int id;

    EFunc(int _id)
    {
        id = _id;
    }

    public int getId()
    {
        return id;
    }

    private static final Map<Integer, EFunc> ids = new HashMap<>();

    static {
        for (EFunc type : EFunc.values())
        {
            ids.put(type.getId(), type);
        }
    }

    /**
     * A lookup miss is replaced by _UNSUPPORTED, so the result is never null.
     */
    public static EFunc fromInt(int _id)
    {
        EFunc result = ids.get(_id);

        if(null == result)
        {
            result = _UNSUPPORTED;
        }

        return result;
    }
}
