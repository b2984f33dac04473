// Stand-in for Minecraft 1.7.10, not the real class: only what HexColorText uses.
package net.minecraft.client.renderer.tileentity;

import net.minecraft.block.Block;
import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.model.ModelSign;
import net.minecraft.init.Blocks;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.tileentity.TileEntitySign;
import net.minecraft.util.ResourceLocation;
import org.lwjgl.opengl.GL11;

public class TileEntitySignRenderer extends TileEntitySpecialRenderer {
    private static final ResourceLocation field_147513_b = new ResourceLocation("textures/entity/sign.png");
    private final ModelSign field_147514_c = new ModelSign();

    public void func_147500_a(TileEntity tile, double x, double y, double z, float partialTicks) {
        TileEntitySign sign = (TileEntitySign) tile;
        Block block = sign.func_145838_q();
        GL11.glPushMatrix();
        float scale = 0.6666667F;
        GL11.glTranslatef((float) x + 0.5F, (float) y + 0.75F * scale, (float) z + 0.5F);
        if (block == Blocks.field_150472_an) {
            GL11.glRotatef(-(sign.func_145832_p() * 360 / 16.0F), 0.0F, 1.0F, 0.0F);
            field_147514_c.field_78165_b.field_78806_j = true;
        } else {
            int meta = sign.func_145832_p();
            float rotation = meta == 2 ? 180.0F : meta == 4 ? 90.0F : meta == 5 ? -90.0F : 0.0F;
            GL11.glRotatef(-rotation, 0.0F, 1.0F, 0.0F);
            GL11.glTranslatef(0.0F, -0.3125F, -0.4375F);
            field_147514_c.field_78165_b.field_78806_j = false;
        }
        func_147499_a(field_147513_b);
        GL11.glPushMatrix();
        GL11.glScalef(scale, -scale, -scale);
        field_147514_c.func_78164_a();
        GL11.glPopMatrix();
        FontRenderer font = func_147498_b();
        float textScale = 0.016666668F * scale;
        GL11.glTranslatef(0.0F, 0.5F * scale, 0.07F * scale);
        GL11.glScalef(textScale, -textScale, textScale);
        GL11.glNormal3f(0.0F, 0.0F, -1.0F * textScale);
        GL11.glDepthMask(false);
        for (int i = 0; i < sign.field_145915_a.length; ++i) {
            String line = sign.field_145915_a[i];
            if (i == sign.field_145918_i) line = "> " + line + " <";
            font.func_78276_b(line, -font.func_78256_a(line) / 2, i * 10 - sign.field_145915_a.length * 5, 0);
        }
        GL11.glDepthMask(true);
        GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
        GL11.glPopMatrix();
    }
}
