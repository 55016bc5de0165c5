/*
 * Holds a single flag, HISTORY with id 0, and maps ids back through a static map filled when the
 * class loads.
 */
package ru.p5277.cip.bus5277.enums;

import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("ALL")
public enum EDeviceFlag {

    HISTORY(0),
    ;

    private int id;

    EDeviceFlag(int _id)
    {
        id = _id;
    }

    public int getId()
    {
        return id;
    }

    private static final Map<Integer, EDeviceFlag> ids = new HashMap<>();

    static {
        for (EDeviceFlag type : EDeviceFlag.values())
        {
            ids.put(type.getId(), type);
        }
    }

    /**
     * There is no fallback entry here, so any id other than 0 returns null and callers must check
     * for it.
     */
    public static EDeviceFlag fromInt(int _id)
    {
        return ids.get(_id);
    }
}
