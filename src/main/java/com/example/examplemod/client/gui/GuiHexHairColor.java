/*
 * Builds a client-side screen for editing hair colour settings, with tabs for General, Colors,
 * Overlay, Animation and SSJ4, plus a full-page HSV colour picker. All settings live in this
 * screen's fields. Each edit updates those fields and then calls refreshClientPreview, which
 * pushes them by reflection to HexHairHooks.applyClientSync so the rendered player changes at
 * once. Apply sends them to the server as a PacketHexHairColorApply on HexFracNet.CHANNEL.
 * func_73866_w_ rebuilds every widget for the current page, so tab changes set page and call it
 * directly, while picker exits queue a page change that func_73876_c applies on the next tick.
 * Numeric text fields exist only on their own page and must be read back through
 * captureNumericFields before any rebuild discards them.
 */
package com.example.examplemod.client.gui;

import com.example.examplemod.network.HexFracNet;
import com.example.examplemod.network.PacketHexHairColorApply;

import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import java.lang.reflect.Method;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiButton;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.client.gui.GuiTextField;
import net.minecraft.client.renderer.OpenGlHelper;
import net.minecraft.client.renderer.RenderHelper;
import net.minecraft.client.renderer.entity.RenderManager;
import net.minecraft.entity.player.EntityPlayer;

import org.lwjgl.input.Keyboard;
import org.lwjgl.opengl.GL11;

/**
 * Hex Hair Customizer GUI.
 *
 * - General, Colors, Overlay, Animation and SSJ4 settings are split into tabs.
 * - Player preview has yaw + pitch controls.
 * - Picker page has a square/hue RGB paint picker with drag support.
 */
@SideOnly(Side.CLIENT)
public class GuiHexHairColor extends GuiScreen {

    /**
     * Each array sets the order in which nextValue steps through values for its cycling button. A
     * new value added here also has to be accepted by the matching normalize method, or the
     * constructor turns it back into the default.
     */
    private static final String[] MODES = new String[] { "tweak", "replace", "off" };
    private static final String[] OVERLAYS = new String[] { "off", "split", "gradient", "multi", "chaosmulti", "rainbow", "debugnodes" };
    private static final String[] AXES = new String[] { "back", "front", "sides", "left", "right" };
    private static final String[] ANIMS = new String[] { "off", "pulse", "breath", "strobe", "wave", "cycle", "rainbowwave" };

    /**
     * Values stored in page. PAGE_PICKER has no tab button: it is entered only through openPicker
     * and left through the picker's buttons or Escape.
     */
    private static final int PAGE_GENERAL = 0;
    private static final int PAGE_COLORS = 1;
    private static final int PAGE_PICKER = 2;
    private static final int PAGE_OVERLAY = 3;
    private static final int PAGE_ANIM = 4;
    private static final int PAGE_SSJ4 = 5;

    /**
     * These fields are non-null only while the Overlay page (split, steps) or the Animation page
     * (speed) is built. func_73866_w_ nulls all three first, so every reader checks for null, and
     * captureNumericFields must run before a rebuild or typed text is lost.
     */
    private GuiTextField splitField;
    private GuiTextField stepsField;
    private GuiTextField speedField;

    private int page = PAGE_GENERAL;

    private boolean enabled;
    private boolean persist;
    private String mode;
    private String overlay;
    private String axis;
    private String anim;

    /**
     * Slot colours are 0xRRGGBB, or -1 for unset. Every writer applies the same rule: negative
     * input becomes -1, and anything else keeps its low 24 bits, so 0x1FF0000 is stored as
     * 0xFF0000.
     */
    private int color1;
    private int color2;
    private int color3;
    private int color4;

    /**
     * ssj4FurColor follows the same -1-for-unset rule and is addressed as slot 5 by the picker,
     * Random and Clear buttons. The SSJ4 tab labels an unset value as the Color 2 fallback.
     */
    private boolean ssj4FurEnabled;
    private int ssj4FurColor;
    private boolean ssj4FurAnimEnabled;

    /**
     * splitValue, stepsValue and speedValue are held within 5..95, 2..12 and 25..400; the
     * constructor and captureNumericFields enforce the same bounds. previewMultiSeed reaches only
     * the client preview; the Apply packet carries rerollOnApply instead.
     */
    private int splitValue;
    private int stepsValue;
    private int speedValue;
    private int previewMultiSeed;
    /**
     * Angles in degrees. normalizePreviewAngles keeps yaw in 0..359 and pitch in -180..180, and
     * the Reset pad button restores 35 and 0.
     */
    private int previewYaw = 35;
    private int previewPitch = 0;

    private String statusText = "";
    private boolean statusError = false;
    /**
     * statusTicks drops by one on each func_73876_c call. setStatus starts it at 90; the status
     * line is hidden at 0 and fades over the last 20 ticks.
     */
    private int statusTicks = 0;
    /**
     * Set by every multi-seed reroll and cleared once applySettings has sent it, so a packet asks
     * for a reroll only when one happened since the previous Apply.
     */
    private boolean rerollOnApply = false;

    /**
     * pickerSlot 1..4 addresses color1..color4 and 5 addresses ssj4FurColor. pickerHue, pickerSat
     * and pickerBri are 0..1 and drive the picker while dragging; pickerColor is recomputed from
     * them on every move.
     */
    private int pickerSlot = 1;
    private int pickerColor = 0xFFFFFF;
    private float pickerHue = 0.0F;
    private float pickerSat = 0.0F;
    private float pickerBri = 1.0F;
    /**
     * At most one of these is true: each update method sets its own flag and clears the other, and
     * releasing mouse button 0 clears both.
     */
    private boolean draggingPicker = false;
    private boolean draggingHue = false;

    /**
     * queuedPage is -1 when nothing is pending. The picker's Use Color, Back and Clear Slot
     * buttons set it instead of rebuilding at once.
     */
    private int queuedPage = -1;
    private boolean queuedRefreshPreview = false;
    /**
     * openPicker records the calling page here, so the fur colour returns to SSJ4 and slot colours
     * return to Colors.
     */
    private int pickerReturnPage = PAGE_COLORS;

    /**
     * Shortest form, taking only slot 1, mode and enabled. Persist is on, the other colours are
     * unset, overlay is off on the back axis, split is 50, steps 6, animation off at speed 100,
     * and SSJ4 fur is off with no colour.
     */
    public GuiHexHairColor(int initialColor, String initialMode, boolean initialEnabled) {
        this(initialEnabled, true, initialMode, initialColor, -1, -1, -1,
                "off", "back", 50, 6, "off", 100, false, -1, false);
    }

    /**
     * Chains on with SSJ4 fur off and its colour unset.
     */
    public GuiHexHairColor(
            boolean enabled, boolean persist, String mode, int color,
            int overlayColor2, int overlayColor3, int overlayColor4,
            String overlay, String axis, int splitPct, int steps,
            String anim, int animSpeedPct
    ) {
        this(enabled, persist, mode, color, overlayColor2, overlayColor3, overlayColor4,
                overlay, axis, splitPct, steps, anim, animSpeedPct, false, -1);
    }

    /**
     * Chains on with SSJ4 fur animation off.
     */
    public GuiHexHairColor(
            boolean enabled, boolean persist, String mode, int color,
            int overlayColor2, int overlayColor3, int overlayColor4,
            String overlay, String axis, int splitPct, int steps,
            String anim, int animSpeedPct,
            boolean ssj4FurEnabled, int ssj4FurColor
    ) {
        this(enabled, persist, mode, color,
                overlayColor2, overlayColor3, overlayColor4,
                overlay, axis, splitPct, steps,
                anim, animSpeedPct,
                ssj4FurEnabled, ssj4FurColor, false);
    }

    /**
     * Every string is normalized and every number masked or clamped here, so the rest of the
     * screen can assume valid values. For example, splitPct 120 becomes 95, anim "PULSE" becomes
     * "pulse", and mode "Replace" becomes "tweak", because normalizeMode compares
     * case-sensitively.
     */
    public GuiHexHairColor(
            boolean enabled, boolean persist, String mode, int color,
            int overlayColor2, int overlayColor3, int overlayColor4,
            String overlay, String axis, int splitPct, int steps,
            String anim, int animSpeedPct,
            boolean ssj4FurEnabled, int ssj4FurColor,
            boolean ssj4FurAnimEnabled
    ) {
        this.enabled = enabled;
        this.persist = persist;
        this.mode = normalizeMode(mode);
        this.overlay = normalizeOverlay(overlay);
        this.axis = normalizeAxis(axis);
        this.anim = normalizeAnim(anim);

        this.color1 = (color >= 0 ? (color & 0xFFFFFF) : -1);
        this.color2 = (overlayColor2 >= 0 ? (overlayColor2 & 0xFFFFFF) : -1);
        this.color3 = (overlayColor3 >= 0 ? (overlayColor3 & 0xFFFFFF) : -1);
        this.color4 = (overlayColor4 >= 0 ? (overlayColor4 & 0xFFFFFF) : -1);

        this.ssj4FurEnabled = ssj4FurEnabled;
        this.ssj4FurColor = (ssj4FurColor >= 0 ? (ssj4FurColor & 0xFFFFFF) : -1);
        this.ssj4FurAnimEnabled = ssj4FurAnimEnabled;

        this.splitValue = clamp(splitPct, 5, 95);
        this.stepsValue = clamp(steps, 2, 12);
        this.speedValue = clamp(animSpeedPct, 25, 400);
        // Starts the preview seed from the clock; rerollPreviewMulti later replaces it.
        this.previewMultiSeed = (int) (System.currentTimeMillis() ^ 0x5A17BEEFL);
    }

    /**
     * Rebuilds the widget list for the current page from scratch and then pushes the preview
     * again. Every tab change, picker entry and queued page change goes through here.
     */
    @Override
    public void func_73866_w_() {
        // Repeat events let a held key keep typing into the numeric fields; func_146281_b turns
        // them off when the screen goes away.
        Keyboard.enableRepeatEvents(true);
        // Clearing the list and nulling the fields means no widget from the previous page can
        // still take clicks, keys or ticks.
        this.field_146292_n.clear();
        this.splitField = null;
        this.stepsField = null;
        this.speedField = null;

        if (this.page == PAGE_PICKER) {
            initPickerPage();
            refreshClientPreview();
            return;
        }
        initTabbedPage();
        refreshClientPreview();
    }

    /**
     * The tab buttons 900..904 and Done (13) are added on every tabbed page. Each page branch then
     * adds its own buttons plus Apply (id 1) and returns; General is the fall-through when no
     * branch matches.
     */
    private void initTabbedPage() {
        int left = panelLeft();
        int top = panelTop();
        int right = panelRight();
        int bottom = panelBottom();

        int tabY = top + 30;
        int contentX = left + 286;
        int contentY = top + 78;
        int buttonY = bottom - 26;

        addButton(900, left + 14, tabY, 76, 18, "General");
        addButton(901, left + 94, tabY, 76, 18, "Colors");
        addButton(902, left + 174, tabY, 76, 18, "Overlay");
        addButton(903, left + 254, tabY, 88, 18, "Animation");
        addButton(904, left + 346, tabY, 70, 18, "SSJ4");
        addButton(13, right - 76, tabY, 62, 18, "Done");

        // Rows start at top+108 and sit 28 px apart. func_146284_a maps Clear ids 201..204, picker
        // ids 101..104 and Random ids 211..214 to slots 1..4 by subtracting 200, 100 and 210.
        if (this.page == PAGE_COLORS) {
            int w = 118;
            int sx = left + 150;
            int sy = top + 108;
            int gap = 28;
            int clearH = 18;
            int clearY = top + 80;
            int randomX = sx + w + 8;

            addButton(201, sx, clearY, 50, clearH, "Clear 1");
            addButton(202, sx + 54, clearY, 50, clearH, "Clear 2");
            addButton(203, sx + 108, clearY, 50, clearH, "Clear 3");
            addButton(204, sx + 162, clearY, 50, clearH, "Clear 4");

            addButton(101, sx, sy, w, 18, "Color 1");
            addButton(102, sx, sy + gap, w, 18, "Color 2");
            addButton(103, sx, sy + gap * 2, w, 18, "Color 3");
            addButton(104, sx, sy + gap * 3, w, 18, "Color 4");

            addButton(211, randomX, sy, 64, 18, "Random");
            addButton(212, randomX, sy + gap, 64, 18, "Random");
            addButton(213, randomX, sy + gap * 2, 64, 18, "Random");
            addButton(214, randomX, sy + gap * 3, 64, 18, "Random");
            // Randomize All spans both columns: the picker width, the 8 px gap and the 64 px
            // Random width.
            addButton(215, sx, sy + gap * 4 + 10, w + 8 + 64, 18, "Randomize All");

            addButton(1, right - 116, buttonY, 102, 18, "Apply");
            return;
        }

        if (this.page == PAGE_OVERLAY) {
            int y = top + 82;
            int x = left + 248;
            // shortOverlay is used only when the button is built. Cycling with id 20 writes the
            // full name (for example "chaosmulti" rather than "chaos") until the next rebuild.
            addButton(20, x, y + 18, 168, 18, "Overlay: " + shortOverlay(this.overlay));
            addButton(21, x, y + 44, 168, 18, "Axis: " + this.axis);
            addButton(31, x, y + 72, 80, 18, "Reroll");
            addButton(32, x + 88, y + 72, 80, 18, "Chaos");

            // Length limits are 3 characters for split and 2 for steps. Values that are typed but
            // out of range, such as 100 for split, are clamped when captured.
            this.splitField = new GuiTextField(this.field_146289_q, x + 76, y + 110, 44, 16);
            this.stepsField = new GuiTextField(this.field_146289_q, x + 76, y + 134, 44, 16);
            this.splitField.func_146180_a(String.valueOf(this.splitValue));
            this.stepsField.func_146180_a(String.valueOf(this.stepsValue));
            this.splitField.func_146203_f(3);
            this.stepsField.func_146203_f(2);

            addButton(1, right - 116, buttonY, 102, 18, "Apply");
            return;
        }

        if (this.page == PAGE_ANIM) {
            int y = top + 78;
            int x = left + 260;
            // Preset buttons 221..226 set anim directly and rebuild so the label on id 22 follows.
            // "strobe" has no preset and is reached only by cycling id 22.
            addButton(22, x, y + 22, 184, 18, "Anim: " + shortAnim(this.anim));
            addButton(221, x, y + 50, 56, 18, "Off");
            addButton(222, x + 62, y + 50, 56, 18, "Pulse");
            addButton(226, x + 124, y + 50, 56, 18, "Breath");
            addButton(223, x, y + 76, 56, 18, "Wave");
            addButton(224, x + 62, y + 76, 56, 18, "Cycle");
            addButton(225, x + 124, y + 76, 56, 18, "Rbw");

            // Three characters cover the 25..400 speed range; anything outside it is clamped on
            // capture.
            this.speedField = new GuiTextField(this.field_146289_q, x + 76, y + 114, 50, 16);
            this.speedField.func_146180_a(String.valueOf(this.speedValue));
            this.speedField.func_146203_f(3);

            addButton(1, right - 116, buttonY, 102, 18, "Apply");
            return;
        }

        if (this.page == PAGE_SSJ4) {
            int y = top + 138;
            int x = left + 270;

            // Ids 105, 216 and 205 are the slot 5 counterparts of the picker, Random and Clear
            // ranges.
            addButton(24, x, y, 184, 18, "SSJ4 Fur: " + (this.ssj4FurEnabled ? "ALT" : "DBC"));
            addButton(105, x, y + 26, 92, 18, "Fur Color");
            addButton(216, x + 98, y + 26, 50, 18, "Rand");
            addButton(205, x + 154, y + 26, 56, 18, "Clear");
            addButton(25, x, y + 52, 184, 18, "Fur Anim: " + (this.ssj4FurAnimEnabled ? "HAIR" : "OFF"));

            addButton(1, right - 116, buttonY, 102, 18, "Apply");
            return;
        }

        int bw = 184;
        // The settings column is right-aligned 28 px inside the panel. Buttons 10, 11 and 12
        // rewrite their own labels when clicked instead of rebuilding the page.
        int bx = right - bw - 28;
        int by = top + 56;
        addButton(10, bx, by, bw, 18, enabledText());
        addButton(11, bx, by + 22, bw, 18, "Persist: " + (this.persist ? "ON" : "OFF"));
        addButton(12, bx, by + 44, bw, 18, "Mode: " + this.mode);
        addButton(2, bx, by + 66, bw, 18, "Clear All");

        // The pad forms a cross around pad = left+112: up (403) on top, then left (401), Reset
        // (405) and right (402) in the middle row, and down (404) underneath. All five are drawn
        // by PreviewPadButton instead of the standard button.
        int pad = left + 112;
        int py = top + 80;
        addPreviewButton(403, pad - 16, py, 32, 18, "▲");
        addPreviewButton(401, pad - 58, py + 24, 28, 18, "◀");
        addPreviewButton(405, pad - 26, py + 24, 52, 18, "Reset");
        addPreviewButton(402, pad + 30, py + 24, 28, 18, "▶");
        addPreviewButton(404, pad - 16, py + 48, 32, 18, "▼");

        addButton(1, right - 116, buttonY, 102, 18, "Apply");
    }

    /**
     * Only the three bottom buttons are widgets. The square and the hue bar are drawn and
     * hit-tested by hand through pickerRect and hueRect.
     */
    private void initPickerPage() {
        int left = panelLeft();
        int top = panelTop();
        int right = panelRight();

        addButton(301, left + 244, bottomButtonY(), 86, 18, "Use Color");
        addButton(302, left + 336, bottomButtonY(), 72, 18, "Back");
        addButton(303, right - 104, bottomButtonY(), 90, 18, "Clear Slot");
        // Clear Slot has its field_146124_l set to true; func_146284_a ignores any button where
        // that field is false.
        GuiButton clear = findButton(303);
        if (clear != null) {
            clear.field_146124_l = true;
        }
    }

    private GuiButton addButton(int id, int x, int y, int w, int h, String text) {
        GuiButton b = new GuiButton(id, x, y, w, h, text);
        this.field_146292_n.add(b);
        return b;
    }

    private GuiButton addPreviewButton(int id, int x, int y, int w, int h, String text) {
        GuiButton b = new PreviewPadButton(id, x, y, w, h, text);
        this.field_146292_n.add(b);
        return b;
    }

    /**
     * Searches in list order and returns the first button with the id, or null, which every caller
     * checks.
     */
    private GuiButton findButton(int id) {
        for (int i = 0; i < this.field_146292_n.size(); i++) {
            Object o = this.field_146292_n.get(i);
            if (o instanceof GuiButton && ((GuiButton) o).field_146127_k == id) {
                return (GuiButton) o;
            }
        }
        return null;
    }


    /**
     * Only records the target page. The OR keeps an earlier refresh request if two changes are
     * queued before the tick that applies them.
     */
    private void queuePageChange(int nextPage, boolean refreshPreview) {
        this.queuedPage = nextPage;
        this.queuedRefreshPreview = this.queuedRefreshPreview || refreshPreview;
    }

    @Override
    public void func_146281_b() {
        Keyboard.enableRepeatEvents(false);
    }

    @Override
    protected void func_146284_a(GuiButton button) {
        // Null buttons, and buttons whose field_146124_l is false, are dropped before any id is
        // tested.
        if (button == null || !button.field_146124_l) {
            return;
        }

        if (button.field_146127_k >= 900 && button.field_146127_k <= 904) {
            // Field text is captured before the page switch, because the rebuild below throws the
            // fields away.
            captureNumericFields();
            if (button.field_146127_k == 900) this.page = PAGE_GENERAL;
            else if (button.field_146127_k == 901) this.page = PAGE_COLORS;
            else if (button.field_146127_k == 902) this.page = PAGE_OVERLAY;
            else if (button.field_146127_k == 903) this.page = PAGE_ANIM;
            else this.page = PAGE_SSJ4;
            func_73866_w_();
            return;
        }

        if (button.field_146127_k == 13 || button.field_146127_k == 0) {
            // Closes the screen by passing null to func_147108_a after saving the typed values.
            // applySettings is not called, so nothing is sent.
            captureNumericFields();
            this.field_146297_k.func_147108_a(null);
            return;
        }

        if ((button.field_146127_k >= 101 && button.field_146127_k <= 104) || button.field_146127_k == 105) {
            // 101..104 select slots 1..4 and 105 selects slot 5. An unset slot opens the picker on
            // white, giving it an RGB value to convert to HSV.
            this.pickerSlot = (button.field_146127_k == 105) ? 5 : (button.field_146127_k - 100);
            int current = getSlotColor(this.pickerSlot);
            if (current < 0) current = 0xFFFFFF;
            openPicker(current);
            return;
        }

        if (button.field_146127_k >= 201 && button.field_146127_k <= 205) {
            // 201..204 clear slots 1..4 and 205 clears slot 5; setSlotColor stores -1 as the unset
            // marker.
            int slot = (button.field_146127_k == 205) ? 5 : (button.field_146127_k - 200);
            setSlotColor(slot, -1);
            setStatus((slot == 5) ? "Cleared SSJ4 fur color." : ("Cleared Color " + slot + "."), false);
            refreshClientPreview();
            return;
        }

        if ((button.field_146127_k >= 211 && button.field_146127_k <= 214) || button.field_146127_k == 216) {
            // 211..214 select slots 1..4 and 216 selects slot 5. The range test leaves out 215,
            // which is handled separately below.
            int slot = (button.field_146127_k == 216) ? 5 : (button.field_146127_k - 210);
            setSlotColor(slot, randomColorValue());
            setStatus((slot == 5) ? "Randomized SSJ4 fur color." : ("Randomized Color " + slot + "."), false);
            refreshClientPreview();
            return;
        }

        if (button.field_146127_k == 215) {
            this.color1 = randomColorValue();
            this.color2 = randomColorValue();
            this.color3 = randomColorValue();
            this.color4 = randomColorValue();
            setStatus("Randomized all color slots.", false);
            refreshClientPreview();
            return;
        }

        if (button.field_146127_k == 301) {
            // Writes the picker colour into the slot; the page switch waits for the next tick
            // through queuePageChange.
            setSlotColor(this.pickerSlot, this.pickerColor);
            queuePageChange(this.pickerReturnPage, true);
            return;
        }
        if (button.field_146127_k == 302) {
            // Leaves the picker without restoring the slot: every drag has already written its
            // colour into the slot.
            queuePageChange(this.pickerReturnPage, false);
            return;
        }
        if (button.field_146127_k == 303) {
            setSlotColor(this.pickerSlot, -1);
            queuePageChange(this.pickerReturnPage, true);
            return;
        }

        if (button.field_146127_k == 10) {
            // Toggles that rewrite their own label instead of rebuilding. Persist does not feed
            // the preview, so it skips refreshClientPreview.
            this.enabled = !this.enabled;
            button.field_146126_j = enabledText();
            refreshClientPreview();
            return;
        }
        if (button.field_146127_k == 11) {
            this.persist = !this.persist;
            button.field_146126_j = "Persist: " + (this.persist ? "ON" : "OFF");
            return;
        }
        if (button.field_146127_k == 12) {
            this.mode = nextValue(MODES, this.mode);
            button.field_146126_j = "Mode: " + this.mode;
            refreshClientPreview();
            return;
        }

        if (button.field_146127_k == 20) {
            this.overlay = nextValue(OVERLAYS, this.overlay);
            // Landing on multi or chaosmulti while cycling rerolls the seed, which also sets
            // rerollOnApply.
            if ("multi".equals(this.overlay) || "chaosmulti".equals(this.overlay)) rerollPreviewMulti();
            button.field_146126_j = "Overlay: " + this.overlay;
            refreshClientPreview();
            return;
        }
        if (button.field_146127_k == 21) {
            this.axis = nextValue(AXES, this.axis);
            button.field_146126_j = "Axis: " + this.axis;
            refreshClientPreview();
            return;
        }

        if (button.field_146127_k == 22) {
            this.anim = nextValue(ANIMS, this.anim);
            button.field_146126_j = "Anim: " + this.anim;
            refreshClientPreview();
            return;
        }
        if (button.field_146127_k >= 221 && button.field_146127_k <= 226) {
            if (button.field_146127_k == 221) this.anim = "off";
            else if (button.field_146127_k == 222) this.anim = "pulse";
            else if (button.field_146127_k == 223) this.anim = "wave";
            else if (button.field_146127_k == 224) this.anim = "cycle";
            else if (button.field_146127_k == 225) this.anim = "rainbowwave";
            else this.anim = "breath";
            func_73866_w_();
            return;
        }

        if (button.field_146127_k == 31) {
            // Forces the overlay to multi unless chaosmulti is already active, then rebuilds so
            // the overlay label shows the value.
            if (!"chaosmulti".equals(this.overlay)) this.overlay = "multi";
            rerollPreviewMulti();
            setStatus("Multi seed rerolled. Apply to save.", false);
            func_73866_w_();
            return;
        }
        if (button.field_146127_k == 32) {
            this.overlay = "chaosmulti";
            rerollPreviewMulti();
            setStatus("Chaos multi seed rerolled. Apply to save.", false);
            func_73866_w_();
            return;
        }

        if (button.field_146127_k == 24) {
            // Turning fur on also turns hair on and moves mode from off to tweak, so the next
            // Apply does not send mode off. Turning fur off leaves both unchanged.
            this.ssj4FurEnabled = !this.ssj4FurEnabled;
            if (this.ssj4FurEnabled) {
                this.enabled = true;
                if ("off".equals(this.mode)) this.mode = "tweak";
            }
            button.field_146126_j = "SSJ4 Fur: " + (this.ssj4FurEnabled ? "ALT" : "DBC");
            refreshClientPreview();
            return;
        }
        if (button.field_146127_k == 25) {
            this.ssj4FurAnimEnabled = !this.ssj4FurAnimEnabled;
            button.field_146126_j = "Fur Anim: " + (this.ssj4FurAnimEnabled ? "HAIR" : "OFF");
            refreshClientPreview();
            return;
        }

        if (button.field_146127_k == 2) {
            // Sends a packet built with the three-argument constructor at once, whatever the
            // screen holds. It then resets the local toggles and rebuilds so the General labels
            // match.
            if (HexFracNet.CHANNEL != null) {
                HexFracNet.CHANNEL.sendToServer(new PacketHexHairColorApply(true, 0, false));
            }
            this.enabled = false;
            this.mode = "off";
            this.overlay = "off";
            this.anim = "off";


            this.ssj4FurEnabled = false;
            this.ssj4FurColor = -1;
            this.ssj4FurAnimEnabled = false;
            setStatus("Cleared Hex Hair settings.", false);
            refreshClientPreview();
            func_73866_w_();
            return;
        }

        if (button.field_146127_k == 401) {
            // Pad steps are 15 degrees. For example, yaw 0 minus 15 is -15, which
            // normalizePreviewAngles wraps to 345. Only drawPlayerPreview reads these angles, so
            // no preview push is needed.
            this.previewYaw -= 15;
            normalizePreviewAngles();
            return;
        }
        if (button.field_146127_k == 402) {
            this.previewYaw += 15;
            normalizePreviewAngles();
            return;
        }
        if (button.field_146127_k == 403) {
            this.previewPitch -= 15;
            normalizePreviewAngles();
            return;
        }
        if (button.field_146127_k == 404) {
            this.previewPitch += 15;
            normalizePreviewAngles();
            return;
        }
        if (button.field_146127_k == 405) {
            this.previewYaw = 35;
            this.previewPitch = 0;
            return;
        }

        if (button.field_146127_k == 1) {
            applySettings();
            return;
        }
    }

    private void openPicker(int color) {
        // The picker itself is never recorded as the return page; Colors is used instead.
        this.pickerReturnPage = (this.page == PAGE_PICKER) ? PAGE_COLORS : this.page;
        // pickerColor keeps the exact RGB value, while the HSV fields are rebuilt from rounded
        // integers. For example, 0xFF8000 gives {30, 100, 100}, so hue is 30/360 ≈ 0.083. The
        // exact value is replaced only once the user drags.
        this.pickerColor = color & 0xFFFFFF;
        int[] hsv = rgbToHsvInts(this.pickerColor);
        this.pickerHue = hsv[0] / 360.0F;
        this.pickerSat = hsv[1] / 100.0F;
        this.pickerBri = hsv[2] / 100.0F;
        this.page = PAGE_PICKER;
        func_73866_w_();
    }

    /**
     * Captures the text fields first so typed values are sent. When hair is disabled the packet
     * carries mode "off", but the stored mode is kept for later. With no channel nothing is sent,
     * yet the status still reads Applied.
     */
    private void applySettings() {
        captureNumericFields();
        if (HexFracNet.CHANNEL != null) {
            HexFracNet.CHANNEL.sendToServer(new PacketHexHairColorApply(false,
                    this.enabled, this.persist, this.enabled ? this.mode : "off",
                    this.color1, this.color2, this.color3, this.color4,
                    this.overlay, this.axis, this.splitValue, this.stepsValue,
                    this.anim, this.speedValue, this.rerollOnApply,
                    this.ssj4FurEnabled, this.ssj4FurColor,
                    this.ssj4FurAnimEnabled));
        }
        this.rerollOnApply = false;
        setStatus("Applied. Overlay=" + this.overlay + ", axis=" + this.axis + ", anim=" + this.anim + ".", false);
    }

    /**
     * Each present field overwrites its value only if its text parses; otherwise the previous
     * value stays. The preview is refreshed on every call, even when no field exists.
     */
    private void captureNumericFields() {
        if (this.splitField != null) {
            this.splitValue = parseClampedInt(this.splitField.func_146179_b(), this.splitValue, 5, 95);
        }
        if (this.stepsField != null) {
            this.stepsValue = parseClampedInt(this.stepsField.func_146179_b(), this.stepsValue, 2, 12);
        }
        if (this.speedField != null) {
            this.speedValue = parseClampedInt(this.speedField.func_146179_b(), this.speedValue, 25, 400);
        }
        refreshClientPreview();
    }

    @Override
    protected void func_73869_a(char c, int keyCode) {
        // Key code 1 steps back one level: from the picker to its return page, from any other tab
        // to General, and from General out of the screen. Leaving the picker this way keeps the
        // drag changes already written to the slot.
        if (keyCode == 1) {
            if (this.page == PAGE_PICKER) {
                this.page = this.pickerReturnPage;
                func_73866_w_();
            } else if (this.page != PAGE_GENERAL) {
                captureNumericFields();
                this.page = PAGE_GENERAL;
                func_73866_w_();
            } else {
                this.field_146297_k.func_147108_a(null);
            }
            return;
        }

        // A field gets keys only on its own page. A field that consumes a key stops it there;
        // anything else goes to super.
        if (this.page == PAGE_OVERLAY) {
            if (typeField(this.splitField, c, keyCode)) return;
            if (typeField(this.stepsField, c, keyCode)) return;
        }
        if (this.page == PAGE_ANIM) {
            if (typeField(this.speedField, c, keyCode)) return;
        }
        super.func_73869_a(c, keyCode);
    }

    /**
     * True only when the field exists and reports that it handled the key.
     */
    private boolean typeField(GuiTextField field, char c, int keyCode) {
        return field != null && field.func_146201_a(c, keyCode);
    }

    @Override
    protected void func_73864_a(int mouseX, int mouseY, int mouseButton) {
        // super runs first, so widget buttons fire before field focus or picker hits are checked.
        // On the picker page only button 0 counts, and the square is tested before the hue bar;
        // the two rectangles do not overlap.
        super.func_73864_a(mouseX, mouseY, mouseButton);

        if (this.page == PAGE_OVERLAY) {
            clickField(this.splitField, mouseX, mouseY, mouseButton);
            clickField(this.stepsField, mouseX, mouseY, mouseButton);
            return;
        }
        if (this.page == PAGE_ANIM) {
            clickField(this.speedField, mouseX, mouseY, mouseButton);
            return;
        }
        if (this.page == PAGE_PICKER && mouseButton == 0) {
            if (updatePickerFromMouse(mouseX, mouseY)) return;
            if (updateHueFromMouse(mouseX, mouseY)) return;
        }
    }

    @Override
    protected void func_146273_a(int mouseX, int mouseY, int clickedMouseButton, long timeSinceLastClick) {
        super.func_146273_a(mouseX, mouseY, clickedMouseButton, timeSinceLastClick);
        // Continues only the drag that the initial click started. Each call still re-tests the
        // rectangle, so a drag that leaves it stops updating until it comes back in.
        if (this.page == PAGE_PICKER && clickedMouseButton == 0) {
            if (this.draggingPicker) updatePickerFromMouse(mouseX, mouseY);
            if (this.draggingHue) updateHueFromMouse(mouseX, mouseY);
        }
    }

    @Override
    protected void func_146286_b(int mouseX, int mouseY, int state) {
        super.func_146286_b(mouseX, mouseY, state);
        // Releasing button 0 ends both drags, so a later drag must start with a fresh click inside
        // a rectangle.
        if (state == 0) {
            this.draggingPicker = false;
            this.draggingHue = false;
        }
    }

    /**
     * Maps a point in pickerRect to saturation from left to right and brightness from top to
     * bottom, inverted. With the 220 by 132 rectangle, a click at left+148, top+89 gives sat
     * 110/220 = 0.5 and bri 1 - 33/132 = 0.75. Math.max(1, ...) prevents division by zero. The
     * slot is written and the preview pushed on every event, which makes the preview live.
     */
    private boolean updatePickerFromMouse(int mouseX, int mouseY) {
        int[] r = pickerRect();
        if (mouseX >= r[0] && mouseX <= r[2] && mouseY >= r[1] && mouseY <= r[3]) {
            this.draggingPicker = true;
            this.draggingHue = false;
            this.pickerSat = clampFloat((float) (mouseX - r[0]) / Math.max(1, (r[2] - r[0])), 0.0F, 1.0F);
            this.pickerBri = clampFloat(1.0F - ((float) (mouseY - r[1]) / Math.max(1, (r[3] - r[1]))), 0.0F, 1.0F);
            this.pickerColor = hsvToRgb(this.pickerHue, this.pickerSat, this.pickerBri);
            setSlotColor(this.pickerSlot, this.pickerColor);
            refreshClientPreview();
            return true;
        }
        return false;
    }

    /**
     * Hue runs from 0 at the top to 1 at the bottom. For example, top+122 gives 66/132 = 0.5,
     * which with full saturation and brightness is 0x00FFFF. Both ends give red, because hsvToRgb
     * wraps 1.0 to 0.
     */
    private boolean updateHueFromMouse(int mouseX, int mouseY) {
        int[] r = hueRect();
        if (mouseX >= r[0] && mouseX <= r[2] && mouseY >= r[1] && mouseY <= r[3]) {
            this.draggingHue = true;
            this.draggingPicker = false;
            this.pickerHue = clampFloat((float) (mouseY - r[1]) / Math.max(1, (r[3] - r[1])), 0.0F, 1.0F);
            this.pickerColor = hsvToRgb(this.pickerHue, this.pickerSat, this.pickerBri);
            setSlotColor(this.pickerSlot, this.pickerColor);
            refreshClientPreview();
            return true;
        }
        return false;
    }

    private void clickField(GuiTextField field, int mouseX, int mouseY, int mouseButton) {
        if (field != null) field.func_146192_a(mouseX, mouseY, mouseButton);
    }

    /**
     * A null text becomes empty with a tick count of 0, which hides the line; any other text shows
     * for 90 ticks.
     */
    private void setStatus(String text, boolean error) {
        this.statusText = (text == null ? "" : text);
        this.statusError = error;
        this.statusTicks = this.statusText.length() == 0 ? 0 : 90;
    }

    @Override
    public void func_73876_c() {
        super.func_73876_c();
        // Reads and resets both queue fields before rebuilding, then pushes the preview only if
        // some queued change asked for it.
        if (this.queuedPage >= 0) {
            this.page = this.queuedPage;
            this.queuedPage = -1;
            boolean doRefresh = this.queuedRefreshPreview;
            this.queuedRefreshPreview = false;

            func_73866_w_();
            if (doRefresh) refreshClientPreview();
        }
        if (this.statusTicks > 0) this.statusTicks--;
        tickField(this.splitField);
        tickField(this.stepsField);
        tickField(this.speedField);

        // While the Animation page is open, or any animated mode is selected, the preview is
        // pushed every tick, even without input; only "off" skips this on other pages.
        if (this.page == PAGE_ANIM || "pulse".equals(this.anim) || "breath".equals(this.anim) || "strobe".equals(this.anim) || "wave".equals(this.anim) || "cycle".equals(this.anim) || "rainbowwave".equals(this.anim)) {
            refreshClientPreview();
        }
    }

    private void tickField(GuiTextField field) {
        if (field != null) field.func_146178_a();
    }

    @Override
    public boolean func_73868_f() {
        return false;
    }

    @Override
    public void func_73863_a(int mouseX, int mouseY, float partialTicks) {
        // GL state is reset around each stage (page, vanilla buttons, hover hint) so that state
        // left by one stage does not carry into the next. The hint comes last so it sits on top.
        resetGuiGlState();

        if (this.page == PAGE_PICKER) {
            drawPickerPage(mouseX, mouseY, partialTicks);
        } else {
            drawTabbedPage(mouseX, mouseY, partialTicks);
        }

        resetGuiGlState();
        super.func_73863_a(mouseX, mouseY, partialTicks);
        resetGuiGlState();

        // Hover notes are drawn after the vanilla buttons so they sit on top.
        drawHoverHint(mouseX, mouseY);
        resetGuiGlState();
    }

    private void drawGuiTitle(int centerX, int y) {
        // The tagged string goes only to a font renderer whose class name contains "hexfont", and
        // centring uses the plain text's width. A null renderer, another renderer or any exception
        // falls back to the plain centred title.
        String styled =
            "<shadow><pulse amp=0.20 speed=0.70><grad #66F7FF #7A5CFF #FF62D7 #FFE27A scroll=0.35>" +
            "Hex Hair Customizer" +
            "</grad></pulse></shadow>";
        String plain = "Hex Hair Customizer";

        try {
            String name = (this.field_146289_q == null) ? "" : this.field_146289_q.getClass().getName().toLowerCase();
            if (name.indexOf("hexfont") >= 0) {
                this.field_146289_q.func_78261_a(styled, centerX - this.field_146289_q.func_78256_a(plain) / 2, y, 0xFFFFFF);
                return;
            }
        } catch (Throwable ignored) {}

        func_73732_a(this.field_146289_q, plain, centerX, y, 0xFFFFFF);
    }

    private void drawTabbedPage(int mouseX, int mouseY, float partialTicks) {
        int left = panelLeft();
        int top = panelTop();
        int right = panelRight();
        int bottom = panelBottom();
        // Each page chooses preview and content anchors through nested conditionals, and the last
        // branch serves Animation. On General, Colors, Overlay and SSJ4 the content x equals the x
        // that initTabbedPage gives that page's buttons, so moving one means moving the other.
        int previewX = this.page == PAGE_GENERAL ? left + 92 : (this.page == PAGE_COLORS ? left + 72 : (this.page == PAGE_OVERLAY ? left + 118 : (this.page == PAGE_SSJ4 ? left + 128 : left + 168)));
        int previewY = this.page == PAGE_GENERAL ? bottom - 88 : (this.page == PAGE_COLORS ? bottom - 96 : (this.page == PAGE_OVERLAY ? bottom - 92 : (this.page == PAGE_SSJ4 ? bottom - 92 : bottom - 70)));
        int contentX = this.page == PAGE_GENERAL ? (right - 212) : (this.page == PAGE_COLORS ? (left + 150) : (this.page == PAGE_OVERLAY ? (left + 248) : (this.page == PAGE_SSJ4 ? (left + 270) : (left + 286))));
        int contentY = this.page == PAGE_GENERAL ? top + 148 : (this.page == PAGE_COLORS ? top + 60 : (this.page == PAGE_OVERLAY ? top + 66 : (this.page == PAGE_SSJ4 ? top + 66 : top + 72)));

        drawPanel(left, top, right, bottom);
        drawGuiTitle((left + right) / 2, top + 8);
        drawSelectedTab();

        // Live preview column. Keep tab content away from here.
        drawPlayerPreview(previewX, previewY);
        func_73732_a(this.field_146289_q, "Live Preview", previewX, top + 58, 0xBBD7FF);
        if (this.page == PAGE_GENERAL) {
            func_73732_a(this.field_146289_q, "Preview controls", previewX, top + 72, 0x9FB6D8);
        }

        if (this.page == PAGE_COLORS) {
            drawColorTab(contentX, contentY);
        } else if (this.page == PAGE_OVERLAY) {
            drawOverlayTab(contentX, contentY);
        } else if (this.page == PAGE_ANIM) {
            drawAnimTab(contentX, contentY);
        } else if (this.page == PAGE_SSJ4) {
            drawSsj4Tab(contentX, contentY);
        } else {
            drawGeneralTab(contentX, contentY);
        }

        // Status line. The General page uses its own position and width.
        if (this.page == PAGE_GENERAL) {
            // The General status line sits between the preview pad and the settings column, and is
            // never narrower than 150 px.
            int statusMaxWidth = Math.max(150, (right - 250) - (left + 176));
            drawStatusLine(left + 176, top + 178, statusMaxWidth);
        } else {
            drawStatusLineCentered((left + right) / 2, bottom - 42, panelWidth() - 260);
        }
    }

    private void drawGeneralTab(int x, int y) {
        int contentRight = panelRight();
        // Each line is trimmed to the space left before the panel edge, but never to less than 120
        // px.
        int maxWidth = Math.max(120, contentRight - x - 30);

        func_73731_b(this.field_146289_q, "General", x, y, 0xFFFFFF);
        func_73731_b(this.field_146289_q, trimToWidth("Hair " + (this.enabled ? "ON" : "OFF") + " | Persist " + (this.persist ? "ON" : "OFF"), maxWidth), x, y + 18, 0xBBD7FF);
        func_73731_b(this.field_146289_q, trimToWidth("Mode " + this.mode, maxWidth), x, y + 34, 0xD8D8D8);
        func_73731_b(this.field_146289_q, trimToWidth("Yaw " + this.previewYaw + " | Pitch " + this.previewPitch, maxWidth), x, y + 50, 0xD8D8D8);
        func_73731_b(this.field_146289_q, trimToWidth("Apply saves current setup.", maxWidth), x, y + 70, 0xAAAAAA);
    }

    private void drawStatusLine(int x, int y, int maxWidth) {
        if (this.statusTicks <= 0 || this.statusText == null || this.statusText.length() == 0) return;
        // Full opacity until 20 ticks remain, then ticks*255/20; for example, 10 ticks gives alpha
        // 127. The alpha goes in the top byte of the colour passed to the font call.
        int alpha = this.statusTicks < 20 ? clamp(this.statusTicks * 255 / 20, 0, 255) : 255;
        int rgb = this.statusError ? 0xFF6666 : 0x8FF58F;
        int color = (alpha << 24) | rgb;
        func_73731_b(this.field_146289_q, trimToWidth(this.statusText, maxWidth), x, y, color);
    }

    private void drawStatusLineCentered(int x, int y, int maxWidth) {
        // Same fade and colours as drawStatusLine, but centred on x.
        if (this.statusTicks <= 0 || this.statusText == null || this.statusText.length() == 0) return;
        int alpha = this.statusTicks < 20 ? clamp(this.statusTicks * 255 / 20, 0, 255) : 255;
        int rgb = this.statusError ? 0xFF6666 : 0x8FF58F;
        int color = (alpha << 24) | rgb;
        func_73732_a(this.field_146289_q, trimToWidth(this.statusText, maxWidth), x, y, color);
    }

    private void drawColorTab(int x, int y) {
        func_73731_b(this.field_146289_q, "Colors", x, y, 0xFFFFFF);
        func_73731_b(this.field_146289_q, "Pick, randomize, or use Clear 1-4.", x, y + 8, 0xAAAAAA);

        // Rows sit 204 px right of the content anchor, with the same 28 px spacing as the picker
        // buttons.
        drawColorRow(1, this.color1, x + 204, y + 40);
        drawColorRow(2, this.color2, x + 204, y + 68);
        drawColorRow(3, this.color3, x + 204, y + 96);
        drawColorRow(4, this.color4, x + 204, y + 124);
    }

    private void drawOverlayTab(int x, int y) {
        func_73731_b(this.field_146289_q, "Overlay", x, y, 0xFFFFFF);
        func_73731_b(this.field_146289_q, "Distribution + axis.", x, y + 12, 0xAAAAAA);
        func_73731_b(this.field_146289_q, "Hover buttons for notes.", x, y + 24, 0xAAAAAA);
        func_73731_b(this.field_146289_q, "Split %", x, y + 112, 0xD8D8D8);
        func_73731_b(this.field_146289_q, "Steps", x, y + 136, 0xD8D8D8);
        drawField(this.splitField);
        drawField(this.stepsField);
    }

    private void drawAnimTab(int x, int y) {
        func_73731_b(this.field_146289_q, "Animation", x, y, 0xFFFFFF);
        func_73731_b(this.field_146289_q, "Modifies the active overlay colors.", x, y + 18, 0xAAAAAA);
        func_73731_b(this.field_146289_q, "Speed %", x, y + 120, 0xD8D8D8);
        drawField(this.speedField);
    }

    private void drawSsj4Tab(int x, int y) {
        int contentRight = panelRight();
        int maxWidth = Math.max(120, contentRight - x - 28);
        String modeText = this.ssj4FurEnabled ? "ALT fur" : "vanilla DBC fur";
        String animText = this.ssj4FurAnimEnabled ? "hair animation" : "static";
        // An unset fur colour is labelled as the Color 2 fallback and drawn grey, both in text and
        // in the swatch.
        String colorText = (this.ssj4FurColor >= 0) ? ("#" + toHex6(this.ssj4FurColor)) : "Color 2 fallback";

        func_73731_b(this.field_146289_q, "SSJ4 Fur", x, y, 0xFFFFFF);
        func_73731_b(this.field_146289_q, trimToWidth("Alternate DBC SSJ4 body/fur tint.", maxWidth), x, y + 14, 0xAAAAAA);
        func_73731_b(this.field_146289_q, trimToWidth("Current: " + modeText + " | " + animText, maxWidth), x, y + 28, 0xD8D8D8);
        func_73731_b(this.field_146289_q, "Fur color", x, y + 44, 0xD8D8D8);
        drawSwatch(x + 72, y + 40, this.ssj4FurColor);
        func_73731_b(this.field_146289_q, trimToWidth(colorText, Math.max(50, maxWidth - 100)), x + 100, y + 44, (this.ssj4FurColor >= 0 ? 0xFFFFFF : 0x888888));
    }

    private void drawColorRow(int slot, int color, int x, int y) {
        func_73731_b(this.field_146289_q, "Color " + slot, x, y + 6, 0xD8D8D8);
        drawSwatch(x + 58, y + 2, color);
        // Unset slots (-1) read "not set" in grey; set slots show their hex value in white.
        String text = color >= 0 ? ("#" + toHex6(color)) : "not set";
        func_73731_b(this.field_146289_q, text, x + 86, y + 6, (color >= 0 ? 0xFFFFFF : 0x888888));
    }

    private void drawPickerPage(int mouseX, int mouseY, float partialTicks) {
        int left = panelLeft();
        int top = panelTop();
        int right = panelRight();
        int bottom = panelBottom();
        int[] p = pickerRect();
        int[] h = hueRect();

        drawPanel(left, top, right, bottom);
        // Slot 5 gets the fur title; slots 1..4 show their number.
        func_73732_a(this.field_146289_q, (this.pickerSlot == 5 ? "Pick SSJ4 Fur Color" : "Pick Color " + this.pickerSlot), (left + right) / 2, top + 10, 0xFFFFFF);

        drawSatBrightnessSquare(p[0], p[1], (p[2] - p[0]), (p[3] - p[1]));
        drawHueBar(h[0], h[1], (h[2] - h[0]), (h[3] - h[1]));
        drawPickerCursors(p, h);

        // A 32 px swatch, hex value and decimal RGB of the colour currently built from the HSV
        // fields.
        drawSwatch(left + 314, top + 72, this.pickerColor, 32);
        func_73731_b(this.field_146289_q, "#" + toHex6(this.pickerColor), left + 314, top + 114, 0xFFFFFF);
        func_73731_b(this.field_146289_q, "RGB " + getRgbText(this.pickerColor), left + 314, top + 132, 0xFFFFFF);
        func_73731_b(this.field_146289_q, "Drag the square and hue bar.", left + 314, top + 154, 0xAAAAAA);

        func_73732_a(this.field_146289_q, "Preview updates while dragging.", (left + right) / 2, bottom - 38, 0x8FF58F);
    }

    private void drawPanel(int left, int top, int right, int bottom) {
        // Two translucent fills: an outer frame and a slightly lighter interior inset by 1 px.
        func_73734_a(left, top, right, bottom, 0x80101010);
        func_73734_a(left + 1, top + 1, right - 1, bottom - 1, 0x99202020);
    }


    /**
     * Fills a rectangle 1 px larger than the current page's tab. It is drawn before super draws
     * the buttons, so only the 1 px margin shows as a highlight.
     */
    private void drawSelectedTab() {
        int id = tabButtonIdForPage(this.page);
        GuiButton b = findButton(id);
        if (b == null) return;
        func_73734_a(b.field_146128_h - 1, b.field_146129_i - 1,
                b.field_146128_h + b.field_146120_f + 1, b.field_146129_i + b.field_146121_g + 1, 0xFF66CCFF);
    }

    private int tabButtonIdForPage(int page) {
        if (page == PAGE_COLORS) return 901;
        if (page == PAGE_OVERLAY) return 902;
        if (page == PAGE_ANIM) return 903;
        if (page == PAGE_SSJ4) return 904;
        return 900;
    }

    /**
     * Draws the local player at 50x scale. Five rotation fields are saved and zeroed so that only
     * previewYaw and previewPitch turn the model, and they are restored in finally even if
     * rendering throws. Matrix and attribute stacks are popped only when their push succeeded,
     * which keeps pushes and pops balanced.
     */
    private void drawPlayerPreview(int x, int y) {
        if (this.field_146297_k == null || this.field_146297_k.field_71439_g == null) return;

        float oldRenderYawOffset = this.field_146297_k.field_71439_g.field_70761_aq;
        float oldRotationYaw = this.field_146297_k.field_71439_g.field_70177_z;
        float oldRotationPitch = this.field_146297_k.field_71439_g.field_70125_A;
        float oldPrevRotationYawHead = this.field_146297_k.field_71439_g.field_70758_at;
        float oldRotationYawHead = this.field_146297_k.field_71439_g.field_70759_as;

        boolean matrixPushed = false;
        boolean attribPushed = false;

        resetGuiGlState();
        try {
            GL11.glPushAttrib(GL11.GL_ALL_ATTRIB_BITS);
            attribPushed = true;
            GL11.glPushMatrix();
            matrixPushed = true;

            resetGuiGlState();
            GL11.glEnable(GL11.GL_DEPTH_TEST);
            GL11.glDepthMask(true);

            // The model is moved to the anchor at depth 50, scaled by -50 on X and 50 on Y and Z,
            // and turned 180 degrees about Z. Pitch is issued before yaw, so yaw spins the model
            // about its own vertical axis and pitch tilts the whole yawed model, as the pad hints
            // say.
            GL11.glTranslatef(x, y, 50.0F);
            GL11.glScalef(-50.0F, 50.0F, 50.0F);
            GL11.glRotatef(180.0F, 0.0F, 0.0F, 1.0F);
            GL11.glRotatef(this.previewPitch, 1.0F, 0.0F, 0.0F);
            GL11.glRotatef(this.previewYaw, 0.0F, 1.0F, 0.0F);

            this.field_146297_k.field_71439_g.field_70761_aq = 0.0F;
            this.field_146297_k.field_71439_g.field_70177_z = 0.0F;
            this.field_146297_k.field_71439_g.field_70125_A = 0.0F;
            this.field_146297_k.field_71439_g.field_70758_at = 0.0F;
            this.field_146297_k.field_71439_g.field_70759_as = 0.0F;

            RenderHelper.func_74519_b();
            RenderManager.field_78727_a.field_78735_i = 180.0F;
            RenderManager.field_78727_a.func_147940_a(this.field_146297_k.field_71439_g, 0.0D, 0.0D, 0.0D, 0.0F, 1.0F);
            RenderHelper.func_74518_a();
        } catch (Throwable ignored) {
            // Any failure during setup or rendering shows a red note instead of the model; the
            // state is still restored below.
            func_73731_b(this.field_146289_q, "Preview unavailable", x - 50, y - 70, 0xFF6666);
        } finally {
            this.field_146297_k.field_71439_g.field_70761_aq = oldRenderYawOffset;
            this.field_146297_k.field_71439_g.field_70177_z = oldRotationYaw;
            this.field_146297_k.field_71439_g.field_70125_A = oldRotationPitch;
            this.field_146297_k.field_71439_g.field_70758_at = oldPrevRotationYawHead;
            this.field_146297_k.field_71439_g.field_70759_as = oldRotationYawHead;
            try { RenderHelper.func_74518_a(); } catch (Throwable ignored) {}
            if (matrixPushed) {
                try { GL11.glPopMatrix(); } catch (Throwable ignored) {}
            }
            if (attribPushed) {
                try { GL11.glPopAttrib(); } catch (Throwable ignored) {}
            }
            resetGuiGlState();
        }
    }

    private void resetGuiGlColor() {
        resetGuiGlState();
    }

    /**
     * Each call has its own try, so one failure cannot skip the rest. Texturing is disabled on
     * unit field_77476_b and the active unit is set back to field_77478_a. The end state is white
     * colour, no lighting, no colour material, no depth test, depth writes on, 2D texturing on,
     * alpha blending on and an alpha test above 0.1.
     */
    private void resetGuiGlState() {
        try { OpenGlHelper.func_77473_a(OpenGlHelper.field_77476_b); GL11.glDisable(GL11.GL_TEXTURE_2D); GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F); } catch (Throwable ignored) {}
        try { OpenGlHelper.func_77473_a(OpenGlHelper.field_77478_a); } catch (Throwable ignored) {}
        try { GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F); } catch (Throwable ignored) {}
        try { GL11.glDisable(GL11.GL_LIGHTING); } catch (Throwable ignored) {}
        try { GL11.glDisable(GL11.GL_COLOR_MATERIAL); } catch (Throwable ignored) {}
        try { GL11.glDisable(GL11.GL_DEPTH_TEST); } catch (Throwable ignored) {}
        try { GL11.glDepthMask(true); } catch (Throwable ignored) {}
        try { GL11.glEnable(GL11.GL_TEXTURE_2D); } catch (Throwable ignored) {}
        try { GL11.glEnable(GL11.GL_BLEND); GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA); } catch (Throwable ignored) {}
        try { GL11.glAlphaFunc(GL11.GL_GREATER, 0.1F); GL11.glEnable(GL11.GL_ALPHA_TEST); } catch (Throwable ignored) {}
        try { GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F); } catch (Throwable ignored) {}
    }

    private int bottomButtonY() {
        return panelBottom() - 26;
    }

    /**
     * Whole turns are added or removed until the angles are in range. For example, pitch 195
     * becomes -165, and yaw 360 becomes 0.
     */
    private void normalizePreviewAngles() {
        while (this.previewYaw < 0) this.previewYaw += 360;
        while (this.previewYaw >= 360) this.previewYaw -= 360;
        while (this.previewPitch < -180) this.previewPitch += 360;
        while (this.previewPitch > 180) this.previewPitch -= 360;
    }

    /**
     * Short labels for the two longest overlay names; a null value shows as "off".
     */
    private String shortOverlay(String value) {
        if ("chaosmulti".equals(value)) return "chaos";
        if ("debugnodes".equals(value)) return "debug";
        return value == null ? "off" : value;
    }

    private String shortAnim(String value) {
        if ("rainbowwave".equals(value)) return "rbw wave";
        return value == null ? "off" : value;
    }

    /**
     * Drops one character at a time until the prefix plus "..." fits. If even an empty prefix is
     * too wide, only "..." is returned; text that already fits comes back unchanged.
     */
    private String trimToWidth(String raw, int maxWidth) {
        if (raw == null) return "";
        if (this.field_146289_q.func_78256_a(raw) <= maxWidth) return raw;
        String ell = "...";
        int i = raw.length();
        while (i > 0 && this.field_146289_q.func_78256_a(raw.substring(0, i) + ell) > maxWidth) i--;
        return raw.substring(0, Math.max(0, i)) + ell;
    }

    private void drawHoverHint(int mouseX, int mouseY) {
        // Shows the hovered button's hint centred 13 px above the panel bottom, trimmed to the
        // panel width minus 60.
        GuiButton b = getHoveredButton(mouseX, mouseY);
        if (b == null) return;
        String hint = getButtonHint(b.field_146127_k);
        if (hint == null || hint.length() == 0) return;
        int left = panelLeft();
        int right = panelRight();
        int bottom = panelBottom();
        func_73732_a(this.field_146289_q, trimToWidth(hint, panelWidth() - 60), (left + right) / 2, bottom - 13, 0xFFE7A8);
    }

    /**
     * Skips buttons whose field_146125_m is false. The bounds are half-open, so the right and
     * bottom edges are not counted, and the first match in list order wins.
     */
    private GuiButton getHoveredButton(int mouseX, int mouseY) {
        for (int i = 0; i < this.field_146292_n.size(); i++) {
            Object o = this.field_146292_n.get(i);
            if (!(o instanceof GuiButton)) continue;
            GuiButton b = (GuiButton) o;
            if (!b.field_146125_m) continue;
            if (mouseX >= b.field_146128_h && mouseY >= b.field_146129_i && mouseX < b.field_146128_h + b.field_146120_f && mouseY < b.field_146129_i + b.field_146121_g) {
                return b;
            }
        }
        return null;
    }

    /**
     * Exact ids are tested before ranges, so an id that falls in more than one test gets the
     * earlier text. Unknown ids return an empty string, and drawHoverHint then draws nothing.
     */
    private String getButtonHint(int id) {
        if (id == 20) return "Cycles split, gradient, multi, chaosmulti, rainbow, and debugnodes.";
        if (id == 21) return "Cycles back/front/sides/left/right.";
        if (id == 31) return "Rerolls softer multi-color clusters.";
        if (id == 32) return "Uses chaotic random node colors.";
        if (id == 22) return "Cycles all animation modes.";
        if (id == 24) return "Toggles the alternate SSJ4 body/fur tint.";
        if (id == 25) return "Lets SSJ4 fur use the main HexHair animation instead of staying static.";
        if (id >= 221 && id <= 226) return "Sets the animation preview mode.";
        if (id >= 101 && id <= 105) return "Open the RGB color picker for this slot.";
        if (id >= 201 && id <= 205) return "Clears this color slot back to unset.";
        if (id >= 211 && id <= 216) return "Randomizes only this color slot.";
        if (id == 215) return "Randomizes all four color slots at once.";
        if (id == 401 || id == 402) return "Rotates preview yaw only.";
        if (id == 403 || id == 404) return "Tilts the full preview model.";
        if (id == 405) return "Resets preview yaw and pitch.";
        return "";
    }

    /**
     * Returns {x1, y1, x2, y2}: a 220 by 132 area relative to the panel, used both for drawing and
     * for hit tests.
     */
    private int[] pickerRect() {
        int left = panelLeft();
        int top = panelTop();
        return new int[] { left + 38, top + 56, left + 258, top + 188 };
    }

    /**
     * Same layout as pickerRect: a 16 px wide bar, 10 px right of the square and the same height.
     */
    private int[] hueRect() {
        int left = panelLeft();
        int top = panelTop();
        return new int[] { left + 268, top + 56, left + 284, top + 188 };
    }

    /**
     * The panel is capped at 760 by 300 and otherwise leaves a 10 px margin on each side. For
     * example, a screen 427 wide gives width 407 and left (427 - 407) / 2 = 10.
     */
    private int panelWidth() {
        return Math.min(760, this.field_146294_l - 20);
    }

    private int panelHeight() {
        return Math.min(300, this.field_146295_m - 20);
    }

    private int panelLeft() {
        return (this.field_146294_l - panelWidth()) / 2;
    }

    private int panelTop() {
        return (this.field_146295_m - panelHeight()) / 2;
    }

    private int panelRight() {
        return panelLeft() + panelWidth();
    }

    private int panelBottom() {
        return panelTop() + panelHeight();
    }

    /**
     * Fills 4 px cells, each coloured by its top-left corner, using the current hue. A 220 by 132
     * square gives 55 by 33 cells. Dividing by w-1 and h-1 lets the last pixel reach 1.0, but
     * cells start at multiples of 4, so the last cell's sample falls just short of it.
     */
    private void drawSatBrightnessSquare(int x, int y, int w, int h) {
        int step = 4;
        for (int ix = 0; ix < w; ix += step) {
            float sat = (float) ix / (float) Math.max(1, w - 1);
            int x2 = x + Math.min(w, ix + step);
            for (int iy = 0; iy < h; iy += step) {
                float bri = 1.0F - ((float) iy / (float) Math.max(1, h - 1));
                int y2 = y + Math.min(h, iy + step);
                int rgb = hsvToRgb(this.pickerHue, sat, bri);
                func_73734_a(x + ix, y + iy, x2, y2, 0xFF000000 | rgb);
            }
        }
        drawBorder(x, y, x + w, y + h, 0xFF000000);
    }

    /**
     * Bands 2 px tall at full saturation and brightness. The top band is red, and the bottom wraps
     * back toward red because hue 1.0 equals 0.
     */
    private void drawHueBar(int x, int y, int w, int h) {
        int step = 2;
        for (int iy = 0; iy < h; iy += step) {
            float hue = (float) iy / (float) Math.max(1, h - 1);
            int rgb = hsvToRgb(hue, 1.0F, 1.0F);
            func_73734_a(x, y + iy, x + w, y + Math.min(h, iy + step), 0xFF000000 | rgb);
        }
        drawBorder(x, y, x + w, y + h, 0xFF000000);
    }

    /**
     * The square's crosshair spans the full width and height rather than w-1 and h-1, so a value
     * of 1 lands on the right or bottom edge. The hue marker extends 3 px beyond the bar on each
     * side.
     */
    private void drawPickerCursors(int[] p, int[] h) {
        int px = p[0] + Math.round(this.pickerSat * (p[2] - p[0]));
        int py = p[1] + Math.round((1.0F - this.pickerBri) * (p[3] - p[1]));
        func_73734_a(px - 3, py - 1, px + 4, py + 1, 0xFFFFFFFF);
        func_73734_a(px - 1, py - 3, px + 1, py + 4, 0xFFFFFFFF);

        int hy = h[1] + Math.round(this.pickerHue * (h[3] - h[1]));
        func_73734_a(h[0] - 3, hy - 1, h[2] + 3, hy + 2, 0xFFFFFFFF);
    }

    /**
     * Draws a 1 px frame just outside the given rectangle, so the frame does not cover the
     * content.
     */
    private void drawBorder(int left, int top, int right, int bottom, int color) {
        func_73734_a(left - 1, top - 1, right + 1, top, color);
        func_73734_a(left - 1, bottom, right + 1, bottom + 1, color);
        func_73734_a(left - 1, top - 1, left, bottom + 1, color);
        func_73734_a(right, top - 1, right + 1, bottom + 1, color);
    }

    private void drawField(GuiTextField field) {
        if (field != null) field.func_146194_f();
    }

    private void drawSwatch(int x, int y, int color) {
        drawSwatch(x, y, color, 16);
    }

    /**
     * A black square with the colour inset by 2 px; an unset (-1) colour shows dark grey instead.
     */
    private void drawSwatch(int x, int y, int color, int size) {
        func_73734_a(x, y, x + size, y + size, 0xFF000000);
        if (color >= 0) func_73734_a(x + 2, y + 2, x + size - 2, y + size - 2, 0xFF000000 | color);
        else func_73734_a(x + 2, y + 2, x + size - 2, y + size - 2, 0xFF333333);
    }

    private String enabledText() {
        return "Hair: " + (this.enabled ? "ON" : "OFF");
    }

    /**
     * Slots outside 1..5 read as unset.
     */
    private int getSlotColor(int slot) {
        if (slot == 1) return this.color1;
        if (slot == 2) return this.color2;
        if (slot == 3) return this.color3;
        if (slot == 4) return this.color4;
        if (slot == 5) return this.ssj4FurColor;
        return -1;
    }

    /**
     * Masks and unset rules match the constructor; slots outside 1..5 are ignored.
     */
    private void setSlotColor(int slot, int color) {
        if (slot == 1) this.color1 = (color >= 0 ? (color & 0xFFFFFF) : -1);
        else if (slot == 2) this.color2 = (color >= 0 ? (color & 0xFFFFFF) : -1);
        else if (slot == 3) this.color3 = (color >= 0 ? (color & 0xFFFFFF) : -1);
        else if (slot == 4) this.color4 = (color >= 0 ? (color & 0xFFFFFF) : -1);
        else if (slot == 5) this.ssj4FurColor = (color >= 0 ? (color & 0xFFFFFF) : -1);
    }

    private void rerollPreviewMulti() {
        // Mixes the nanosecond clock with the previous seed, then marks the next Apply to request
        // a reroll and pushes the new seed to the preview.
        this.previewMultiSeed = (int) (System.nanoTime() ^ (this.previewMultiSeed * 1103515245));
        this.rerollOnApply = true;
        refreshClientPreview();
    }

    private int randomColorValue() {
        // Math.random() is in [0, 1), so the product truncates to 0..0xFFFFFF, and the mask keeps
        // it there.
        return ((int) (Math.random() * 16777216.0D)) & 0xFFFFFF;
    }

    /**
     * Looks up HexHairHooks.applyClientSync, a static method with 20 parameters, on every call and
     * invokes it with the player's UUID string. Any failure, including a missing class or a
     * changed signature, is swallowed, so a mismatch leaves the preview frozen without any
     * message. Fur alone keeps the preview enabled in tweak mode even while hair is off.
     */
    private void refreshClientPreview() {
        try {
            if (this.field_146297_k == null || this.field_146297_k.field_71439_g == null) return;
            EntityPlayer p = this.field_146297_k.field_71439_g;
            Method m = Class.forName("com.example.examplemod.client.HexHairHooks").getMethod(
                    "applyClientSync",
                    String.class, boolean.class, String.class,
                    int.class, int.class,
                    int.class, int.class, int.class, int.class,
                    int.class, String.class, int.class,
                    String.class, String.class,
                    int.class, int.class,
                    String.class,
                    boolean.class, int.class, boolean.class
            );
            m.invoke(null, p.func_110124_au().toString(),
                    this.enabled || this.ssj4FurEnabled,
                    this.enabled ? this.mode : (this.ssj4FurEnabled ? "tweak" : "off"),
                    -1, -1,
                    this.color1, this.color2, this.color3, this.color4,
                    this.previewMultiSeed, this.anim, this.speedValue,
                    this.overlay, this.axis,
                    this.splitValue, this.stepsValue,
                    "",
                    this.ssj4FurEnabled,
                    this.ssj4FurColor,
                    this.ssj4FurAnimEnabled
            );
        } catch (Throwable ignored) {
        }
    }

    /**
     * Trims the text and clamps the parsed number. Null, blank or non-numeric text returns the
     * fallback; for example, "150" with bounds 5..95 gives 95.
     */
    private static int parseClampedInt(String raw, int fallback, int min, int max) {
        try { return clamp(Integer.parseInt(raw == null ? "" : raw.trim()), min, max); }
        catch (Throwable ignored) { return fallback; }
    }

    private static int clamp(int value, int min, int max) { return value < min ? min : (value > max ? max : value); }
    private static float clampFloat(float value, float min, float max) { return value < min ? min : (value > max ? max : value); }
    /**
     * Returns the element after current, wrapping from the last to the first. An unknown or null
     * current gives the first element, and a null or empty array returns current unchanged.
     */
    private static String nextValue(String[] values, String current) {
        if (values == null || values.length == 0) return current;
        for (int i = 0; i < values.length; i++) if (values[i].equals(current)) return values[(i + 1) % values.length];
        return values[0];
    }
    /**
     * Case-sensitive, and everything other than "replace" or "off" (including null) becomes
     * "tweak".
     */
    private static String normalizeMode(String s) { if ("replace".equals(s)) return "replace"; if ("off".equals(s)) return "off"; return "tweak"; }
    /**
     * The overlay, axis and anim normalizers lowercase before matching, so "Split" becomes
     * "split"; null or unknown values get the default.
     */
    private static String normalizeOverlay(String s) {
        if (s == null) return "off";
        String v = s.toLowerCase();
        if ("split".equals(v) || "gradient".equals(v) || "multi".equals(v) || "chaosmulti".equals(v) || "rainbow".equals(v) || "debugnodes".equals(v)) return v;
        return "off";
    }
    private static String normalizeAxis(String s) {
        if (s == null) return "back";
        String v = s.toLowerCase();
        if ("front".equals(v) || "back".equals(v) || "sides".equals(v) || "left".equals(v) || "right".equals(v)) return v;
        return "back";
    }
    private static String normalizeAnim(String s) {
        if (s == null) return "off";
        String v = s.toLowerCase();
        if ("pulse".equals(v) || "breath".equals(v) || "strobe".equals(v) || "wave".equals(v) || "cycle".equals(v) || "rainbowwave".equals(v)) return v;
        return "off";
    }
    /**
     * Pads to exactly six upper-case digits. For example, 0xFF becomes "FF", which is padded to
     * "0000FF".
     */
    private static String toHex6(int color) {
        color &= 0xFFFFFF;
        String s = Integer.toHexString(color).toUpperCase();
        while (s.length() < 6) s = "0" + s;
        if (s.length() > 6) s = s.substring(s.length() - 6);
        return s;
    }

    /**
     * Button drawn without textures: a translucent fill, a 1 px border that turns blue on hover,
     * and centred text that is grey when field_146124_l is false. It returns early when
     * field_146125_m is false.
     */
    private static class PreviewPadButton extends GuiButton {
        public PreviewPadButton(int id, int x, int y, int w, int h, String text) { super(id, x, y, w, h, text); }
        @Override
        public void func_146112_a(Minecraft mc, int mouseX, int mouseY) {
            if (!this.field_146125_m || mc == null) return;
            boolean hover = mouseX >= this.field_146128_h && mouseY >= this.field_146129_i && mouseX < this.field_146128_h + this.field_146120_f && mouseY < this.field_146129_i + this.field_146121_g;
            int fill = hover ? 0xAA404040 : 0x88303030;
            int border = hover ? 0xFF66CCFF : 0xFF555555;
            func_73734_a(this.field_146128_h, this.field_146129_i, this.field_146128_h + this.field_146120_f, this.field_146129_i + this.field_146121_g, fill);
            func_73734_a(this.field_146128_h, this.field_146129_i, this.field_146128_h + this.field_146120_f, this.field_146129_i + 1, border);
            func_73734_a(this.field_146128_h, this.field_146129_i + this.field_146121_g - 1, this.field_146128_h + this.field_146120_f, this.field_146129_i + this.field_146121_g, border);
            func_73734_a(this.field_146128_h, this.field_146129_i, this.field_146128_h + 1, this.field_146129_i + this.field_146121_g, border);
            func_73734_a(this.field_146128_h + this.field_146120_f - 1, this.field_146129_i, this.field_146128_h + this.field_146120_f, this.field_146129_i + this.field_146121_g, border);
            int color = this.field_146124_l ? 0xFFFFFFFF : 0xFF888888;
            int textX = this.field_146128_h + (this.field_146120_f - mc.field_71466_p.func_78256_a(this.field_146126_j)) / 2;
            // Centres an 8 px text line vertically; for an 18 px button the offset is 5.
            int textY = this.field_146129_i + (this.field_146121_g - 8) / 2;
            mc.field_71466_p.func_78261_a(this.field_146126_j, textX, textY, color);
        }
    }

    /**
     * Splits 0xRRGGBB into decimal bytes; for example, 0xFF8000 becomes "255, 128, 0".
     */
    private static String getRgbText(int color) {
        int r = (color >> 16) & 0xFF;
        int g = (color >> 8) & 0xFF;
        int b = color & 0xFF;
        return r + ", " + g + ", " + b;
    }

    /**
     * Standard sector HSV to RGB conversion. Hue is wrapped into [0, 1), and saturation and
     * brightness are clamped. For example, h = 0.5, s = 1, v = 1 gives hf = 3, sector 3, f = 0,
     * and so r = p = 0, g = q = 1, b = v = 1, which is 0x00FFFF. Zero saturation gives grey at
     * brightness v.
     */
    private static int hsvToRgb(float h, float s, float v) {
        h = h - (float) Math.floor(h);
        s = clampFloat(s, 0.0F, 1.0F);
        v = clampFloat(v, 0.0F, 1.0F);
        float r, g, b;
        if (s <= 0.0F) {
            r = v; g = v; b = v;
        } else {
            float hf = h * 6.0F;
            int i = (int) Math.floor(hf);
            float f = hf - i;
            float p = v * (1.0F - s);
            float q = v * (1.0F - s * f);
            float t = v * (1.0F - s * (1.0F - f));
            switch (i % 6) {
                case 0: r = v; g = t; b = p; break;
                case 1: r = q; g = v; b = p; break;
                case 2: r = p; g = v; b = t; break;
                case 3: r = p; g = q; b = v; break;
                case 4: r = t; g = p; b = v; break;
                default: r = v; g = p; b = q; break;
            }
        }
        int ri = clamp(Math.round(r * 255.0F), 0, 255);
        int gi = clamp(Math.round(g * 255.0F), 0, 255);
        int bi = clamp(Math.round(b * 255.0F), 0, 255);
        return (ri << 16) | (gi << 8) | bi;
    }

    /**
     * Returns {hue 0..359, saturation 0..100, value 0..100} as rounded integers. For example,
     * 0xFF8000 gives max = r = 1 and delta = 1, so h = 0.502 / 6 ≈ 0.084, which is 30 degrees,
     * with s = 100 and v = 100. Greys get hue 0, and black also gets saturation 0.
     */
    private static int[] rgbToHsvInts(int color) {
        float r = ((color >> 16) & 0xFF) / 255.0F;
        float g = ((color >> 8) & 0xFF) / 255.0F;
        float b = (color & 0xFF) / 255.0F;
        float max = Math.max(r, Math.max(g, b));
        float min = Math.min(r, Math.min(g, b));
        float delta = max - min;
        float h;
        if (delta <= 0.0001F) h = 0.0F;
        else if (max == r) h = ((g - b) / delta) % 6.0F;
        else if (max == g) h = ((b - r) / delta) + 2.0F;
        else h = ((r - g) / delta) + 4.0F;
        h /= 6.0F;
        // The red sector can give a negative h when b exceeds g; adding 1 brings it back into [0,
        // 1).
        if (h < 0.0F) h += 1.0F;
        float s = max <= 0.0001F ? 0.0F : delta / max;
        return new int[] { Math.round(h * 360.0F), Math.round(s * 100.0F), Math.round(max * 100.0F) };
    }
}
