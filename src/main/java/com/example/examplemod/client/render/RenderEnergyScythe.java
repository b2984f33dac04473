/*
 * Draws the held Energy Scythe for the equipped and first-person equipped render types by building
 * a transform stack and then calling the scythe model. renderItem saves the matrix and the
 * texture, colour, enable, depth, lighting and current GL attribute groups, then sets up
 * untextured, unlit, blended drawing. It picks a pose from the render type and the
 * HexTwoSwordRenderHooks off-hand flags, mirrors X, and renders the model with the item's
 * evolution stage and weapon haki mode. Every pose path goes through applyCustomNpcScytheHandPose,
 * and the finally block restores GL state even if drawing throws.
 */
package com.example.examplemod.client.render;

import com.example.examplemod.client.HexTwoSwordRenderHooks;
import com.example.examplemod.haki.WeaponHakiHelper;
import com.example.examplemod.item.ItemEnergyScythe;

import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.Tessellator;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraftforge.client.IItemRenderer;
import net.minecraftforge.client.MinecraftForgeClient;

import org.lwjgl.opengl.GL11;

/**
 * Renders the held Energy Scythe as a 3D model in first and third person.
 */
@SideOnly(Side.CLIENT)
public class RenderEnergyScythe implements IItemRenderer {

    // CustomNPCs-style right-hand base pose.
    private static final float CNPC_BASE_X  =  15.0f / 16.0f;
    private static final float CNPC_BASE_Y  =   1.0f / 16.0f;
    private static final float CNPC_BASE_Z  =   0.0f;
    /**
     * -315 degrees about Z is the same orientation as +45 degrees, because glRotatef takes
     * degrees.
     */
    private static final float CNPC_BASE_ROT_Z = -315.0f;
    private static final float CNPC_SCYTHE_SCALE_X = 1.0f;
    /**
     * Only Y is stretched, and the scythe translate that follows is scaled too, so CNPC_SCYTHE_Y
     * of -0.2 moves -0.26 in the frame before the scale.
     */
    private static final float CNPC_SCYTHE_SCALE_Y = 1.3f;
    private static final float CNPC_SCYTHE_SCALE_Z = 1.0f;
    private static final float CNPC_SCYTHE_X = 0.0f;
    private static final float CNPC_SCYTHE_Y = -0.2f;
    private static final float CNPC_SCYTHE_Z = -0.16f;
    private static final float CNPC_SCYTHE_ROT_Y = 180.0f;
    // Fixed finishing pose applied after the scythe pose.
    private static final float CNPC_FINISH_ROT_Z = -20.0f;
    private static final float CNPC_FINISH_ROT_Y = -50.0f;
    /**
     * -0.09375 and 0.0625 are -1.5/16 and 1/16 of a block.
     */
    private static final float CNPC_FINISH_X = -0.09375f;
    private static final float CNPC_FINISH_Y =  0.0625f;
    private static final float CNPC_FINISH_Z =  0.0f;

    /**
     * These uniform scales are applied last in applyCustomNpcScytheHandPose, so they shrink only
     * the model's own units and none of the offsets before them.
     */
    private static final float THIRD_PERSON_SCALE = 0.195f;
    private static final float FIRST_PERSON_SCALE = 0.184f;
    // Mirrors the model on X before rendering.
    private static final boolean FLIP_LITERAL_SPRITE_MODEL_X = true;

    /**
     * Grip offsets are translated after the finishing rotation, so they move along the rotated
     * axes and not along the hand's axes.
     */
    private static final float THIRD_PERSON_GRIP_X = -0.02f;
    private static final float THIRD_PERSON_GRIP_Y = -0.04f;
    private static final float THIRD_PERSON_GRIP_Z = -0.05f;
    private static final float FIRST_PERSON_GRIP_X =  0.06f;
    private static final float FIRST_PERSON_GRIP_Y = -0.10f;
    private static final float FIRST_PERSON_GRIP_Z = -0.10f;

    /**
     * One model instance per renderer, reused for every draw.
     */
    private final ModelEnergyScythe model = new ModelEnergyScythe();

    /**
     * A null item registers nothing.
     */
    public static void register(Item item) {
        if (item != null) MinecraftForgeClient.registerItemRenderer(item, new RenderEnergyScythe());
    }

    @Override public boolean handleRenderType(ItemStack item, ItemRenderType type) {
        // Only the two held render types are claimed; Forge renders every other type the normal
        // way.
        return type == ItemRenderType.EQUIPPED || type == ItemRenderType.EQUIPPED_FIRST_PERSON;
    }

    @Override
    public boolean shouldUseRenderHelper(ItemRenderType type, ItemStack item,
                                         ItemRendererHelper helper) {
        // Returning false for every helper means Forge adds none of its built-in helper
        // transforms, so renderItem's own matrices set the whole pose.
        return false;
    }

    @Override public void renderItem(ItemRenderType type, ItemStack item, Object... data) {
        // Falls back to stage 4 for a null stack or one that is not an Energy Scythe.
        int stage = getStage(item);
        GL11.glPushMatrix();
        // Popping the attributes restores blend, texture, lighting, culling and colour, and
        // popping the matrix undoes every transform made below.
        GL11.glPushAttrib(GL11.GL_TEXTURE_BIT | GL11.GL_COLOR_BUFFER_BIT | GL11.GL_ENABLE_BIT
            | GL11.GL_DEPTH_BUFFER_BIT | GL11.GL_LIGHTING_BIT | GL11.GL_CURRENT_BIT);
        try {
            GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
            // The model is drawn untextured and unlit, and with culling off both sides of its
            // faces show.
            GL11.glDisable(GL11.GL_TEXTURE_2D);
            GL11.glDisable(GL11.GL_LIGHTING);
            GL11.glDisable(GL11.GL_CULL_FACE);
            GL11.glEnable(GL11.GL_BLEND);
            GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);

            // battlegearExact can only be true when hexOffhand is, so "!battlegearExact &&
            // hexOffhand" picks out the direct Hex off-hand case.
            boolean hexOffhand = HexTwoSwordRenderHooks.isRenderingHexOffhand();
            boolean battlegearExact = hexOffhand && HexTwoSwordRenderHooks.isRenderingHexBattlegearExactOffhand();
            // Counts as first person for the normal first-person type, and also for the Hex
            // off-hand whenever its hook reports first person, whatever the render type.
            boolean firstPerson = type == ItemRenderType.EQUIPPED_FIRST_PERSON
                || (hexOffhand && HexTwoSwordRenderHooks.isRenderingHexOffhandFirstPerson());
            if (firstPerson) {
                // Camera-space placement is used only for the direct Hex off-hand; the
                // Battlegear-exact off-hand takes the normal first-person pose with
                // FIRST_PERSON_SCALE and FIRST_PERSON_GRIP_X.
                if (!battlegearExact && hexOffhand && HexTwoSwordRenderHooks.isRenderingHexOffhandCameraSpace()) {
                    applyFirstPersonOffhandCameraSpaceTransform();
                } else {
                    // Direct Hex two-sword off-hand uses a smaller scale and its own grip X.
                    applyCustomNpcScytheHandPose(
                        !battlegearExact && hexOffhand ? 0.14352f : FIRST_PERSON_SCALE,
                        !battlegearExact && hexOffhand ? -0.11f : FIRST_PERSON_GRIP_X,
                        FIRST_PERSON_GRIP_Y,
                        FIRST_PERSON_GRIP_Z);
                    if (!battlegearExact && hexOffhand) {
                        // Extra turn for the direct Hex two-sword off-hand.
                        GL11.glRotatef(-10.0F, 0.0F, 1.0F, 0.0F);
                    }
                }
            } else {
                applyCustomNpcScytheHandPose(
                    THIRD_PERSON_SCALE,
                    !battlegearExact && hexOffhand ? THIRD_PERSON_GRIP_X : THIRD_PERSON_GRIP_X,
                    THIRD_PERSON_GRIP_Y,
                    THIRD_PERSON_GRIP_Z);
                // This turn comes after the hand pose's uniform scale, which leaves the -8 degree
                // angle unchanged.
                if (!battlegearExact && hexOffhand) {
                    GL11.glRotatef(-8.0F, 0.0F, 1.0F, 0.0F);
                }
            }

            // The X mirror comes after the whole pose, so it flips the model in its own scaled
            // frame; the reversed face winding does not hide faces because culling is off.
            applyLiteralSpriteModelPose();
            // The mode is read from WeaponHakiHelper for the same stack that supplied the stage.
            model.render(stage, WeaponHakiHelper.getMode(item));
            renderEnergyScytheHakiOverlay(item);
        } finally {
            // Pops run in the reverse order of the pushes.
            GL11.glPopAttrib();
            GL11.glPopMatrix();
            // After the pops, these calls set white colour, depth writes, standard alpha blending,
            // texturing and culling explicitly, so that state is on for whatever renders next,
            // whatever was saved.
            GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
            GL11.glDepthMask(true);
            GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
            GL11.glEnable(GL11.GL_TEXTURE_2D);
            GL11.glEnable(GL11.GL_CULL_FACE);
        }
    }

    private void renderEnergyScytheHakiOverlay(ItemStack item) {
        // Intentionally draws nothing.
    }

    /** Haki boxes for the blade, pole and guard, plus extra lightning boxes when requested. */
    private void renderScytheHakiBoxes(boolean special) {
        renderLocalBox(-3.2f,  4.0f, -0.72f,  7.2f, 14.4f, 0.72f);
        renderLocalBox( 2.2f, -1.6f, -0.72f, 13.8f,  8.6f, 0.72f);
        renderLocalBox(-1.2f, -4.6f, -0.60f,  4.6f,  1.8f, 0.60f);
        if (special) {
            renderLocalBox(-2.5f,  9.6f, -0.92f,  3.8f, 10.45f, 0.92f);
            renderLocalBox( 4.8f,  2.8f, -0.92f, 12.6f,  3.70f, 0.92f);
            renderLocalBox( 0.8f, -2.2f, -0.90f,  6.8f, -1.35f, 0.90f);
        }
    }

    /** Draws only the two opposite Z faces of the box. */
    private void renderLocalBox(float x0, float y0, float z0, float x1, float y1, float z1) {
        float minX = Math.min(x0, x1), maxX = Math.max(x0, x1);
        float minY = Math.min(y0, y1), maxY = Math.max(y0, y1);
        float minZ = Math.min(z0, z1), maxZ = Math.max(z0, z1);
        Tessellator t = Tessellator.field_78398_a;
        // Front and back faces as separate quads; the sides stay open.
        t.func_78382_b();
        t.func_78374_a(minX, minY, minZ, 0, 0);
        t.func_78374_a(maxX, minY, minZ, 1, 0);
        t.func_78374_a(maxX, maxY, minZ, 1, 1);
        t.func_78374_a(minX, maxY, minZ, 0, 1);
        t.func_78381_a();
        t.func_78382_b();
        t.func_78374_a(minX, minY, maxZ, 0, 0);
        t.func_78374_a(minX, maxY, maxZ, 0, 1);
        t.func_78374_a(maxX, maxY, maxZ, 1, 1);
        t.func_78374_a(maxX, minY, maxZ, 1, 0);
        t.func_78381_a();
    }

    /**
     * The stage is read from the Item instance, not the stack, so every stack of that item gets
     * the same stage.
     */
    private int getStage(ItemStack item) {
        return (item != null && item.func_77973_b() instanceof ItemEnergyScythe)
            ? ((ItemEnergyScythe) item.func_77973_b()).getEvolutionStage() : 4;
    }

    private boolean isBlockingWithThisItem(ItemStack item) {
        Minecraft mc = Minecraft.func_71410_x();
        if (mc == null || mc.field_71439_g == null || !mc.field_71439_g.func_71039_bw()) return false;
        ItemStack using = mc.field_71439_g.func_71011_bu();
        return using != null && item != null && using.func_77973_b() == item.func_77973_b();
    }

    /**
     * The scale 0.058879998 is 0.32 of FIRST_PERSON_SCALE (0.184 × 0.32 = 0.05888), and the direct
     * off-hand scale 0.14352 is 0.78 of it.
     */
    private void applyFirstPersonOffhandCameraSpaceTransform() {
        // Camera-space placement for the first-person off-hand.
        applyCustomNpcScytheHandPose(
            0.058879998f,
            -0.07f,
            -0.18f,
            -0.16f);
        // Both extra turns follow the hand pose's scale: first -24 degrees about Y, then 9 degrees
        // about Z.
        GL11.glRotatef(-24.0F, 0.0F, 1.0F, 0.0F);
        GL11.glRotatef(9.0F, 0.0F, 0.0F, 1.0F);
    }

    private void applyLiteralSpriteModelPose() {
        // The flag is a constant true, so the mirror is applied on every draw.
        if (FLIP_LITERAL_SPRITE_MODEL_X) {
            GL11.glScalef(-1.0f, 1.0f, 1.0f);
        }
    }

    /**
     * Each GL call multiplies onto the current matrix, so the order sets the pose: base shift and
     * turn, Y stretch, scythe shift, 180-degree Y flip, finishing turns and shift, then the
     * caller's grip and scale. Moving the scale earlier would also shrink the grip and finishing
     * offsets.
     */
    private void applyCustomNpcScytheHandPose(float scale, float tx, float ty, float tz) {
        // Base hand pose and scythe pose.
        GL11.glTranslatef(CNPC_BASE_X, CNPC_BASE_Y, CNPC_BASE_Z);
        GL11.glRotatef(CNPC_BASE_ROT_Z, 0.0f, 0.0f, 1.0f);
        GL11.glScalef(CNPC_SCYTHE_SCALE_X, CNPC_SCYTHE_SCALE_Y, CNPC_SCYTHE_SCALE_Z);
        GL11.glTranslatef(CNPC_SCYTHE_X, CNPC_SCYTHE_Y, CNPC_SCYTHE_Z);
        GL11.glRotatef(CNPC_SCYTHE_ROT_Y, 0.0f, 1.0f, 0.0f);

        // Finishing pose.
        GL11.glRotatef(CNPC_FINISH_ROT_Z, 0.0f, 0.0f, 1.0f);
        GL11.glRotatef(CNPC_FINISH_ROT_Y, 0.0f, 1.0f, 0.0f);
        GL11.glTranslatef(CNPC_FINISH_X, CNPC_FINISH_Y, CNPC_FINISH_Z);

        // Grip offset and final scale, applied after the finishing rotation.
        GL11.glTranslatef(tx, ty, tz);
        GL11.glScalef(scale, scale, scale);
    }

}
