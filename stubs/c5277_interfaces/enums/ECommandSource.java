/* Stand-in for the host program's SDK, written from its callers in this library. */
package c5277_interfaces.enums;

import java.util.HashMap;
import java.util.Map;

public enum ECommandSource {
    DEVICE(0);

    private int id;

    ECommandSource(int _id)
    {
        id = _id;
    }

    public int getId()
    {
        return id;
    }

    private static final Map<Integer, ECommandSource> ids = new HashMap<>();

    static {
        for (ECommandSource type : ECommandSource.values())
        {
            ids.put(type.getId(), type);
        }
    }

    /**
     * Unknown ids fall back to DEVICE.
     */
    public static ECommandSource fromInt(int _id)
    {
        ECommandSource result = ids.get(_id);
        return (null == result) ? DEVICE : result;
    }
}
