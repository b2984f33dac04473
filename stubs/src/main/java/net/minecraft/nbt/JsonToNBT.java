// Stand-in for Minecraft 1.7.10, not the real class: only what HexColorText uses.
package net.minecraft.nbt;

// Parses {key:value,...}, [a,b,...], "quoted" strings, numbers with b/s/L/f/d suffixes, true/false, bare words.
public class JsonToNBT {
    private final String s;
    private int i;

    private JsonToNBT(String s) { this.s = s; }

    public static NBTBase func_150315_a(String json) throws NBTException {
        JsonToNBT p = new JsonToNBT(json.trim());
        NBTBase v = p.value();
        p.ws();
        if (p.i < p.s.length()) throw new NBTException("Unexpected trailing data at " + p.i + ": " + json);
        return v;
    }

    private void ws() { while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++; }
    private boolean at(char c) { ws(); return i < s.length() && s.charAt(i) == c; }
    private void expect(char c) throws NBTException { if (!at(c)) throw new NBTException("Expected '" + c + "' at " + i); i++; }

    private NBTBase value() throws NBTException {
        ws();
        if (i >= s.length()) throw new NBTException("Unexpected end of data");
        char c = s.charAt(i);
        if (c == '{') {
            i++;
            NBTTagCompound tag = new NBTTagCompound();
            while (!at('}')) {
                String key = at('"') ? quoted() : word(':');
                expect(':');
                tag.func_74782_a(key, value());
                if (!at(',')) break;
                i++;
            }
            expect('}');
            return tag;
        }
        if (c == '[') {
            i++;
            NBTTagList list = new NBTTagList();
            while (!at(']')) {
                ws();
                int mark = i;
                String w = word(':');
                if (!(at(':') && w.matches("[0-9]+"))) i = mark; else i++;
                list.func_74742_a(value());
                if (!at(',')) break;
                i++;
            }
            expect(']');
            return list;
        }
        if (c == '"') return new NBTTagString(quoted());
        return bare(word((char) 0));
    }

    private String quoted() throws NBTException {
        expect('"');
        StringBuilder b = new StringBuilder();
        while (i < s.length() && s.charAt(i) != '"') {
            char c = s.charAt(i++);
            if (c == '\\' && i < s.length()) c = s.charAt(i++);
            b.append(c);
        }
        expect('"');
        return b.toString();
    }

    private String word(char stop) {
        ws();
        int start = i;
        while (i < s.length()) {
            char c = s.charAt(i);
            if (c == ',' || c == '}' || c == ']' || c == stop) break;
            i++;
        }
        return s.substring(start, i).trim();
    }

    private static NBTBase bare(String w) {
        try {
            if (w.matches("[-+]?[0-9]*\\.?[0-9]+[dD]")) return new NBTTagDouble(Double.parseDouble(w.substring(0, w.length() - 1)));
            if (w.matches("[-+]?[0-9]*\\.?[0-9]+[fF]")) return new NBTTagFloat(Float.parseFloat(w.substring(0, w.length() - 1)));
            if (w.matches("[-+]?[0-9]+[bB]")) return new NBTTagByte(Byte.parseByte(w.substring(0, w.length() - 1)));
            if (w.matches("[-+]?[0-9]+[lL]")) return new NBTTagLong(Long.parseLong(w.substring(0, w.length() - 1)));
            if (w.matches("[-+]?[0-9]+[sS]")) return new NBTTagShort(Short.parseShort(w.substring(0, w.length() - 1)));
            if (w.matches("[-+]?[0-9]+")) return new NBTTagInt(Integer.parseInt(w));
            if (w.matches("[-+]?[0-9]*\\.?[0-9]+([eE][-+]?[0-9]+)?")) return new NBTTagDouble(Double.parseDouble(w));
        } catch (NumberFormatException ignored) {
        }
        if (w.equalsIgnoreCase("true") || w.equalsIgnoreCase("false")) return new NBTTagByte((byte) (w.equalsIgnoreCase("true") ? 1 : 0));
        return new NBTTagString(w);
    }
}
