/*
 * Lists command codes 0 to 13 plus a fallback at 127, and fromInt maps an integer back through a
 * static map built from values() when the class loads.
 */
package ru.p5277.cip.bus5277.enums;

import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("ALL")
public enum ECmd {

    CANCEL(0),
    TURN_ON(1),
    TURN_OFF(2),
    SWITCH(3),
    INC_POWER(4),
    DEC_POWER(5),
    SET_POWER(6),
    SET_MODE(7),
    EXECUTE(8),
    SET_VALUE(9),
    SET_TIMER(10),
    SET_POWER_SLOW(11),
    ACTIVATE(12),
    DEACTIVATE(13),
    _UNSUPPORTED(127);

    private int id;

    ECmd(int _id)
    {
        id = _id;
    }

    public int getId()
    {
        return id;
    }

    private static final Map<Integer, ECmd> ids = new HashMap<>();

    static {
        for (ECmd type : ECmd.values())
        {
            ids.put(type.getId(), type);
        }
    }

    /**
     * Unknown ids such as 14 or -1 come back as _UNSUPPORTED, never null.
     */
    public static ECmd fromInt(int _id)
    {
        ECmd result = ids.get(_id);

        if(null == result)
        {
            result = _UNSUPPORTED;
        }

        return result;
    }
}
