package com.example.examplemod.client;

import cpw.mods.fml.common.eventhandler.SubscribeEvent;
import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.RenderBlocks;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;
import net.minecraftforge.client.IItemRenderer;
import net.minecraftforge.client.MinecraftForgeClient;
import net.minecraftforge.client.event.RenderWorldLastEvent;
import net.minecraftforge.common.MinecraftForge;

import org.lwjgl.opengl.GL11;

/**
 * What the item renderers are drawing right now: the second sword of the 2 Sword Style (HexStyleClientState), and how.
 * The flags are raised only around the off-hand sword draw below (the local player's first-person view, in camera
 * space); otherwise they stay false and the renderers take their main-hand paths.
 */
@SideOnly(Side.CLIENT)
public final class HexTwoSwordRenderHooks {

    private static boolean renderingHexOffhand;
    private static boolean renderingHexOffhandFirstPerson;
    private static boolean renderingHexOffhandCameraSpace;
    private static boolean renderingHexBattlegearExactOffhand;
    private static boolean renderingHexOffhandSwordMirror;

    private HexTwoSwordRenderHooks() {
    }

    public static void register() {
        MinecraftForge.EVENT_BUS.register(new HexTwoSwordRenderHooks());
    }

    /** In 2 Sword Style, draws the stored second sword in the first-person off hand through the item's own renderer. */
    @SubscribeEvent
    public void onRenderWorldLast(RenderWorldLastEvent event) {
        Minecraft mc = Minecraft.func_71410_x();
        EntityPlayer player = mc == null ? null : mc.field_71439_g;
        if (player == null || mc.field_71474_y.field_74320_O != 0 || HexStyleClientState.getMode(player) < 2) return;
        ItemStack second = HexStyleClientState.getSecondSword(player);
        IItemRenderer renderer = second == null ? null
                : MinecraftForgeClient.getItemRenderer(second, IItemRenderer.ItemRenderType.EQUIPPED_FIRST_PERSON);
        if (renderer == null) return;

        GL11.glPushMatrix();
        // Camera space, the left-hand mirror of where the first-person held item sits.
        GL11.glLoadIdentity();
        GL11.glTranslatef(-0.56F, -0.52F, -0.72F);
        renderingHexOffhand = renderingHexOffhandFirstPerson = renderingHexOffhandCameraSpace = true;
        try {
            renderer.renderItem(IItemRenderer.ItemRenderType.EQUIPPED_FIRST_PERSON, second, new RenderBlocks(), player);
        } finally {
            renderingHexOffhand = renderingHexOffhandFirstPerson = renderingHexOffhandCameraSpace = false;
            GL11.glPopMatrix();
        }
    }

    /** The stack being rendered is the 2 Sword Style off-hand sword. */
    public static boolean isRenderingHexOffhand() {
        return renderingHexOffhand;
    }

    /** The off-hand sword is drawn in the first-person hand. */
    public static boolean isRenderingHexOffhandFirstPerson() {
        return renderingHexOffhandFirstPerson;
    }

    /** The first-person off-hand sword is placed directly in camera space rather than on the arm. */
    public static boolean isRenderingHexOffhandCameraSpace() {
        return renderingHexOffhandCameraSpace;
    }

    /** The off-hand is drawn through Battlegear's own off-hand transform, so the main-hand pose applies as is. */
    public static boolean isRenderingHexBattlegearExactOffhand() {
        return renderingHexBattlegearExactOffhand;
    }

    /** The off-hand is drawn as a mirror of the main-hand sword, so the main-hand pose applies as is. */
    public static boolean isRenderingHexOffhandSwordMirror() {
        return renderingHexOffhandSwordMirror;
    }
}
