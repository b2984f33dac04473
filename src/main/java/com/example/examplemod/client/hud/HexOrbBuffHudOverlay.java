/*
 * Draws one orb family's buff and cooldown bars on the post-experience overlay event; subclasses
 * supply only constructor values and may vary the accent. onHud finds the NBT host with
 * findHostTag and picks the variant suffix with the most time left via pickActiveSuffix.
 * computeRem derives the remaining ticks from a stored count and the world time it was stamped at.
 * HexPassiveProcTray then gives a vertical slot sized to the bars shown. HexOrbHudStyle draws the
 * panel, halo and bars, and HexFxTextureHelper the possibly animated gem icon. Nothing is kept
 * between frames, and NBT reads go through safeInt/safeLong/safeStr, which turn failures into 0 or
 * "".
 */
package com.example.examplemod.client.hud;

import com.example.examplemod.client.fxrender.HexFxTextureHelper;
import com.example.examplemod.item.ItemGemIcons;

import cpw.mods.fml.common.eventhandler.SubscribeEvent;
import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.ScaledResolution;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.ResourceLocation;
import net.minecraftforge.client.event.RenderGameOverlayEvent;

import org.lwjgl.opengl.GL11;

/**
 * Buff / cooldown HUD of one orb family, drawn in a slot of the passive proc tray with the HexOrbHudStyle panel.
 *
 * Same sync keys as the fire pill HUD, with the family's prefix P (e.g. "HexVoidHud") and the orb's variant suffix
 * ("anim" = enhanced, "flat" = base): P+"BuffLocalRem_", P+"BuffLocalStamp_", P+"BuffMax_", P+"CDLocalRem_",
 * P+"CDLocalStamp_", P+"CDMax_", P+"Type_" (remaining ticks stamped with the world time, max ticks, title).
 * They are read from the held item and the armour (the orb's host), else from the player's entity data.
 */
@SideOnly(Side.CLIENT)
public abstract class HexOrbBuffHudOverlay {

    private static final int BAR_W = 104;
    private static final int BAR_H = 5;
    /**
     * On equal remainders the earlier suffix wins, because pickActiveSuffix replaces its best only
     * on a strictly larger value.
     */
    private static final String[] SUFS = new String[] { "anim", "flat" };

    private final String prefix;
    private final String defaultTitle;
    private final String buffLabel;
    private final String barStyle;
    private final int accentRgb;
    private final ResourceLocation iconFlat;
    private final ResourceLocation iconAnim;
    private final String[] typeKeys;

    /** typeKeys: string tags of the host naming the orb's rolled type, shown as title when no P+"Type_" is synced. */
    protected HexOrbBuffHudOverlay(String prefix, String defaultTitle, String buffLabel, int flatMeta, int animMeta,
                                   String barStyle, int accentRgb, String... typeKeys) {
        this.prefix = prefix;
        this.defaultTitle = defaultTitle;
        this.buffLabel = buffLabel;
        this.barStyle = barStyle;
        this.accentRgb = accentRgb;
        // Icon locations are built once here; ItemGemIcons clamps the meta before it indexes
        // VARIANTS.
        this.iconFlat = gemIcon(flatMeta);
        this.iconAnim = gemIcon(animMeta);
        // A null varargs array becomes empty, so titleOf's loop needs no null check.
        this.typeKeys = typeKeys == null ? new String[0] : typeKeys;
    }

    /** Accent colour of the panel, halo, title and bar tint at the given tick. */
    protected int accent(long tick) {
        // Fixed accent by default; an override can vary the colour with world time.
        return accentRgb;
    }

    @SubscribeEvent
    public void onHud(RenderGameOverlayEvent.Post event) {
        if (event == null) return;
        // Drawn only on the post-experience event, so once per frame.
        if (event.type != RenderGameOverlayEvent.ElementType.EXPERIENCE) return;

        Minecraft mc = Minecraft.func_71410_x();
        if (mc == null || mc.field_71439_g == null || mc.field_71441_e == null) return;
        if (mc.field_71462_r != null) return;

        EntityPlayer p = mc.field_71439_g;
        long now = mc.field_71441_e.func_82737_E();

        NBTTagCompound tag = findHostTag(p);
        // No host means this family has no synced HUD keys on the player.
        if (tag == null) return;
        String suf = pickActiveSuffix(tag, now);
        // Null when no variant has any buff or cooldown time left.
        if (suf == null) return;

        long buffRem = computeRem(tag, prefix + "BuffLocalRem_" + suf, prefix + "BuffLocalStamp_" + suf, now);
        long cdRem = computeRem(tag, prefix + "CDLocalRem_" + suf, prefix + "CDLocalStamp_" + suf, now);
        // Both timers have run out since their stamps, so nothing is drawn even though the keys
        // remain.
        if (buffRem <= 0L && cdRem <= 0L) return;

        int buffMax = safeInt(tag, prefix + "BuffMax_" + suf);
        int cdMax = safeInt(tag, prefix + "CDMax_" + suf);
        // A missing or zero max falls back to the remainder itself, at least 1, so the bar shows
        // full rather than dividing by zero.
        if (buffMax <= 0) buffMax = (int) Math.max(1L, buffRem);
        if (cdMax <= 0) cdMax = (int) Math.max(1L, cdRem);

        String title = titleOf(tag, suf);
        int bars = (buffRem > 0L ? 1 : 0) + (cdRem > 0L ? 1 : 0);
        int accent = accent(now);

        ScaledResolution sr = new ScaledResolution(mc, mc.field_71443_c, mc.field_71440_d);
        // Example: with both bars the block is 20 + 2 * 15 = 50 pixels high; with one bar it is
        // 35.
        int blockH = 20 + bars * 15;
        // Reserves this block's height in the shared column, so the next overlay asking in the
        // same frame lands below it.
        int topY = HexPassiveProcTray.allocTopY(mc, event, p, blockH);
        int baseX = HexPassiveProcTray.baseX(sr, BAR_W);
        int baseY = topY + 10;
        // The icon sits 18 pixels left of the bar column and 12 pixels above the title baseline.
        int iconX = baseX - 18;
        int iconY = baseY - 12;

        GL11.glPushAttrib(GL11.GL_ALL_ATTRIB_BITS);
        GL11.glPushMatrix();
        try {
            GL11.glEnable(GL11.GL_TEXTURE_2D);
            GL11.glEnable(GL11.GL_BLEND);
            GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
            GL11.glColor4f(1F, 1F, 1F, 1F);

            HexOrbHudStyle.drawPanel(iconX - 3, topY - 5, BAR_W + 24, blockH + 2, accent);
            HexOrbHudStyle.drawIconHalo(iconX, iconY, 16, accent, now);
            ResourceLocation icon = "anim".equals(suf) ? iconAnim : iconFlat;
            int frames = animFrames(icon);
            // Uses system milliseconds rather than world ticks, one frame per 120 ms, so an
            // 8-frame strip loops every 960 ms.
            int frame = frames > 1 ? (int) ((Minecraft.func_71386_F() / 120L) % frames) : 0;
            HexFxTextureHelper.drawHudTextureFrame(icon, iconX, iconY, 16, 16, 1.0F, 0xFFFFFF, frame, frames);

            mc.field_71466_p.func_78261_a(title, baseX, baseY - 10, 0xFF000000 | accent);

            int y = baseY + 10;
            if (buffRem > 0L) {
                // The buff label carries its own colour code and the time follows in grey; -1 is
                // opaque white.
                mc.field_71466_p.func_78261_a(buffLabel + " \u00a77" + formatTime(buffRem), baseX, y - 9, -1);
                // Fill fraction is remaining over max, e.g. 300 of 600 ticks draws half the bar.
                HexOrbHudStyle.drawBossBar(baseX, y, BAR_W, BAR_H, (float) buffRem / (float) buffMax, barStyle, accent, now);
                y += 15;
            }
            if (cdRem > 0L) {
                mc.field_71466_p.func_78261_a("\u00a77Cooldown \u00a7f" + formatTime(cdRem), baseX, y - 9, -1);
                // The cooldown bar uses a fixed grey-blue tint instead of the accent.
                HexOrbHudStyle.drawBossBar(baseX, y, BAR_W, BAR_H, (float) cdRem / (float) cdMax, barStyle, 0x9A9AAE, now);
            }
        } finally {
            GL11.glPopMatrix();
            GL11.glPopAttrib();
            GL11.glColor4f(1F, 1F, 1F, 1F);
        }
    }

    private String titleOf(NBTTagCompound tag, String suf) {
        String t = safeStr(tag, prefix + "Type_" + suf);
        // Tries the synced P+"Type_" title first, then each type key in order, stopping at the
        // first non-empty trimmed string.
        for (int i = 0; t.length() == 0 && i < typeKeys.length; i++) t = safeStr(tag, typeKeys[i]);
        return t.length() == 0 ? defaultTitle : t;
    }

    /**
     * Checks the held item first, then the armour slots in order, then the player's entity data.
     * The first one holding any remaining-tick key for this family wins, even if its timers have
     * already expired.
     */
    private NBTTagCompound findHostTag(EntityPlayer p) {
        if (p == null) return null;
        ItemStack held = p.func_71045_bC();
        if (isHost(held)) return held.func_77978_p();
        if (p.field_71071_by != null && p.field_71071_by.field_70460_b != null) {
            ItemStack[] armor = p.field_71071_by.field_70460_b;
            for (int i = 0; i < armor.length; i++) {
                if (isHost(armor[i])) return armor[i].func_77978_p();
            }
        }
        NBTTagCompound data = p.getEntityData();
        return hasHudKeys(data) ? data : null;
    }

    private boolean isHost(ItemStack s) {
        return s != null && hasHudKeys(s.func_77978_p());
    }

    private boolean hasHudKeys(NBTTagCompound tag) {
        if (tag == null) return false;
        for (int i = 0; i < SUFS.length; i++) {
            if (tag.func_74764_b(prefix + "BuffLocalRem_" + SUFS[i]) || tag.func_74764_b(prefix + "CDLocalRem_" + SUFS[i])) return true;
        }
        return false;
    }

    private String pickActiveSuffix(NBTTagCompound tag, long now) {
        String best = null;
        long bestRem = 0L;
        for (int i = 0; i < SUFS.length; i++) {
            String suf = SUFS[i];
            // A variant's weight is the larger of its buff and cooldown remainders, so one still
            // on cooldown stays active.
            long rem = Math.max(computeRem(tag, prefix + "BuffLocalRem_" + suf, prefix + "BuffLocalStamp_" + suf, now),
                    computeRem(tag, prefix + "CDLocalRem_" + suf, prefix + "CDLocalStamp_" + suf, now));
            if (rem > bestRem) {
                bestRem = rem;
                best = suf;
            }
        }
        return best;
    }

    private static long computeRem(NBTTagCompound tag, String kRem, String kStamp, long now) {
        int rem0 = safeInt(tag, kRem);
        long stamp = safeLong(tag, kStamp);
        // Missing keys read as 0, and a zero count or zero stamp means no timer.
        if (rem0 <= 0 || stamp <= 0L) return 0L;
        // A stamp later than now counts as zero elapsed; e.g. 200 ticks stamped at 1000 leave 50
        // at time 1150.
        long elapsed = Math.max(0L, now - stamp);
        long rem = (long) rem0 - elapsed;
        return rem > 0L ? rem : 0L;
    }

    private static ResourceLocation gemIcon(int meta) {
        return new ResourceLocation("hexcolortext", "textures/items/gems/" + ItemGemIcons.VARIANTS[ItemGemIcons.clampMeta(meta)] + ".png");
    }

    // Vertical strips: "_anim_16f" has 16 frames, any other "_anim" 8.
    private static int animFrames(ResourceLocation rl) {
        // The texture path decides the frame count, so the gem names in ItemGemIcons set the
        // animation.
        String path = rl.func_110623_a();
        if (path.indexOf("_anim_16f") >= 0) return 16;
        return path.indexOf("_anim") >= 0 ? 8 : 1;
    }

    private static String formatTime(long ticks) {
        // Rounded up to whole seconds, so 1 tick shows 1s and 1300 ticks (65 s) shows 1:05.
        int seconds = (int) Math.ceil(ticks / 20.0D);
        if (seconds >= 60) return (seconds / 60) + ":" + (seconds % 60 < 10 ? "0" : "") + (seconds % 60);
        return seconds + "s";
    }

    private static int safeInt(NBTTagCompound tag, String k) {
        // Any throwable, such as a read of the wrong tag type, yields 0 so the HUD still draws.
        try { return tag == null ? 0 : tag.func_74762_e(k); } catch (Throwable t) { return 0; }
    }

    private static long safeLong(NBTTagCompound tag, String k) {
        try { return tag == null ? 0L : tag.func_74763_f(k); } catch (Throwable t) { return 0L; }
    }

    private static String safeStr(NBTTagCompound tag, String k) {
        try {
            String s = tag == null ? null : tag.func_74779_i(k);
            // Null becomes "" and whitespace is trimmed, so a blank title falls through to the
            // next key.
            return s == null ? "" : s.trim();
        } catch (Throwable t) { return ""; }
    }
}
