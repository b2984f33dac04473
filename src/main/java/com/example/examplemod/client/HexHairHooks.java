/*
 * Keeps per-player hair and tail settings keyed by UUID string, and answers static hooks called
 * from inside JBRA's hair drawing. Begin/end hook pairs set shared static state (the player in
 * context, the live-hair flag, the overlay state and a stack of colour frames) that
 * beforeModelRendererRender reads before each part is drawn. The GL colour read before any tint is
 * written back by afterModelRendererRender, popFrame or resetHairRenderColor. The overlay and
 * shown-tail passes re-invoke the model's own renderHairsV2 or renderHairs by reflection, so the
 * same hooks run again inside them with overlayHair or drawingOverlayTail set. Colours are
 * 0xRRGGBB ints, with -1 meaning none.
 */
package com.example.examplemod.client;

import com.example.examplemod.ModConfig;
import com.example.examplemod.api.HexHairAPI;

import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import java.awt.Color;
import java.lang.reflect.Method;
import java.nio.FloatBuffer;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.entity.AbstractClientPlayer;
import net.minecraft.client.model.ModelRenderer;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.nbt.NBTTagCompound;

import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;

/**
 * Client side of Hex Hair and Hex Tail. Keeps every player's hair settings (PacketHexHairSync and the hair GUI's
 * preview call applyClientSync) and Tail section (PacketHexTailSync calls applyTailSync), and answers the static
 * hooks that JBRAHairTransformer puts into JBRA's hair drawing (ModelBipedDBC.renderHairsV2 / renderHairs and
 * RenderPlayerJBRA.renderEquippedItemsJBRA):
 * - custom hair (renderHairsV2): the override code in replace mode, colour 1 (animated) as the hair colour, and
 *   a second pass that paints the overlay (split, gradient, multi, chaosmulti, rainbow, debugnodes) part by part;
 * - built-in hair (renderHairs): colour 1;
 * - tails (renderHairs with a tail token): the Tail section's Color, Token (drawn instead of the race's tail) and
 *   Show (draw the tail even when the race draws none);
 * - the SSJ4 fur colour.
 * Every hair part is one ModelRenderer.render call; before/afterModelRendererRender colour it and put the colour back.
 */
@SideOnly(Side.CLIENT)
public final class HexHairHooks {

    /**
     * Hair settings per UUID string; an entry exists only while hair or SSJ4 fur is enabled.
     */
    private static final Map<String, HairState> HAIR = new HashMap<String, HairState>();
    /**
     * Copies of each player's Tail section, per UUID string.
     */
    private static final Map<String, NBTTagCompound> TAILS = new HashMap<String, NBTTagCompound>();
    /**
     * Per UUID, the field_70173_aa value at which the race's own tail was last drawn;
     * renderTailOverlayPass skips its draw when this is recent.
     */
    private static final Map<String, Integer> NATIVE_TAIL_TICK = new HashMap<String, Integer>();
    private static final String DEFAULT_TAIL_TOKEN = "SJT1";
    // Half the width (in model pixels) over which an overlay axis runs from 0 to 1.
    private static final float AXIS_HALF = 6.0F;

    /**
     * Shared scratch buffer for glGetFloat: 16 floats hold the full modelview matrix, and colour
     * reads use the first four.
     */
    private static final FloatBuffer GL_BUF = BufferUtils.createFloatBuffer(16);
    /**
     * Colour in effect before applyHairRenderColor tinted it; valid only while hairTint is
     * non-negative.
     */
    private static final float[] HAIR_SAVED = new float[4];
    /**
     * Colour before the current part was tinted; there is one slot because part renders do not
     * nest.
     */
    private static final float[] NODE_SAVED = new float[4];
    /**
     * Modelview matrix at the start of the overlay pass; axisPosition measures each part against
     * it.
     */
    private static final float[] ORIGIN = new float[16];
    private static final float[] NODE_MATRIX = new float[16];
    // One frame per renderHairs call in progress: the colour it found and the tint it draws with (-1 none).
    private static final float[][] FRAME_SAVED = new float[8][4];
    /**
     * FRAME_TINT[i] stays -1 until tintFrame sets it, and popFrame restores FRAME_SAVED[i] only
     * for tinted frames.
     */
    private static final int[] FRAME_TINT = new int[8];
    /**
     * Count of open frames; the top frame is at index frames - 1.
     */
    private static int frames;

    /**
     * Player set by beginBuiltInHairRenderContext and read by beginBuiltInHairRenderPass.
     */
    private static AbstractClientPlayer contextPlayer;
    /**
     * Player whose tail is being drawn; the token remap and the tail tint both read it.
     */
    private static AbstractClientPlayer tailPlayer;
    /**
     * True between begin/endLiveHairRenderPass, which lets hairTint colour parts while no frame is
     * open.
     */
    private static boolean liveHair;
    /**
     * Animated colour 1 now applied, or -1; also marks HAIR_SAVED as holding a colour to restore.
     */
    private static int hairTint = -1;
    /**
     * Non-null only during renderHairOverlayPass, where it switches beforeModelRendererRender to
     * overlay colours.
     */
    private static HairState overlayHair;
    /**
     * Count of parts drawn so far in the overlay pass; multi, chaosmulti and debugnodes colours
     * derive from it.
     */
    private static int overlayNode;
    /**
     * Set when beforeModelRendererRender changed the colour, so afterModelRendererRender restores
     * it only then.
     */
    private static boolean nodeTinted;
    /**
     * Blocks re-entry into renderTailOverlayPass and keeps its own draw from being recorded as a
     * native tail.
     */
    private static boolean drawingOverlayTail;
    /**
     * Reflected methods cached after lookup, reused while the model class still inherits the
     * declaring class.
     */
    private static Method renderHairsV2;
    private static Method renderHairs;

    private HexHairHooks() {}

    // ===== state from the server (and the hair GUI's preview) =====

    public static void applyClientSync(String uuid, boolean enabled, String mode,
            int back, int front, int color, int color2, int color3, int color4, int multiSeed,
            String animMode, int animSpeedPct,
            String overlayMode, String overlayAxis, int splitPct, int gradientSteps,
            String overrideCode,
            boolean ssj4FurEnabled, int ssj4FurColor, boolean ssj4FurAnimEnabled) {
        if (uuid == null || uuid.length() == 0) return;
        // Dropping the entry when both hair and fur are off makes hair() and resolveSsj4FurColor
        // fall back to JBRA's colours.
        if (!enabled && !ssj4FurEnabled) {
            HAIR.remove(uuid);
            return;
        }
        HairState s = new HairState();
        s.enabled = enabled;
        s.mode = HexHairAPI.normalizeMode(mode);
        // Negative colours become -1 (none); others keep only the low 24 bits, so 0x12FF0000
        // becomes 0xFF0000.
        s.color = rgbOrNone(color);
        s.color2 = rgbOrNone(color2);
        s.color3 = rgbOrNone(color3);
        s.color4 = rgbOrNone(color4);
        s.multiSeed = multiSeed;
        s.animMode = HexHairAPI.normalizeAnimMode(animMode);
        // Example: 10 becomes 25 and 500 becomes 400; animate divides by 100, so 400 runs time
        // four times faster.
        s.animSpeedPct = clamp(animSpeedPct, 25, 400);
        s.overlayMode = HexHairAPI.normalizeOverlayMode(overlayMode);
        s.overlayAxis = HexHairAPI.normalizeOverlayAxis(overlayAxis);
        s.splitPct = clamp(splitPct, 5, 95);
        s.gradientSteps = clamp(gradientSteps, 2, 12);
        // Trimmed here so resolveHairCode's blank check sees whitespace-only codes as empty.
        s.overrideCode = overrideCode == null ? "" : overrideCode.trim();
        s.ssj4FurEnabled = ssj4FurEnabled;
        s.ssj4FurColor = rgbOrNone(ssj4FurColor);
        s.ssj4FurAnimEnabled = ssj4FurAnimEnabled;
        HAIR.put(uuid, s);
    }

    /** The player's whole Tail section; an empty one means the player has no tail settings. */
    public static void applyTailSync(String uuid, NBTTagCompound tail) {
        if (uuid == null || uuid.length() == 0) return;
        if (tail == null || tail.func_82582_d()) TAILS.remove(uuid);
        else TAILS.put(uuid, (NBTTagCompound) tail.func_74737_b());
    }

    // ===== ModelBipedDBC.renderHairsV2 (custom hair) =====

    /** Replace mode swaps the player's hair code for the override code. */
    public static String resolveHairCode(AbstractClientPlayer player, String hairCode, int state, int state2) {
        HairState s = hair(player);
        // JBRA's code is kept when there is no state, the mode is not replace, or the override is
        // blank.
        if (s == null || !HexHairAPI.MODE_REPLACE.equals(s.mode) || s.overrideCode.length() == 0) return hairCode;
        return s.overrideCode;
    }

    // ===== RenderPlayerJBRA.renderEquippedItemsJBRA, around renderHairsV2 =====

    /** After JBRA set its hair colour: colour 1 (animated) instead, until resetHairRenderColor. */
    public static void applyHairRenderColor(AbstractClientPlayer player, int color, int state, int state2) {
        // Any earlier tint is undone first so HAIR_SAVED captures JBRA's new colour rather than
        // ours; leftover frames are closed too.
        resetHairRenderColor();
        unwindFrames();
        HairState s = hair(player);
        if (s == null || s.color < 0) return;
        readColor(HAIR_SAVED);
        // t is 0.5 because the base hair has no axis position; only wave and rainbowwave use t.
        hairTint = animate(s, s.color, 0.5F, s.animMode);
        glColor(hairTint, 1.0F);
    }

    public static void beginLiveHairRenderPass(Object model, String hairCode, int state, int state2, AbstractClientPlayer player, int color) {
        // While this is set and no frame is open, beforeModelRendererRender tints each part with
        // hairTint.
        liveHair = true;
    }

    public static void endLiveHairRenderPass() {
        liveHair = false;
    }

    /** Draws the custom hair once more over itself, each part in its overlay colour (uncoloured parts stay clear). */
    public static void renderHairOverlayPass(Object model, float scale, String hairCode, float anim, int state, int state2,
            int pl, int race, Object renderer, AbstractClientPlayer player, int color) {
        HairState s = hair(player);
        if (s == null || HexHairAPI.OVERLAY_OFF.equals(s.overlayMode) || model == null) return;
        // Without a public 9-argument renderHairsV2 there is no overlay pass.
        Method m = findRenderHairsV2(model.getClass());
        if (m == null) return;
        // Matrix captured before the second draw, so axisPosition measures parts relative to this
        // point.
        readMatrix(ORIGIN);
        overlayHair = s;
        // Node numbering restarts each pass, so multi colours land on the same parts every frame.
        overlayNode = 0;
        // The pushed attributes cover blend, depth, polygon offset and current colour, and finally
        // restores them even if the invoke throws.
        GL11.glPushAttrib(GL11.GL_ENABLE_BIT | GL11.GL_COLOR_BUFFER_BIT | GL11.GL_DEPTH_BUFFER_BIT
                | GL11.GL_POLYGON_BIT | GL11.GL_CURRENT_BIT);
        try {
            GL11.glEnable(GL11.GL_BLEND);
            GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
            // LEQUAL with a negative polygon offset lets the second pass win the depth test over
            // the identical first-pass geometry.
            GL11.glDepthFunc(GL11.GL_LEQUAL);
            GL11.glEnable(GL11.GL_POLYGON_OFFSET_FILL);
            GL11.glPolygonOffset(-1.0F, -1.0F);
            // Re-entering renderHairsV2 runs every hook again; with overlayHair set, each part
            // gets its overlay colour or alpha 0.
            m.invoke(model, scale, hairCode, anim, state, state2, pl, race, renderer, player);
        } catch (Throwable ignored) {
        } finally {
            // Cleared before popping so later parts draw normally; nodeTinted is dropped because
            // glPopAttrib already restores the colour.
            overlayHair = null;
            nodeTinted = false;
            GL11.glPopAttrib();
        }
    }

    /** The Tail section's Show draws the tail (Token, default SJT1) when the race drew none in this or the last tick. */
    public static void renderTailOverlayPass(Object model, float scale, int state, int state2, AbstractClientPlayer player, int color) {
        NBTTagCompound tail = tail(player);
        // drawingOverlayTail stops recursion if the invoked renderHairs reaches this hook again.
        if (tail == null || !tail.func_74767_n("Show") || model == null || drawingOverlayTail) return;
        Integer seen = NATIVE_TAIL_TICK.get(player.func_110124_au().toString());
        // Example: native tail seen at tick 100; at ticks 100 and 101 this pass is skipped, and at
        // 102 the tail is drawn here.
        if (seen != null && seen.intValue() >= player.field_70173_aa - 1) return;
        Method m = findRenderHairs(model.getClass());
        if (m == null) return;
        String token = tail.func_74779_i("Token").trim();
        // The outer tailPlayer is saved so a nested call inside a live tail pass gets it back.
        AbstractClientPlayer previous = tailPlayer;
        tailPlayer = player;
        drawingOverlayTail = true;
        try {
            m.invoke(model, scale, token.length() > 0 ? token : DEFAULT_TAIL_TOKEN, "");
        } catch (Throwable ignored) {
        } finally {
            drawingOverlayTail = false;
            tailPlayer = previous;
            // Closes frames left open by renderHairs variants that skipped endDirectTailBranch.
            unwindFrames();
        }
    }

    /** Puts back the colour JBRA had before applyHairRenderColor. */
    public static void resetHairRenderColor() {
        // hairTint doubles as the flag that HAIR_SAVED is valid, so a second call restores
        // nothing.
        if (hairTint < 0) return;
        hairTint = -1;
        GL11.glColor4f(HAIR_SAVED[0], HAIR_SAVED[1], HAIR_SAVED[2], HAIR_SAVED[3]);
    }

    // ===== around renderHairs calls (built-in hair and tails) =====

    public static void beginBuiltInHairRenderContext(Object model, int state, int state2, AbstractClientPlayer player, int color) {
        // Frames left by an earlier, unfinished draw are closed before this player's context
        // starts.
        unwindFrames();
        contextPlayer = player;
    }

    public static void endBuiltInHairRenderContext() {
        contextPlayer = null;
        unwindFrames();
    }

    public static void beginLiveTailRenderPass(Object model, float scale, int state, int state2, AbstractClientPlayer player, int color) {
        tailPlayer = player;
    }

    public static void endLiveTailRenderPass() {
        tailPlayer = null;
        // Closes any frames the tail's renderHairs calls left open.
        unwindFrames();
    }

    // ===== inside ModelBipedDBC.renderHairs =====

    /** Tail tokens become the Tail section's Token while a player's tail is being drawn. */
    public static String remapTailRenderTokenForActiveRender(String token) {
        NBTTagCompound tail = tail(tailPlayer);
        // Example: Token SJT2 turns an incoming SJT1 into SJT2; a blank Token keeps the incoming
        // token.
        if (tail == null || !isTailToken(token, tail)) return token;
        String mapped = tail.func_74779_i("Token").trim();
        return mapped.length() > 0 ? mapped : token;
    }

    /** Start of every renderHairs call: a tail token is drawn in the Tail section's Color. */
    public static void beginDirectTailBranch(Object model, String token) {
        int tint = -1;
        NBTTagCompound tail = tail(tailPlayer);
        if (tailPlayer != null && isTailToken(token, tail)) {
            // Records this native draw's tick for renderTailOverlayPass, except during that pass's
            // own draw.
            if (!drawingOverlayTail) NATIVE_TAIL_TICK.put(tailPlayer.func_110124_au().toString(), tailPlayer.field_70173_aa);
            // A negative stored Color gives -1, so the frame stays untinted.
            if (tail != null && tail.func_74764_b("Color")) tint = rgbOrNone(tail.func_74762_e("Color"));
        }
        // A frame is pushed on every call, tinted or not, so endDirectTailBranch always has one to
        // pop.
        pushFrame(tint);
    }

    public static void endDirectTailBranch() {
        popFrame();
    }

    /** Built-in hair (not a tail) is drawn in colour 1 of the player whose hair JBRA is drawing. */
    public static void beginBuiltInHairRenderPass(Object model, String token) {
        // Opens an untinted frame if none is open, so endBuiltInHairRenderPass has one to pop.
        if (frames == 0) pushFrame(-1);
        // A frame already tinted by a tail colour keeps that colour, and tail tokens never get
        // hair colour 1.
        if (FRAME_TINT[frames - 1] >= 0 || contextPlayer == null || isTailToken(token, tail(contextPlayer))) return;
        HairState s = hair(contextPlayer);
        if (s == null || s.color < 0) return;
        // Tints the top frame in place rather than pushing another one.
        tintFrame(animate(s, s.color, 0.5F, s.animMode));
    }

    public static void endBuiltInHairRenderPass() {
        popFrame();
    }

    // ===== every ModelRenderer.render in the patched methods =====

    public static void beforeModelRendererRender(Object renderer) {
        nodeTinted = false;
        int rgb;
        float alpha = 1.0F;
        if (overlayHair != null) {
            // Inside a renderHairs frame during the overlay, the part gets -1 and is hidden;
            // otherwise it gets the overlay colour for its axis position and next node index.
            rgb = frames > 0 ? -1 : overlayColor(overlayHair, axisPosition(renderer, overlayHair.overlayAxis), overlayNode++);
            // With blending on, alpha 0 draws nothing visible, leaving the first pass's colour on
            // that part.
            if (rgb < 0) alpha = 0.0F;
        } else if (frames > 0) {
            rgb = FRAME_TINT[frames - 1];
            // An untinted frame leaves the part in whatever colour JBRA set.
            if (rgb < 0) return;
        } else if (liveHair && hairTint >= 0) {
            rgb = hairTint;
        } else {
            return;
        }
        // Saved once per part so afterModelRendererRender can write it back before the next part.
        readColor(NODE_SAVED);
        nodeTinted = true;
        // -1 is drawn as white at alpha 0, so only the alpha matters.
        glColor(rgb < 0 ? 0xFFFFFF : rgb, alpha);
    }

    public static void afterModelRendererRender() {
        if (!nodeTinted) return;
        nodeTinted = false;
        GL11.glColor4f(NODE_SAVED[0], NODE_SAVED[1], NODE_SAVED[2], NODE_SAVED[3]);
    }

    // ===== SSJ4 fur (the glColor3f before JBRA's SSJ4 body fur) =====

    public static int resolveSsj4FurColor(int original, AbstractClientPlayer player, int state) {
        // Reads HAIR directly rather than through hair(), so fur colour works even when hair is
        // disabled or its mode is off.
        if (player == null || !ModConfig.enableHairBridge) return original;
        HairState s = HAIR.get(player.func_110124_au().toString());
        if (s == null || !s.ssj4FurEnabled || s.ssj4FurColor < 0) return original;
        if (!s.ssj4FurAnimEnabled) return s.ssj4FurColor;
        // With fur animation on but the hair's animMode off, the fur still breathes.
        return animate(s, s.ssj4FurColor, 0.5F, HexHairAPI.ANIM_OFF.equals(s.animMode) ? HexHairAPI.ANIM_BREATH : s.animMode);
    }

    // ===== internals =====

    private static HairState hair(EntityPlayer player) {
        if (player == null || !ModConfig.enableHairBridge) return null;
        HairState s = HAIR.get(player.func_110124_au().toString());
        // Entries kept only for fur count as no hair here.
        return s != null && s.enabled && !HexHairAPI.MODE_OFF.equals(s.mode) ? s : null;
    }

    private static NBTTagCompound tail(EntityPlayer player) {
        if (player == null || !ModConfig.enableHairBridge) return null;
        NBTTagCompound tail = TAILS.get(player.func_110124_au().toString());
        // A Tail section without Enabled counts as none.
        return tail != null && tail.func_74767_n("Enabled") ? tail : null;
    }

    // DBC draws the Saiyan tail through renderHairs with an "SJT…" token.
    private static boolean isTailToken(String token, NBTTagCompound tail) {
        if (token == null) return false;
        // Any token starting with SJT counts, case-insensitively, as does the player's own Token,
        // so Token FOX matches fox.
        if (token.toUpperCase().startsWith("SJT")) return true;
        String own = tail == null ? "" : tail.func_74779_i("Token").trim();
        return own.length() > 0 && own.equalsIgnoreCase(token);
    }

    private static void pushFrame(int tint) {
        // Beyond eight nested frames, nothing is pushed.
        if (frames >= FRAME_TINT.length) return;
        // Starts untinted; tintFrame saves the colour before changing it.
        FRAME_TINT[frames] = -1;
        frames++;
        if (tint >= 0) tintFrame(tint);
    }

    private static void tintFrame(int tint) {
        readColor(FRAME_SAVED[frames - 1]);
        FRAME_TINT[frames - 1] = tint;
        glColor(tint, 1.0F);
    }

    private static void popFrame() {
        if (frames == 0) return;
        frames--;
        // Only tinted frames changed the colour, so only they restore one.
        if (FRAME_TINT[frames] >= 0) {
            float[] c = FRAME_SAVED[frames];
            GL11.glColor4f(c[0], c[1], c[2], c[3]);
        }
    }

    // renderHairs variants without a void return never reach endDirectTailBranch: close what is left.
    private static void unwindFrames() {
        while (frames > 0) popFrame();
    }

    /** 0..1 along the overlay axis, from where the part sits relative to the overlay pass's start. */
    private static float axisPosition(Object renderer, String axis) {
        float rx = 0.0F, ry = 0.0F, rz = 0.0F;
        if (renderer instanceof ModelRenderer) {
            ModelRenderer r = (ModelRenderer) renderer;
            // Pivot offsets in model pixels times 1/16 give the units the matrix works in.
            rx = r.field_78800_c * 0.0625F;
            ry = r.field_78797_d * 0.0625F;
            rz = r.field_78798_e * 0.0625F;
        }
        float[] m = NODE_MATRIX;
        readMatrix(m);
        // The pivot goes through the current modelview; subtracting the origin's translation gives
        // its offset from the pass's start point.
        float dx = m[0] * rx + m[4] * ry + m[8] * rz + m[12] - ORIGIN[12];
        float dy = m[1] * rx + m[5] * ry + m[9] * rz + m[13] - ORIGIN[13];
        float dz = m[2] * rx + m[6] * ry + m[10] * rz + m[14] - ORIGIN[14];
        // Projected onto the origin's x and z axes, then times 16 back to model pixels.
        float x = local(dx, dy, dz, 0) * 16.0F;
        float z = local(dx, dy, dz, 8) * 16.0F;
        // Front gives 1 at z = -6 and 0 at z = 6; the default (back) reverses this; sides gives 0
        // at the centre and 1 at |x| of 6 or more.
        if (HexHairAPI.AXIS_FRONT.equals(axis)) return clamp01((AXIS_HALF - z) / (2.0F * AXIS_HALF));
        if (HexHairAPI.AXIS_LEFT.equals(axis)) return clamp01((x + AXIS_HALF) / (2.0F * AXIS_HALF));
        if (HexHairAPI.AXIS_RIGHT.equals(axis)) return clamp01((AXIS_HALF - x) / (2.0F * AXIS_HALF));
        if (HexHairAPI.AXIS_SIDES.equals(axis)) return clamp01(Math.abs(x) / AXIS_HALF);
        return clamp01((z + AXIS_HALF) / (2.0F * AXIS_HALF));
    }

    // Coordinate along the ORIGIN matrix's axis column (0 = x, 8 = z).
    private static float local(float dx, float dy, float dz, int col) {
        float ax = ORIGIN[col], ay = ORIGIN[col + 1], az = ORIGIN[col + 2];
        float len2 = ax * ax + ay * ay + az * az;
        // Dividing by the squared length undoes any scale in the matrix; a zero-length axis gives
        // 0.
        return len2 <= 0.0F ? 0.0F : (dx * ax + dy * ay + dz * az) / len2;
    }

    /** The part's overlay colour, or -1 to leave the part as the first pass drew it. */
    private static int overlayColor(HairState s, float t, int node) {
        String o = s.overlayMode;
        int rgb;
        if (HexHairAPI.OVERLAY_SPLIT.equals(o)) {
            // With splitPct 40, t = 0.3 gives colour 1 and t = 0.5 gives colour 2, or colour 1
            // when colour 2 is none.
            rgb = t * 100.0F < s.splitPct ? s.color : (s.color2 >= 0 ? s.color2 : s.color);
        } else if (HexHairAPI.OVERLAY_GRADIENT.equals(o)) {
            int[] p = palette(s);
            if (p.length == 0) return -1;
            int steps = s.gradientSteps;
            // t snaps to bands: with 4 steps, t = 0.6 gives band 2 and q = 2/3, and t = 1 is held
            // at band 3 (q = 1).
            rgb = gradient(p, Math.min(steps - 1, (int) (t * steps)) / (float) (steps - 1));
        } else if (HexHairAPI.OVERLAY_MULTI.equals(o)) {
            int[] p = palette(s);
            if (p.length == 0) return -1;
            // Masking the sign bit keeps the index non-negative; the same seed and node always
            // pick the same colour.
            rgb = p[(mix(s.multiSeed, node) & 0x7FFFFFFF) % p.length];
        } else if (HexHairAPI.OVERLAY_CHAOSMULTI.equals(o)) {
            // Takes 24 hashed bits directly, without using the palette.
            rgb = mix(s.multiSeed, node) & 0xFFFFFF;
        } else if (HexHairAPI.OVERLAY_RAINBOW.equals(o)) {
            // Hue runs from 0 to 0.85 along the axis, so the two ends differ.
            rgb = Color.HSBtoRGB(t * 0.85F, 0.85F, 1.0F) & 0xFFFFFF;
        } else if (HexHairAPI.OVERLAY_DEBUGNODES.equals(o)) {
            // Hue depends on the node index alone, not on where the part sits.
            rgb = Color.HSBtoRGB((node * 0.618034F) % 1.0F, 1.0F, 1.0F) & 0xFFFFFF;
        } else {
            return -1;
        }
        // A split side with no colour gives -1 and stays clear; other colours are animated with t,
        // so wave effects run along the axis.
        return rgb < 0 ? -1 : animate(s, rgb, t, s.animMode);
    }

    private static int[] palette(HairState s) {
        int[] all = new int[] { s.color, s.color2, s.color3, s.color4 };
        int n = 0;
        // Keeps the set colours in order: (red, -1, blue, -1) gives (red, blue); an empty result
        // makes gradient and multi leave parts clear.
        for (int i = 0; i < all.length; i++) if (all[i] >= 0) all[n++] = all[i];
        int[] out = new int[n];
        System.arraycopy(all, 0, out, 0, n);
        return out;
    }

    private static int gradient(int[] p, float q) {
        if (p.length == 1) return p[0];
        // With three colours and q = 0.75, pos = 1.5 and i = 1, so the result is halfway between
        // p[1] and p[2]; at q = 1, i is capped at 1 and f = 1 gives p[2].
        float pos = clamp01(q) * (p.length - 1);
        int i = Math.min(p.length - 2, (int) pos);
        return lerp(p[i], p[i + 1], pos - i);
    }

    private static int animate(HairState s, int rgb, float t, String anim) {
        if (HexHairAPI.ANIM_OFF.equals(anim)) return rgb;
        // Seconds within the hour, scaled by speed: at 200 one real second counts as two.
        double time = (System.currentTimeMillis() % 3600000L) / 1000.0D * s.animSpeedPct / 100.0D;
        // Pulse: brightness swings from 0.4 to 1.0, one cycle per second at speed 100.
        if (HexHairAPI.ANIM_PULSE.equals(anim)) return scale(rgb, 0.7F + 0.3F * (float) Math.sin(time * Math.PI * 2.0D));
        // Breath: brightness from 0.55 to 1.0 over a four-second cycle at speed 100.
        if (HexHairAPI.ANIM_BREATH.equals(anim)) return scale(rgb, 0.55F + 0.45F * (float) (0.5D + 0.5D * Math.sin(time * Math.PI * 0.5D)));
        // Strobe: full colour and 35 % brightness alternate every quarter second.
        if (HexHairAPI.ANIM_STROBE.equals(anim)) return (((long) (time * 4.0D)) & 1L) == 0L ? rgb : scale(rgb, 0.35F);
        // Wave: brightness from 0.3 to 1.0, with its phase shifted by t so the wave runs along the
        // axis.
        if (HexHairAPI.ANIM_WAVE.equals(anim)) return scale(rgb, 0.65F + 0.35F * (float) Math.sin((time - t) * Math.PI * 2.0D));
        if (HexHairAPI.ANIM_CYCLE.equals(anim)) {
            float[] hsb = Color.RGBtoHSB((rgb >> 16) & 255, (rgb >> 8) & 255, rgb & 255, null);
            // Cycle: hue advances 0.1 per second, a full turn in ten seconds at speed 100.
            return Color.HSBtoRGB((float) ((hsb[0] + time * 0.1D) % 1.0D), hsb[1], hsb[2]) & 0xFFFFFF;
        }
        // Rainbowwave: one full hue turn per five seconds, offset by t along the axis.
        if (HexHairAPI.ANIM_RAINBOWWAVE.equals(anim)) return Color.HSBtoRGB((float) ((time * 0.2D + t) % 1.0D), 0.85F, 1.0F) & 0xFFFFFF;
        return rgb;
    }

    private static int mix(int seed, int node) {
        // Integer hash of the seed and the node; int multiplication wraps, and the mixing depends
        // on that.
        int h = seed ^ (node * 0x9E3779B9);
        h ^= h >>> 16;
        h *= 0x7FEB352D;
        h ^= h >>> 15;
        h *= 0x846CA68B;
        h ^= h >>> 16;
        return h;
    }

    private static int scale(int rgb, float k) {
        // k is clamped to 0..1, so every channel stays in 0..255.
        k = clamp01(k);
        return ((int) (((rgb >> 16) & 255) * k) << 16) | ((int) (((rgb >> 8) & 255) * k) << 8) | (int) ((rgb & 255) * k);
    }

    private static int lerp(int a, int b, float f) {
        // With f in 0..1, each channel lies between a's and b's; bits above 24 are dropped.
        int r = (int) (((a >> 16) & 255) + (((b >> 16) & 255) - ((a >> 16) & 255)) * f);
        int g = (int) (((a >> 8) & 255) + (((b >> 8) & 255) - ((a >> 8) & 255)) * f);
        int bl = (int) ((a & 255) + ((b & 255) - (a & 255)) * f);
        return (r << 16) | (g << 8) | bl;
    }

    private static void glColor(int rgb, float alpha) {
        GL11.glColor4f(((rgb >> 16) & 255) / 255.0F, ((rgb >> 8) & 255) / 255.0F, (rgb & 255) / 255.0F, alpha);
    }

    private static void readColor(float[] out) {
        // clear() resets the position so each read fills the buffer from index 0.
        GL_BUF.clear();
        GL11.glGetFloat(GL11.GL_CURRENT_COLOR, GL_BUF);
        GL_BUF.get(out, 0, 4);
    }

    private static void readMatrix(float[] out) {
        GL_BUF.clear();
        GL11.glGetFloat(GL11.GL_MODELVIEW_MATRIX, GL_BUF);
        GL_BUF.get(out, 0, 16);
    }

    private static Method findRenderHairsV2(Class<?> cls) {
        // The cached method is reused when the model's class inherits its declaring class;
        // otherwise the first public renderHairsV2 with nine parameters is found and cached.
        if (renderHairsV2 != null && renderHairsV2.getDeclaringClass().isAssignableFrom(cls)) return renderHairsV2;
        Method[] methods = cls.getMethods();
        for (int i = 0; i < methods.length; i++) {
            if ("renderHairsV2".equals(methods[i].getName()) && methods[i].getParameterTypes().length == 9) {
                return renderHairsV2 = methods[i];
            }
        }
        return null;
    }

    private static Method findRenderHairs(Class<?> cls) {
        // Same cache rule as findRenderHairsV2; a class without a matching public renderHairs
        // gives null.
        if (renderHairs != null && renderHairs.getDeclaringClass().isAssignableFrom(cls)) return renderHairs;
        try {
            return renderHairs = cls.getMethod("renderHairs", float.class, String.class, String.class);
        } catch (Throwable ignored) {
            return null;
        }
    }

    private static int rgbOrNone(int color) {
        return color >= 0 ? (color & 0xFFFFFF) : -1;
    }

    private static int clamp(int v, int min, int max) {
        return v < min ? min : (v > max ? max : v);
    }

    private static float clamp01(float v) {
        return v < 0.0F ? 0.0F : (v > 1.0F ? 1.0F : v);
    }

    /**
     * Normalised snapshot built by applyClientSync; colour fields hold 0xRRGGBB or -1.
     */
    private static final class HairState {
        boolean enabled;
        String mode;
        int color;
        int color2;
        int color3;
        int color4;
        int multiSeed;
        String animMode;
        int animSpeedPct;
        String overlayMode;
        String overlayAxis;
        int splitPct;
        int gradientSteps;
        String overrideCode;
        boolean ssj4FurEnabled;
        int ssj4FurColor;
        boolean ssj4FurAnimEnabled;
    }
}
