/*
 * Draws a stack of cooldown bars on the client HUD, one row per running cooldown, right after the
 * hotbar renders. syncCooldown records a cooldown by writing the remaining ticks, the full length
 * and the current world total time into the client player's entity NBT under per-row keys. On each
 * hotbar post-render event, onHud rebuilds every row from those keys, subtracting the world ticks
 * elapsed since the stamp. It then counts the running rows, gets a position from the passive tray
 * class by reflection, and draws each row as an icon, a label with the time left and an animated
 * bar. The player NBT is the only state the two paths share.
 */
package com.example.examplemod.client.hud;

import com.example.examplemod.CommonProxy;
import com.example.examplemod.ExampleMod;
import com.example.examplemod.api.HexSocketAPI;

import cpw.mods.fml.common.eventhandler.SubscribeEvent;
import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.ScaledResolution;
import net.minecraft.client.renderer.Tessellator;
import net.minecraft.client.renderer.entity.RenderItem;
import net.minecraft.client.renderer.texture.TextureMap;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.IIcon;
import net.minecraft.util.ResourceLocation;
import net.minecraftforge.client.event.RenderGameOverlayEvent;

import org.lwjgl.opengl.GL11;

@SideOnly(Side.CLIENT)
public final class DreamResonanceHudOverlay {
    private static final RenderItem ITEM_RENDER = new RenderItem();
    /**
     * Damage values for the gem-icon ItemStack built in drawGemIcon. Each one selects which icon
     * that item returns, so they must match the gem item's own metadata. META_DREAM_GEM is the
     * default icon for Dream rows that have no texture of their own.
     */
    private static final int META_DREAM_GEM = 39;
    private static final int META_CRYSTALLINE_OCEAN = 35;
    private static final int META_GLITCH_PRISM = 36;
    private static final int META_ASTRAL_PRISM = 38;

    // Animated icon used when a Perfect Core gem is socketed in held item or armor.
    private static final int META_PERFECT_CORE = 31;
    /**
     * Vertical strip image that drawPerfectCoreAnimIcon draws as 8 frames of equal height, each
     * shown on a 16x16 quad, so the strip must hold exactly 8 stacked frames for the cropping to
     * line up.
     */
    private static final ResourceLocation PERFECT_CORE_ICON_ANIM_RL = new ResourceLocation(
            "hexcolortext", "textures/items/gems/evolved_rainbow_gem_64_anim_8f.png");

    /**
     * Bar size in scaled GUI pixels. BAR_W is the fill width at a full cooldown and is also passed
     * to the tray when asking for the base X. ROW_H is both the step between rows and the per-row
     * height used to size the allocated block.
     */
    private static final int BAR_W = 104;
    private static final int BAR_H = 5;
    private static final int ROW_H = 18;

    // Dream rows
    private static final int ROW_ECHO = 0;
    /**
     * Row ids select the NBT keys, label and colors in the lookup methods below. Any id those
     * lookups do not list, ROW_ECHO included, falls through to the Echo entry, which is why Echo
     * has no explicit branch.
     */
    private static final int ROW_LUCID = 1;
    private static final int ROW_SLIP = 2;
    private static final int ROW_FALSE = 3;
    private static final int ROW_FRACTURE = 4;
    private static final int ROW_REVERIE = 5;
    private static final int ROW_NIGHTMARE = 6;

    // Crystalline Ocean rows
    private static final int ROW_RIPTIDE = 7;
    /**
     * drawDreamIcon picks the Crystalline Ocean gem with the range test ROW_RIPTIDE..ROW_AWAKEN,
     * so these ids must stay contiguous (7 to 12) or that test must change with them.
     */
    private static final int ROW_PEARL = 8;
    private static final int ROW_PRISM = 9;
    private static final int ROW_UNDERTOW = 10;
    private static final int ROW_SHATTER = 11;
    private static final int ROW_AWAKEN = 12;

    // Glitch Prism rows
    private static final int ROW_GLITCH_PACKET = 13;
    private static final int ROW_GLITCH_ERROR = 14;

    // Astral Prism rows. Each skill keeps its own HUD stamp/remaining/max keys.
    private static final int ROW_ASTRAL_REFRACTION = 20;
    /**
     * drawDreamIcon also tests ROW_ASTRAL_REFRACTION..ROW_ASTRAL_STAR_TORNADO (20 to 25) as a
     * range to pick the Astral gem. No lookup lists ids 15 to 19, so those ids would read and
     * write the Echo keys and show the Echo label.
     */
    private static final int ROW_ASTRAL_STARFALL = 21;
    private static final int ROW_ASTRAL_VEIL = 22;
    private static final int ROW_ASTRAL_STARFORCE = 23;
    private static final int ROW_ASTRAL_ORBIT_STEP = 24;
    private static final int ROW_ASTRAL_STAR_TORNADO = 25;

    // Optional small visual mirror in the JRM charge/status icon row.
    // Offsets are pixels in the vanilla GUI coordinate system:
    // positive X moves right, negative X moves left, positive Y moves down, negative Y moves up.
    public static boolean REVERIE_JRM_STATUS_ICON_ENABLED = false;
    public static int REVERIE_JRM_STATUS_X_OFFSET = 0;
    public static int REVERIE_JRM_STATUS_Y_OFFSET = 0;
    /**
     * Reverie variant codes stored under KEY_REVERIE_VARIANT. reverieLabel, rowColor and
     * drawReverieIconTexture all treat an unknown code the same as REVERIE_COOLDOWN, so an
     * out-of-range value still shows a row, labelled Cooldown Weave.
     */
    private static final int REVERIE_COOLDOWN = 0;
    private static final int REVERIE_KI = 1;
    private static final int REVERIE_STAMINA = 2;
    private static final int REVERIE_BODY = 3;
    private static final int REVERIE_HIT = 4;
    private static final int REVERIE_HAZE = 5;

    // Dream keys
    private static final String KEY_ECHO_REM = "HexDreamEchoHudRem";
    /**
     * Every row has three keys: the ticks left when synced (Rem), the full length used for the bar
     * ratio (Max) and the world total time at sync (Stamp). The names must differ across rows
     * because all rows share the one player NBT compound.
     */
    private static final String KEY_ECHO_MAX = "HexDreamEchoHudMax";
    private static final String KEY_ECHO_STAMP = "HexDreamEchoHudStamp";

    private static final String KEY_LUCID_REM = "HexDreamLucidHudRem";
    private static final String KEY_LUCID_MAX = "HexDreamLucidHudMax";
    private static final String KEY_LUCID_STAMP = "HexDreamLucidHudStamp";

    private static final String KEY_SLIP_REM = "HexDreamSlipHudRem";
    private static final String KEY_SLIP_MAX = "HexDreamSlipHudMax";
    private static final String KEY_SLIP_STAMP = "HexDreamSlipHudStamp";

    private static final String KEY_FALSE_REM = "HexDreamFalseHudRem";
    private static final String KEY_FALSE_MAX = "HexDreamFalseHudMax";
    private static final String KEY_FALSE_STAMP = "HexDreamFalseHudStamp";

    private static final String KEY_FRACTURE_REM = "HexDreamFractureHudRem";
    private static final String KEY_FRACTURE_MAX = "HexDreamFractureHudMax";
    private static final String KEY_FRACTURE_STAMP = "HexDreamFractureHudStamp";

    private static final String KEY_REVERIE_REM = "HexDreamReverieHudRem";
    private static final String KEY_REVERIE_MAX = "HexDreamReverieHudMax";
    private static final String KEY_REVERIE_STAMP = "HexDreamReverieHudStamp";
    /**
     * Only Reverie has a variant key. rowKeyVariant returns an empty string for the other rows,
     * and syncCooldown then writes no variant.
     */
    private static final String KEY_REVERIE_VARIANT = "HexDreamReverieHudVariant";

    private static final String KEY_NIGHTMARE_REM = "HexDreamNightmareHudRem";
    private static final String KEY_NIGHTMARE_MAX = "HexDreamNightmareHudMax";
    private static final String KEY_NIGHTMARE_STAMP = "HexDreamNightmareHudStamp";

    // Crystalline Ocean keys
    private static final String KEY_RIPTIDE_REM = "HexOceanRiptideHudRem";
    private static final String KEY_RIPTIDE_MAX = "HexOceanRiptideHudMax";
    private static final String KEY_RIPTIDE_STAMP = "HexOceanRiptideHudStamp";

    private static final String KEY_PEARL_REM = "HexOceanPearlHudRem";
    private static final String KEY_PEARL_MAX = "HexOceanPearlHudMax";
    private static final String KEY_PEARL_STAMP = "HexOceanPearlHudStamp";

    private static final String KEY_PRISM_REM = "HexOceanPrismHudRem";
    private static final String KEY_PRISM_MAX = "HexOceanPrismHudMax";
    private static final String KEY_PRISM_STAMP = "HexOceanPrismHudStamp";

    private static final String KEY_UNDERTOW_REM = "HexOceanUndertowHudRem";
    private static final String KEY_UNDERTOW_MAX = "HexOceanUndertowHudMax";
    private static final String KEY_UNDERTOW_STAMP = "HexOceanUndertowHudStamp";

    private static final String KEY_SHATTER_REM = "HexOceanShatterHudRem";
    private static final String KEY_SHATTER_MAX = "HexOceanShatterHudMax";
    private static final String KEY_SHATTER_STAMP = "HexOceanShatterHudStamp";

    private static final String KEY_AWAKEN_REM = "HexOceanAwakenHudRem";
    private static final String KEY_AWAKEN_MAX = "HexOceanAwakenHudMax";
    private static final String KEY_AWAKEN_STAMP = "HexOceanAwakenHudStamp";

    // Glitch Prism keys
    private static final String KEY_GLITCH_PACKET_REM = "HexGlitchPacketSkipHudRem";
    private static final String KEY_GLITCH_PACKET_MAX = "HexGlitchPacketSkipHudMax";
    private static final String KEY_GLITCH_PACKET_STAMP = "HexGlitchPacketSkipHudStamp";

    private static final String KEY_GLITCH_ERROR_REM = "HexGlitchErrorFrameHudRem";
    private static final String KEY_GLITCH_ERROR_MAX = "HexGlitchErrorFrameHudMax";
    private static final String KEY_GLITCH_ERROR_STAMP = "HexGlitchErrorFrameHudStamp";

    // Astral Prism keys. Same HUD row pattern as the Dream / Crystalline Ocean rows.
    private static final String KEY_ASTRAL_REFRACTION_REM = "HexAstralRefractionHudRem";
    private static final String KEY_ASTRAL_REFRACTION_MAX = "HexAstralRefractionHudMax";
    private static final String KEY_ASTRAL_REFRACTION_STAMP = "HexAstralRefractionHudStamp";

    private static final String KEY_ASTRAL_STARFALL_REM = "HexAstralStarfallHudRem";
    private static final String KEY_ASTRAL_STARFALL_MAX = "HexAstralStarfallHudMax";
    private static final String KEY_ASTRAL_STARFALL_STAMP = "HexAstralStarfallHudStamp";

    private static final String KEY_ASTRAL_VEIL_REM = "HexAstralVeilHudRem";
    private static final String KEY_ASTRAL_VEIL_MAX = "HexAstralVeilHudMax";
    private static final String KEY_ASTRAL_VEIL_STAMP = "HexAstralVeilHudStamp";

    private static final String KEY_ASTRAL_STARFORCE_REM = "HexAstralStarforceHudRem";
    private static final String KEY_ASTRAL_STARFORCE_MAX = "HexAstralStarforceHudMax";
    private static final String KEY_ASTRAL_STARFORCE_STAMP = "HexAstralStarforceHudStamp";

    private static final String KEY_ASTRAL_ORBIT_STEP_REM = "HexAstralOrbitStepHudRem";
    private static final String KEY_ASTRAL_ORBIT_STEP_MAX = "HexAstralOrbitStepHudMax";
    private static final String KEY_ASTRAL_ORBIT_STEP_STAMP = "HexAstralOrbitStepHudStamp";

    private static final String KEY_ASTRAL_STAR_TORNADO_REM = "HexAstralStarTornadoHudRem";
    private static final String KEY_ASTRAL_STAR_TORNADO_MAX = "HexAstralStarTornadoHudMax";
    private static final String KEY_ASTRAL_STAR_TORNADO_STAMP = "HexAstralStarTornadoHudStamp";

    /**
     * Form for rows without a variant. It passes 0, which on the Reverie row means
     * REVERIE_COOLDOWN.
     */
    public static void syncCooldown(int row, int remTicks, int maxTicksIn) {
        syncCooldown(row, remTicks, maxTicksIn, 0);
    }

    /**
     * Records a cooldown for the client player so that onHud can count it down with no further
     * calls. Inputs are clamped first: remTicks -5 with maxTicksIn 0 becomes rem 0 and max 1, and
     * rem 300 with max 200 becomes 200, so the bar never starts above full. Passing rem 0 still
     * writes the keys; readRow then treats the row as inactive, which ends a running row early.
     */
    public static void syncCooldown(int row, int remTicks, int maxTicksIn, int variant) {
        int safeRem = Math.max(0, remTicks);
        int safeMax = Math.max(1, maxTicksIn);
        if (safeRem > safeMax) safeRem = safeMax;

        try {
            Minecraft mc = Minecraft.func_71410_x();
            long stamp = 0L;
            // The stamp is the world total time. With no world loaded it stays 0, and readRow
            // hides any row whose stamp is 0 or less, so a call made before the world exists
            // leaves nothing visible.
            if (mc != null && mc.field_71441_e != null) stamp = mc.field_71441_e.func_82737_E();
            if (mc == null || mc.field_71439_g == null) return;
            // The keys go into the player's entity data compound, which is the same compound onHud
            // reads each frame.
            NBTTagCompound tag = mc.field_71439_g.getEntityData();
            if (tag == null) return;
            tag.func_74768_a(rowKeyRem(row), safeRem);
            tag.func_74768_a(rowKeyMax(row), safeMax);
            tag.func_74772_a(rowKeyStamp(row), stamp);
            String vk = rowKeyVariant(row);
            // The variant is written only when the row has a variant key, which is Reverie alone.
            // Any failure during the writes is swallowed, so the caller gets no sign that a row
            // was not recorded.
            if (vk != null && vk.length() > 0) tag.func_74768_a(vk, variant);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Runs for every post-render overlay event but does work only for the hotbar element, with a
     * player and world present and no GUI screen open. It rebuilds all rows from NBT, counts the
     * active ones to size the block, then draws them top to bottom inside that block.
     */
    @SubscribeEvent
    public void onHud(RenderGameOverlayEvent.Post event) {
        if (event == null) return;
        // Drawn after the hotbar, in the slot allocated by HexPassiveProcTray when present.
        if (event.type != RenderGameOverlayEvent.ElementType.HOTBAR) return;

        Minecraft mc = Minecraft.func_71410_x();
        if (mc == null || mc.field_71439_g == null || mc.field_71441_e == null) return;
        // Returns while a GUI screen is open, so the bars disappear under menus and inventories.
        if (mc.field_71462_r != null) return;

        // syncCooldown wrote into this compound; if the compound is missing there is nothing to
        // draw.
        NBTTagCompound tag = mc.field_71439_g.getEntityData();
        if (tag == null) return;

        // Dream rows
        Row echo = readRow(mc, tag, ROW_ECHO);
        // All 21 rows are read before any drawing because the number of active rows sets the block
        // height requested from the tray. A row whose countdown has reached zero reads as inactive
        // here and takes no space.
        Row lucid = readRow(mc, tag, ROW_LUCID);
        Row slip = readRow(mc, tag, ROW_SLIP);
        Row falseAwakening = readRow(mc, tag, ROW_FALSE);
        Row fracture = readRow(mc, tag, ROW_FRACTURE);
        Row reverie = readRow(mc, tag, ROW_REVERIE);
        Row nightmare = readRow(mc, tag, ROW_NIGHTMARE);

        // Crystalline Ocean rows
        Row riptide = readRow(mc, tag, ROW_RIPTIDE);
        Row pearl = readRow(mc, tag, ROW_PEARL);
        Row prism = readRow(mc, tag, ROW_PRISM);
        Row undertow = readRow(mc, tag, ROW_UNDERTOW);
        Row shatter = readRow(mc, tag, ROW_SHATTER);
        Row awaken = readRow(mc, tag, ROW_AWAKEN);

        // Glitch Prism rows
        Row glitchPacket = readRow(mc, tag, ROW_GLITCH_PACKET);
        Row glitchError = readRow(mc, tag, ROW_GLITCH_ERROR);

        // Astral Prism rows
        Row astralRefraction = readRow(mc, tag, ROW_ASTRAL_REFRACTION);
        Row astralStarfall = readRow(mc, tag, ROW_ASTRAL_STARFALL);
        Row astralVeil = readRow(mc, tag, ROW_ASTRAL_VEIL);
        Row astralStarforce = readRow(mc, tag, ROW_ASTRAL_STARFORCE);
        Row astralOrbitStep = readRow(mc, tag, ROW_ASTRAL_ORBIT_STEP);
        Row astralStarTornado = readRow(mc, tag, ROW_ASTRAL_STAR_TORNADO);

        boolean reverieAsStatusIcon = false;

        // Count of rows to draw. It must match the number of drawRow calls below, since each call
        // moves rowY down by ROW_H within the allocated block.
        int rows = 0;
        if (echo.active) rows++;
        if (lucid.active) rows++;
        if (slip.active) rows++;
        if (falseAwakening.active) rows++;
        if (fracture.active) rows++;
        if (reverie.active) rows++;
        if (nightmare.active) rows++;
        if (riptide.active) rows++;
        if (pearl.active) rows++;
        if (prism.active) rows++;
        if (undertow.active) rows++;
        if (shatter.active) rows++;
        if (awaken.active) rows++;
        if (glitchPacket.active) rows++;
        if (glitchError.active) rows++;
        if (astralRefraction.active) rows++;
        if (astralStarfall.active) rows++;
        if (astralVeil.active) rows++;
        if (astralStarforce.active) rows++;
        if (astralOrbitStep.active) rows++;
        if (astralStarTornado.active) rows++;

        if (rows <= 0) return;

        // The scaled resolution gives the screen width in GUI pixels, which the tray base X or its
        // fallback needs.
        ScaledResolution sr = new ScaledResolution(mc, mc.field_71443_c, mc.field_71440_d);
        // Height is 12 pixels of header space plus ROW_H per row. With 3 rows, blockH is 12 + 3*18
        // = 66; the first bar sits at topY + 13 with its label 9 pixels above it, and the later
        // bars sit at topY + 31 and topY + 49.
        int blockH = 12 + rows * ROW_H;
        // The tray is asked once per frame for the top Y, using the full height. If that fails,
        // the fallback places the block below the potion-effect rows and does not use blockH.
        int topY = safeTrayTopY(mc, event, mc.field_71439_g, blockH);
        int baseX = safeTrayBaseX(sr, BAR_W);
        int rowY = topY + 13;

        // Saves the matrix mode, all attribute bits and the modelview matrix so the state changes
        // below do not leak into later HUD rendering. The finally block restores them even if a
        // row throws.
        int prevMatrixMode = GL11.glGetInteger(GL11.GL_MATRIX_MODE);
        GL11.glPushAttrib(GL11.GL_ALL_ATTRIB_BITS);
        GL11.glMatrixMode(GL11.GL_MODELVIEW);
        GL11.glPushMatrix();
        try {
            // White color with standard alpha blending lets the ARGB values passed to the
            // rectangle calls, and the icon textures, set their own transparency. Depth test and
            // lighting are off so the rows draw flat over the screen.
            GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
            GL11.glDisable(GL11.GL_LIGHTING);
            GL11.glDisable(GL11.GL_DEPTH_TEST);
            GL11.glEnable(GL11.GL_TEXTURE_2D);
            GL11.glEnable(GL11.GL_ALPHA_TEST);
            GL11.glEnable(GL11.GL_BLEND);
            GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);

            // Each active row is drawn and then rowY advances by ROW_H. The order of these blocks
            // is the on-screen order.
            if (echo.active) {
                drawRow(mc, baseX, rowY, echo);
                rowY += ROW_H;
            }
            if (lucid.active) {
                drawRow(mc, baseX, rowY, lucid);
                rowY += ROW_H;
            }
            if (slip.active) {
                drawRow(mc, baseX, rowY, slip);
                rowY += ROW_H;
            }
            if (falseAwakening.active) {
                drawRow(mc, baseX, rowY, falseAwakening);
                rowY += ROW_H;
            }
            if (fracture.active) {
                drawRow(mc, baseX, rowY, fracture);
                rowY += ROW_H;
            }
            if (reverie.active) {
                drawRow(mc, baseX, rowY, reverie);
                rowY += ROW_H;
            }
            if (nightmare.active) {
                drawRow(mc, baseX, rowY, nightmare);
                rowY += ROW_H;
            }
            if (riptide.active) {
                drawRow(mc, baseX, rowY, riptide);
                rowY += ROW_H;
            }
            if (pearl.active) {
                drawRow(mc, baseX, rowY, pearl);
                rowY += ROW_H;
            }
            if (prism.active) {
                drawRow(mc, baseX, rowY, prism);
                rowY += ROW_H;
            }
            if (undertow.active) {
                drawRow(mc, baseX, rowY, undertow);
                rowY += ROW_H;
            }
            if (shatter.active) {
                drawRow(mc, baseX, rowY, shatter);
                rowY += ROW_H;
            }
            if (awaken.active) {
                drawRow(mc, baseX, rowY, awaken);
                rowY += ROW_H;
            }
            if (glitchPacket.active) {
                drawRow(mc, baseX, rowY, glitchPacket);
                rowY += ROW_H;
            }
            if (glitchError.active) {
                drawRow(mc, baseX, rowY, glitchError);
                rowY += ROW_H;
            }

            // Astral Prism rows use the same shared row renderer as the other prisms.
            if (astralRefraction.active) {
                drawRow(mc, baseX, rowY, astralRefraction);
                rowY += ROW_H;
            }
            if (astralStarfall.active) {
                drawRow(mc, baseX, rowY, astralStarfall);
                rowY += ROW_H;
            }
            // Star Tornado is drawn before Veil, Starforce and Orbit Step, unlike the counting
            // order above. The count only sums rows, so moving these blocks changes the display
            // order alone.
            if (astralStarTornado.active) {
                drawRow(mc, baseX, rowY, astralStarTornado);
                rowY += ROW_H;
            }
            if (astralVeil.active) {
                drawRow(mc, baseX, rowY, astralVeil);
                rowY += ROW_H;
            }
            if (astralStarforce.active) {
                drawRow(mc, baseX, rowY, astralStarforce);
                rowY += ROW_H;
            }
            if (astralOrbitStep.active) {
                drawRow(mc, baseX, rowY, astralOrbitStep);
                rowY += ROW_H;
            }
        } finally {
            // Resets the color before popping, then restores the attributes, the matrix and the
            // saved matrix mode in the reverse of the order they were pushed.
            GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
            GL11.glPopMatrix();
            GL11.glPopAttrib();
            GL11.glMatrixMode(prevMatrixMode);
        }
    }

    /** Read one shared HUD row from player NBT; inactive once the cooldown has run out. */
    private static Row readRow(Minecraft mc, NBTTagCompound tag, int rowId) {
        // A fresh Row starts inactive. Each early return below hands back that inactive row rather
        // than null, so callers can read .active without a null check.
        Row row = new Row();
        row.rowId = rowId;

        // Missing keys read as 0. max is raised to at least 1 so the later ratio cannot divide by
        // zero.
        int rem0 = safeInt(tag, rowKeyRem(rowId));
        int max = Math.max(1, safeInt(tag, rowKeyMax(rowId)));
        long stamp = safeLong(tag, rowKeyStamp(rowId));
        // The row stays inactive with no world, nothing left at sync, or no stamp. A stamp of 0 is
        // what syncCooldown writes when no world was loaded.
        if (mc == null || mc.field_71441_e == null || rem0 <= 0 || stamp <= 0L) return row;

        // Time left is derived, not stored. With rem0 200 stamped at 1000 and now 1050, elapsed is
        // 50 and 150 ticks remain; at now 1200 or later the row is inactive.
        long now = mc.field_71441_e.func_82737_E();
        long elapsed = now - stamp;
        // If world time is below the stamp, elapsed is clamped to 0, so the row shows rem0 instead
        // of more than was synced.
        if (elapsed < 0L) elapsed = 0L;
        long rem = rem0 - elapsed;
        if (rem <= 0L) return row;

        row.active = true;
        row.remaining = rem;
        row.max = max;
        // The variant only changes Reverie's label and color. rgb is fixed here from the id and
        // the variant.
        row.variant = safeInt(tag, rowKeyVariant(rowId));
        row.rgb = rowColor(rowId, row.variant);
        return row;
    }

    /**
     * Linear id-to-key lookup. Unlisted ids, ROW_ECHO among them, return the Echo key, so
     * syncCooldown with an unknown id writes into the Echo row. rowKeyMax and rowKeyStamp follow
     * the same order and fallback, and a new row needs an entry in all three.
     */
    private static String rowKeyRem(int rowId) {
        if (rowId == ROW_LUCID) return KEY_LUCID_REM;
        if (rowId == ROW_SLIP) return KEY_SLIP_REM;
        if (rowId == ROW_FALSE) return KEY_FALSE_REM;
        if (rowId == ROW_FRACTURE) return KEY_FRACTURE_REM;
        if (rowId == ROW_REVERIE) return KEY_REVERIE_REM;
        if (rowId == ROW_NIGHTMARE) return KEY_NIGHTMARE_REM;
        if (rowId == ROW_RIPTIDE) return KEY_RIPTIDE_REM;
        if (rowId == ROW_PEARL) return KEY_PEARL_REM;
        if (rowId == ROW_PRISM) return KEY_PRISM_REM;
        if (rowId == ROW_UNDERTOW) return KEY_UNDERTOW_REM;
        if (rowId == ROW_SHATTER) return KEY_SHATTER_REM;
        if (rowId == ROW_AWAKEN) return KEY_AWAKEN_REM;
        if (rowId == ROW_GLITCH_PACKET) return KEY_GLITCH_PACKET_REM;
        if (rowId == ROW_GLITCH_ERROR) return KEY_GLITCH_ERROR_REM;
        if (rowId == ROW_ASTRAL_REFRACTION) return KEY_ASTRAL_REFRACTION_REM;
        if (rowId == ROW_ASTRAL_STARFALL) return KEY_ASTRAL_STARFALL_REM;
        if (rowId == ROW_ASTRAL_VEIL) return KEY_ASTRAL_VEIL_REM;
        if (rowId == ROW_ASTRAL_STARFORCE) return KEY_ASTRAL_STARFORCE_REM;
        if (rowId == ROW_ASTRAL_ORBIT_STEP) return KEY_ASTRAL_ORBIT_STEP_REM;
        if (rowId == ROW_ASTRAL_STAR_TORNADO) return KEY_ASTRAL_STAR_TORNADO_REM;
        return KEY_ECHO_REM;
    }

    /**
     * Same pattern as rowKeyRem, returning the key for the full cooldown length.
     */
    private static String rowKeyMax(int rowId) {
        if (rowId == ROW_LUCID) return KEY_LUCID_MAX;
        if (rowId == ROW_SLIP) return KEY_SLIP_MAX;
        if (rowId == ROW_FALSE) return KEY_FALSE_MAX;
        if (rowId == ROW_FRACTURE) return KEY_FRACTURE_MAX;
        if (rowId == ROW_REVERIE) return KEY_REVERIE_MAX;
        if (rowId == ROW_NIGHTMARE) return KEY_NIGHTMARE_MAX;
        if (rowId == ROW_RIPTIDE) return KEY_RIPTIDE_MAX;
        if (rowId == ROW_PEARL) return KEY_PEARL_MAX;
        if (rowId == ROW_PRISM) return KEY_PRISM_MAX;
        if (rowId == ROW_UNDERTOW) return KEY_UNDERTOW_MAX;
        if (rowId == ROW_SHATTER) return KEY_SHATTER_MAX;
        if (rowId == ROW_AWAKEN) return KEY_AWAKEN_MAX;
        if (rowId == ROW_GLITCH_PACKET) return KEY_GLITCH_PACKET_MAX;
        if (rowId == ROW_GLITCH_ERROR) return KEY_GLITCH_ERROR_MAX;
        if (rowId == ROW_ASTRAL_REFRACTION) return KEY_ASTRAL_REFRACTION_MAX;
        if (rowId == ROW_ASTRAL_STARFALL) return KEY_ASTRAL_STARFALL_MAX;
        if (rowId == ROW_ASTRAL_VEIL) return KEY_ASTRAL_VEIL_MAX;
        if (rowId == ROW_ASTRAL_STARFORCE) return KEY_ASTRAL_STARFORCE_MAX;
        if (rowId == ROW_ASTRAL_ORBIT_STEP) return KEY_ASTRAL_ORBIT_STEP_MAX;
        if (rowId == ROW_ASTRAL_STAR_TORNADO) return KEY_ASTRAL_STAR_TORNADO_MAX;
        return KEY_ECHO_MAX;
    }

    /**
     * Same pattern again, returning the key for the world-time stamp that readRow subtracts from
     * the current time.
     */
    private static String rowKeyStamp(int rowId) {
        if (rowId == ROW_LUCID) return KEY_LUCID_STAMP;
        if (rowId == ROW_SLIP) return KEY_SLIP_STAMP;
        if (rowId == ROW_FALSE) return KEY_FALSE_STAMP;
        if (rowId == ROW_FRACTURE) return KEY_FRACTURE_STAMP;
        if (rowId == ROW_REVERIE) return KEY_REVERIE_STAMP;
        if (rowId == ROW_NIGHTMARE) return KEY_NIGHTMARE_STAMP;
        if (rowId == ROW_RIPTIDE) return KEY_RIPTIDE_STAMP;
        if (rowId == ROW_PEARL) return KEY_PEARL_STAMP;
        if (rowId == ROW_PRISM) return KEY_PRISM_STAMP;
        if (rowId == ROW_UNDERTOW) return KEY_UNDERTOW_STAMP;
        if (rowId == ROW_SHATTER) return KEY_SHATTER_STAMP;
        if (rowId == ROW_AWAKEN) return KEY_AWAKEN_STAMP;
        if (rowId == ROW_GLITCH_PACKET) return KEY_GLITCH_PACKET_STAMP;
        if (rowId == ROW_GLITCH_ERROR) return KEY_GLITCH_ERROR_STAMP;
        if (rowId == ROW_ASTRAL_REFRACTION) return KEY_ASTRAL_REFRACTION_STAMP;
        if (rowId == ROW_ASTRAL_STARFALL) return KEY_ASTRAL_STARFALL_STAMP;
        if (rowId == ROW_ASTRAL_VEIL) return KEY_ASTRAL_VEIL_STAMP;
        if (rowId == ROW_ASTRAL_STARFORCE) return KEY_ASTRAL_STARFORCE_STAMP;
        if (rowId == ROW_ASTRAL_ORBIT_STEP) return KEY_ASTRAL_ORBIT_STEP_STAMP;
        if (rowId == ROW_ASTRAL_STAR_TORNADO) return KEY_ASTRAL_STAR_TORNADO_STAMP;
        return KEY_ECHO_STAMP;
    }

    /**
     * Returns an empty string for every row except Reverie; syncCooldown uses that empty result to
     * skip the variant write.
     */
    private static String rowKeyVariant(int rowId) {
        if (rowId == ROW_REVERIE) return KEY_REVERIE_VARIANT;
        return "";
    }

    /**
     * Display name drawn before the time left. Reverie adds its variant name, so variant 2 gives
     * Reverie Chain: Stamina Flow; unlisted ids read Dream Echo.
     */
    private static String rowLabel(int rowId, int variant) {
        if (rowId == ROW_LUCID) return "Lucid Recovery";
        if (rowId == ROW_SLIP) return "Dream Slip";
        if (rowId == ROW_FALSE) return "False Awakening";
        if (rowId == ROW_FRACTURE) return "Dream Fracture";
        if (rowId == ROW_REVERIE) return "Reverie Chain: " + reverieLabel(variant);
        if (rowId == ROW_NIGHTMARE) return "Nightmare Bloom";
        if (rowId == ROW_RIPTIDE) return "Riptide Veil";
        if (rowId == ROW_PEARL) return "Pearl Current";
        if (rowId == ROW_PRISM) return "Prism Break";
        if (rowId == ROW_UNDERTOW) return "Crystalline Undertow";
        if (rowId == ROW_SHATTER) return "Shatterfoam Bloom";
        if (rowId == ROW_AWAKEN) return "Ocean's Awaken";
        if (rowId == ROW_GLITCH_PACKET) return "Packet Skip";
        if (rowId == ROW_GLITCH_ERROR) return "Error Frame";
        if (rowId == ROW_ASTRAL_REFRACTION) return "Astral Refraction";
        if (rowId == ROW_ASTRAL_STARFALL) return "Starfall Lens";
        if (rowId == ROW_ASTRAL_VEIL) return "Astral Veil";
        if (rowId == ROW_ASTRAL_STARFORCE) return "Starforce";
        if (rowId == ROW_ASTRAL_ORBIT_STEP) return "Orbit Step";
        if (rowId == ROW_ASTRAL_STAR_TORNADO) return "Star Tornado";
        return "Dream Echo";
    }

    /**
     * Maps a Reverie variant code to its name. Unknown codes share the Cooldown Weave name with
     * REVERIE_COOLDOWN.
     */
    private static String reverieLabel(int variant) {
        switch (variant) {
            case REVERIE_KI: return "Ki Pulse";
            case REVERIE_STAMINA: return "Stamina Flow";
            case REVERIE_BODY: return "Body Mend";
            case REVERIE_HIT: return "Echo Strike";
            case REVERIE_HAZE: return "Haze Mark";
            case REVERIE_COOLDOWN:
            default: return "Cooldown Weave";
        }
    }

    /**
     * Main tone as 0xRRGGBB with no alpha. It is stored in Row.rgb and used for the bar fill, the
     * waves and the fallback gem; callers add alpha with withAlpha. Reverie is checked after all
     * the fixed rows and varies by variant, and unlisted ids get the same value as Reverie's
     * default.
     */
    private static int rowColor(int rowId, int variant) {
        if (rowId == ROW_LUCID) return 0x65F7FF;
        if (rowId == ROW_SLIP) return 0xD591FF;
        if (rowId == ROW_FALSE) return 0xFFE27A;
        if (rowId == ROW_FRACTURE) return 0x63F7FF;
        if (rowId == ROW_NIGHTMARE) return 0xA98BFF;
        if (rowId == ROW_RIPTIDE) return 0x39CFFF;
        if (rowId == ROW_PEARL) return 0x7CF4FF;
        if (rowId == ROW_PRISM) return 0x97F8FF;
        if (rowId == ROW_UNDERTOW) return 0x4AB5FF;
        if (rowId == ROW_SHATTER) return 0xB9FFFF;
        if (rowId == ROW_AWAKEN) return 0x1DD6FF;
        if (rowId == ROW_GLITCH_PACKET) return 0x36D1FF;
        if (rowId == ROW_GLITCH_ERROR) return 0xFF4FD8;
        // Astral Prism row colors.
        if (rowId == ROW_ASTRAL_REFRACTION) return 0xB86BFF;
        if (rowId == ROW_ASTRAL_STARFALL) return 0x63F7FF;
        if (rowId == ROW_ASTRAL_VEIL) return 0xDDB8FF;
        if (rowId == ROW_ASTRAL_STARFORCE) return 0xF8E8FF;
        if (rowId == ROW_ASTRAL_ORBIT_STEP) return 0x7BE9FF;
        if (rowId == ROW_ASTRAL_STAR_TORNADO) return 0x8F5BFF;
        if (rowId == ROW_REVERIE) {
            switch (variant) {
                case REVERIE_KI: return 0x63F7FF;
                case REVERIE_STAMINA: return 0x76FFB8;
                case REVERIE_BODY: return 0xFFE27A;
                case REVERIE_HIT: return 0xFF8BE8;
                case REVERIE_HAZE: return 0xA98BFF;
                case REVERIE_COOLDOWN:
                default: return 0xB46BFF;
            }
        }
        return 0xB46BFF;
    }

    /**
     * Track color behind the fill, drawn at alpha 218 by drawDreamCooldownBar. Unlike rowColor, it
     * does not vary with the Reverie variant.
     */
    private static int rowDarkColor(int rowId) {
        if (rowId == ROW_LUCID) return 0x061B26;
        if (rowId == ROW_SLIP) return 0x100821;
        if (rowId == ROW_FALSE) return 0x211407;
        if (rowId == ROW_FRACTURE) return 0x061826;
        if (rowId == ROW_NIGHTMARE) return 0x11091F;
        if (rowId == ROW_RIPTIDE) return 0x031A24;
        if (rowId == ROW_PEARL) return 0x06212B;
        if (rowId == ROW_PRISM) return 0x07222C;
        if (rowId == ROW_UNDERTOW) return 0x041826;
        if (rowId == ROW_SHATTER) return 0x06222A;
        if (rowId == ROW_AWAKEN) return 0x03212A;
        if (rowId == ROW_GLITCH_PACKET) return 0x16051F;
        if (rowId == ROW_GLITCH_ERROR) return 0x1B0616;
        if (rowId == ROW_ASTRAL_REFRACTION) return 0x10051F;
        if (rowId == ROW_ASTRAL_STARFALL) return 0x061326;
        if (rowId == ROW_ASTRAL_VEIL) return 0x100B22;
        if (rowId == ROW_ASTRAL_STARFORCE) return 0x1B0D2B;
        if (rowId == ROW_ASTRAL_ORBIT_STEP) return 0x061A24;
        if (rowId == ROW_ASTRAL_STAR_TORNADO) return 0x10051F;
        if (rowId == ROW_REVERIE) return 0x12071F;
        return 0x13071F;
    }

    /**
     * Ring color drawn 2 pixels out around the track, at alpha 105.
     */
    private static int rowMidColor(int rowId) {
        if (rowId == ROW_LUCID) return 0x104B66;
        if (rowId == ROW_SLIP) return 0x35215A;
        if (rowId == ROW_FALSE) return 0x5A3D12;
        if (rowId == ROW_FRACTURE) return 0x14395A;
        if (rowId == ROW_NIGHTMARE) return 0x2E1759;
        if (rowId == ROW_RIPTIDE) return 0x0E5677;
        if (rowId == ROW_PEARL) return 0x126476;
        if (rowId == ROW_PRISM) return 0x14707F;
        if (rowId == ROW_UNDERTOW) return 0x104C72;
        if (rowId == ROW_SHATTER) return 0x156C76;
        if (rowId == ROW_AWAKEN) return 0x128099;
        if (rowId == ROW_GLITCH_PACKET) return 0x3B0C42;
        if (rowId == ROW_GLITCH_ERROR) return 0x4C0B38;
        if (rowId == ROW_ASTRAL_REFRACTION) return 0x5B2FB8;
        if (rowId == ROW_ASTRAL_STARFALL) return 0x234BC2;
        if (rowId == ROW_ASTRAL_VEIL) return 0x5A37A8;
        if (rowId == ROW_ASTRAL_STARFORCE) return 0x7D58D8;
        if (rowId == ROW_ASTRAL_ORBIT_STEP) return 0x1E6A86;
        if (rowId == ROW_ASTRAL_STAR_TORNADO) return 0x3C1F9B;
        if (rowId == ROW_REVERIE) return 0x2B1550;
        return 0x2B1550;
    }

    /**
     * Light tone blended with the main color in the wave layer. It is also used for the top edge,
     * the end cap, the scan line and the upper sparks.
     */
    private static int rowBrightColor(int rowId) {
        if (rowId == ROW_LUCID) return 0xF2FDFF;
        if (rowId == ROW_SLIP) return 0xF8E8FF;
        if (rowId == ROW_FALSE) return 0xFFF8D6;
        if (rowId == ROW_FRACTURE) return 0xF0FEFF;
        if (rowId == ROW_NIGHTMARE) return 0xF0CEFF;
        if (rowId == ROW_RIPTIDE) return 0xE5FBFF;
        if (rowId == ROW_PEARL) return 0xF2FFFF;
        if (rowId == ROW_PRISM) return 0xF0FFFF;
        if (rowId == ROW_UNDERTOW) return 0xDFF4FF;
        if (rowId == ROW_SHATTER) return 0xF6FFFF;
        if (rowId == ROW_AWAKEN) return 0xE8FFFF;
        if (rowId == ROW_GLITCH_PACKET) return 0xFFF7D6;
        if (rowId == ROW_GLITCH_ERROR) return 0xD7FFF0;
        // Bright tones are used for running progress, moving highlights, and scan spark.
        if (rowId == ROW_ASTRAL_REFRACTION) return 0xF6E8FF;
        if (rowId == ROW_ASTRAL_STARFALL) return 0xE8FFFF;
        if (rowId == ROW_ASTRAL_VEIL) return 0xF4E8FF;
        if (rowId == ROW_ASTRAL_STARFORCE) return 0xFFFFFF;
        if (rowId == ROW_ASTRAL_ORBIT_STEP) return 0xE8FFFF;
        if (rowId == ROW_ASTRAL_STAR_TORNADO) return 0xF8E8FF;
        if (rowId == ROW_REVERIE) return 0xF0CEFF;
        return 0xF0CEFF;
    }

    /**
     * Small JRM-style secondary status indicator for Reverie: the Reverie icon with
     * the remaining seconds, placed beside JRMCore's status icons.
     */
    private static void drawReverieJrmStatusIcon(Minecraft mc, Row row) {
        if (mc == null || row == null || !row.active) return;

        ScaledResolution sr = null;
        try { sr = new ScaledResolution(mc, mc.field_71443_c, mc.field_71440_d); } catch (Throwable ignored) {}

        // Start at JRMCore's status row anchor and step right past its active status icons.
        int x = jrmStatusBaseX(mc);
        int y = jrmStatusBaseY(mc);

        int activeSlots = estimateJrmActiveStatusSlots();
        if (activeSlots > 0) x += Math.min(activeSlots, 8) * 18;

        if (sr != null) {
            if (x > sr.func_78326_a() - 22) x = sr.func_78326_a() - 22;
            if (y > sr.func_78328_b() - 22) y = sr.func_78328_b() - 22;
        }
        if (x < 2) x = 2;
        if (y < 2) y = 2;
        // Fine-tune offsets. Positive X is right and positive Y is down.
        x += REVERIE_JRM_STATUS_X_OFFSET;
        y += REVERIE_JRM_STATUS_Y_OFFSET;

        int prevMatrixMode = GL11.glGetInteger(GL11.GL_MATRIX_MODE);
        GL11.glPushAttrib(GL11.GL_ALL_ATTRIB_BITS);
        GL11.glMatrixMode(GL11.GL_MODELVIEW);
        GL11.glPushMatrix();
        try {
            GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
            GL11.glDisable(GL11.GL_LIGHTING);
            GL11.glDisable(GL11.GL_DEPTH_TEST);
            GL11.glEnable(GL11.GL_TEXTURE_2D);
            GL11.glEnable(GL11.GL_ALPHA_TEST);
            GL11.glEnable(GL11.GL_BLEND);
            GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);

            int main = rowColor(ROW_REVERIE, row.variant);
            long tick = 0L;
            try { if (mc.field_71441_e != null) tick = mc.field_71441_e.func_82737_E(); } catch (Throwable ignored) {}
            Gui.func_73734_a(x - 2, y - 2, x + 18, y + 18, withAlpha(0x000000, 112));
            if ((tick & 7L) < 4L) Gui.func_73734_a(x - 1, y - 1, x + 17, y + 17, withAlpha(main, 88));
            drawReverieIconTexture(mc, x, y, row.variant);
            String seconds = String.valueOf((int)Math.ceil(row.remaining / 20.0));
            if (mc.field_71466_p != null) mc.field_71466_p.func_78261_a(seconds, x + 12, y + 10, 0xFFFFFFFF);
        } catch (Throwable ignored) {
        } finally {
            GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
            GL11.glPopMatrix();
            GL11.glPopAttrib();
            GL11.glMatrixMode(prevMatrixMode);
        }
    }

    private static int jrmStatusBaseX(Minecraft mc) {
        int x = 45;
        try { x += getJrmClientInt("CLIENT_hud0x", 0); } catch (Throwable ignored) {}
        return x;
    }

    private static int jrmStatusBaseY(Minecraft mc) {
        int y = 28;
        try { y += getJrmClientInt("CLIENT_hud0y", 0); } catch (Throwable ignored) {}
        try {
            Class<?> cls = Class.forName("JinRyuu.JRMCore.client.config.jrmc.JGConfigClientSettings");
            Method m = cls.getMethod("get_hud_y");
            Object v = m.invoke(null);
            if (v instanceof Number) y += ((Number)v).intValue();
        } catch (Throwable ignored) {}
        return y;
    }

    private static int getJrmClientInt(String field, int fallback) {
        try {
            Class<?> cls = Class.forName("JinRyuu.JRMCore.client.config.jrmc.JGConfigClientSettings");
            Field f = cls.getField(field);
            Object v = f.get(null);
            return v instanceof Number ? ((Number)v).intValue() : fallback;
        } catch (Throwable ignored) {
            return fallback;
        }
    }

    private static int estimateJrmActiveStatusSlots() {
        int count = 0;
        int[] ids = new int[]{16, 17, 14, 12, 13, 19, 20, 4, 3, 5, 1, 7, 8};
        for (int i = 0; i < ids.length; i++) if (jrmStatusMe(ids[i])) count++;
        try {
            Class<?> h = Class.forName("JinRyuu.JRMCore.JRMCoreH");
            Field pwr = h.getField("Pwrtyp");
            Field state = h.getField("State");
            Field state2 = h.getField("State2");
            int p = ((Number)pwr.get(null)).intValue();
            int st = ((Number)state.get(null)).intValue();
            int st2 = ((Number)state2.get(null)).intValue();
            if (st > 0) count++;
            if (p == 2 && st2 > 0) count++;
        } catch (Throwable ignored) {}
        return count;
    }

    private static boolean jrmStatusMe(int id) {
        try {
            Class<?> h = Class.forName("JinRyuu.JRMCore.JRMCoreH");
            Method m = h.getMethod("StusEfctsMe", int.class);
            Object v = m.invoke(null, id);
            return v instanceof Boolean ? ((Boolean)v).booleanValue() : false;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Lays out one row around (x, y), the top-left corner of the bar. The icon sits 19 pixels left
     * and 12 up, the label 9 pixels above the bar, and the bar itself at y.
     */
    private static void drawRow(Minecraft mc, int x, int y, Row row) {
        if (mc == null || mc.field_71466_p == null || row == null || !row.active) return;

        drawDreamIcon(mc, x - 19, y - 12, row);

        // The section-sign code 7 switches the rest of the string to gray, so the time left reads
        // in gray after the white label; Dream Slip with 150 ticks left shows Dream Slip 8s.
        String label = rowLabel(row.rowId, row.variant) + " \u00a77" + formatTime(row.remaining);
        mc.field_71466_p.func_78261_a(label, x, y - 9, 0xFFFFFFFF);

        // Fill ratio is ticks left over full length: 150 of 200 gives 0.75, which
        // drawDreamCooldownBar turns into 78 of 104 pixels. The clamp guards against ratios
        // outside 0..1.
        float pct = (float) row.remaining / Math.max(1, row.max);
        if (pct < 0.0F) pct = 0.0F;
        if (pct > 1.0F) pct = 1.0F;
        drawDreamCooldownBar(mc, x, y, row, pct);
    }

    /**
     * Draws a layered bar whose animation is driven by world total time, so it stops moving while
     * that time does not advance. With no world, tick stays 0 and the bar is static.
     */
    private static void drawDreamCooldownBar(Minecraft mc, int x, int y, Row row, float pct) {
        if (row == null) return;

        long tick = 0L;
        try { if (mc != null && mc.field_71441_e != null) tick = mc.field_71441_e.func_82737_E(); } catch (Throwable ignored) {}

        // Four tones for this row: the dark track, the mid glow ring, the main fill color and the
        // bright highlight.
        int dark = rowDarkColor(row.rowId);
        int mid = rowMidColor(row.rowId);
        int dreamA = rowColor(row.rowId, row.variant);
        int dreamB = rowBrightColor(row.rowId);

        // Dark shell with a row-colored outer glow.
        Gui.func_73734_a(x - 3, y - 3, x + BAR_W + 3, y + BAR_H + 3, 0x66000000);
        // Three nested rectangles: a translucent black shadow 3 pixels out, the mid-color ring 2
        // pixels out, then the dark track at exactly bar size.
        Gui.func_73734_a(x - 2, y - 2, x + BAR_W + 2, y + BAR_H + 2, withAlpha(mid, 105));
        Gui.func_73734_a(x, y, x + BAR_W, y + BAR_H, withAlpha(dark, 218));

        // Fill width truncates, so pct 0.75 gives 78. Below 1/104 the width is 0 and only the
        // empty track is drawn, skipping every animated layer.
        int fill = (int)(BAR_W * pct);
        if (fill <= 0) return;

        // Solid fill, then a waving color layer over it.
        Gui.func_73734_a(x, y, x + fill, y + BAR_H, withAlpha(dreamA, 132));
        // Draws strips 2 pixels wide every 3 pixels, leaving a 1-pixel gap where the solid fill
        // shows through. The sine phase shifts with both the tick and the strip position, so the
        // wave travels along the bar.
        for (int i = 0; i < fill; i += 3) {
            double wave = Math.sin((tick * 0.23D) + (i * 0.31D));
            // A wave of -1 gives alpha 82 and the pure main color; a wave of +1 gives alpha 158
            // and the pure bright color. Values in between blend the two linearly.
            int alpha = 82 + (int)((wave + 1.0D) * 38.0D);
            int c = blendColor(dreamA, dreamB, (float)((wave + 1.0D) * 0.5D));
            Gui.func_73734_a(x + i, y, x + Math.min(fill, i + 2), y + BAR_H, withAlpha(c, alpha));
        }

        // Moving scan line.
        int scan = (int)((tick * 2L) % (BAR_W + 22)) - 11;
        // The scan position cycles over BAR_W + 22 = 126 steps at 2 per tick, from -11 to 114, so
        // it spends time off both ends; tick 10 gives 20 - 11 = 9. It is drawn only over the
        // filled part.
        if (scan >= 0 && scan < fill) {
            int sx = x + scan;
            Gui.func_73734_a(sx - 1, y - 1, sx + 1, y + BAR_H + 1, withAlpha(dreamB, 184));
            Gui.func_73734_a(sx + 1, y, sx + 3, y + BAR_H, withAlpha(0xFFFFFF, 120));
        }

        // Top/bottom edge highlights and the end cap of the fill.
        int capX = x + fill;
        // Draws a bright line along the top of the fill, a main-color line along its bottom, and a
        // 2-pixel cap straddling the fill's right edge.
        Gui.func_73734_a(x, y, x + fill, y + 1, withAlpha(dreamB, 188));
        Gui.func_73734_a(x, y + BAR_H - 1, x + fill, y + BAR_H, withAlpha(dreamA, 118));
        Gui.func_73734_a(capX - 1, y - 1, capX + 1, y + BAR_H + 1, withAlpha(dreamB, 172));

        // Blinking sparks above and below the fill.
        if ((tick & 7L) < 4L) {
            // Sparks show for 4 ticks out of every 8 (tick & 7 below 4). The spark moves 5 pixels
            // per tick and wraps within the fill: with fill 78 at tick 17 it sits at x + 85 % 78 =
            // x + 7.
            int sparkle = x + (int)((tick * 5L) % Math.max(1, fill));
            Gui.func_73734_a(sparkle, y - 2, sparkle + 1, y - 1, withAlpha(dreamB, 190));
            Gui.func_73734_a(sparkle, y + BAR_H + 1, sparkle + 1, y + BAR_H + 2, withAlpha(dreamA, 170));
        }
    }

    private static boolean isAstralRow(int rowId) {
        return rowId >= ROW_ASTRAL_REFRACTION && rowId <= ROW_ASTRAL_STAR_TORNADO;
    }

    private static void drawAstralCooldownBar(Minecraft mc, int x, int y, Row row, float pct, long tick) {
        int dark = 0x090015;
        int violet = 0x6B35FF;
        int blue = 0x3D6BFF;
        int cyan = 0x63F7FF;
        int star = 0xF8E8FF;
        int magenta = 0xC86BFF;

        // Faint Astral shell.
        Gui.func_73734_a(x - 1, y - 1, x + BAR_W + 1, y + BAR_H + 1, 0x0C000000);
        Gui.func_73734_a(x - 1, y - 1, x + BAR_W + 1, y + BAR_H + 1, withAlpha(violet, 12));
        Gui.func_73734_a(x, y, x + BAR_W, y + BAR_H, withAlpha(dark, 34));

        int fill = (int)(BAR_W * pct);
        if (fill <= 0) return;

        // Cosmic cooldown: violet -> blue -> cyan -> white -> magenta, moving with time.
        for (int i = 0; i < fill; i += 2) {
            double phase = ((i / (double)Math.max(1, BAR_W)) + ((tick % 48L) / 48.0D));
            phase -= Math.floor(phase);
            int c;
            if (phase < 0.25D) c = blendColor(violet, blue, (float)(phase / 0.25D));
            else if (phase < 0.50D) c = blendColor(blue, cyan, (float)((phase - 0.25D) / 0.25D));
            else if (phase < 0.75D) c = blendColor(cyan, star, (float)((phase - 0.50D) / 0.25D));
            else c = blendColor(star, magenta, (float)((phase - 0.75D) / 0.25D));
            Gui.func_73734_a(x + i, y, x + Math.min(fill, i + 2), y + BAR_H, withAlpha(c, 102));
        }

        Gui.func_73734_a(x, y, x + fill, y + 1, withAlpha(star, 32));
        Gui.func_73734_a(x, y + BAR_H - 1, x + fill, y + BAR_H, withAlpha(violet, 24));

        // Scan line and twinkling star sparks.
        int scan = (int)((tick * 3L) % (BAR_W + 24)) - 12;
        if (scan >= 0 && scan < fill) {
            int sx = x + scan;
            Gui.func_73734_a(sx - 1, y, sx + 1, y + BAR_H, withAlpha(star, 128));
            Gui.func_73734_a(sx + 1, y, sx + 4, y + BAR_H, withAlpha(cyan, 70));
        }
        int twinkleA = x + (int)((tick * 5L) % Math.max(1, fill));
        int twinkleB = x + (int)(((tick * 7L) + 17L) % Math.max(1, fill));
        Gui.func_73734_a(twinkleA, y - 2, twinkleA + 1, y - 1, withAlpha(star, 116));
        Gui.func_73734_a(twinkleB, y + BAR_H + 1, twinkleB + 1, y + BAR_H + 2, withAlpha(cyan, 96));
    }

    /**
     * Uses the first icon source that draws successfully: the animated Perfect Core strip, then
     * the Reverie variant texture, then the Ocean, Glitch or Astral gem by row range, then the
     * Dream gem. These drawers return false when they fail, so a broken texture or item falls
     * through to the next, ending at the rectangle gem below.
     */
    private static void drawDreamIcon(Minecraft mc, int x, int y, Row row) {
        // Perfect Core sockets take priority over the normal gem icons.
        if (currentPlayerHasPerfectCoreSocket(mc) && drawPerfectCoreAnimIcon(x, y)) return;

        // Reverie rows use a per-variant texture rather than a gem item.
        if (row != null && row.rowId == ROW_REVERIE && drawReverieIconTexture(mc, x, y, row.variant)) return;
        if (row != null && row.rowId >= ROW_RIPTIDE && row.rowId <= ROW_AWAKEN && drawGemIcon(x, y, META_CRYSTALLINE_OCEAN)) return;
        if (row != null && (row.rowId == ROW_GLITCH_PACKET || row.rowId == ROW_GLITCH_ERROR) && drawGemIcon(x, y, META_GLITCH_PRISM)) return;
        if (row != null && row.rowId >= ROW_ASTRAL_REFRACTION && row.rowId <= ROW_ASTRAL_STAR_TORNADO && drawGemIcon(x, y, META_ASTRAL_PRISM)) return;
        // Rows that matched nothing above, the other Dream rows among them, use the Dream gem. An
        // Ocean, Glitch or Astral draw that failed also lands here.
        if (drawDreamGemIcon(x, y)) return;

        // Fallback: a small gem drawn from rectangles.
        int rgb = row == null ? 0xB46BFF : row.rgb;
        // Rectangle gem spanning x+1 to x+17 and y+2 to y+16: stacked bands in the row color,
        // lighter tips, a dark center and two side flecks. The Lucid row gets a different tip tone
        // from the other rows.
        boolean lucid = row != null && row.rowId == ROW_LUCID;
        int main = withAlpha(rgb, 230);
        int glow = withAlpha(lucid ? 0xD8FFFF : 0xF2D8FF, 210);
        int dark = withAlpha(0x12071F, 230);

        Gui.func_73734_a(x + 6, y + 2, x + 12, y + 4, glow);
        Gui.func_73734_a(x + 4, y + 4, x + 14, y + 7, main);
        Gui.func_73734_a(x + 3, y + 7, x + 15, y + 11, main);
        Gui.func_73734_a(x + 5, y + 11, x + 13, y + 14, main);
        Gui.func_73734_a(x + 7, y + 14, x + 11, y + 16, glow);
        Gui.func_73734_a(x + 7, y + 7, x + 11, y + 11, dark);
        Gui.func_73734_a(x + 1, y + 7, x + 4, y + 9, withAlpha(0x65F7FF, 160));
        Gui.func_73734_a(x + 14, y + 7, x + 17, y + 9, withAlpha(0xB46BFF, 170));
    }

    /**
     * Returns true if the held item or any armor piece has a Perfect Core gem in a filled socket;
     * any error reads as false. drawDreamIcon calls it for every drawn row, so the held item and
     * the armor are rescanned once per row each frame.
     */
    private static boolean currentPlayerHasPerfectCoreSocket(Minecraft mc) {
        try {
            if (mc == null || mc.field_71439_g == null || mc.field_71439_g.field_71071_by == null) return false;
            if (stackHasPerfectCoreSocket(mc.field_71439_g.func_70694_bm())) return true;
            ItemStack[] armor = mc.field_71439_g.field_71071_by.field_70460_b;
            if (armor == null) return false;
            for (int i = 0; i < armor.length; i++) {
                if (stackHasPerfectCoreSocket(armor[i])) return true;
            }
        } catch (Throwable ignored) {}
        return false;
    }

    /**
     * Scans only the filled socket slots 0 to filled-1, lowercases each gem key and matches by
     * substring, so any key containing either spelling counts. Null keys are skipped.
     */
    private static boolean stackHasPerfectCoreSocket(ItemStack stack) {
        if (stack == null) return false;
        try {
            if (!HexSocketAPI.hasSocketData(stack)) return false;
            int filled = HexSocketAPI.getSocketsFilled(stack);
            for (int i = 0; i < filled; i++) {
                String key = HexSocketAPI.getGemKeyAt(stack, i);
                if (key == null) continue;
                String k = key.toLowerCase();
                // Either gem-key spelling counts as a Perfect Core.
                if (k.indexOf("evolved_rainbow_gem") >= 0 || k.indexOf("perfect_core") >= 0) return true;
            }
        } catch (Throwable ignored) {}
        return false;
    }

    /**
     * Returns false on any error, which lets drawDreamIcon try the normal gem icons.
     */
    private static boolean drawPerfectCoreAnimIcon(int x, int y) {
        try {
            // Vertical strip of 8 frames, 120 ms per frame.
            return drawVerticalAnimIcon(PERFECT_CORE_ICON_ANIM_RL, x, y, 8, 120L);
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Draws one 16x16 frame of a vertical strip texture. The frame is chosen from system
     * milliseconds, so it animates even when world time does not advance. Returns false on any
     * error, after the finally block has restored GL state.
     */
    private static boolean drawVerticalAnimIcon(ResourceLocation rl, int x, int y, int frames, long frameMs) {
        Minecraft mc = Minecraft.func_71410_x();
        if (mc == null || mc.func_110434_K() == null || rl == null) return false;
        int prevMatrixMode = GL11.glGetInteger(GL11.GL_MATRIX_MODE);
        GL11.glPushAttrib(GL11.GL_ALL_ATTRIB_BITS);
        GL11.glMatrixMode(GL11.GL_MODELVIEW);
        GL11.glPushMatrix();
        try {
            mc.func_110434_K().func_110577_a(rl);
            // Keep the texture's alpha and draw it untinted.
            GL11.glEnable(GL11.GL_BLEND);
            GL11.glDisable(GL11.GL_LIGHTING);
            GL11.glDisable(GL11.GL_DEPTH_TEST);
            GL11.glEnable(GL11.GL_ALPHA_TEST);
            // Alpha test discards texels whose alpha is 0.1 or below, so nearly transparent edges
            // of the strip are not drawn.
            try { GL11.glAlphaFunc(GL11.GL_GREATER, 0.1F); } catch (Throwable ignored) {}
            GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
            GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
            float u0 = 0.0F, u1 = 1.0F, v0 = 0.0F, v1 = 1.0F;
            if (frames > 1) {
                // Frame index comes from elapsed milliseconds. With 8 frames of 120 ms, a system
                // time of 1300 gives 1300/120 = 10 and 10 % 8 = 2, so V runs from 0.25 to 0.375.
                // frameMs is kept at least 1 to avoid dividing by zero.
                int frame = (int)((Minecraft.func_71386_F() / Math.max(1L, frameMs)) % frames);
                v0 = frame / (float)frames;
                v1 = (frame + 1) / (float)frames;
            }
            Tessellator t = Tessellator.field_78398_a;
            t.func_78382_b();
            // Quad corners run bottom-left, bottom-right, top-right, top-left, with V going from
            // v1 at the bottom to v0 at the top, so the frame is not flipped.
            t.func_78374_a(x,      y + 16, 0.0D, u0, v1);
            t.func_78374_a(x + 16, y + 16, 0.0D, u1, v1);
            t.func_78374_a(x + 16, y,      0.0D, u1, v0);
            t.func_78374_a(x,      y,      0.0D, u0, v0);
            t.func_78381_a();
            return true;
        } catch (Throwable ignored) {
            return false;
        } finally {
            GL11.glEnable(GL11.GL_ALPHA_TEST);
            GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
            GL11.glPopMatrix();
            GL11.glPopAttrib();
            GL11.glMatrixMode(prevMatrixMode);
        }
    }


    private static boolean drawDreamTextureIcon(Minecraft mc, int x, int y, String path) {
        if (mc == null || mc.func_110434_K() == null || path == null || path.length() == 0) return false;
        int prevMatrixMode = GL11.glGetInteger(GL11.GL_MATRIX_MODE);
        GL11.glPushAttrib(GL11.GL_ALL_ATTRIB_BITS);
        GL11.glMatrixMode(GL11.GL_MODELVIEW);
        GL11.glPushMatrix();
        try {
            mc.func_110434_K().func_110577_a(new ResourceLocation(path));
            GL11.glEnable(GL11.GL_BLEND);
            GL11.glDisable(GL11.GL_LIGHTING);
            GL11.glDisable(GL11.GL_DEPTH_TEST);
            GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
            Gui.func_146110_a(x, y, 0.0F, 0.0F, 16, 16, 16.0F, 16.0F);
            return true;
        } catch (Throwable ignored) {
            return false;
        } finally {
            GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
            GL11.glPopMatrix();
            GL11.glPopAttrib();
            GL11.glMatrixMode(prevMatrixMode);
        }
    }

    /**
     * Binds the texture for the Reverie variant and draws it whole; unknown variants keep the
     * cooldown texture. Returns false if binding or drawing throws, which sends drawDreamIcon on
     * to the gem icons.
     */
    private static boolean drawReverieIconTexture(Minecraft mc, int x, int y, int variant) {
        if (mc == null || mc.func_110434_K() == null) return false;
        String path = "hexcolortext:textures/gui/dream/reverie_cooldown.png";
        switch (variant) {
            case REVERIE_KI: path = "hexcolortext:textures/gui/dream/reverie_ki.png"; break;
            case REVERIE_STAMINA: path = "hexcolortext:textures/gui/dream/reverie_stamina.png"; break;
            case REVERIE_BODY: path = "hexcolortext:textures/gui/dream/reverie_body.png"; break;
            case REVERIE_HIT: path = "hexcolortext:textures/gui/dream/reverie_hit.png"; break;
            case REVERIE_HAZE: path = "hexcolortext:textures/gui/dream/reverie_haze.png"; break;
            case REVERIE_COOLDOWN:
            default: break;
        }
        int prevMatrixMode = GL11.glGetInteger(GL11.GL_MATRIX_MODE);
        GL11.glPushAttrib(GL11.GL_ALL_ATTRIB_BITS);
        GL11.glMatrixMode(GL11.GL_MODELVIEW);
        GL11.glPushMatrix();
        try {
            mc.func_110434_K().func_110577_a(new ResourceLocation(path));
            GL11.glEnable(GL11.GL_BLEND);
            GL11.glDisable(GL11.GL_LIGHTING);
            GL11.glDisable(GL11.GL_DEPTH_TEST);
            GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
            // Uses the full texture region (UV 0 to 1), so the image is drawn into a 16x16 square
            // whatever its pixel size.
            Gui.func_146110_a(x, y, 0.0F, 0.0F, 16, 16, 16.0F, 16.0F);
            return true;
        } catch (Throwable ignored) {
            return false;
        } finally {
            GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
            GL11.glPopMatrix();
            GL11.glPopAttrib();
            GL11.glMatrixMode(prevMatrixMode);
        }
    }

    /**
     * Draws the Dream gem icon and follows the same failure rules as drawGemIcon.
     */
    private static boolean drawDreamGemIcon(int x, int y) {
        return drawGemIcon(x, y, META_DREAM_GEM);
    }


    /**
     * Draws the icon that the gem-icon item gives for damage value meta, taken from the item
     * texture atlas. It returns false and draws nothing when no gem item is set, there is no
     * texture manager, or no icon is found.
     */
    private static boolean drawGemIcon(int x, int y, int meta) {
        Item gemItem = null;
        try {
            // Uses ExampleMod.GEM_ICONS first and falls back to CommonProxy.HEX_GEM_ICONS only
            // when the first is null.
            if (ExampleMod.GEM_ICONS != null) gemItem = ExampleMod.GEM_ICONS;
            else gemItem = CommonProxy.HEX_GEM_ICONS;
        } catch (Throwable ignored) {}
        if (gemItem == null) return false;

        Minecraft mc = Minecraft.func_71410_x();
        if (mc == null || mc.func_110434_K() == null) return false;

        ItemStack gem = new ItemStack(gemItem, 1, meta);
        IIcon icon = null;
        try {
            // Tries the stack's icon index first, then the item's icon for render pass 0.
            icon = gem.func_77954_c();
            if (icon == null && gem.func_77973_b() != null) icon = gem.func_77973_b().getIcon(gem, 0);
        } catch (Throwable ignored) {}
        if (icon == null) return false;

        int prevMatrixMode = GL11.glGetInteger(GL11.GL_MATRIX_MODE);
        GL11.glPushAttrib(GL11.GL_ALL_ATTRIB_BITS);
        GL11.glMatrixMode(GL11.GL_MODELVIEW);
        GL11.glPushMatrix();
        try {
            // The icon's UV coordinates refer to the item texture atlas, so that atlas is bound
            // before the quad is drawn.
            mc.func_110434_K().func_110577_a(TextureMap.field_110576_c);
            GL11.glEnable(GL11.GL_BLEND);
            GL11.glDisable(GL11.GL_LIGHTING);
            GL11.glDisable(GL11.GL_DEPTH_TEST);
            GL11.glEnable(GL11.GL_ALPHA_TEST);
            try { GL11.glAlphaFunc(GL11.GL_GREATER, 0.1F); } catch (Throwable ignored) {}
            GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);

            // White color so the icon keeps its own texture colors.
            GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
            drawIconQuad(x, y, 16, 16, icon);
            return true;
        } catch (Throwable ignored) {
            return false;
        } finally {
            // Alpha test is re-enabled before the pops; the attribute pop then restores whatever
            // state was saved.
            GL11.glEnable(GL11.GL_ALPHA_TEST);
            GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
            GL11.glPopMatrix();
            GL11.glPopAttrib();
            GL11.glMatrixMode(prevMatrixMode);
        }
    }

    /**
     * Builds one textured quad from the icon's min and max U and V, in the same corner order as
     * drawVerticalAnimIcon, so the icon appears upright at w by h pixels.
     */
    private static void drawIconQuad(int x, int y, int w, int h, IIcon icon) {
        if (icon == null) return;
        Tessellator t = Tessellator.field_78398_a;
        t.func_78382_b();
        t.func_78374_a(x,     y + h, 0.0D, icon.func_94209_e(), icon.func_94210_h());
        t.func_78374_a(x + w, y + h, 0.0D, icon.func_94212_f(), icon.func_94210_h());
        t.func_78374_a(x + w, y,     0.0D, icon.func_94212_f(), icon.func_94206_g());
        t.func_78374_a(x,     y,     0.0D, icon.func_94209_e(), icon.func_94206_g());
        t.func_78381_a();
    }

    /**
     * Converts ticks to display text, rounding up to whole seconds so an active row never shows
     * 0s. 150 ticks is 7.5 s, shown as 8s; 1250 ticks is 62.5 s, rounded to 63 and shown as 1:03
     * with the seconds zero-padded.
     */
    private static String formatTime(long ticks) {
        int total = (int) Math.ceil(ticks / 20.0D);
        int sec = total % 60;
        int min = total / 60;
        if (min > 0) return min + ":" + (sec < 10 ? "0" : "") + sec;
        return total + "s";
    }

    /**
     * Reads an int and returns 0 for a null tag or key, or on error. A missing key also reads as
     * 0, which readRow treats as inactive.
     */
    private static int safeInt(NBTTagCompound tag, String key) {
        if (tag == null || key == null) return 0;
        try { return tag.func_74762_e(key); } catch (Throwable ignored) { return 0; }
    }

    /**
     * Long counterpart used for the stamps; a 0 here also hides the row.
     */
    private static long safeLong(NBTTagCompound tag, String key) {
        if (tag == null || key == null) return 0L;
        try { return tag.func_74763_f(key); } catch (Throwable ignored) { return 0L; }
    }

    /**
     * Linear per-channel mix of two 0xRRGGBB colors, with t clamped to 0..1. Any alpha byte in the
     * inputs is dropped and the result has none. Mixing 0x000000 and 0xFF0000 at t 0.5 gives red 0
     * + round(127.5) = 128, which is 0x800000.
     */
    private static int blendColor(int a, int b, float t) {
        if (t < 0.0F) t = 0.0F;
        if (t > 1.0F) t = 1.0F;
        int ar = (a >> 16) & 255;
        int ag = (a >> 8) & 255;
        int ab = a & 255;
        int br = (b >> 16) & 255;
        int bg = (b >> 8) & 255;
        int bb = b & 255;
        int rr = ar + Math.round((br - ar) * t);
        int rg = ag + Math.round((bg - ag) * t);
        int rb = ab + Math.round((bb - ab) * t);
        return (rr << 16) | (rg << 8) | rb;
    }

    /**
     * Sets the alpha byte, clamped to 0..255, over the low 24 bits of rgb; any alpha already in
     * rgb is discarded. withAlpha(0x65F7FF, 132) gives 0x8465F7FF.
     */
    private static int withAlpha(int rgb, int alpha) {
        if (alpha < 0) alpha = 0;
        if (alpha > 255) alpha = 255;
        return (alpha << 24) | (rgb & 0xFFFFFF);
    }

    /**
     * Asks HexPassiveProcTray.allocTopY by reflection where a block of blockH pixels starts, so
     * this overlay shares space with that tray. If the lookup or the call throws, or the result is
     * not an Integer, fallbackTrayTopY is used instead.
     */
    private static int safeTrayTopY(Minecraft mc, RenderGameOverlayEvent.Post event, EntityPlayer p, int blockH) {
        try {
            Class<?> trayClass = Class.forName("com.example.examplemod.client.hud.HexPassiveProcTray");
            Method method = trayClass.getMethod("allocTopY", Minecraft.class, RenderGameOverlayEvent.Post.class, EntityPlayer.class, int.class);
            Object value = method.invoke(null, mc, event, p, blockH);
            if (value instanceof Integer) return ((Integer)value).intValue();
        } catch (Throwable ignored) {}
        return fallbackTrayTopY(p);
    }

    /**
     * Asks the tray by reflection for the left X of a block w pixels wide, in the same way as
     * safeTrayTopY. The fallback right-aligns the block with an 8-pixel margin: scaled width 427
     * and w 104 give 427 - 8 - 104 = 315. With no resolution the fallback is 0.
     */
    private static int safeTrayBaseX(ScaledResolution sr, int w) {
        try {
            Class<?> trayClass = Class.forName("com.example.examplemod.client.hud.HexPassiveProcTray");
            Method method = trayClass.getMethod("baseX", ScaledResolution.class, int.class);
            Object value = method.invoke(null, sr, w);
            if (value instanceof Integer) return ((Integer)value).intValue();
        } catch (Throwable ignored) {}
        return sr == null ? 0 : sr.func_78326_a() - 8 - w;
    }

    /**
     * Starts 6 pixels down and adds 33 pixels per active potion effect, counting at most five.
     * Three effects give 6 + 99 = 105; seven give 6 + 165 = 171.
     */
    private static int fallbackTrayTopY(EntityPlayer p) {
        int start = 6;
        try {
            if (p != null && p.func_70651_bq() != null) {
                int rows = p.func_70651_bq().size();
                if (rows > 5) rows = 5;
                start += rows * 33;
            }
        } catch (Throwable ignored) {}
        return start;
    }

    /**
     * Holds one row's state for a single frame, built by readRow and used by drawRow. remaining is
     * the derived number of ticks left, max is the full length (at least 1), rgb is the main
     * color, and variant matters only for Reverie.
     */
    private static final class Row {
        boolean active;
        int rowId;
        long remaining;
        int max;
        int rgb;
        int variant;
    }
}
