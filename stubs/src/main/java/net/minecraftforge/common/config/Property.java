// Stand-in for Forge/FML, not the real class: only what HexColorText uses.
package net.minecraftforge.common.config;

public class Property {
    /**
     * Forge's Type also has COLOR ('C') and MOD_ID ('M'); here tryParse turns those letters into
     * STRING, so such an entry loads as a string and is written back with 'S'.
     */
    public enum Type {
        STRING('S'), INTEGER('I'), BOOLEAN('B'), DOUBLE('D');

        private final char id;

        Type(char id) { this.id = id; }

        public char getID() { return id; }

        public static Type tryParse(char id) {
            for (Type t : values()) if (t.id == id) return t;
            return STRING;
        }
    }

    private final String name;
    private final Type type;
    private final boolean isList;
    private final String defaultValue;
    private String value;
    private String[] values;
    private boolean changed = false;
    public String comment;

    public Property(String name, String value, Type type) {
        this.name = name;
        this.type = type;
        this.isList = false;
        this.defaultValue = value;
        this.value = value;
    }

    public Property(String name, String[] values, Type type) {
        this.name = name;
        this.type = type;
        this.isList = true;
        this.defaultValue = "";
        this.value = "";
        this.values = values.clone();
    }

    public String getName() { return name; }
    public Type getType() { return type; }
    public boolean isList() { return isList; }
    public boolean hasChanged() { return changed; }
    void resetChangedState() { changed = false; }

    // A value that does not parse as the property's type reads as the default, as in Forge.
    public int getInt() {
        try { return Integer.parseInt(value.trim()); } catch (RuntimeException e) { return Integer.parseInt(defaultValue); }
    }

    public double getDouble() {
        try { return Double.parseDouble(value.trim()); } catch (RuntimeException e) { return Double.parseDouble(defaultValue); }
    }

    public boolean getBoolean() {
        String v = value.trim();
        if ("true".equalsIgnoreCase(v) || "false".equalsIgnoreCase(v)) return Boolean.parseBoolean(v);
        return Boolean.parseBoolean(defaultValue);
    }

    public String getString() { return value; }
    public String[] getStringList() { return values == null ? new String[0] : values.clone(); }

    public void set(String value) { this.value = value; changed = true; }
    public void set(String[] values) { this.values = values.clone(); changed = true; }
    public void set(int value) { set(Integer.toString(value)); }
    public void set(boolean value) { set(Boolean.toString(value)); }
    public void set(double value) { set(Double.toString(value)); }

    // Reading the file sets values without marking the property changed.
    void setValueFromFile(String value) { this.value = value; }
    void setValuesFromFile(String[] values) { this.values = values.clone(); }
}
