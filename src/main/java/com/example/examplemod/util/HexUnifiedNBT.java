/*
 * Finds the mod's compound either under a player's persisted data or directly in an entity's data,
 * and can build the path or only read it. Section lookups call the matching root method first, so
 * they also return null for a null player or entity or for missing data.
 */
package com.example.examplemod.util;

import net.minecraft.entity.Entity;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.nbt.NBTTagCompound;

/**
 * The mod's own NBT root ("HexColorText") with named sections.
 *
 * Persistent player root: getEntityData().PlayerPersisted.HexColorText (survives death and relog).
 * Entity root: getEntityData().HexColorText (older per-entity location).
 * ensure* creates what is missing; peek* returns null when absent.
 */
public final class HexUnifiedNBT {

    /**
     * One key names the root in both locations; changing it leaves data already saved under the
     * old key unread.
     */
    private static final String ROOT = "HexColorText";

    private HexUnifiedNBT() {}

    public static NBTTagCompound ensurePersistentPlayerRoot(EntityPlayer player) {
        if (player == null) return null;
        NBTTagCompound data = player.getEntityData();
        if (data == null) return null;
        // The path is built one level at a time, and a level is added only when the check fails,
        // so an existing compound and its contents are kept.
        if (!data.func_150297_b(EntityPlayer.PERSISTED_NBT_TAG, 10)) {
            data.func_74782_a(EntityPlayer.PERSISTED_NBT_TAG, new NBTTagCompound());
        }
        NBTTagCompound persisted = data.func_74775_l(EntityPlayer.PERSISTED_NBT_TAG);
        if (!persisted.func_150297_b(ROOT, 10)) {
            persisted.func_74782_a(ROOT, new NBTTagCompound());
        }
        return persisted.func_74775_l(ROOT);
    }

    public static NBTTagCompound peekPersistentPlayerRoot(EntityPlayer player) {
        if (player == null) return null;
        NBTTagCompound data = player.getEntityData();
        // Unlike the ensure path, nothing is added here when the persisted compound is absent.
        if (data == null || !data.func_150297_b(EntityPlayer.PERSISTED_NBT_TAG, 10)) return null;
        NBTTagCompound persisted = data.func_74775_l(EntityPlayer.PERSISTED_NBT_TAG);
        return persisted.func_150297_b(ROOT, 10) ? persisted.func_74775_l(ROOT) : null;
    }

    public static NBTTagCompound ensurePersistentPlayerSection(EntityPlayer player, String section) {
        // A null or empty section name returns null before the root is looked up, so this call
        // does not create the root either.
        if (section == null || section.length() == 0) return null;
        NBTTagCompound root = ensurePersistentPlayerRoot(player);
        if (root == null) return null;
        if (!root.func_150297_b(section, 10)) {
            root.func_74782_a(section, new NBTTagCompound());
        }
        return root.func_74775_l(section);
    }

    public static NBTTagCompound peekPersistentPlayerSection(EntityPlayer player, String section) {
        if (section == null || section.length() == 0) return null;
        NBTTagCompound root = peekPersistentPlayerRoot(player);
        return root != null && root.func_150297_b(section, 10) ? root.func_74775_l(section) : null;
    }

    /**
     * This reads the entity's own data rather than its persisted compound, so for a player it is a
     * different location from the persistent root.
     */
    public static NBTTagCompound peekEntityRoot(Entity entity) {
        if (entity == null) return null;
        NBTTagCompound data = entity.getEntityData();
        return data != null && data.func_150297_b(ROOT, 10) ? data.func_74775_l(ROOT) : null;
    }

    public static NBTTagCompound peekEntitySection(Entity entity, String section) {
        if (section == null || section.length() == 0) return null;
        NBTTagCompound root = peekEntityRoot(entity);
        return root != null && root.func_150297_b(section, 10) ? root.func_74775_l(section) : null;
    }
}
