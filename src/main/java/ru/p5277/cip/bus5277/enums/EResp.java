/*
 * Lists response codes 0x80 to 0x8D plus a fallback with id 255, and fromInt resolves an integer
 * through a static map filled when the class loads.
 */
package ru.p5277.cip.bus5277.enums;

import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("ALL")
public enum EResp {

    OK(0x80),
    NO_ANSWER(0x81),
    INVALID_PACKET(0x82),
    ILLEGAL_FUNCTION(0x83),
    ILLEGAL_DATA_ADDR(0x84),
    INVALIDATE(0x85),
    REJECT(0x86),
    NO_DATA(0x87),
    RELAY_LOCK(0x88),
    ILLEGAL_CHANNEL(0x89),
    ILLEGAL_COMMAND(0x8A),
    BLDR_MODE(0x8B),
    /**
     * UNSUPPORTED is a separate entry from the _UNSUPPORTED fallback: fromInt(0x8C) gives
     * UNSUPPORTED, while fromInt(0x8E) gives _UNSUPPORTED.
     */
    UNSUPPORTED(0x8C),
    OUT_OF_RANGE(0x8D),
    _UNSUPPORTED(255);

    private int id;

    EResp(int _id)
    {
        id = _id;
    }

    public int getId()
    {
        return id;
    }

    private static final Map<Integer, EResp> ids = new HashMap<>();

    static {
        for (EResp type : EResp.values())
        {
            ids.put(type.getId(), type);
        }
    }

    /**
     * The key is the int exactly as passed, so the caller must give the unsigned value. A code
     * taken from a signed Java byte, such as -128 instead of 0x80, matches no entry and maps to
     * _UNSUPPORTED.
     */
    public static EResp fromInt(int _id)
    {
        EResp result = ids.get(_id);

        if(null == result)
        {
            result = _UNSUPPORTED;
        }

        return result;
    }
}
