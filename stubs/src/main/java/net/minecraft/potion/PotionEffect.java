// Stand-in for Minecraft 1.7.10, not the real class: only what HexColorText uses.
package net.minecraft.potion;

import net.minecraft.nbt.NBTTagCompound;

public class PotionEffect {
    private int potionID;
    private int duration;
    private int amplifier;
    private boolean isAmbient;

    public PotionEffect(int id, int duration, int amplifier) { this(id, duration, amplifier, false); }

    public PotionEffect(int id, int duration, int amplifier, boolean ambient) {
        this.potionID = id;
        this.duration = duration;
        this.amplifier = amplifier;
        this.isAmbient = ambient;
    }

    /**
     * Minecraft also prints a warning when the two ids differ, but this stub merges them silently.
     */
    public void func_76452_a(PotionEffect other) {
        if (other.amplifier > amplifier) { amplifier = other.amplifier; duration = other.duration; }
        else if (other.amplifier == amplifier && duration < other.duration) duration = other.duration;
        else if (!other.isAmbient && isAmbient) isAmbient = other.isAmbient;
    }

    public int func_76456_a() { return potionID; }

    // Counts the duration down; false once it has run out.
    public boolean func_76455_a(net.minecraft.entity.EntityLivingBase entity) {
        // Minecraft also applies the potion's effect here when Potion.isReady allows it, but this
        // stub only counts down.
        if (duration > 0) --duration;
        return duration > 0;
    }

    public String func_76453_d() { return Potion.field_76425_a[potionID] == null ? "potion.unknown" : Potion.field_76425_a[potionID].func_76393_a(); }

    public NBTTagCompound func_82719_a(NBTTagCompound tag) {
        tag.func_74774_a("Id", (byte) potionID);
        tag.func_74774_a("Amplifier", (byte) amplifier);
        tag.func_74768_a("Duration", duration);
        tag.func_74757_a("Ambient", isAmbient);
        return tag;
    }

    public static PotionEffect func_82722_b(NBTTagCompound tag) {
        int id = tag.func_74771_c("Id");
        return id >= 0 && id < Potion.field_76425_a.length && Potion.field_76425_a[id] != null
                ? new PotionEffect(id, tag.func_74762_e("Duration"), tag.func_74771_c("Amplifier"), tag.func_74767_n("Ambient")) : null;
    }

    public String toString() { return func_76453_d() + (amplifier > 0 ? " x " + (amplifier + 1) : "") + ", Duration: " + duration; }
}
