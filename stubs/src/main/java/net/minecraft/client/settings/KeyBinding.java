// Stand-in for Minecraft 1.7.10, not the real class: only what HexColorText uses.
package net.minecraft.client.settings;

import java.util.HashMap;
import java.util.Map;

// A launcher presses a key with func_74510_a(keyCode, true) and counts a press with func_74507_a(keyCode), as 1.7.10's input loop does.
public class KeyBinding {
    private static final Map<Integer, KeyBinding> field_74514_b = new HashMap<Integer, KeyBinding>();
    private final String field_74515_c;
    private final String field_151471_f;
    private int field_74512_d;
    private boolean field_74513_e;
    private int field_151474_i;

    public KeyBinding(String description, int keyCode, String category) {
        field_74515_c = description;
        field_74512_d = keyCode;
        field_151471_f = category;
        field_74514_b.put(keyCode, this);
    }

    public static void func_74507_a(int keyCode) {
        if (keyCode == 0) return;
        KeyBinding kb = field_74514_b.get(keyCode);
        if (kb != null) ++kb.field_151474_i;
    }

    public static void func_74510_a(int keyCode, boolean pressed) {
        if (keyCode == 0) return;
        KeyBinding kb = field_74514_b.get(keyCode);
        if (kb != null) kb.field_74513_e = pressed;
    }

    public boolean func_151470_d() { return field_74513_e; }

    public boolean func_151468_f() {
        if (field_151474_i == 0) return false;
        --field_151474_i;
        return true;
    }

    public String func_151464_g() { return field_74515_c; }

    public int func_151463_i() { return field_74512_d; }
}
