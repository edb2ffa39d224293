package de.evrotec.modehausdemitarbeiter;

/**
 * One form field for FetchJSONTask: a name and its value.
 */
public class Pair {
    private final String key;
    private final String value;

    public Pair(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
