// Stand-in for Minecraft 1.7.10, not the real class: only what HexColorText uses.
package net.minecraft.stats;

import net.minecraft.util.IChatComponent;

public class StatBase {
    public final String field_75975_e;

    public StatBase(String id, IChatComponent name) {
        this.field_75975_e = id;
    }

    public StatBase func_75966_h() { return this; }
    public StatBase func_75971_g() { return this; }
}
