/*
 * Draws the socket station over a container it builds for itself, with two buttons whose ids are
 * that container's button constants. Before each frame it decides whether the opener tab shows.
 * When the tab is hidden, the catalyst slot is moved far off-screen and the Open button is hidden,
 * and the background skips any slot with a negative x. Clicks on visible buttons are passed on
 * with the container's field_75152_c and the button id, reaching the container's button hook.
 */
package com.example.examplemod.gui;

import com.example.examplemod.api.HexSocketAPI;

import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import net.minecraft.client.gui.GuiButton;
import net.minecraft.client.gui.inventory.GuiContainer;
import net.minecraft.entity.player.InventoryPlayer;
import net.minecraft.inventory.Slot;
import net.minecraft.item.ItemStack;

import org.lwjgl.input.Keyboard;

/** Screen of the socket station. The opener tab (catalyst slot + Open button) shows while Left Shift is held, or always in opener mode. */
@SideOnly(Side.CLIENT)
public class GuiHexSocketStation extends GuiContainer {

    private static final int CATALYST_X = 80;
    /**
     * Far-off x for the hidden catalyst slot; any negative x is also the background's signal to
     * skip that slot's frame.
     */
    private static final int HIDDEN_X = -2000;

    private final ContainerHexSocketStation station;
    private GuiButton socketButton;
    private GuiButton openButton;

    public GuiHexSocketStation(InventoryPlayer playerInv, boolean openerMode) {
        super(new ContainerHexSocketStation(playerInv, openerMode));
        // Kept with the subclass type so openerMode and the slot list can be read without a cast
        // each time.
        this.station = (ContainerHexSocketStation) this.field_147002_h;
        this.field_146999_f = 176;
        this.field_147000_g = 166;
    }

    public void func_73866_w_() {
        super.func_73866_w_();
        // The list is cleared before adding, so re-running this method leaves just the two
        // buttons.
        this.field_146292_n.clear();
        socketButton = new GuiButton(ContainerHexSocketStation.BUTTON_SOCKET,
                this.field_147003_i + 108, this.field_147009_r + 32, 56, 20, "Socket");
        openButton = new GuiButton(ContainerHexSocketStation.BUTTON_OPEN,
                this.field_147003_i + 108, this.field_147009_r + 54, 56, 20, "Open");
        this.field_146292_n.add(socketButton);
        this.field_146292_n.add(openButton);
        // Runs once here so the tab is already in the right state before the first frame.
        updateOpenerTab();
    }

    private boolean isOpenerVisible() {
        return station.openerMode || Keyboard.isKeyDown(Keyboard.KEY_LSHIFT);
    }

    private void updateOpenerTab() {
        boolean opener = isOpenerVisible();
        Slot catalyst = (Slot) station.field_75151_b.get(ContainerHexSocketStation.SLOT_CATALYST);
        // The slot stays in the container with its contents; only its x changes, which puts it
        // outside the drawn area.
        catalyst.field_75223_e = opener ? CATALYST_X : HIDDEN_X;
        if (openButton != null) openButton.field_146125_m = opener;
    }

    public void func_73863_a(int mouseX, int mouseY, float partialTicks) {
        // Runs before drawing, so pressing or releasing Left Shift shows or hides the tab on the
        // next frame.
        updateOpenerTab();
        super.func_73863_a(mouseX, mouseY, partialTicks);
    }

    protected void func_146284_a(GuiButton button) {
        // Hidden buttons are ignored here, so this method sends no Open action while the tab is
        // hidden.
        if (button == null || !button.field_146125_m) return;
        this.field_146297_k.field_71442_b.func_78756_a(this.field_147002_h.field_75152_c, button.field_146127_k);
    }

    protected void func_146976_a(float partialTicks, int mouseX, int mouseY) {
        int x = this.field_147003_i;
        int y = this.field_147009_r;
        func_73733_a(x, y, x + this.field_146999_f, y + this.field_147000_g, 0xF0241432, 0xF0120A1C);
        func_73734_a(x, y, x + this.field_146999_f, y + 1, 0xFFB46BFF);
        func_73734_a(x, y + this.field_147000_g - 1, x + this.field_146999_f, y + this.field_147000_g, 0xFFB46BFF);

        for (int i = 0; i < station.field_75151_b.size(); i++) {
            Slot slot = (Slot) station.field_75151_b.get(i);
            // A negative x marks the hidden catalyst slot, which gets no frame.
            if (slot.field_75223_e < 0) continue;
            int sx = x + slot.field_75223_e;
            int sy = y + slot.field_75221_f;
            // Positions 0-2 are the station slots and get the bright border; the player slots get
            // the dark one.
            func_73734_a(sx - 1, sy - 1, sx + 17, sy + 17, i < 3 ? 0xFF8A58FF : 0xFF3A2A4A);
            func_73734_a(sx, sy, sx + 16, sy + 16, 0xFF1A1024);
        }
    }

    protected void func_146979_b(int mouseX, int mouseY) {
        this.field_146289_q.func_78276_b(isOpenerVisible() ? "Socket Opener" : "Hex Socket Station", 8, 6, 0xE8D8FF);
        this.field_146289_q.func_78276_b("Item", 22, 24, 0xA890C8);
        this.field_146289_q.func_78276_b("Orb", 78, 24, 0xA890C8);

        ItemStack host = ((Slot) station.field_75151_b.get(ContainerHexSocketStation.SLOT_ITEM)).func_75211_c();
        String info;
        if (host == null) {
            info = "Put in an item";
        } else if (HexSocketAPI.getSocketsMax(host) == 0) {
            info = "Cannot take sockets";
        } else {
            // A negative maximum prints the infinity sign, matching the container, which sets no
            // limit for such items. E.g. 1 filled, 2 open and max 3 reads "Sockets 1/2 (max 3)".
            int max = HexSocketAPI.getSocketsMax(host);
            info = "Sockets " + HexSocketAPI.getSocketsFilled(host) + "/" + HexSocketAPI.getSocketsOpen(host)
                    + " (max " + (max < 0 ? "\u221e" : String.valueOf(max)) + ")";
        }
        this.field_146289_q.func_78276_b(info, 8, 74, 0xD8C8F0);
        if (!isOpenerVisible()) this.field_146289_q.func_78276_b("Hold Left Shift: opener", 8, 60, 0x8070A0);
    }
}
