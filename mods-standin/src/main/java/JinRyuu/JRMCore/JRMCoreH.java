// Stand-in for JRMCore (Dragon Block C), not the real class: only what HexColorText reflects on.
package JinRyuu.JRMCore;

import net.minecraft.entity.Entity;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.DamageSource;

// JRMCore keeps a player's values in the player's NBT under PlayerPersisted ("pres"), keys jrmc*.
// A player the stand-in meets for the first time gets a made character (the keys below it lacks).
public class JRMCoreH {
    private static final String[] CHARACTER_KEYS = { "jrmcStrI", "jrmcDexI", "jrmcCnsI", "jrmcWilI", "jrmcIntI", "jrmcCncI",
            "jrmcBdy", "jrmcBdyF", "jrmcEnrgy", "jrmcEnrgyF", "jrmcStamina", "jrmcStaminaF" };
    private static final int[] CHARACTER_VALUES = { 10, 10, 10, 10, 10, 10, 2000, 2000, 5000, 5000, 1000, 1000 };

    // Client side: the selected energy-attack (tech) slot, 0..3.
    public static int EnAtSlct;

    public static NBTTagCompound nbt(Entity e, String s) {
        NBTTagCompound root = e.getEntityData();
        if (!"pres".equals(s)) return root;
        if (!root.func_150297_b(EntityPlayer.PERSISTED_NBT_TAG, 10)) root.func_74782_a(EntityPlayer.PERSISTED_NBT_TAG, new NBTTagCompound());
        NBTTagCompound p = root.func_74775_l(EntityPlayer.PERSISTED_NBT_TAG);
        for (int i = 0; i < CHARACTER_KEYS.length; i++) if (!p.func_74764_b(CHARACTER_KEYS[i])) p.func_74768_a(CHARACTER_KEYS[i], CHARACTER_VALUES[i]);
        return p;
    }

    public static int getInt(EntityPlayer p, String s) { return nbt(p, "pres").func_74762_e(s); }
    public static void setInt(int i, EntityPlayer p, String s) { nbt(p, "pres").func_74768_a(s, i); }
    public static void setInt(EntityPlayer p, String s, int i) { setInt(i, p, s); }
    public static void setByte(int i, EntityPlayer p, String s) { nbt(p, "pres").func_74774_a(s, (byte) i); }
    public static String getString(EntityPlayer p, String s) { return nbt(p, "pres").func_74779_i(s); }
    public static void setString(String v, EntityPlayer p, String s) { nbt(p, "pres").func_74778_a(s, v); }

    // Damage to a player goes to its Body.
    public static void jrmcDam(Entity e, int dam, DamageSource source) {
        if (!(e instanceof EntityPlayer)) return;
        EntityPlayer p = (EntityPlayer) e;
        setInt(Math.max(0, getInt(p, "jrmcBdy") - Math.max(0, dam)), p, "jrmcBdy");
    }
}
