// Stand-in for Minecraft 1.7.10, not the real class: only what HexColorText uses.
package net.minecraft.client.gui.inventory;

import java.util.List;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.client.renderer.RenderHelper;
import net.minecraft.inventory.Container;
import net.minecraft.inventory.Slot;
import net.minecraft.item.ItemStack;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;

// Draws background, buttons, the items in its slots, the foreground layer, the stack on the cursor or the hovered item's
// tooltip; a click on a slot is a window click.
public abstract class GuiContainer extends GuiScreen {
    protected int field_146999_f = 176;
    protected int field_147000_g = 166;
    public Container field_147002_h;
    protected int field_147003_i;
    protected int field_147009_r;

    public GuiContainer(Container container) { field_147002_h = container; }

    public void func_73866_w_() {
        super.func_73866_w_();
        field_146297_k.field_71439_g.field_71070_bA = field_147002_h;
        field_147003_i = (field_146294_l - field_146999_f) / 2;
        field_147009_r = (field_146295_m - field_147000_g) / 2;
    }

    public void func_73863_a(int mouseX, int mouseY, float partialTicks) {
        func_146276_q_();
        func_146976_a(partialTicks, mouseX, mouseY);
        GL11.glDisable(GL12.GL_RESCALE_NORMAL);
        RenderHelper.func_74518_a();
        GL11.glDisable(GL11.GL_LIGHTING);
        GL11.glDisable(GL11.GL_DEPTH_TEST);
        super.func_73863_a(mouseX, mouseY, partialTicks);
        RenderHelper.func_74520_c();
        GL11.glPushMatrix();
        GL11.glTranslatef(field_147003_i, field_147009_r, 0.0F);
        GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
        GL11.glEnable(GL12.GL_RESCALE_NORMAL);
        for (int i = 0; i < field_147002_h.field_75151_b.size(); ++i) {
            Slot slot = (Slot) field_147002_h.field_75151_b.get(i);
            ItemStack stack = slot.func_75211_c();
            // Only the item is drawn, with no stack count, damage bar or hovered-slot highlight,
            // all of which 1.7.10 adds.
            if (stack != null) field_146296_j.func_82406_b(field_146289_q, field_146297_k.func_110434_K(), stack, slot.field_75223_e, slot.field_75221_f);
        }
        RenderHelper.func_74518_a();
        func_146979_b(mouseX, mouseY);
        GL11.glPopMatrix();
        ItemStack cursor = field_146297_k.field_71439_g.field_71071_by.func_70445_o();
        Slot hovered = slotAt(mouseX, mouseY);
        if (cursor != null) field_146296_j.func_82406_b(field_146289_q, field_146297_k.func_110434_K(), cursor, mouseX - 8, mouseY - 8);
        else if (hovered != null && hovered.func_75216_d()) func_146285_a(hovered.func_75211_c(), mouseX, mouseY);
        GL11.glEnable(GL11.GL_LIGHTING);
        GL11.glEnable(GL11.GL_DEPTH_TEST);
        RenderHelper.func_74519_b();
    }

    protected void func_146979_b(int mouseX, int mouseY) {}

    // The item's tooltip lines (getTooltip), those after the name in grey, with the screen's font renderer.
    protected void func_146285_a(ItemStack stack, int x, int y) {
        List lines = stack.func_82840_a(field_146297_k.field_71439_g, false);
        // The name line gets no rarity colour and advanced tooltips are always off; 1.7.10
        // prefixes the rarity colour and passes the advancedItemTooltips setting.
        for (int i = 1; i < lines.size(); i++) lines.set(i, "\u00a77" + lines.get(i));
        drawHoveringText(lines, x, y, field_146289_q);
    }

    private Slot slotAt(int mouseX, int mouseY) {
        for (Object o : field_147002_h.field_75151_b) {
            Slot slot = (Slot) o;
            int x = mouseX - field_147003_i - slot.field_75223_e, y = mouseY - field_147009_r - slot.field_75221_f;
            if (x >= -1 && x < 17 && y >= -1 && y < 17) return slot;
        }
        return null;
    }

    protected void func_73864_a(int mouseX, int mouseY, int mouseButton) {
        super.func_73864_a(mouseX, mouseY, mouseButton);
        Slot slot = slotAt(mouseX, mouseY);
        // The mode is always 0 and a click outside every slot sends nothing; 1.7.10 sends mode 1
        // while shift is held and slot -999 outside the window.
        if (slot != null) field_146297_k.field_71442_b.func_78753_a(field_147002_h.field_75152_c, slot.field_75222_d, mouseButton, 0, field_146297_k.field_71439_g);
    }

    // Escape or the inventory key closes the screen and its window.
    protected void func_73869_a(char typedChar, int keyCode) {
        // Hotbar number keys, pick block and drop are ignored; 1.7.10 turns them into window
        // clicks on the hovered slot.
        if (keyCode == 1 || keyCode == field_146297_k.field_71474_y.field_151445_Q.func_151463_i()) field_146297_k.field_71439_g.func_71053_j();
    }

    protected abstract void func_146976_a(float partialTicks, int mouseX, int mouseY);

    public boolean func_73868_f() { return false; }
}
