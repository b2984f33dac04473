/*
 * Draws a long curved sword for held-item rendering out of flat-colored boxes, prisms and
 * triangles built in code, plus textured and additive glow layers on the blade. Forge calls
 * renderItem only for the two equipped render types. renderItem stores the stack in a field and
 * picks a grip transform from the render type and the HexTwoSwordRenderHooks offhand flags. It
 * then runs renderPhoenixNodachi, which layers the hilt, the solid blade, the blade textures, an
 * animated glow, a WeaponHakiHelper mode overlay and glow cores, in that order. Every blade layer
 * after the root connector is built from the same three nine-entry station arrays (y, center z and
 * half width), so the layers stay aligned. renderItem wraps the whole draw in matrix and attribute
 * push/pop and then forces a known GL end state.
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
public class RenderPhoenixNodachi implements IItemRenderer {

    /**
     * Base blade texture; renderBladeTexture swaps it for BLADE_HAKI_TEXTURE when the stack's haki
     * mode is above zero.
     */
    private static final ResourceLocation BLADE_TEXTURE =
        new ResourceLocation("hexcolortext", "textures/items/weapons/phoenix_nodachi_blade.png");
    private static final ResourceLocation BLADE_HAKI_TEXTURE =
        new ResourceLocation("hexcolortext", "textures/items/weapons/phoenix_nodachi_blade_haki.png");
    /**
     * Drawn additively, with a pulsing alpha and a scrolling V, by
     * renderBladeTexture(ENERGY_TEXTURE, true).
     */
    private static final ResourceLocation ENERGY_TEXTURE =
        new ResourceLocation("hexcolortext", "textures/items/weapons/phoenix_nodachi_energy.png");

    // Third-person grip target.
    private static final float THIRD_PERSON_X = -3.15F;
    private static final float THIRD_PERSON_Y = 1.35F;
    private static final float THIRD_PERSON_Z = -2.1F;

    // First-person grip target.
    private static final float FIRST_PERSON_X = 5.35F;
    private static final float FIRST_PERSON_Y = 2.55F;
    private static final float FIRST_PERSON_Z = -4.35F;

    /**
     * Set at the start of renderItem and cleared in its finally block, so renderBladeTexture,
     * which takes no stack, can look up the haki mode of the stack being drawn.
     */
    private ItemStack renderingStack;
    private boolean renderingFirstPerson;

    /**
     * Uniform scale used by both main-hand transforms. It is applied before the grip translation,
     * so the translation constants are in model units and shrink with it, e.g. FIRST_PERSON_X 5.35
     * moves 5.35 × 0.23 ≈ 1.23 units.
     */
    private static final float RENDER_SCALE = 0.23F;

    // Keeps the grip near the lower handle/wrap without changing the model scale.
    private static final float HAND_ANCHOR_Y_OFFSET = 0.95F;
    private static final float HAND_ANCHOR_Z_OFFSET = -0.08F;

    // Flip the cutting-edge side without mirroring the actual model mesh.
    private static final boolean FLIP_CUTTING_EDGE_SIDE = true;
    /**
     * Roll pivot used by applyCuttingEdgeSideFlip; with both set to 0.5, the 180° turn maps x to 1
     * − x and z to 1 − z.
     */
    private static final float BLADE_ROLL_CENTER_X = 0.50F;
    private static final float BLADE_ROLL_CENTER_Z = 0.50F;

    // X planes of the front and back blade faces.
    private static final float X_FRONT = 0.18F;
    /**
     * The blade faces sit outside the body prisms (x 0.22–0.78), so the textures are not buried
     * inside the solid blade; renderBladeFaces pushes them further out by small offsets.
     */
    private static final float X_BACK  = 0.82F;

    /**
     * Registers a fresh renderer for the item; a null item is ignored so it never reaches
     * MinecraftForgeClient.
     */
    public static void register(Item item) {
        if (item != null) {
            MinecraftForgeClient.registerItemRenderer(item, new RenderPhoenixNodachi());
        }
    }

    @Override
    public boolean handleRenderType(ItemStack stack, ItemRenderType type) {
        // Only held rendering is handled here; inventory, entity and other render types are left
        // to the normal item rendering.
        return type == ItemRenderType.EQUIPPED || type == ItemRenderType.EQUIPPED_FIRST_PERSON;
    }

    @Override
    public boolean shouldUseRenderHelper(ItemRenderType type, ItemStack stack, ItemRendererHelper helper) {
        // Asks for every helper Forge offers for the two handled types.
        return true;
    }

    @Override
    public void renderItem(ItemRenderType type, ItemStack stack, Object... data) {
        renderingStack = stack;
        renderingFirstPerson = type == ItemRenderType.EQUIPPED_FIRST_PERSON;
        // These pushes are matched by the pops in the finally block, so an exception while drawing
        // cannot leave the matrix or attribute stacks unbalanced.
        GL11.glPushMatrix();
        // GL_TEXTURE_BIT, GL_COLOR_BUFFER_BIT, GL_ENABLE_BIT, GL_DEPTH_BUFFER_BIT, GL_LIGHTING_BIT, GL_CURRENT_BIT
        GL11.glPushAttrib(287041);
        try {
            // Baseline for the whole model: white color, textures on, alpha blending, no face
            // culling because many surfaces are single quads or triangles that must show from both
            // sides, and no lighting so each glColor4f gives its flat color directly.
            GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
            GL11.glEnable(GL11.GL_TEXTURE_2D);
            GL11.glEnable(GL11.GL_BLEND);
            GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
            GL11.glDisable(GL11.GL_CULL_FACE);
            GL11.glDisable(GL11.GL_LIGHTING);

            // The offhand flags are read once per call; the two dependent flags only count when
            // hexOffhand is true.
            boolean hexOffhand = HexTwoSwordRenderHooks.isRenderingHexOffhand();
            boolean battlegearExactOffhand = hexOffhand && HexTwoSwordRenderHooks.isRenderingHexBattlegearExactOffhand();
            boolean hexOffhandFirstPerson = hexOffhand && HexTwoSwordRenderHooks.isRenderingHexOffhandFirstPerson();
            // An offhand draw that the hooks mark as first person uses the first-person transforms
            // even when Forge's type is EQUIPPED.
            boolean firstPersonAnchor = type == ItemRenderType.EQUIPPED_FIRST_PERSON || hexOffhandFirstPerson;

            if (firstPersonAnchor) {
                // Exact Battlegear offhand draws and mirrored-sword offhand draws reuse the
                // main-hand transform; only the remaining offhand cases get their own placement.
                if (battlegearExactOffhand || (hexOffhand && HexTwoSwordRenderHooks.isRenderingHexOffhandSwordMirror())) {
                    // The blocking pose is added only when the item the player is using is this
                    // stack's Item.
                    applyFirstPersonTransform(isBlockingWithThisItem(stack));
                } else if (hexOffhand && HexTwoSwordRenderHooks.isRenderingHexOffhandCameraSpace()) {
                    applyFirstPersonOffhandCameraSpaceTransform(isBlockingWithThisItem(stack));
                } else if (hexOffhand) {
                    applyFirstPersonOffhandTransform(isBlockingWithThisItem(stack));
                } else {
                    applyFirstPersonTransform(isBlockingWithThisItem(stack));
                }
            } else {
                // Same choice for third person, where there is no camera-space variant and no
                // blocking pose.
                if (battlegearExactOffhand || (hexOffhand && HexTwoSwordRenderHooks.isRenderingHexOffhandSwordMirror())) {
                    applyThirdPersonTransform();
                } else if (hexOffhand) {
                    applyThirdPersonOffhandTransform();
                } else {
                    applyThirdPersonTransform();
                }
            }

            renderPhoenixNodachi(stack);
        } finally {
            // Attributes are popped before the matrix, the reverse of the push order.
            GL11.glPopAttrib();
            GL11.glPopMatrix();
            // These resets run after the pops. They force white color, depth writes on, standard
            // alpha blending with blend off, and textures and culling on, whatever the state was
            // before renderItem.
            GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
            GL11.glDepthMask(true);
            GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
            GL11.glDisable(GL11.GL_BLEND);
            GL11.glEnable(GL11.GL_TEXTURE_2D);
            GL11.glEnable(GL11.GL_CULL_FACE);
            renderingStack = null;
            renderingFirstPerson = false;
        }
    }

    /**
     * Compares by Item only, so any in-use stack of the same Item counts. A missing client, a null
     * field_71439_g, a false func_71039_bw, or a null stack on either side gives false.
     */
    private boolean isBlockingWithThisItem(ItemStack stack) {
        Minecraft mc = Minecraft.func_71410_x();
        if (mc == null || mc.field_71439_g == null || !mc.field_71439_g.func_71039_bw()) return false;
        ItemStack using = mc.field_71439_g.func_71011_bu();
        return using != null && stack != null && using.func_77973_b() == stack.func_77973_b();
    }

    private void applyFirstPersonTransform(boolean blocking) {
        // The rotations come before the scale, so they turn the unscaled frame. The grip
        // translation then moves (5.35, 2.75, −4.35) model units, about (1.23, 0.63, −1.00) after
        // the 0.23 scale.
        GL11.glRotatef(184.0F, 1.0F, 0.0F, 0.0F);
        GL11.glRotatef(18.0F, 0.0F, 0.0F, 1.0F);
        GL11.glScalef(RENDER_SCALE, RENDER_SCALE, RENDER_SCALE);
        GL11.glTranslatef(FIRST_PERSON_X, FIRST_PERSON_Y + 0.20F, FIRST_PERSON_Z);
        GL11.glRotatef(-4.0F, 0.0F, 1.0F, 0.0F);

        if (blocking) {
            // Blocking shifts and tilts the blade after the grip translation, so these offsets are
            // also in scaled model units.
            GL11.glTranslatef(1.45F, -0.85F, -0.55F);
            GL11.glRotatef(-21.0F, 0.0F, 1.0F, 0.0F);
            GL11.glRotatef(16.0F, 0.0F, 0.0F, 1.0F);
        }
    }

    private void applyThirdPersonTransform() {
        // Third-person main-hand placement: the same scale as first person, with the grip target
        // constants applied after it.
        GL11.glRotatef(90.0F, 1.0F, 0.0F, 0.0F);
        GL11.glRotatef(-90.0F, 0.0F, 0.0F, 1.0F);
        GL11.glScalef(RENDER_SCALE, RENDER_SCALE, RENDER_SCALE);
        GL11.glTranslatef(THIRD_PERSON_X, THIRD_PERSON_Y, THIRD_PERSON_Z);
        GL11.glRotatef(-8.0F, 0.0F, 1.0F, 0.0F);
        GL11.glRotatef(10.0F, 0.0F, 0.0F, 1.0F);
    }

    private void applyThirdPersonOffhandTransform() {
        GL11.glRotatef(90.0F, 1.0F, 0.0F, 0.0F);
        GL11.glRotatef(-90.0F, 0.0F, 0.0F, 1.0F);
        GL11.glScalef(RENDER_SCALE, RENDER_SCALE, RENDER_SCALE);
        // The offhand third-person placement uses literal offsets and small tilts of opposite sign
        // to the main-hand version.
        GL11.glTranslatef(-3.5700002F, 1.47F, -1.8199999F);
        GL11.glRotatef(7.0F, 0.0F, 1.0F, 0.0F);
        GL11.glRotatef(-7.0F, 0.0F, 0.0F, 1.0F);
    }

    /**
     * Offhand first-person transform.
     */
    private void applyFirstPersonOffhandTransform(boolean blocking) {
        // Same 184° flip as the main hand, but with the Z tilt reversed and a scale of 0.1794,
        // which is 0.78 of RENDER_SCALE, so the offhand blade draws smaller.
        GL11.glRotatef(184.0F, 1.0F, 0.0F, 0.0F);
        GL11.glRotatef(-14.0F, 0.0F, 0.0F, 1.0F);
        GL11.glScalef(0.1794F, 0.1794F, 0.1794F);
        GL11.glTranslatef(3.1999998F, 1.5999999F, -4.7F);
        GL11.glRotatef(10.0F, 0.0F, 1.0F, 0.0F);
        GL11.glRotatef(-8.0F, 0.0F, 0.0F, 1.0F);

        if (blocking) {
            GL11.glTranslatef(0.85F, -0.45F, -0.4F);
            GL11.glRotatef(-16.0F, 0.0F, 1.0F, 0.0F);
            GL11.glRotatef(12.0F, 0.0F, 0.0F, 1.0F);
        }
    }

    private void applyFirstPersonOffhandCameraSpaceTransform(boolean blocking) {
        GL11.glRotatef(184.0F, 1.0F, 0.0F, 0.0F);
        GL11.glRotatef(-10.0F, 0.0F, 0.0F, 1.0F);
        // The camera-space variant scales to 0.1058, which is 0.46 of RENDER_SCALE, with much
        // smaller translations; its blocking pose also moves less than the other first-person
        // poses.
        GL11.glScalef(0.1058F, 0.1058F, 0.1058F);
        GL11.glTranslatef(1.35F, 0.35F, -1.2F);
        GL11.glRotatef(9.0F, 0.0F, 1.0F, 0.0F);

        if (blocking) {
            GL11.glTranslatef(0.28F, 0.12F, -0.24F);
            GL11.glRotatef(-12.0F, 0.0F, 1.0F, 0.0F);
            GL11.glRotatef(10.0F, 0.0F, 0.0F, 1.0F);
        }
    }

    private void renderPhoenixNodachi(ItemStack stack) {
        // Own push/pop, so the hand anchor and the edge flip apply only to this model.
        GL11.glPushMatrix();
        try {
            // The anchor comes before the flip in the matrix, so its −0.08 z shift keeps its sign
            // instead of being turned by the 180° roll.
            applyDbcKatanaHandAnchor();
            applyCuttingEdgeSideFlip();

            // Handle/hilt first, then solid model surfaces, then additive glow layers.
            renderHandleAndGuard();
            renderBladeRootConnector();
            renderBladeBody();
            renderBladeTexture(BLADE_TEXTURE, false);
            // The solid parts write depth first. The later additive layers switch depth writes
            // off, so they are tested against the finished blade but leave no depth behind to cut
            // off the layers after them.
            renderBladeTexture(ENERGY_TEXTURE, true);
            renderAnimatedBladeGlow();
            // Passes the stack directly, while renderBladeTexture reads renderingStack; both hold
            // the same stack within one renderItem call.
            renderHakiBladeOverlay(stack);
            renderGlowCores();
        } finally {
            GL11.glPopMatrix();
        }
    }

    private void applyDbcKatanaHandAnchor() {
        // Moves the whole model so the handle wrap sits in the hand.
        // This is a render-space shift only; it does not change item data.
        GL11.glTranslatef(0.0F, HAND_ANCHOR_Y_OFFSET, HAND_ANCHOR_Z_OFFSET);
    }

    private void applyCuttingEdgeSideFlip() {
        if (!FLIP_CUTTING_EDGE_SIDE) return;

        // Whole-model roll around the item's long handle axis.
        GL11.glTranslatef(BLADE_ROLL_CENTER_X, 0.0F, BLADE_ROLL_CENTER_Z);
        // Translate, rotate, then translate back turns the model 180° about the vertical line
        // through (0.5, 0.5). X_FRONT 0.18 lands at 0.82 and a z of 0.34 lands at 0.66, so the
        // edge strips swap sides while the mesh stays unmirrored.
        GL11.glRotatef(180.0F, 0.0F, 1.0F, 0.0F);
        GL11.glTranslatef(-BLADE_ROLL_CENTER_X, 0.0F, -BLADE_ROLL_CENTER_Z);
    }

    private void renderHandleAndGuard() {
        // With texture and blend off, each glColor4f becomes a flat opaque color for the boxes;
        // texture is re-enabled at the end, but blend is left off.
        GL11.glDisable(GL11.GL_TEXTURE_2D);
        GL11.glDisable(GL11.GL_BLEND);

        // Dark handle with cord wrap, ferrules and a phoenix guard, drawn as flat-colored volumes.
        GL11.glColor4f(0.034F, 0.017F, 0.052F, 1.0F);
        // Core handle bar from y −5.52 to 10.84; the blade is built toward negative y, so the
        // handle runs the opposite way from the guard.
        renderSolidBox(0.270F, -5.52F, 0.160F, 0.730F, 10.84F, 0.840F);
        // The bands and inlays are drawn after the core and stick out past it (x 0.18–0.82 against
        // 0.27–0.73), so they show on its surface.
        renderHandleWrapBands();
        renderHandleDiamondInlays();
        GL11.glColor4f(0.72F, 0.35F, 0.045F, 1.0F);
        // Gold collars at both ends of the handle, with a brighter cap beyond the upper one at y
        // 10.86–11.52.
        renderSolidBox(0.190F, -6.05F, 0.080F, 0.810F, -5.36F, 0.920F);
        renderSolidBox(0.200F, 10.30F, 0.070F, 0.800F, 11.05F, 0.930F);
        GL11.glColor4f(1.0F, 0.65F, 0.12F, 1.0F);
        renderSolidBox(0.300F, 10.86F, 0.220F, 0.700F, 11.52F, 0.780F);

        GL11.glColor4f(0.020F, 0.011F, 0.032F, 1.0F);
        // Two dark sleeves, each edged by a pair of gold rings that reach further out in z
        // (0.02–0.98) than the sleeve (0.05–0.95).
        renderSolidBox(0.220F, -0.35F, 0.050F, 0.780F, 3.05F, 0.950F);
        GL11.glColor4f(0.98F, 0.62F, 0.095F, 1.0F);
        renderSolidBox(0.180F, -0.66F, 0.020F, 0.820F, -0.18F, 0.980F);
        renderSolidBox(0.180F, 2.88F, 0.020F, 0.820F, 3.36F, 0.980F);
        GL11.glColor4f(0.020F, 0.011F, 0.032F, 1.0F);
        renderSolidBox(0.220F, 6.70F, 0.050F, 0.780F, 9.30F, 0.950F);
        GL11.glColor4f(0.98F, 0.62F, 0.095F, 1.0F);
        renderSolidBox(0.180F, 6.38F, 0.020F, 0.820F, 6.86F, 0.980F);
        renderSolidBox(0.180F, 9.12F, 0.020F, 0.820F, 9.60F, 0.980F);

        GL11.glColor4f(0.090F, 0.028F, 0.018F, 1.0F);
        renderSolidBox(0.230F, -7.90F, 0.100F, 0.770F, -6.44F, 0.900F);
        GL11.glColor4f(1.0F, 0.56F, 0.08F, 1.0F);
        renderSolidBox(0.270F, -7.66F, 0.150F, 0.730F, -6.66F, 0.850F);

        GL11.glColor4f(0.65F, 0.275F, 0.035F, 1.0F);
        renderSolidBox(0.240F, -7.04F, -2.22F, 0.760F, -5.96F, 3.22F);
        GL11.glColor4f(1.0F, 0.61F, 0.075F, 1.0F);
        renderSolidBox(0.290F, -7.22F, -1.42F, 0.710F, -5.78F, 2.42F);
        GL11.glColor4f(0.240F, 0.052F, 0.335F, 1.0F);
        renderSolidBox(0.340F, -7.08F, -0.08F, 0.660F, -5.92F, 1.08F);
        GL11.glColor4f(1.0F, 0.72F, 0.135F, 1.0F);
        // The gold diamonds sit at x 0.15 and 0.85, just outside the guard boxes; the purple ones
        // at 0.142 and 0.858 sit slightly further out, so they draw over the gold.
        renderDiamondOnX(0.150F, -6.48F, 0.500F, 0.560F, 0.440F);
        renderDiamondOnX(0.84999996F, -6.48F, 0.500F, 0.560F, 0.440F);
        GL11.glColor4f(0.52F, 0.09F, 0.71F, 1.0F);
        renderDiamondOnX(0.142F, -6.48F, 0.500F, 0.300F, 0.240F);
        renderDiamondOnX(0.858F, -6.48F, 0.500F, 0.300F, 0.240F);

        // The left wing is drawn first, then the right; each puts its feathers on both x faces.
        renderPhoenixGuardWing(false);
        renderPhoenixGuardWing(true);

        GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
        GL11.glEnable(GL11.GL_TEXTURE_2D);
    }

    private void renderBladeRootConnector() {
        GL11.glDisable(GL11.GL_TEXTURE_2D);
        GL11.glDisable(GL11.GL_BLEND);

        // Solid bridge from the guard to the first blade profile.
        GL11.glColor4f(0.050F, 0.028F, 0.052F, 1.0F);
        // The root prisms run from y −8.66 to −5.88, overlapping both the guard and the first
        // blade station at −7.18, so no gap shows between them.
        renderBladePrismSegment(0.21000001F, 0.790F, -8.66F, -5.88F, -0.760F, 1.620F, -0.480F, 1.420F);
        GL11.glColor4f(1.0F, 0.54F, 0.085F, 1.0F);
        // A gold strip runs along the low-z side, the same side as the fiery edge strip, and a
        // purple strip runs near the middle.
        renderBladePrismSegment(0.19600001F, 0.804F, -8.52F, -6.02F, -0.840F, -0.400F, -0.620F, -0.240F);
        GL11.glColor4f(0.56F, 0.13F, 0.82F, 1.0F);
        renderBladePrismSegment(0.200F, 0.800F, -8.10F, -6.28F, 0.240F, 0.700F, 0.280F, 0.660F);

        GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
        GL11.glEnable(GL11.GL_TEXTURE_2D);
    }

    private void renderHandleWrapBands() {
        // Cord wrapping: dark bands with lighter pull lines.
        for (int i = 0; i < 9; i++) {
            // Nine bands 1.66 apart: the first covers y −4.86 to −4.44, and the last starts at
            // −4.86 + 8 × 1.66 = 8.42.
            float y = -4.86F + i * 1.66F;
            GL11.glColor4f(0.21F, 0.05F, 0.33F, 1.0F);
            renderSolidBox(0.180F, y, 0.040F, 0.820F, y + 0.42F, 0.960F);
            GL11.glColor4f(0.380F, 0.085F, 0.500F, 1.0F);
            // The pull line sits inside the band's y range but reaches further out in z
            // (0.01–0.99), so it stands out from the band.
            renderSolidBox(0.200F, y + 0.11F, 0.010F, 0.800F, y + 0.24F, 0.990F);
        }
    }

    private void renderHandleDiamondInlays() {
        // Bright inlays down both faces of the handle.
        for (int i = 0; i < 8; i++) {
            // Eight inlays on the same 1.66 pitch, starting 0.84 above the first band so each
            // falls between two bands; the first diamond spans y −4.34 to −3.70, between the bands
            // ending at −4.44 and starting at −3.20.
            float y = -4.02F + i * 1.66F;
            GL11.glColor4f(0.98F, 0.62F, 0.10F, 1.0F);
            renderDiamondOnX(0.165F, y, 0.500F, 0.320F, 0.250F);
            renderDiamondOnX(0.835F, y, 0.500F, 0.320F, 0.250F);
        }
    }

    private void renderPhoenixGuardWing(boolean right) {
        // dir mirrors every z offset. The left wing's root is 0.5 − 0.7 = −0.2 and its first
        // feather reaches −0.2 − 3.52 = −3.72; the right wing mirrors that at 1.2 and 4.72.
        float dir = right ? 1.0F : -1.0F;
        float root = 0.500F + dir * 0.700F;

        // Layered feather triangles on both outer X faces of the guard.
        float xFront = 0.156F;
        float xBack = 0.844F;
        GL11.glColor4f(1.0F, 0.72F, 0.11F, 1.0F);
        // The feathers are drawn from large to small; each smaller one starts further out from the
        // root (0, 0.14, 0.26, 0.40) and ends sooner (3.52, 2.88, 2.34, 1.86).
        renderFeatherPair(xFront, xBack, -6.58F, root, -5.88F, root + dir * 1.96F, -7.18F, root + dir * 3.52F);
        GL11.glColor4f(1.0F, 0.445F, 0.045F, 1.0F);
        renderFeatherPair(xFront, xBack, -6.66F, root + dir * 0.14F, -6.02F, root + dir * 1.66F, -7.02F, root + dir * 2.88F);
        GL11.glColor4f(0.46F, 0.105F, 0.64F, 1.0F);
        renderFeatherPair(xFront, xBack, -6.74F, root + dir * 0.26F, -6.14F, root + dir * 1.38F, -6.86F, root + dir * 2.34F);
        GL11.glColor4f(0.23F, 0.05F, 0.33F, 1.0F);
        renderFeatherPair(xFront, xBack, -6.80F, root + dir * 0.40F, -6.28F, root + dir * 1.12F, -6.72F, root + dir * 1.86F);
    }

    private void renderFeatherPair(float xFront, float xBack, float y0, float z0, float y1, float z1, float y2, float z2) {
        // The same triangle goes on both planes; renderFlatTriangleOnX picks its normal from which
        // side of 0.5 x lies on.
        renderFlatTriangleOnX(xFront, y0, z0, y1, z1, y2, z2);
        renderFlatTriangleOnX(xBack, y0, z0, y1, z1, y2, z2);
    }

    private void renderBladeBody() {
        GL11.glDisable(GL11.GL_TEXTURE_2D);
        GL11.glDisable(GL11.GL_BLEND);

        // Solid blade mass.
        GL11.glColor4f(0.027F, 0.020F, 0.040F, 1.0F);
        // The base mass uses 94% of each half width, e.g. 1.13 becomes about 1.06, leaving the
        // full outline for the edge strips drawn on top.
        renderBladePrisms(0.220F, 0.780F, 0.940F);

        // Ridge and edge strips drawn over the base.
        GL11.glColor4f(0.12F, 0.06F, 0.18F, 1.0F);
        // Each strip's x range is wider than the base's 0.22–0.78, so its faces lie in front of
        // the base's faces rather than on the same planes.
        renderBladeCenterRidge(0.160F);
        GL11.glColor4f(1.0F, 0.245F, 0.025F, 1.0F);
        // The fiery strip follows the low-z outline (center − half) and the dark strip the high-z
        // outline (center + half).
        renderBladeEdgeStrip(true, 0.135F);
        GL11.glColor4f(0.08F, 0.065F, 0.105F, 1.0F);
        renderBladeEdgeStrip(false, 0.105F);
        GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
        GL11.glEnable(GL11.GL_TEXTURE_2D);
    }

    private void renderBladeTexture(ResourceLocation texture, boolean emissive) {
        // The swap happens only on the base texture pass; it reads renderingStack, so this method
        // must run inside renderItem.
        if (!emissive && texture == BLADE_TEXTURE && WeaponHakiHelper.getMode(renderingStack) > 0) {
            texture = BLADE_HAKI_TEXTURE;
        }
        // Filtering is set after binding, so it applies to the texture just bound.
        Minecraft.func_71410_x().field_71446_o.func_110577_a(texture);
        applyPixelTextureFilter();
        GL11.glEnable(GL11.GL_TEXTURE_2D);
        GL11.glEnable(GL11.GL_BLEND);
        GL11.glDisable(GL11.GL_LIGHTING);
        if (emissive) {
            // Alpha swings between 0.30 and 0.70, one cycle every 2π / 0.18 ≈ 35 time units.
            float pulse = 0.50F + 0.20F * (float) Math.sin(getRenderTime() * 0.18D);
            // Additive blending with depth writes off: the glow brightens whatever is behind it
            // and does not block later layers.
            GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE);
            GL11.glDepthMask(false);
            GL11.glColor4f(1.0F, 0.56F, 0.12F, pulse);
            // The V offset climbs from 0 to 79/80 and wraps every 80 time units, scrolling the
            // energy texture along the blade; GL_REPEAT lets V run past 1.
            float vShift = getRenderTime() % 80L / 80.0F;
            // Larger offsets than the plain pass (±0.018 against ±0.006) keep the energy layer
            // outside the base texture instead of on the same plane.
            renderBladeFaces(-0.018F, 0.018F, vShift);
            GL11.glDepthMask(true);
            GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
        } else {
            GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
            GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
            renderBladeFaces(-0.006F, 0.006F, 0.0F);
        }
        GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
    }

    private void renderBladeFaces(float frontOffset, float backOffset, float vShift) {
        float[] y = bladeY();
        float[] center = bladeCenterZ();
        float[] half = bladeHalfWidth();

        for (int i = 0; i < y.length - 1; i++) {
            // Nine stations give eight segments. V runs from 0 at the hilt end to 1 at the tip,
            // e.g. segment 3 spans 3/8 = 0.375 to 0.5, plus vShift. U goes from 0 at the low-z
            // edge to 1 at the high-z edge, so the texture stretches to the local width.
            float v0 = ((float) i / (float) (y.length - 1)) + vShift;
            float v1 = ((float) (i + 1) / (float) (y.length - 1)) + vShift;
            // Front offsets are negative and back offsets positive, so both layers move away from
            // the blade center at x 0.5.
            renderBladeFaceSegment(X_FRONT + frontOffset, y[i], y[i + 1],
                center[i] - half[i], center[i] + half[i],
                center[i + 1] - half[i + 1], center[i + 1] + half[i + 1],
                v0, v1, false);
            renderBladeFaceSegment(X_BACK + backOffset, y[i], y[i + 1],
                center[i] - half[i], center[i] + half[i],
                center[i + 1] - half[i + 1], center[i + 1] + half[i + 1],
                v0, v1, true);
        }
    }

    private void renderBladeFaceSegment(float x, float y0, float y1,
        float zLeft0, float zRight0, float zLeft1, float zRight1,
        float v0, float v1, boolean back) {
        Tessellator t = Tessellator.field_78398_a;
        t.func_78382_b();
        t.func_78375_b(back ? 1.0F : -1.0F, 0.0F, 0.0F);
        // Vertex order is reversed on the back face, so its winding matches its +x normal instead
        // of the front face's −x.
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
     * Each segment is a prism whose z extent is scaled by shrink around the center line.
     */
    private void renderBladePrisms(float x0, float x1, float shrink) {
        float[] y = bladeY();
        float[] center = bladeCenterZ();
        float[] half = bladeHalfWidth();
        for (int i = 0; i < y.length - 1; i++) {
            float h0 = half[i] * shrink;
            float h1 = half[i + 1] * shrink;
            renderBladePrismSegment(x0, x1, y[i], y[i + 1],
                center[i] - h0, center[i] + h0, center[i + 1] - h1, center[i + 1] + h1);
        }
    }

    private void renderBladeCenterRidge(float width) {
        float[] y = bladeY();
        float[] center = bladeCenterZ();
        for (int i = 0; i < y.length - 1; i++) {
            // A constant-width strip that follows the curved center line.
            renderBladePrismSegment(0.202F, 0.798F, y[i], y[i + 1],
                center[i] - width * 0.5F, center[i] + width * 0.5F,
                center[i + 1] - width * 0.5F, center[i + 1] + width * 0.5F);
        }
    }

    private void renderBladeEdgeStrip(boolean fieryEdge, float width) {
        float[] y = bladeY();
        float[] center = bladeCenterZ();
        float[] half = bladeHalfWidth();
        for (int i = 0; i < y.length - 1; i++) {
            float left0 = center[i] - half[i];
            float left1 = center[i + 1] - half[i + 1];
            float right0 = center[i] + half[i];
            float right1 = center[i + 1] + half[i + 1];
            if (fieryEdge) {
                // The fiery edge reaches width × 0.18 outside the outline and a full width inward,
                // e.g. width 0.135 spans left − 0.0243 to left + 0.135.
                renderBladePrismSegment(0.192F, 0.80799997F, y[i], y[i + 1],
                    left0 - width * 0.18F, left0 + width, left1 - width * 0.18F, left1 + width);
            } else {
                // The dark edge mirrors this on the high-z side, reaching 0.15 of the width
                // outside.
                renderBladePrismSegment(0.194F, 0.806F, y[i], y[i + 1],
                    right0 - width, right0 + width * 0.15F, right1 - width, right1 + width * 0.15F);
            }
        }
    }

    /**
     * Builds quads for the −x and +x faces, the low-z and high-z sides, and the y0 and y1 caps.
     * The y0 cap gets a +y normal and the y1 cap −y, which points outward when y0 > y1, as along
     * bladeY.
     */
    private void renderBladePrismSegment(float x0, float x1, float y0, float y1,
        float zLeft0, float zRight0, float zLeft1, float zRight1) {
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
        t.func_78375_b(0.0F, 1.0F, 0.0F);
        t.func_78374_a(x0, y0, zLeft0, 0.0D, 0.0D);
        t.func_78374_a(x0, y0, zRight0, 0.0D, 1.0D);
        t.func_78374_a(x1, y0, zRight0, 1.0D, 1.0D);
        t.func_78374_a(x1, y0, zLeft0, 1.0D, 0.0D);
        t.func_78381_a();

        t.func_78382_b();
        t.func_78375_b(0.0F, -1.0F, 0.0F);
        t.func_78374_a(x0, y1, zLeft1, 0.0D, 0.0D);
        t.func_78374_a(x1, y1, zLeft1, 1.0D, 0.0D);
        t.func_78374_a(x1, y1, zRight1, 1.0D, 1.0D);
        t.func_78374_a(x0, y1, zRight1, 0.0D, 1.0D);
        t.func_78381_a();
    }

    private void renderAnimatedBladeGlow() {
        // sweep goes from 0 to 71/72 over 72 time units and then restarts; reverseSweep runs the
        // other way for the second pulse.
        float sweep = getRenderTime() % 72L / 72.0F;
        float reverseSweep = 1.0F - sweep;
        GL11.glDisable(GL11.GL_TEXTURE_2D);
        GL11.glEnable(GL11.GL_BLEND);
        GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE);
        GL11.glDepthMask(false);

        GL11.glColor4f(1.0F, 0.42F, 0.055F, 0.26F);
        // Two edge pulses travel in opposite directions with different widths and reaches, and a
        // violet center pulse follows the first.
        renderMovingBladeEdgePulse(sweep, 0.170F, 0.200F);

        GL11.glColor4f(1.0F, 0.82F, 0.24F, 0.18F);
        renderMovingBladeEdgePulse(reverseSweep, 0.120F, 0.140F);

        GL11.glColor4f(0.65F, 0.18F, 1.0F, 0.15F);
        renderMovingBladeCenterPulse(sweep, 0.260F, 0.180F);

        GL11.glDepthMask(true);
        GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
        GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
        GL11.glEnable(GL11.GL_TEXTURE_2D);
    }

    private void renderMovingBladeEdgePulse(float sweep, float width, float reach) {
        float[] y = bladeY();
        float[] center = bladeCenterZ();
        float[] half = bladeHalfWidth();
        for (int i = 0; i < y.length - 1; i++) {
            // Compares each segment's midpoint with the sweep. With sweep 0.5 and reach 0.2,
            // segment 3's midpoint 3.5/8 = 0.4375 is 0.0625 away, so strength is 0.6875 and alpha
            // is 0.08 + 0.6875 × 0.24 = 0.245. Segments 0.2 or more away are skipped.
            float local = ((i + 0.5F) / (float) (y.length - 1));
            float dist = Math.abs(local - sweep);
            if (dist < reach) {
                float strength = 1.0F - (dist / reach);
                GL11.glColor4f(1.0F, 0.36F + strength * 0.30F, 0.035F, 0.08F + strength * 0.24F);
                float left0 = center[i] - half[i];
                float left1 = center[i + 1] - half[i + 1];
                // Same footprint as the fiery edge strip, but on wider x planes (0.172–0.828), so
                // the pulse lies outside the strip.
                renderBladePrismSegment(0.172F, 0.828F, y[i], y[i + 1],
                    left0 - width * 0.18F, left0 + width, left1 - width * 0.18F, left1 + width);
            }
        }
    }

    private void renderMovingBladeCenterPulse(float sweep, float width, float reach) {
        float[] y = bladeY();
        float[] center = bladeCenterZ();
        for (int i = 0; i < y.length - 1; i++) {
            float local = ((i + 0.5F) / (float) (y.length - 1));
            float dist = Math.abs(local - sweep);
            if (dist < reach) {
                float strength = 1.0F - (dist / reach);
                // Center pulse alpha ranges from 0.05 up to 0.21 at full strength.
                GL11.glColor4f(0.62F, 0.15F, 1.0F, 0.05F + strength * 0.16F);
                renderBladePrismSegment(0.17600001F, 0.824F, y[i], y[i + 1],
                    center[i] - width * 0.5F, center[i] + width * 0.5F,
                    center[i + 1] - width * 0.5F, center[i + 1] + width * 0.5F);
            }
        }
    }


    private void renderHakiBladeOverlay(ItemStack stack) {
        // Mode 0 or below draws nothing. Mode 1 draws a faint violet edge, mode 2 a cyan edge with
        // pulse marks, and any mode above 2 a red edge with lightning marks.
        int mode = WeaponHakiHelper.getMode(stack);
        if (mode <= 0) return;

        GL11.glDisable(GL11.GL_TEXTURE_2D);
        GL11.glEnable(GL11.GL_BLEND);
        GL11.glDisable(GL11.GL_LIGHTING);
        if (mode == 1) {
            // Low pressure keeps the forged texture underneath instead of replacing it.
            GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE);
            GL11.glColor4f(0.42F, 0.18F, 0.98F, 0.16F);
            renderHakiPhoenixEdge(0.015F);
        } else if (mode == 2) {
            GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE);
            GL11.glColor4f(0.62F, 0.96F, 1.0F, 0.24F);
            // expand widens the edge band on every side, so higher modes give a thicker band:
            // 0.015, 0.040, then 0.050.
            renderHakiPhoenixEdge(0.040F);
            GL11.glColor4f(0.52F, 0.22F, 1.0F, 0.20F);
            renderHakiPhoenixPulseMarks();
        } else {
            GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE);
            GL11.glColor4f(0.96F, 0.10F, 0.26F, 0.26F);
            renderHakiPhoenixEdge(0.050F);
            GL11.glColor4f(0.64F, 0.18F, 1.0F, 0.22F);
            renderHakiPhoenixLightningMarks();
        }
        // Restores standard blending before the glow cores, which set their own additive mode.
        GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
        GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
        GL11.glEnable(GL11.GL_TEXTURE_2D);
    }

    private void renderHakiPhoenixSweep(boolean fullCoat, float expand) {
        float[] y = bladeY();
        float[] center = bladeCenterZ();
        float[] half = bladeHalfWidth();
        for (int i = 0; i < y.length - 1; i++) {
            float left0 = center[i] - half[i] - expand;
            float right0 = center[i] + half[i] + expand;
            float left1 = center[i + 1] - half[i + 1] - expand;
            float right1 = center[i + 1] + half[i + 1] + expand;
            if (!fullCoat) {
                right0 -= 0.240F;
                right1 -= 0.240F;
            }
            renderBladePrismSegment(0.16800001F, 0.832F, y[i], y[i + 1], left0, right0, left1, right1);
        }
    }

    private void renderHakiPhoenixEdge(float expand) {
        float[] y = bladeY();
        float[] center = bladeCenterZ();
        float[] half = bladeHalfWidth();
        for (int i = 0; i < y.length - 1; i++) {
            float left0 = center[i] - half[i];
            float left1 = center[i + 1] - half[i + 1];
            // The band covers 0.18 + expand outside the low-z outline to 0.34 + expand inside it,
            // on x planes 0.15–0.85 that enclose the texture and glow layers.
            renderBladePrismSegment(0.150F, 0.84999996F, y[i], y[i + 1],
                left0 - 0.180F - expand, left0 + 0.340F + expand,
                left1 - 0.180F - expand, left1 + 0.340F + expand);
        }
    }

    private void renderHakiPhoenixPulseMarks() {
        long time = getRenderTime();
        float[] y = bladeY();
        float[] center = bladeCenterZ();
        float[] half = bladeHalfWidth();
        for (int i = 1; i < y.length - 1; i += 2) {
            // Marks start on the odd stations 1, 3, 5 and 7 and shift by time % 3. With time % 3 =
            // 2 they land on 3, 5, 7 and 1, since 9 wraps modulo 8; station 8, the tip, is never
            // used.
            int idx = (i + (int) (time % 3L)) % (y.length - 1);
            renderSolidBox(0.120000005F, y[idx] - 0.20F, center[idx] - half[idx] * 0.15F,
                0.880F, y[idx] + 0.30F, center[idx] + half[idx] * 0.36F);
        }
    }

    private void renderHakiPhoenixLightningMarks() {
        long time = getRenderTime();
        float[] y = bladeY();
        float[] center = bladeCenterZ();
        float[] half = bladeHalfWidth();
        for (int i = 1; i < y.length - 1; i += 2) {
            // time % 2 switches the marks between the odd stations and the even stations 2, 4, 6
            // and 0 on each time unit.
            int idx = (i + (int) (time % 2L)) % (y.length - 1);
            // Two boxes per station, one shifted toward low z and one toward high z and
            // overlapping in y, form a zigzag.
            renderSolidBox(0.10000001F, y[idx] - 0.18F, center[idx] - half[idx] * 0.56F,
                0.900F, y[idx] + 0.14F, center[idx] + half[idx] * 0.08F);
            renderSolidBox(0.10000001F, y[idx] + 0.12F, center[idx] - half[idx] * 0.06F,
                0.900F, y[idx] + 0.46F, center[idx] + half[idx] * 0.50F);
        }
    }

    private void renderGlowCores() {
        // The base alpha swings between 0.26 and 0.66, and each layer scales it further, e.g. the
        // outer core peaks at 0.66 × 0.58 ≈ 0.38.
        float pulse = 0.46F + 0.20F * (float) Math.sin(getRenderTime() * 0.22D);
        GL11.glDisable(GL11.GL_TEXTURE_2D);
        GL11.glEnable(GL11.GL_BLEND);
        GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE);
        GL11.glDepthMask(false);

        GL11.glColor4f(1.0F, 0.42F, 0.06F, pulse * 0.58F);
        // The cores sit in the guard region, around y −7.8 to −6.1.
        renderSolidBox(0.280F, -7.78F, 0.130F, 0.720F, -6.48F, 0.870F);
        GL11.glColor4f(1.0F, 0.78F, 0.18F, pulse * 0.32F);
        renderSolidBox(0.380F, -7.40F, 0.300F, 0.620F, -6.80F, 0.700F);
        GL11.glColor4f(0.72F, 0.16F, 1.0F, pulse * 0.36F);
        renderSolidBox(0.360F, -6.82F, 0.240F, 0.640F, -6.12F, 0.760F);

        GL11.glColor4f(1.0F, 0.25F, 0.025F, pulse * 0.15F);
        // A wider, faint copy of the fiery edge strip (width 0.21 against 0.135) gives the edge a
        // halo.
        renderBladeEdgeStrip(true, 0.210F);

        GL11.glDepthMask(true);
        GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
        GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
        GL11.glEnable(GL11.GL_TEXTURE_2D);
    }

    /**
     * Blade stations run from the guard end (y −7.18) to the tip (y −38.16). All three station
     * arrays must keep the same length, because the blade loops index them by y.length. A new
     * array is built on each call.
     */
    private float[] bladeY() {
        return new float[] {-7.18F, -11.46F, -15.92F, -20.54F, -25.04F, -29.22F, -32.86F, -35.84F, -38.16F};
    }

    private float[] bladeCenterZ() {
        // The center line drifts from z 0.34 to 1.26, curving the blade toward +z as it nears the
        // tip.
        return new float[] {0.340F, 0.380F, 0.450F, 0.560F, 0.700F, 0.880F, 1.060F, 1.180F, 1.260F};
    }

    private float[] bladeHalfWidth() {
        // The width peaks at the second station (1.13) and narrows to 0.05 at the tip.
        return new float[] {1.020F, 1.130F, 1.080F, 0.960F, 0.780F, 0.580F, 0.380F, 0.200F, 0.050F};
    }

    /**
     * One quad through the four points of a diamond in the y–z plane at the given x; the normal
     * points −x below x 0.5 and +x otherwise.
     */
    private void renderDiamondOnX(float x, float yCenter, float zCenter, float halfY, float halfZ) {
        Tessellator t = Tessellator.field_78398_a;
        t.func_78382_b();
        t.func_78375_b(x < 0.5F ? -1.0F : 1.0F, 0.0F, 0.0F);
        t.func_78374_a(x, yCenter - halfY, zCenter, 0.5D, 0.0D);
        t.func_78374_a(x, yCenter, zCenter + halfZ, 1.0D, 0.5D);
        t.func_78374_a(x, yCenter + halfY, zCenter, 0.5D, 1.0D);
        t.func_78374_a(x, yCenter, zCenter - halfZ, 0.0D, 0.5D);
        t.func_78381_a();
    }

    /**
     * A single triangle at a fixed x, begun in GL_TRIANGLES mode instead of quads.
     */
    private void renderFlatTriangleOnX(float x, float y0, float z0, float y1, float z1, float y2, float z2) {
        Tessellator t = Tessellator.field_78398_a;
        t.func_78371_b(GL11.GL_TRIANGLES);
        t.func_78375_b(x < 0.5F ? -1.0F : 1.0F, 0.0F, 0.0F);
        t.func_78374_a(x, y0, z0, 0.0D, 0.0D);
        t.func_78374_a(x, y1, z1, 0.5D, 1.0D);
        t.func_78374_a(x, y2, z2, 1.0D, 0.0D);
        t.func_78381_a();
    }


    /**
     * An axis-aligned box between two corners, six faces whose normals point outward when the
     * first corner is the minimum on each axis, as it is in the calls shown.
     */
    private void renderSolidBox(float x0, float y0, float z0, float x1, float y1, float z1) {
        Tessellator t = Tessellator.field_78398_a;
        t.func_78382_b();
        t.func_78375_b(0.0F, 0.0F, -1.0F);
        t.func_78374_a(x0, y0, z0, 0, 0);
        t.func_78374_a(x1, y0, z0, 1, 0);
        t.func_78374_a(x1, y1, z0, 1, 1);
        t.func_78374_a(x0, y1, z0, 0, 1);
        t.func_78381_a();

        t.func_78382_b();
        t.func_78375_b(0.0F, 0.0F, 1.0F);
        t.func_78374_a(x0, y0, z1, 0, 0);
        t.func_78374_a(x0, y1, z1, 0, 1);
        t.func_78374_a(x1, y1, z1, 1, 1);
        t.func_78374_a(x1, y0, z1, 1, 0);
        t.func_78381_a();

        t.func_78382_b();
        t.func_78375_b(-1.0F, 0.0F, 0.0F);
        t.func_78374_a(x0, y0, z0, 0, 0);
        t.func_78374_a(x0, y1, z0, 0, 1);
        t.func_78374_a(x0, y1, z1, 1, 1);
        t.func_78374_a(x0, y0, z1, 1, 0);
        t.func_78381_a();

        t.func_78382_b();
        t.func_78375_b(1.0F, 0.0F, 0.0F);
        t.func_78374_a(x1, y0, z0, 0, 0);
        t.func_78374_a(x1, y0, z1, 1, 0);
        t.func_78374_a(x1, y1, z1, 1, 1);
        t.func_78374_a(x1, y1, z0, 0, 1);
        t.func_78381_a();

        t.func_78382_b();
        t.func_78375_b(0.0F, -1.0F, 0.0F);
        t.func_78374_a(x0, y0, z0, 0, 0);
        t.func_78374_a(x0, y0, z1, 0, 1);
        t.func_78374_a(x1, y0, z1, 1, 1);
        t.func_78374_a(x1, y0, z0, 1, 0);
        t.func_78381_a();

        t.func_78382_b();
        t.func_78375_b(0.0F, 1.0F, 0.0F);
        t.func_78374_a(x0, y1, z0, 0, 0);
        t.func_78374_a(x1, y1, z0, 1, 0);
        t.func_78374_a(x1, y1, z1, 1, 1);
        t.func_78374_a(x0, y1, z1, 0, 1);
        t.func_78381_a();
    }


    /**
     * Nearest filtering keeps the texture pixelated, and repeat wrapping lets the scrolled V in
     * renderBladeTexture wrap round.
     */
    private void applyPixelTextureFilter() {
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_NEAREST);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_NEAREST);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S, GL11.GL_REPEAT);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T, GL11.GL_REPEAT);
    }

    private long getRenderTime() {
        // Uses the world's func_82737_E when a world is loaded; otherwise it uses
        // Minecraft.func_71386_F() / 50, so the animations still advance with no world.
        Minecraft mc = Minecraft.func_71410_x();
        if (mc != null && mc.field_71441_e != null) {
            return mc.field_71441_e.func_82737_E();
        }
        return Minecraft.func_71386_F() / 50L;
    }
}
