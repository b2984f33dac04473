/*
 * Draws a stack of cooldown bars on the client HUD for Haki techniques and the Asura mode. Callers
 * push a countdown through syncCooldown, which clamps it and writes remaining ticks, maximum, type
 * and a wall-clock stamp under one key group in the local player's entity NBT. On each hotbar
 * overlay pass, onHud reads every group back, subtracts the time elapsed since its stamp and drops
 * rows that have run out, while the Asura mode row is read live from AsuraWeaponRenderer instead.
 * Visible rows are stacked in a fixed order at a position asked from HexPassiveProcTray by
 * reflection, with a local fallback. Each row gets an icon, a label and a textured progress bar
 * with a moving sheen.
 */
package com.example.examplemod.client.hud;

import com.example.examplemod.client.fxrender.HexFxTextureHelper;
import com.example.examplemod.client.haki.AsuraWeaponRenderer;
import com.example.examplemod.client.haki.HakiSystemClientState;
import com.example.examplemod.haki.HakiMasteryData;
import com.example.examplemod.haki.WeaponHakiHelper;

import cpw.mods.fml.common.eventhandler.SubscribeEvent;
import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import java.lang.reflect.Method;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.ScaledResolution;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.ResourceLocation;
import net.minecraftforge.client.event.RenderGameOverlayEvent;

import org.lwjgl.opengl.GL11;

/**
 * Client HUD rows for Haki technique and Asura mode cooldowns.
 */
@SideOnly(Side.CLIENT)
public final class HakiSlashCooldownOverlay {

    /**
     * Bar geometry in GUI pixels: every bar is 112 wide and 6 tall, and each visible row moves the
     * next one down by 20, which also sizes the block reserved from the tray in onHud.
     */
    private static final int BAR_W = 112;
    private static final int BAR_H = 6;
    private static final int ROW_H = 20;

    /**
     * Bar textures come in background/progress pairs per colour; drawRow picks one pair from the
     * row's slash type, and several types share a pair (purple is used by dragon, dragon twister,
     * trichiliocosm, silver mist and active Asura mode).
     */
    private static final ResourceLocation BAR_BLUE_BG = new ResourceLocation("hexcolortext", "textures/gui/hud/boss_bar_blue_background.png");
    private static final ResourceLocation BAR_BLUE_FG = new ResourceLocation("hexcolortext", "textures/gui/hud/boss_bar_blue_progress.png");

    private static final ResourceLocation BAR_GREEN_BG = new ResourceLocation("hexcolortext", "textures/gui/hud/boss_bar_green_background.png");
    private static final ResourceLocation BAR_GREEN_FG = new ResourceLocation("hexcolortext", "textures/gui/hud/boss_bar_green_progress.png");

    private static final ResourceLocation BAR_PINK_BG = new ResourceLocation("hexcolortext", "textures/gui/hud/boss_bar_pink_background.png");
    private static final ResourceLocation BAR_PINK_FG = new ResourceLocation("hexcolortext", "textures/gui/hud/boss_bar_pink_progress.png");

    private static final ResourceLocation BAR_YELLOW_BG = new ResourceLocation("hexcolortext", "textures/gui/hud/boss_bar_yellow_background.png");
    private static final ResourceLocation BAR_YELLOW_FG = new ResourceLocation("hexcolortext", "textures/gui/hud/boss_bar_yellow_progress.png");

    private static final ResourceLocation BAR_RED_BG = new ResourceLocation("hexcolortext", "textures/gui/hud/boss_bar_red_background.png");
    private static final ResourceLocation BAR_RED_FG = new ResourceLocation("hexcolortext", "textures/gui/hud/boss_bar_red_progress.png");

    private static final ResourceLocation BAR_PURPLE_BG = new ResourceLocation("hexcolortext", "textures/gui/hud/boss_bar_purple_background.png");
    private static final ResourceLocation BAR_PURPLE_FG = new ResourceLocation("hexcolortext", "textures/gui/hud/boss_bar_purple_progress.png");

    /**
     * One 16x16 icon per technique, chosen in iconForSlashType; all four Asura mode row types
     * share ICON_ASURA_MODE.
     */
    private static final ResourceLocation ICON_SWORD_SLASH = new ResourceLocation("hexcolortext", "textures/gui/hud/slash_icon_sword_slash.png");
    private static final ResourceLocation ICON_REAPING_WAVE = new ResourceLocation("hexcolortext", "textures/gui/hud/slash_icon_reaping_wave.png");
    private static final ResourceLocation ICON_MULTI_SLASH = new ResourceLocation("hexcolortext", "textures/gui/hud/slash_icon_multi_slash.png");
    private static final ResourceLocation ICON_MULTI_REAPING = new ResourceLocation("hexcolortext", "textures/gui/hud/slash_icon_multi_reaping.png");
    private static final ResourceLocation ICON_PHOENIX_REND = new ResourceLocation("hexcolortext", "textures/gui/hud/slash_icon_phoenix_rend.png");
    private static final ResourceLocation ICON_POUND_PHOENIX = new ResourceLocation("hexcolortext", "textures/gui/hud/slash_icon_pound_phoenix.png");
    private static final ResourceLocation ICON_DRAGON_RISING = new ResourceLocation("hexcolortext", "textures/gui/hud/slash_icon_dragon_rising.png");
    private static final ResourceLocation ICON_DRAGON_TWISTER = new ResourceLocation("hexcolortext", "textures/gui/hud/slash_icon_dragon_twister.png");
    private static final ResourceLocation ICON_AXE_CLEAVE = new ResourceLocation("hexcolortext", "textures/gui/hud/slash_icon_axe_cleave.png");
    private static final ResourceLocation ICON_MULTI_CLEAVE = new ResourceLocation("hexcolortext", "textures/gui/hud/slash_icon_multi_cleave.png");
    private static final ResourceLocation ICON_MACE_SLASH = new ResourceLocation("hexcolortext", "textures/gui/hud/slash_icon_mace_slash.png");
    private static final ResourceLocation ICON_MULTI_MACE_SLASH = new ResourceLocation("hexcolortext", "textures/gui/hud/slash_icon_multi_mace_slash.png");
    private static final ResourceLocation ICON_TIGER_HUNT = new ResourceLocation("hexcolortext", "textures/gui/hud/slash_icon_tiger_hunt.png");
    private static final ResourceLocation ICON_LIONS_REQUIEM = new ResourceLocation("hexcolortext", "textures/gui/hud/slash_icon_lions_requiem.png");
    private static final ResourceLocation ICON_SIX_PATHS_SEVERANCE = new ResourceLocation("hexcolortext", "textures/gui/hud/slash_icon_six_paths_severance.png");
    private static final ResourceLocation ICON_TRICHILIOCOSM = new ResourceLocation("hexcolortext", "textures/gui/hud/slash_icon_trichiliocosm.png");
    private static final ResourceLocation ICON_ASURA_MODE = new ResourceLocation("hexcolortext", "textures/gui/hud/slash_icon_asura_mode.png");
    private static final ResourceLocation ICON_ASURA_SILVER_MIST = new ResourceLocation("hexcolortext", "textures/gui/hud/slash_icon_asura_silver_mist.png");
    private static final ResourceLocation ICON_ASURA_DEAD_MANS_GAME = new ResourceLocation("hexcolortext", "textures/gui/hud/slash_icon_asura_dead_mans_game.png");

    /**
     * Slash type ids are written into NBT by syncCooldown and read back by the row readers, so a
     * value stored by a caller must match these numbers; isMultiType, isAxeType and isMaceType
     * group them for routing, colour and texture choices.
     */
    private static final int TYPE_SWORD = 0;
    private static final int TYPE_REAPING = 1;
    private static final int TYPE_MULTI_SWORD = 2;
    private static final int TYPE_MULTI_REAPING = 3;
    private static final int TYPE_PHOENIX = 4;
    private static final int TYPE_DRAGON = 5;
    private static final int TYPE_AXE = 6;
    private static final int TYPE_MULTI_AXE = 7;
    private static final int TYPE_TIGER = 8;
    private static final int TYPE_LION = 9;
    private static final int TYPE_SIX_PATHS = 10;

    private static final int TYPE_TRICHILIOCOSM = 11;
    private static final int TYPE_ASURA_SILVER_MIST = 12;
    private static final int TYPE_ASURA_DEAD_MANS_GAME = 13;
    /**
     * Types 14 to 17 are produced only by readAsuraModeRow from live renderer state; if one is
     * passed to syncCooldown it lands in the single-slash key group, where readRow replaces it
     * with TYPE_SWORD.
     */
    private static final int TYPE_ASURA_MODE_ACTIVE = 14;
    private static final int TYPE_ASURA_MODE_COOLDOWN = 15;
    private static final int TYPE_ASURA_MODE_ACTIVATING = 16;
    private static final int TYPE_ASURA_MODE_ENDING = 17;
    private static final int TYPE_DRAGON_TWISTER = 18;
    private static final int TYPE_POUND_PHOENIX = 19;
    private static final int TYPE_MACE = 20;
    private static final int TYPE_MULTI_MACE = 21;

    /**
     * Each key group holds four values for one row: remaining ticks at sync time, the bar maximum,
     * the slash type and the clientHudTick stamp of that sync. The single and multi groups share a
     * reader that normalises their stored type; the others have fixed types.
     */
    private static final String KEY_SLASH_REM = "HexHakiSlashHudRem";
    private static final String KEY_SLASH_MAX = "HexHakiSlashHudMax";
    private static final String KEY_SLASH_TYPE = "HexHakiSlashHudType";
    private static final String KEY_SLASH_STAMP = "HexHakiSlashHudStamp";

    private static final String KEY_MULTI_REM = "HexHakiMultiSlashHudRem";
    private static final String KEY_MULTI_MAX = "HexHakiMultiSlashHudMax";
    private static final String KEY_MULTI_TYPE = "HexHakiMultiSlashHudType";
    private static final String KEY_MULTI_STAMP = "HexHakiMultiSlashHudStamp";

    private static final String KEY_PHOENIX_REM = "HexPhoenixRendHudRem";
    private static final String KEY_PHOENIX_MAX = "HexPhoenixRendHudMax";
    private static final String KEY_PHOENIX_TYPE = "HexPhoenixRendHudType";
    private static final String KEY_PHOENIX_STAMP = "HexPhoenixRendHudStamp";

    private static final String KEY_POUND_PHOENIX_REM = "HexPoundPhoenixHudRem";
    private static final String KEY_POUND_PHOENIX_MAX = "HexPoundPhoenixHudMax";
    private static final String KEY_POUND_PHOENIX_TYPE = "HexPoundPhoenixHudType";
    private static final String KEY_POUND_PHOENIX_STAMP = "HexPoundPhoenixHudStamp";

    private static final String KEY_DRAGON_REM = "HexDragonRisingHudRem";
    private static final String KEY_DRAGON_MAX = "HexDragonRisingHudMax";
    private static final String KEY_DRAGON_TYPE = "HexDragonRisingHudType";
    private static final String KEY_DRAGON_STAMP = "HexDragonRisingHudStamp";

    private static final String KEY_TIGER_REM = "HexTigerHuntHudRem";
    private static final String KEY_TIGER_MAX = "HexTigerHuntHudMax";
    private static final String KEY_TIGER_TYPE = "HexTigerHuntHudType";
    private static final String KEY_TIGER_STAMP = "HexTigerHuntHudStamp";

    private static final String KEY_DRAGON_TWISTER_REM = "HexDragonTwisterHudRem";
    private static final String KEY_DRAGON_TWISTER_MAX = "HexDragonTwisterHudMax";
    private static final String KEY_DRAGON_TWISTER_TYPE = "HexDragonTwisterHudType";
    private static final String KEY_DRAGON_TWISTER_STAMP = "HexDragonTwisterHudStamp";

    private static final String KEY_LION_REM = "HexLionsRequiemHudRem";
    private static final String KEY_LION_MAX = "HexLionsRequiemHudMax";
    private static final String KEY_LION_TYPE = "HexLionsRequiemHudType";
    private static final String KEY_LION_STAMP = "HexLionsRequiemHudStamp";

    private static final String KEY_SIX_PATHS_REM = "HexSixPathsHudRem";
    private static final String KEY_SIX_PATHS_MAX = "HexSixPathsHudMax";
    private static final String KEY_SIX_PATHS_TYPE = "HexSixPathsHudType";
    private static final String KEY_SIX_PATHS_STAMP = "HexSixPathsHudStamp";

    private static final String KEY_TRICHILIOCOSM_REM = "HexTrichiliocosmHudRem";
    private static final String KEY_TRICHILIOCOSM_MAX = "HexTrichiliocosmHudMax";
    private static final String KEY_TRICHILIOCOSM_TYPE = "HexTrichiliocosmHudType";
    private static final String KEY_TRICHILIOCOSM_STAMP = "HexTrichiliocosmHudStamp";

    private static final String KEY_ASURA_SILVER_REM = "HexAsuraSilverMistHudRem";
    private static final String KEY_ASURA_SILVER_MAX = "HexAsuraSilverMistHudMax";
    private static final String KEY_ASURA_SILVER_TYPE = "HexAsuraSilverMistHudType";
    private static final String KEY_ASURA_SILVER_STAMP = "HexAsuraSilverMistHudStamp";

    private static final String KEY_ASURA_DEAD_REM = "HexAsuraDeadMansGameHudRem";
    private static final String KEY_ASURA_DEAD_MAX = "HexAsuraDeadMansGameHudMax";
    private static final String KEY_ASURA_DEAD_TYPE = "HexAsuraDeadMansGameHudType";
    private static final String KEY_ASURA_DEAD_STAMP = "HexAsuraDeadMansGameHudStamp";

    /**
     * Two-argument form that files the countdown as a plain sword slash, so it lands in the
     * single-slash key group.
     */
    public static void syncCooldown(int remTicks, int maxTicksIn) {
        syncCooldown(remTicks, maxTicksIn, TYPE_SWORD);
    }

    /**
     * Clamps the input before storing: remaining below 0 becomes 0, a maximum below 1 becomes 1,
     * and remaining above the maximum is cut to it. For example rem -5 with max 0 stores 0 and 1,
     * and rem 300 with max 200 stores 200 and 200. A stored remaining of 0 makes the reader treat
     * the row as inactive.
     */
    public static void syncCooldown(int remTicks, int maxTicksIn, int slashType) {
        int safeRem = Math.max(0, remTicks);
        int safeMax = Math.max(1, maxTicksIn);
        if (safeRem > safeMax) safeRem = safeMax;

        // The stamp stays 0 unless the client instance exists; readers treat a stamp of 0 as no
        // countdown, but the method also returns before writing anything when mc is null.
        long stamp = 0L;
        try {
            net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.func_71410_x();
            if (mc != null) {
                stamp = clientHudTick();
            }
            // Nothing is written without mc.field_71439_g, so a sync made before that is set is
            // lost rather than queued.
            if (mc == null || mc.field_71439_g == null) return;

            NBTTagCompound tag = mc.field_71439_g.getEntityData();
            if (tag == null) return;

            String remKey;
            String maxKey;
            String typeKey;
            String stampKey;

            // Technique types with their own key group are matched first; any multi type then
            // shares the multi group, and every remaining value, including 0, 1, 6, 20 and unknown
            // ids, falls to the single-slash group.
            if (slashType == TYPE_DRAGON_TWISTER) {
                remKey = KEY_DRAGON_TWISTER_REM;
                maxKey = KEY_DRAGON_TWISTER_MAX;
                typeKey = KEY_DRAGON_TWISTER_TYPE;
                stampKey = KEY_DRAGON_TWISTER_STAMP;
            } else if (slashType == TYPE_TIGER) {
                remKey = KEY_TIGER_REM;
                maxKey = KEY_TIGER_MAX;
                typeKey = KEY_TIGER_TYPE;
                stampKey = KEY_TIGER_STAMP;
            } else if (slashType == TYPE_LION) {
                remKey = KEY_LION_REM;
                maxKey = KEY_LION_MAX;
                typeKey = KEY_LION_TYPE;
                stampKey = KEY_LION_STAMP;
            } else if (slashType == TYPE_SIX_PATHS) {
                remKey = KEY_SIX_PATHS_REM;
                maxKey = KEY_SIX_PATHS_MAX;
                typeKey = KEY_SIX_PATHS_TYPE;
                stampKey = KEY_SIX_PATHS_STAMP;
            } else if (slashType == TYPE_TRICHILIOCOSM) {
                remKey = KEY_TRICHILIOCOSM_REM;
                maxKey = KEY_TRICHILIOCOSM_MAX;
                typeKey = KEY_TRICHILIOCOSM_TYPE;
                stampKey = KEY_TRICHILIOCOSM_STAMP;
            } else if (slashType == TYPE_ASURA_SILVER_MIST) {
                remKey = KEY_ASURA_SILVER_REM;
                maxKey = KEY_ASURA_SILVER_MAX;
                typeKey = KEY_ASURA_SILVER_TYPE;
                stampKey = KEY_ASURA_SILVER_STAMP;
            } else if (slashType == TYPE_ASURA_DEAD_MANS_GAME) {
                remKey = KEY_ASURA_DEAD_REM;
                maxKey = KEY_ASURA_DEAD_MAX;
                typeKey = KEY_ASURA_DEAD_TYPE;
                stampKey = KEY_ASURA_DEAD_STAMP;
            } else if (slashType == TYPE_POUND_PHOENIX) {
                remKey = KEY_POUND_PHOENIX_REM;
                maxKey = KEY_POUND_PHOENIX_MAX;
                typeKey = KEY_POUND_PHOENIX_TYPE;
                stampKey = KEY_POUND_PHOENIX_STAMP;
            } else if (slashType == TYPE_DRAGON) {
                remKey = KEY_DRAGON_REM;
                maxKey = KEY_DRAGON_MAX;
                typeKey = KEY_DRAGON_TYPE;
                stampKey = KEY_DRAGON_STAMP;
            } else if (slashType == TYPE_PHOENIX) {
                remKey = KEY_PHOENIX_REM;
                maxKey = KEY_PHOENIX_MAX;
                typeKey = KEY_PHOENIX_TYPE;
                stampKey = KEY_PHOENIX_STAMP;
            } else if (isMultiType(slashType)) {
                remKey = KEY_MULTI_REM;
                maxKey = KEY_MULTI_MAX;
                typeKey = KEY_MULTI_TYPE;
                stampKey = KEY_MULTI_STAMP;
            } else {
                remKey = KEY_SLASH_REM;
                maxKey = KEY_SLASH_MAX;
                typeKey = KEY_SLASH_TYPE;
                stampKey = KEY_SLASH_STAMP;
            }

            // All four keys are overwritten together, so a new sync for a technique replaces its
            // previous countdown instead of adding to it.
            tag.func_74768_a(remKey, safeRem);
            tag.func_74768_a(maxKey, safeMax);
            tag.func_74768_a(typeKey, slashType);
            tag.func_74772_a(stampKey, stamp);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Draws only after the hotbar element and only when mc.field_71462_r is null; the Forge event
     * bus must have an instance of this class registered for the method to be called.
     */
    @SubscribeEvent
    public void onHud(RenderGameOverlayEvent.Post event) {
        if (event == null) return;
        if (event.type != RenderGameOverlayEvent.ElementType.HOTBAR) return;

        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.func_71410_x();
        if (mc == null || mc.field_71439_g == null || mc.field_71441_e == null) return;
        if (mc.field_71462_r != null) return;

        NBTTagCompound tag = mc.field_71439_g.getEntityData();
        if (tag == null) return;

        // Every row reader returns a CooldownRow whose active flag decides whether it takes space;
        // inactive rows are skipped both in counting and drawing.
        CooldownRow slash = readRow(mc, tag, false);
        CooldownRow multi = readRow(mc, tag, true);
        CooldownRow phoenix = readPhoenixRow(mc, tag);
        CooldownRow poundPhoenix = readPoundPhoenixRow(mc, tag);
        CooldownRow dragon = readDragonRisingRow(mc, tag);
        CooldownRow tiger = readTigerHuntRow(mc, tag);
        CooldownRow dragonTwister = readDragonTwisterRow(mc, tag);
        CooldownRow lion = readLionsRequiemRow(mc, tag);
        CooldownRow sixPaths = readSixPathsRow(mc, tag);
        CooldownRow trichiliocosm = readTrichiliocosmRow(mc, tag);
        CooldownRow asuraMode = readAsuraModeRow(mc);
        CooldownRow asuraSilver = readAsuraSilverRow(mc, tag);
        CooldownRow asuraDead = readAsuraDeadRow(mc, tag);

        // Rows are counted before any drawing because the block height handed to the tray depends
        // on how many will be shown; with none active the method returns before touching GL state.
        int rows = 0;
        if (slash.active) rows++;
        if (multi.active) rows++;
        if (phoenix.active) rows++;
        if (poundPhoenix.active) rows++;
        if (dragon.active) rows++;
        if (tiger.active) rows++;
        if (dragonTwister.active) rows++;
        if (lion.active) rows++;
        if (sixPaths.active) rows++;
        if (trichiliocosm.active) rows++;
        if (asuraMode.active) rows++;
        if (asuraSilver.active) rows++;
        if (asuraDead.active) rows++;
        if (rows <= 0) return;

        ScaledResolution sr = new ScaledResolution(mc, mc.field_71443_c, mc.field_71440_d);
        // Block height is 12 plus 20 per row; with three rows it is 72. The first bar sits 13
        // below the block top, so with top 40 the bars go at 53, 73 and 93, and each label is
        // drawn 10 above its bar.
        int blockH = 12 + rows * ROW_H;
        int topY = safeTrayTopY(mc, event, mc.field_71439_g, blockH);
        int baseX = safeTrayBaseX(sr, BAR_W);
        int rowY = topY + 13;

        // The current matrix mode and all attributes are saved, and the modelview matrix is
        // pushed, so the colour, texture, alpha and blend changes below do not leak into later HUD
        // drawing; the finally block undoes them in reverse order even if a row throws.
        int prevMatrixMode = GL11.glGetInteger(GL11.GL_MATRIX_MODE);
        GL11.glPushAttrib(GL11.GL_ALL_ATTRIB_BITS);
        GL11.glMatrixMode(GL11.GL_MODELVIEW);
        GL11.glPushMatrix();
        try {
            GL11.glColor4f(1f, 1f, 1f, 1f);
            GL11.glEnable(GL11.GL_TEXTURE_2D);
            GL11.glEnable(GL11.GL_ALPHA_TEST);
            GL11.glEnable(GL11.GL_BLEND);
            // Standard alpha blending lets the partially transparent frames, tints and sheen
            // columns drawn by the row helpers mix with what is already on screen.
            GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);

            // Rows are drawn in this fixed order and rowY advances by ROW_H only after a drawn
            // row, so inactive rows leave no gap; changing the order here does not change the
            // block height counted above.
            if (slash.active) {
                drawCooldownRow(mc, baseX, rowY, slash);
                rowY += ROW_H;
            }

            if (multi.active) {
                drawCooldownRow(mc, baseX, rowY, multi);
                rowY += ROW_H;
            }

            if (phoenix.active) {
                drawCooldownRow(mc, baseX, rowY, phoenix);
                rowY += ROW_H;
            }

            if (poundPhoenix.active) {
                drawCooldownRow(mc, baseX, rowY, poundPhoenix);
                rowY += ROW_H;
            }

            if (dragon.active) {
                drawCooldownRow(mc, baseX, rowY, dragon);
                rowY += ROW_H;
            }

            if (tiger.active) {
                drawCooldownRow(mc, baseX, rowY, tiger);
                rowY += ROW_H;
            }

            if (dragonTwister.active) {
                drawCooldownRow(mc, baseX, rowY, dragonTwister);
                rowY += ROW_H;
            }

            if (lion.active) {
                drawCooldownRow(mc, baseX, rowY, lion);
                rowY += ROW_H;
            }

            if (sixPaths.active) {
                drawCooldownRow(mc, baseX, rowY, sixPaths);
                rowY += ROW_H;
            }

            if (trichiliocosm.active) {
                drawCooldownRow(mc, baseX, rowY, trichiliocosm);
                rowY += ROW_H;
            }

            if (asuraMode.active) {
                drawCooldownRow(mc, baseX, rowY, asuraMode);
                rowY += ROW_H;
            }

            if (asuraSilver.active) {
                drawCooldownRow(mc, baseX, rowY, asuraSilver);
                rowY += ROW_H;
            }

            // The last row does not advance rowY because nothing is drawn after it.
            if (asuraDead.active) {
                drawCooldownRow(mc, baseX, rowY, asuraDead);
            }
        } finally {
            GL11.glColor4f(1f, 1f, 1f, 1f);
            GL11.glPopMatrix();
            GL11.glPopAttrib();
            GL11.glMatrixMode(prevMatrixMode);
        }
    }

    // Wall-clock time counted in 50 ms steps.
    private static long clientHudTick() {
        return System.currentTimeMillis() / 50L;
    }


    /**
     * Serves both the single-slash and multi-slash groups. Remaining time is the stored remaining
     * minus steps elapsed since the stamp: rem0 100, stamp 1000 and now 1030 give 70 left. A clock
     * that reads earlier than the stamp counts as no time elapsed, and a zero or negative result
     * leaves the row inactive.
     */
    private static CooldownRow readRow(net.minecraft.client.Minecraft mc, NBTTagCompound tag, boolean multi) {
        CooldownRow row = new CooldownRow();
        int rem0 = safeInt(tag, multi ? KEY_MULTI_REM : KEY_SLASH_REM);
        int max = Math.max(1, safeInt(tag, multi ? KEY_MULTI_MAX : KEY_SLASH_MAX));
        long stamp = safeLong(tag, multi ? KEY_MULTI_STAMP : KEY_SLASH_STAMP);
        // A missing remaining or stamp reads as 0 through safeInt and safeLong, so an unset group
        // yields an inactive row.
        if (mc == null || mc.field_71441_e == null || rem0 <= 0 || stamp <= 0L) return row;
        long now = clientHudTick();
        long elapsed = now - stamp;
        if (elapsed < 0L) elapsed = 0L;
        long rem = (long) rem0 - elapsed;
        if (rem <= 0L) return row;
        row.active = true;
        row.remaining = rem;
        row.max = max;
        // The stored type is forced into the row's family: a multi row with a non-multi type
        // becomes TYPE_MULTI_SWORD, and a single row with multi reaping or multi axe becomes the
        // plain reaping or axe type.
        row.slashType = safeInt(tag, multi ? KEY_MULTI_TYPE : KEY_SLASH_TYPE);
        if (multi && !isMultiType(row.slashType)) row.slashType = TYPE_MULTI_SWORD;
        if (!multi && isMultiType(row.slashType)) row.slashType = (row.slashType == TYPE_MULTI_REAPING ? TYPE_REAPING : (row.slashType == TYPE_MULTI_AXE ? TYPE_AXE : TYPE_SWORD));
        // After that step a single row keeps only sword, reaping, axe or mace; any other id, such
        // as a technique id written by mistake to this group, is shown as a sword slash.
        if (!multi && row.slashType != TYPE_SWORD && row.slashType != TYPE_REAPING && row.slashType != TYPE_AXE && row.slashType != TYPE_MACE) row.slashType = TYPE_SWORD;
        // Colour is chosen by priority: axe types get 0xFFD21C, mace types 0x55FF82, either
        // reaping type 0xFF4FE8, multi sword 0xFFE27A, and everything else 0x63F7FF.
        row.color = isAxeType(row.slashType) ? 0xFFD21C : (isMaceType(row.slashType) ? 0x55FF82 : ((row.slashType == TYPE_REAPING || row.slashType == TYPE_MULTI_REAPING) ? 0xFF4FE8 : ((row.slashType == TYPE_MULTI_SWORD ? 0xFFE27A : 0x63F7FF))));
        return row;
    }

    /**
     * Same countdown rule as readRow, but the type is fixed to TYPE_PHOENIX, whatever was stored
     * under KEY_PHOENIX_TYPE, and the colour is fixed.
     */
    private static CooldownRow readPhoenixRow(net.minecraft.client.Minecraft mc, NBTTagCompound tag) {
        CooldownRow row = new CooldownRow();
        int rem0 = safeInt(tag, KEY_PHOENIX_REM);
        int max = Math.max(1, safeInt(tag, KEY_PHOENIX_MAX));
        long stamp = safeLong(tag, KEY_PHOENIX_STAMP);
        if (mc == null || mc.field_71441_e == null || rem0 <= 0 || stamp <= 0L) return row;
        long now = clientHudTick();
        long elapsed = now - stamp;
        if (elapsed < 0L) elapsed = 0L;
        long rem = (long) rem0 - elapsed;
        if (rem <= 0L) return row;

        row.active = true;
        row.remaining = rem;
        row.max = max;
        row.slashType = TYPE_PHOENIX;
        row.color = 0xFF8A24;
        return row;
    }

    /**
     * Same countdown rule as readRow with a fixed TYPE_POUND_PHOENIX; its label is chosen later
     * from the Pound Phoenix stage, not from anything in this group.
     */
    private static CooldownRow readPoundPhoenixRow(net.minecraft.client.Minecraft mc, NBTTagCompound tag) {
        CooldownRow row = new CooldownRow();
        int rem0 = safeInt(tag, KEY_POUND_PHOENIX_REM);
        int max = Math.max(1, safeInt(tag, KEY_POUND_PHOENIX_MAX));
        long stamp = safeLong(tag, KEY_POUND_PHOENIX_STAMP);
        if (mc == null || mc.field_71441_e == null || rem0 <= 0 || stamp <= 0L) return row;
        long now = clientHudTick();
        long elapsed = now - stamp;
        if (elapsed < 0L) elapsed = 0L;
        long rem = (long) rem0 - elapsed;
        if (rem <= 0L) return row;

        row.active = true;
        row.remaining = rem;
        row.max = max;
        row.slashType = TYPE_POUND_PHOENIX;
        row.color = 0xFFD85A;
        return row;
    }

    /**
     * Same countdown rule as readRow with a fixed TYPE_DRAGON and colour; the stored type value is
     * not read.
     */
    private static CooldownRow readDragonRisingRow(net.minecraft.client.Minecraft mc, NBTTagCompound tag) {
        CooldownRow row = new CooldownRow();
        int rem0 = safeInt(tag, KEY_DRAGON_REM);
        int max = Math.max(1, safeInt(tag, KEY_DRAGON_MAX));
        long stamp = safeLong(tag, KEY_DRAGON_STAMP);
        if (mc == null || mc.field_71441_e == null || rem0 <= 0 || stamp <= 0L) return row;
        long now = clientHudTick();
        long elapsed = now - stamp;
        if (elapsed < 0L) elapsed = 0L;
        long rem = (long) rem0 - elapsed;
        if (rem <= 0L) return row;

        row.active = true;
        row.remaining = rem;
        row.max = max;
        row.slashType = TYPE_DRAGON;
        row.color = 0xFF2038;
        return row;
    }

    /**
     * Same countdown rule as readRow with a fixed TYPE_TIGER and colour.
     */
    private static CooldownRow readTigerHuntRow(net.minecraft.client.Minecraft mc, NBTTagCompound tag) {
        CooldownRow row = new CooldownRow();
        int rem0 = safeInt(tag, KEY_TIGER_REM);
        int max = Math.max(1, safeInt(tag, KEY_TIGER_MAX));
        long stamp = safeLong(tag, KEY_TIGER_STAMP);
        if (mc == null || mc.field_71441_e == null || rem0 <= 0 || stamp <= 0L) return row;
        long now = clientHudTick();
        long elapsed = now - stamp;
        if (elapsed < 0L) elapsed = 0L;
        long rem = (long) rem0 - elapsed;
        if (rem <= 0L) return row;

        row.active = true;
        row.remaining = rem;
        row.max = max;
        row.slashType = TYPE_TIGER;
        row.color = 0x39E75F;
        return row;
    }

    /**
     * Same countdown rule as readRow with a fixed TYPE_DRAGON_TWISTER; its label depends on the
     * held weapon's Haki mode when drawn.
     */
    private static CooldownRow readDragonTwisterRow(net.minecraft.client.Minecraft mc, NBTTagCompound tag) {
        CooldownRow row = new CooldownRow();
        int rem0 = safeInt(tag, KEY_DRAGON_TWISTER_REM);
        int max = Math.max(1, safeInt(tag, KEY_DRAGON_TWISTER_MAX));
        long stamp = safeLong(tag, KEY_DRAGON_TWISTER_STAMP);
        if (mc == null || mc.field_71441_e == null || rem0 <= 0 || stamp <= 0L) return row;
        long now = clientHudTick();
        long elapsed = now - stamp;
        if (elapsed < 0L) elapsed = 0L;
        long rem = (long) rem0 - elapsed;
        if (rem <= 0L) return row;

        row.active = true;
        row.remaining = rem;
        row.max = max;
        row.slashType = TYPE_DRAGON_TWISTER;
        row.color = 0x70DFFF;
        return row;
    }

    /**
     * Same countdown rule as readRow with a fixed TYPE_LION and colour.
     */
    private static CooldownRow readLionsRequiemRow(net.minecraft.client.Minecraft mc, NBTTagCompound tag) {
        CooldownRow row = new CooldownRow();
        int rem0 = safeInt(tag, KEY_LION_REM);
        int max = Math.max(1, safeInt(tag, KEY_LION_MAX));
        long stamp = safeLong(tag, KEY_LION_STAMP);
        if (mc == null || mc.field_71441_e == null || rem0 <= 0 || stamp <= 0L) return row;
        long now = clientHudTick();
        long elapsed = now - stamp;
        if (elapsed < 0L) elapsed = 0L;
        long rem = (long) rem0 - elapsed;
        if (rem <= 0L) return row;

        row.active = true;
        row.remaining = rem;
        row.max = max;
        row.slashType = TYPE_LION;
        row.color = 0xFFD54A;
        return row;
    }

    /**
     * Same countdown rule as readRow with a fixed TYPE_SIX_PATHS and colour.
     */
    private static CooldownRow readSixPathsRow(net.minecraft.client.Minecraft mc, NBTTagCompound tag) {
        CooldownRow row = new CooldownRow();
        int rem0 = safeInt(tag, KEY_SIX_PATHS_REM);
        int max = Math.max(1, safeInt(tag, KEY_SIX_PATHS_MAX));
        long stamp = safeLong(tag, KEY_SIX_PATHS_STAMP);
        if (mc == null || mc.field_71441_e == null || rem0 <= 0 || stamp <= 0L) return row;
        long now = clientHudTick();
        long elapsed = now - stamp;
        if (elapsed < 0L) elapsed = 0L;
        long rem = (long) rem0 - elapsed;
        if (rem <= 0L) return row;

        row.active = true;
        row.remaining = rem;
        row.max = max;
        row.slashType = TYPE_SIX_PATHS;
        row.color = 0x8DEBFF;
        return row;
    }

    /**
     * Same countdown rule as readRow with a fixed TYPE_TRICHILIOCOSM and colour.
     */
    private static CooldownRow readTrichiliocosmRow(net.minecraft.client.Minecraft mc, NBTTagCompound tag) {
        CooldownRow row = new CooldownRow();
        int rem0 = safeInt(tag, KEY_TRICHILIOCOSM_REM);
        int max = Math.max(1, safeInt(tag, KEY_TRICHILIOCOSM_MAX));
        long stamp = safeLong(tag, KEY_TRICHILIOCOSM_STAMP);
        if (mc == null || mc.field_71441_e == null || rem0 <= 0 || stamp <= 0L) return row;
        long now = clientHudTick();
        long elapsed = now - stamp;
        if (elapsed < 0L) elapsed = 0L;
        long rem = (long) rem0 - elapsed;
        if (rem <= 0L) return row;

        row.active = true;
        row.remaining = rem;
        row.max = max;
        row.slashType = TYPE_TRICHILIOCOSM;
        row.color = 0xD9FFF1;
        return row;
    }

    /**
     * Built each frame from AsuraWeaponRenderer, not NBT. The first matching state wins: phase 4
     * with action ticks left, phase 5 with action ticks left, rank 3 or higher in phases 1 to 3,
     * timed mode ticks left, then cooldown ticks left. If none match, the row stays inactive.
     */
    private static CooldownRow readAsuraModeRow(net.minecraft.client.Minecraft mc) {
        CooldownRow row = new CooldownRow();
        if (mc == null || mc.field_71439_g == null || mc.field_71441_e == null) return row;
        int phase = AsuraWeaponRenderer.getLocalHudPhase(mc.field_71439_g);
        int actionRemaining = AsuraWeaponRenderer.getLocalActionRemainingTicks(mc.field_71439_g);

        // Phase 4 measures its action ticks against a fixed bar maximum of 18, so 9 ticks left
        // shows a half bar; the colour follows the current HUD tier.
        if (phase == 4 && actionRemaining > 0) {
            row.active = true;
            row.remaining = actionRemaining;
            row.max = 18;
            row.slashType = TYPE_ASURA_MODE_ACTIVATING;
            row.color = colorForAsuraTier(AsuraWeaponRenderer.getLocalHudTier(mc.field_71439_g));
            row.labelOverride = "Asura Awakening";
            return row;
        }

        // Phase 5 measures its action ticks against a fixed maximum of 28 and uses one fixed
        // colour regardless of tier.
        if (phase == 5 && actionRemaining > 0) {
            row.active = true;
            row.remaining = actionRemaining;
            row.max = 28;
            row.slashType = TYPE_ASURA_MODE_ENDING;
            row.color = 0x8A4A78;
            row.labelOverride = "Asura Exhaustion";
            return row;
        }

        int rank = AsuraWeaponRenderer.getLocalModeRank(mc.field_71439_g);
        boolean perfectedActive = rank >= 3
                && (phase == 1
                || phase == 2
                || phase == 3);
        // With rank 3 or above in phases 1 to 3 the mode has no countdown here: remaining and max
        // are both 1, so the bar is full and formatTime shows 1s. The label carries the drain
        // percent and the drain interval from formatInterval.
        if (perfectedActive) {
            row.active = true;
            row.remaining = 1L;
            row.max = 1;
            row.slashType = TYPE_ASURA_MODE_ACTIVE;
            row.color = colorForAsuraTier(AsuraWeaponRenderer.getLocalHudTier(mc.field_71439_g));
            int drain = AsuraWeaponRenderer.getLocalDrainPercent(mc.field_71439_g);
            int interval = AsuraWeaponRenderer.getLocalDrainIntervalTicks(mc.field_71439_g);
            row.labelOverride = "Asura Perfected \u2022 Ki-bound \u2022 " + drain + "%/" + formatInterval(interval);
            return row;
        }

        // Below rank 3 the row counts down the mode's remaining ticks against its maximum, floored
        // at 1, and the label names the rank with shortAsuraRank.
        int activeRemaining = AsuraWeaponRenderer.getLocalModeRemainingTicks(mc.field_71439_g);
        if (activeRemaining > 0) {
            row.active = true;
            row.remaining = activeRemaining;
            row.max = Math.max(1, AsuraWeaponRenderer.getLocalModeMaxTicks(mc.field_71439_g));
            row.slashType = TYPE_ASURA_MODE_ACTIVE;
            row.color = colorForAsuraTier(AsuraWeaponRenderer.getLocalHudTier(mc.field_71439_g));
            int drain = AsuraWeaponRenderer.getLocalDrainPercent(mc.field_71439_g);
            int interval = AsuraWeaponRenderer.getLocalDrainIntervalTicks(mc.field_71439_g);
            row.labelOverride = "Asura " + shortAsuraRank(rank) + " \u2022 " + drain + "%/" + formatInterval(interval);
            return row;
        }

        // The cooldown branch asks the renderer for the rank again instead of reusing rank, so the
        // label reflects the value at this point.
        int cooldownRemaining = AsuraWeaponRenderer.getLocalCooldownRemainingTicks(mc.field_71439_g);
        if (cooldownRemaining > 0) {
            row.active = true;
            row.remaining = cooldownRemaining;
            row.max = Math.max(1, AsuraWeaponRenderer.getLocalCooldownMaxTicks(mc.field_71439_g));
            row.slashType = TYPE_ASURA_MODE_COOLDOWN;
            row.color = 0xD54A66;
            row.labelOverride = "Asura CD \u2022 " + shortAsuraRank(AsuraWeaponRenderer.getLocalModeRank(mc.field_71439_g));
            return row;
        }

        return row;
    }

    /**
     * Silver Mist and Dead Man's Game share readDedicatedRow, which applies the readRow countdown
     * rule with the type and colour passed in.
     */
    private static CooldownRow readAsuraSilverRow(net.minecraft.client.Minecraft mc, NBTTagCompound tag) {
        return readDedicatedRow(mc, tag, KEY_ASURA_SILVER_REM, KEY_ASURA_SILVER_MAX, KEY_ASURA_SILVER_STAMP,
                TYPE_ASURA_SILVER_MIST, 0xC697FF);
    }

    private static CooldownRow readAsuraDeadRow(net.minecraft.client.Minecraft mc, NBTTagCompound tag) {
        return readDedicatedRow(mc, tag, KEY_ASURA_DEAD_REM, KEY_ASURA_DEAD_MAX, KEY_ASURA_DEAD_STAMP,
                TYPE_ASURA_DEAD_MANS_GAME, 0xD31338);
    }

    /**
     * Generic form of the fixed-type readers: reads remaining, max (at least 1) and stamp from the
     * given keys, subtracts clientHudTick steps elapsed since the stamp, and returns an inactive
     * row when nothing is left.
     */
    private static CooldownRow readDedicatedRow(net.minecraft.client.Minecraft mc, NBTTagCompound tag, String remKey,
                                                String maxKey, String stampKey, int type, int color) {
        CooldownRow row = new CooldownRow();
        int rem0 = safeInt(tag, remKey);
        int max = Math.max(1, safeInt(tag, maxKey));
        long stamp = safeLong(tag, stampKey);
        if (mc == null || mc.field_71441_e == null || rem0 <= 0 || stamp <= 0L) return row;
        long elapsed = clientHudTick() - stamp;
        if (elapsed < 0L) elapsed = 0L;
        long rem = (long) rem0 - elapsed;
        if (rem <= 0L) return row;
        row.active = true;
        row.remaining = rem;
        row.max = max;
        row.slashType = type;
        row.color = color;
        return row;
    }

    /**
     * The icon is placed at baseX - 20 and rowY - 12, so its 16 pixel square spans the label line
     * and the top of the bar, just left of the bar's outer frame that starts at baseX - 3.
     */
    private static void drawCooldownRow(net.minecraft.client.Minecraft mc, int baseX, int rowY, CooldownRow row) {
        if (row == null || !row.active) return;
        drawSlashIcon(baseX - 20, rowY - 12, row.color, row.slashType);
        drawRow(mc, baseX, rowY, BAR_W, row.remaining, row.max, row.color, row.slashType, row.labelOverride);
    }

    /**
     * Draws label, frame, background texture and, when any fill remains, the progress texture with
     * tint, highlight and sheen. Fill width is w times rem/max clamped to 0..1: rem 70 of 100 on a
     * 112 bar gives 78 pixels.
     */
    private static void drawRow(net.minecraft.client.Minecraft mc, int x, int y, int w,
                                long rem, int max, int rgb, int slashType, String labelOverride) {
        if (mc == null || mc.field_71466_p == null) return;

        String baseLabel = rowLabel(slashType, labelOverride);
        String label = baseLabel + " \u00a77" + formatTime(rem);
        drawFittedLabel(mc, label, x, y - 10, w + 24);

        // Two dark frames sit behind the bar, one 3 pixels wider on each side with alpha 0x7A and
        // one 1 pixel wider with alpha 0x42, giving a soft border.
        Gui.func_73734_a(x - 3, y - 3, x + w + 3, y + BAR_H + 3, 0x7A000000);
        Gui.func_73734_a(x - 1, y - 1, x + w + 1, y + BAR_H + 1, 0x42000000);

        ResourceLocation bg;
        ResourceLocation fg;
        // Texture colour is chosen by exact type first, then by family; the tests run in order, so
        // lion and axe types resolve to yellow and mace types to green before the reaping test,
        // and any unmatched type, including plain and multi sword, uses blue.
        if (slashType == TYPE_DRAGON) {
            bg = BAR_PURPLE_BG;
            fg = BAR_PURPLE_FG;
        } else if (slashType == TYPE_PHOENIX) {
            bg = BAR_RED_BG;
            fg = BAR_RED_FG;
        } else if (slashType == TYPE_POUND_PHOENIX) {
            bg = BAR_YELLOW_BG;
            fg = BAR_YELLOW_FG;
        } else if (slashType == TYPE_TIGER) {
            bg = BAR_GREEN_BG;
            fg = BAR_GREEN_FG;
        } else if (slashType == TYPE_DRAGON_TWISTER) {
            bg = BAR_PURPLE_BG;
            fg = BAR_PURPLE_FG;
        } else if (slashType == TYPE_SIX_PATHS) {
            bg = BAR_BLUE_BG;
            fg = BAR_BLUE_FG;
        } else if (slashType == TYPE_TRICHILIOCOSM || slashType == TYPE_ASURA_SILVER_MIST || slashType == TYPE_ASURA_MODE_ACTIVE) {
            bg = BAR_PURPLE_BG;
            fg = BAR_PURPLE_FG;
        } else if (slashType == TYPE_ASURA_DEAD_MANS_GAME || slashType == TYPE_ASURA_MODE_COOLDOWN) {
            bg = BAR_RED_BG;
            fg = BAR_RED_FG;
        } else if (slashType == TYPE_LION || isAxeType(slashType)) {
            bg = BAR_YELLOW_BG;
            fg = BAR_YELLOW_FG;
        } else if (isMaceType(slashType)) {
            bg = BAR_GREEN_BG;
            fg = BAR_GREEN_FG;
        } else if (slashType == TYPE_REAPING || slashType == TYPE_MULTI_REAPING) {
            bg = BAR_PINK_BG;
            fg = BAR_PINK_FG;
        } else {
            bg = BAR_BLUE_BG;
            fg = BAR_BLUE_FG;
        }
        HexFxTextureHelper.drawHudTexture(bg, x, y, w, BAR_H, 0.88f, 0xFFFFFF);

        // max is floored at 1 again here so a zero maximum cannot divide by zero; rem larger than
        // max still shows a full bar because of the clamp.
        float pct = (float) rem / (float) Math.max(1, max);
        if (pct < 0f) pct = 0f;
        if (pct > 1f) pct = 1f;
        int fill = (int) (w * pct);
        // With no fill the progress texture, tint and sheen are skipped, leaving only the
        // background.
        if (fill > 0) {
            HexFxTextureHelper.drawHudTexture(fg, x, y, fill, BAR_H, 0.98f, 0xFFFFFF);
            // Over the filled part: a tint in the row colour at alpha 58, a white top line at
            // alpha 155, and a bottom line in the row colour at alpha 118.
            Gui.func_73734_a(x, y, x + fill, y + BAR_H, withAlpha(rgb, 58));
            Gui.func_73734_a(x, y, x + fill, y + 1, withAlpha(0xFFFFFF, 155));
            Gui.func_73734_a(x, y + BAR_H - 1, x + fill, y + BAR_H, withAlpha(rgb, 118));
            drawAnimatedSheen(mc, x, y, fill, BAR_H, slashType);
        }
    }


    /**
     * Moves a 15 pixel bright band across the bar, two pixels per step of the value read from
     * mc.field_71441_e, plus an offset of 17 per slash type so rows do not sweep in step. The
     * cycle spans BAR_W plus 30, so the band starts 15 left of the bar and leaves past its right
     * end.
     */
    private static void drawAnimatedSheen(net.minecraft.client.Minecraft mc, int x, int y, int fill, int h, int slashType) {
        if (fill <= 0 || h <= 0) return;
        long ticks = 0L;
        try {
            if (mc != null && mc.field_71441_e != null) ticks = mc.field_71441_e.func_82737_E();
        } catch (Throwable ignored) {
        }
        int sheenWidth = 15;
        // Example: step value 100 on type 0 gives (200 % 142) - 15 = 43, so band columns 43 to 57
        // are drawn, each only if it lies inside the filled width.
        int phase = (int) ((ticks * 2L + slashType * 17L) % (BAR_W + sheenWidth * 2)) - sheenWidth;
        for (int band = 0; band < sheenWidth; band++) {
            int px = phase + band;
            if (px < 0 || px >= fill) continue;
            // Brightness peaks in the middle column: band 7 has distance 0 and alpha 72, and the
            // edge bands have distance 7 and alpha 16.
            int distance = Math.abs(band - sheenWidth / 2);
            int alpha = 72 - distance * 8;
            if (alpha <= 0) continue;
            Gui.func_73734_a(x + px, y, x + px + 1, y + h, withAlpha(0xFFFFFF, alpha));
        }
        // A small cross-shaped sparkle marks the band centre, drawn only when that centre is at
        // least one pixel inside both ends of the fill.
        int sparkleX = phase + sheenWidth / 2;
        if (sparkleX >= 1 && sparkleX < fill - 1) {
            Gui.func_73734_a(x + sparkleX - 1, y - 1, x + sparkleX + 2, y, withAlpha(0xFFFFFF, 120));
            Gui.func_73734_a(x + sparkleX, y - 2, x + sparkleX + 1, y + h + 1, withAlpha(0xFFFFFF, 92));
        }
    }

    /**
     * Draws a pulsing one pixel frame in the row colour around the 16x16 icon, then the icon
     * itself. The frame's four edges skip the corner pixels.
     */
    private static void drawSlashIcon(int x, int y, int rgb, int slashType) {
        ResourceLocation icon = iconForSlashType(slashType);
        if (icon != null) {
            long tick = 0L;
            try {
                net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.func_71410_x();
                if (mc != null && mc.field_71441_e != null) tick = mc.field_71441_e.func_82737_E();
            } catch (Throwable ignored) {
            }
            // Pulse alpha swings between 30 and 50 along a sine of the step value, offset by 5
            // steps per slash type so neighbouring rows pulse out of phase.
            int pulse = 30 + (int) (20.0 * (0.5 + 0.5 * Math.sin((tick + slashType * 5L) * 0.28)));
            Gui.func_73734_a(x + 1, y, x + 15, y + 1, withAlpha(rgb, pulse));
            Gui.func_73734_a(x + 1, y + 15, x + 15, y + 16, withAlpha(rgb, pulse));
            Gui.func_73734_a(x, y + 1, x + 1, y + 15, withAlpha(rgb, pulse));
            Gui.func_73734_a(x + 15, y + 1, x + 16, y + 15, withAlpha(rgb, pulse));
            HexFxTextureHelper.drawHudTexture(icon, x, y, 16, 16, 0.96f, 0xFFFFFF);
            return;
        }

        Gui.func_73734_a(x + 2, y + 2, x + 14, y + 14, withAlpha(rgb, 120));
        Gui.func_73734_a(x + 4, y + 4, x + 12, y + 12, withAlpha(0xFFFFFF, 70));
    }

    /**
     * Multi and single variants are checked separately, so multi mace, multi axe, multi reaping
     * and multi sword each get their own icon; every Asura mode row type shares one icon, and
     * unknown ids fall back to the sword icon.
     */
    private static ResourceLocation iconForSlashType(int slashType) {
        if (slashType == TYPE_MULTI_MACE) return ICON_MULTI_MACE_SLASH;
        if (slashType == TYPE_MACE) return ICON_MACE_SLASH;
        if (slashType == TYPE_MULTI_AXE) return ICON_MULTI_CLEAVE;
        if (slashType == TYPE_AXE) return ICON_AXE_CLEAVE;
        if (slashType == TYPE_TIGER) return ICON_TIGER_HUNT;
        if (slashType == TYPE_LION) return ICON_LIONS_REQUIEM;
        if (slashType == TYPE_SIX_PATHS) return ICON_SIX_PATHS_SEVERANCE;
        if (slashType == TYPE_TRICHILIOCOSM) return ICON_TRICHILIOCOSM;
        if (slashType == TYPE_DRAGON_TWISTER) return ICON_DRAGON_TWISTER;
        if (slashType == TYPE_POUND_PHOENIX) return ICON_POUND_PHOENIX;
        if (slashType == TYPE_ASURA_MODE_ACTIVE
                || slashType == TYPE_ASURA_MODE_COOLDOWN
                || slashType == TYPE_ASURA_MODE_ACTIVATING
                || slashType == TYPE_ASURA_MODE_ENDING) {
            return ICON_ASURA_MODE;
        }
        if (slashType == TYPE_ASURA_SILVER_MIST) return ICON_ASURA_SILVER_MIST;
        if (slashType == TYPE_ASURA_DEAD_MANS_GAME) return ICON_ASURA_DEAD_MANS_GAME;
        if (slashType == TYPE_DRAGON) return ICON_DRAGON_RISING;
        if (slashType == TYPE_PHOENIX) return ICON_PHOENIX_REND;
        if (slashType == TYPE_MULTI_REAPING) return ICON_MULTI_REAPING;
        if (slashType == TYPE_MULTI_SWORD) return ICON_MULTI_SLASH;
        if (slashType == TYPE_REAPING) return ICON_REAPING_WAVE;
        return ICON_SWORD_SLASH;
    }

    /**
     * Tiers 1 to 5 each have a colour; tier 0 and any other value share the default.
     */
    private static int colorForAsuraTier(int tier) {
        switch (tier) {
            case 1: return 0x8D58B8;
            case 2: return 0xE6D8F0;
            case 3: return 0x4EFFF4;
            case 4: return 0xD31338;
            case 5: return 0xA12CFF;
            case 0:
            default: return 0x9E56D8;
        }
    }

    /**
     * A null or empty override falls back to the label derived from the slash type.
     */
    private static String rowLabel(int slashType, String override) {
        return override == null || override.length() == 0 ? getLabel(slashType) : override;
    }

    /**
     * Text wider than maxWidth is scaled down to fit, but not below 0.68. Example: a 170 pixel
     * label with a 136 limit gets scale 0.8; a 250 pixel label would need 0.544 and is drawn at
     * 0.68, still wider than the limit. Coordinates are divided by the scale so the text starts at
     * the same screen point.
     */
    private static void drawFittedLabel(net.minecraft.client.Minecraft mc, String label, int x, int y, int maxWidth) {
        if (mc == null || mc.field_71466_p == null || label == null) return;
        int width = mc.field_71466_p.func_78256_a(label);
        if (width <= maxWidth) {
            mc.field_71466_p.func_78261_a(label, x, y, 0xFFFFFFFF);
            return;
        }
        float scale = Math.max(0.68f, (float) maxWidth / (float) Math.max(1, width));
        GL11.glPushMatrix();
        try {
            GL11.glScalef(scale, scale, 1.0f);
            mc.field_71466_p.func_78261_a(label, Math.round(x / scale), Math.round(y / scale), 0xFFFFFFFF);
        } finally {
            GL11.glPopMatrix();
        }
    }

    /**
     * Rank 0 and any value other than 1 to 3 read as Novice.
     */
    private static String shortAsuraRank(int rank) {
        switch (rank) {
            case 1: return "Adept";
            case 2: return "Master";
            case 3: return "Perfect";
            default: return "Novice";
        }
    }

    /**
     * Turns ticks into seconds with one decimal, at 20 ticks per second and rounding down: 30
     * ticks give 1.5s, 40 give 2s. Inputs below 1 count as 1, which rounds down to 0s.
     */
    private static String formatInterval(int ticks) {
        int tenths = Math.max(1, ticks) * 10 / 20;
        return tenths % 10 == 0 ? (tenths / 10) + "s" : (tenths / 10) + "." + (tenths % 10) + "s";
    }

    /**
     * Returns the mode WeaponHakiHelper reports for what mc.field_71439_g.func_70694_bm() returns,
     * or 0 when the client or mc.field_71439_g is missing or the lookup throws.
     */
    private static int localHeldHakiMode() {
        try {
            net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.func_71410_x();
            if (mc == null || mc.field_71439_g == null) return 0;
            return WeaponHakiHelper.getMode(mc.field_71439_g.func_70694_bm());
        } catch (Throwable ignored) {
            return 0;
        }
    }

    /**
     * Mode thresholds are checked from the top, so mode 3 or more takes the first name and mode 0
     * or below takes the plain name.
     */
    private static String dragonTwisterHudName() {
        int mode = localHeldHakiMode();
        if (mode >= 3) return "Black Rope Great Dragon Twister";
        if (mode >= 2) return "Great Dragon Twister: Ryuo";
        if (mode >= 1) return "Great Dragon Twister";
        return "Dragon Twister";
    }

    /**
     * The stage is first computed locally from mastery data and handed to
     * HakiSystemClientState.getPoundPhoenixStageOr; if that call throws, the local stage is used
     * for the name.
     */
    private static String poundPhoenixHudName() {
        int stage = localPoundPhoenixStage();
        try {
            stage = HakiSystemClientState.getPoundPhoenixStageOr(stage);
        } catch (Throwable ignored) {
        }
        return poundPhoenixStageName(stage);
    }

    /**
     * The stage is the higher of a rank stage and a lifetime stage. Rank 1, 2 and 3 or more give
     * stages 2, 3 and 4. Lifetime experience is compared against the rank floors and then against
     * one and two tier costs above the perfected floor: with that floor at 1000 and a tier cost of
     * 300, 1400 gives 5 and 1600 or more gives 6.
     */
    private static int localPoundPhoenixStage() {
        try {
            net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.func_71410_x();
            if (mc == null || mc.field_71439_g == null) return 1;
            int rank = HakiMasteryData.getTechniqueRank(mc.field_71439_g, "pound_phoenix");
            int rankStage = 1;
            if (rank >= 3) rankStage = 4;
            else if (rank >= 2) rankStage = 3;
            else if (rank >= 1) rankStage = 2;

            long lifetime = Math.max(0L, HakiMasteryData.getTechniqueTotalExp(mc.field_71439_g, "pound_phoenix"));
            long adeptFloor = Math.max(0L, HakiMasteryData.getTechniqueLifetimeRequiredForRank(1));
            long masteredFloor = Math.max(0L, HakiMasteryData.getTechniqueLifetimeRequiredForRank(2));
            long perfectedFloor = Math.max(0L, HakiMasteryData.getTechniqueLifetimeRequiredForRank(3));
            long tierCost = poundPhoenixOvermasteryTierCost();

            int lifetimeStage = 1;
            if (lifetime >= perfectedFloor + tierCost * 2L) lifetimeStage = 6;
            else if (lifetime >= perfectedFloor + tierCost) lifetimeStage = 5;
            else if (lifetime >= perfectedFloor) lifetimeStage = 4;
            else if (lifetime >= masteredFloor) lifetimeStage = 3;
            else if (lifetime >= adeptFloor) lifetimeStage = 2;
            return Math.max(rankStage, lifetimeStage);
        } catch (Throwable ignored) {
            // Any failure while reading mastery data falls back to stage 1, the lowest name.
            return 1;
        }
    }

    /**
     * The tier cost is the average of the experience needed for ranks 0, 1 and 2, floored at 1 so
     * the stage thresholds above stay increasing.
     */
    private static long poundPhoenixOvermasteryTierCost() {
        long novice = HakiMasteryData.getTechniqueExpRequiredForRank(0);
        long adept = HakiMasteryData.getTechniqueExpRequiredForRank(1);
        long mastered = HakiMasteryData.getTechniqueExpRequiredForRank(2);
        return Math.max(1L, (novice + adept + mastered) / 3L);
    }

    /**
     * Stages above 6 share the top name and stages below 2 share the lowest.
     */
    private static String poundPhoenixStageName(int stage) {
        if (stage >= 6) return "1080 Pound Phoenix";
        if (stage == 5) return "720 Pound Phoenix";
        if (stage == 4) return "360 Pound Phoenix";
        if (stage == 3) return "108 Pound Phoenix";
        if (stage == 2) return "72 Pound Phoenix";
        return "36 Pound Phoenix";
    }

    /**
     * When AsuraWeaponRenderer reports the local Asura mode active, slash and technique types get
     * Asura names; the Asura mode row, Silver Mist and Dead Man's Game types fall through to the
     * normal names below. If the check throws, the normal names are used.
     */
    private static String getLabel(int slashType) {
        boolean asura = false;
        try {
            net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.func_71410_x();
            asura = mc != null && mc.field_71439_g != null && AsuraWeaponRenderer.isLocalActive(mc.field_71439_g);
        } catch (Throwable ignored) {
        }
        if (asura) {
            // In Asura mode every single-hit family shares one name and every multi family shares
            // another, unlike the normal names which differ per family.
            if (slashType == TYPE_SWORD || slashType == TYPE_REAPING || slashType == TYPE_AXE || slashType == TYPE_MACE) return "Three-Realm Sever";
            if (slashType == TYPE_MULTI_SWORD || slashType == TYPE_MULTI_REAPING || slashType == TYPE_MULTI_AXE || slashType == TYPE_MULTI_MACE) return "Ninefold Calamity";
            if (slashType == TYPE_PHOENIX) return "Hellfire Phoenix Funeral";
            if (slashType == TYPE_POUND_PHOENIX) return poundPhoenixHudName();
            if (slashType == TYPE_TIGER) return "Nine-Claw Hunt";
            if (slashType == TYPE_DRAGON) return "Dragon Crown Rising";
            if (slashType == TYPE_LION) return "Demonic Lion's Requiem";
            if (slashType == TYPE_SIX_PATHS) return "Nine Paths Severance";
            if (slashType == TYPE_TRICHILIOCOSM) return "Nine Worlds Collapse";
            if (slashType == TYPE_DRAGON_TWISTER) {
                int mode = localHeldHakiMode();
                return mode >= 3 ? "Asura: Black Rope Nine-Headed Dragon Twister" : "Asura: Nine-Headed Dragon Twister";
            }
        }
        if (slashType == TYPE_MULTI_MACE) return "Multi Mace Slash";
        if (slashType == TYPE_MACE) return "Mace Slash";
        if (slashType == TYPE_MULTI_AXE) return "Multi Cleave";
        if (slashType == TYPE_AXE) return "Axe Cleave";
        if (slashType == TYPE_TIGER) return "Tiger Hunt";
        if (slashType == TYPE_LION) return "Lion's Requiem";
        if (slashType == TYPE_SIX_PATHS) return "Six Paths Severance";
        if (slashType == TYPE_TRICHILIOCOSM) return "Billion-Fold World";
        if (slashType == TYPE_DRAGON_TWISTER) return dragonTwisterHudName();
        if (slashType == TYPE_POUND_PHOENIX) return poundPhoenixHudName();
        if (slashType == TYPE_ASURA_MODE_ACTIVATING) return "Asura Awakening";
        if (slashType == TYPE_ASURA_MODE_ENDING) return "Asura Exhaustion";
        if (slashType == TYPE_ASURA_MODE_ACTIVE) return "Asura Mode";
        if (slashType == TYPE_ASURA_MODE_COOLDOWN) return "Asura Cooldown";
        if (slashType == TYPE_ASURA_SILVER_MIST) return "Asura: Silver Mist";
        if (slashType == TYPE_ASURA_DEAD_MANS_GAME) return "Asura: Dead Man's Game";
        if (slashType == TYPE_DRAGON) return "Dragon Rising";
        if (slashType == TYPE_PHOENIX) return "Phoenix Rend";
        if (slashType == TYPE_MULTI_REAPING) return "Multi Scythe Slash";
        if (slashType == TYPE_MULTI_SWORD) return "Multi Slash";
        if (slashType == TYPE_REAPING) return "Scythe Slash";
        return "Sword Slash";
    }

    /**
     * Multi ids decide both which key group syncCooldown writes and how readRow normalises a
     * stored type.
     */
    private static boolean isMultiType(int slashType) {
        return slashType == TYPE_MULTI_SWORD || slashType == TYPE_MULTI_REAPING || slashType == TYPE_MULTI_AXE || slashType == TYPE_MULTI_MACE;
    }

    private static boolean isAxeType(int slashType) {
        return slashType == TYPE_AXE || slashType == TYPE_MULTI_AXE;
    }

    private static boolean isMaceType(int slashType) {
        return slashType == TYPE_MACE || slashType == TYPE_MULTI_MACE;
    }

    /**
     * Seconds are rounded up so a bar with any ticks left never shows 0s: 199 ticks give 10s, and
     * 1250 ticks give 63 seconds, shown as 1:03 with the seconds padded to two digits.
     */
    private static String formatTime(long ticks) {
        int total = (int) Math.ceil(ticks / 20.0);
        int sec = total % 60;
        int min = total / 60;
        if (min > 0) {
            return min + ":" + (sec < 10 ? "0" : "") + sec;
        }
        return total + "s";
    }

    /**
     * A null tag or key, or any failure while reading, gives 0, which the row readers treat as an
     * unset countdown.
     */
    private static int safeInt(NBTTagCompound tag, String key) {
        if (tag == null || key == null) return 0;
        try {
            return tag.func_74762_e(key);
        } catch (Throwable ignored) {
            return 0;
        }
    }

    /**
     * Same rule as safeInt for long values, so a missing stamp reads as 0 and the row is skipped.
     */
    private static long safeLong(NBTTagCompound tag, String key) {
        if (tag == null || key == null) return 0L;
        try {
            return tag.func_74763_f(key);
        } catch (Throwable ignored) {
            return 0L;
        }
    }

    /**
     * Clamps alpha to 0..255 and puts it in the top byte over the lower 24 bits of rgb:
     * withAlpha(0xFF8A24, 58) gives 0x3AFF8A24.
     */
    private static int withAlpha(int rgb, int alpha) {
        if (alpha < 0) alpha = 0;
        if (alpha > 255) alpha = 255;
        return (alpha << 24) | (rgb & 0x00FFFFFF);
    }

    /**
     * Looks up a static allocTopY on HexPassiveProcTray by name and calls it with the block
     * height, so the tray can place this block among its own entries. Any lookup or call failure,
     * or a result that is not an Integer, falls back to fallbackTrayTopY.
     */
    private static int safeTrayTopY(net.minecraft.client.Minecraft mc, RenderGameOverlayEvent.Post event, EntityPlayer p, int blockH) {
        try {
            Class<?> cls = Class.forName("com.example.examplemod.client.hud.HexPassiveProcTray");
            Method m = cls.getMethod("allocTopY", net.minecraft.client.Minecraft.class, RenderGameOverlayEvent.Post.class, EntityPlayer.class, int.class);
            Object v = m.invoke(null, mc, event, p, blockH);
            if (v instanceof Integer) return ((Integer) v).intValue();
        } catch (Throwable ignored) {
        }
        return fallbackTrayTopY(p);
    }

    /**
     * Uses HexPassiveProcTray.baseX the same way; otherwise places the bar at sr.func_78326_a()
     * minus 8 minus the bar width, or at 0 when sr is null.
     */
    private static int safeTrayBaseX(ScaledResolution sr, int w) {
        try {
            Class<?> cls = Class.forName("com.example.examplemod.client.hud.HexPassiveProcTray");
            Method m = cls.getMethod("baseX", ScaledResolution.class, int.class);
            Object v = m.invoke(null, sr, w);
            if (v instanceof Integer) return ((Integer) v).intValue();
        } catch (Throwable ignored) {
        }
        if (sr == null) return 0;
        return sr.func_78326_a() - 8 - w;
    }

    /**
     * Starts 6 pixels down and adds 33 per entry in p.func_70651_bq(), counting at most 5: 3
     * entries give 105 and 7 entries give 171. A null player or failure leaves the start at 6.
     */
    private static int fallbackTrayTopY(EntityPlayer p) {
        int start = 6;
        try {
            if (p != null && p.func_70651_bq() != null) {
                int rows = p.func_70651_bq().size();
                if (rows > 5) rows = 5;
                start += rows * 33;
            }
        } catch (Throwable ignored) {
        }
        return start;
    }

    /**
     * One row's data handed from a reader to drawCooldownRow; a new instance is inactive, so
     * readers return it as-is to mean nothing to show.
     */
    private static class CooldownRow {
        private boolean active;
        /**
         * Ticks left at the time of reading; compared against max for the fill and passed to
         * formatTime for the label.
         */
        private long remaining;
        /**
         * Bar maximum; readers floor it at 1 and drawRow floors it again before dividing.
         */
        private int max;
        private int slashType;
        private int color;
        /**
         * When non-empty, replaces the type-derived label; only the Asura mode row sets it.
         */
        private String labelOverride;
    }
}
