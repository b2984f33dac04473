/*
 * Shows a client-side screen listing a player's masters from an NBT compound the constructor
 * receives. The screen has a grid of up to twelve cards, a detail panel for the selected card, and
 * buttons that send select, deselect or delete requests to the server. Each frame the render
 * method draws the panel, grid and detail panel, refreshes the Set Master button, then draws the
 * optional delete confirmation on top; the mouse and key handlers let that confirmation take input
 * first. Portraits come from findDisplayEntity, which searches the client world for an entity
 * whose names match the master through a short-lived static lookup cache, then falls back to a
 * longer-lived static portrait cache that can rebuild a dummy entity from an NBT snapshot by
 * reflection. Preview rendering temporarily overwrites an entity's pose and name state and
 * restores them in finally blocks.
 */
package com.example.examplemod.client.gui;

import com.example.examplemod.ModConfig;
import com.example.examplemod.network.HexFracNet;
import com.example.examplemod.network.PacketHexMasterDeleteRequest;
import com.example.examplemod.network.PacketHexMasterSelectRequest;
import com.example.examplemod.server.HexMasterData;

import java.awt.Color;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.gui.GuiButton;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.client.gui.ScaledResolution;
import net.minecraft.client.renderer.OpenGlHelper;
import net.minecraft.client.renderer.RenderHelper;
import net.minecraft.client.renderer.entity.RenderManager;
import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.world.World;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;

public class GuiHexMasters extends GuiScreen {
    /**
     * Never null after construction. Read for Masters, CurrentMaster, PlayerName,
     * AverageCompletion and AdminTools; nothing in this class writes to it.
     */
    private final NBTTagCompound data;
    /**
     * Sorted ids from the Masters compound. A grid slot index is also the index into this list, so
     * the draw code and the hit-test code agree on which id a card shows.
     */
    private final ArrayList<String> masterIds = new ArrayList<String>();
    private int guiLeft;
    private int guiTop;
    private int guiWidth = 356;
    private int guiHeight = 228;
    /**
     * An empty string means nothing is selected. Each use checks for null or empty before reading
     * a tag.
     */
    private String selectedId = "";

    /**
     * Static, so entries survive closing and reopening the screen. Keys come from
     * getPortraitCacheKey. Because this is a LinkedHashMap in insertion order, trimPortraitCache
     * drops the earliest-inserted keys first; updating an existing entry in place does not move
     * it.
     */
    private static final LinkedHashMap<String, PortraitCacheEntry> MASTER_PORTRAIT_CACHE =
        new LinkedHashMap<String, PortraitCacheEntry>();
    /**
     * Static map of recent world scans, keyed like the portrait cache. A null entity in an entry
     * records a miss, so a master with no matching entity is not rescanned every frame.
     */
    private static final LinkedHashMap<String, LiveLookupCacheEntry> MASTER_LIVE_LOOKUP_CACHE =
        new LinkedHashMap<String, LiveLookupCacheEntry>();
    /**
     * Units are getClientWorldTime steps of 50 ms. A found entity is reused for about 500 ms and a
     * miss for about 1 s; the freshness test uses <=, so each allows one extra step.
     */
    private static final int LIVE_LOOKUP_HIT_TTL_TICKS = 10;
    private static final int LIVE_LOOKUP_MISS_TTL_TICKS = 20;
    private static final int LIVE_LOOKUP_CACHE_MAX = 64;
    /**
     * -1 means no trim has run yet, which lets the first periodic trim always proceed.
     */
    private static long lastPortraitCacheTrimTick = -1L;
    /**
     * Together with lastClientDimensionId, records the world and dimension the caches were last
     * prepared for. refreshPortraitCachesForClientWorld compares both to detect a change.
     */
    private static Object lastClientWorldRef = null;
    private static int lastClientDimensionId = Integer.MIN_VALUE;
    /**
     * Set by each findDisplayEntity call and read right after it by the debug badge, so it always
     * describes the most recent lookup only.
     */
    private String lastPortraitSource = "";
    /**
     * While true, drawScreen paints the confirmation box and mouse clicks go only to it;
     * pendingDeleteMasterId holds the id the box would delete.
     */
    private boolean confirmDeleteMaster = false;
    private String pendingDeleteMasterId = "";

    /**
     * A null compound becomes an empty one, so later reads never need null checks on data. The
     * initial selection prefers CurrentMaster when it is among the loaded ids and otherwise takes
     * the first sorted id. With no ids, selectedId stays empty.
     */
    public GuiHexMasters(NBTTagCompound data) {
        this.data = data == null ? new NBTTagCompound() : data;
        loadIds();
        if (!this.masterIds.isEmpty()) {
            String current = this.data.func_74779_i("CurrentMaster");
            this.selectedId = this.masterIds.contains(current) ? current : this.masterIds.get(0);
        }
    }

    /**
     * Centres the 356 by 228 panel and rebuilds both buttons relative to it. The list is cleared
     * first so a repeated call does not stack duplicate buttons. Ids 0 and 1 are the ids checked
     * in func_146284_a and updateButtonState.
     */
    public void func_73866_w_() {
        this.guiLeft = (this.field_146294_l - this.guiWidth) / 2;
        this.guiTop = (this.field_146295_m - this.guiHeight) / 2;
        this.field_146292_n.clear();
        this.field_146292_n.add(new GuiButton(1, this.guiLeft + this.guiWidth - 104, this.guiTop + this.guiHeight - 26, 76, 20, "Set Master"));
        this.field_146292_n.add(new GuiButton(0, this.guiLeft + 10, this.guiTop + this.guiHeight - 26, 52, 20, "Close"));
    }

    public boolean func_73868_f() { return false; }

    /**
     * Button 0 closes the screen by passing null to func_147108_a. Button 1 sends an empty id when
     * the selection is already the current master, which asks the server to deselect. Otherwise it
     * sends the selected id, but only if that master is not a locked placeholder. These are the
     * same rules updateButtonState uses to label and enable the button.
     */
    protected void func_146284_a(GuiButton button) {
        if (button == null) return;
        if (button.field_146127_k == 0) {
            this.field_146297_k.func_147108_a(null);
            return;
        }
        if (button.field_146127_k == 1 && this.selectedId != null && this.selectedId.length() > 0) {
            boolean deselect = isSelectedCurrentMaster();
            if (deselect || !isSelectedLocked()) {
                HexFracNet.requireChannel().sendToServer(new PacketHexMasterSelectRequest(deselect ? "" : this.selectedId));
            }
        }
    }

    /**
     * Drawing order matters: panel, grid and detail panel first, then the GL state is reset before
     * super draws the buttons, and the confirmation overlay last so its dimming covers the buttons
     * too.
     */
    public void func_73863_a(int mouseX, int mouseY, float partialTicks) {
        this.func_146276_q_();
        resetGuiGlState();
        drawPanel();
        drawMasterGrid(mouseX, mouseY, partialTicks);
        drawSelectedPanel(partialTicks);
        updateButtonState();
        resetGuiGlState();
        super.func_73863_a(mouseX, mouseY, partialTicks);
        if (this.confirmDeleteMaster) {
            drawDeleteConfirmOverlay(mouseX, mouseY);
        }
    }

    /**
     * The confirmation is modal for left clicks. Delete sends the request and closes it; Cancel or
     * any click outside the box closes it; a click elsewhere inside the box keeps it open. Right
     * and middle clicks skip this handling.
     */
    protected void func_73864_a(int mouseX, int mouseY, int button) {
        if (button == 0 && this.confirmDeleteMaster) {
            if (isDeleteConfirmYes(mouseX, mouseY)) {
                sendDeleteMasterRequest(this.pendingDeleteMasterId);
                this.confirmDeleteMaster = false;
                this.pendingDeleteMasterId = "";
                return;
            }
            if (isDeleteConfirmNo(mouseX, mouseY) || !isInsideDeleteConfirmBox(mouseX, mouseY)) {
                this.confirmDeleteMaster = false;
                this.pendingDeleteMasterId = "";
            }
            return;
        }
        // The delete hotspot is checked before card selection, so clicking the small x opens the
        // confirmation without changing the selected card.
        if (button == 0 && canUseAdminTools()) {
            String deleteHit = getDeleteHitAt(mouseX, mouseY);
            if (deleteHit != null && deleteHit.length() > 0) {
                this.pendingDeleteMasterId = deleteHit;
                this.confirmDeleteMaster = true;
                return;
            }
        }
        if (button == 0) {
            String hit = getMasterAt(mouseX, mouseY);
            if (hit != null && hit.length() > 0) {
                this.selectedId = hit;
            }
        }
        // Any exception from the inherited click handling is swallowed so a failing button cannot
        // break the screen.
        try { super.func_73864_a(mouseX, mouseY, button); } catch (Throwable ignored) {}
    }

    protected void func_73869_a(char typedChar, int keyCode) {
        // Key code 1 first closes an open confirmation and keeps the screen open. Only when no
        // confirmation is showing does the same key close the screen.
        if (this.confirmDeleteMaster && keyCode == 1) {
            this.confirmDeleteMaster = false;
            this.pendingDeleteMasterId = "";
            return;
        }
        // Besides key code 1, the key code returned by func_151463_i on field_151445_Q of the
        // options object also closes the screen.
        if (keyCode == 1 || keyCode == this.field_146297_k.field_71474_y.field_151445_Q.func_151463_i()) {
            this.field_146297_k.func_147108_a(null);
            return;
        }
        try { super.func_73869_a(typedChar, keyCode); } catch (Throwable ignored) {}
    }
    /**
     * Fills three nested rectangles as border, title strip and body, then draws the title, the
     * right-aligned player name and the average completion bar. The player name's x is the panel's
     * right edge minus 10 minus the name's width, so its last character ends 10 px from the edge.
     */
    private void drawPanel() {
        func_73734_a(this.guiLeft, this.guiTop, this.guiLeft + this.guiWidth, this.guiTop + this.guiHeight, -535420360);
        func_73734_a(this.guiLeft + 2, this.guiTop + 2, this.guiLeft + this.guiWidth - 2, this.guiTop + 22, -802334582);
        func_73734_a(this.guiLeft + 3, this.guiTop + 24, this.guiLeft + this.guiWidth - 3, this.guiTop + this.guiHeight - 31, 1881290844);
        String playerName = this.data.func_74779_i("PlayerName");
        int average = this.data.func_74762_e("AverageCompletion");
        this.field_146289_q.func_78261_a("Masters / Friendship", this.guiLeft + 10, this.guiTop + 8, -1510657);
        this.field_146289_q.func_78261_a(playerName, this.guiLeft + this.guiWidth - 10 - this.field_146289_q.func_78256_a(playerName), this.guiTop + 8, -4597505);
        int barX = this.guiLeft + 10;
        int barY = this.guiTop + 29;
        int barW = 126;
        // The bar clamps its value, but the label below prints the raw number. An
        // AverageCompletion of 130 shows a full bar with the text Completion 130%.
        drawProgressGradientBar(barX, barY, barW, 7, average);
        this.field_146289_q.func_78261_a("Completion " + average + "%", barX, barY + 10, -2627329);
    }

    /**
     * Lays cards out in three columns of 66 by 34 with a 4 px horizontal and 5 px vertical gap.
     * Index i sits at column i % 3 and row i / 3; for i = 4 that is column 1, row 1, so x = startX
     * + 70 and y = startY + 39. Ids after the twelfth are neither drawn here nor hit-tested in
     * getMasterAt.
     */
    private void drawMasterGrid(int mouseX, int mouseY, float partialTicks) {
        if (this.masterIds.isEmpty()) {
            this.field_146289_q.func_78261_a("No masters unlocked yet.", this.guiLeft + 18, this.guiTop + 70, -10538);
            this.field_146289_q.func_78261_a("Use scripts or /hexmaster unlock <mentorName> first.", this.guiLeft + 18, this.guiTop + 82, -4205313);
            return;
        }
        int startX = this.guiLeft + 10;
        int startY = this.guiTop + 50;
        int cardW = 66;
        int cardH = 34;
        int columns = 3;
        int maxVisible = Math.min(this.masterIds.size(), 12);
        String current = this.data.func_74779_i("CurrentMaster");
        for (int i = 0; i < maxVisible; i++) {
            String id = this.masterIds.get(i);
            NBTTagCompound tag = getMasterTag(id);
            int col = i % columns;
            int row = i / columns;
            int x = startX + col * (cardW + 4);
            int y = startY + row * (cardH + 5);
            boolean selected = id.equals(this.selectedId);
            boolean locked = isLockedPlaceholder(tag);
            boolean isCurrent = id.equals(current);
            boolean hover = mouseX >= x && mouseX < x + cardW && mouseY >= y && mouseY < y + cardH;
            // The locked and unlocked cards use separate ARGB palettes, and within each palette
            // the selected colour wins over the hover colour.
            int bg = locked
                ? (selected ? -800369304 : (hover ? -1606597032 : -1875888058))
                : (selected ? -530936880 : (hover ? -1337694824 : -1741665676));
            func_73734_a(x, y, x + cardW, y + cardH, bg);
            drawIconFrame(x + 3, y + 4, 19, 19);
            String name = getDisplayName(tag, id);
            // The lookup also sets lastPortraitSource, which the debug badge below reads for this
            // card.
            Entity entity = findDisplayEntity(tag, name);
            if (entity != null) {
                renderEntityPortrait(entity, x + 3, y + 4, 19, 19, 14, 8.0F, partialTicks);
                if (locked) drawLockedPortraitOverlay(x + 3, y + 4, 19, 19);
            } else {
                // Without a portrait, locked cards show ? instead of initials, so the name's
                // letters are not revealed on the card.
                String initials = locked ? "?" : getInitials(name);
                this.field_146289_q.func_78261_a(initials, x + 12 - this.field_146289_q.func_78256_a(initials) / 2, y + 10, locked ? -4668975 : -1);
            }
            if (ModConfig.masterPortraitDebugBadges) {
                drawPortraitSourceBadge(x + 4, y + 5, this.lastPortraitSource);
            }
            // The name gets 34 px, the space between the icon frame and the card's right side.
            drawFittedStringWithShadow(name, x + 26, y + 5, 34, locked ? -2630424 : -1509633);
            if (locked) {
                drawLockedMiniProgressBar(x + 26, y + 18, 32, 5);
                drawLockedLessonPips(x + 6, y + 26);
                drawLockedBadge(x + cardW - 22, y + 17);
            } else {
                drawMiniProgressGradientBar(x + 26, y + 18, 32, 5, getFriendship(tag));
                drawLessonPips(x + 6, y + 26, tag);
                if (isCurrent) {
                    this.field_146289_q.func_78261_a("\u2726", x + cardW - 10, y + 3, -7798863);
                }
                if (isRankUpReady(tag)) {
                    drawTestReadyBadge(x + cardW - 20, y + 16);
                }
                if (isComplete(tag)) {
                    drawCompleteStamp(x + cardW - 25, y + 16, 0.58F);
                }
            }
            // The delete x appears only for admin data and only on the card under the mouse.
            // getDeleteHitAt applies the same two conditions.
            if (canUseAdminTools() && hover) {
                boolean deleteHover = isInsideDeleteHotspot(mouseX, mouseY, x, y, cardW);
                drawDeleteHotspot(x + cardW - 11, y + 2, deleteHover);
            }
        }
    }

    /**
     * Reads the AdminTools flag from the received data. It only decides whether the delete hotspot
     * is shown and clickable here.
     */
    private boolean canUseAdminTools() {
        return this.data != null && this.data.func_74767_n("AdminTools");
    }

    /**
     * Draws a 9 by 9 square with a one-pixel inner fill and an x label. Callers place it at the
     * card's right edge minus 11, top plus 2.
     */
    private void drawDeleteHotspot(int x, int y, boolean hover) {
        int bg = hover ? -523821024 : -1065346534;
        func_73734_a(x, y, x + 9, y + 9, bg);
        func_73734_a(x + 1, y + 1, x + 8, y + 8, 1881145344);
        this.field_146289_q.func_78261_a("x", x + 2, y - 1, -1);
    }

    /**
     * Uses the same offsets as drawDeleteHotspot, so the clickable square matches the drawn one
     * exactly: 9 px wide and tall, starting 11 px left of the card's right edge and 2 px below its
     * top.
     */
    private boolean isInsideDeleteHotspot(int mouseX, int mouseY, int cardX, int cardY, int cardW) {
        int x = cardX + cardW - 11;
        int y = cardY + 2;
        return mouseX >= x && mouseX < x + 9 && mouseY >= y && mouseY < y + 9;
    }

    /**
     * Repeats the grid arithmetic from drawMasterGrid and getMasterAt; all three must change
     * together or clicks will land on the wrong card. A point counts only when it is inside a card
     * and inside that card's hotspot.
     */
    private String getDeleteHitAt(int mouseX, int mouseY) {
        if (!canUseAdminTools() || this.masterIds.isEmpty()) return null;
        int startX = this.guiLeft + 10;
        int startY = this.guiTop + 50;
        int cardW = 66;
        int cardH = 34;
        int columns = 3;
        int maxVisible = Math.min(this.masterIds.size(), 12);
        for (int i = 0; i < maxVisible; i++) {
            String id = this.masterIds.get(i);
            getMasterTag(id);
            int col = i % columns;
            int row = i / columns;
            int x = startX + col * (cardW + 4);
            int y = startY + row * (cardH + 5);
            boolean hover = mouseX >= x && mouseX < x + cardW && mouseY >= y && mouseY < y + cardH;
            if (!hover) continue;
            if (isInsideDeleteHotspot(mouseX, mouseY, x, y, cardW)) return id;
        }
        return null;
    }

    /**
     * Centres a 236 by 82 box in the panel after dimming the whole screen. The Delete and Cancel
     * rectangles drawn here use the same offsets that isDeleteConfirmYes and isDeleteConfirmNo
     * test.
     */
    private void drawDeleteConfirmOverlay(int mouseX, int mouseY) {
        int boxW = 236;
        int boxH = 82;
        int x = this.guiLeft + (this.guiWidth - boxW) / 2;
        int y = this.guiTop + (this.guiHeight - boxH) / 2;
        NBTTagCompound tag = getMasterTag(this.pendingDeleteMasterId);
        String name = getDisplayName(tag, this.pendingDeleteMasterId);
        func_73734_a(0, 0, this.field_146294_l, this.field_146295_m, -2013265920);
        func_73734_a(x, y, x + boxW, y + boxH, -266854347);
        func_73734_a(x + 2, y + 2, x + boxW - 2, y + 18, -796385248);
        func_73734_a(x + 3, y + 20, x + boxW - 3, y + boxH - 3, -803065521);
        this.field_146289_q.func_78261_a("Delete Master?", x + 8, y + 6, -5912);
        drawFittedStringWithShadow("Remove " + name + " from master data/registry?", x + 9, y + 29, boxW - 18, -1);
        this.field_146289_q.func_78261_a("This can affect registered/global masters.", x + 9, y + 42, -16192);
        drawConfirmButton(x + 32, y + 58, 76, 16, "Delete", isDeleteConfirmYes(mouseX, mouseY), true);
        drawConfirmButton(x + boxW - 108, y + 58, 76, 16, "Cancel", isDeleteConfirmNo(mouseX, mouseY), false);
    }

    /**
     * Fills the outer rectangle with a danger or neutral colour, hovered or not, then a
     * translucent inner fill inset by 1 px, and centres the label horizontally.
     */
    private void drawConfirmButton(int x, int y, int w, int h, String label, boolean hover, boolean danger) {
        int bg = danger ? (hover ? -1817789 : -3133392) : (hover ? -10978902 : -12559742);
        func_73734_a(x, y, x + w, y + h, bg);
        func_73734_a(x + 1, y + 1, x + w - 1, y + h - 1, 1075849014);
        this.field_146289_q.func_78261_a(label, x + w / 2 - this.field_146289_q.func_78256_a(label) / 2, y + 4, -1);
    }

    /**
     * Spans x + 32 to x + 108 and y + 58 to y + 74, the 76 by 16 Delete button drawn by
     * drawDeleteConfirmOverlay.
     */
    private boolean isDeleteConfirmYes(int mouseX, int mouseY) {
        int boxW = 236;
        int boxH = 82;
        int x = this.guiLeft + (this.guiWidth - boxW) / 2;
        int y = this.guiTop + (this.guiHeight - boxH) / 2;
        return mouseX >= x + 32 && mouseX < x + 108 && mouseY >= y + 58 && mouseY < y + 74;
    }

    /**
     * With boxW 236 this is x + 128 to x + 204, the Cancel button mirrored 32 px from the box's
     * right edge.
     */
    private boolean isDeleteConfirmNo(int mouseX, int mouseY) {
        int boxW = 236;
        int boxH = 82;
        int x = this.guiLeft + (this.guiWidth - boxW) / 2;
        int y = this.guiTop + (this.guiHeight - boxH) / 2;
        return mouseX >= x + boxW - 108 && mouseX < x + boxW - 32 && mouseY >= y + 58 && mouseY < y + 74;
    }

    /**
     * Covers the whole box, so clicks on its padding do not dismiss the confirmation.
     */
    private boolean isInsideDeleteConfirmBox(int mouseX, int mouseY) {
        int boxW = 236;
        int boxH = 82;
        int x = this.guiLeft + (this.guiWidth - boxW) / 2;
        int y = this.guiTop + (this.guiHeight - boxH) / 2;
        return mouseX >= x && mouseX < x + boxW && mouseY >= y && mouseY < y + boxH;
    }

    /**
     * A null or empty id is ignored so that no blank delete request reaches the server.
     */
    private void sendDeleteMasterRequest(String id) {
        if (id == null || id.length() <= 0) return;
        HexFracNet.requireChannel().sendToServer(new PacketHexMasterDeleteRequest(id));
    }

    /**
     * The panel starts 226 px into the main panel and is guiWidth - 236 = 120 px wide and 154 px
     * tall. With nothing selected only the frame is drawn. A portrait takes the top-right corner,
     * so names get w - 48 = 72 px instead of w - 16 = 104 px.
     */
    private void drawSelectedPanel(float partialTicks) {
        int x = this.guiLeft + 226;
        int y = this.guiTop + 44;
        int w = this.guiWidth - 236;
        int h = 154;
        func_73734_a(x, y, x + w, y + h, -1340000937);
        func_73734_a(x + 2, y + 2, x + w - 2, y + h - 2, 1345740689);
        if (this.selectedId == null || this.selectedId.length() <= 0) return;
        NBTTagCompound tag = getMasterTag(this.selectedId);
        boolean locked = isLockedPlaceholder(tag);
        String name = getDisplayName(tag, this.selectedId);
        int friendship = getFriendship(tag);
        int completion = getCompletion(tag);
        // Negative lesson counts are shown as 0.
        int done = Math.max(0, tag.func_74762_e("LessonsComplete"));
        int max = Math.max(0, tag.func_74762_e("LessonsMax"));
        int rank = HexMasterData.getRank(tag);
        String rankName = locked ? "Locked" : HexMasterData.getRankName(rank);
        Entity entity = findDisplayEntity(tag, name);
        int nameMaxWidth = entity == null ? w - 16 : w - 48;
        if (entity != null) {
            drawIconFrame(x + w - 36, y + 7, 26, 31);
            renderEntityPortrait(entity, x + w - 36, y + 7, 26, 31, 23, 10.0F, partialTicks);
            if (locked) drawLockedPortraitOverlay(x + w - 36, y + 7, 26, 31);
        }
        if (ModConfig.masterPortraitDebugBadges && entity != null) {
            drawPortraitSourceBadge(x + w - 35, y + 8, this.lastPortraitSource);
        }
        drawFittedStringWithShadow(name, x + 8, y + 8, nameMaxWidth, locked ? -2630424 : -1);
        drawFittedStringWithShadow(tag.func_74779_i("SourceType"), x + 8, y + 21, nameMaxWidth, locked ? -6313280 : -4925441);
        // The rank is drawn in rainbow colours only for an unlocked, mastered master.
        drawRankLine(rankName, rank, x + 8, y + 35, !locked && tag.func_74767_n("Mastered"));
        // Locked masters show placeholders and the lock reason, then return before any real
        // friendship, completion or lesson values are drawn.
        if (locked) {
            drawLockedPercentLine(x + 8, y + 65, w - 16, "Friendship");
            drawLockedPercentLine(x + 8, y + 91, w - 16, "Completion");
            this.field_146289_q.func_78261_a("Lessons: -- / --", x + 8, y + 113, -4668975);
            drawLockedLessonPips(x + 8, y + 126);
            drawFittedStringWithShadow(getLockReason(tag), x + 8, y + 141, w - 16, -9845);
            return;
        }
        drawPercentBar(x + 8, y + 65, w - 16, friendship, "Friendship");
        drawPercentBar(x + 8, y + 91, w - 16, completion, "Completion");
        this.field_146289_q.func_78261_a("Lessons: " + done + " / " + max, x + 8, y + 113, -1577729);
        drawLessonPips(x + 8, y + 126, tag);
        if (isComplete(tag)) {
            drawCompleteStamp(x + w - 29, y + 130, 0.78F);
        }
        // The status line picks the first that applies: MASTERED, rank-up test ready, current
        // master, then plain Unlocked.
        if (tag.func_74767_n("Mastered")) {
            drawRainbowString("MASTERED", x + 8, y + 141, 0);
        } else if (isRankUpReady(tag)) {
            drawRankUpReadyText(x + 8, y + 141);
        } else if (this.selectedId.equals(this.data.func_74779_i("CurrentMaster"))) {
            this.field_146289_q.func_78261_a("Current Master", x + 8, y + 141, -7209043);
        } else {
            this.field_146289_q.func_78261_a("Unlocked", x + 8, y + 141, -3087617);
        }
    }

    /**
     * The label sits 10 px above an 8 px bar and shows the clamped value, unlike the label in
     * drawPanel.
     */
    private void drawPercentBar(int x, int y, int w, int value, String label) {
        int safe = clamp(value);
        this.field_146289_q.func_78261_a(label + " " + safe + "%", x, y - 10, -3220225);
        drawProgressGradientBar(x, y, w, 8, safe);
    }

    private void drawMiniProgressGradientBar(int x, int y, int w, int h, int value) {
        drawProgressGradientBar(x, y, w, h, value);
    }

    /**
     * True only for a non-empty selection whose tag carries IsLockedPlaceholder.
     */
    private boolean isSelectedLocked() {
        return this.selectedId != null && this.selectedId.length() > 0 && isLockedPlaceholder(getMasterTag(this.selectedId));
    }

    private boolean isLockedPlaceholder(NBTTagCompound tag) {
        return tag != null && tag.func_74767_n("IsLockedPlaceholder");
    }

    /**
     * Falls back to Locked for a missing tag or an empty LockReason.
     */
    private String getLockReason(NBTTagCompound tag) {
        if (tag == null) return "Locked";
        String reason = tag.func_74779_i("LockReason");
        if (reason == null || reason.length() <= 0) return "Locked";
        return reason;
    }

    /**
     * Compares the selection with CurrentMaster as it was when the screen was built, since data is
     * not replaced while the screen is open.
     */
    private boolean isSelectedCurrentMaster() {
        return this.selectedId != null && this.selectedId.length() > 0 && this.selectedId.equals(this.data.func_74779_i("CurrentMaster"));
    }

    /**
     * Runs every frame so the button follows the selection. For the current master it reads
     * Deselect and stays enabled even if locked. For a locked master it reads Locked and is
     * disabled. With no selection it is disabled. These cases mirror func_146284_a.
     */
    private void updateButtonState() {
        try {
            GuiButton button;
            for (Object obj : this.field_146292_n) {
                if (!(obj instanceof GuiButton)) continue;
                button = (GuiButton) obj;
                if (button.field_146127_k == 1) {
                    boolean deselect = isSelectedCurrentMaster();
                    boolean locked = !deselect && isSelectedLocked();
                    button.field_146124_l = this.selectedId != null && this.selectedId.length() > 0 && (deselect || !locked);
                    button.field_146126_j = deselect ? "Deselect" : (locked ? "Locked" : "Set Master");
                }
            }
        } catch (Throwable ignored) {}
    }

    /**
     * Covers the portrait with a translucent fill and a centred ?, so a locked master's entity is
     * only dimly visible.
     */
    private void drawLockedPortraitOverlay(int x, int y, int w, int h) {
        func_73734_a(x, y, x + w, y + h, -1441720284);
        this.field_146289_q.func_78261_a("?", x + w / 2 - 2, y + h / 2 - 4, -1643790);
    }

    private void drawLockedMiniProgressBar(int x, int y, int w, int h) {
        func_73734_a(x, y, x + w, y + h, -13617077);
        func_73734_a(x + 1, y + 1, x + w - 1, y + h - 1, -15394267);
    }

    private void drawLockedPercentLine(int x, int y, int w, String label) {
        this.field_146289_q.func_78261_a(label + " --", x, y - 10, -4668975);
        drawLockedMiniProgressBar(x, y, w, 8);
    }

    /**
     * Always draws four empty slots, so a locked card does not show its real LessonsMax.
     */
    private void drawLockedLessonPips(int x, int y) {
        for (int i = 0; i < 4; i++) {
            int px = x + i * 8;
            func_73734_a(px, y, px + 6, y + 6, -11116172);
            func_73734_a(px + 1, y + 1, px + 5, y + 5, -15262422);
        }
    }

    /**
     * Draws LOCK at 48% scale. The matrix is popped in finally and GL state reset, so a failure
     * during the text draw cannot leave the scale applied to later drawing.
     */
    private void drawLockedBadge(int x, int y) {
        GL11.glPushMatrix();
        try {
            GL11.glTranslatef((float) x, (float) y, 0.0F);
            GL11.glScalef(0.48F, 0.48F, 1.0F);
            this.field_146289_q.func_78261_a("LOCK", 0, 0, -9845);
        } catch (Throwable ignored) {
        } finally {
            try { GL11.glPopMatrix(); } catch (Throwable ignored) {}
            resetGuiGlState();
        }
    }

    /**
     * Draws a frame, then fills fillW = w * value / 100 one-pixel columns. Column i gets gradient
     * position i / (w - 1) across the full width, so a partly filled bar shows only the start of
     * the gradient. Example: w = 126 and value 50 give 63 columns, the last at t = 62 / 125, about
     * 0.50. A value of 0 stops after the frame.
     */
    private void drawProgressGradientBar(int x, int y, int w, int h, int value) {
        int safe = clamp(value);
        func_73734_a(x, y, x + w, y + h, -13613205);
        func_73734_a(x + 1, y + 1, x + w - 1, y + h - 1, -15260097);
        int fillW = (w * safe) / 100;
        if (fillW <= 0) return;
        for (int i = 0; i < fillW; i++) {
            float t = w <= 1 ? 1.0F : (float) i / (float) (w - 1);
            func_73734_a(x + i, y, x + i + 1, y + h, getStarGradientColor(t, i));
        }
    }

    /**
     * Splits t into three ranges at 0.34 and 0.68 and blends between fixed colours. The last range
     * blends toward an animated rainbow colour offset by offset * 3, so the right end of a full
     * bar shifts hue over time.
     */
    private int getStarGradientColor(float t, int offset) {
        if (t < 0.34F) return lerpColor(-7536722, -8394241, t / 0.34F);
        if (t < 0.68F) return lerpColor(-8394241, -19364, (t - 0.34F) / 0.34F);
        return lerpColor(-19364, getRainbowColor(offset * 3), (t - 0.68F) / 0.32F);
    }

    private void drawIconFrame(int x, int y, int w, int h) {
        func_73734_a(x, y, x + w, y + h, -15722454);
        func_73734_a(x + 2, y + 2, x + w - 2, y + h - 2, -13215088);
    }

    /**
     * visible = min(LessonsMax, 4), or 4 when LessonsMax is 0. filled = min(visible,
     * max(LessonsComplete, rank)), so the rank can fill slots that lesson counts do not. Example:
     * max 6, complete 1, rank 2 gives 4 slots with 2 filled. Filled slots get coloured borders and
     * a star glyph.
     */
    private void drawLessonPips(int x, int y, NBTTagCompound tag) {
        int done = Math.max(0, tag.func_74762_e("LessonsComplete"));
        int rank = HexMasterData.getRank(tag);
        int max = Math.max(0, tag.func_74762_e("LessonsMax"));
        int visible = max > 0 ? Math.min(max, 4) : 4;
        int filled = Math.min(visible, Math.max(done, rank));
        for (int i = 0; i < visible; i++) {
            int px = x + i * 8;
            boolean marked = i < filled;
            int border = marked ? getLessonStarSlotColor(i, visible) : -9534296;
            int inside = marked ? getLessonBoxFillColor(i, visible) : -15194304;
            func_73734_a(px, y, px + 6, y + 6, border);
            func_73734_a(px + 1, y + 1, px + 5, y + 5, inside);
            if (marked) this.field_146289_q.func_78261_a("\u2726", px - 1, y - 4, getLessonStarSlotColor(i, visible));
        }
    }

    /**
     * The last visible slot cycles through rainbow hues. Earlier slots pulse between two colours
     * chosen by index, each with its own phase from index * 37.
     */
    private int getLessonStarSlotColor(int index, int visible) {
        if (visible > 0 && index >= visible - 1) return getRainbowColor(index * 45);
        int pulse = getPulseStep(index * 37);
        if (index <= 0) return lerpColor(-8781927, -2555934, pulse / 100.0F);
        if (index == 1) return lerpColor(-10625793, -2557953, pulse / 100.0F);
        if (index == 2) return lerpColor(-24525, -4214, pulse / 100.0F);
        return -22541;
    }

    /**
     * The last visible slot always gets the same fill colour as the rainbow slot, whatever its
     * index; the others are chosen by index.
     */
    private int getLessonBoxFillColor(int index, int visible) {
        if (visible > 0 && index >= visible - 1) return -12561282;
        if (index <= 0) return -14397635;
        if (index == 1) return -14402216;
        if (index == 2) return -10535648;
        return -11782824;
    }

    /**
     * Maps a sine wave to 0..100: the phase advances 1 radian every 180 ms, and offset shifts it
     * by 0.05 radians per unit. A wave of -1 gives 0, 0 gives 50, and 1 gives 100. The cast
     * truncates.
     */
    private int getPulseStep(int offset) {
        double time = (double) System.currentTimeMillis() / 180.0D;
        double wave = Math.sin(time + (double) offset * 0.05D);
        return (int) ((wave + 1.0D) * 50.0D);
    }

    /**
     * Interpolates each ARGB channel separately after clamping t to 0..1. Masking with 0xFF
     * removes the sign extension from the arithmetic shift. Example: from 0xFF000000 to 0xFFFFFFFF
     * at t = 0.5 gives 127 in each colour channel, truncated from 127.5, while alpha stays 255.
     */
    private int lerpColor(int from, int to, float t) {
        if (t < 0.0F) t = 0.0F;
        if (t > 1.0F) t = 1.0F;
        int a1 = (from >> 24) & 0xFF;
        int r1 = (from >> 16) & 0xFF;
        int g1 = (from >> 8) & 0xFF;
        int b1 = from & 0xFF;
        int a2 = (to >> 24) & 0xFF;
        int r2 = (to >> 16) & 0xFF;
        int g2 = (to >> 8) & 0xFF;
        int b2 = to & 0xFF;
        int a = (int) ((float) a1 + ((float) a2 - (float) a1) * t);
        int r = (int) ((float) r1 + ((float) r2 - (float) r1) * t);
        int g = (int) ((float) g1 + ((float) g2 - (float) g1) * t);
        int b = (int) ((float) b1 + ((float) b2 - (float) b1) * t);
        return (a << 24) | (r << 16) | (g << 8) | b;
    }
    /**
     * The backing box stretches to the text width but never more than 116 px, plus 6 px of
     * padding.
     */
    private void drawRankUpReadyText(int x, int y) {
        String text = "Rank-Up Test Ready";
        func_73734_a(x - 2, y - 2, x + Math.min(116, this.field_146289_q.func_78256_a(text)) + 4, y + 11, 1158814251);
        drawGradientString(text, x, y, 0);
    }

    /**
     * Same push, scale and guaranteed pop pattern as drawLockedBadge, at 58% scale.
     */
    private void drawTestReadyBadge(int x, int y) {
        GL11.glPushMatrix();
        try {
            GL11.glTranslatef((float) x, (float) y, 0.0F);
            GL11.glScalef(0.58F, 0.58F, 1.0F);
            drawGradientString("TEST", 0, 0, 40);
        } catch (Throwable ignored) {
        } finally {
            try { GL11.glPopMatrix(); } catch (Throwable ignored) {}
            resetGuiGlState();
        }
    }

    /**
     * Draws one character at a time and advances by each character's width. Each character's
     * position t blends the first colour to the second over the first 45% of the string, then to
     * the third. Each character is then lightened toward -1 by up to 100 / 360, about 0.28,
     * following its own pulse phase.
     */
    private void drawGradientString(String text, int x, int y, int offset) {
        if (text == null) return;
        int drawX = x;
        for (int i = 0; i < text.length(); i++) {
            String part = text.substring(i, i + 1);
            float t = text.length() <= 1 ? 1.0F : (float) i / (float) (text.length() - 1);
            int color;
            if (t < 0.45F)
                color = lerpColor(-11939, -72, t / 0.45F);
            else
                color = lerpColor(-72, -8394241, (t - 0.45F) / 0.55F);
            int pulse = getPulseStep(offset + (i * 23));
            color = lerpColor(color, -1, pulse / 360.0F);
            this.field_146289_q.func_78261_a(part, drawX, y, color);
            drawX += this.field_146289_q.func_78256_a(part);
        }
    }

    /**
     * The rank name starts right after the width of the Rank: label. Mastered ranks are drawn in
     * rainbow colours; others use getRankColor.
     */
    private void drawRankLine(String rankName, int rank, int x, int y, boolean mastered) {
        String label = "Rank: ";
        this.field_146289_q.func_78261_a(label, x, y, -1576449);
        if (mastered) {
            drawRainbowString(rankName, x + this.field_146289_q.func_78256_a(label), y, 0);
        } else {
            this.field_146289_q.func_78261_a(rankName, x + this.field_146289_q.func_78256_a(label), y, getRankColor(rank));
        }
    }

    /**
     * Each character's hue is 28 degrees further along than the previous one, so the rainbow runs
     * across the word and moves over time.
     */
    private void drawRainbowString(String text, int x, int y, int offset) {
        if (text == null) return;
        int drawX = x;
        for (int i = 0; i < text.length(); i++) {
            String part = text.substring(i, i + 1);
            int color = getRainbowColor(offset + (i * 28));
            this.field_146289_q.func_78261_a(part, drawX, y, color);
            drawX += this.field_146289_q.func_78256_a(part);
        }
    }

    private void drawFittedStringWithShadow(String text, int x, int y, int maxWidth, int color) {
        this.field_146289_q.func_78261_a(fitToWidth(text, maxWidth), x, y, color);
    }

    /**
     * Text that already fits is returned as is. Otherwise one character is removed at a time until
     * text plus ... fits, but never below 3 characters. If it reaches 3 characters it is returned
     * without the ellipsis, even when still too wide.
     */
    private String fitToWidth(String text, int maxWidth) {
        if (text == null) return "";
        if (this.field_146289_q.func_78256_a(text) <= maxWidth) return text;
        String fitted = text;
        while (fitted.length() > 3 && this.field_146289_q.func_78256_a(fitted + "...") > maxWidth) {
            fitted = fitted.substring(0, fitted.length() - 1);
        }
        return fitted.length() <= 3 ? fitted : fitted + "...";
    }

    /**
     * Zero and negative ranks share one colour, ranks 1 to 3 get their own colours, and every rank
     * of 4 or more shares the last colour.
     */
    private int getRankColor(int rank) {
        if (rank <= 0) return -4205313;
        if (rank == 1) return -7536722;
        if (rank == 2) return -8394241;
        if (rank == 3) return -10386;
        return -22541;
    }

    /**
     * Hue advances one degree every 12 ms, so a full cycle takes 4320 ms; offset is in degrees.
     * The mask keeps the RGB bits and forces full alpha.
     */
    private int getRainbowColor(int offset) {
        float hue = ((System.currentTimeMillis() / 12L + offset) % 360L) / 360.0F;
        return 0xFF000000 | (Color.HSBtoRGB(hue, 0.82F, 1.0F) & 0x00FFFFFF);
    }

    /**
     * Draws centred COMPLETE text rotated -18 degrees about the given point. The matrix is always
     * popped in finally.
     */
    private void drawCompleteStamp(int centerX, int centerY, float scale) {
        try {
            GL11.glPushMatrix();
            GL11.glTranslatef((float) centerX, (float) centerY, 0.0F);
            GL11.glRotatef(-18.0F, 0.0F, 0.0F, 1.0F);
            GL11.glScalef(scale, scale, 1.0F);
            this.func_73732_a(this.field_146289_q, "COMPLETE", 0, 0, -52429);
        } catch (Throwable ignored) {
        } finally {
            try { GL11.glPopMatrix(); } catch (Throwable ignored) {}
            resetGuiGlState();
        }
    }

    /**
     * Returns an empty string when the point is on no card; callers treat that as no hit. Uses the
     * same layout as drawMasterGrid.
     */
    private String getMasterAt(int mouseX, int mouseY) {
        int startX = this.guiLeft + 10;
        int startY = this.guiTop + 50;
        int cardW = 66;
        int cardH = 34;
        int columns = 3;
        int maxVisible = Math.min(this.masterIds.size(), 12);
        for (int i = 0; i < maxVisible; i++) {
            int col = i % columns;
            int row = i / columns;
            int x = startX + col * (cardW + 4);
            int y = startY + row * (cardH + 5);
            if (mouseX >= x && mouseX < x + cardW && mouseY >= y && mouseY < y + cardH) {
                return this.masterIds.get(i);
            }
        }
        return "";
    }

    /**
     * LIVE, DUMMY, REF and INIT become single letters; any other source is shown in full with the
     * fallback colour.
     */
    private void drawPortraitSourceBadge(int x, int y, String source) {
        if (source == null || source.length() <= 0) return;
        String label = source;
        if ("LIVE".equals(source)) label = "L";
        else if ("DUMMY".equals(source)) label = "D";
        else if ("REF".equals(source)) label = "R";
        else if ("INIT".equals(source)) label = "I";
        int color = "LIVE".equals(source) ? -8978530 : ("DUMMY".equals(source) ? -8394241 : ("REF".equals(source) ? -10386 : -34953));
        func_73734_a(x - 1, y - 1, x + this.field_146289_q.func_78256_a(label) + 2, y + 8, -1441785814);
        this.field_146289_q.func_78261_a(label, x, y, color);
    }

    /**
     * Lookup order: prepare the caches for the current world, try a live world match (rate-limited
     * by the lookup cache), record any hit in the portrait cache, then fall back to a remembered
     * reference or rebuilt dummy. The REF and DUMMY sources are set inside
     * findCachedPortraitEntity; INIT means nothing was found.
     */
    private Entity findDisplayEntity(NBTTagCompound tag, String displayName) {
        this.lastPortraitSource = "INIT";
        refreshPortraitCachesForClientWorld();
        Entity live = findLiveEntityCached(tag, displayName);
        if (live != null) {
            rememberPortraitEntity(tag, displayName, live);
            this.lastPortraitSource = "LIVE";
            return live;
        }
        Entity cached = findCachedPortraitEntity(tag, displayName);
        if (cached != null) {
            return cached;
        }
        this.lastPortraitSource = "INIT";
        return null;
    }

    /**
     * An empty key cannot be cached, so such masters scan the world every call. A cache entry is
     * used only in the same dimension and while 0 <= age <= ttl; a negative age, from the clock
     * going backwards, counts as stale.
     */
    private Entity findLiveEntityCached(NBTTagCompound tag, String displayName) {
        String key = getPortraitCacheKey(tag, displayName);
        if (key.length() <= 0) {
            return findLiveEntity(tag, displayName);
        }

        long now = getClientWorldTime();
        int dimensionId = getClientDimensionId();
        try {
            LiveLookupCacheEntry cached = MASTER_LIVE_LOOKUP_CACHE.get(key);
            if (cached != null) {
                long age = now - cached.tick;
                boolean sameDimension = cached.dimensionId == dimensionId;
                boolean fresh = age >= 0L && age <= cached.ttlTicks;
                if (sameDimension && fresh) {
                    // A fresh cached miss returns null at once without scanning.
                    if (cached.entity == null) {
                        return null;
                    }
                    // A cached hit is reused only while its field_70128_L flag is false and its
                    // field_70170_p is still the client's current field_71441_e; otherwise the
                    // entry is dropped and the world scanned again.
                    if (!cached.entity.field_70128_L && cached.entity.field_70170_p == this.field_146297_k.field_71441_e) {
                        return cached.entity;
                    }
                }
                // Removing before the later put moves the key to the end of the insertion order,
                // so keys that are looked up again are trimmed last.
                MASTER_LIVE_LOOKUP_CACHE.remove(key);
            }
        } catch (Throwable ignored) {}

        Entity live = findLiveEntity(tag, displayName);
        // Misses are kept twice as long as hits, which limits scans for masters with no entity
        // nearby while letting found entities be rechecked sooner.
        int ttl = live == null ? LIVE_LOOKUP_MISS_TTL_TICKS : LIVE_LOOKUP_HIT_TTL_TICKS;
        MASTER_LIVE_LOOKUP_CACHE.put(key, new LiveLookupCacheEntry(live, now, ttl, dimensionId));
        trimLiveLookupCache();
        return live;
    }

    /**
     * Drops the earliest-inserted keys until at most 64 remain.
     */
    private void trimLiveLookupCache() {
        try {
            while (MASTER_LIVE_LOOKUP_CACHE.size() > LIVE_LOOKUP_CACHE_MAX) {
                Iterator<String> keys = MASTER_LIVE_LOOKUP_CACHE.keySet().iterator();
                if (!keys.hasNext()) {
                    return;
                }
                keys.next();
                keys.remove();
            }
        } catch (Throwable ignored) {}
    }

    /**
     * Runs the reset only when the world object or the dimension differs from the last call. The
     * live lookup cache is cleared, and every dummy is discarded with its failure flag so it is
     * rebuilt against the new world. Snapshots and remembered references are kept;
     * isRememberedPortraitStillLoaded rejects references left from the old world.
     */
    private void refreshPortraitCachesForClientWorld() {
        try {
            if (this.field_146297_k == null || this.field_146297_k.field_71441_e == null) {
                return;
            }
            int dimensionId = getClientDimensionId();
            if (lastClientWorldRef == this.field_146297_k.field_71441_e && lastClientDimensionId == dimensionId) {
                return;
            }

            lastClientWorldRef = this.field_146297_k.field_71441_e;
            lastClientDimensionId = dimensionId;
            MASTER_LIVE_LOOKUP_CACHE.clear();

            Iterator<Map.Entry<String, PortraitCacheEntry>> it = MASTER_PORTRAIT_CACHE.entrySet().iterator();
            while (it.hasNext()) {
                PortraitCacheEntry entry = it.next().getValue();
                if (entry == null) continue;
                entry.dummy = null;
                entry.dummyFailed = false;
            }
        } catch (Throwable ignored) {}
    }

    /**
     * Integer.MIN_VALUE stands for no world. It matches the initial lastClientDimensionId, so a
     * call before any world exists does not count as a change.
     */
    private int getClientDimensionId() {
        try {
            if (this.field_146297_k == null || this.field_146297_k.field_71441_e == null || this.field_146297_k.field_71441_e.field_73011_w == null) {
                return Integer.MIN_VALUE;
            }
            return this.field_146297_k.field_71441_e.field_73011_w.field_76574_g;
        } catch (Throwable ignored) {
            return Integer.MIN_VALUE;
        }
    }

    /**
     * Does nothing when caching is turned off or no key can be built. A new entry takes the entity
     * and the current time. An existing entry updates its reference and timestamps in place, which
     * keeps its insertion position.
     */
    private void rememberPortraitEntity(NBTTagCompound tag, String displayName, Entity entity) {
        if (!shouldUseCachedPortraits() || entity == null) return;
        String key = getPortraitCacheKey(tag, displayName);
        if (key.length() <= 0) return;
        long now = getClientWorldTime();
        PortraitCacheEntry entry = MASTER_PORTRAIT_CACHE.get(key);
        if (entry == null) {
            entry = new PortraitCacheEntry(entity, now);
            MASTER_PORTRAIT_CACHE.put(key, entry);
        } else {
            entry.entity = entity;
            entry.lastSeenTick = now;
            entry.lastUsedTick = now;
        }
        // The stored snapshot and class name change only when a new snapshot was captured. The old
        // dummy is dropped with them so the next rebuild uses the fresh data.
        NBTTagCompound snapshot = createEntitySnapshot(entity);
        if (snapshot != null) {
            entry.snapshot = snapshot;
            entry.entityClassName = entity.getClass().getName();
            entry.dummy = null;
            entry.dummyFailed = false;
        }
        trimPortraitCache(now, false);
    }

    /**
     * Runs the rate-limited trim first. A key missing from the map can be filled from PortraitNBT
     * sent with the master data. An expired entry is removed instead of used. A still-loaded
     * original entity (REF) is preferred over a rebuilt dummy.
     */
    private Entity findCachedPortraitEntity(NBTTagCompound tag, String displayName) {
        if (!shouldUseCachedPortraits()) return null;
        String key = getPortraitCacheKey(tag, displayName);
        if (key.length() <= 0) return null;
        long now = getClientWorldTime();
        trimPortraitCache(now, true);
        PortraitCacheEntry entry = MASTER_PORTRAIT_CACHE.get(key);
        if (entry == null) {
            entry = getServerPortraitEntry(tag, displayName, key, now);
        }
        if (entry == null) return null;
        // Expiry is measured from lastSeenTick, which is set only when an entry is created or the
        // entity is seen live. Using a cached portrait does not extend its life.
        if (isPortraitCacheExpired(entry, now)) {
            MASTER_PORTRAIT_CACHE.remove(key);
            return null;
        }
        Entity remembered = getRememberedPortraitReference(entry, tag, displayName);
        if (remembered != null) {
            entry.lastUsedTick = now;
            this.lastPortraitSource = "REF";
            return remembered;
        }
        Entity dummy = getOrCreateCachedDummy(entry);
        if (dummy != null) {
            entry.lastUsedTick = now;
            this.lastPortraitSource = "DUMMY";
            return dummy;
        }
        return null;
    }

    /**
     * The stored entity is accepted only if it is still in the current client world and one of its
     * names still matches the master. NPC and player sources need exact name equality.
     */
    private Entity getRememberedPortraitReference(PortraitCacheEntry entry, NBTTagCompound tag, String displayName) {
        if (entry == null || entry.entity == null) return null;
        try {
            Entity entity = entry.entity;
            if (!isRememberedPortraitStillLoaded(entity)) return null;
            ArrayList<String> wantedNames = buildWantedNames(tag, displayName);
            boolean strictExact = isMasterSourceType(tag, "npc") || isMasterSourceType(tag, "player");
            if (!entityMatchesAnyName(wantedNames, entity, strictExact)) return null;
            if (entity instanceof EntityLivingBase) {
                EntityLivingBase living = (EntityLivingBase) entity;
                // A living entity with a positive field_70725_aQ is rejected. An accepted one has
                // field_70737_aN set to 0 on the real entity before the portrait is drawn.
                if (living.field_70725_aQ > 0) return null;
                living.field_70737_aN = 0;
            }
            return entity;
        } catch (Throwable ignored) {}
        return null;
    }

    /**
     * Requires field_70128_L to be false and the entity to belong to the current world. It then
     * accepts the entity only if it is field_71439_g or is found in the player list or the entity
     * list. Any exception counts as not loaded.
     */
    private boolean isRememberedPortraitStillLoaded(Entity entity) {
        if (entity == null || this.field_146297_k == null || this.field_146297_k.field_71441_e == null) return false;
        try {
            if (entity.field_70128_L || entity.field_70170_p != this.field_146297_k.field_71441_e) return false;
        } catch (Throwable ignored) {
            return false;
        }

        // The remembered entity counts only while the client world still tracks it.
        try {
            if (entity == this.field_146297_k.field_71439_g) return true;
        } catch (Throwable ignored) {}

        try {
            List players = this.field_146297_k.field_71441_e.field_73010_i;
            if (players != null && players.contains(entity)) return true;
        } catch (Throwable ignored) {}

        try {
            List entities = this.field_146297_k.field_71441_e.field_72996_f;
            return entities != null && entities.contains(entity);
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Builds an entry only when the tag has both PortraitNBT and a non-empty PortraitEntityClass.
     * The entity reference stays null, so this entry can produce a portrait only through
     * getOrCreateCachedDummy.
     */
    private PortraitCacheEntry getServerPortraitEntry(NBTTagCompound tag, String displayName, String key, long now) {
        if (tag == null || key == null || key.length() <= 0) return null;
        try {
            if (!tag.func_74764_b("PortraitNBT") || !tag.func_74764_b("PortraitEntityClass")) return null;
            String entityClassName = tag.func_74779_i("PortraitEntityClass");
            if (entityClassName == null || entityClassName.length() <= 0) return null;
            NBTTagCompound snapshot = cloneCompound(tag.func_74775_l("PortraitNBT"));
            if (snapshot == null) return null;
            PortraitCacheEntry entry = new PortraitCacheEntry(null, now);
            entry.entityClassName = entityClassName;
            entry.snapshot = snapshot;
            entry.lastSeenTick = now;
            entry.lastUsedTick = now;
            entry.dummyFailed = false;
            MASTER_PORTRAIT_CACHE.put(key, entry);
            trimPortraitCache(now, false);
            return entry;
        } catch (Throwable ignored) {}
        return null;
    }

    /**
     * Reuses an existing dummy after clearing its field_70128_L. Once creation has failed,
     * dummyFailed stays set, and no further attempts are made until a world change or a new
     * snapshot clears it.
     */
    private Entity getOrCreateCachedDummy(PortraitCacheEntry entry) {
        if (entry == null || entry.snapshot == null || entry.entityClassName.length() <= 0) return null;
        if (entry.dummyFailed) return null;
        try {
            if (entry.dummy != null) {
                entry.dummy.field_70128_L = false;
                return entry.dummy;
            }

            if (this.field_146297_k == null || this.field_146297_k.field_71441_e == null) return null;
            // Loads the class by name without initialising it, and refuses classes that are not
            // Entity subclasses.
            Class clazz = Class.forName(entry.entityClassName, false, GuiHexMasters.class.getClassLoader());
            if (!Entity.class.isAssignableFrom(clazz)) {
                entry.dummyFailed = true;
                return null;
            }
            Object raw = null;
            try {
                // Tries a constructor taking a World first and falls back to a public no-argument
                // constructor. If both fail, the outer catch marks the entry as failed.
                raw = clazz.getConstructor(World.class).newInstance(this.field_146297_k.field_71441_e);
            } catch (Throwable ctorWorldFailed) {
                raw = clazz.getConstructor().newInstance();
            }
            if (!(raw instanceof Entity)) {
                entry.dummyFailed = true;
                return null;
            }

            Entity dummy = (Entity) raw;
            dummy.field_70170_p = this.field_146297_k.field_71441_e;
            applySnapshotToDummy(dummy, entry.snapshot);
            // field_70170_p is set again after the snapshot is applied, so the dummy ends up on
            // the current client world whatever the read methods did to it.
            dummy.field_70170_p = this.field_146297_k.field_71441_e;
            dummy.field_70128_L = false;
            // func_70107_b is called with zeros so the dummy's position no longer depends on the
            // snapshot.
            dummy.func_70107_b(0.0D, 0.0D, 0.0D);
            entry.dummy = dummy;
            return dummy;
        } catch (Throwable failed) {
            entry.dummyFailed = true;
            return null;
        }
    }

    /**
     * Each reader gets its own copy of the snapshot, so changes one reader makes to its tag cannot
     * affect the next. The named methods are found by reflection and skipped quietly when an
     * entity class does not declare them.
     */
    private void applySnapshotToDummy(Entity dummy, NBTTagCompound snapshot) {
        if (dummy == null || snapshot == null) return;
        invokeNbtMethod(dummy, "readSpawnData", cloneCompound(snapshot));
        invokeNbtMethod(dummy, "readEntityFromNBT", cloneCompound(snapshot));
        try { dummy.func_70020_e(cloneCompound(snapshot)); } catch (Throwable ignored) {}
        invokeNoArgMethod(dummy, "updateHitbox");
        invokeNoArgMethod(dummy, "updateClient");
        invokeNoArgMethod(dummy, "updateModel");
    }

    /**
     * Captures the full write from func_70109_d and, where available, writeSpawnData. When both
     * are non-empty, the spawn data is the base and keys it lacks are filled from the full write.
     * Example: spawn {Name} and full {Name, Pos} give Name from spawn and Pos from full. Otherwise
     * the non-empty one is used; null means neither produced anything.
     */
    private NBTTagCompound createEntitySnapshot(Entity entity) {
        if (entity == null) return null;
        NBTTagCompound full = null;
        NBTTagCompound spawn = null;
        try {
            full = new NBTTagCompound();
            entity.func_70109_d(full);
        } catch (Throwable ignoredNbt) {
            full = null;
        }
        try {
            spawn = new NBTTagCompound();
            if (!invokeNbtMethod(entity, "writeSpawnData", spawn) || isEmptyCompound(spawn)) {
                spawn = null;
            }
        } catch (Throwable ignoredSpawn) {
            spawn = null;
        }
        if (spawn != null && full != null && !isEmptyCompound(full)) {
            mergeMissingTags(spawn, full);
            return cloneCompound(spawn);
        }
        if (full != null && !isEmptyCompound(full)) return cloneCompound(full);
        if (spawn != null && !isEmptyCompound(spawn)) return cloneCompound(spawn);
        return null;
    }

    /**
     * Returns true only when a method with that name taking an NBTTagCompound was found in the
     * class hierarchy and ran without throwing.
     */
    private boolean invokeNbtMethod(Object target, String methodName, NBTTagCompound tag) {
        if (target == null || methodName == null || tag == null) return false;
        try {
            Method method = findMethod(target.getClass(), methodName, NBTTagCompound.class);
            if (method == null) return false;
            method.setAccessible(true);
            method.invoke(target, new Object[] { tag });
            return true;
        } catch (Throwable ignored) {}
        return false;
    }

    private boolean invokeNoArgMethod(Object target, String methodName) {
        if (target == null || methodName == null) return false;
        try {
            Method method = findMethod(target.getClass(), methodName);
            if (method == null) return false;
            method.setAccessible(true);
            method.invoke(target, new Object[0]);
            return true;
        } catch (Throwable ignored) {}
        return false;
    }

    /**
     * Keys already in target are left alone. Missing keys receive copies of the source values, so
     * later changes to the merged tag do not reach source.
     */
    private void mergeMissingTags(NBTTagCompound target, NBTTagCompound source) {
        if (target == null || source == null) return;
        try {
            Set keys = source.func_150296_c();
            if (keys == null) return;
            Iterator it = keys.iterator();
            while (it.hasNext()) {
                Object rawKey = it.next();
                if (!(rawKey instanceof String)) continue;
                String key = (String) rawKey;
                if (target.func_74764_b(key)) continue;
                // A key that fails to copy is skipped and the others are still merged.
                try { target.func_74782_a(key, source.func_74781_a(key).func_74737_b()); } catch (Throwable ignored) {}
            }
        } catch (Throwable ignored) {}
    }

    /**
     * Walks from the given class up through its superclasses using getDeclaredMethod, so private
     * and protected methods are found too. The most specific declaration is returned.
     */
    private Method findMethod(Class targetClass, String methodName, Class argClass) {
        Class current = targetClass;
        while (current != null) {
            try { return current.getDeclaredMethod(methodName, new Class[] { argClass }); } catch (Throwable ignored) {}
            current = current.getSuperclass();
        }
        return null;
    }

    private Method findMethod(Class targetClass, String methodName) {
        Class current = targetClass;
        while (current != null) {
            try { return current.getDeclaredMethod(methodName, new Class[0]); } catch (Throwable ignored) {}
            current = current.getSuperclass();
        }
        return null;
    }

    /**
     * If the key set cannot be read, a compound whose text form has at most two characters, such
     * as {}, counts as empty.
     */
    private boolean isEmptyCompound(NBTTagCompound tag) {
        if (tag == null) return true;
        try { return tag.func_150296_c().isEmpty(); } catch (Throwable ignored) {}
        return tag.toString().length() <= 2;
    }

    /**
     * If copying throws, the same instance is returned, so a caller may then share the tag instead
     * of holding a copy.
     */
    private NBTTagCompound cloneCompound(NBTTagCompound tag) {
        if (tag == null) return null;
        try {
            return (NBTTagCompound) tag.func_74737_b();
        } catch (Throwable ignored) {}
        return tag;
    }

    /**
     * Caching is enabled when the configured maximum is positive, and assumed enabled when the
     * setting cannot be read.
     */
    private boolean shouldUseCachedPortraits() {
        try { return ModConfig.masterPortraitCacheMaxEntries > 0; } catch (Throwable ignored) {}
        return true;
    }

    /**
     * The default is 6000 steps, about five minutes at 50 ms each. A configured value below 20 is
     * raised to 20.
     */
    private boolean isPortraitCacheExpired(PortraitCacheEntry entry, long now) {
        if (entry == null) return true;
        int ttl = 20 * 300;
        try { ttl = Math.max(20, ModConfig.masterPortraitCacheTtlTicks); } catch (Throwable ignored) {}
        return now - entry.lastSeenTick > ttl;
    }

    /**
     * A configured maximum of 0 or less empties the cache. Periodic calls run at most once every
     * 100 steps, about 5 s, while non-periodic calls always run. Expired entries go first, then
     * the earliest-inserted ones until the size fits. Example: max 24 with 26 live entries removes
     * the two oldest keys.
     */
    private void trimPortraitCache(long now, boolean periodicOnly) {
        int max = 24;
        try { max = Math.max(0, ModConfig.masterPortraitCacheMaxEntries); } catch (Throwable ignored) {}
        if (max <= 0) {
            MASTER_PORTRAIT_CACHE.clear();
            return;
        }
        if (periodicOnly && lastPortraitCacheTrimTick >= 0L && now - lastPortraitCacheTrimTick < 100L) return;
        lastPortraitCacheTrimTick = now;
        try {
            Iterator<Map.Entry<String, PortraitCacheEntry>> it = MASTER_PORTRAIT_CACHE.entrySet().iterator();
            while (it.hasNext()) {
                PortraitCacheEntry entry = it.next().getValue();
                if (entry == null || isPortraitCacheExpired(entry, now)) {
                    it.remove();
                }
            }
            while (MASTER_PORTRAIT_CACHE.size() > max) {
                Iterator<String> keys = MASTER_PORTRAIT_CACHE.keySet().iterator();
                if (!keys.hasNext()) return;
                keys.next();
                keys.remove();
            }
        } catch (Throwable ignored) {}
    }

    /**
     * Builds sourceType:name in lower case, with section-sign codes stripped and spaces trimmed;
     * SourceName is preferred over the display name. Example: SourceType NPC and SourceName "
     * Elder " give npc:elder. With no usable name the key is empty and callers skip the cache.
     */
    private String getPortraitCacheKey(NBTTagCompound tag, String displayName) {
        String sourceType = tag == null ? "" : tag.func_74779_i("SourceType");
        String sourceName = tag == null ? "" : tag.func_74779_i("SourceName");
        String wanted = sourceName == null || sourceName.length() <= 0 ? displayName : sourceName;
        wanted = stripCodes(wanted).trim().toLowerCase();
        sourceType = stripCodes(sourceType).trim().toLowerCase();
        if (wanted.length() <= 0) return "";
        return sourceType + ":" + wanted;
    }

    /**
     * Steps are 50 ms slices of wall-clock time, not the world's own timer, so the cache timings
     * keep running while the game is paused.
     */
    private long getClientWorldTime() {
        return System.currentTimeMillis() / 50L;
    }
    /**
     * Scans field_71439_g, then the world's player list, then its full entity list, and returns
     * the first entity whose names match. NPC masters skip both player passes and any EntityPlayer
     * in the last pass. Player masters accept only EntityPlayer instances in the last pass. Both
     * use exact matching, while other source types also accept containment matches.
     */
    private Entity findLiveEntity(NBTTagCompound tag, String displayName) {
        if (this.field_146297_k == null || this.field_146297_k.field_71441_e == null) return null;
        ArrayList<String> wantedNames = buildWantedNames(tag, displayName);
        if (wantedNames.isEmpty()) return null;
        boolean sourceIsPlayer = isMasterSourceType(tag, "player");
        boolean sourceIsNpc = isMasterSourceType(tag, "npc");

        // NPC masters are never matched against players.
        if (!sourceIsNpc) {
            if (entityMatchesAnyName(wantedNames, this.field_146297_k.field_71439_g, sourceIsPlayer)) {
                return this.field_146297_k.field_71439_g;
            }

            try {
                List players = this.field_146297_k.field_71441_e.field_73010_i;
                for (int i = 0; i < players.size(); i++) {
                    Object obj = players.get(i);
                    if (obj instanceof Entity && entityMatchesAnyName(wantedNames, (Entity) obj, sourceIsPlayer)) {
                        return (Entity) obj;
                    }
                }
            } catch (Throwable ignored) {}
        }
        try {
            List entities = this.field_146297_k.field_71441_e.field_72996_f;
            for (int i = 0; i < entities.size(); i++) {
                Object obj = entities.get(i);
                if (!(obj instanceof Entity)) continue;
                Entity entity = (Entity) obj;
                if (sourceIsNpc && entity instanceof EntityPlayer) continue;
                if (sourceIsPlayer && !(entity instanceof EntityPlayer)) continue;
                if (entityMatchesAnyName(wantedNames, entity, sourceIsNpc || sourceIsPlayer)) return entity;
            }
        } catch (Throwable ignored) {}
        return null;
    }

    /**
     * The stored type is compared after stripping codes, trimming and lower-casing, so NPC and npc
     * both count as npc.
     */
    private boolean isMasterSourceType(NBTTagCompound tag, String expectedType) {
        if (tag == null || expectedType == null) return false;
        String sourceType = tag.func_74779_i("SourceType");
        sourceType = stripCodes(sourceType).trim().toLowerCase();
        return expectedType.equals(sourceType);
    }

    /**
     * Collects SourceName, DisplayName and the passed display name in that order, each normalised,
     * with empty and duplicate values dropped.
     */
    private ArrayList<String> buildWantedNames(NBTTagCompound tag, String displayName) {
        ArrayList<String> names = new ArrayList<String>();
        if (tag != null) {
            addWantedName(names, tag.func_74779_i("SourceName"));
            addWantedName(names, tag.func_74779_i("DisplayName"));
        }
        addWantedName(names, displayName);
        return names;
    }

    private void addWantedName(ArrayList<String> names, String value) {
        String clean = normalizeNameForMatch(value);
        if (clean.length() <= 0) return;
        if (!names.contains(clean)) names.add(clean);
    }

    /**
     * Succeeds on the first wanted name and candidate pair that matches. strictExact turns off the
     * containment rule of namesMatchNormalized.
     */
    private boolean entityMatchesAnyName(ArrayList<String> wantedNames, Entity entity, boolean strictExact) {
        if (entity == null || wantedNames == null || wantedNames.isEmpty()) return false;
        ArrayList<String> candidates = getEntityCandidateNames(entity);
        if (candidates.isEmpty()) return false;
        for (int i = 0; i < wantedNames.size(); i++) {
            String wanted = wantedNames.get(i);
            for (int j = 0; j < candidates.size(); j++) {
                String candidate = candidates.get(j);
                if (strictExact) {
                    if (namesMatchNormalizedExact(wanted, candidate)) return true;
                } else {
                    if (namesMatchNormalized(wanted, candidate)) return true;
                }
            }
        }
        return false;
    }

    /**
     * Gathers every name an entity might expose: values from a display object, the entity's own
     * name methods, and name fields on display, advanced and linkedData objects, all found by
     * reflection. Each value is normalised and added only once, in this order.
     */
    private ArrayList<String> getEntityCandidateNames(Entity entity) {
        ArrayList<String> names = new ArrayList<String>();
        if (entity == null) return names;
        addCandidateName(names, getCustomNpcDisplayName(entity));
        addCandidateName(names, getCustomNpcDisplayTitle(entity));
        try { addCandidateName(names, entity.func_70005_c_()); } catch (Throwable ignored) {}
        addCandidateName(names, callStringMethod(entity, "getEntityName"));
        addCandidateName(names, callStringMethod(entity, "getName"));
        addCandidateName(names, callStringMethod(entity, "getCustomNameTag"));
        addCandidateName(names, callStringMethod(entity, "func_70005_c_"));
        addCandidateNamesFromObject(names, getFieldValue(entity, "display"));
        addCandidateNamesFromObject(names, getFieldValue(entity, "advanced"));
        addCandidateNamesFromObject(names, getFieldValue(entity, "linkedData"));
        return names;
    }

    /**
     * Reads string fields first and then public getters on the object. Values that are missing or
     * not strings add nothing.
     */
    private void addCandidateNamesFromObject(ArrayList<String> names, Object target) {
        if (target == null) return;
        addCandidateName(names, getStringField(target, "name"));
        addCandidateName(names, getStringField(target, "title"));
        addCandidateName(names, getStringField(target, "displayName"));
        addCandidateName(names, getStringField(target, "linkedName"));
        addCandidateName(names, callStringMethod(target, "getName"));
        addCandidateName(names, callStringMethod(target, "getTitle"));
        addCandidateName(names, callStringMethod(target, "getDisplayName"));
    }

    private void addCandidateName(ArrayList<String> names, String value) {
        String clean = normalizeNameForMatch(value);
        if (clean.length() <= 0) return;
        if (!names.contains(clean)) names.add(clean);
    }

    /**
     * Returns the first gathered candidate, which is the display-object name when one exists, or
     * an empty string.
     */
    private String getEntityName(Entity entity) {
        ArrayList<String> names = getEntityCandidateNames(entity);
        if (!names.isEmpty()) return names.get(0);
        return "";
    }

    /**
     * Prefers the display object's name field and falls back to its getName method. Returns an
     * empty string when neither gives text.
     */
    private String getCustomNpcDisplayName(Entity entity) {
        try {
            Object display = getFieldValue(entity, "display");
            if (display == null) return "";
            String name = getStringField(display, "name");
            if (name.length() > 0) return name;
            name = callStringMethod(display, "getName");
            return name.length() <= 0 ? "" : name;
        } catch (Throwable ignored) {}
        return "";
    }

    private String getCustomNpcDisplayTitle(Entity entity) {
        try {
            Object display = getFieldValue(entity, "display");
            if (display == null) return "";
            String title = getStringField(display, "title");
            if (title.length() > 0) return title;
            title = callStringMethod(display, "getTitle");
            return title.length() <= 0 ? "" : title;
        } catch (Throwable ignored) {}
        return "";
    }

    /**
     * Returns an empty string for a missing field, a non-string value or any failure, including a
     * null target.
     */
    private String getStringField(Object target, String fieldName) {
        try {
            Field field = findField(target.getClass(), fieldName);
            if (field == null) return "";
            field.setAccessible(true);
            Object value = field.get(target);
            return value instanceof String ? (String) value : "";
        } catch (Throwable ignored) {}
        return "";
    }

    /**
     * Uses getMethod, so only public methods are found, including inherited ones. Empty or
     * non-string results become an empty string.
     */
    private String callStringMethod(Object target, String methodName) {
        if (target == null) return "";
        try {
            Object value = target.getClass().getMethod(methodName, new Class[0]).invoke(target, new Object[0]);
            return value instanceof String && ((String) value).length() > 0 ? (String) value : "";
        } catch (Throwable ignored) {}
        return "";
    }

    private boolean namesMatch(String first, String second) {
        return namesMatchNormalized(normalizeNameForMatch(first), normalizeNameForMatch(second));
    }

    /**
     * Two names match when equal, or when both have at least 3 characters and one contains the
     * other. Example: elder matches elder mira, but ab never matches abc because ab is too short.
     */
    private boolean namesMatchNormalized(String first, String second) {
        if (namesMatchNormalizedExact(first, second)) return true;
        if (first == null || second == null || first.length() <= 0 || second.length() <= 0) return false;
        return first.length() >= 3
            && second.length() >= 3
            && (first.indexOf(second) >= 0 || second.indexOf(first) >= 0);
    }

    /**
     * Empty or null names never match, even each other.
     */
    private boolean namesMatchNormalizedExact(String first, String second) {
        if (first == null || second == null || first.length() <= 0 || second.length() <= 0) return false;
        return first.equals(second);
    }

    /**
     * Removes section-sign codes, lower-cases, removes ampersand codes and <...> tags, and turns
     * separators, brackets and other punctuation into spaces before collapsing runs of spaces.
     * Example: §6[Elder]_Mira-Sun! becomes elder mira sun.
     */
    private String normalizeNameForMatch(String value) {
        String raw = stripCodes(value).trim().toLowerCase();
        if (raw.length() <= 0) return "";
        raw = stripAmpColorCodes(raw);
        raw = raw.replaceAll("<[^>]*>", " ");
        raw = raw.replace('_', ' ');
        raw = raw.replace('-', ' ');
        raw = raw.replaceAll("[\\[\\]\\(\\){}]", " ");
        raw = raw.replaceAll("[^a-z0-9 ]", " ");
        raw = raw.replaceAll("\\s+", " ").trim();
        return raw;
    }

    /**
     * Drops every & together with the character after it, so tom & jerry becomes tom jerry. A
     * trailing & with nothing after it is kept.
     */
    private String stripAmpColorCodes(String value) {
        if (value == null) return "";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '&' && i + 1 < value.length()) {
                i++;
                continue;
            }
            sb.append(c);
        }
        return sb.toString();
    }

    /**
     * Same scheme for the section sign: the sign and the next character are dropped, and a sign at
     * the very end is kept.
     */
    private String stripCodes(String value) {
        if (value == null) return "";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '\u00A7' && i + 1 < value.length()) {
                i++;
                continue;
            }
            sb.append(c);
        }
        return sb.toString();
    }

    /**
     * Holds what a portrait can be rebuilt from: the last live entity reference, a lazily built
     * dummy, the NBT snapshot and the class name used to construct it. dummyFailed stops repeated
     * construction attempts. lastSeenTick drives expiry.
     */
    private static class PortraitCacheEntry {
        private Entity entity;
        private Entity dummy;
        private NBTTagCompound snapshot;
        private String entityClassName = "";
        private long lastSeenTick;
        private long lastUsedTick;
        private boolean dummyFailed;

        private PortraitCacheEntry(Entity entity, long tick) {
            this.entity = entity;
            this.lastSeenTick = tick;
            this.lastUsedTick = tick;
            this.entityClassName = entity == null ? "" : entity.getClass().getName();
        }
    }

    /**
     * Immutable record of one world scan. A null entity records a miss, and dimensionId ties the
     * result to the dimension it was scanned in.
     */
    private static class LiveLookupCacheEntry {
        private final Entity entity;
        private final long tick;
        private final int ttlTicks;
        private final int dimensionId;

        private LiveLookupCacheEntry(Entity entity, long tick, int ttlTicks, int dimensionId) {
            this.entity = entity;
            this.tick = tick;
            this.ttlTicks = ttlTicks;
            this.dimensionId = dimensionId;
        }
    }

    /**
     * Non-living entities are not drawn. Players go through the player preview, which freezes the
     * pose at yaw 0 and applies fixed rotations; other living entities use the bust preview with
     * the given yaw.
     */
    private void renderEntityPortrait(Entity entity, int boxX, int boxY, int boxW, int boxH, int scale, float yaw, float partialTicks) {
        if (!(entity instanceof EntityLivingBase)) return;
        if (entity instanceof EntityPlayer) {
            drawPlayerMasterPreview((EntityLivingBase) entity, boxX, boxY, boxW, boxH, scale, yaw);
            return;
        }
        drawFrozenBustPreview((EntityLivingBase) entity, boxX, boxY, boxW, boxH, scale, yaw, partialTicks);
    }

    /**
     * Saves every pose, motion and state field the freeze overwrites, plus the render manager's
     * field_78735_i, and puts them all back in finally. This way drawing a live player in the GUI
     * leaves the world entity as it was. The pushed flags make sure only the matrix and attribute
     * stacks actually pushed are popped.
     */
    private void drawPlayerMasterPreview(EntityLivingBase entity, int boxX, int boxY, int boxW, int boxH, int scale, float yaw) {
        if (entity == null) return;

        float oldRenderYawOffset = entity.field_70761_aq;
        float oldPrevRenderYawOffset = entity.field_70760_ar;
        float oldRotationYaw = entity.field_70177_z;
        float oldPrevRotationYaw = entity.field_70126_B;
        float oldRotationPitch = entity.field_70125_A;
        float oldPrevRotationPitch = entity.field_70127_C;
        float oldRotationYawHead = entity.field_70759_as;
        float oldPrevRotationYawHead = entity.field_70758_at;
        float oldLimbSwing = entity.field_70754_ba;
        float oldLimbSwingAmount = entity.field_70721_aZ;
        float oldPrevLimbSwingAmount = entity.field_70722_aY;
        int oldHurtTime = entity.field_70737_aN;
        int oldDeathTime = entity.field_70725_aQ;
        double oldMotionX = entity.field_70159_w;
        double oldMotionY = entity.field_70181_x;
        double oldMotionZ = entity.field_70179_y;
        boolean oldSneaking = entity.func_70093_af();
        boolean oldSprinting = entity.func_70051_ag();
        boolean oldIsDead = entity.field_70128_L;
        float oldViewY = RenderManager.field_78727_a.field_78735_i;

        boolean matrixPushed = false;
        boolean attribPushed = false;

        resetGuiGlState();

        try {
            // Clears motion, limb swing, field_70737_aN, field_70725_aQ, sneaking and sprinting,
            // and faces the model at yaw 0, so the preview does not move with the player's live
            // animation.
            freezePlayerPreviewPose(entity, 0.0F);
            enableGuiScissor(boxX, boxY, boxW, boxH);
            GL11.glPushAttrib(GL11.GL_CURRENT_BIT | GL11.GL_LIGHTING_BIT | GL11.GL_DEPTH_BUFFER_BIT | GL11.GL_TRANSFORM_BIT
                | GL11.GL_ENABLE_BIT | GL11.GL_COLOR_BUFFER_BIT | GL11.GL_TEXTURE_BIT);
            attribPushed = true;
            GL11.glPushMatrix();
            matrixPushed = true;

            GL11.glEnable(GL11.GL_COLOR_MATERIAL);
            GL11.glEnable(GL11.GL_DEPTH_TEST);
            GL11.glDepthMask(true);
            GL11.glEnable(GL12.GL_RESCALE_NORMAL);
            // Anchors the feet below the box bottom, by an offset chosen from box height; a 19 px
            // box adds 13. z = 50 keeps the model in front of the panel fills.
            GL11.glTranslatef(boxX + boxW / 2, boxY + boxH + getPlayerPreviewAnchorYOffset(boxW, boxH), 50.0F);
            // A negative x scale combined with the 180 degree z rotation below flips only the y
            // axis, turning the model upright in the GUI's downward y space.
            GL11.glScalef(-scale, scale, scale);
            GL11.glRotatef(180.0F, 0.0F, 0.0F, 1.0F);
            // The lighting helper runs inside a 135 degree yaw turn that is undone straight after,
            // so the lights are placed at that angle while the model itself is not turned.
            GL11.glRotatef(135.0F, 0.0F, 1.0F, 0.0F);
            RenderHelper.func_74519_b();
            GL11.glRotatef(-135.0F, 0.0F, 1.0F, 0.0F);
            // Raises the model by the entity's field_70129_M.
            GL11.glTranslatef(0.0F, entity.field_70129_M, 0.0F);
            // field_78735_i is forced to 180 only for this call and restored in finally.
            RenderManager.field_78727_a.field_78735_i = 180.0F;
            // Renders with a fixed partial tick of 1.0, so interpolation uses the frozen current
            // values.
            RenderManager.field_78727_a.func_147940_a(entity, 0.0D, 0.0D, 0.0D, 0.0F, 1.0F);
            RenderHelper.func_74518_a();
        } catch (Throwable ignored) {
        } finally {
            entity.field_70761_aq = oldRenderYawOffset;
            entity.field_70760_ar = oldPrevRenderYawOffset;
            entity.field_70177_z = oldRotationYaw;
            entity.field_70126_B = oldPrevRotationYaw;
            entity.field_70125_A = oldRotationPitch;
            entity.field_70127_C = oldPrevRotationPitch;
            entity.field_70759_as = oldRotationYawHead;
            entity.field_70758_at = oldPrevRotationYawHead;
            entity.field_70754_ba = oldLimbSwing;
            entity.field_70721_aZ = oldLimbSwingAmount;
            entity.field_70722_aY = oldPrevLimbSwingAmount;
            entity.field_70737_aN = oldHurtTime;
            entity.field_70725_aQ = oldDeathTime;
            entity.field_70159_w = oldMotionX;
            entity.field_70181_x = oldMotionY;
            entity.field_70179_y = oldMotionZ;
            entity.func_70095_a(oldSneaking);
            entity.func_70031_b(oldSprinting);
            entity.field_70128_L = oldIsDead;
            try { RenderManager.field_78727_a.field_78735_i = oldViewY; } catch (Throwable ignored2) {}
            try { RenderHelper.func_74518_a(); } catch (Throwable ignored2) {}
            if (matrixPushed) try { GL11.glPopMatrix(); } catch (Throwable ignored2) {}
            if (attribPushed) try { GL11.glPopAttrib(); } catch (Throwable ignored2) {}
            try { GL11.glDisable(GL11.GL_SCISSOR_TEST); } catch (Throwable ignored2) {}
            resetGuiGlState();
        }
    }

    /**
     * Same resets as freezePreviewPose, kept separate for the player path; the caller passes yaw
     * 0.
     */
    private void freezePlayerPreviewPose(EntityLivingBase entity, float yaw) {
        entity.field_70159_w = 0.0D;
        entity.field_70181_x = 0.0D;
        entity.field_70179_y = 0.0D;
        entity.field_70754_ba = 0.0F;
        entity.field_70721_aZ = 0.0F;
        entity.field_70722_aY = 0.0F;
        entity.field_70737_aN = 0;
        entity.field_70725_aQ = 0;
        entity.func_70095_a(false);
        entity.func_70031_b(false);
        entity.field_70761_aq = yaw;
        entity.field_70760_ar = yaw;
        entity.field_70177_z = yaw;
        entity.field_70126_B = yaw;
        entity.field_70125_A = 0.0F;
        entity.field_70127_C = 0.0F;
        entity.field_70759_as = yaw;
        entity.field_70758_at = yaw;
    }

    /**
     * Boxes up to 24 px tall use 13, up to 36 use 18, and taller boxes use 22. The cards' 19 px
     * frames get 13 and the detail panel's 31 px frame gets 18.
     */
    private int getPlayerPreviewAnchorYOffset(int boxW, int boxH) {
        if (boxH <= 24) return 13;
        if (boxH <= 36) return 18;
        return 22;
    }

    /**
     * Same save, freeze, render and restore sequence as the player preview, with three
     * differences: name tags and titles are hidden for the draw, field_70128_L is forced false
     * while drawing, and the model is turned by the given yaw at z = 120 with the frame's
     * partialTicks.
     */
    private void drawFrozenBustPreview(EntityLivingBase entity, int boxX, int boxY, int boxW, int boxH, int scale, float yaw, float partialTicks) {
        if (entity == null) return;

        float oldRenderYawOffset = entity.field_70761_aq;
        float oldPrevRenderYawOffset = entity.field_70760_ar;
        float oldRotationYaw = entity.field_70177_z;
        float oldPrevRotationYaw = entity.field_70126_B;
        float oldRotationPitch = entity.field_70125_A;
        float oldPrevRotationPitch = entity.field_70127_C;
        float oldRotationYawHead = entity.field_70759_as;
        float oldPrevRotationYawHead = entity.field_70758_at;
        float oldLimbSwing = entity.field_70754_ba;
        float oldLimbSwingAmount = entity.field_70721_aZ;
        float oldPrevLimbSwingAmount = entity.field_70722_aY;
        int oldHurtTime = entity.field_70737_aN;
        int oldDeathTime = entity.field_70725_aQ;
        double oldMotionX = entity.field_70159_w;
        double oldMotionY = entity.field_70181_x;
        double oldMotionZ = entity.field_70179_y;
        boolean oldSneaking = entity.func_70093_af();
        boolean oldSprinting = entity.func_70051_ag();
        boolean oldIsDead = entity.field_70128_L;
        float oldViewY = RenderManager.field_78727_a.field_78735_i;
        PreviewNameState nameState = null;
        boolean matrixPushed = false;
        boolean attribPushed = false;
        resetGuiGlState();

        try {
            entity.field_70128_L = false;
            nameState = hidePreviewName(entity);
            freezePreviewPose(entity, yaw);
            enableGuiScissor(boxX, boxY, boxW, boxH);
            GL11.glPushAttrib(GL11.GL_CURRENT_BIT | GL11.GL_LIGHTING_BIT | GL11.GL_DEPTH_BUFFER_BIT | GL11.GL_TRANSFORM_BIT
                | GL11.GL_ENABLE_BIT | GL11.GL_COLOR_BUFFER_BIT | GL11.GL_TEXTURE_BIT);
            attribPushed = true;
            GL11.glPushMatrix();
            matrixPushed = true;
            GL11.glEnable(GL11.GL_COLOR_MATERIAL);
            GL11.glEnable(GL11.GL_DEPTH_TEST);
            GL11.glDepthMask(true);
            GL11.glEnable(GL12.GL_RESCALE_NORMAL);
            GL11.glTranslatef(boxX + (boxW / 2), boxY + boxH + getPreviewAnchorYOffset(boxW, boxH), 120.0F);
            GL11.glScalef(-scale, scale, scale);
            GL11.glRotatef(180.0F, 0.0F, 0.0F, 1.0F);
            GL11.glRotatef(yaw, 0.0F, 1.0F, 0.0F);
            RenderHelper.func_74519_b();
            RenderManager.field_78727_a.field_78735_i = 180.0F;
            RenderManager.field_78727_a.func_147940_a(entity, 0.0D, 0.0D, 0.0D, 0.0F, partialTicks);
            RenderHelper.func_74518_a();
        } catch (Throwable ignored) {
        } finally {
            entity.field_70761_aq = oldRenderYawOffset;
            entity.field_70760_ar = oldPrevRenderYawOffset;
            entity.field_70177_z = oldRotationYaw;
            entity.field_70126_B = oldPrevRotationYaw;
            entity.field_70125_A = oldRotationPitch;
            entity.field_70127_C = oldPrevRotationPitch;
            entity.field_70759_as = oldRotationYawHead;
            entity.field_70758_at = oldPrevRotationYawHead;
            entity.field_70754_ba = oldLimbSwing;
            entity.field_70721_aZ = oldLimbSwingAmount;
            entity.field_70722_aY = oldPrevLimbSwingAmount;
            entity.field_70737_aN = oldHurtTime;
            entity.field_70725_aQ = oldDeathTime;
            entity.field_70159_w = oldMotionX;
            entity.field_70181_x = oldMotionY;
            entity.field_70179_y = oldMotionZ;
            entity.func_70095_a(oldSneaking);
            entity.func_70031_b(oldSprinting);
            entity.field_70128_L = oldIsDead;
            restorePreviewName(entity, nameState);
            try { RenderManager.field_78727_a.field_78735_i = oldViewY; } catch (Throwable ignored2) {}
            try { RenderHelper.func_74518_a(); } catch (Throwable ignored2) {}
            if (matrixPushed) {
                try { GL11.glPopMatrix(); } catch (Throwable ignored2) {}
            }
            if (attribPushed) {
                try { GL11.glPopAttrib(); } catch (Throwable ignored2) {}
            }
            try { GL11.glDisable(GL11.GL_SCISSOR_TEST); } catch (Throwable ignored2) {}
            resetGuiGlState();
        }
    }

    private void freezePreviewPose(EntityLivingBase entity, float yaw) {
        entity.field_70159_w = 0.0D;
        entity.field_70181_x = 0.0D;
        entity.field_70179_y = 0.0D;
        entity.field_70754_ba = 0.0F;
        entity.field_70721_aZ = 0.0F;
        entity.field_70722_aY = 0.0F;
        entity.field_70737_aN = 0;
        entity.field_70725_aQ = 0;
        entity.func_70095_a(false);
        entity.func_70031_b(false);
        entity.field_70761_aq = yaw;
        entity.field_70760_ar = yaw;
        entity.field_70177_z = yaw;
        entity.field_70126_B = yaw;
        entity.field_70125_A = 0.0F;
        entity.field_70127_C = 0.0F;
        entity.field_70759_as = yaw;
        entity.field_70758_at = yaw;
    }

    private int getPreviewAnchorYOffset(int boxW, int boxH) {
        // Vertical anchor below the box, chosen by box height.
        if (boxH <= 24) return 13;
        if (boxH <= 36) return 18;
        return 22;
    }

    /**
     * GL scissor coordinates are in window pixels measured from the bottom. GUI coordinates are
     * multiplied by the scale factor and y is flipped against field_71440_d. Example: factor 2, y
     * = 40, height 19 and field_71440_d 480 give scissorY = 480 - 118 = 362 and a 38 px tall
     * scissor area.
     */
    private void enableGuiScissor(int x, int y, int width, int height) {
        ScaledResolution scaled = new ScaledResolution(this.field_146297_k, this.field_146297_k.field_71443_c, this.field_146297_k.field_71440_d);
        int scaleFactor = scaled.func_78325_e();
        int scissorX = x * scaleFactor;
        int scissorY = this.field_146297_k.field_71440_d - ((y + height) * scaleFactor);
        int scissorW = width * scaleFactor;
        int scissorH = height * scaleFactor;
        GL11.glEnable(GL11.GL_SCISSOR_TEST);
        GL11.glScissor(scissorX, scissorY, scissorW, scissorH);
    }

    /**
     * Records each name-related value only when it can be read and sets a matching known flag. It
     * then blanks the always-render flag, the custom name tag, and the display object's showName,
     * title and overlayRenderTicks, so no label is drawn over the small preview.
     */
    private PreviewNameState hidePreviewName(Entity entity) {
        PreviewNameState state = new PreviewNameState();
        if (entity == null) return state;
        state.alwaysNameKnown = readBooleanMethod(entity, "getAlwaysRenderNameTag", state);
        invokeBooleanMethod(entity, "setAlwaysRenderNameTag", false);
        state.customNameKnown = readStringMethod(entity, "getCustomNameTag", state);
        invokeStringMethod(entity, "setCustomNameTag", "");
        Object display = getFieldValue(entity, "display");
        state.display = display;
        if (display != null) {
            state.showNameKnown = readIntField(display, "showName", state);
            state.titleKnown = readStringField(display, "title", state);
            state.overlayTicksKnown = readLongField(display, "overlayRenderTicks", state);
            setIntField(display, "showName", 0);
            setStringField(display, "title", "");
            setLongField(display, "overlayRenderTicks", 0L);
        }
        return state;
    }

    /**
     * Writes back only values whose known flag is set, so a field that could not be read is never
     * overwritten with a default.
     */
    private void restorePreviewName(Entity entity, PreviewNameState state) {
        if (entity == null || state == null) return;
        if (state.alwaysNameKnown) invokeBooleanMethod(entity, "setAlwaysRenderNameTag", state.alwaysName);
        if (state.customNameKnown) invokeStringMethod(entity, "setCustomNameTag", state.customName);
        if (state.display != null) {
            if (state.showNameKnown) setIntField(state.display, "showName", state.showName);
            if (state.titleKnown) setStringField(state.display, "title", state.title);
            if (state.overlayTicksKnown) setLongField(state.display, "overlayRenderTicks", state.overlayTicks);
        }
    }

    /**
     * Always stores into state.alwaysName whatever method name is given, so it is only meaningful
     * for the always-render getter.
     */
    private boolean readBooleanMethod(Entity entity, String methodName, PreviewNameState state) {
        try {
            Object value = entity.getClass().getMethod(methodName, new Class[0]).invoke(entity, new Object[0]);
            if (!(value instanceof Boolean)) return false;
            state.alwaysName = ((Boolean) value).booleanValue();
            return true;
        } catch (Throwable ignored) { return false; }
    }

    /**
     * Always stores into state.customName, pairing it with the custom name tag getter.
     */
    private boolean readStringMethod(Entity entity, String methodName, PreviewNameState state) {
        try {
            Object value = entity.getClass().getMethod(methodName, new Class[0]).invoke(entity, new Object[0]);
            if (!(value instanceof String)) return false;
            state.customName = (String) value;
            return true;
        } catch (Throwable ignored) { return false; }
    }

    /**
     * Looks up a public method taking a primitive boolean. Absence or failure is ignored.
     */
    private void invokeBooleanMethod(Entity entity, String methodName, boolean value) {
        try { entity.getClass().getMethod(methodName, new Class[] { Boolean.TYPE }).invoke(entity, new Object[] { Boolean.valueOf(value) }); }
        catch (Throwable ignored) {}
    }

    private void invokeStringMethod(Entity entity, String methodName, String value) {
        try { entity.getClass().getMethod(methodName, new Class[] { String.class }).invoke(entity, new Object[] { value }); }
        catch (Throwable ignored) {}
    }

    /**
     * Searches the class and its superclasses for the field. Returns null for a missing field, a
     * null target or any failure.
     */
    private Object getFieldValue(Object target, String fieldName) {
        try {
            Field field = findField(target.getClass(), fieldName);
            if (field == null) return null;
            field.setAccessible(true);
            return field.get(target);
        } catch (Throwable ignored) { return null; }
    }

    /**
     * Always stores into state.showName. Reading fails if the field cannot be read as an int.
     */
    private boolean readIntField(Object target, String fieldName, PreviewNameState state) {
        try {
            Field field = findField(target.getClass(), fieldName);
            if (field == null) return false;
            field.setAccessible(true);
            state.showName = field.getInt(target);
            return true;
        } catch (Throwable ignored) { return false; }
    }

    /**
     * Always stores into state.overlayTicks.
     */
    private boolean readLongField(Object target, String fieldName, PreviewNameState state) {
        try {
            Field field = findField(target.getClass(), fieldName);
            if (field == null) return false;
            field.setAccessible(true);
            state.overlayTicks = field.getLong(target);
            return true;
        } catch (Throwable ignored) { return false; }
    }

    /**
     * Always stores into state.title, and succeeds only for a non-null String value.
     */
    private boolean readStringField(Object target, String fieldName, PreviewNameState state) {
        try {
            Field field = findField(target.getClass(), fieldName);
            if (field == null) return false;
            field.setAccessible(true);
            Object value = field.get(target);
            if (!(value instanceof String)) return false;
            state.title = (String) value;
            return true;
        } catch (Throwable ignored) { return false; }
    }

    private void setIntField(Object target, String fieldName, int value) {
        try {
            Field field = findField(target.getClass(), fieldName);
            if (field == null) return;
            field.setAccessible(true);
            field.setInt(target, value);
        } catch (Throwable ignored) {}
    }

    private void setLongField(Object target, String fieldName, long value) {
        try {
            Field field = findField(target.getClass(), fieldName);
            if (field == null) return;
            field.setAccessible(true);
            field.setLong(target, value);
        } catch (Throwable ignored) {}
    }

    private void setStringField(Object target, String fieldName, String value) {
        try {
            Field field = findField(target.getClass(), fieldName);
            if (field == null) return;
            field.setAccessible(true);
            field.set(target, value);
        } catch (Throwable ignored) {}
    }

    /**
     * Returns the most specific declaration of the field name, searching upward through
     * superclasses, or null if no class in the chain declares it.
     */
    private Field findField(Class targetClass, String fieldName) {
        Class current = targetClass;
        while (current != null) {
            try { return current.getDeclaredField(fieldName); }
            catch (Throwable ignored) {}
            current = current.getSuperclass();
        }
        return null;
    }

    /**
     * Saved name state for one bust preview. Each known flag tells restorePreviewName whether its
     * paired value was actually read.
     */
    private static class PreviewNameState {
        private boolean alwaysNameKnown;
        private boolean alwaysName;
        private boolean customNameKnown;
        private String customName = "";
        private Object display;
        private boolean showNameKnown;
        private int showName;
        private boolean titleKnown;
        private String title = "";
        private boolean overlayTicksKnown;
        private long overlayTicks;
    }

    /**
     * Puts GL into the state the flat GUI fills and text expect: white colour, no lighting or
     * depth test, standard alpha blending, alpha test above 0.1 and 2D texturing on. Each step has
     * its own try, so one failing call does not skip the rest.
     */
    private void resetGuiGlState() {
        try {
            // Selects OpenGlHelper.field_77476_b and disables 2D texturing there, then switches to
            // field_77478_a, where texturing is enabled again further down.
            OpenGlHelper.func_77473_a(OpenGlHelper.field_77476_b);
            GL11.glDisable(GL11.GL_TEXTURE_2D);
            GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
        } catch (Throwable ignored) {}
        try {
            OpenGlHelper.func_77473_a(OpenGlHelper.field_77478_a);
        } catch (Throwable ignored) {}
        try {
            GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
        } catch (Throwable ignored) {}
        try { GL11.glDisable(GL11.GL_LIGHTING); } catch (Throwable ignored) {}
        try { GL11.glDisable(GL11.GL_COLOR_MATERIAL); } catch (Throwable ignored) {}
        try { GL11.glDisable(GL11.GL_DEPTH_TEST); } catch (Throwable ignored) {}
        try { GL11.glDepthMask(true); } catch (Throwable ignored) {}
        try { GL11.glEnable(GL11.GL_TEXTURE_2D); } catch (Throwable ignored) {}
        try {
            GL11.glEnable(GL11.GL_BLEND);
            GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
        } catch (Throwable ignored) {}
        try {
            GL11.glAlphaFunc(GL11.GL_GREATER, 0.1F);
            GL11.glEnable(GL11.GL_ALPHA_TEST);
        } catch (Throwable ignored) {}
        try { GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F); } catch (Throwable ignored) {}
    }


    /**
     * Reads the key set of the Masters compound and sorts it with String ordering, so cards appear
     * in case-sensitive id order, with uppercase letters before lowercase. A failure while reading
     * keys leaves the list empty.
     */
    private void loadIds() {
        this.masterIds.clear();
        NBTTagCompound masters = this.data.func_74775_l("Masters");
        try {
            Set keys = masters.func_150296_c();
            for (Object keyObj : keys) {
                if (keyObj != null) this.masterIds.add(String.valueOf(keyObj));
            }
        } catch (Throwable ignored) {}
        Collections.sort(this.masterIds);
    }

    /**
     * A null id gets a fresh empty compound. Other ids are read from the Masters compound of the
     * received data.
     */
    private NBTTagCompound getMasterTag(String id) {
        if (id == null) return new NBTTagCompound();
        return this.data.func_74775_l("Masters").func_74775_l(id);
    }

    /**
     * An empty DisplayName falls back to the id, and a null id falls back to Master.
     */
    private static String getDisplayName(NBTTagCompound tag, String id) {
        if (tag != null && tag.func_74764_b("DisplayName")) {
            String name = tag.func_74779_i("DisplayName");
            if (name != null && name.length() > 0) return name;
        }
        return id == null ? "Master" : id;
    }

    private static int getFriendship(NBTTagCompound tag) {
        if (tag == null) return 0;
        return clamp(tag.func_74762_e("Friendship"));
    }

    /**
     * An explicit Completion value is clamped to 0..100. Without one it is derived: rank 4 or more
     * gives 100, otherwise (rank * 100 + friendship) / 4 clamped. Example: rank 2 and friendship
     * 60 give (200 + 60) / 4 = 65.
     */
    private static int getCompletion(NBTTagCompound tag) {
        if (tag == null) return 0;
        if (!tag.func_74764_b("Completion")) {
            int rank = HexMasterData.getRank(tag);
            if (rank >= 4) return 100;
            return clamp((rank * 100 + getFriendship(tag)) / 4);
        }
        return clamp(tag.func_74762_e("Completion"));
    }

    /**
     * Mastered or a rank of 4 or more counts as complete.
     */
    private static boolean isComplete(NBTTagCompound tag) {
        return tag != null && (tag.func_74767_n("Mastered") || HexMasterData.getRank(tag) >= 4);
    }

    /**
     * A complete master never reports rank-up readiness, even when RankUpReady is set.
     */
    private static boolean isRankUpReady(NBTTagCompound tag) {
        return tag != null && !isComplete(tag) && tag.func_74767_n("RankUpReady");
    }

    /**
     * Takes the upper-cased first letter of up to two whitespace-separated words: elder mira sun
     * gives EM. Blank input gives ?.
     */
    private static String getInitials(String name) {
        if (name == null || name.trim().length() <= 0) return "?";
        String[] parts = name.trim().split("\\s+");
        String out = "";
        for (int i = 0; i < parts.length && out.length() < 2; i++) {
            if (parts[i].length() > 0) out += parts[i].substring(0, 1).toUpperCase();
        }
        return out.length() <= 0 ? "?" : out;
    }

    /**
     * Longer names keep max - 1 characters plus an ellipsis; with max 5, Archmage becomes Arch....
     * A max of 0 or less keeps no characters, giving just the ellipsis.
     */
    private static String shortName(String name, int max) {
        if (name == null) return "";
        if (name.length() <= max) return name;
        return name.substring(0, Math.max(0, max - 1)) + "...";
    }

    /**
     * Limits percentages to the 0..100 range.
     */
    private static int clamp(int value) {
        if (value < 0) return 0;
        if (value > 100) return 100;
        return value;
    }
}
