// Stand-in for Minecraft 1.7.10, not the real class: only what HexColorText uses.
package net.minecraft.client.gui;

import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.RenderHelper;
import net.minecraft.client.renderer.entity.RenderItem;
import net.minecraftforge.client.event.GuiScreenEvent.ActionPerformedEvent;
import net.minecraftforge.client.event.GuiScreenEvent.InitGuiEvent;
import net.minecraftforge.common.MinecraftForge;
import org.lwjgl.input.Keyboard;
import org.lwjgl.input.Mouse;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;

public class GuiScreen extends Gui {
    protected static RenderItem field_146296_j = new RenderItem();
    public Minecraft field_146297_k;
    public int field_146294_l;
    public int field_146295_m;
    protected List field_146292_n = new ArrayList();
    protected FontRenderer field_146289_q;
    private GuiButton field_146290_a;
    private int eventButton;
    private long lastMouseEvent;

    public void func_73863_a(int mouseX, int mouseY, float partialTicks) {
        for (int i = 0; i < field_146292_n.size(); ++i) ((GuiButton) field_146292_n.get(i)).func_146112_a(field_146297_k, mouseX, mouseY);
    }

    protected void func_73869_a(char typedChar, int keyCode) {
        // Minecraft also calls setIngameFocus after closing the screen, grabbing the mouse back
        // for the game; this stub only closes it.
        if (keyCode == 1) field_146297_k.func_147108_a(null);
    }

    public static void func_146275_d(String text) {
        try {
            Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(text), null);
        } catch (Exception ignored) {
        }
    }

    protected void func_73864_a(int mouseX, int mouseY, int mouseButton) {
        if (mouseButton != 0) return;
        for (int i = 0; i < field_146292_n.size(); ++i) {
            GuiButton button = (GuiButton) field_146292_n.get(i);
            if (button.func_146116_c(field_146297_k, mouseX, mouseY)) {
                ActionPerformedEvent.Pre event = new ActionPerformedEvent.Pre(this, button, field_146292_n);
                if (MinecraftForge.EVENT_BUS.post(event)) break;
                field_146290_a = event.button;
                // Minecraft plays the button's press sound just before this call; the stub plays
                // none.
                func_146284_a(event.button);
                if (equals(field_146297_k.field_71462_r)) MinecraftForge.EVENT_BUS.post(new ActionPerformedEvent.Post(this, event.button, field_146292_n));
            }
        }
    }

    protected void func_146286_b(int mouseX, int mouseY, int state) {
        if (field_146290_a != null && state == 0) {
            field_146290_a.func_146118_a(mouseX, mouseY);
            field_146290_a = null;
        }
    }

    protected void func_146273_a(int mouseX, int mouseY, int clickedMouseButton, long timeSinceLastClick) {}

    protected void func_146284_a(GuiButton button) {}

    public void func_146280_a(Minecraft mc, int width, int height) {
        field_146297_k = mc;
        field_146289_q = mc.field_71466_p;
        field_146294_l = width;
        field_146295_m = height;
        if (!MinecraftForge.EVENT_BUS.post(new InitGuiEvent.Pre(this, field_146292_n))) {
            field_146292_n.clear();
            func_73866_w_();
        }
        MinecraftForge.EVENT_BUS.post(new InitGuiEvent.Post(this, field_146292_n));
    }

    public void func_73866_w_() {}

    public void func_146269_k() {
        if (Mouse.isCreated()) while (Mouse.next()) func_146274_d();
        if (Keyboard.isCreated()) while (Keyboard.next()) func_146282_l();
    }

    public void func_146274_d() {
        int x = Mouse.getEventX() * field_146294_l / field_146297_k.field_71443_c;
        int y = field_146295_m - Mouse.getEventY() * field_146295_m / field_146297_k.field_71440_d - 1;
        int button = Mouse.getEventButton();
        if (Mouse.getEventButtonState()) {
            eventButton = button;
            lastMouseEvent = Minecraft.func_71386_F();
            func_73864_a(x, y, eventButton);
        } else if (button != -1) {
            eventButton = -1;
            func_146286_b(x, y, button);
        } else if (eventButton != -1 && lastMouseEvent > 0L) {
            func_146273_a(x, y, eventButton, Minecraft.func_71386_F() - lastMouseEvent);
        }
    }

    public void func_146282_l() {
        if (Keyboard.getEventKeyState()) func_73869_a(Keyboard.getEventCharacter(), Keyboard.getEventKey());
    }

    public void func_73876_c() {}

    public void func_146281_b() {}

    public void func_146276_q_() {
        // With no world this fills a flat grey rectangle; Minecraft tiles the options background
        // texture, tinted to the same grey.
        if (field_146297_k != null && field_146297_k.field_71441_e != null) func_73733_a(0, 0, field_146294_l, field_146295_m, -1072689136, -804253680);
        else func_73734_a(0, 0, field_146294_l, field_146295_m, 0xFF404040);
    }

    protected void drawHoveringText(List textLines, int x, int y, FontRenderer font) {
        if (textLines.isEmpty()) return;
        GL11.glDisable(GL12.GL_RESCALE_NORMAL);
        RenderHelper.func_74518_a();
        GL11.glDisable(GL11.GL_LIGHTING);
        GL11.glDisable(GL11.GL_DEPTH_TEST);
        int width = 0;
        for (Object line : textLines) width = Math.max(width, font.func_78256_a((String) line));
        int left = x + 12, top = y - 12, height = 8;
        if (textLines.size() > 1) height += 2 + (textLines.size() - 1) * 10;
        if (left + width > field_146294_l) left -= 28 + width;
        if (top + height + 6 > field_146295_m) top = field_146295_m - height - 6;
        // Minecraft also raises field_146296_j's zLevel to 300 here and resets it to 0 at the end;
        // this stub leaves it alone.
        field_73735_i = 300.0F;
        int bg = -267386864;
        func_73733_a(left - 3, top - 4, left + width + 3, top - 3, bg, bg);
        func_73733_a(left - 3, top + height + 3, left + width + 3, top + height + 4, bg, bg);
        func_73733_a(left - 3, top - 3, left + width + 3, top + height + 3, bg, bg);
        func_73733_a(left - 4, top - 3, left - 3, top + height + 3, bg, bg);
        func_73733_a(left + width + 3, top - 3, left + width + 4, top + height + 3, bg, bg);
        int borderTop = 1347420415, borderBottom = (borderTop & 16711422) >> 1 | borderTop & -16777216;
        func_73733_a(left - 3, top - 3 + 1, left - 3 + 1, top + height + 3 - 1, borderTop, borderBottom);
        func_73733_a(left + width + 2, top - 3 + 1, left + width + 3, top + height + 3 - 1, borderTop, borderBottom);
        func_73733_a(left - 3, top - 3, left + width + 3, top - 3 + 1, borderTop, borderTop);
        func_73733_a(left - 3, top + height + 2, left + width + 3, top + height + 3, borderBottom, borderBottom);
        for (int i = 0; i < textLines.size(); ++i) {
            font.func_78261_a((String) textLines.get(i), left, top, -1);
            if (i == 0) top += 2;
            top += 10;
        }
        field_73735_i = 0.0F;
        GL11.glEnable(GL11.GL_LIGHTING);
        GL11.glEnable(GL11.GL_DEPTH_TEST);
        RenderHelper.func_74519_b();
        GL11.glEnable(GL12.GL_RESCALE_NORMAL);
    }

    public boolean func_73868_f() { return true; }

    public void func_73878_a(boolean result, int id) {}
}
