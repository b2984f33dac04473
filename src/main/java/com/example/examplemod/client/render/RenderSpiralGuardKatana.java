/*
 * Draws a katana model built entirely from immediate-mode quads for held-item rendering, hooked in
 * through Forge's IItemRenderer. renderItem saves GL state and picks one of five placement
 * transforms from the render type and the HexTwoSwordRenderHooks flags. renderSpiralGuardKatana
 * then stacks the layers: opaque coloured boxes for the hilt and guard, opaque blade slabs, a
 * textured blade face, an additive pulsing energy face, an optional haki overlay and an additive
 * guard glow. All blade layers sample the same three curve functions over the same slice count, so
 * they line up slice for slice. renderingStack carries the current stack to the texture stage only
 * while renderItem runs.
 */
package com.example.examplemod.client.render;

import com.example.examplemod.client.HexTwoSwordRenderHooks;
import com.example.examplemod.haki.WeaponHakiHelper;

import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.Tessellator;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.util.ResourceLocation;
import net.minecraftforge.client.IItemRenderer;
import net.minecraftforge.client.MinecraftForgeClient;

import org.lwjgl.opengl.GL11;

@SideOnly(Side.CLIENT)
public class RenderSpiralGuardKatana implements IItemRenderer {
    /**
     * Three textures in the hexcolortext domain. renderBladeTexture swaps the plain blade texture
     * for the haki one when the stack's haki mode is above zero, and it draws the energy texture
     * only additively.
     */
    private static final ResourceLocation BLADE_TEXTURE = new ResourceLocation(
        "hexcolortext", "textures/items/weapons/spiral_guard_katana_blade.png"
    );
    private static final ResourceLocation BLADE_HAKI_TEXTURE = new ResourceLocation(
        "hexcolortext", "textures/items/weapons/spiral_guard_katana_blade_haki.png"
    );
    private static final ResourceLocation ENERGY_TEXTURE = new ResourceLocation(
        "hexcolortext", "textures/items/weapons/spiral_guard_katana_energy.png"
    );

    /**
     * Placement offsets passed to glTranslatef after glScalef(RENDER_SCALE), so they are in model
     * units; FIRST_PERSON_X 5.25 moves 5.25 * 0.225 ≈ 1.18 units along the already rotated x axis.
     */
    private static final float THIRD_PERSON_X = -3.2F;
    private static final float THIRD_PERSON_Y = 1.2F;
    private static final float THIRD_PERSON_Z = -2.25F;
    private static final float FIRST_PERSON_X = 5.25F;
    private static final float FIRST_PERSON_Y = 2.45F;
    private static final float FIRST_PERSON_Z = -4.2F;

    /**
     * Set at the start of renderItem and cleared in its finally block; renderBladeTexture reads
     * it, so that stage must run inside renderItem.
     */
    private ItemStack renderingStack;
    private boolean renderingFirstPerson;

    /**
     * Uniform scale from model units to GL units; the blade spans 54.5 model units in y, about
     * 12.3 units once scaled.
     */
    private static final float RENDER_SCALE = 0.225F;
    private static final float HAND_ANCHOR_Y_OFFSET = 0.8F;
    /**
     * x planes of the textured blade faces, just outside the opaque slabs (x 0.19–0.81) so the
     * texture sits over them.
     */
    private static final float X_FRONT = 0.18F;
    private static final float X_BACK = 0.82F;
    /**
     * Slice count shared by the body, the texture faces and the haki overlays; each slice covers
     * 54.5 / 34 ≈ 1.6 model units of blade length.
     */
    private static final int BLADE_SEGMENTS = 34;

    /**
     * Registers a fresh instance as the renderer for the item; a null item is ignored, so callers
     * can register without checking first.
     */
    public static void register(Item item) {
        if (item != null) {
            MinecraftForgeClient.registerItemRenderer(item, new RenderSpiralGuardKatana());
        }
    }

    /**
     * Claims only the two held types, so other render types such as inventory and entity keep
     * Forge's default handling.
     */
    @Override
    public boolean handleRenderType(ItemStack stack, ItemRenderType type) {
        return type == ItemRenderType.EQUIPPED || type == ItemRenderType.EQUIPPED_FIRST_PERSON;
    }

    /**
     * Answers true for every helper and stack, so Forge applies its standard helpers to both
     * claimed render types.
     */
    @Override
    public boolean shouldUseRenderHelper(ItemRenderType type, ItemStack stack, ItemRendererHelper helper) {
        return true;
    }

    /**
     * Entry point for each draw. The matrix and attribute pushes are paired with pops in the
     * finally block, so an exception while drawing still leaves the GL stacks balanced and both
     * fields cleared.
     */
    @Override
    public void renderItem(ItemRenderType type, ItemStack stack, Object... data) {
        this.renderingStack = stack;
        this.renderingFirstPerson = type == ItemRenderType.EQUIPPED_FIRST_PERSON;
        GL11.glPushMatrix();
        GL11.glPushAttrib(GL11.GL_CURRENT_BIT | GL11.GL_LIGHTING_BIT | GL11.GL_DEPTH_BUFFER_BIT
                | GL11.GL_ENABLE_BIT | GL11.GL_COLOR_BUFFER_BIT | GL11.GL_TEXTURE_BIT);
        try {
            // Starts from white, textured, alpha-blended, unlit drawing with culling off, so each
            // quad shows from both sides whatever its vertex order.
            GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
            GL11.glEnable(GL11.GL_TEXTURE_2D);
            GL11.glEnable(GL11.GL_BLEND);
            GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
            GL11.glDisable(GL11.GL_CULL_FACE);
            GL11.glDisable(GL11.GL_LIGHTING);

            // battlegearExact and hexOffhandFirstPerson can be true only when hexOffhand is,
            // because && short-circuits before the other hooks are queried.
            boolean hexOffhand = HexTwoSwordRenderHooks.isRenderingHexOffhand();
            boolean battlegearExact = hexOffhand && HexTwoSwordRenderHooks.isRenderingHexBattlegearExactOffhand();
            boolean hexOffhandFirstPerson = hexOffhand && HexTwoSwordRenderHooks.isRenderingHexOffhandFirstPerson();
            boolean firstPerson = type == ItemRenderType.EQUIPPED_FIRST_PERSON || hexOffhandFirstPerson;
            // The battlegear-exact and sword-mirror offhand cases reuse the main-hand transform.
            // Camera-space offhand, checked only in first person, uses the smallest scale, and
            // other hex offhand draws get the offhand transforms. Everything else is main hand,
            // and blocking changes only the first-person poses.
            if (firstPerson) {
                if (battlegearExact || (hexOffhand && HexTwoSwordRenderHooks.isRenderingHexOffhandSwordMirror())) {
                    applyFirstPersonTransform(isBlockingWithThisItem(stack));
                } else if (hexOffhand && HexTwoSwordRenderHooks.isRenderingHexOffhandCameraSpace()) {
                    applyFirstPersonOffhandCameraSpaceTransform(isBlockingWithThisItem(stack));
                } else if (hexOffhand) {
                    applyFirstPersonOffhandTransform(isBlockingWithThisItem(stack));
                } else {
                    applyFirstPersonTransform(isBlockingWithThisItem(stack));
                }
            } else {
                if (battlegearExact || (hexOffhand && HexTwoSwordRenderHooks.isRenderingHexOffhandSwordMirror())) {
                    applyThirdPersonTransform();
                } else if (hexOffhand) {
                    applyThirdPersonOffhandTransform();
                } else {
                    applyThirdPersonTransform();
                }
            }

            renderSpiralGuardKatana(stack);
        } finally {
            // The pops restore the saved matrix and attribute groups. The calls after them then
            // force white colour, depth writes on, standard alpha blending, blending off,
            // texturing on and culling on, so callers always see that state after this renderer,
            // whatever they had before.
            GL11.glPopAttrib();
            GL11.glPopMatrix();
            GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
            GL11.glDepthMask(true);
            GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
            GL11.glDisable(GL11.GL_BLEND);
            GL11.glEnable(GL11.GL_TEXTURE_2D);
            GL11.glEnable(GL11.GL_CULL_FACE);
            this.renderingStack = null;
            this.renderingFirstPerson = false;
        }
    }

    /**
     * True only when the client, its field_71439_g object and a true func_71039_bw check all exist
     * and the func_71011_bu stack has the same Item as the one being drawn. The comparison is by
     * Item, so two different stacks of this item both match.
     */
    private boolean isBlockingWithThisItem(ItemStack stack) {
        Minecraft mc = Minecraft.func_71410_x();
        if (mc == null || mc.field_71439_g == null || !mc.field_71439_g.func_71039_bw()) return false;
        ItemStack inUse = mc.field_71439_g.func_71011_bu();
        return inUse != null && stack != null && inUse.func_77973_b() == stack.func_77973_b();
    }

    /**
     * GL multiplies each call onto the current matrix, so vertices go through these steps in
     * reverse: blocking tweak, -4° yaw, translate (5.25, 2.65, -4.2) ≈ (1.18, 0.60, -0.95) scaled
     * units, scale, then the 17° and 184° rotations.
     */
    private void applyFirstPersonTransform(boolean blocking) {
        GL11.glRotatef(184.0F, 1.0F, 0.0F, 0.0F);
        GL11.glRotatef(17.0F, 0.0F, 0.0F, 1.0F);
        GL11.glScalef(RENDER_SCALE, RENDER_SCALE, RENDER_SCALE);
        GL11.glTranslatef(FIRST_PERSON_X, FIRST_PERSON_Y + 0.2F, FIRST_PERSON_Z);
        GL11.glRotatef(-4.0F, 0.0F, 1.0F, 0.0F);

        // Applied last, inside the scaled and rotated frame, so the 1.3 x shift moves the model
        // only about 0.29 units.
        if (blocking) {
            GL11.glTranslatef(1.3F, -0.78F, -0.48F);
            GL11.glRotatef(-20.0F, 0.0F, 1.0F, 0.0F);
            GL11.glRotatef(15.0F, 0.0F, 0.0F, 1.0F);
        }
    }

    /**
     * Used for main-hand third person and for the mirrored offhand cases; the two 90° rotations
     * turn the model's +y hilt axis before the small tilt corrections.
     */
    private void applyThirdPersonTransform() {
        GL11.glRotatef(90.0F, 1.0F, 0.0F, 0.0F);
        GL11.glRotatef(-90.0F, 0.0F, 0.0F, 1.0F);
        GL11.glScalef(RENDER_SCALE, RENDER_SCALE, RENDER_SCALE);
        GL11.glTranslatef(THIRD_PERSON_X, THIRD_PERSON_Y, THIRD_PERSON_Z);
        GL11.glRotatef(-8.0F, 0.0F, 1.0F, 0.0F);
        GL11.glRotatef(9.0F, 0.0F, 0.0F, 1.0F);
    }

    /**
     * Same base rotations and scale as applyThirdPersonTransform, shifted (-0.34, +0.1, +0.22)
     * model units and tilted the other way (+6° yaw and -6° roll instead of -8° and +9°).
     */
    private void applyThirdPersonOffhandTransform() {
        GL11.glRotatef(90.0F, 1.0F, 0.0F, 0.0F);
        GL11.glRotatef(-90.0F, 0.0F, 0.0F, 1.0F);
        GL11.glScalef(RENDER_SCALE, RENDER_SCALE, RENDER_SCALE);
        GL11.glTranslatef(THIRD_PERSON_X - 0.34F, THIRD_PERSON_Y + 0.1F, THIRD_PERSON_Z + 0.22F);
        GL11.glRotatef(6.0F, 0.0F, 1.0F, 0.0F);
        GL11.glRotatef(-6.0F, 0.0F, 0.0F, 1.0F);
    }

    /**
     * Scaled to 0.78 of normal (0.1755) with its own anchor; its blocking tweak is smaller than
     * the main-hand one.
     */
    private void applyFirstPersonOffhandTransform(boolean blocking) {
        GL11.glRotatef(184.0F, 1.0F, 0.0F, 0.0F);
        GL11.glRotatef(-12.0F, 0.0F, 0.0F, 1.0F);
        GL11.glScalef(RENDER_SCALE * 0.78F, RENDER_SCALE * 0.78F, RENDER_SCALE * 0.78F);
        GL11.glTranslatef(3.2F, 1.5500001F, -4.5499997F);
        GL11.glRotatef(9.0F, 0.0F, 1.0F, 0.0F);

        if (blocking) {
            GL11.glTranslatef(0.76F, -0.42F, -0.36F);
            GL11.glRotatef(-14.0F, 0.0F, 1.0F, 0.0F);
            GL11.glRotatef(11.0F, 0.0F, 0.0F, 1.0F);
        }
    }

    /**
     * Smallest variant, with scale 0.225 * 0.48 = 0.108 and a short translate, chosen when the
     * offhand hook reports camera-space drawing.
     */
    private void applyFirstPersonOffhandCameraSpaceTransform(boolean blocking) {
        GL11.glRotatef(184.0F, 1.0F, 0.0F, 0.0F);
        GL11.glRotatef(-9.0F, 0.0F, 0.0F, 1.0F);
        GL11.glScalef(RENDER_SCALE * 0.48F, RENDER_SCALE * 0.48F, RENDER_SCALE * 0.48F);
        GL11.glTranslatef(1.25F, 0.28F, -1.15F);
        GL11.glRotatef(8.0F, 0.0F, 1.0F, 0.0F);

        if (blocking) {
            GL11.glTranslatef(0.22F, 0.1F, -0.2F);
            GL11.glRotatef(-12.0F, 0.0F, 1.0F, 0.0F);
            GL11.glRotatef(10.0F, 0.0F, 0.0F, 1.0F);
        }
    }

    /**
     * The opaque hilt and blade go first, so every blended layer after them is depth-tested
     * against them. The emissive face and the guard glow turn depth writes off. The whole model is
     * lifted 0.8 model units in y, about 0.18 units after scaling.
     */
    private void renderSpiralGuardKatana(ItemStack stack) {
        GL11.glPushMatrix();
        try {
            GL11.glTranslatef(0.0F, HAND_ANCHOR_Y_OFFSET, 0.0F);
            renderHandleAndGuard();
            renderBladeBody();
            renderBladeTexture(BLADE_TEXTURE, false);
            renderBladeTexture(ENERGY_TEXTURE, true);
            renderHakiBladeOverlay(stack);
            renderGuardGlow();
        } finally {
            GL11.glPopMatrix();
        }
    }

    /**
     * Untextured, unblended boxes coloured by the glColor4f before each group. Positive y holds
     * the grip and pommel, up to 12.72, and the guard parts sit between y -3 and -7.85. The blade
     * starts at -7.10 and runs toward negative y.
     */
    private void renderHandleAndGuard() {
        GL11.glDisable(GL11.GL_TEXTURE_2D);
        GL11.glDisable(GL11.GL_BLEND);

        GL11.glColor4f(0.10F, 0.045F, 0.16F, 1.0F);
        renderSolidBox(0.27F, -3.25F, 0.14F, 0.73F, 11.60F, 0.86F);

        GL11.glColor4f(0.57F, 0.27F, 0.90F, 1.0F);
        renderSolidBox(0.20F, -2.35F, 0.05F, 0.80F, 8.80F, 0.95F);
        renderGripBands();
        renderFlowerEmblem();

        GL11.glColor4f(0.94F, 0.81F, 0.44F, 1.0F);
        renderSolidBox(0.15F, -3.72F, 0.02F, 0.85F, -2.80F, 0.98F);
        renderSolidBox(0.17F, 8.55F, 0.04F, 0.83F, 9.35F, 0.96F);
        renderSolidBox(0.22F, 10.85F, 0.12F, 0.78F, 12.00F, 0.88F);

        GL11.glColor4f(1.0F, 0.955F, 0.815F, 1.0F);
        renderSolidBox(0.30F, 11.70F, 0.24F, 0.70F, 12.72F, 0.76F);

        GL11.glColor4f(0.86F, 0.78F, 0.54F, 1.0F);
        // The first plate spans z -3.08 to 4.08, far beyond the grip's 0.14–0.86, and the strips
        // at x -0.02 and 1.02 stand slightly proud of it on both faces.
        renderSolidBox(0.04F, -5.90F, -3.08F, 0.96F, -4.05F, 4.08F);
        renderSolidBox(0.12F, -6.58F, -0.96F, 0.88F, -3.18F, 1.96F);

        GL11.glColor4f(0.98F, 0.91F, 0.69F, 1.0F);
        renderSolidBox(-0.02F, -5.28F, -2.08F, 0.12F, -4.64F, 3.08F);
        renderSolidBox(0.88F, -5.28F, -2.08F, 1.02F, -4.64F, 3.08F);

        GL11.glColor4f(0.70F, 0.62F, 0.40F, 1.0F);
        renderSolidBox(0.22F, -6.18F, -0.44F, 0.78F, -3.72F, 1.44F);

        // Four rings mirrored in z about 0.5 (-2.42/3.42 and -2.02/3.02). renderSpiralRing draws
        // its frame in the current GL colour set here and resets to this same value before
        // returning.
        GL11.glColor4f(0.79F, 0.705F, 0.455F, 1.0F);
        renderSpiralRing(false, -3.30F, -2.42F, 1.46F);
        renderSpiralRing(false, -5.65F, -2.02F, 1.25F);
        renderSpiralRing(true, -3.30F, 3.42F, 1.46F);
        renderSpiralRing(true, -5.65F, 3.02F, 1.25F);

        GL11.glColor4f(0.585F, 0.47F, 0.27F, 1.0F);
        renderSolidBox(0.02F, -6.10F, -3.25F, 0.18F, -5.52F, 3.08F);
        renderSolidBox(0.82F, -6.10F, -3.08F, 0.98F, -5.52F, 3.25F);

        // Spans y -7.85 to -5.20, overlapping the blade root at -7.10 so the joint between guard
        // and blade is covered.
        GL11.glColor4f(0.76F, 0.955F, 0.965F, 1.0F);
        renderSolidBox(0.20F, -7.85F, -0.30F, 0.80F, -5.20F, 1.30F);
        GL11.glColor4f(0.535F, 0.93F, 0.885F, 1.0F);
        renderSolidBox(0.12F, -7.36F, -0.78F, 0.88F, -6.86F, 1.78F);

        // Leaves white colour and texturing on for the next stage.
        GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
        GL11.glEnable(GL11.GL_TEXTURE_2D);
    }

    private void renderGripBands() {
        // Ten bands 0.22 tall, one every 1.12 units from y -2.00; the last starts at -2.00 + 9 *
        // 1.12 = 8.08. They are slightly wider than the grip box in x and z, so they show over it.
        for (int i = 0; i < 10; i++) {
            float y = -2.00F + i * 1.12F;
            GL11.glColor4f(0.90F, 0.79F, 0.455F, 1.0F);
            renderSolidBox(0.16F, y, 0.02F, 0.84F, y + 0.22F, 0.98F);
        }
        // Three taller, wider bands at y 4.85, 5.63 and 6.41; where one crosses a thin band (e.g.
        // 4.85–5.15 against 4.72–4.94), its larger faces are outermost.
        for (int i = 0; i < 3; i++) {
            float y = 4.85F + i * 0.78F;
            GL11.glColor4f(0.96F, 0.85F, 0.52F, 1.0F);
            renderSolidBox(0.13F, y, 0.00F, 0.87F, y + 0.30F, 1.00F);
        }
    }

    /**
     * Four small plates ring a centre near y 3.11, z 0.5, on the x 0.12–0.24 strip just outside
     * the grip face at x 0.20; the centre plate is slightly thicker and drawn in a second colour.
     */
    private void renderFlowerEmblem() {
        GL11.glColor4f(1.0F, 0.965F, 0.83F, 1.0F);
        renderSolidBox(0.14F, 2.66F, 0.39F, 0.22F, 3.02F, 0.61F);
        renderSolidBox(0.14F, 3.20F, 0.39F, 0.22F, 3.56F, 0.61F);
        renderSolidBox(0.14F, 2.92F, 0.12F, 0.22F, 3.28F, 0.34F);
        renderSolidBox(0.14F, 2.92F, 0.66F, 0.22F, 3.28F, 0.88F);
        GL11.glColor4f(0.93F, 0.79F, 0.42F, 1.0F);
        renderSolidBox(0.12F, 3.02F, 0.42F, 0.24F, 3.22F, 0.58F);
    }

    /**
     * Builds a square ring with half-size radius around (yCenter, zCenter): four 0.30-thick bars
     * in the current colour, trim plates on both x faces, three darker arm bars placed by right,
     * and a centre boss. Example: yCenter -3.30, zCenter -2.42, radius 1.46 give z -3.88 to -0.96
     * and y -4.76 to -1.84.
     */
    private void renderSpiralRing(boolean right, float yCenter, float zCenter, float radius) {
        float z0 = zCenter - radius;
        float z1 = zCenter + radius;
        float y0 = yCenter - radius;
        float y1 = yCenter + radius;
        float thick = 0.30F;

        renderSolidBox(0.08F, y1 - thick, z0, 0.92F, y1, z1);
        renderSolidBox(0.08F, y0, z0, 0.92F, y0 + thick, z1);
        renderSolidBox(0.08F, y0 + thick, z0, 0.92F, y1 - thick, z0 + thick);
        renderSolidBox(0.08F, y0 + thick, z1 - thick, 0.92F, y1 - thick, z1);

        // Trim spans x -0.03–0.12 and 0.88–1.03, past the frame's 0.08–0.92, and reaches 0.08
        // beyond the frame in z, so it frames both faces.
        GL11.glColor4f(0.98F, 0.925F, 0.72F, 1.0F);
        renderSolidBox(-0.03F, y1 - thick - 0.08F, z0 - 0.08F, 0.12F, y1 + 0.04F, z1 + 0.08F);
        renderSolidBox(-0.03F, y0 - 0.04F, z0 - 0.08F, 0.12F, y0 + thick + 0.08F, z1 + 0.08F);
        renderSolidBox(-0.03F, y0 + thick - 0.02F, z0 - 0.08F, 0.12F, y1 - thick + 0.02F, z0 + thick + 0.08F);
        renderSolidBox(-0.03F, y0 + thick - 0.02F, z1 - thick - 0.08F, 0.12F, y1 - thick + 0.02F, z1 + 0.08F);
        renderSolidBox(0.88F, y1 - thick - 0.08F, z0 - 0.08F, 1.03F, y1 + 0.04F, z1 + 0.08F);
        renderSolidBox(0.88F, y0 - 0.04F, z0 - 0.08F, 1.03F, y0 + thick + 0.08F, z1 + 0.08F);
        renderSolidBox(0.88F, y0 + thick - 0.02F, z0 - 0.08F, 1.03F, y1 - thick + 0.02F, z0 + thick + 0.08F);
        renderSolidBox(0.88F, y0 + thick - 0.02F, z1 - thick - 0.08F, 1.03F, y1 - thick + 0.02F, z1 + 0.08F);

        GL11.glColor4f(0.625F, 0.505F, 0.30F, 1.0F);
        // right=true runs the arm bars toward z1; false mirrors them toward z0, so the rings on
        // each side curl in opposite z directions.
        if (right) {
            renderSolidBox(0.02F, yCenter - 0.16F, zCenter - 0.10F, 0.98F, yCenter + 0.16F, z1 - 0.50F);
            renderSolidBox(0.02F, yCenter - 0.10F, zCenter - 0.10F, 0.98F, y1 - 0.52F, zCenter + 0.18F);
            renderSolidBox(0.16F, yCenter - 0.14F, zCenter + 0.25F, 0.84F, yCenter + 0.14F, z1 - 0.80F);
        } else {
            renderSolidBox(0.02F, yCenter - 0.16F, z0 + 0.50F, 0.98F, yCenter + 0.16F, zCenter + 0.10F);
            renderSolidBox(0.02F, yCenter - 0.10F, zCenter - 0.18F, 0.98F, y1 - 0.52F, zCenter + 0.10F);
            renderSolidBox(0.16F, yCenter - 0.14F, z0 + 0.80F, 0.84F, yCenter + 0.14F, zCenter - 0.25F);
        }

        GL11.glColor4f(1.0F, 0.955F, 0.815F, 1.0F);
        renderSolidBox(-0.06F, yCenter - 0.28F, zCenter - 0.28F, 0.18F, yCenter + 0.28F, zCenter + 0.28F);
        renderSolidBox(0.82F, yCenter - 0.28F, zCenter - 0.28F, 1.06F, yCenter + 0.28F, zCenter + 0.28F);
        GL11.glColor4f(0.90F, 0.82F, 0.57F, 1.0F);
        renderSolidBox(0.10F, yCenter - 0.20F, zCenter - 0.20F, 0.90F, yCenter + 0.20F, zCenter + 0.20F);
        // Resets to the frame colour the caller set at 231, so consecutive rings need no colour
        // call between them.
        GL11.glColor4f(0.79F, 0.705F, 0.455F, 1.0F);
    }

    /**
     * Each slice is three adjoining slabs across the width: a dark 0.26-wide strip on the left, a
     * pale middle band and a coloured 0.26-wide strip at the right edge. Five chosen slices also
     * get a highlight slab.
     */
    private void renderBladeBody() {
        GL11.glDisable(GL11.GL_TEXTURE_2D);
        GL11.glDisable(GL11.GL_BLEND);

        for (int i = 0; i < BLADE_SEGMENTS; i++) {
            float t0 = i / (float) BLADE_SEGMENTS;
            float t1 = (i + 1) / (float) BLADE_SEGMENTS;
            float y0 = bladeY(t0);
            float y1 = bladeY(t1);
            float c0 = bladeCenterZ(t0);
            float c1 = bladeCenterZ(t1);
            float h0 = bladeHalfWidth(t0);
            float h1 = bladeHalfWidth(t1);

            // Splits the width h 58% left and 42% right of the centre curve; at t=0, c=0.50 and
            // h=2.56 give left -0.985 and right 1.575.
            float left0 = c0 - h0 * 0.58F;
            float right0 = c0 + h0 * 0.42F;
            float left1 = c1 - h1 * 0.58F;
            float right1 = c1 + h1 * 0.42F;

            GL11.glColor4f(0.075F, 0.075F, 0.09F, 1.0F);
            renderBladePrismSegment(0.21000001F, 0.79F, y0, y1, left0, left0 + 0.26F, left1, left1 + 0.26F);

            GL11.glColor4f(0.76F, 0.925F, 0.94F, 1.0F);
            // At the slice's start the middle band overlaps the left strip by 0.02 and the right
            // strip by 0.06, so no gap shows between slabs.
            renderBladePrismSegment(0.22F, 0.78F, y0, y1, left0 + 0.24F, right0 - 0.20F, left1 + 0.24F, right1 - 0.20F);

            GL11.glColor4f(0.535F, 0.93F, 0.885F, 1.0F);
            renderBladePrismSegment(0.20F, 0.80F, y0, y1, right0 - 0.26F, right0, right1 - 0.22F, right1);

            // Highlights on slices 4, 9, 15, 21 and 27: a slab 0.36 tall starting 0.12 into the
            // slice, slanted because its far end uses different z offsets.
            if (i == 4 || i == 9 || i == 15 || i == 21 || i == 27) {
                GL11.glColor4f(0.90F, 1.0F, 1.0F, 1.0F);
                renderBladePrismSegment(0.19000001F, 0.81F, y0 + 0.12F, y0 + 0.48F, left0 + 0.62F, right0 - 0.62F, left0 + 0.92F, right0 - 0.32F);
            }
        }

        GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
        GL11.glEnable(GL11.GL_TEXTURE_2D);
    }

    /**
     * Binds the texture and sets nearest filtering on it, then draws both blade faces. The plain
     * pass blends normally at alpha 0.86; the emissive pass adds light.
     */
    private void renderBladeTexture(ResourceLocation texture, boolean emissive) {
        ResourceLocation activeTexture = texture;
        // Reads renderingStack rather than a parameter, so it depends on renderItem having set the
        // field.
        if (!emissive && texture == BLADE_TEXTURE && WeaponHakiHelper.getMode(renderingStack) > 0) {
            activeTexture = BLADE_HAKI_TEXTURE;
        }
        Minecraft.func_71410_x().field_71446_o.func_110577_a(activeTexture);
        // Must follow the bind, since glTexParameteri acts on the currently bound texture; the
        // setting stays on that texture object.
        applyPixelTextureFilter();
        GL11.glEnable(GL11.GL_TEXTURE_2D);
        GL11.glEnable(GL11.GL_BLEND);
        GL11.glDisable(GL11.GL_LIGHTING);

        if (emissive) {
            // Alpha oscillates between 0.30 and 0.66; at 0.17 radians per time step a full cycle
            // takes about 2π / 0.17 ≈ 37 steps.
            float pulse = 0.48F + 0.18F * (float) Math.sin(getRenderTime() * 0.17D);
            GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE);
            // Additive colour with depth writes off brightens what lies behind without blocking
            // the later haki and glow layers; both settings are restored right after.
            GL11.glDepthMask(false);
            GL11.glColor4f(0.62F, 1.0F, 0.93F, pulse);
            // Scrolls v from 0 to just under 1 over 96 time steps; time 48 gives a shift of 0.5.
            float vShift = (getRenderTime() % 96L) / 96.0F;
            // Offsets of ±0.018 put the energy faces outside the plain faces at ±0.006, so the two
            // layers lie on separate planes.
            renderBladeFaces(-0.018F, 0.018F, vShift);
            GL11.glDepthMask(true);
            GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
        } else {
            GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
            GL11.glColor4f(1.0F, 1.0F, 1.0F, 0.86F);
            renderBladeFaces(-0.006F, 0.006F, 0.0F);
        }

        GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
    }

    /**
     * One textured quad per slice on each side, at X_FRONT + frontOffset and X_BACK + backOffset.
     * u runs from 0 at the left edge to 1 at the right, and v follows t plus vShift, so one
     * texture height spans the whole blade.
     */
    private void renderBladeFaces(float frontOffset, float backOffset, float vShift) {
        for (int i = 0; i < BLADE_SEGMENTS; i++) {
            float t0 = i / (float) BLADE_SEGMENTS;
            float t1 = (i + 1) / (float) BLADE_SEGMENTS;
            float y0 = bladeY(t0);
            float y1 = bladeY(t1);
            float c0 = bladeCenterZ(t0);
            float c1 = bladeCenterZ(t1);
            float h0 = bladeHalfWidth(t0);
            float h1 = bladeHalfWidth(t1);

            float left0 = c0 - h0 * 0.58F;
            float right0 = c0 + h0 * 0.42F;
            float left1 = c1 - h1 * 0.58F;
            float right1 = c1 + h1 * 0.42F;
            float v0 = t0 + vShift;
            float v1 = t1 + vShift;

            renderBladeFaceSegment(X_FRONT + frontOffset, y0, y1, left0, right0, left1, right1, v0, v1, false);
            renderBladeFaceSegment(X_BACK + backOffset, y0, y1, left0, right0, left1, right1, v0, v1, true);
        }
    }

    /**
     * Mode 0 or below draws nothing, 1 adds a faint violet edge band, and 2 adds a wider cyan band
     * plus moving pulse marks. Any higher value adds a red band plus zigzag marks; every band and
     * mark is additive and untextured.
     */
    private void renderHakiBladeOverlay(ItemStack stack) {
        int mode = WeaponHakiHelper.getMode(stack);
        if (mode <= 0) return;

        GL11.glDisable(GL11.GL_TEXTURE_2D);
        GL11.glEnable(GL11.GL_BLEND);
        GL11.glDisable(GL11.GL_LIGHTING);

        if (mode == 1) {
            GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE);
            GL11.glColor4f(0.42F, 0.18F, 0.98F, 0.15F);
            renderHakiBladeEdge(0.015F);
        } else if (mode == 2) {
            GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE);
            GL11.glColor4f(0.62F, 0.96F, 1.0F, 0.22F);
            renderHakiBladeEdge(0.035F);
            GL11.glColor4f(0.52F, 0.22F, 1.0F, 0.18F);
            renderHakiPulseMarks();
        } else {
            GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE);
            GL11.glColor4f(0.96F, 0.10F, 0.26F, 0.25F);
            renderHakiBladeEdge(0.045F);
            GL11.glColor4f(0.64F, 0.18F, 1.0F, 0.20F);
            renderHakiLightningMarks();
        }

        // Back to standard alpha blending, white colour and texturing on.
        GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
        GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
        GL11.glEnable(GL11.GL_TEXTURE_2D);
    }

    private void renderHakiBladeSweep(boolean fullCoat, float expand) {
        for (int i = 0; i < BLADE_SEGMENTS; i++) {
            float t0 = i / (float) BLADE_SEGMENTS;
            float t1 = (i + 1) / (float) BLADE_SEGMENTS;
            float y0 = bladeY(t0);
            float y1 = bladeY(t1);
            float c0 = bladeCenterZ(t0);
            float c1 = bladeCenterZ(t1);
            float h0 = bladeHalfWidth(t0);
            float h1 = bladeHalfWidth(t1);

            float left0 = c0 - h0 * 0.58F - expand;
            float right0 = c0 + h0 * 0.42F + expand;
            float left1 = c1 - h1 * 0.58F - expand;
            float right1 = c1 + h1 * 0.42F + expand;
            if (!fullCoat) {
                right0 -= 0.32F;
                right1 -= 0.32F;
            }
            renderBladePrismSegment(0.17F, 0.83F, y0, y1, left0, right0, left1, right1);
        }
    }

    /**
     * Band from 0.22 inside the right edge to 0.34 beyond it, widened by expand on both sides;
     * expand 0.045 makes it 0.65 wide, and its x span 0.15–0.85 encloses the blade slabs.
     */
    private void renderHakiBladeEdge(float expand) {
        for (int i = 0; i < BLADE_SEGMENTS; i++) {
            float t0 = i / (float) BLADE_SEGMENTS;
            float t1 = (i + 1) / (float) BLADE_SEGMENTS;
            float y0 = bladeY(t0);
            float y1 = bladeY(t1);
            float c0 = bladeCenterZ(t0);
            float c1 = bladeCenterZ(t1);
            float h0 = bladeHalfWidth(t0);
            float h1 = bladeHalfWidth(t1);

            float right0 = c0 + h0 * 0.42F;
            float right1 = c1 + h1 * 0.42F;
            renderBladePrismSegment(0.15F, 0.84999996F, y0, y1, right0 - 0.22F - expand, right0 + 0.34F + expand, right1 - 0.22F - expand, right1 + 0.34F + expand);
        }
    }

    /**
     * Marks start on slices 4, 11, 18, 25 and 32 and slide forward up to 0.95 of a slice over a
     * 20-step cycle, then jump back. At time 10 the first sits at t = 4.5 / 34 ≈ 0.132, y ≈ -14.3.
     */
    private void renderHakiPulseMarks() {
        long time = getRenderTime();
        for (int i = 4; i < BLADE_SEGMENTS; i += 7) {
            float t = (i + (time % 20L) / 20.0F) / (float) BLADE_SEGMENTS;
            if (t > 1.0F) t -= 1.0F;
            float y = bladeY(t);
            float c = bladeCenterZ(t);
            float h = bladeHalfWidth(t);
            renderSolidBox(0.120000005F, y - 0.22F, c - h * 0.18F, 0.88F, y + 0.28F, c + h * 0.32F);
        }
    }

    /**
     * Six marks on slices 3, 9, 15, 21, 27 and 33, cycling every 12 steps; each is two boxes
     * offset in z and y that together form a zigzag across the blade.
     */
    private void renderHakiLightningMarks() {
        long time = getRenderTime();
        for (int i = 3; i < BLADE_SEGMENTS; i += 6) {
            float t = (i + (time % 12L) / 12.0F) / (float) BLADE_SEGMENTS;
            if (t > 1.0F) t -= 1.0F;
            float y = bladeY(t);
            float c = bladeCenterZ(t);
            float h = bladeHalfWidth(t);
            renderSolidBox(0.10000001F, y - 0.18F, c - h * 0.55F, 0.90F, y + 0.14F, c + h * 0.12F);
            renderSolidBox(0.10000001F, y + 0.12F, c - h * 0.10F, 0.90F, y + 0.44F, c + h * 0.50F);
        }
    }

    /**
     * Two additive boxes drawn with depth writes off: a small one around the blade root and a
     * large one (x -0.10 to 1.10, z -3.55 to 4.55) enclosing the guard plates, so everything
     * inside is tinted but none of it is hidden.
     */
    private void renderGuardGlow() {
        GL11.glDisable(GL11.GL_TEXTURE_2D);
        GL11.glEnable(GL11.GL_BLEND);
        GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE);
        GL11.glDepthMask(false);

        GL11.glColor4f(0.62F, 1.0F, 0.925F, 0.30F);
        renderSolidBox(0.02F, -7.58F, -0.96F, 0.98F, -6.58F, 1.96F);
        GL11.glColor4f(1.0F, 0.93F, 0.65F, 0.24F);
        renderSolidBox(-0.10F, -6.40F, -3.55F, 1.10F, -1.90F, 4.55F);

        GL11.glDepthMask(true);
        GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
        GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
        GL11.glEnable(GL11.GL_TEXTURE_2D);
    }

    /**
     * Maps t in [0, 1] linearly from y -7.10 at the root to -61.60 at the tip.
     */
    private float bladeY(float t) {
        return -7.10F - 54.50F * t;
    }

    /**
     * Bends the centre line toward negative z, slowly near the root and faster toward the tip:
     * 0.50 at t=0, about -0.95 at t=0.5 and -3.12 at t=1.
     */
    private float bladeCenterZ(float t) {
        return 0.50F - 3.62F * (float) Math.pow(t, 1.32D);
    }

    /**
     * Tapers from 2.56 at the root to 0.22 at the tip; the 0.48 exponent keeps it wide for most of
     * the length (about 1.90 at t=0.5) and narrows it sharply near the tip.
     */
    private float bladeHalfWidth(float t) {
        return 2.34F * (float) Math.pow(1.0F - t, 0.48D) + 0.22F;
    }

    /**
     * back=true flips the func_78375_b direction to +x and reverses the vertex order, so the two
     * faces of a slice point away from each other. Both faces use the same z values, with u
     * running from 0 on the left to 1 on the right.
     */
    private void renderBladeFaceSegment(float x, float y0, float y1,
                                        float zLeft0, float zRight0,
                                        float zLeft1, float zRight1,
                                        float v0, float v1, boolean back) {
        Tessellator t = Tessellator.field_78398_a;
        t.func_78382_b();
        t.func_78375_b(back ? 1.0F : -1.0F, 0.0F, 0.0F);
        if (back) {
            t.func_78374_a(x, y1, zLeft1, 0.0D, v1);
            t.func_78374_a(x, y1, zRight1, 1.0D, v1);
            t.func_78374_a(x, y0, zRight0, 1.0D, v0);
            t.func_78374_a(x, y0, zLeft0, 0.0D, v0);
        } else {
            t.func_78374_a(x, y1, zLeft1, 0.0D, v1);
            t.func_78374_a(x, y0, zLeft0, 0.0D, v0);
            t.func_78374_a(x, y0, zRight0, 1.0D, v0);
            t.func_78374_a(x, y1, zRight1, 1.0D, v1);
        }
        t.func_78381_a();
    }

    /**
     * Six quads of a slab between planes x0 and x1 whose left and right z bounds differ at y0 and
     * y1, so consecutive slices follow the blade's curve and taper. Each face is its own batch,
     * and func_78375_b gets the face's outward axis.
     */
    private void renderBladePrismSegment(float x0, float x1, float y0, float y1,
                                         float zLeft0, float zRight0,
                                         float zLeft1, float zRight1) {
        Tessellator t = Tessellator.field_78398_a;

        t.func_78382_b();
        t.func_78375_b(-1.0F, 0.0F, 0.0F);
        t.func_78374_a(x0, y1, zLeft1, 0.0D, 1.0D);
        t.func_78374_a(x0, y0, zLeft0, 0.0D, 0.0D);
        t.func_78374_a(x0, y0, zRight0, 1.0D, 0.0D);
        t.func_78374_a(x0, y1, zRight1, 1.0D, 1.0D);
        t.func_78381_a();

        t.func_78382_b();
        t.func_78375_b(1.0F, 0.0F, 0.0F);
        t.func_78374_a(x1, y1, zLeft1, 0.0D, 1.0D);
        t.func_78374_a(x1, y1, zRight1, 1.0D, 1.0D);
        t.func_78374_a(x1, y0, zRight0, 1.0D, 0.0D);
        t.func_78374_a(x1, y0, zLeft0, 0.0D, 0.0D);
        t.func_78381_a();

        t.func_78382_b();
        t.func_78375_b(0.0F, 0.0F, -1.0F);
        t.func_78374_a(x0, y0, zLeft0, 0.0D, 0.0D);
        t.func_78374_a(x1, y0, zLeft0, 1.0D, 0.0D);
        t.func_78374_a(x1, y1, zLeft1, 1.0D, 1.0D);
        t.func_78374_a(x0, y1, zLeft1, 0.0D, 1.0D);
        t.func_78381_a();

        t.func_78382_b();
        t.func_78375_b(0.0F, 0.0F, 1.0F);
        t.func_78374_a(x0, y0, zRight0, 0.0D, 0.0D);
        t.func_78374_a(x0, y1, zRight1, 0.0D, 1.0D);
        t.func_78374_a(x1, y1, zRight1, 1.0D, 1.0D);
        t.func_78374_a(x1, y0, zRight0, 1.0D, 0.0D);
        t.func_78381_a();

        t.func_78382_b();
        t.func_78375_b(0.0F, -1.0F, 0.0F);
        t.func_78374_a(x0, y0, zLeft0, 0.0D, 0.0D);
        t.func_78374_a(x0, y0, zRight0, 1.0D, 0.0D);
        t.func_78374_a(x1, y0, zRight0, 1.0D, 1.0D);
        t.func_78374_a(x1, y0, zLeft0, 0.0D, 1.0D);
        t.func_78381_a();

        t.func_78382_b();
        t.func_78375_b(0.0F, 1.0F, 0.0F);
        t.func_78374_a(x0, y1, zLeft1, 0.0D, 0.0D);
        t.func_78374_a(x1, y1, zLeft1, 0.0D, 1.0D);
        t.func_78374_a(x1, y1, zRight1, 1.0D, 1.0D);
        t.func_78374_a(x0, y1, zRight1, 1.0D, 0.0D);
        t.func_78381_a();
    }

    /**
     * Axis-aligned box from two opposite corners; min/max sorting lets callers pass the corners in
     * either order on any axis.
     */
    private void renderSolidBox(float x0, float y0, float z0,
                                float x1, float y1, float z1) {
        float xa = Math.min(x0, x1);
        float xb = Math.max(x0, x1);
        float ya = Math.min(y0, y1);
        float yb = Math.max(y0, y1);
        float za = Math.min(z0, z1);
        float zb = Math.max(z0, z1);

        Tessellator t = Tessellator.field_78398_a;
        t.func_78382_b();
        t.func_78375_b(0.0F, 0.0F, -1.0F);
        t.func_78374_a(xa, ya, za, 0.0D, 0.0D);
        t.func_78374_a(xb, ya, za, 1.0D, 0.0D);
        t.func_78374_a(xb, yb, za, 1.0D, 1.0D);
        t.func_78374_a(xa, yb, za, 0.0D, 1.0D);
        t.func_78381_a();

        t.func_78382_b();
        t.func_78375_b(0.0F, 0.0F, 1.0F);
        t.func_78374_a(xa, ya, zb, 0.0D, 0.0D);
        t.func_78374_a(xa, yb, zb, 0.0D, 1.0D);
        t.func_78374_a(xb, yb, zb, 1.0D, 1.0D);
        t.func_78374_a(xb, ya, zb, 1.0D, 0.0D);
        t.func_78381_a();

        t.func_78382_b();
        t.func_78375_b(-1.0F, 0.0F, 0.0F);
        t.func_78374_a(xa, ya, za, 0.0D, 0.0D);
        t.func_78374_a(xa, yb, za, 0.0D, 1.0D);
        t.func_78374_a(xa, yb, zb, 1.0D, 1.0D);
        t.func_78374_a(xa, ya, zb, 1.0D, 0.0D);
        t.func_78381_a();

        t.func_78382_b();
        t.func_78375_b(1.0F, 0.0F, 0.0F);
        t.func_78374_a(xb, ya, za, 0.0D, 0.0D);
        t.func_78374_a(xb, ya, zb, 1.0D, 0.0D);
        t.func_78374_a(xb, yb, zb, 1.0D, 1.0D);
        t.func_78374_a(xb, yb, za, 0.0D, 1.0D);
        t.func_78381_a();

        t.func_78382_b();
        t.func_78375_b(0.0F, 1.0F, 0.0F);
        t.func_78374_a(xa, yb, za, 0.0D, 0.0D);
        t.func_78374_a(xb, yb, za, 1.0D, 0.0D);
        t.func_78374_a(xb, yb, zb, 1.0D, 1.0D);
        t.func_78374_a(xa, yb, zb, 0.0D, 1.0D);
        t.func_78381_a();

        t.func_78382_b();
        t.func_78375_b(0.0F, -1.0F, 0.0F);
        t.func_78374_a(xa, ya, za, 0.0D, 0.0D);
        t.func_78374_a(xa, ya, zb, 0.0D, 1.0D);
        t.func_78374_a(xb, ya, zb, 1.0D, 1.0D);
        t.func_78374_a(xb, ya, za, 1.0D, 0.0D);
        t.func_78381_a();
    }

    /**
     * Nearest filtering for both minification and magnification keeps the texture's pixels sharp
     * instead of blurred.
     */
    private void applyPixelTextureFilter() {
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_NEAREST);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_NEAREST);
    }

    /**
     * Returns the func_82737_E value when the client and its field_71441_e both exist. Otherwise
     * it falls back to wall-clock milliseconds / 50, i.e. 20 steps per second, so the animations
     * keep advancing.
     */
    private long getRenderTime() {
        Minecraft mc = Minecraft.func_71410_x();
        if (mc != null && mc.field_71441_e != null) {
            return mc.field_71441_e.func_82737_E();
        }
        return System.currentTimeMillis() / 50L;
    }
}
