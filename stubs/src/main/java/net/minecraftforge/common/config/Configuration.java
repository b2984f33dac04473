// Stand-in for Forge/FML, not the real class: only what HexColorText uses.
package net.minecraftforge.common.config;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/** Reads and writes a Forge .cfg file: nested `name {` ... `}` categories, `I:`/`D:`/`B:`/`S:` entries, `<` ... `>` lists. */
public class Configuration {
    public static final String CATEGORY_SPLITTER = ".";
    private static final String NEW_LINE = "\n";
    private static final String INDENT = "    ";

    private final File file;
    private final Map<String, Map<String, Property>> categories = new TreeMap<String, Map<String, Property>>();
    private boolean changed = false;

    /**
     * Only a RuntimeException from load leads to the rename and the second load, where Forge
     * catches any Throwable; the backup name carries System.currentTimeMillis() instead of Forge's
     * formatted date and time.
     */
    public Configuration(File file) {
        this.file = file;
        try {
            load();
        } catch (RuntimeException e) {
            File errored = new File(file.getAbsolutePath() + "_" + System.currentTimeMillis() + ".errored");
            System.err.println("[Configuration] Could not read " + file + " (" + e.getMessage()
                    + "); renamed to " + errored.getName() + ", a new file will be written.");
            file.renameTo(errored);
            load();
        }
    }

    public void load() {
        categories.clear();
        changed = false;
        if (file.getParentFile() != null) file.getParentFile().mkdirs();
        if (!file.exists()) return;
        BufferedReader in = null;
        try {
            in = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
            List<String> scope = new ArrayList<String>();
            Property list = null;
            List<String> listValues = null;
            String line;
            int lineNo = 0;
            while ((line = in.readLine()) != null) {
                lineNo++;
                String t = line.trim();
                if (list != null) {
                    if (t.equals(">")) {
                        list.setValuesFromFile(listValues.toArray(new String[listValues.size()]));
                        list = null;
                    } else if (t.length() > 0) {
                        listValues.add(t);
                    }
                    continue;
                }
                if (t.length() == 0 || t.startsWith("#") || t.startsWith("!") || t.startsWith("~")) continue;
                if (t.equals("}")) {
                    if (scope.isEmpty()) throw new RuntimeException("unmatched '}' at line " + lineNo);
                    scope.remove(scope.size() - 1);
                    continue;
                }
                boolean entry = t.length() >= 3 && t.charAt(1) == ':';
                if (!entry && t.endsWith("{")) {
                    scope.add(unquote(t.substring(0, t.length() - 1).trim()));
                    categories(join(scope));
                    continue;
                }
                if (!entry) throw new RuntimeException("cannot read line " + lineNo + ": " + t);
                if (scope.isEmpty()) throw new RuntimeException("'" + t + "' has no category (line " + lineNo + ")");
                Property.Type type = Property.Type.tryParse(t.charAt(0));
                Map<String, Property> cat = categories(join(scope));
                int eq = indexOutsideQuotes(t, '=');
                if (eq < 0 && t.endsWith("<")) {
                    String name = unquote(t.substring(2, t.length() - 1).trim());
                    list = new Property(name, new String[0], type);
                    listValues = new ArrayList<String>();
                    cat.put(name, list);
                } else if (eq > 0) {
                    String name = unquote(t.substring(2, eq).trim());
                    // The value is the rest of the raw line, so a string keeps its spaces.
                    cat.put(name, new Property(name, line.substring(line.indexOf(t) + eq + 1), type));
                } else {
                    throw new RuntimeException("cannot read line " + lineNo + ": " + t);
                }
            }
            if (list != null) throw new RuntimeException("list '" + list.getName() + "' is not closed with '>'");
            if (!scope.isEmpty()) throw new RuntimeException("category '" + join(scope) + "' is not closed with '}'");
            changed = false;
        } catch (IOException e) {
            throw new RuntimeException(e.getMessage(), e);
        } finally {
            if (in != null) try { in.close(); } catch (IOException ignored) {}
        }
    }

    public void save() {
        try {
            if (file.getParentFile() != null) file.getParentFile().mkdirs();
            Writer out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), "UTF-8"));
            try {
                out.write("# Configuration file" + NEW_LINE + NEW_LINE);
                for (String name : categories.keySet()) {
                    if (name.contains(CATEGORY_SPLITTER)) continue;
                    out.write("####################" + NEW_LINE + "# " + name + NEW_LINE + "####################" + NEW_LINE + NEW_LINE);
                    writeCategory(out, name, 0);
                    out.write(NEW_LINE + NEW_LINE);
                }
            } finally {
                out.close();
            }
        } catch (IOException e) {
            // Forge logs a failed write and goes on.
            e.printStackTrace();
            return;
        }
        changed = false;
        for (Map<String, Property> cat : categories.values()) {
            for (Property p : cat.values()) p.resetChangedState();
        }
    }

    public boolean hasChanged() {
        if (changed) return true;
        for (Map<String, Property> cat : categories.values()) {
            for (Property p : cat.values()) if (p.hasChanged()) return true;
        }
        return false;
    }

    public File getConfigFile() { return file; }

    /** Every category's qualified name ("a.b" for a child). */
    public Set<String> getCategoryNames() { return Collections.unmodifiableSet(new TreeSet<String>(categories.keySet())); }

    /**
     * Each call wraps this category's property map in a new ConfigCategory, where Forge returns
     * the one ConfigCategory it keeps for that name; an unknown name is created here along with
     * its parents, and the changed flag is set.
     */
    public ConfigCategory getCategory(String category) { return new ConfigCategory(category, categories(category)); }

    public Property get(String category, String key, int defaultValue, String comment) {
        Property prop = get(category, key, Integer.toString(defaultValue), comment, Property.Type.INTEGER);
        try { Integer.parseInt(prop.getString().trim()); } catch (RuntimeException e) { prop.set(defaultValue); }
        return prop;
    }

    public Property get(String category, String key, double defaultValue, String comment) {
        Property prop = get(category, key, Double.toString(defaultValue), comment, Property.Type.DOUBLE);
        try { Double.parseDouble(prop.getString().trim()); } catch (RuntimeException e) { prop.set(defaultValue); }
        return prop;
    }

    public Property get(String category, String key, boolean defaultValue, String comment) {
        Property prop = get(category, key, Boolean.toString(defaultValue), comment, Property.Type.BOOLEAN);
        String v = prop.getString().trim();
        if (!"true".equalsIgnoreCase(v) && !"false".equalsIgnoreCase(v)) prop.set(defaultValue);
        return prop;
    }

    public Property get(String category, String key, String defaultValue, String comment) {
        return get(category, key, defaultValue, comment, Property.Type.STRING);
    }

    public Property get(String category, String key, String[] defaultValues, String comment) {
        Map<String, Property> cat = categories(category);
        Property prop = cat.get(key);
        if (prop == null || !prop.isList()) {
            prop = new Property(key, defaultValues, Property.Type.STRING);
            cat.put(key, prop);
            changed = true;
        }
        prop.comment = comment;
        return prop;
    }

    /**
     * For an existing entry, Forge keeps the type read from the file and rebuilds the property
     * only when that type is null; here a type that differs from the asked one rebuilds it with
     * the file's value and the asked default, and marks the configuration changed.
     */
    private Property get(String category, String key, String defaultValue, String comment, Property.Type type) {
        Map<String, Property> cat = categories(category);
        Property prop = cat.get(key);
        if (prop == null || prop.isList()) {
            prop = new Property(key, defaultValue, type);
            cat.put(key, prop);
            changed = true;
        } else if (prop.getType() != type) {
            // Keep the value read from the file, under the type the code asks for.
            String value = prop.getString();
            prop = new Property(key, defaultValue, type);
            prop.setValueFromFile(value);
            cat.put(key, prop);
            changed = true;
        }
        prop.comment = comment;
        return prop;
    }

    /** The category's property map, creating it and its parent categories ("a.b" lives inside "a"). */
    private Map<String, Property> categories(String name) {
        Map<String, Property> cat = categories.get(name);
        if (cat == null) {
            int dot = name.lastIndexOf(CATEGORY_SPLITTER);
            if (dot > 0) categories(name.substring(0, dot));
            cat = new TreeMap<String, Property>();
            categories.put(name, cat);
            changed = true;
        }
        return cat;
    }

    private void writeCategory(Writer out, String name, int depth) throws IOException {
        String pad = indent(depth);
        String shortName = name.substring(name.lastIndexOf(CATEGORY_SPLITTER) + 1);
        out.write(pad + quote(shortName) + " {" + NEW_LINE);
        String inner = indent(depth + 1);
        boolean first = true;
        for (Property p : categories.get(name).values()) {
            if (!first) out.write(NEW_LINE);
            first = false;
            if (p.comment != null && p.comment.length() > 0) {
                for (String c : p.comment.split("\r?\n")) out.write(inner + "# " + c + NEW_LINE);
            }
            String head = inner + p.getType().getID() + ":" + quote(p.getName());
            if (p.isList()) {
                out.write(head + " <" + NEW_LINE);
                for (String v : p.getStringList()) out.write(indent(depth + 2) + v + NEW_LINE);
                out.write(inner + " >" + NEW_LINE);
            } else {
                out.write(head + "=" + p.getString() + NEW_LINE);
            }
        }
        String prefix = name + CATEGORY_SPLITTER;
        for (String child : categories.keySet()) {
            if (child.startsWith(prefix) && !child.substring(prefix.length()).contains(CATEGORY_SPLITTER)) {
                if (!first) out.write(NEW_LINE);
                first = false;
                writeCategory(out, child, depth + 1);
            }
        }
        out.write(pad + "}" + NEW_LINE);
    }

    private static String indent(int depth) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < depth; i++) sb.append(INDENT);
        return sb.toString();
    }

    private static String join(List<String> scope) {
        StringBuilder sb = new StringBuilder();
        for (String s : scope) {
            if (sb.length() > 0) sb.append(CATEGORY_SPLITTER);
            sb.append(s);
        }
        return sb.toString();
    }

    private static String quote(String name) {
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (!Character.isLetterOrDigit(c) && c != '.' && c != '_' && c != '-') return "\"" + name + "\"";
        }
        return name;
    }

    private static String unquote(String name) {
        if (name.length() >= 2 && name.startsWith("\"") && name.endsWith("\"")) return name.substring(1, name.length() - 1);
        return name;
    }

    private static int indexOutsideQuotes(String s, char c) {
        boolean inside = false;
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) == '"') inside = !inside;
            else if (s.charAt(i) == c && !inside) return i;
        }
        return -1;
    }
}
