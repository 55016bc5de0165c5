/* Stand-in for the host program's SDK, written from its callers in this library. */
package c5277_configuration;

/**
 * One setting the host shows and edits.
 */
public abstract class ConfigurationRecord {
    protected final int id;
    protected final String name;
    protected String value;

    protected ConfigurationRecord(int _id, String _name, String _value) {
        id = _id;
        name = _name;
        value = _value;
    }

    public String getValue() {
        return value;
    }
}
