// Stand-in for Minecraft 1.7.10, not the real class: only what HexColorText uses.
package net.minecraft.client.settings;

import org.lwjgl.input.Keyboard;

public class GameSettings {
    public KeyBinding field_74313_G = new KeyBinding("key.use", -99, "key.categories.gameplay");
    public KeyBinding field_151445_Q = new KeyBinding("key.inventory", 18, "key.categories.inventory");
    public KeyBinding field_74311_E = new KeyBinding("key.sneak", 42, "key.categories.movement");
    public KeyBinding[] field_74324_K = new KeyBinding[] { field_74313_G, field_151445_Q, field_74311_E };
    public int field_74320_O;
    public int field_74335_Z;

    public static String func_74298_c(int keyCode) {
        // Fixed English text for mouse buttons; 1.7.10 formats key.mouseButton with I18n.
        return keyCode < 0 ? "Button " + (keyCode + 101) : Keyboard.getKeyName(keyCode);
    }
}
