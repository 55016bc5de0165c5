/*
 * Lists history record types 0 to 5 with a fallback at 0x7F, resolved by fromInt through a static
 * map built from values() when the class loads.
 */
package ru.p5277.cip.bus5277.enums;

import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("ALL")
public enum EHistoryType {

    CMD(0),
    BUTTON(1),
    ARCH(2),
    EVENT(3),
    START(4),
    EVENT_BD(5),
    _UNSUPPORTED(0x7F),
    ;

    private int id;

    EHistoryType(int _id)
    {
        id = _id;
    }

    public int getId()
    {
        return id;
    }

    private static final Map<Integer, EHistoryType> ids = new HashMap<>();

    static {
        for (EHistoryType type : EHistoryType.values())
        {
            ids.put(type.getId(), type);
        }
    }

    /**
     * Any id outside 0 to 5 other than 0x7F, for example 6, returns _UNSUPPORTED rather than null.
     */
    public static EHistoryType fromInt(int _id)
    {
        EHistoryType result = ids.get(_id);

        if(null == result)
        {
            result = _UNSUPPORTED;
        }

        return result;
    }
}
