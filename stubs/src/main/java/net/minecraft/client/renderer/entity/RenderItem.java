// Stand-in for Minecraft 1.7.10, not the real class: only what HexColorText uses.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.renderer.RenderBlocks;
import net.minecraft.client.renderer.Tessellator;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.renderer.texture.TextureMap;
import net.minecraft.entity.Entity;
import net.minecraft.item.ItemStack;
import net.minecraft.util.IIcon;
import net.minecraft.util.ResourceLocation;
import net.minecraftforge.client.IItemRenderer;
import net.minecraftforge.client.MinecraftForgeClient;
import org.lwjgl.opengl.GL11;

public class RenderItem extends Render {
    private RenderBlocks field_147913_i = new RenderBlocks();
    public float field_77023_b;

    /**
     * Dropped item entities draw nothing here; 1.7.10 renders them as spinning items.
     */
    public void func_76986_a(Entity entity, double x, double y, double z, float yaw, float partialTicks) {}

    protected ResourceLocation func_110775_a(Entity entity) { return TextureMap.field_110576_c; }

    // A Forge INVENTORY renderer if one is registered (as ForgeHooksClient.renderInventoryItem), else the icon as a 16x16 quad.
    public void func_82406_b(FontRenderer font, TextureManager textureManager, ItemStack stack, int x, int y) {
        if (stack == null) return;
        IItemRenderer custom = MinecraftForgeClient.getItemRenderer(stack, IItemRenderer.ItemRenderType.INVENTORY);
        if (custom != null) {
            GL11.glDisable(GL11.GL_LIGHTING);
            GL11.glPushMatrix();
            GL11.glTranslatef(x, y, -3.0F + field_77023_b);
            custom.renderItem(IItemRenderer.ItemRenderType.INVENTORY, stack, field_147913_i);
            GL11.glPopMatrix();
            GL11.glEnable(GL11.GL_LIGHTING);
            return;
        }
        // Only pass 0 is drawn flat, with no tint or glint; 1.7.10 draws block items as small
        // cubes and adds colour and enchantment effect.
        IIcon icon = stack.func_77973_b().getIcon(stack, 0);
        if (icon == null) return;
        textureManager.func_110577_a(TextureMap.field_110576_c);
        Tessellator t = Tessellator.field_78398_a;
        t.func_78382_b();
        t.func_78374_a(x, y + 16, field_77023_b, icon.func_94209_e(), icon.func_94210_h());
        t.func_78374_a(x + 16, y + 16, field_77023_b, icon.func_94212_f(), icon.func_94210_h());
        t.func_78374_a(x + 16, y, field_77023_b, icon.func_94212_f(), icon.func_94206_g());
        t.func_78374_a(x, y, field_77023_b, icon.func_94209_e(), icon.func_94206_g());
        t.func_78381_a();
    }
}
