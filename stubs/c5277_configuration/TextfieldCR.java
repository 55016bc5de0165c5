/* Stand-in for the host program's SDK, written from its callers in this library. */
package c5277_configuration;

/**
 * A text setting; the regex tells what the host lets one type in, and a read-only one is shown only.
 */
public class TextfieldCR extends ConfigurationRecord {
    private final String regex;
    private final boolean readOnly;

    public TextfieldCR(int _id, String _name, String _value, String _regex) {
        this(_id, _name, _value, _regex, false);
    }

    public TextfieldCR(int _id, String _name, String _value, String _regex, boolean _readOnly) {
        super(_id, _name, _value);
        regex = _regex;
        readOnly = _readOnly;
    }
}
