// Stand-in for Minecraft 1.7.10, not the real class: only what HexColorText uses.
package net.minecraft.client.renderer;

import net.minecraft.client.Minecraft;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.item.ItemStack;
import net.minecraft.util.IIcon;
import net.minecraftforge.client.IItemRenderer;
import net.minecraftforge.client.MinecraftForgeClient;
import org.lwjgl.opengl.GL11;

public class ItemRenderer {
    private final Minecraft field_78455_a;
    private final RenderBlocks field_78452_e = new RenderBlocks();

    public ItemRenderer(Minecraft mc) { field_78455_a = mc; }

    // Held item: the Forge custom renderer if one handles EQUIPPED, else the item icon as a flat 2D slab.
    public void func_78443_a(EntityLivingBase entity, ItemStack stack, int pass) {
        GL11.glPushMatrix();
        IItemRenderer custom = MinecraftForgeClient.getItemRenderer(stack, IItemRenderer.ItemRenderType.EQUIPPED);
        if (custom != null) {
            custom.renderItem(IItemRenderer.ItemRenderType.EQUIPPED, stack, field_78452_e, entity);
        } else {
            // No texture is bound, no colour or glint is applied and blocks stay flat; 1.7.10
            // binds the block or item atlas and renders blocks in 3D.
            IIcon icon = stack.func_77973_b().getIcon(stack, pass);
            if (icon != null) func_78439_a(Tessellator.field_78398_a, icon.func_94212_f(), icon.func_94206_g(), icon.func_94209_e(), icon.func_94210_h(), icon.func_94211_a(), icon.func_94216_b(), 0.0625F);
        }
        GL11.glPopMatrix();
    }

    public static void func_78439_a(Tessellator t, float maxU, float minV, float minU, float maxV, int width, int height, float thickness) {
        t.func_78382_b();
        t.func_78375_b(0.0F, 0.0F, 1.0F);
        t.func_78374_a(0.0D, 0.0D, 0.0D, maxU, maxV);
        t.func_78374_a(1.0D, 0.0D, 0.0D, minU, maxV);
        t.func_78374_a(1.0D, 1.0D, 0.0D, minU, minV);
        t.func_78374_a(0.0D, 1.0D, 0.0D, maxU, minV);
        t.func_78381_a();
        t.func_78382_b();
        t.func_78375_b(0.0F, 0.0F, -1.0F);
        t.func_78374_a(0.0D, 1.0D, -thickness, maxU, minV);
        t.func_78374_a(1.0D, 1.0D, -thickness, minU, minV);
        t.func_78374_a(1.0D, 0.0D, -thickness, minU, maxV);
        t.func_78374_a(0.0D, 0.0D, -thickness, maxU, maxV);
        t.func_78381_a();
        // Each edge is a single quad; 1.7.10 builds the edges from one thin quad per pixel column
        // and row, so they follow the icon's transparent outline.
        float du = 0.5F * (maxU - minU) / width, dv = 0.5F * (maxV - minV) / height;
        t.func_78382_b();
        t.func_78375_b(-1.0F, 0.0F, 0.0F);
        t.func_78374_a(0.0D, 0.0D, -thickness, maxU - du, maxV);
        t.func_78374_a(0.0D, 0.0D, 0.0D, maxU - du, maxV);
        t.func_78374_a(0.0D, 1.0D, 0.0D, maxU - du, minV);
        t.func_78374_a(0.0D, 1.0D, -thickness, maxU - du, minV);
        t.func_78375_b(1.0F, 0.0F, 0.0F);
        t.func_78374_a(1.0D, 1.0D, -thickness, minU + du, minV);
        t.func_78374_a(1.0D, 1.0D, 0.0D, minU + du, minV);
        t.func_78374_a(1.0D, 0.0D, 0.0D, minU + du, maxV);
        t.func_78374_a(1.0D, 0.0D, -thickness, minU + du, maxV);
        t.func_78375_b(0.0F, 1.0F, 0.0F);
        t.func_78374_a(0.0D, 1.0D, 0.0D, maxU, minV + dv);
        t.func_78374_a(1.0D, 1.0D, 0.0D, minU, minV + dv);
        t.func_78374_a(1.0D, 1.0D, -thickness, minU, minV + dv);
        t.func_78374_a(0.0D, 1.0D, -thickness, maxU, minV + dv);
        t.func_78375_b(0.0F, -1.0F, 0.0F);
        t.func_78374_a(1.0D, 0.0D, 0.0D, minU, maxV - dv);
        t.func_78374_a(0.0D, 0.0D, 0.0D, maxU, maxV - dv);
        t.func_78374_a(0.0D, 0.0D, -thickness, maxU, maxV - dv);
        t.func_78374_a(1.0D, 0.0D, -thickness, minU, maxV - dv);
        t.func_78381_a();
    }
}
