/*
 * Client-side screen that shows a player's Haki track and sword-technique progress from an NBT
 * snapshot and turns button clicks into purchase requests sent to the server. All drawing and
 * button state comes from the single data tag, which refreshData replaces. func_73866_w_ rebuilds
 * the button list for the current tab (Haki tracks, sword techniques or controls), and
 * updateButtons then sets each button's label and state from that tag. A click either switches tab
 * or page, flips a config flag, or reaches sendPurchase, for techniques normally after a GuiYesNo
 * confirmation whose pending choice is held in the confirm fields. Each frame clears hoverTooltip,
 * draws the frame and the active tab, then the buttons, then any tooltip that a hovered card, row
 * or entry set.
 */
package com.example.examplemod.client.gui;

import com.example.examplemod.ModConfig;
import com.example.examplemod.client.fxrender.HexFxTextureHelper;
import com.example.examplemod.client.haki.HakiKeybinds;
import com.example.examplemod.haki.HakiMasteryBenefits;
import com.example.examplemod.haki.HakiMasteryData;
import com.example.examplemod.haki.HakiSkillGate;
import com.example.examplemod.network.HexFracNet;
import com.example.examplemod.network.PacketHakiPurchaseRequest;

import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.client.gui.GuiButton;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.client.gui.GuiYesNo;
import net.minecraft.client.gui.GuiYesNoCallback;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.ResourceLocation;

import org.lwjgl.opengl.GL11;

/**
 * Implements GuiYesNoCallback so that the confirmation dialog opened by openPurchaseConfirmation
 * reports its answer back to func_73878_a on this same instance.
 */
@SideOnly(Side.CLIENT)
public class GuiHakiProgress extends GuiScreen implements GuiYesNoCallback {

    // Last Pound Phoenix stage shown in the technique list, clamped to 1..6.
    private static int lastPoundPhoenixStageSnapshot = 1;

    /**
     * Read side of the snapshot. Because the field is static, it keeps the last stage shown after
     * the screen closes. It is written only while an unlocked, ready Pound Phoenix row is drawn,
     * so before that it reads 1.
     */
    public static int getLastPoundPhoenixStageSnapshot() {
        return Math.max(1, Math.min(6, lastPoundPhoenixStageSnapshot));
    }

    /**
     * Clamping happens on write as well as on read, so stage 0 stores 1 and stage 9 stores 6.
     */
    private static void rememberPoundPhoenixStageSnapshot(int stage) {
        lastPoundPhoenixStageSnapshot = Math.max(1, Math.min(6, stage));
    }
    /**
     * Atlas of 16x16 icons read by drawIcon. Track cards use column u = index*16 at v 0, and
     * technique icons fall back to u 48 with v 0 when bright or 16 when dim.
     */
    private static final ResourceLocation ICONS = new ResourceLocation("hexcolortext", "textures/gui/haki_mastery_icons.png");

    /**
     * Per-technique HUD textures resolved by techniqueIcon; any id without its own entry,
     * sword_slash included, maps to ICON_SWORD_SLASH.
     */
    private static final ResourceLocation ICON_SWORD_SLASH = hudIcon("slash_icon_sword_slash.png");
    private static final ResourceLocation ICON_MULTI_SLASH = hudIcon("slash_icon_multi_slash.png");
    private static final ResourceLocation ICON_PHOENIX_REND = hudIcon("slash_icon_phoenix_rend.png");
    private static final ResourceLocation ICON_POUND_PHOENIX = hudIcon("slash_icon_pound_phoenix.png");
    private static final ResourceLocation ICON_DRAGON_RISING = hudIcon("slash_icon_dragon_rising.png");
    private static final ResourceLocation ICON_DRAGON_TWISTER = hudIcon("slash_icon_dragon_twister.png");
    private static final ResourceLocation ICON_TIGER_HUNT = hudIcon("slash_icon_tiger_hunt.png");
    private static final ResourceLocation ICON_LIONS_REQUIEM = hudIcon("slash_icon_lions_requiem.png");
    private static final ResourceLocation ICON_SIX_PATHS = hudIcon("slash_icon_six_paths_severance.png");
    private static final ResourceLocation ICON_TRICHILIOCOSM = hudIcon("slash_icon_trichiliocosm.png");
    private static final ResourceLocation ICON_ASURA_MODE = hudIcon("slash_icon_asura_mode.png");
    private static final ResourceLocation ICON_ASURA_SILVER_MIST = hudIcon("slash_icon_asura_silver_mist.png");
    private static final ResourceLocation ICON_ASURA_DEAD_MANS_GAME = hudIcon("slash_icon_asura_dead_mans_game.png");
    /**
     * Snapshot of progression data. It is never null, because both the constructor and refreshData
     * substitute an empty tag, so lookups below never dereference a null data field.
     */
    private NBTTagCompound data;
    private int guiLeft;
    private int guiTop;
    /**
     * Preferred panel size. func_73866_w_ shrinks it to fit the space available, keeping the width
     * in 220..356 and the height in 1..276.
     */
    private int guiWidth = 356;
    private int guiHeight = 276;
    /**
     * Set when guiHeight drops below 268 (compactLayout) or 222 (ultraCompactLayout). These flags
     * shrink technique rows, switch the controls grid to three columns and drop secondary footer
     * lines.
     */
    private boolean compactLayout;
    private boolean ultraCompactLayout;
    /**
     * Active tab: 0 is Haki tracks, 1 is sword techniques, 2 is controls. page matters only on tab
     * 1, since maxPage returns 0 for the others.
     */
    private int tab;
    private int page;
    /**
     * True from the moment a request is sent until refreshData or a send failure clears it. While
     * it is set, sendPurchase and openPurchaseConfirmation do nothing and updateButtons switches
     * off the purchase, system and instant-buy buttons.
     */
    private boolean purchasePending;
    /**
     * Dialog id passed to GuiYesNo and checked in func_73878_a, so only answers to this dialog can
     * trigger a send.
     */
    private static final int CONFIRM_PURCHASE_ID = 7814;
    /**
     * Choice waiting for confirmation. openPurchaseConfirmation fills it, and func_73878_a clears
     * it before acting on it.
     */
    private String confirmCategory;
    private String confirmId;
    private int confirmAmount;

    /**
     * Tooltip lines for whatever card, row or entry the mouse is over in this frame. It is reset
     * to null at the start of each draw and set by the last hovered element drawn.
     */
    private List<String> hoverTooltip;

    public GuiHakiProgress(NBTTagCompound data) {
        this.data = data == null ? new NBTTagCompound() : data;
    }

    /**
     * Replaces the data and clears purchasePending, which together with a send failure is the only
     * way purchase buttons become usable again after a send. It then rebuilds the buttons so
     * labels and states follow the new tag.
     */
    public void refreshData(NBTTagCompound next) {
        this.data = next == null ? new NBTTagCompound() : next;
        this.purchasePending = false;
        if (page > maxPage()) page = maxPage();
        func_73866_w_();
    }

    /**
     * Recomputes the layout from field_146294_l and field_146295_m, less an 8 px margin, and
     * rebuilds every button. It runs on every tab change, page change and refresh, so any per-tab
     * button layout belongs here.
     */
    @Override
    public void func_73866_w_() {
        guiWidth = Math.max(220, Math.min(356, this.field_146294_l - 8));
        guiHeight = Math.max(1, Math.min(276, this.field_146295_m - 8));
        // The layout flags are set before the page is clamped because techniquesPerPage, and
        // through it maxPage, depends on them.
        compactLayout = guiHeight < 268;
        ultraCompactLayout = guiHeight < 222;
        if (page > maxPage()) page = maxPage();
        guiLeft = (this.field_146294_l - guiWidth) / 2;
        guiTop = (this.field_146295_m - guiHeight) / 2;
        // Clearing the list first means each call yields exactly this tab's buttons. Ids encode
        // their role: 0-7 are navigation and toggles, 100 and up are track purchases, 200 and up
        // are technique purchases.
        this.field_146292_n.clear();

        // The bottom row holds five fixed-width buttons, and the sword tab takes whatever width is
        // left. At guiWidth 356, available = 356-16-15 = 325 and swordW = 325-44-42-54-2*24 = 137;
        // the floor of 38 only comes into play on narrow panels.
        int gap = 3;
        int closeW = guiWidth < 300 ? 36 : 44;
        int hakiW = guiWidth < 300 ? 34 : 42;
        int controlsW = guiWidth < 300 ? 40 : 54;
        int pageW = 24;
        int available = guiWidth - 16 - gap * 5;
        int swordW = Math.max(38, available - closeW - hakiW - controlsW - pageW * 2);
        String swordLabel = guiWidth < 330 ? "Sword" : "Sword Skills";
        String controlsLabel = guiWidth < 286 ? "Keys" : "Controls";
        int navX = guiLeft + 8;
        int navY = guiTop + guiHeight - 26;
        this.field_146292_n.add(new GuiButton(0, navX, navY, closeW, 20, "Close"));
        navX += closeW + gap;
        this.field_146292_n.add(new GuiButton(1, navX, navY, hakiW, 20, "Haki"));
        navX += hakiW + gap;
        this.field_146292_n.add(new GuiButton(2, navX, navY, swordW, 20, swordLabel));
        navX += swordW + gap;
        this.field_146292_n.add(new GuiButton(6, navX, navY, controlsW, 20, controlsLabel));
        navX += controlsW + gap;
        this.field_146292_n.add(new GuiButton(3, navX, navY, pageW, 20, "<"));
        navX += pageW + gap;
        this.field_146292_n.add(new GuiButton(4, navX, navY, pageW, 20, ">"));
        // The system button is a third of the panel width, clamped to 72..92 (356 gives 92, 220
        // gives 73). It is anchored 10 px from the right edge of the header strip.
        int systemW = Math.min(92, Math.max(72, guiWidth / 3));
        this.field_146292_n.add(new GuiButton(5, guiLeft + guiWidth - systemW - 10, guiTop + 4, systemW, 17, systemButtonLabel()));
        // The instant-buy toggle exists only on the controls tab and sits just left of the system
        // button, which is why drawFrame reserves more header width on that tab.
        if (tab == 2) {
            int instantW = guiWidth < 300 ? 76 : 88;
            this.field_146292_n.add(new GuiButton(7, guiLeft + guiWidth - systemW - instantW - 14, guiTop + 4, instantW, 17, instantPurchaseLabel()));
        }

        // Order matters here: updateButtons runs last and overwrites the labels and states that
        // the builders set.
        addPurchaseButtons();
        updateButtons();
    }

    /**
     * Adds per-row purchase buttons. Their positions must match the cards and rows drawn by
     * drawHakiOverview and drawTechniquePage, which use the same stride, height and top offsets.
     */
    private void addPurchaseButtons() {
        if (tab == 0) {
            int stride = trackStride();
            int cardHeight = trackCardHeight();
            for (int i = 0; i < HakiMasteryData.getTrackIds().length; i++) {
                // Buttons are centred vertically on the card: a cardHeight of 48 gives an offset
                // of (48-17)/2 = 15.
                int cardY = guiTop + 34 + i * stride;
                int y = cardY + Math.max(4, (cardHeight - 17) / 2);
                // The three buttons span x to x+102, inside the last 112 px of the panel.
                // drawTrackCard keeps its bar and text to w-148 so they stay left of the buttons.
                int x = guiLeft + guiWidth - 112;
                // The id encodes track index and action, so track 1 gives 110 (+1), 111 (+5) and
                // 112 (MAX). func_146284_a and updateButtons decode it with /10 and %10, and the
                // 100..139 range they accept holds four tracks.
                int base = 100 + i * 10;
                this.field_146292_n.add(new GuiButton(base, x, y, 30, 17, "+1"));
                this.field_146292_n.add(new GuiButton(base + 1, x + 32, y, 30, 17, "+5"));
                this.field_146292_n.add(new GuiButton(base + 2, x + 64, y, 38, 17, "MAX"));
            }
        } else if (tab == 1) {
            int perPage = techniquesPerPage();
            // Only the current page's techniques get buttons. The id 200+i uses the absolute index
            // i, not the row on screen, so decoding works the same on every page.
            int start = page * perPage;
            int end = Math.min(HakiMasteryData.getTechniqueIds().length, start + perPage);
            NBTTagCompound techniques = data.func_74775_l("Techniques");
            for (int i = start; i < end; i++) {
                // Uses the same row top as drawTechniquePage (guiTop+59 plus row*stride) and
                // centres the 19 px button; a row height of 25 gives +3.
                int y = guiTop + 59 + (i - start) * techniqueRowStride()
                        + Math.max(1, (techniqueRowHeight() - 19) / 2);
                boolean unlocked = techniques.func_74775_l(HakiMasteryData.getTechniqueIds()[i]).func_74767_n("Unlocked");
                // This label is a placeholder; updateButtons replaces it right after
                // addPurchaseButtons returns.
                this.field_146292_n.add(new GuiButton(200 + i, guiLeft + guiWidth - 70, y, 56, 19, unlocked ? "Upgrade" : "Unlock"));
            }
        }
    }

    @Override
    public boolean func_73868_f() {
        return false;
    }

    /**
     * Dispatches by button id. Navigation ids rebuild and return early because each tab and page
     * has its own button set. Purchase ids never send while purchasePending is set, because
     * sendPurchase checks that flag itself.
     */
    @Override
    protected void func_146284_a(GuiButton button) {
        if (button == null) return;
        if (button.field_146127_k == 0) {
            // Passing null to func_147108_a closes this screen, the same path the close keys take
            // in func_73869_a.
            field_146297_k.func_147108_a(null);
            return;
        }
        // Switching tabs resets page to 0, since only tab 1 has more than one page.
        if (button.field_146127_k == 1) { tab = 0; page = 0; func_73866_w_(); return; }
        if (button.field_146127_k == 2) { tab = 1; page = 0; func_73866_w_(); return; }
        if (button.field_146127_k == 6) { tab = 2; page = 0; func_73866_w_(); return; }
        // Page steps are bounded here as well as by the button states from updateButtons.
        if (button.field_146127_k == 3 && page > 0) { page--; func_73866_w_(); return; }
        if (button.field_146127_k == 4 && page < maxPage()) { page++; func_73866_w_(); return; }
        // Before setup the system button sends begin; after setup it sends toggle. The matching
        // label comes from systemButtonLabel.
        if (button.field_146127_k == 5) { sendPurchase("system", isSetupComplete() ? "toggle" : "begin", 1); return; }
        if (button.field_146127_k == 7) {
            // Flips the flag through ModConfig and relabels this button in place. No rebuild is
            // needed because only the label depends on the flag.
            ModConfig.setHakiGuiInstantSwordUpgrades(!ModConfig.hakiGuiInstantSwordUpgrades);
            button.field_146126_j = instantPurchaseLabel();
            return;
        }

        // Track purchases are sent straight away, without a confirmation dialog.
        if (button.field_146127_k >= 100 && button.field_146127_k < 140) {
            int offset = button.field_146127_k - 100;
            int trackIndex = offset / 10;
            int action = offset % 10;
            String[] ids = HakiMasteryData.getTrackIds();
            if (trackIndex < 0 || trackIndex >= ids.length) return;
            NBTTagCompound tag = data.func_74775_l("Tracks").func_74775_l(ids[trackIndex]);
            // A claim-ready track accepts only its first button, sent as track_unlock with amount
            // 1. The other two are switched off by updateButtons and ignored here.
            if (tag.func_74767_n("UnlockReady")) {
                if (action == 0) sendPurchase("track_unlock", ids[trackIndex], 1);
                return;
            }
            // Action 0 asks for 1 level and action 1 for 5. Action 2, the MAX button, sends 999.
            int amount = action == 1 ? 5 : (action == 2 ? 999 : 1);
            sendPurchase("track", ids[trackIndex], amount);
            return;
        }

        if (button.field_146127_k >= 200 && button.field_146127_k < 300) {
            int index = button.field_146127_k - 200;
            String[] ids = HakiMasteryData.getTechniqueIds();
            if (index < 0 || index >= ids.length) return;
            NBTTagCompound tag = data.func_74775_l("Techniques").func_74775_l(ids[index]);
            // The request category follows the unlock state: technique for an upgrade,
            // technique_unlock for an early unlock.
            if (ModConfig.hakiGuiInstantSwordUpgrades) {
                // Instant mode skips the confirmation dialog.
                sendPurchase(tag.func_74767_n("Unlocked") ? "technique" : "technique_unlock", ids[index], 1);
                return;
            }

            // Otherwise the purchase waits for the dialog, and the actual send happens later in
            // func_73878_a.
            confirmTechniquePurchase(ids[index], tag);
        }
    }

    private void confirmTrackPurchase(String track, int amount) {
        NBTTagCompound tag = data.func_74775_l("Tracks").func_74775_l(track);
        int level = tag.func_74762_e("Level");
        int purchasable = Math.max(0, tag.func_74762_e("Purchasable"));
        int requested = amount == 999 ? purchasable : Math.min(amount, purchasable);
        if (requested <= 0) return;
        long trackBank = Math.max(0L, tag.func_74763_f("Exp"));
        long swordBank = Math.max(0L, tag.func_74763_f("SharedSwordExp"));
        int rate = tag.func_150297_b("SharedSwordRatePercent", 99)
                ? tag.func_74762_e("SharedSwordRatePercent")
                : 100;
        long trackStart = trackBank;
        long swordStart = swordBank;
        int result = level;
        for (int i = 0; i < requested && result < 100; i++) {
            long cost = HakiMasteryData.getMasteryExpRequiredForLevel(result);
            long fromTrack = Math.min(trackBank, cost);
            trackBank -= fromTrack;
            long remainder = cost - fromTrack;
            if (remainder > 0L) {
                long swordCost = swordCostForHakiValue(remainder, rate);
                if (swordCost <= 0L || swordCost > swordBank) {
                    break;
                }
                swordBank -= swordCost;
            }
            result++;
        }
        int levels = result - level;
        if (levels <= 0) return;
        String title = "Buy " + levels + " " + HakiSkillGate.prettyTrack(track)
                + " level" + (levels == 1 ? "" : "s") + "? Lv." + level + " -> Lv." + result;
        String detail = "Spend " + (trackStart - trackBank) + " track EXP"
                + (swordStart > swordBank ? " + " + (swordStart - swordBank) + " Sword EXP" : "") + ".";
        openPurchaseConfirmation("track", track, amount, title, detail);
    }

    /**
     * Builds the dialog title and cost text from the technique's tag and opens the confirmation.
     * The figures are computed on the client for display only; the request itself carries just the
     * category, the id and amount 1.
     */
    private void confirmTechniquePurchase(String technique, NBTTagCompound tag) {
        boolean unlocked = tag.func_74767_n("Unlocked");
        String name = HakiSkillGate.prettyTechnique(technique);
        if (!unlocked) {
            // Early unlocks are paid from the Sword Style bank, so the balance shown comes from
            // SwordStyle.Exp rather than from the technique's own Exp.
            long cost = Math.max(0L, tag.func_74763_f("UnlockCost"));
            long bank = data.func_74775_l("SwordStyle").func_74763_f("Exp");
            String title = "Unlock " + name + " early?";
            String detail = "Spend " + cost + " Sword EXP (" + bank + " -> " + Math.max(0L, bank - cost) + ").";
            openPurchaseConfirmation("technique_unlock", technique, 1, title, detail);
            return;
        }

        int rank = tag.func_74762_e("Rank");
        // Rank 3 is the top normal rank. Beyond it only Pound Phoenix has more to buy, so any
        // other maxed technique opens no dialog.
        if (rank >= 3) {
            if (!"pound_phoenix".equals(technique)) return;
            // Server-provided stage fields are used when present. Otherwise the local rank and
            // lifetime formula fills in, the same fallback updateButtons uses for its Stage+
            // label.
            int stage = tag.func_150297_b("PoundPhoenixStage", 99)
                    ? tag.func_74762_e("PoundPhoenixStage")
                    : getPoundPhoenixStage(rank, tag.func_74763_f("TotalExp"));
            int maxStage = tag.func_150297_b("PoundPhoenixMaxStage", 99)
                    ? Math.max(1, tag.func_74762_e("PoundPhoenixMaxStage"))
                    : getPoundPhoenixMaxStage();
            // At the final stage no dialog opens, which matches the MAX label.
            if (stage >= maxStage) return;
            long cost = tag.func_150297_b("PoundPhoenixNextStageCost", 99)
                    ? Math.max(0L, tag.func_74763_f("PoundPhoenixNextStageCost"))
                    : Math.max(0L, tag.func_74763_f("Required"));
            long bank = Math.max(0L, tag.func_74763_f("Exp"));
            // A stage-name field is used only when present and non-empty; otherwise the name for
            // stage or stage+1 is used. For example, stage 4 gives "360 Pound Phoenix -> 720 Pound
            // Phoenix".
            String from = tag.func_74764_b("PoundPhoenixStageName") && tag.func_74779_i("PoundPhoenixStageName").length() > 0
                    ? tag.func_74779_i("PoundPhoenixStageName")
                    : poundPhoenixStageName(stage);
            String to = tag.func_74764_b("PoundPhoenixNextStageName") && tag.func_74779_i("PoundPhoenixNextStageName").length() > 0
                    ? tag.func_74779_i("PoundPhoenixNextStageName")
                    : poundPhoenixStageName(stage + 1);
            String title = "Upgrade Pound Phoenix? " + from + " -> " + to;
            String detail = "Spend " + cost + " technique EXP (" + bank + " -> " + Math.max(0L, bank - cost)
                    + "). This is a Pound Phoenix-only overmastery stage, not a normal rank.";
            openPurchaseConfirmation("technique", technique, 1, title, detail);
            return;
        }

        // Normal upgrades take the cost for the current rank from HakiMasteryData. The
        // after-balance in the text is floored at 0, so a bank of 80 with a cost of 120 shows "80
        // -> 0".
        long cost = HakiMasteryData.getTechniqueExpRequiredForRank(rank);
        long bank = Math.max(0L, tag.func_74763_f("Exp"));
        String from = HakiMasteryData.getTechniqueRankName(rank);
        String to = HakiMasteryData.getTechniqueRankName(rank + 1);
        String title = "Upgrade " + name + "? " + from + " -> " + to;
        String detail = "Spend " + cost + " technique EXP (" + bank + " -> " + Math.max(0L, bank - cost) + ").";
        openPurchaseConfirmation("technique", technique, 1, title, detail);
    }

    /**
     * Stores the choice and swaps this screen for a GuiYesNo that calls back into func_73878_a.
     * Nothing opens while a request is pending, or when the category or id is null.
     */
    private void openPurchaseConfirmation(String category, String id, int amount, String title, String detail) {
        if (purchasePending || category == null || id == null) return;
        confirmCategory = category;
        confirmId = id;
        confirmAmount = amount;
        field_146297_k.func_147108_a(new GuiYesNo(this, title, detail, CONFIRM_PURCHASE_ID));
    }

    /**
     * Copies the stored choice and clears it before anything else, so a second callback finds
     * nulls and sends nothing. This screen is shown again whether or not the player accepted. A
     * send happens only for an accepted answer carrying the matching dialog id.
     */
    @Override
    public void func_73878_a(boolean accepted, int id) {
        String category = confirmCategory;
        String target = confirmId;
        int amount = confirmAmount;
        confirmCategory = null;
        confirmId = null;
        confirmAmount = 0;
        field_146297_k.func_147108_a(this);
        if (accepted && id == CONFIRM_PURCHASE_ID && category != null && target != null) {
            sendPurchase(category, target, amount);
        }
    }

    /**
     * Converts a Haki shortfall into Sword EXP at a percent% rate, that is
     * ceil(hakiValue*100/percent), split into quotient and remainder to keep the product small.
     * For hakiValue 250 and percent 80: quotient 3, remainder 10, whole 300, partial (1000+79)/80
     * = 13, total 313, which is 312.5 rounded up. A percent of 0 or less yields Long.MAX_VALUE.
     */
    private static long swordCostForHakiValue(long hakiValue, int percent) {
        if (hakiValue <= 0L) return 0L;
        if (percent <= 0) return Long.MAX_VALUE;
        long quotient = hakiValue / percent;
        long remainder = hakiValue % percent;
        long whole = safeMultiply(quotient, 100L);
        long partial = remainder <= 0L ? 0L : saturatingAdd(safeMultiply(remainder, 100L), percent - 1L) / percent;
        return saturatingAdd(whole, partial);
    }

    /**
     * Multiplies two positive values and saturates at Long.MAX_VALUE. A zero or negative operand
     * gives 0, so a zero quotient above contributes nothing.
     */
    private static long safeMultiply(long a, long b) {
        if (a <= 0L || b <= 0L) {
            return 0L;
        }
        return a > Long.MAX_VALUE / b ? Long.MAX_VALUE : a * b;
    }

    /**
     * Sets purchasePending and updates the buttons before sending, so a quick second click cannot
     * send twice. The channel is initialised on first use. Any Throwable while sending clears the
     * flag again; after a successful send the flag stays set until refreshData.
     */
    private void sendPurchase(String category, String id, int amount) {
        if (purchasePending) return;
        purchasePending = true;
        updateButtons();
        try {
            if (HexFracNet.CHANNEL == null) HexFracNet.init();
            HexFracNet.CHANNEL.sendToServer(new PacketHakiPurchaseRequest(category, id, amount));
        } catch (Throwable t) {
            purchasePending = false;
            updateButtons();
        }
    }

    /**
     * Key code 1, or the key code of the field_151445_Q binding in field_71474_y, closes the
     * screen. Every other key goes to the default handler, and any Throwable it raises is
     * swallowed.
     */
    @Override
    protected void func_73869_a(char typedChar, int keyCode) {
        if (keyCode == 1 || keyCode == field_146297_k.field_71474_y.field_151445_Q.func_151463_i()) {
            field_146297_k.func_147108_a(null);
            return;
        }
        try { super.func_73869_a(typedChar, keyCode); } catch (Throwable ignored) { }
    }

    /**
     * Draw order sets the layering: background, frame, tab content, buttons through super, and the
     * tooltip last so it lies over everything. hoverTooltip is cleared first so it reflects only
     * what is hovered in this frame.
     */
    @Override
    public void func_73863_a(int mouseX, int mouseY, float partialTicks) {
        hoverTooltip = null;
        this.func_146276_q_();
        // GL state is reset between stages so that colour or blending left by one drawer, such as
        // a tinted technique icon, does not carry into the next.
        resetGl();
        drawFrame();
        if (tab == 0) drawHakiOverview(mouseX, mouseY);
        else if (tab == 1) drawTechniquePage(mouseX, mouseY);
        else drawControlsPage(mouseX, mouseY);
        resetGl();
        super.func_73863_a(mouseX, mouseY, partialTicks);
        if (hoverTooltip != null && !hoverTooltip.isEmpty()) {
            resetGl();
            this.drawHoveringText(hoverTooltip, mouseX, mouseY, field_146289_q);
            resetGl();
        }
    }

    /**
     * Draws the panel layers: the outer body, the header strip from y+2 to y+24, the content well
     * from y+27 to 31 px above the bottom, and the top and bottom edge lines, then the heading.
     */
    private void drawFrame() {
        func_73734_a(guiLeft, guiTop, guiLeft + guiWidth, guiTop + guiHeight, 0xC6090C15);
        func_73734_a(guiLeft + 2, guiTop + 2, guiLeft + guiWidth - 2, guiTop + 24, 0xD01C2435);
        func_73734_a(guiLeft + 4, guiTop + 27, guiLeft + guiWidth - 4, guiTop + guiHeight - 31, 0xAA0D111C);
        func_73734_a(guiLeft, guiTop, guiLeft + guiWidth, guiTop + 2, 0xFF6D7591);
        func_73734_a(guiLeft, guiTop + guiHeight - 2, guiLeft + guiWidth, guiTop + guiHeight, 0xFF3C4255);

        // The heading gets " - " plus the player name only when PlayerName is non-empty.
        String player = data.func_74779_i("PlayerName");
        String title = tab == 0 ? "Haki Mastery Upgrades"
                : tab == 1 ? "Sword Technique Upgrades"
                : "Haki & Sword Skill Controls";
        String heading = player.length() > 0 ? title + " - " + player : title;
        // The header's right side holds the system button, and on the controls tab the instant-buy
        // toggle as well. The heading is therefore trimmed to guiWidth less 124, or less 216 when
        // both buttons are there.
        int headerReserve = tab == 2 ? 216 : 124;
        field_146289_q.func_78261_a(fit(heading, guiWidth - headerReserve), guiLeft + 10, guiTop + 8, 0xFFF3F5FF);
    }

    /**
     * Draws one card per track id at the same y positions addPurchaseButtons uses, then a two-line
     * footer. The footer's message is chosen by setup, enabled and hardening state, in that
     * priority.
     */
    private void drawHakiOverview(int mouseX, int mouseY) {
        NBTTagCompound tracks = data.func_74775_l("Tracks");
        String[] ids = HakiMasteryData.getTrackIds();
        // One accent colour per track index, in getTrackIds order. The same index i also picks the
        // icon column in drawTrackCard.
        int[] colors = new int[] { 0xFF7D5B8E, 0xFF4FD9D5, 0xFFD53355 };
        int y = guiTop + 34;
        int stride = trackStride();
        int cardHeight = trackCardHeight();
        for (int i = 0; i < ids.length; i++) {
            String id = ids[i];
            NBTTagCompound tag = tracks.func_74775_l(id);
            drawTrackCard(guiLeft + 12, y + i * stride, guiWidth - 24, cardHeight,
                    id, tag, colors[i], i, mouseX, mouseY);
        }

        // The footer starts 54 px above the bottom, or 43 px in ultra-compact mode, where only its
        // first line is drawn.
        int infoY = guiTop + guiHeight - (ultraCompactLayout ? 43 : 54);
        if (!isSetupComplete()) {
            field_146289_q.func_78261_a(fit("Haki training has not been initialized.", guiWidth - 28), guiLeft + 14, infoY, 0xFFE0A4FF);
            if (!ultraCompactLayout) field_146289_q.func_78261_a(fit("Press Begin Setup; EXP, coating, and sword skills remain inactive until then.", guiWidth - 28), guiLeft + 14, infoY + 10, 0xFF8992A6);
            return;
        }
        if (!isSystemEnabled()) {
            field_146289_q.func_78261_a(fit("Haki and sword combat are paused; all progress is preserved.", guiWidth - 28), guiLeft + 14, infoY, 0xFFE6A66A);
            if (!ultraCompactLayout) field_146289_q.func_78261_a(fit("Press Skills: OFF to re-enable controls and EXP gain.", guiWidth - 28), guiLeft + 14, infoY + 10, 0xFF8992A6);
            return;
        }
        boolean hardening = data.func_74767_n("Hardening");
        // The hint falls back to level 25 when the tag has no HardeningLevel.
        int hardeningLevel = data.func_150297_b("HardeningLevel", 99) ? data.func_74762_e("HardeningLevel") : 25;
        String hard = hardening ? "Hardening active" : "Hardening unlocks at Armament Lv." + hardeningLevel;
        field_146289_q.func_78261_a(fit(hard, guiWidth - 28), guiLeft + 14, infoY, hardening ? 0xFFE6D8FF : 0xFF8992A6);
        if (!ultraCompactLayout) field_146289_q.func_78261_a(fit("Track bank spends first; shared Sword EXP covers Haki upgrade shortages.", guiWidth - 28),
                guiLeft + 14, infoY + 10, 0xFF758096);
    }

    /**
     * Renders one track card: accent stripe, icon, name and state label, a progress bar, and up to
     * two text lines, then sets hoverTooltip when hovered. Nearly every element switches on setup,
     * enabled, awakening, unlockReady and unlocked, in that priority.
     */
    private void drawTrackCard(int x, int y, int w, int h, String id, NBTTagCompound tag,
                               int color, int icon, int mouseX, int mouseY) {
        boolean setup = isSetupComplete();
        boolean enabled = isSystemEnabled();
        boolean unlocked = tag.func_74767_n("Unlocked");
        boolean unlockReady = tag.func_74767_n("UnlockReady");
        int level = tag.func_74762_e("Level");
        long exp = tag.func_74763_f("Exp");
        long sharedSwordExp = tag.func_74763_f("SharedSwordExp");
        // SharedSwordValue and SharedSwordRatePercent are optional. Without them the value equals
        // SharedSwordExp and the rate counts as 100%.
        long sharedSwordValue = tag.func_150297_b("SharedSwordValue", 99)
                ? tag.func_74763_f("SharedSwordValue")
                : sharedSwordExp;
        int sharedSwordRate = tag.func_150297_b("SharedSwordRatePercent", 99)
                ? tag.func_74762_e("SharedSwordRatePercent")
                : 100;
        long autoProgress = tag.func_74763_f("AutoProgress");
        long autoRequired = tag.func_74763_f("AutoRequired");
        float kiMult = tag.func_74760_g("KiMultiplier");
        int purchasable = tag.func_74762_e("Purchasable");
        // Armament counts as training before it is unlocked, so once setup is done a locked
        // Armament card still shows active colours and awakening progress.
        boolean awakening = setup && "armament".equals(id) && !unlocked;
        boolean visibleActive = setup && (unlocked || awakening || unlockReady);
        // Height thresholds: under 44 px the bar and text move up (dense), and under 34 px the bar
        // thins to 5 px and the detail line is dropped (tiny). A full 48 px card uses neither.
        boolean dense = h < 44;
        boolean tiny = h < 34;

        func_73734_a(x, y, x + w, y + h, visibleActive ? 0xD0181E2C : 0xD014161D);
        func_73734_a(x, y, x + 3, y + h, visibleActive ? color : 0xFF454A56);
        // The icon comes from column icon*16 of the ICONS atlas and is centred vertically; a card
        // height of 48 gives y+16.
        int iconY = y + Math.max(2, (h - 16) / 2);
        drawIcon(x + 9, iconY, icon * 16, 0);

        String name = HakiSkillGate.prettyTrack(id);
        String state;
        // State label priority is setup, pause, awakening, claim, then unlocked (with a count of
        // purchasable levels) or Locked. For example, an unlocked track with Purchasable 3 shows
        // "3 ready".
        if (!setup) state = "Setup Required";
        else if (!enabled) state = "Paused";
        else if (awakening) state = "Training";
        else if (unlockReady) state = "CLAIM READY";
        else state = unlocked ? (purchasable > 0 ? purchasable + " ready" : "Unlocked") : "Locked";
        int nameY = y + (tiny ? 2 : 5);
        field_146289_q.func_78261_a(name, x + 31, nameY, visibleActive ? 0xFFF0F2FF : 0xFF777C87);
        int stateColor = !setup ? 0xFFC99AE8 : !enabled ? 0xFFE6A66A : awakening ? 0xFFC99AE8 : unlockReady ? 0xFFFFD36A : !unlocked ? 0xFFE26A6A : (purchasable > 0 ? 0xFFFFD36A : 0xFF83E7A4);
        field_146289_q.func_78261_a(state, x + w - 8 - field_146289_q.func_78256_a(state), nameY, stateColor);

        int barX = x + 31;
        // Bar and text width leave 148 px on the right for the state label area and the purchase
        // buttons. A 332 px card gives 184, with a floor of 24.
        int leftTextWidth = Math.max(24, w - 148);
        int barW = leftTextWidth;
        int barY = y + (tiny ? 13 : (dense ? 17 : 19));
        int barHeight = tiny ? 5 : 7;
        long barProgress, barRequired;
        // Awakening shows AwakeningProgress over AwakeningRequired when those are present. An
        // active card shows AutoProgress clamped into 0..AutoRequired. An inactive card shows an
        // empty bar against the same required value.
        if (awakening) {
            barProgress = tag.func_150297_b("AwakeningProgress", 99) ? tag.func_74763_f("AwakeningProgress") : autoProgress;
            barRequired = tag.func_150297_b("AwakeningRequired", 99) ? tag.func_74763_f("AwakeningRequired") : autoRequired;
        } else if (visibleActive) {
            barProgress = Math.max(0L, Math.min(autoRequired, autoProgress));
            barRequired = autoRequired;
        } else {
            barProgress = 0L;
            barRequired = autoRequired;
        }
        drawProgressBar(barX, barY, barW, barHeight, barProgress, barRequired, visibleActive ? color : 0xFF454A56);

        String progress, detail;
        if (!setup) {
            progress = "Begin setup to start training";
            detail = "No Haki or sword EXP is active";
        } else if (awakening) {
            progress = "Awaken " + autoProgress + "/" + autoRequired;
            long awakeningRequired = tag.func_150297_b("AwakeningRequired", 99) ? tag.func_74763_f("AwakeningRequired") : 100L;
            detail = "Bank " + exp + " | Unlock at " + awakeningRequired;
        } else if (unlockReady) {
            progress = "Claim " + HakiSkillGate.prettyTrack(id);
            detail = "ryuo".equals(id)
                    ? "Unlock Ryuo; Armament resets to Lv.0"
                    : "Unlock Conqueror; Ryuo resets to Lv.0";
        } else if (!unlocked) {
            progress = "Locked";
            String requirement = tag.func_74779_i("UnlockRequirement");
            detail = requirement == null || requirement.length() == 0
                    ? "Progress another Haki track to unlock"
                    : requirement;
        } else {
            progress = level >= 100 ? "Lv.100 | MAX" : "Lv." + level + " | EXP " + autoProgress + "/" + autoRequired;
            // Ki reduction percent is derived from KiMultiplier: 0.85 gives round(15.0) = 15,
            // shown as "Ki -15%". Multipliers above 1 give 0.
            int reduction = Math.max(0, Math.round((1.0F - kiMult) * 100.0F));
            String sharedText = sharedSwordValue > 0L
                    ? "Shared " + sharedSwordValue
                    : "Shared 0";
            // The rate suffix appears only when there is shared Sword EXP and its rate differs
            // from 100%, for example "Shared 40v@80%".
            if (sharedSwordExp > 0L && sharedSwordRate != 100) {
                sharedText += "v@" + sharedSwordRate + "%";
            }
            detail = "Bank " + exp + " | " + sharedText + " | Ki -" + reduction + "%";
        }
        // Both text lines are limited to the progress bar width so they stay clear of the purchase buttons.
        int progressY = y + (tiny ? 20 : (dense ? 26 : 28));
        field_146289_q.func_78276_b(fit(progress, leftTextWidth), barX, progressY, 0xFFB8C0D0);
        // The detail line sits at the card's bottom edge and is drawn only on cards at least 39 px
        // high that are not tiny.
        if (!tiny && h >= 39) {
            field_146289_q.func_78276_b(fit(detail, leftTextWidth), barX, y + h - 10, 0xFF8996AD);
        }

        // The tooltip reuses the detail text built above, so the card and its tooltip never
        // disagree.
        if (isMouseOver(mouseX, mouseY, x, y, w, h)) {
            hoverTooltip = trackTooltip(id, tag, setup, enabled, unlocked, unlockReady, awakening,
                    level, exp, autoProgress, autoRequired, sharedSwordValue, sharedSwordRate, detail);
        }
    }

    /**
     * Builds tooltip lines with early returns: not set up, awakening, claim ready and locked each
     * end the list after their own lines. The paused note is added but falls through to the
     * remaining state lines.
     */
    private static List<String> trackTooltip(String id, NBTTagCompound tag, boolean setup, boolean enabled,
                                             boolean unlocked, boolean unlockReady, boolean awakening,
                                             int level, long bankExp, long autoProgress, long autoRequired,
                                             long sharedSwordValue, int sharedSwordRate, String detail) {
        List<String> lines = new ArrayList<String>();
        String name = HakiSkillGate.prettyTrack(id);
        lines.add(name + " Mastery");
        if (!setup) {
            lines.add("Setup Required: press Begin Setup before Haki EXP can be gained.");
            return lines;
        }
        if (!enabled) lines.add("Paused: progress is preserved but EXP and controls are disabled.");
        if (awakening) {
            // The awakening total prefers AwakeningRequired and otherwise uses the AutoRequired
            // passed in.
            long req = tag.func_150297_b("AwakeningRequired", 99) ? tag.func_74763_f("AwakeningRequired") : autoRequired;
            lines.add("Armament Awakening: " + autoProgress + "/" + req);
            lines.add("Banked awakening EXP: " + bankExp);
            return lines;
        }
        if (unlockReady) {
            lines.add("CLAIM READY");
            lines.add(detail == null || detail.length() == 0 ? "Claim this track from the left button." : detail);
            if ("ryuo".equals(id)) {
                lines.add("After claim: using Ryuo also trains Armament at 2x base EXP.");
            } else if ("conqueror".equals(id)) {
                lines.add("Gate: Armament Lv." + HakiMasteryData.getConquerorUnlockArmamentLevel()
                        + " + Ryuo Lv." + HakiMasteryData.getConquerorUnlockRyuoLevel() + ".");
                lines.add("After claim: Conqueror trains both lower Haki tracks at 2x base EXP.");
            }
            return lines;
        }
        if (!unlocked) {
            String requirement = tag.func_74779_i("UnlockRequirement");
            lines.add("Locked");
            lines.add(requirement == null || requirement.length() == 0
                    ? "Progress another Haki track to unlock."
                    : requirement);
            return lines;
        }
        // An AutoRequired of 0 or less marks the top level: the level line gets " / MAX" and the
        // progress line is left out.
        lines.add("Level: " + level + (autoRequired <= 0L ? " / MAX" : ""));
        if (autoRequired > 0L) lines.add("Progress: " + autoProgress + "/" + autoRequired);
        lines.add("Track bank: " + bankExp);
        lines.add("Shared Sword value: " + sharedSwordValue
                + (sharedSwordRate == 100 ? "" : " @ " + sharedSwordRate + "%"));
        if (detail != null && detail.length() > 0) lines.add(detail);
        return lines;
    }

    /**
     * Draws the Sword Style header, the current page of technique rows and a page counter. Row
     * indices start at page*perPage, the same slice addPurchaseButtons uses, so each row lines up
     * with its button.
     */
    private void drawTechniquePage(int mouseX, int mouseY) {
        drawSwordStyleHeader();

        String[] ids = HakiMasteryData.getTechniqueIds();
        NBTTagCompound techniques = data.func_74775_l("Techniques");
        int perPage = techniquesPerPage();
        int start = page * perPage;
        int end = Math.min(ids.length, start + perPage);
        int y = guiTop + 59;
        int stride = techniqueRowStride();
        int rowHeight = techniqueRowHeight();
        for (int i = start; i < end; i++) {
            drawTechniqueRow(guiLeft + 12, y + (i - start) * stride, guiWidth - 24, rowHeight,
                    ids[i], techniques.func_74775_l(ids[i]), mouseX, mouseY);
        }

        // Pages are shown 1-based, so page 0 with a maxPage of 2 reads "Page 1/3".
        String pageText = "Page " + (page + 1) + "/" + (maxPage() + 1);
        field_146289_q.func_78261_a(pageText, guiLeft + guiWidth - 14 - field_146289_q.func_78256_a(pageText),
                guiTop + guiHeight - 50, 0xFF8F9AB0);
        if (!ultraCompactLayout) {
            String hint = !isSetupComplete()
                    ? "Begin Haki setup to unlock Sword Slash and start Sword Style training."
                    : !isSystemEnabled()
                    ? "Sword skills are paused; unlocks, ranks, and EXP remain saved."
                    : "Sword Style unlocks skills naturally; banked Sword EXP can unlock them early.";
            field_146289_q.func_78261_a(fit(hint, guiWidth - 28), guiLeft + 14, guiTop + guiHeight - 38, 0xFF7F899D);
        }
    }

    /**
     * Lists technique ids with their input combos from HakiKeybinds in a grid, under a header
     * strip showing the 2nd Fn key and the coating activation.
     */
    private void drawControlsPage(int mouseX, int mouseY) {
        int left = guiLeft + 12;
        int top = guiTop + 31;
        int widthAvailable = guiWidth - 24;
        String fnKey = HakiKeybinds.secondFnName();
        func_73734_a(left, top, left + widthAvailable, top + 22, 0xD0181E2C);
        func_73734_a(left, top, left + 3, top + 22, 0xFF72B8FF);
        field_146289_q.func_78261_a("2nd Fn binding: " + fnKey, left + 9, top + 4, 0xFFEAF3FF);
        String coatingFull = "Haki coating: " + HakiKeybinds.coatingActivationDescription();
        // The coating text is right-aligned and trimmed so the left label keeps 166 px. Its full
        // text becomes a tooltip only when it was trimmed.
        String coating = fit(coatingFull, widthAvailable - 166);
        int coatingWidth = field_146289_q.func_78256_a(coating);
        int coatingX = left + widthAvailable - 8 - coatingWidth;
        field_146289_q.func_78276_b(coating, coatingX, top + 5, 0xFF9ED1FF);
        if (!coatingFull.equals(coating) && isMouseOver(mouseX, mouseY, coatingX, top + 2, coatingWidth, 13)) {
            hoverTooltip = Arrays.asList(coatingFull);
        }

        // Fixed list for the controls grid, separate from HakiMasteryData.getTechniqueIds; a
        // technique appears here only if its id is in this array.
        String[] ids = new String[] {
                "sword_slash", "multi_slash", "phoenix_rend", "pound_phoenix", "dragon_rising", "tiger_hunt",
                "dragon_twister", "lions_requiem", "six_paths_severance", "trichiliocosm",
                "asura_mode", "asura_silver_mist", "asura_dead_mans_game"
        };
        String[] combos = new String[ids.length];
        for (int i = 0; i < ids.length; i++) combos[i] = HakiKeybinds.comboForTechnique(ids[i]);
        // The grid fills column by column. With 13 ids and 2 columns, rows = 7, so ids 0-6 fill
        // the first column; compact layout uses 3 columns of 5 rows.
        int columns = compactLayout ? 3 : 2;
        int rows = (ids.length + columns - 1) / columns;
        int columnGap = compactLayout ? 4 : 8;
        int columnWidth = (widthAvailable - columnGap * (columns - 1)) / columns;
        int startY = top + 28;
        int footerTop = guiTop + guiHeight - (ultraCompactLayout ? 38 : 50);
        // The rows share the height between startY and the footer, and the stride is clamped to
        // 18..28. At guiHeight 276 that is 226-59-3 = 164 px over 7 rows, a stride of 23 and
        // entries of 21 px, which drawControlEntry draws on one line.
        int availableHeight = Math.max(rows * 18, footerTop - startY - 3);
        int rowStride = Math.max(18, Math.min(28, availableHeight / Math.max(1, rows)));
        int entryHeight = Math.max(17, Math.min(25, rowStride - 2));
        for (int i = 0; i < ids.length; i++) {
            int column = i / rows;
            int row = i % rows;
            int x = left + column * (columnWidth + columnGap);
            int y = startY + row * rowStride;
            drawControlEntry(x, y, columnWidth, entryHeight, ids[i], combos[i], mouseX, mouseY);
        }

        if (!ultraCompactLayout) {
            field_146289_q.func_78261_a(fit(nextUnlockSummary(), guiWidth - 28), guiLeft + 14, guiTop + guiHeight - 50, 0xFFB889E8);
            field_146289_q.func_78261_a(fit("Charged skills now validate the same coated weapon/server context before release.", guiWidth - 28), guiLeft + 14, guiTop + guiHeight - 38, 0xFF8F9AB0);
        }
    }

    /**
     * One-line footer for the controls tab. Setup and pause messages take priority; otherwise the
     * first pending Haki track and technique are joined, with a "complete" phrase standing in for
     * an empty half.
     */
    private String nextUnlockSummary() {
        if (!isSetupComplete()) return "Next Unlocks: begin Haki setup to unlock Sword Slash and start training.";
        if (!isSystemEnabled()) return "Next Unlocks: skills are paused; progress and unlock state remain saved.";
        String track = nextTrackHint();
        String technique = nextTechniqueHint();
        if (track.length() == 0 && technique.length() == 0) {
            return "Next Unlocks: all visible Haki tracks and sword techniques are unlocked.";
        }
        if (track.length() == 0) track = "Haki complete";
        if (technique.length() == 0) technique = "Sword complete";
        return "Next Unlocks: " + track + " | " + technique;
    }

    /**
     * Returns the first track in getTrackIds order that is claim-ready or locked, or an empty
     * string once every track is unlocked.
     */
    private String nextTrackHint() {
        NBTTagCompound tracks = data.func_74775_l("Tracks");
        String[] ids = HakiMasteryData.getTrackIds();
        for (int i = 0; i < ids.length; i++) {
            String id = ids[i];
            NBTTagCompound tag = tracks.func_74775_l(id);
            if (tag.func_74767_n("UnlockReady")) return "Claim " + HakiSkillGate.prettyTrack(id);
            if (!tag.func_74767_n("Unlocked")) {
                String req = tag.func_74779_i("UnlockRequirement");
                if (req == null || req.length() == 0) req = "progress another Haki track";
                return HakiSkillGate.prettyTrack(id) + " - " + req;
            }
        }
        return "";
    }

    /**
     * Returns the first technique that is either locked, naming its Haki gate or its Sword level
     * and EXP alternative, or below rank 3 with CanPurchase set. It returns an empty string when
     * none qualifies.
     */
    private String nextTechniqueHint() {
        NBTTagCompound techniques = data.func_74775_l("Techniques");
        String[] ids = HakiMasteryData.getTechniqueIds();
        for (int i = 0; i < ids.length; i++) {
            String id = ids[i];
            NBTTagCompound tag = techniques.func_74775_l(id);
            if (!tag.func_74767_n("Unlocked")) {
                String name = HakiSkillGate.prettyTechnique(id);
                String req = tag.func_74779_i("Requirement");
                if (!tag.func_74767_n("HakiGateMet")) {
                    return name + " - " + (req == null || req.length() == 0 ? "Haki gate" : req);
                }
                int swordLevel = tag.func_74762_e("RequiredSwordLevel");
                long unlockCost = tag.func_74763_f("UnlockCost");
                return name + " - Sword Lv." + swordLevel + " or " + unlockCost + " EXP";
            }
            int rank = tag.func_74762_e("Rank");
            if (rank < 3 && tag.func_74767_n("CanPurchase")) return HakiSkillGate.prettyTechnique(id) + " upgrade ready";
        }
        return "";
    }

    /**
     * Entries 22 px or taller get the name and the combo on separate lines. Shorter ones join them
     * as "name - combo" trimmed to one line; both parts are fitted first, so the joined line may
     * carry an already trimmed name.
     */
    private void drawControlEntry(int x, int y, int w, int h, String technique, String combo,
                                  int mouseX, int mouseY) {
        func_73734_a(x, y, x + w, y + h, 0xCE171D2A);
        func_73734_a(x, y, x + 3, y + h, 0xFF58677F);
        int iconY = y + Math.max(1, (h - 16) / 2);
        drawTechniqueIcon(technique, x + 5, iconY, true);
        int textX = x + 25;
        int textWidth = w - 29;
        String fullName = HakiSkillGate.prettyTechnique(technique);
        String shownName = fit(fullName, textWidth);
        String shownCombo = fit(combo, textWidth);
        if (h >= 22) {
            field_146289_q.func_78261_a(shownName, textX, y + 2, 0xFFE8ECF7);
            field_146289_q.func_78276_b(shownCombo, textX, y + h - 10, 0xFF9BA7BC);
        } else {
            String oneLine = fit(shownName + " - " + shownCombo, textWidth);
            field_146289_q.func_78261_a(oneLine, textX, y + Math.max(2, (h - 8) / 2), 0xFFE8ECF7);
        }
        if (isMouseOver(mouseX, mouseY, x, y, w, h)) {
            // The tooltip always shows the untrimmed name and combo, whatever was cut on screen.
            hoverTooltip = Arrays.asList(fullName, "Input: " + combo);
        }
    }

    /**
     * Bounds are half-open: x counts but x+w does not, so two touching areas never both match.
     */
    private static boolean isMouseOver(int mouseX, int mouseY, int x, int y, int w, int h) {
        return mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + h;
    }

    /**
     * Header strip for tab 1 showing the Sword Style level, EXP and bank text, and a bar. An
     * AutoRequired of 0 or less reads as MAX and, through drawProgressBar, gives a full bar.
     */
    private void drawSwordStyleHeader() {
        NBTTagCompound sword = data.func_74775_l("SwordStyle");
        int x = guiLeft + 12;
        int y = guiTop + 31;
        int w = guiWidth - 24;
        int level = sword.func_74762_e("Level");
        long bank = sword.func_74763_f("Exp");
        long progress = sword.func_74763_f("AutoProgress");
        long required = sword.func_74763_f("AutoRequired");
        func_73734_a(x, y, x + w, y + 23, 0xD0181E2C);
        func_73734_a(x, y, x + 3, y + 23, 0xFF72B8FF);
        field_146289_q.func_78261_a("Sword Style Lv." + level, x + 9, y + 4, 0xFFEAF3FF);
        String bankFull = required <= 0 ? "EXP MAX | Bank " + bank : "EXP " + progress + "/" + required + " | Bank " + bank;
        String bankText = fit(bankFull, Math.max(60, w - 118));
        field_146289_q.func_78261_a(bankText, x + w - 8 - field_146289_q.func_78256_a(bankText),
                y + 4, 0xFF9ED1FF);
        long visualProgress = Math.max(0L, Math.min(required, progress));
        drawProgressBar(x + 9, y + 14, w - 18, 6, visualProgress, required, 0xFF72B8FF);
    }

    /**
     * Draws one technique row: background and accent, icon, name, rank label, progress bar and
     * detail text, then sets hoverTooltip. The Ready flag decides the accent and rank label, so an
     * unlocked row that is not ready shows GATED and its requirement text.
     */
    private void drawTechniqueRow(int x, int y, int w, int h, String id, NBTTagCompound tag,
                                  int mouseX, int mouseY) {
        boolean setup = isSetupComplete();
        boolean enabled = isSystemEnabled();
        boolean unlocked = tag.func_74767_n("Unlocked");
        boolean ready = tag.func_74767_n("Ready");
        int rank = tag.func_74762_e("Rank");
        long exp = tag.func_74763_f("Exp");
        long required = tag.func_74763_f("Required");
        long autoProgress = tag.func_74763_f("AutoProgress");
        long autoRequired = tag.func_74763_f("AutoRequired");
        long lifetime = tag.func_74763_f("TotalExp");
        String requirement = tag.func_74779_i("Requirement");

        int accent = ready ? techniqueAccent(id, rank) : (setup && unlocked ? 0xFFD49A55 : 0xFF444955);
        boolean asuraTechnique = isAsuraTechnique(id);
        int rowBg = ready ? (asuraTechnique ? 0xC024142C : 0xB8171D2A) : 0xB811141B;
        func_73734_a(x, y, x + w, y + h, rowBg);
        func_73734_a(x, y, x + 3, y + h, accent);
        // The second text line sits 10 px above the bottom but at least 11 px down, so a row
        // height of 25 gives y+15 and 22 gives y+12.
        int lowerY = y + Math.max(11, h - 10);

        drawTechniqueIcon(id, x + 7, y + Math.max(2, (h - 16) / 2), setup && unlocked);

        // Text is bounded by the progress bar so it does not overlap the purchase button on the right.
        int textX = x + 28;
        // The 64 px reserve covers the 56 px button at guiWidth-70 plus a 6 px gap, since the row
        // ends at guiWidth-12. The content is still kept at least 48 px wide.
        int purchaseReserve = 64;
        int contentRight = Math.max(textX + 48, x + w - purchaseReserve);
        String name = HakiSkillGate.prettyTechnique(id);
        // An unlocked, ready Pound Phoenix row shows its stage name instead of the technique name
        // and records the stage in the static snapshot. The replaced name also heads the tooltip.
        if ("pound_phoenix".equals(id) && setup && unlocked && ready) {
            int stage = getPoundPhoenixStage(rank, lifetime);
            rememberPoundPhoenixStageSnapshot(stage);
            name = poundPhoenixStageName(stage);
        }
        // The name shrinks down to 0.70 scale before it is trimmed.
        drawScaledStringWithShadow(name, textX, y + 3, contentRight - textX, 0.70F,
                setup && unlocked ? 0xFFE8ECF7 : 0xFF717681);

        // Rank label priority is SETUP, then PAUSED. Locked techniques show LOCKED or GATED
        // depending on the Haki gate; unlocked ones show the rank name only when ready.
        String rankName;
        if (!setup) rankName = "SETUP";
        else if (!enabled) rankName = "PAUSED";
        else if (!unlocked) {
            rankName = tag.func_74767_n("HakiGateMet") ? "LOCKED" : "GATED";
        } else {
            rankName = ready ? HakiMasteryData.getTechniqueRankName(rank) : "GATED";
        }
        int rankColor = ready ? accent : !setup ? 0xFFC99AE8 : !enabled ? 0xFFE6A66A : (unlocked ? 0xFFFFB66D : 0xFFE06161);
        int rankX = textX;
        field_146289_q.func_78276_b(rankName, rankX, lowerY, rankColor);

        // Bar width is a fifth of the row, clamped to 30..55, so a 332 px row gives 66 and then
        // 55. The bar is placed right before contentRight.
        int progressW = Math.max(30, Math.min(55, w / 5));
        int progressX = contentRight - progressW;
        long visualProgress = setup && unlocked
                ? Math.max(0L, Math.min(autoRequired, autoProgress))
                : 0L;
        drawProgressBar(progressX, y + Math.max(13, h - 9), progressW, 6, visualProgress, autoRequired, accent);

        String detail;
        if (!setup) {
            detail = "Complete Haki setup first";
        } else if (!enabled) {
            detail = "Enable skills to use/gain EXP";
        } else if (!unlocked) {
            long unlockCost = tag.func_74763_f("UnlockCost");
            int swordRequired = tag.func_74762_e("RequiredSwordLevel");
            detail = tag.func_74767_n("HakiGateMet")
                    ? "Sword Lv." + swordRequired + " or " + unlockCost + " Sword EXP"
                    : requirement;
        } else {
            detail = ready
                    ? (required <= 0 ? "MAX | Bank " + exp : "EXP " + autoProgress + "/" + autoRequired + " | Bank " + exp)
                    : requirement;
        }
        // Ready rows replace the detail: Asura techniques show their stat line, and Pound Phoenix
        // shows its stage progress.
        if (setup && unlocked && ready) {
            String asuraDetail = asuraRowDetail(id, rank);
            if (asuraDetail.length() > 0) {
                detail = asuraDetail;
            } else if ("pound_phoenix".equals(id)) {
                detail = getPoundPhoenixTechniqueRowDetail(tag, rank);
            }
        }
        // The detail starts 6 px after the rank label and stops 4 px before the bar; with fewer
        // than 9 px of room it is not drawn.
        int detailX = rankX + field_146289_q.func_78256_a(rankName) + 6;
        int detailWidth = Math.max(0, progressX - detailX - 4);
        if (detailWidth > 8) {
            field_146289_q.func_78276_b(fit(detail, detailWidth), detailX, lowerY,
                    ready ? 0xFF919AAC : (setup && unlocked ? 0xFF9C815F : 0xFF626A7A));
        }

        if (isMouseOver(mouseX, mouseY, x, y, w, h)) {
            List<String> tooltip = techniqueTooltip(id, name, rank, exp, required, autoProgress, autoRequired, lifetime, detail);
            if (tooltip != null && !tooltip.isEmpty()) hoverTooltip = tooltip;
        }
    }

    /**
     * The three Asura ids, which get the darker row background and their own tooltips.
     */
    private static boolean isAsuraTechnique(String id) {
        return "asura_mode".equals(id)
                || "asura_silver_mist".equals(id)
                || "asura_dead_mans_game".equals(id);
    }

    /**
     * Compact Asura Mode line made of duration (or Ki-bound), drain percent per interval, and
     * cooldown. For example, 600 ticks, 5% per 20 ticks and 1200 ticks give "30s | 5%/1s | CD
     * 60s". The other Asura ids return fixed text, and any non-Asura id gets an empty string so
     * the caller keeps its own detail.
     */
    private static String asuraRowDetail(String id, int rank) {
        if ("asura_mode".equals(id)) {
            String duration = HakiMasteryBenefits.isAsuraDurationUnlimitedForRank(rank)
                    ? "Ki-bound"
                    : formatSeconds(HakiMasteryBenefits.getAsuraDurationTicksForRank(rank));
            return duration + " | "
                    + HakiMasteryBenefits.getAsuraDrainPercentForRank(rank) + "%/"
                    + formatSeconds(HakiMasteryBenefits.getAsuraDrainIntervalTicks())
                    + " | CD " + formatSeconds(HakiMasteryBenefits.getAsuraCooldownTicksForRank(rank));
        }
        if ("asura_silver_mist".equals(id)) return "9 phantom strikes | 18s base CD";
        if ("asura_dead_mans_game".equals(id)) return "3-stage execution field | 35s base CD";
        return "";
    }

    /**
     * Returns null for non-Asura ids so techniqueTooltip can try other kinds. Asura Mode reads
     * duration, drain, minimum and cooldown for the rank from HakiMasteryBenefits; the other two
     * return fixed descriptions with the current combo.
     */
    private static List<String> asuraTechniqueTooltip(String id, int rank, long exp, long required,
                                                      long autoProgress, long autoRequired) {
        if (!isAsuraTechnique(id)) return null;
        if ("asura_mode".equals(id)) {
            boolean unlimited = HakiMasteryBenefits.isAsuraDurationUnlimitedForRank(rank);
            return Arrays.asList(
                    "Asura / Nine-Sword Style — " + HakiMasteryBenefits.getAsuraRankShortName(rank),
                    unlimited ? "Duration: No time limit — sustained by the Ki pool"
                              : "Duration: " + formatSeconds(HakiMasteryBenefits.getAsuraDurationTicksForRank(rank)),
                    "Ki drain: " + HakiMasteryBenefits.getAsuraDrainPercentForRank(rank)
                            + "% every " + formatSeconds(HakiMasteryBenefits.getAsuraDrainIntervalTicks())
                            + " (minimum " + HakiMasteryBenefits.getAsuraDrainMinimumForRank(rank) + ")",
                    "Reactivation cooldown: "
                            + formatSeconds(HakiMasteryBenefits.getAsuraCooldownTicksForRank(rank)),
                    unlimited
                            ? "Perfected ends only when toggled off, requirements fail, or Ki can no longer pay the drain."
                            : "Ranks extend duration and improve efficiency; drain remains above Conqueror coating.",
                    required <= 0 ? "Technique rank: MAX | Lifetime progression preserved"
                                  : "Progress: " + autoProgress + "/" + autoRequired + " | Bank " + exp + "/" + required);
        }
        if ("asura_silver_mist".equals(id)) {
            return Arrays.asList("Asura: Silver Mist",
                    "Input: " + HakiKeybinds.comboForTechnique(id) + " while Asura is active.",
                    "Nine independently registered phantom strikes across one forward dash.",
                    "This first Asura technique keeps its working behavior and timing.");
        }
        return Arrays.asList("Asura: Dead Man's Game",
                "Input: " + HakiKeybinds.comboForTechnique(id) + " while Asura is active.",
                "Stage 1 binds targets toward the execution point.",
                "Stage 2 suspends them for the cross-cut.",
                "Stage 3 expands into an endpoint field and detonates nearby targets.");
    }

    /**
     * Choice order is the dedicated Asura tooltip, then Pound Phoenix, then name and detail plus
     * Asura form lines for techniques that have a variant description, and otherwise just name and
     * detail. An empty detail becomes "Technique progression".
     */
    private static List<String> techniqueTooltip(String id, String name, int rank, long exp, long required,
                                                 long autoProgress, long autoRequired, long lifetime, String detail) {
        List<String> dedicated = asuraTechniqueTooltip(id, rank, exp, required, autoProgress, autoRequired);
        if (dedicated != null && !dedicated.isEmpty()) return dedicated;
        String variant = asuraVariantDescription(id);
        if ("pound_phoenix".equals(id)) {
            return poundPhoenixTooltip(name, rank, exp, required, autoProgress, autoRequired, lifetime, detail);
        }
        if (variant.length() > 0) {
            return Arrays.asList(name, detail == null || detail.length() == 0 ? "Technique progression" : detail,
                    "Asura form: " + asuraVariantName(id), variant);
        }
        return Arrays.asList(name, detail == null || detail.length() == 0 ? "Technique progression" : detail);
    }

    /**
     * Stage, blade count and next form all come from getPoundPhoenixStage using rank and lifetime
     * EXP, not from the server's stage fields.
     */
    private static List<String> poundPhoenixTooltip(String name, int rank, long exp, long required,
                                                    long autoProgress, long autoRequired, long lifetime,
                                                    String detail) {
        int stage = getPoundPhoenixStage(rank, lifetime);
        int waves = poundPhoenixWaveCount(stage);
        String nextForm = stage >= getPoundPhoenixMaxStage()
                ? "Final form reached"
                : "Next form: " + poundPhoenixStageName(stage + 1);
        String overmastery = getPoundPhoenixStageProgressLine(rank, lifetime);
        return Arrays.asList(name,
                "Current form: " + poundPhoenixStageName(stage)
                        + "  (Stage " + stage + "/" + getPoundPhoenixMaxStage() + ")",
                nextForm,
                "Pressure blades: " + waves + " | Damage, range, width, hits, and visuals scale with each stage.",
                overmastery,
                required <= 0 ? "Technique rank: MAX | Lifetime progression preserved"
                              : "Progress: " + autoProgress + "/" + autoRequired
                                    + " | Bank " + exp + "/" + required);
    }

    /**
     * Asura form name per technique, empty for ids without one. Whether the form lines are shown
     * at all is decided by asuraVariantDescription.
     */
    private static String asuraVariantName(String id) {
        if ("sword_slash".equals(id)) return "Three-Realm Sever";
        if ("multi_slash".equals(id)) return "Ninefold Calamity";
        if ("phoenix_rend".equals(id)) return "Hellfire Phoenix Funeral";
        if ("tiger_hunt".equals(id)) return "Nine-Claw Hunt";
        if ("dragon_rising".equals(id)) return "Dragon Crown Rising";
        if ("dragon_twister".equals(id)) return "Asura: Black Rope Nine-Headed Dragon Twister";
        if ("lions_requiem".equals(id)) return "Demonic Lion's Requiem";
        if ("six_paths_severance".equals(id)) return "Nine Paths Severance";
        if ("trichiliocosm".equals(id)) return "Nine Worlds Collapse";
        return "";
    }

    private static String getPoundPhoenixTechniqueDisplay(NBTTagCompound tag, int rank) {
        int stage = getPoundPhoenixStage(rank, tag == null ? 0L : tag.func_74763_f("TotalExp"));
        rememberPoundPhoenixStageSnapshot(stage);
        return poundPhoenixStageName(stage);
    }

    /**
     * Row detail for Pound Phoenix: "Stage 3/6 | Next 360" below the final stage and "Stage 6/6 |
     * Final form" at it.
     */
    private static String getPoundPhoenixTechniqueRowDetail(NBTTagCompound tag, int rank) {
        long lifetime = tag == null ? 0L : tag.func_74763_f("TotalExp");
        int stage = getPoundPhoenixStage(rank, lifetime);
        if (stage >= getPoundPhoenixMaxStage()) {
            return "Stage " + stage + "/" + getPoundPhoenixMaxStage() + " | Final form";
        }
        return "Stage " + stage + "/" + getPoundPhoenixMaxStage() + " | Next "
                + poundPhoenixStageShort(stage + 1);
    }

    private static int getPoundPhoenixMaxStage() { return 6; }

    /**
     * Stages 1-2 give one pressure blade, 3-4 give two, and 5-6 give three.
     */
    private static int poundPhoenixWaveCount(int stage) {
        return stage >= 5 ? 3 : (stage >= 3 ? 2 : 1);
    }

    /**
     * Short stage label for the row detail. It matches the number in poundPhoenixStageName for the
     * same stage.
     */
    private static String poundPhoenixStageShort(int stage) {
        if (stage >= 6) return "1080";
        if (stage == 5) return "720";
        if (stage == 4) return "360";
        if (stage == 3) return "108";
        if (stage == 2) return "72";
        return "36";
    }

    /**
     * Progress inside the current stage's lifetime window. With a rank 3 floor of 1000 and a tier
     * cost of 200, stage 4 spans 1000..1200, so a totalExp of 1050 shows "50/200". needed is at
     * least 1.
     */
    private static String getPoundPhoenixStageProgressLine(int rank, long totalExp) {
        int stage = getPoundPhoenixStage(rank, totalExp);
        if (stage >= getPoundPhoenixMaxStage()) return "Overmastery: Stage 6/6 complete.";
        long start = getPoundPhoenixStageStartLifetime(stage);
        long end = getPoundPhoenixStageStartLifetime(stage + 1);
        long within = Math.max(0L, totalExp - start);
        long needed = Math.max(1L, end - start);
        return "Lifetime to next form: " + within + "/" + needed;
    }

    /**
     * Lifetime EXP at which each stage begins: stage 1 at 0, stages 2 and 3 at the rank 1 and rank
     * 2 lifetime requirements, stage 4 at the rank 3 requirement, and stages 5 and 6 one and two
     * tier costs past it. These must stay in step with the thresholds in getPoundPhoenixStage.
     */
    private static long getPoundPhoenixStageStartLifetime(int stage) {
        if (stage <= 1) return 0L;
        if (stage == 2) return Math.max(0L, HakiMasteryData.getTechniqueLifetimeRequiredForRank(1));
        if (stage == 3) return Math.max(0L, HakiMasteryData.getTechniqueLifetimeRequiredForRank(2));
        long perfected = Math.max(0L, HakiMasteryData.getTechniqueLifetimeRequiredForRank(3));
        long tierCost = getPoundPhoenixOvermasteryTierCost();
        if (stage == 4) return perfected;
        if (stage == 5) return perfected + tierCost;
        return perfected + tierCost * 2L;
    }

    /**
     * The stage is the higher of two readings. One comes from rank (0 gives 1, 1 gives 2, 2 gives
     * 3, 3 or more gives 4), the other from lifetime EXP against the same floors. For example,
     * rank 1 with totalExp past the rank 2 floor gives stage 3; stages 5 and 6 come only from
     * lifetime EXP.
     */
    private static int getPoundPhoenixStage(int rank, long totalExp) {
        int rankStage = 1;
        if (rank >= 3) rankStage = 4;
        else if (rank >= 2) rankStage = 3;
        else if (rank >= 1) rankStage = 2;

        long adeptFloor = Math.max(0L, HakiMasteryData.getTechniqueLifetimeRequiredForRank(1));
        long masteredFloor = Math.max(0L, HakiMasteryData.getTechniqueLifetimeRequiredForRank(2));
        long perfectedFloor = Math.max(0L, HakiMasteryData.getTechniqueLifetimeRequiredForRank(3));
        long tierCost = getPoundPhoenixOvermasteryTierCost();
        int lifetimeStage = 1;
        if (totalExp >= perfectedFloor + tierCost * 2L) lifetimeStage = 6;
        else if (totalExp >= perfectedFloor + tierCost) lifetimeStage = 5;
        else if (totalExp >= perfectedFloor) lifetimeStage = 4;
        else if (totalExp >= masteredFloor) lifetimeStage = 3;
        else if (totalExp >= adeptFloor) lifetimeStage = 2;
        return Math.max(rankStage, lifetimeStage);
    }

    /**
     * The tier cost is the mean of the rank 0, 1 and 2 upgrade costs, and at least 1; costs of
     * 100, 200 and 300 give 200.
     */
    private static long getPoundPhoenixOvermasteryTierCost() {
        long novice = HakiMasteryData.getTechniqueExpRequiredForRank(0);
        long adept = HakiMasteryData.getTechniqueExpRequiredForRank(1);
        long mastered = HakiMasteryData.getTechniqueExpRequiredForRank(2);
        long average = Math.max(1L, (novice + adept + mastered) / 3L);
        return Math.max(1L, average);
    }

    private static String poundPhoenixStageName(int stage) {
        if (stage >= 6) return "1080 Pound Phoenix";
        if (stage == 5) return "720 Pound Phoenix";
        if (stage == 4) return "360 Pound Phoenix";
        if (stage == 3) return "108 Pound Phoenix";
        if (stage == 2) return "72 Pound Phoenix";
        return "36 Pound Phoenix";
    }

    private static String asuraVariantDescription(String id) {
        if ("sword_slash".equals(id)) return "Three delayed crossing waves cut low, center, and high.";
        if ("multi_slash".equals(id)) return "Nine turning cuts spiral into a widened cross-finisher.";
        if ("phoenix_rend".equals(id)) return "A crossing phoenix dash that leaves a tier-scaled bleed.";
        if ("tiger_hunt".equals(id)) return "The pounce and nine-claw echo leave a tier-scaled bleed.";
        if ("dragon_rising".equals(id)) return "The rising cut crowns into an apex launch field.";
        if ("dragon_twister".equals(id)) return "A release slash summons a persistent damaging tornado. Haki, Ryuo, Conqueror, and Asura change its field, pull, duration, and visual pressure.";
        if ("lions_requiem".equals(id)) return "Counters leave a delayed sever and a tier-scaled bleed.";
        if ("six_paths_severance".equals(id)) return "Nine paths replace six and close with a ring execution.";
        if ("trichiliocosm".equals(id)) return "Nine restrained strikes end in a crushing world-collapse pulse.";
        return "";
    }

    /**
     * Draws text at full size when it fits. Otherwise it shrinks to maxWidth/textWidth but not
     * below minimumScale, and trims only what still overflows. With maxWidth 70 and a minimum of
     * 0.7, a width of 100 scales by 0.7 to exactly 70. A width of 140 also uses 0.7, and since the
     * capacity is round(70/0.7) = 100, it is trimmed to 100 unscaled px.
     */
    private void drawScaledStringWithShadow(String text, int x, int y, int maxWidth, float minimumScale, int color) {
        if (text == null || text.length() == 0 || maxWidth <= 0) return;
        int textWidth = field_146289_q.func_78256_a(text);
        if (textWidth <= maxWidth) {
            field_146289_q.func_78261_a(text, x, y, color);
            return;
        }
        float scale = Math.max(minimumScale, (float) maxWidth / Math.max(1, textWidth));
        String shown = text;
        int scaledCapacity = Math.max(1, Math.round(maxWidth / scale));
        if (textWidth > scaledCapacity) shown = fit(text, scaledCapacity);
        GL11.glPushMatrix();
        try {
            // The position is divided by scale because glScalef scales the coordinates too. The
            // pop in finally keeps the matrix stack balanced even if drawing throws.
            GL11.glScalef(scale, scale, 1.0F);
            field_146289_q.func_78261_a(shown, Math.round(x / scale), Math.round(y / scale), color);
        } finally {
            GL11.glPopMatrix();
        }
    }

    /**
     * Converts ticks to seconds at 20 per second, rounded to the nearest tenth. 30 ticks give
     * (300+10)/20 = 15 tenths, "1.5s"; 40 give 20 tenths, "2s". Negative input counts as 0.
     */
    private static String formatSeconds(int ticks) {
        int safe = Math.max(0, ticks);
        int tenths = (safe * 10 + 10) / 20;
        if (tenths % 10 == 0) return (tenths / 10) + "s";
        return (tenths / 10) + "." + (tenths % 10) + "s";
    }

    private static long visualHybridProgress(long autoProgress, long bankProgress, long required) {
        long shown = Math.max(Math.max(0L, autoProgress), Math.max(0L, bankProgress));
        return required > 0L ? Math.min(required, shown) : shown;
    }

    /**
     * Adds with a ceiling of Long.MAX_VALUE. A non-positive a is dropped and b is floored at 0; a
     * non-positive b returns a unchanged.
     */
    private static long saturatingAdd(long a, long b) {
        if (a <= 0L) return Math.max(0L, b);
        if (b <= 0L) return a;
        return Long.MAX_VALUE - a < b ? Long.MAX_VALUE : a + b;
    }

    /**
     * Draws a dark border, an inner track, then a fill proportional to value/required clamped to
     * 0..1; a required of 0 or less draws a full bar. For w 60, value 30 and required 120, the
     * ratio is 0.25 and the fill is floor(58*0.25) = 14 px.
     */
    private void drawProgressBar(int x, int y, int w, int h, long value, long required, int color) {
        func_73734_a(x, y, x + w, y + h, 0xFF080A10);
        func_73734_a(x + 1, y + 1, x + w - 1, y + h - 1, 0xFF242A36);
        double ratio = required <= 0 ? 1.0D : Math.max(0.0D, Math.min(1.0D, (double) value / (double) required));
        int fill = (int) Math.floor((w - 2) * ratio);
        if (fill > 0) func_73734_a(x + 1, y + 1, x + 1 + fill, y + h - 1, color);
    }

    /**
     * Draws the technique's HUD texture through HexFxTextureHelper. If that throws, it falls back
     * to the ICONS atlas at u 48, with v 0 when bright and 16 when dim.
     */
    private void drawTechniqueIcon(String id, int x, int y, boolean bright) {
        ResourceLocation icon = techniqueIcon(id);
        if (icon == null) {
            drawIcon(x, y, 48, bright ? 0 : 16);
            return;
        }
        try {
            // Locked techniques are drawn dimmer and tinted.
            HexFxTextureHelper.drawHudTexture(icon, x, y, 16, 16,
                    bright ? 0.98F : 0.48F,
                    bright ? 0xFFFFFF : 0x8B909B);
        } catch (Throwable ignored) {
            drawIcon(x, y, 48, bright ? 0 : 16);
        }
    }

    /**
     * Maps each id to its HUD texture; sword_slash and any unknown id share ICON_SWORD_SLASH.
     */
    private static ResourceLocation techniqueIcon(String id) {
        if ("multi_slash".equals(id)) return ICON_MULTI_SLASH;
        if ("phoenix_rend".equals(id)) return ICON_PHOENIX_REND;
        if ("pound_phoenix".equals(id)) return ICON_POUND_PHOENIX;
        if ("dragon_twister".equals(id)) return ICON_DRAGON_TWISTER;
        if ("dragon_rising".equals(id)) return ICON_DRAGON_RISING;
        if ("tiger_hunt".equals(id)) return ICON_TIGER_HUNT;
        if ("lions_requiem".equals(id)) return ICON_LIONS_REQUIEM;
        if ("six_paths_severance".equals(id)) return ICON_SIX_PATHS;
        if ("trichiliocosm".equals(id)) return ICON_TRICHILIOCOSM;
        if ("asura_mode".equals(id)) return ICON_ASURA_MODE;
        if ("asura_silver_mist".equals(id)) return ICON_ASURA_SILVER_MIST;
        if ("asura_dead_mans_game".equals(id)) return ICON_ASURA_DEAD_MANS_GAME;
        return ICON_SWORD_SLASH;
    }

    /**
     * Builds a texture location under textures/gui/hud/ in the hexcolortext domain.
     */
    private static ResourceLocation hudIcon(String file) {
        return new ResourceLocation("hexcolortext", "textures/gui/hud/" + file);
    }

    /**
     * Binds the ICONS atlas, resets the colour to white and copies a 16x16 region at (u, v). Any
     * Throwable is swallowed, so a failing bind skips the icon instead of aborting the frame.
     */
    private void drawIcon(int x, int y, int u, int v) {
        try {
            field_146297_k.func_110434_K().func_110577_a(ICONS);
            GL11.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
            func_73729_b(x, y, u, v, 16, 16);
        } catch (Throwable ignored) { }
    }

    /**
     * At guiHeight 276, 188 px are left; a third is 62, clamped to 54. At guiHeight 200, 112 px
     * are left, giving 37. The floor of 90 keeps the stride from going below 30.
     */
    private int trackStride() {
        // Three track cards share the height left after the header and footer.
        int available = Math.max(90, guiHeight - 88);
        return Math.max(30, Math.min(54, available / 3));
    }

    /**
     * A card is 5 px shorter than the stride to leave a gap, clamped to 27..48: a stride of 54
     * gives 48 and a stride of 37 gives 32.
     */
    private int trackCardHeight() {
        return Math.max(27, Math.min(48, trackStride() - 5));
    }

    /**
     * Rows are 22 px in compact layout and 25 px otherwise; the stride adds a 3 or 4 px gap.
     */
    private int techniqueRowHeight() {
        return compactLayout ? 22 : 25;
    }

    private int techniqueRowStride() {
        return techniqueRowHeight() + (compactLayout ? 3 : 4);
    }

    /**
     * Counts the rows that fit between y+59 and the footer, from 1 to 5. At guiHeight 276 the
     * footer is at 226, leaving 164 px at a stride of 29, so 5 rows. At guiHeight 200
     * (ultra-compact, stride 25) the footer is at 162, leaving 100 px, so 4 rows.
     */
    private int techniquesPerPage() {
        int footerTop = guiHeight - (ultraCompactLayout ? 38 : 50);
        int available = Math.max(techniqueRowStride(), footerTop - 59 - 3);
        return Math.max(1, Math.min(5,
                available / Math.max(1, techniqueRowStride())));
    }

    /**
     * Last 0-based page on tab 1, and 0 on the other tabs. For example, 13 techniques at 5 per
     * page give (13-1)/5 = 2.
     */
    private int maxPage() {
        if (tab != 1) return 0;
        int count = HakiMasteryData.getTechniqueIds().length;
        int perPage = Math.max(1, techniquesPerPage());
        return Math.max(0, (count - 1) / perPage);
    }

    /**
     * Sets each button's state and label from tab, page, purchasePending and the data tag,
     * decoding ids the same way func_146284_a does. It runs after every rebuild and whenever
     * purchasePending changes in sendPurchase.
     */
    private void updateButtons() {
        NBTTagCompound tracks = data.func_74775_l("Tracks");
        NBTTagCompound techniques = data.func_74775_l("Techniques");
        String[] trackIds = HakiMasteryData.getTrackIds();
        String[] techniqueIds = HakiMasteryData.getTechniqueIds();
        boolean setup = isSetupComplete();
        for (Object obj : field_146292_n) {
            if (!(obj instanceof GuiButton)) continue;
            GuiButton button = (GuiButton) obj;
            // Each tab button is off while its own tab is showing.
            if (button.field_146127_k == 1) button.field_146124_l = tab != 0;
            else if (button.field_146127_k == 2) button.field_146124_l = tab != 1;
            else if (button.field_146127_k == 6) button.field_146124_l = tab != 2;
            else if (button.field_146127_k == 3) button.field_146124_l = tab == 1 && page > 0;
            else if (button.field_146127_k == 4) button.field_146124_l = tab == 1 && page < maxPage();
            else if (button.field_146127_k == 5) { button.field_146124_l = !purchasePending; button.field_146126_j = systemButtonLabel(); }
            else if (button.field_146127_k == 7) { button.field_146124_l = !purchasePending; button.field_146126_j = instantPurchaseLabel(); }
            else if (button.field_146127_k >= 100 && button.field_146127_k < 140) {
                int index = (button.field_146127_k - 100) / 10;
                if (index < 0 || index >= trackIds.length) continue;
                NBTTagCompound tag = tracks.func_74775_l(trackIds[index]);
                int action = (button.field_146127_k - 100) % 10;
                boolean unlockReady = tag.func_74767_n("UnlockReady");
                // On claim-ready tracks the first button becomes CLAIM, and the other two are
                // switched off with a dash label.
                if (unlockReady) {
                    button.field_146126_j = action == 0 ? "CLAIM" : "—";
                    button.field_146124_l = setup && !purchasePending && action == 0;
                } else {
                    button.field_146126_j = action == 0 ? "+1" : action == 1 ? "+5" : "MAX";
                    button.field_146124_l = setup && !purchasePending && tag.func_74767_n("CanPurchase");
                }
            } else if (button.field_146127_k >= 200 && button.field_146127_k < 300) {
                int index = button.field_146127_k - 200;
                if (index < 0 || index >= techniqueIds.length) continue;
                NBTTagCompound tag = techniques.func_74775_l(techniqueIds[index]);
                boolean unlocked = tag.func_74767_n("Unlocked");
                boolean hakiGateMet = tag.func_74767_n("HakiGateMet");
                boolean canPurchase = tag.func_74767_n("CanPurchase");
                boolean canUnlockEarly = tag.func_74767_n("CanUnlockEarly");
                int rank = tag.func_74762_e("Rank");
                // Label priority: Setup, Gated, Unlock or Locked, then Stage+ or MAX for Pound
                // Phoenix at rank 3 or above, MAX for any other technique at rank 3 or above, and
                // otherwise Upgrade.
                if (!setup) button.field_146126_j = "Setup";
                else if (!hakiGateMet) button.field_146126_j = "Gated";
                else if (!unlocked) button.field_146126_j = canUnlockEarly ? "Unlock" : "Locked";
                else if ("pound_phoenix".equals(techniqueIds[index]) && rank >= 3) {
                    int ppStage = tag.func_150297_b("PoundPhoenixStage", 99)
                            ? tag.func_74762_e("PoundPhoenixStage")
                            : getPoundPhoenixStage(rank, tag.func_74763_f("TotalExp"));
                    int ppMax = tag.func_150297_b("PoundPhoenixMaxStage", 99)
                            ? Math.max(1, tag.func_74762_e("PoundPhoenixMaxStage"))
                            : getPoundPhoenixMaxStage();
                    button.field_146126_j = ppStage >= ppMax ? "MAX" : "Stage+";
                } else if (rank >= 3) {
                    button.field_146126_j = "MAX";
                } else {
                    button.field_146126_j = "Upgrade";
                }
                // A technique button works only after setup, with nothing pending and the Haki
                // gate met, and then needs CanPurchase when unlocked or CanUnlockEarly when
                // locked.
                button.field_146124_l = setup && !purchasePending && hakiGateMet
                        && (unlocked ? canPurchase : canUnlockEarly);
            }
        }
    }

    private boolean isSetupComplete() {
        return data.func_74767_n("SetupComplete");
    }

    private boolean isSystemEnabled() {
        return data.func_74767_n("SystemEnabled");
    }

    /**
     * Before setup the button reads Begin Setup, matching the begin request sent by func_146284_a.
     */
    private String systemButtonLabel() {
        if (!isSetupComplete()) return "Begin Setup";
        return isSystemEnabled() ? "Skills: ON" : "Skills: OFF";
    }

    private String instantPurchaseLabel() {
        return ModConfig.hakiGuiInstantSwordUpgrades ? "Skill Buy: ON" : "Skill Buy: OFF";
    }

    /**
     * Trims text to maxWidth using the font's width and its func_78269_a trim, adding a "..."
     * suffix. A non-positive maxWidth returns the text unchanged, and when not even the suffix
     * fits, the text is trimmed with no suffix. Null gives an empty string.
     */
    private String fit(String text, int maxWidth) {
        if (text == null) return "";
        if (maxWidth <= 0 || field_146289_q.func_78256_a(text) <= maxWidth) return text;
        String suffix = "...";
        int suffixWidth = field_146289_q.func_78256_a(suffix);
        if (suffixWidth >= maxWidth) return field_146289_q.func_78269_a(text, maxWidth);
        return field_146289_q.func_78269_a(text, maxWidth - suffixWidth) + suffix;
    }

    private static int techniqueAccent(String id, int rank) {
        // A few techniques keep a fixed accent; the rest use the rank color.
        if ("tiger_hunt".equals(id)) return 0xFF39E75F;
        if ("dragon_twister".equals(id)) return 0xFF70DFFF;
        if ("asura_mode".equals(id)) return 0xFFC697FF;
        if ("asura_silver_mist".equals(id)) return 0xFF9CEBFF;
        if ("asura_dead_mans_game".equals(id)) return 0xFFD31338;
        return rankColor(rank);
    }

    /**
     * One colour each for rank 0, rank 1, rank 2, and rank 3 or above.
     */
    private static int rankColor(int rank) {
        if (rank >= 3) return 0xFFFFC95A;
        if (rank >= 2) return 0xFFC282FF;
        if (rank >= 1) return 0xFF65C5FF;
        return 0xFF9CA6B9;
    }

    /**
     * Restores the state the 2D drawing here relies on: no lighting or depth test, standard alpha
     * blending and a white colour.
     */
    private static void resetGl() {
        GL11.glDisable(GL11.GL_LIGHTING);
        GL11.glDisable(GL11.GL_DEPTH_TEST);
        GL11.glEnable(GL11.GL_BLEND);
        GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
        GL11.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
    }
}
