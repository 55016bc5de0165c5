/* Stand-in for the host program's SDK, written from its callers in this library. */
package c5277_interfaces.enums;

import java.util.HashMap;
import java.util.Map;

/**
 * Measure types; the ids the bus carries lie in 100..163.
 */
public enum EMeasureType {
    TEMPERATURE(100, EVarType.FLOAT),
    VOLTAGE(101, EVarType.FLOAT),
    RELATIVE_HUMIDITY(102, EVarType.FLOAT),
    DATA_PORT(103, EVarType.BOOLEAN),
    CNTR_PORT(104, EVarType.INTEGER),
    EPORT_MODE(105, EVarType.INTEGER),
    _UNSUPPORTED(255, EVarType.STRING);

    private int id;
    private EVarType varType;

    EMeasureType(int _id, EVarType _varType)
    {
        id = _id;
        varType = _varType;
    }

    public int getId()
    {
        return id;
    }

    public EVarType getVarType()
    {
        return varType;
    }

    private static final Map<Integer, EMeasureType> ids = new HashMap<>();

    static {
        for (EMeasureType type : EMeasureType.values())
        {
            ids.put(type.getId(), type);
        }
    }

    public static EMeasureType fromInt(int _id)
    {
        EMeasureType result = ids.get(_id);
        return (null == result) ? _UNSUPPORTED : result;
    }
}
