/*
 * Client-only Forge item renderer that draws a cursed greatsword, held in the hand, from
 * flat-coloured boxes and textured quads instead of an item sprite. renderItem saves the GL state
 * and picks a placement transform from the render type and from the offhand, mirror and
 * camera-space flags that HexTwoSwordRenderHooks reports. It then draws the hyper model in layers:
 * opaque hilt and blade body, alpha-blended textured blade faces, then additive pulsing glow. The
 * stack being drawn is held in an instance field only while renderItem runs, so
 * getCursedBladeTexture can switch to the haki texture through WeaponHakiHelper. Pulse animation
 * is driven by getRenderTime, and the legacy, hybrid and sprite-stack routines reuse the same box,
 * face and tip primitives.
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

/**
 * Loaded on the client side only, so it may be referenced only from client code such as the
 * register call.
 */
@SideOnly(Side.CLIENT)
public class RenderCursedBlade implements IItemRenderer {
    private static final boolean USE_LEGACY_PICTURE_RENDER = false;
    private static final boolean USE_FLAT_CONCEPT_STACK_RENDER = false;
    private static final boolean USE_BOX_ONLY_HYPER_RENDER = false;

    /**
     * Texture locations in the hexcolortext domain; each routine that draws a textured quad passes
     * one of them to the texture manager before emitting vertices.
     */
    private static final ResourceLocation CONCEPT_BLADE_TEXTURE =
        new ResourceLocation("hexcolortext", "textures/items/weapons/cursed_greatsword_blade.png");
    private static final ResourceLocation CONCEPT_BLADE_HAKI_TEXTURE =
        new ResourceLocation("hexcolortext", "textures/items/weapons/cursed_greatsword_blade_haki.png");
    private static final ResourceLocation CONCEPT_ENERGY_TEXTURE =
        new ResourceLocation("hexcolortext", "textures/items/weapons/cursed_greatsword_energy.png");
    private static final ResourceLocation CONCEPT_FULL_TEXTURE =
        new ResourceLocation("hexcolortext", "textures/items/weapons/cursed_greatsword_full.png");
    private static final ResourceLocation CONCEPT_FULL_HAKI_TEXTURE =
        new ResourceLocation("hexcolortext", "textures/items/weapons/cursed_greatsword_full_haki.png");
    private static final ResourceLocation CONCEPT_SIDE_TEXTURE =
        new ResourceLocation("hexcolortext", "textures/items/weapons/cursed_greatsword_sideprofile.png");
    private static final ResourceLocation CONCEPT_FULL_EMISSIVE_TEXTURE =
        new ResourceLocation("hexcolortext", "textures/items/weapons/cursed_greatsword_full_emissive.png");

    /**
     * Offsets in model units applied after RENDER_SCALE, so the real shift is a quarter of each
     * value: THIRD_PERSON_X of -4 moves the model by -1.0.
     */
    private static final float THIRD_PERSON_X = -4.0F;
    private static final float THIRD_PERSON_Y = 2.0F;
    private static final float THIRD_PERSON_Z = -3.0F;
    private static final float FIRST_PERSON_X = 6.0F;
    private static final float FIRST_PERSON_Y = 3.0F;
    private static final float FIRST_PERSON_Z = -5.0F;
    /**
     * Uniform scale shared by both main-hand transforms; the offhand transforms use their own
     * smaller scales (0.19 and 0.105).
     */
    private static final float RENDER_SCALE = 0.25F;

    /**
     * Stack currently being drawn; set at the start of renderItem and cleared in its finally
     * block, so it is only non-null during a render call.
     */
    private ItemStack renderingStack;
    private boolean renderingFirstPerson;

    /**
     * Legacy blade outline in model units: the faces sit just outside the 0..1 grip slab in x, run
     * from y -8.75 to the taper at -39.35 and end in a point at -45.25, centred on z 0.5 (the base
     * spans -1.58..2.58).
     */
    private static final float LEGACY_X_FRONT = -0.08F;
    private static final float LEGACY_X_BACK = 1.08F;
    private static final float LEGACY_Y_BLADE_BASE = -8.75F;
    private static final float LEGACY_Y_BLADE_TAPER = -39.35F;
    private static final float LEGACY_Y_BLADE_TIP = -45.25F;
    private static final float LEGACY_Z_BASE_LEFT = -1.58F;
    private static final float LEGACY_Z_BASE_RIGHT = 2.58F;
    private static final float LEGACY_Z_TAPER_LEFT = -0.76F;
    private static final float LEGACY_Z_TAPER_RIGHT = 1.76F;
    private static final float LEGACY_Z_TIP = 0.5F;

    /**
     * Hyper blade outline with an extra mid station: the half-width around z 0.5 shrinks from 2.42
     * at the base (y -10.1) to 1.52 at the mid (y -36.9), 0.92 at the taper (y -40.1), and 0 at
     * the tip (y -48.35).
     */
    private static final float HYPER_X_FRONT = -0.12F;
    private static final float HYPER_X_BACK = 1.12F;
    private static final float HYPER_Y_BLADE_BASE = -10.1F;
    private static final float HYPER_Y_BLADE_MID = -36.9F;
    private static final float HYPER_Y_BLADE_TAPER = -40.1F;
    private static final float HYPER_Y_BLADE_TIP = -48.35F;
    private static final float HYPER_Z_BASE_LEFT = -1.92F;
    private static final float HYPER_Z_BASE_RIGHT = 2.92F;
    private static final float HYPER_Z_MID_LEFT = -1.02F;
    private static final float HYPER_Z_MID_RIGHT = 2.02F;
    private static final float HYPER_Z_TAPER_LEFT = -0.42F;
    private static final float HYPER_Z_TAPER_RIGHT = 1.42F;
    private static final float HYPER_Z_TIP = 0.5F;

    /**
     * Binds a new renderer instance to the item; a null item is skipped without error.
     */
    public static void register(Item item) {
        if (item != null) {
            MinecraftForgeClient.registerItemRenderer(item, new RenderCursedBlade());
        }
    }

    /**
     * Only the two held views are claimed, so Forge uses its normal item rendering for other types
     * such as inventory and dropped entities.
     */
    @Override
    public boolean handleRenderType(ItemStack stack, ItemRenderType type) {
        return type == ItemRenderType.EQUIPPED || type == ItemRenderType.EQUIPPED_FIRST_PERSON;
    }

    /**
     * Returning true for every helper accepts whatever default helper behaviour Forge offers for
     * the claimed types.
     */
    @Override
    public boolean shouldUseRenderHelper(ItemRenderType type, ItemStack stack, ItemRendererHelper helper) {
        return true;
    }

    @Override
    public void renderItem(ItemRenderType type, ItemStack stack, Object... data) {
        // Store the stack for getCursedBladeTexture, which takes no parameter and reads this field
        // during renderHyperTexturedBlade.
        renderingStack = stack;
        renderingFirstPerson = type == ItemRenderType.EQUIPPED_FIRST_PERSON;
        // Matrix and attribute pushes are paired with the pops in the finally block; the attribute
        // mask covers colour, lighting, depth, enable flags, texture and blend state so the many
        // state changes below do not leak out.
        GL11.glPushMatrix();
        GL11.glPushAttrib(GL11.GL_CURRENT_BIT | GL11.GL_LIGHTING_BIT | GL11.GL_DEPTH_BUFFER_BIT
                | GL11.GL_ENABLE_BIT | GL11.GL_TEXTURE_BIT | GL11.GL_COLOR_BUFFER_BIT);
        try {
            // White base colour so textured quads are not tinted by a colour left over from the
            // caller.
            GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
            GL11.glEnable(GL11.GL_TEXTURE_2D);
            GL11.glEnable(GL11.GL_BLEND);
            GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
            // Culling off lets the single-sided blade faces and tip triangles show from both
            // sides; lighting off makes every glColor appear exactly as given.
            GL11.glDisable(GL11.GL_CULL_FACE);
            GL11.glDisable(GL11.GL_LIGHTING);

            // The follow-up hook queries run only when hexOffhand is true, so battlegearExact and
            // hexOffhandFirstPerson are false for every main-hand draw.
            boolean hexOffhand = HexTwoSwordRenderHooks.isRenderingHexOffhand();
            boolean battlegearExact = hexOffhand && HexTwoSwordRenderHooks.isRenderingHexBattlegearExactOffhand();
            boolean hexOffhandFirstPerson = hexOffhand && HexTwoSwordRenderHooks.isRenderingHexOffhandFirstPerson();
            // First person is also chosen when the hooks report an offhand first-person draw while
            // Forge passes a plain EQUIPPED type.
            boolean firstPerson = type == ItemRenderType.EQUIPPED_FIRST_PERSON || hexOffhandFirstPerson;

            // Worked case: a hex offhand, first person, neither battlegear-exact nor mirror, with
            // camera space set, falls to applyFirstPersonOffhandCameraSpaceTransform; with camera
            // space unset it takes applyFirstPersonOffhandTransform instead. Battlegear-exact or
            // mirror draws reuse the main-hand transform.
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
            } else if (battlegearExact || (hexOffhand && HexTwoSwordRenderHooks.isRenderingHexOffhandSwordMirror())) {
                applyThirdPersonTransform();
            } else if (hexOffhand) {
                applyThirdPersonOffhandTransform();
            } else {
                applyThirdPersonTransform();
            }

            // Model first, then the haki hook, both drawn under the transform chosen above.
            renderHyperGreatsword();
            renderCursedHakiOverlay(stack);
        } finally {
            // Runs even if drawing throws, so the matrix and attribute stacks stay balanced for
            // the rest of the frame.
            GL11.glPopAttrib();
            GL11.glPopMatrix();
            // Set after the pop, so whatever the pop restored, the next draw sees white colour,
            // depth writes on, standard alpha blending selected but disabled, texturing on and
            // culling on.
            GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
            GL11.glDepthMask(true);
            GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
            GL11.glDisable(GL11.GL_BLEND);
            GL11.glEnable(GL11.GL_TEXTURE_2D);
            GL11.glEnable(GL11.GL_CULL_FACE);
            // Clearing the field keeps the stack from being held between frames.
            renderingStack = null;
            renderingFirstPerson = false;
        }
    }

    private void renderCursedHakiOverlay(ItemStack stack) {
        // Draws nothing; haki mode only swaps the blade texture.
    }

    /**
     * Draws seven small boxes stepping down the blade and shifting with time. Worked case for i=0
     * with time%9 of 0: y is -15.1 and z is 0.25 + (0-1)*0.55 = -0.30. At i=6 y is -47.5, and up
     * to 0.8 lower when time%9 is 8. The lightning variant uses two overlapping offset boxes per
     * mark instead of one square box.
     */
    private void renderCursedHakiMarks(boolean lightning) {
        long time = getRenderTime();
        for (int i = 0; i < 7; i++) {
            // The time%9 term slides every mark down by 0.1 per step over nine steps and then
            // jumps back, giving a short repeating crawl.
            float y = -15.1F - i * 5.4F - (time % 9L) * 0.1F;
            // i%3 cycles the z offset through -0.30, 0.25 and 0.80, so consecutive marks zigzag
            // across the blade centre.
            float z = 0.25F + ((i % 3) - 1) * 0.55F;
            if (lightning) {
                renderSolidBox(-0.19999999F, y - 0.16F, z - 0.88F, 1.2F, y + 0.18F, z + 0.08F);
                renderSolidBox(-0.19999999F, y + 0.12F, z - 0.1F, 1.2F, y + 0.46F, z + 0.9F);
            } else {
                renderSolidBox(-0.17999999F, y - 0.18F, z - 0.48F, 1.18F, y + 0.28F, z + 0.48F);
            }
        }
    }

    /**
     * Returns false whenever the Minecraft instance or its field_71439_g is null or func_71039_bw
     * is false. Otherwise it compares the func_77973_b results of the in-use stack and the given
     * stack by reference, so a null stack on either side also gives false.
     */
    private boolean isBlockingWithThisItem(ItemStack stack) {
        Minecraft mc = Minecraft.func_71410_x();
        if (mc == null || mc.field_71439_g == null || !mc.field_71439_g.func_71039_bw()) {
            return false;
        }
        ItemStack inUse = mc.field_71439_g.func_71011_bu();
        return inUse != null && stack != null && inUse.func_77973_b() == stack.func_77973_b();
    }

    /**
     * Rotate, then scale, then translate: the translate acts in scaled units, so (6, 3.2, -5)
     * moves the model by (1.5, 0.8, -1.25). The blocking nudge comes last, so its (1.45, -0.85,
     * -0.55) shift becomes (0.3625, -0.2125, -0.1375), and its tilts pivot around the
     * already-moved origin.
     */
    private void applyFirstPersonTransform(boolean blocking) {
        GL11.glRotatef(184.0F, 1.0F, 0.0F, 0.0F);
        GL11.glRotatef(18.0F, 0.0F, 0.0F, 1.0F);
        GL11.glScalef(RENDER_SCALE, RENDER_SCALE, RENDER_SCALE);
        GL11.glTranslatef(FIRST_PERSON_X, FIRST_PERSON_Y + 0.2F, FIRST_PERSON_Z);
        if (blocking) {
            GL11.glTranslatef(1.45F, -0.85F, -0.55F);
            GL11.glRotatef(-21.0F, 0.0F, 1.0F, 0.0F);
            GL11.glRotatef(16.0F, 0.0F, 0.0F, 1.0F);
        }
    }

    /**
     * Same rotate-scale-translate order as first person; the (-4, 2, -3) offset becomes (-1.0,
     * 0.5, -0.75) after the 0.25 scale.
     */
    private void applyThirdPersonTransform() {
        GL11.glRotatef(90.0F, 1.0F, 0.0F, 0.0F);
        GL11.glRotatef(-90.0F, 0.0F, 0.0F, 1.0F);
        GL11.glScalef(RENDER_SCALE, RENDER_SCALE, RENDER_SCALE);
        GL11.glTranslatef(THIRD_PERSON_X, THIRD_PERSON_Y, THIRD_PERSON_Z);
    }

    /**
     * Starts from the third-person placement, shifted by (-0.36, +0.1, +0.24) model units (about
     * -0.09, 0.025, 0.06 after scaling). It then adds small 6 degree counter-rotations about Y and
     * Z, applied after the shift so they pivot at the moved origin.
     */
    private void applyThirdPersonOffhandTransform() {
        GL11.glRotatef(90.0F, 1.0F, 0.0F, 0.0F);
        GL11.glRotatef(-90.0F, 0.0F, 0.0F, 1.0F);
        GL11.glScalef(RENDER_SCALE, RENDER_SCALE, RENDER_SCALE);
        GL11.glTranslatef(THIRD_PERSON_X - 0.36F, THIRD_PERSON_Y + 0.1F, THIRD_PERSON_Z + 0.24F);
        GL11.glRotatef(6.0F, 0.0F, 1.0F, 0.0F);
        GL11.glRotatef(-6.0F, 0.0F, 0.0F, 1.0F);
    }

    /**
     * Offhand first-person placement mirrors the Z tilt of the main hand (-14 instead of 18) and
     * uses a smaller 0.19 scale; the translate (3.75, 2, -5.4) therefore moves by about (0.71,
     * 0.38, -1.03). The blocking adjustment is smaller than the main hand's.
     */
    private void applyFirstPersonOffhandTransform(boolean blocking) {
        GL11.glRotatef(184.0F, 1.0F, 0.0F, 0.0F);
        GL11.glRotatef(-14.0F, 0.0F, 0.0F, 1.0F);
        GL11.glScalef(0.19F, 0.19F, 0.19F);
        GL11.glTranslatef(3.75F, 2.0F, -5.4F);
        GL11.glRotatef(10.0F, 0.0F, 1.0F, 0.0F);
        GL11.glRotatef(-8.0F, 0.0F, 0.0F, 1.0F);
        if (blocking) {
            GL11.glTranslatef(0.8F, -0.48F, -0.42F);
            GL11.glRotatef(-16.0F, 0.0F, 1.0F, 0.0F);
            GL11.glRotatef(12.0F, 0.0F, 0.0F, 1.0F);
        }
    }

    /**
     * Camera-space offhand placement at 0.105 scale, so the translate (1.30, 0.25, -1.25) moves
     * only about (0.137, 0.026, -0.131). The blocking offsets shrink to match.
     */
    private void applyFirstPersonOffhandCameraSpaceTransform(boolean blocking) {
        GL11.glRotatef(184.0F, 1.0F, 0.0F, 0.0F);
        GL11.glRotatef(-10.0F, 0.0F, 0.0F, 1.0F);
        GL11.glScalef(0.105F, 0.105F, 0.105F);
        GL11.glTranslatef(1.30F, 0.25F, -1.25F);
        GL11.glRotatef(8.0F, 0.0F, 1.0F, 0.0F);
        if (blocking) {
            GL11.glTranslatef(0.24F, 0.1F, -0.22F);
            GL11.glRotatef(-12.0F, 0.0F, 1.0F, 0.0F);
            GL11.glRotatef(10.0F, 0.0F, 0.0F, 1.0F);
        }
    }

    /**
     * Legacy build order: opaque hilt, textured faces, opaque rails, additive rune glow, additive
     * orb glow. Opaque parts write depth before the glow passes, which have depth writes off.
     */
    private void renderLegacyPictureGreatsword() {
        renderLegacyHiltAndGuard();
        renderLegacyTexturedBlade();
        renderLegacyBladeEdgeRails();
        renderLegacyRuneGlowOverlay();
        renderLegacyOrbGlowGeometry();
    }

    /**
     * Untextured, unblended boxes take their colour straight from glColor; texturing is switched
     * back on at the end because the textured blade expects it.
     */
    private void renderLegacyHiltAndGuard() {
        GL11.glDisable(GL11.GL_TEXTURE_2D);
        GL11.glDisable(GL11.GL_BLEND);

        GL11.glColor4f(0.014F, 0.014F, 0.022F, 1.0F);
        renderSolidBox(0.12F, -6.15F, 0.12F, 0.88F, 6.25F, 0.88F);

        GL11.glColor4f(0.060F, 0.052F, 0.088F, 1.0F);
        renderSolidBox(0.04F, -5.95F, 0.04F, 0.96F, -5.18F, 0.96F);
        renderSolidBox(0.04F, -3.70F, 0.04F, 0.96F, -3.05F, 0.96F);
        renderSolidBox(0.04F, -1.52F, 0.04F, 0.96F, -0.86F, 0.96F);
        renderSolidBox(0.04F, 0.70F, 0.04F, 0.96F, 1.36F, 0.96F);
        renderSolidBox(0.04F, 2.92F, 0.04F, 0.96F, 3.58F, 0.96F);
        renderSolidBox(0.04F, 5.16F, 0.04F, 0.96F, 5.92F, 0.96F);

        // Five purple bands, slightly wider in z (-0.02..1.02) than the grip, so they poke out of
        // the dark wrap beneath them.
        GL11.glColor4f(0.410F, 0.100F, 0.820F, 1.0F);
        renderSolidBox(0.39F, -4.92F, -0.02F, 0.61F, -4.34F, 1.02F);
        renderSolidBox(0.39F, -2.72F, -0.02F, 0.61F, -2.14F, 1.02F);
        renderSolidBox(0.39F, -0.52F, -0.02F, 0.61F, 0.06F, 1.02F);
        renderSolidBox(0.39F, 1.70F, -0.02F, 0.61F, 2.28F, 1.02F);
        renderSolidBox(0.39F, 3.92F, -0.02F, 0.61F, 4.50F, 1.02F);

        // Guard blocks span z from -6.55 to 7.55, far wider than the 0..1 grip, forming the cross
        // guard below the blade base at y -8.75.
        GL11.glColor4f(0.011F, 0.011F, 0.018F, 1.0F);
        renderSolidBox(-0.28F, -8.18F, -5.65F, 1.28F, -6.38F, 6.65F);
        renderSolidBox(-0.42F, -8.88F, -1.35F, 1.42F, -5.82F, 2.35F);
        renderSolidBox(-0.18F, -10.12F, -0.88F, 1.18F, -7.64F, 1.88F);
        renderSolidBox(-0.38F, -7.20F, -6.55F, 1.38F, -6.02F, -4.95F);
        renderSolidBox(-0.38F, -7.20F, 5.95F, 1.38F, -6.02F, 7.55F);

        GL11.glColor4f(0.038F, 0.038F, 0.056F, 1.0F);
        renderSolidBox(-0.18F, -8.95F, -4.70F, 1.18F, -7.52F, -1.24F);
        renderSolidBox(-0.18F, -8.95F, 2.24F, 1.18F, -7.52F, 5.70F);
        renderSolidBox(-0.14F, -6.28F, -4.50F, 1.14F, -5.70F, -1.20F);
        renderSolidBox(-0.14F, -6.28F, 2.20F, 1.14F, -5.70F, 5.50F);

        GL11.glColor4f(0.300F, 0.060F, 0.680F, 1.0F);
        renderSolidBox(0.15F, -8.30F, -5.90F, 0.85F, -6.20F, -5.12F);
        renderSolidBox(0.15F, -8.30F, 6.12F, 0.85F, -6.20F, 6.90F);
        renderSolidBox(-0.06F, -8.78F, -0.18F, 1.06F, -6.04F, 1.18F);
        renderSolidBox(0.30F, -10.35F, 0.16F, 0.70F, -8.20F, 0.84F);

        // Pommel blocks above the grip top (y 6.25), stacked to y 9.10 with purple inlays drawn
        // just after.
        GL11.glColor4f(0.012F, 0.012F, 0.020F, 1.0F);
        renderSolidBox(-0.22F, 6.04F, -1.04F, 1.22F, 6.96F, 2.04F);
        renderSolidBox(-0.38F, 6.80F, -1.38F, 1.38F, 8.10F, 2.38F);
        renderSolidBox(-0.14F, 8.00F, -0.92F, 1.14F, 9.10F, 1.92F);

        GL11.glColor4f(0.360F, 0.070F, 0.800F, 1.0F);
        renderSolidBox(0.12F, 7.06F, -0.64F, 0.88F, 8.36F, 1.64F);
        renderSolidBox(0.27F, 8.30F, -0.36F, 0.73F, 9.44F, 1.36F);

        GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
        GL11.glEnable(GL11.GL_TEXTURE_2D);
    }

    /**
     * The filter call follows the texture being passed to func_110577_a, since texture filter
     * settings act on whichever texture is current at that moment. Front and back faces are drawn
     * at LEGACY_X_FRONT and LEGACY_X_BACK with matching tip triangles.
     */
    private void renderLegacyTexturedBlade() {
        Minecraft.func_71410_x().field_71446_o.func_110577_a(CONCEPT_BLADE_TEXTURE);
        applySmoothTextureFilter();
        GL11.glEnable(GL11.GL_TEXTURE_2D);
        GL11.glEnable(GL11.GL_BLEND);
        GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
        GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);

        renderBladeFace(LEGACY_X_FRONT, LEGACY_Y_BLADE_BASE, LEGACY_Y_BLADE_TAPER,
                LEGACY_Z_BASE_LEFT, LEGACY_Z_BASE_RIGHT, LEGACY_Z_TAPER_LEFT, LEGACY_Z_TAPER_RIGHT, false);
        renderBladeFace(LEGACY_X_BACK, LEGACY_Y_BLADE_BASE, LEGACY_Y_BLADE_TAPER,
                LEGACY_Z_BASE_LEFT, LEGACY_Z_BASE_RIGHT, LEGACY_Z_TAPER_LEFT, LEGACY_Z_TAPER_RIGHT, true);
        renderBladeTip(LEGACY_X_FRONT, LEGACY_Y_BLADE_TAPER, LEGACY_Y_BLADE_TIP,
                LEGACY_Z_TAPER_LEFT, LEGACY_Z_TAPER_RIGHT, LEGACY_Z_TIP, false);
        renderBladeTip(LEGACY_X_BACK, LEGACY_Y_BLADE_TAPER, LEGACY_Y_BLADE_TIP,
                LEGACY_Z_TAPER_LEFT, LEGACY_Z_TAPER_RIGHT, LEGACY_Z_TIP, true);
    }

    private void renderLegacyBladeEdgeRails() {
        GL11.glDisable(GL11.GL_TEXTURE_2D);
        GL11.glDisable(GL11.GL_BLEND);
        GL11.glColor4f(0.025F, 0.026F, 0.036F, 1.0F);
        // Dark core filling the space between the two textured faces from base to taper, so the
        // blade shows thickness from an angle.
        renderSolidBox(0.02F, LEGACY_Y_BLADE_BASE, -1.38F, 0.98F, LEGACY_Y_BLADE_TAPER, 2.3799999F);

        GL11.glColor4f(0.075F, 0.078F, 0.105F, 1.0F);
        // Raised rails hugging each long edge, stopping 0.60 short of the taper; the two shorter
        // rails below follow the narrower taper-to-tip section.
        renderSolidBox(-0.04F, LEGACY_Y_BLADE_BASE + 0.15F, -1.86F, 1.04F, LEGACY_Y_BLADE_TAPER + 0.60F, -1.4200001F);
        renderSolidBox(-0.04F, LEGACY_Y_BLADE_BASE + 0.15F, 2.4199998F, 1.04F, LEGACY_Y_BLADE_TAPER + 0.60F, 2.86F);
        renderSolidBox(0.02F, LEGACY_Y_BLADE_TAPER + 0.35F, -0.98F, 0.98F, LEGACY_Y_BLADE_TIP + 0.78F, -0.60F);
        renderSolidBox(0.02F, LEGACY_Y_BLADE_TAPER + 0.35F, 1.60F, 0.98F, LEGACY_Y_BLADE_TIP + 0.78F, 1.98F);

        // Dark notches along the blade faces and tip.
        GL11.glColor4f(0.012F, 0.013F, 0.022F, 1.0F);
        renderSolidBox(-0.02F, -35.40F, -1.02F, 1.02F, -10.30F, -0.76F);
        renderSolidBox(-0.02F, -35.40F, 1.76F, 1.02F, -10.30F, 2.02F);
        renderSolidBox(-0.02F, -43.50F, 0.14F, 1.02F, -39.05F, 0.86F);

        // Dark collar and purple inset where the blade meets the guard, covering the base from y
        // -10.22 to -8.22.
        GL11.glColor4f(0.035F, 0.035F, 0.052F, 1.0F);
        renderSolidBox(-0.12F, -10.22F, -1.42F, 1.12F, -8.22F, 2.42F);
        GL11.glColor4f(0.180F, 0.040F, 0.380F, 1.0F);
        renderSolidBox(0.20F, -10.05F, -0.38F, 0.80F, -8.40F, 1.38F);
        GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
        GL11.glEnable(GL11.GL_TEXTURE_2D);
    }

    /**
     * Additive pass over the blade faces using the energy texture. Alpha pulses as 0.58 +
     * 0.18*sin(time*0.20), so it ranges 0.40..0.76 with a period of about 31.4 time units. Quads
     * sit 0.018 further out than the textured faces so they do not z-fight with them. Depth writes
     * are off so glow never hides later geometry.
     */
    private void renderLegacyRuneGlowOverlay() {
        Minecraft mc = Minecraft.func_71410_x();
        long time = getRenderTime();
        float pulse = 0.58F + 0.18F * (float) Math.sin(time * 0.20D);
        mc.field_71446_o.func_110577_a(CONCEPT_ENERGY_TEXTURE);
        applySmoothTextureFilter();
        GL11.glEnable(GL11.GL_TEXTURE_2D);
        GL11.glEnable(GL11.GL_BLEND);
        GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE);
        GL11.glDepthMask(false);
        GL11.glDisable(GL11.GL_LIGHTING);
        GL11.glColor4f(0.780F, 0.220F, 1.000F, pulse);
        renderBladeFace(LEGACY_X_FRONT - 0.018F, LEGACY_Y_BLADE_BASE, LEGACY_Y_BLADE_TAPER,
                LEGACY_Z_BASE_LEFT, LEGACY_Z_BASE_RIGHT, LEGACY_Z_TAPER_LEFT, LEGACY_Z_TAPER_RIGHT, false);
        renderBladeFace(LEGACY_X_BACK + 0.018F, LEGACY_Y_BLADE_BASE, LEGACY_Y_BLADE_TAPER,
                LEGACY_Z_BASE_LEFT, LEGACY_Z_BASE_RIGHT, LEGACY_Z_TAPER_LEFT, LEGACY_Z_TAPER_RIGHT, true);
        renderBladeTip(LEGACY_X_FRONT - 0.018F, LEGACY_Y_BLADE_TAPER, LEGACY_Y_BLADE_TIP,
                LEGACY_Z_TAPER_LEFT, LEGACY_Z_TAPER_RIGHT, LEGACY_Z_TIP, false);
        renderBladeTip(LEGACY_X_BACK + 0.018F, LEGACY_Y_BLADE_TAPER, LEGACY_Y_BLADE_TIP,
                LEGACY_Z_TAPER_LEFT, LEGACY_Z_TAPER_RIGHT, LEGACY_Z_TIP, true);
        GL11.glDepthMask(true);
        GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
        GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
    }

    /**
     * Additive untextured glow boxes for the guard orb, pommel gem and a thin blade core. Pulse is
     * 0.42 ± 0.12; each box scales it further, so the brightest inner orb (0.78) peaks at about
     * 0.42 alpha. The end of the method restores depth writes, standard blending, white and
     * texturing.
     */
    private void renderLegacyOrbGlowGeometry() {
        long time = getRenderTime();
        float pulse = 0.42F + 0.12F * (float) Math.sin(time * 0.24D);
        GL11.glDisable(GL11.GL_TEXTURE_2D);
        GL11.glEnable(GL11.GL_BLEND);
        GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE);
        GL11.glDepthMask(false);
        GL11.glColor4f(0.740F, 0.180F, 1.000F, pulse * 0.46F);
        renderSolidBox(-0.46F, -8.62F, -0.86F, 1.46F, -6.16F, 1.86F);
        GL11.glColor4f(0.980F, 0.660F, 1.000F, pulse * 0.78F);
        renderSolidBox(0.16F, -7.84F, -0.18F, 0.84F, -6.72F, 1.18F);
        GL11.glColor4f(0.720F, 0.160F, 1.000F, pulse * 0.38F);
        renderSolidBox(-0.54F, 6.78F, -1.52F, 1.54F, 8.46F, 2.52F);
        GL11.glColor4f(1.000F, 0.720F, 1.000F, pulse * 0.70F);
        renderSolidBox(0.22F, 7.34F, -0.40F, 0.78F, 8.16F, 1.40F);
        GL11.glColor4f(0.780F, 0.140F, 1.000F, pulse * 0.42F);
        renderSolidBox(0.12F, -37.70F, 0.43F, 0.88F, -10.10F, 0.57F);
        GL11.glDepthMask(true);
        GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
        GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
        GL11.glEnable(GL11.GL_TEXTURE_2D);
    }

    /**
     * Hyper draw order matters: the opaque hilt and body write depth first, the textured faces
     * blend over them, and the two additive passes draw last with depth writes off so they
     * brighten without occluding each other.
     */
    private void renderHyperGreatsword() {
        renderHyperHiltAndGuard();
        renderHyperBladeDepthAndRails();
        renderHyperTexturedBlade();
        renderHyperRuneGlowOverlay();
        renderHyperOrbAndVeinGlow();
    }

    /**
     * Stepped silhouette of dark boxes, each covering one height band and narrowing toward the tip
     * (z half-width 5.80 at the base down to 1.14 near -47.35). A lighter inner layer, a centre
     * ridge with side grooves, and edge strips follow on the same steps.
     */
    private void renderHybridConceptBladeVolume() {
        GL11.glDisable(GL11.GL_TEXTURE_2D);
        GL11.glDisable(GL11.GL_BLEND);

        GL11.glColor4f(0.016F, 0.014F, 0.028F, 1.0F);
        renderSolidBox(0.06F, -13.15F, -5.80F, 0.94F, -9.80F, 5.80F);
        renderSolidBox(0.08F, -17.80F, -5.18F, 0.92F, -13.15F, 5.18F);
        renderSolidBox(0.09F, -23.60F, -4.98F, 0.91F, -17.80F, 4.98F);
        renderSolidBox(0.10F, -29.80F, -4.72F, 0.90F, -23.60F, 4.72F);
        renderSolidBox(0.11F, -35.80F, -4.42F, 0.89F, -29.80F, 4.42F);
        renderSolidBox(0.12F, -40.60F, -4.05F, 0.88F, -35.80F, 4.05F);
        renderSolidBox(0.14F, -43.95F, -3.32F, 0.86F, -40.60F, 3.32F);
        renderSolidBox(0.16F, -46.20F, -2.30F, 0.84F, -43.95F, 2.30F);
        renderSolidBox(0.22F, -47.35F, -1.14F, 0.78F, -46.20F, 1.14F);

        GL11.glColor4f(0.030F, 0.026F, 0.046F, 1.0F);
        renderSolidBox(0.18F, -17.35F, -4.58F, 0.82F, -12.95F, 4.58F);
        renderSolidBox(0.19F, -23.25F, -4.36F, 0.81F, -17.35F, 4.36F);
        renderSolidBox(0.20F, -29.45F, -4.12F, 0.80F, -23.25F, 4.12F);
        renderSolidBox(0.21F, -35.35F, -3.82F, 0.79F, -29.45F, 3.82F);
        renderSolidBox(0.22F, -40.15F, -3.46F, 0.78F, -35.35F, 3.46F);
        renderSolidBox(0.24F, -43.60F, -2.72F, 0.76F, -40.15F, 2.72F);
        renderSolidBox(0.28F, -45.90F, -1.58F, 0.72F, -43.60F, 1.58F);

        GL11.glColor4f(0.034F, 0.030F, 0.056F, 1.0F);
        renderSolidBox(0.20F, -42.15F, 0.32F, 0.80F, -11.95F, 0.68F);
        renderSolidBox(0.22F, -39.60F, -3.60F, 0.78F, -13.10F, -3.20F);
        renderSolidBox(0.22F, -39.60F, 3.20F, 0.78F, -13.10F, 3.60F);

        GL11.glColor4f(0.074F, 0.068F, 0.108F, 1.0F);
        renderSolidBox(0.02F, -18.00F, -6.10F, 0.98F, -12.75F, -5.76F);
        renderSolidBox(0.02F, -18.00F, 5.76F, 0.98F, -12.75F, 6.10F);
        renderSolidBox(0.03F, -23.75F, -5.92F, 0.97F, -18.00F, -5.60F);
        renderSolidBox(0.03F, -23.75F, 5.60F, 0.97F, -18.00F, 5.92F);
        renderSolidBox(0.04F, -29.90F, -5.66F, 0.96F, -23.75F, -5.34F);
        renderSolidBox(0.04F, -29.90F, 5.34F, 0.96F, -23.75F, 5.66F);
        renderSolidBox(0.05F, -35.85F, -5.30F, 0.95F, -29.90F, -4.98F);
        renderSolidBox(0.05F, -35.85F, 4.98F, 0.95F, -29.90F, 5.30F);
        renderSolidBox(0.06F, -40.50F, -4.82F, 0.94F, -35.85F, -4.50F);
        renderSolidBox(0.06F, -40.50F, 4.50F, 0.94F, -35.85F, 4.82F);
        renderSolidBox(0.08F, -43.85F, -4.00F, 0.92F, -40.50F, -3.70F);
        renderSolidBox(0.08F, -43.85F, 3.70F, 0.92F, -40.50F, 4.00F);
        renderSolidBox(0.12F, -46.15F, -2.72F, 0.88F, -43.85F, -2.30F);
        renderSolidBox(0.12F, -46.15F, 2.30F, 0.88F, -43.85F, 2.72F);

        GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
        GL11.glEnable(GL11.GL_TEXTURE_2D);
    }

    /**
     * Side-profile texture on two planes at z ±6.22. The alpha test discards texels at or below
     * 0.05 so transparent areas of the image write neither colour nor depth; it is switched off
     * again at the end.
     */
    private void renderHybridConceptSideProfilePlanes() {
        Minecraft.func_71410_x().field_71446_o.func_110577_a(CONCEPT_SIDE_TEXTURE);
        applySmoothTextureFilter();
        GL11.glEnable(GL11.GL_TEXTURE_2D);
        GL11.glEnable(GL11.GL_BLEND);
        GL11.glEnable(GL11.GL_ALPHA_TEST);
        GL11.glAlphaFunc(GL11.GL_GREATER, 0.05F);
        GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
        GL11.glColor4f(0.980F, 0.980F, 1.000F, 0.96F);

        // Two thin side-facing planes, one on each side of the blade.
        renderHybridSideProfilePlane(-6.22F, false);
        renderHybridSideProfilePlane(6.22F, true);

        GL11.glDisable(GL11.GL_ALPHA_TEST);
        GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
    }

    /**
     * The texture is laid sideways: u runs along the blade (1 at the tip y -47.55, 0 at y -12.95)
     * and v across x. The mirror case lists the same corners in reverse order and flips the normal
     * to +z.
     */
    private void renderHybridSideProfilePlane(float z, boolean mirror) {
        Tessellator t = Tessellator.field_78398_a;
        float xLeft = -0.02F;
        float xRight = 1.02F;
        float yBottom = -12.95F; // just above the hilt
        float yTop = -47.55F;    // tip

        t.func_78382_b();
        t.func_78375_b(0.0F, 0.0F, mirror ? 1.0F : -1.0F);
        if (mirror) {
            // Reversed winding for the opposite-facing side.
            t.func_78374_a(xLeft, yTop, z, 1.0D, 0.0D);
            t.func_78374_a(xRight, yTop, z, 1.0D, 1.0D);
            t.func_78374_a(xRight, yBottom, z, 0.0D, 1.0D);
            t.func_78374_a(xLeft, yBottom, z, 0.0D, 0.0D);
        } else {
            t.func_78374_a(xLeft, yTop, z, 1.0D, 0.0D);
            t.func_78374_a(xLeft, yBottom, z, 0.0D, 0.0D);
            t.func_78374_a(xRight, yBottom, z, 0.0D, 1.0D);
            t.func_78374_a(xRight, yTop, z, 1.0D, 1.0D);
        }
        t.func_78381_a();
    }

    /**
     * Thin outer and inner strips down each flat side at z ±5.9..6.06, with six small purple studs
     * at three heights (about -37.6, -29.8 and -22.0) on both sides.
     */
    private void renderHybridConceptSideBands() {
        GL11.glDisable(GL11.GL_TEXTURE_2D);
        GL11.glDisable(GL11.GL_BLEND);
        GL11.glColor4f(0.090F, 0.075F, 0.155F, 1.0F);
        renderSolidBox(0.04F, -47.20F, -6.06F, 0.96F, -12.90F, -5.88F);
        renderSolidBox(0.04F, -47.20F, 5.88F, 0.96F, -12.90F, 6.06F);

        GL11.glColor4f(0.055F, 0.046F, 0.092F, 1.0F);
        renderSolidBox(0.14F, -46.20F, -5.82F, 0.86F, -13.20F, -5.60F);
        renderSolidBox(0.14F, -46.20F, 5.60F, 0.86F, -13.20F, 5.82F);

        GL11.glColor4f(0.390F, 0.090F, 0.820F, 1.0F);
        renderSolidBox(0.42F, -37.90F, 5.90F, 0.58F, -37.28F, 6.08F);
        renderSolidBox(0.42F, -30.12F, 5.40F, 0.58F, -29.50F, 5.58F);
        renderSolidBox(0.42F, -22.34F, 5.40F, 0.58F, -21.72F, 5.58F);
        renderSolidBox(0.42F, -37.90F, -6.08F, 0.58F, -37.28F, -5.90F);
        renderSolidBox(0.42F, -30.12F, -5.58F, 0.58F, -29.50F, -5.40F);
        renderSolidBox(0.42F, -22.34F, -5.58F, 0.58F, -21.72F, -5.40F);

        GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
        GL11.glEnable(GL11.GL_TEXTURE_2D);
    }

    /**
     * Flat-coloured caps: a full-width bar near the guard at y -11.55..-10.48, two stepped tip
     * pieces, and two crossbars at y -44 and -12.8.
     */
    private void renderHybridConceptEdgeCaps() {
        GL11.glDisable(GL11.GL_TEXTURE_2D);
        GL11.glDisable(GL11.GL_BLEND);

        GL11.glColor4f(0.014F, 0.014F, 0.024F, 1.0F);
        renderSolidBox(-0.04F, -11.55F, -6.02F, 1.04F, -10.48F, 6.02F);

        // Tip edge lines.
        renderSolidBox(0.12F, -47.88F, -1.16F, 0.88F, -47.05F, 1.16F);
        renderSolidBox(0.16F, -47.05F, -1.86F, 0.84F, -46.30F, 1.86F);

        GL11.glColor4f(0.060F, 0.048F, 0.098F, 1.0F);
        renderSolidBox(-0.04F, -44.20F, -3.18F, 1.04F, -43.55F, 3.18F);
        renderSolidBox(-0.06F, -13.08F, -6.08F, 1.06F, -12.46F, 6.08F);

        GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
        GL11.glEnable(GL11.GL_TEXTURE_2D);
    }

    /**
     * One pulse value drives all three additive boxes at 0.48 of its strength; pulse 0.42 ± 0.12
     * gives alpha 0.144..0.259.
     */
    private void renderHybridConceptGlowCores() {
        long time = getRenderTime();
        float pulse = 0.42F + 0.12F * (float) Math.sin(time * 0.24D);

        GL11.glDisable(GL11.GL_TEXTURE_2D);
        GL11.glEnable(GL11.GL_BLEND);
        GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE);
        GL11.glDepthMask(false);
        GL11.glColor4f(0.820F, 0.180F, 1.000F, pulse * 0.48F);

        // guard orb
        renderSolidBox(0.16F, -8.72F, -0.76F, 0.84F, -6.38F, 1.76F);
        // pommel gem
        renderSolidBox(0.26F, 7.82F, -1.12F, 0.74F, 9.48F, 2.12F);
        // faint energy core through the blade
        renderSolidBox(0.24F, -39.90F, 0.42F, 0.76F, -12.10F, 0.58F);

        GL11.glDepthMask(true);
        GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
        GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
        GL11.glEnable(GL11.GL_TEXTURE_2D);
    }

    /**
     * Grip spans y -5.95..6.78 around the 0..1 slab; negative y is toward the blade. Everything
     * here is untextured and opaque, and the method leaves colour white and texturing on for the
     * next stage.
     */
    private void renderHyperHiltAndGuard() {
        GL11.glDisable(GL11.GL_TEXTURE_2D);
        GL11.glDisable(GL11.GL_BLEND);

        // Main grip and wrap bands.
        GL11.glColor4f(0.010F, 0.010F, 0.018F, 1.0F);
        renderSolidBox(0.16F, -5.95F, 0.16F, 0.84F, 6.78F, 0.84F);

        // Seven wrap bands, 0.08 wider on each side than the grip, spaced about 2.15 apart from y
        // -6.15 to 7.18.
        GL11.glColor4f(0.055F, 0.050F, 0.085F, 1.0F);
        renderSolidBox(0.08F, -6.15F, 0.08F, 0.92F, -5.30F, 0.92F);
        renderSolidBox(0.08F, -4.10F, 0.08F, 0.92F, -3.40F, 0.92F);
        renderSolidBox(0.08F, -1.95F, 0.08F, 0.92F, -1.25F, 0.92F);
        renderSolidBox(0.08F, 0.20F, 0.08F, 0.92F, 0.90F, 0.92F);
        renderSolidBox(0.08F, 2.35F, 0.08F, 0.92F, 3.05F, 0.92F);
        renderSolidBox(0.08F, 4.50F, 0.08F, 0.92F, 5.20F, 0.92F);
        renderSolidBox(0.08F, 6.55F, 0.08F, 0.92F, 7.18F, 0.92F);

        // Rune wraps down the grip.
        GL11.glColor4f(0.420F, 0.090F, 0.820F, 1.0F);
        renderSolidBox(0.40F, -3.75F, -0.02F, 0.60F, -3.05F, 1.02F);
        renderSolidBox(0.40F, -1.60F, -0.02F, 0.60F, -0.90F, 1.02F);
        renderSolidBox(0.40F, 0.55F, -0.02F, 0.60F, 1.25F, 1.02F);
        renderSolidBox(0.40F, 2.70F, -0.02F, 0.60F, 3.40F, 1.02F);
        renderSolidBox(0.40F, 4.85F, -0.02F, 0.60F, 5.55F, 1.02F);

        // Cross guard.
        GL11.glColor4f(0.012F, 0.012F, 0.020F, 1.0F);
        renderSolidBox(-0.58F, -10.30F, -1.60F, 1.58F, -6.50F, 2.60F);
        renderSolidBox(-0.24F, -11.05F, -0.88F, 1.24F, -8.20F, 1.88F);

        // Side prongs of the guard.
        renderSolidBox(-0.60F, -8.88F, -6.85F, 1.60F, -6.72F, -3.35F);
        renderSolidBox(-0.60F, -8.88F, 4.35F, 1.60F, -6.72F, 7.85F);
        renderSolidBox(-0.18F, -9.62F, -4.98F, 1.18F, -7.88F, -1.28F);
        renderSolidBox(-0.18F, -9.62F, 2.28F, 1.18F, -7.88F, 5.98F);
        renderSolidBox(-0.42F, -7.55F, -7.28F, 1.42F, -6.42F, -5.92F);
        renderSolidBox(-0.42F, -7.55F, 6.42F, 1.42F, -6.42F, 7.78F);

        GL11.glColor4f(0.040F, 0.040F, 0.060F, 1.0F);
        renderSolidBox(-0.22F, -10.18F, -3.88F, 1.22F, -8.72F, -0.98F);
        renderSolidBox(-0.22F, -10.18F, 1.98F, 1.22F, -8.72F, 4.88F);
        renderSolidBox(-0.18F, -6.88F, -4.45F, 1.18F, -6.15F, -1.32F);
        renderSolidBox(-0.18F, -6.88F, 2.32F, 1.18F, -6.15F, 5.45F);

        // Center guard gems.
        GL11.glColor4f(0.016F, 0.016F, 0.026F, 1.0F);
        // The widest boxes (x -1.02..2.02) stick out past both blade faces (-0.12 and 1.12), so
        // the guard's centre shows in front of the textured blade.
        renderSolidBox(-0.72F, -9.58F, -1.08F, 1.72F, -5.90F, 2.08F);
        renderSolidBox(-1.02F, -8.98F, -0.18F, 2.02F, -6.50F, 1.18F);
        GL11.glColor4f(0.310F, 0.055F, 0.700F, 1.0F);
        renderSolidBox(0.12F, -8.92F, -0.06F, 0.88F, -6.28F, 1.06F);
        renderSolidBox(0.34F, -10.26F, 0.16F, 0.66F, -8.72F, 0.84F);
        renderSolidBox(0.28F, -8.10F, -0.40F, 0.72F, -7.08F, 1.40F);

        // Guard base and pommel.
        GL11.glColor4f(0.018F, 0.018F, 0.030F, 1.0F);
        renderSolidBox(-0.20F, -11.25F, -1.48F, 1.20F, -9.72F, 2.48F);
        GL11.glColor4f(0.220F, 0.045F, 0.460F, 1.0F);
        renderSolidBox(0.14F, -11.02F, -0.32F, 0.86F, -9.95F, 1.32F);
        GL11.glColor4f(0.012F, 0.012F, 0.020F, 1.0F);
        // Pommel stack above the grip top, including a cross-shaped piece reaching x -0.88..1.88;
        // the purple gem boxes are drawn just after.
        renderSolidBox(-0.28F, 6.95F, -1.20F, 1.28F, 7.95F, 2.20F);
        renderSolidBox(-0.62F, 7.88F, -1.55F, 1.62F, 9.16F, 2.55F);
        renderSolidBox(-0.26F, 9.00F, -1.02F, 1.26F, 9.98F, 2.02F);
        renderSolidBox(-0.88F, 8.22F, -0.22F, 1.88F, 8.96F, 1.22F);

        GL11.glColor4f(0.350F, 0.070F, 0.800F, 1.0F);
        renderSolidBox(0.08F, 8.22F, -0.82F, 0.92F, 9.42F, 1.82F);
        renderSolidBox(0.22F, 8.72F, -0.28F, 0.78F, 9.96F, 1.28F);

        GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
        GL11.glEnable(GL11.GL_TEXTURE_2D);
    }

    /**
     * Three segments per side: base→mid, mid→taper, tip. V runs 1.00 at the base, 0.38 at mid,
     * 0.10 at the taper and 0 at the tip. The 26.8-unit base segment therefore takes 0.62 of the
     * texture height, the 3.2-unit mid segment 0.28, and the 8.25-unit tip only 0.10.
     */
    private void renderHyperTexturedBlade() {
        Minecraft.func_71410_x().field_71446_o.func_110577_a(getCursedBladeTexture());
        applySmoothTextureFilter();
        GL11.glEnable(GL11.GL_TEXTURE_2D);
        GL11.glEnable(GL11.GL_BLEND);
        GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
        GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);

        renderBladeFaceUv(HYPER_X_FRONT, HYPER_Y_BLADE_BASE, HYPER_Y_BLADE_MID,
                HYPER_Z_BASE_LEFT, HYPER_Z_BASE_RIGHT, HYPER_Z_MID_LEFT, HYPER_Z_MID_RIGHT,
                1.00F, 0.38F, false);
        renderBladeFaceUv(HYPER_X_BACK, HYPER_Y_BLADE_BASE, HYPER_Y_BLADE_MID,
                HYPER_Z_BASE_LEFT, HYPER_Z_BASE_RIGHT, HYPER_Z_MID_LEFT, HYPER_Z_MID_RIGHT,
                1.00F, 0.38F, true);
        renderBladeFaceUv(HYPER_X_FRONT, HYPER_Y_BLADE_MID, HYPER_Y_BLADE_TAPER,
                HYPER_Z_MID_LEFT, HYPER_Z_MID_RIGHT, HYPER_Z_TAPER_LEFT, HYPER_Z_TAPER_RIGHT,
                0.38F, 0.10F, false);
        renderBladeFaceUv(HYPER_X_BACK, HYPER_Y_BLADE_MID, HYPER_Y_BLADE_TAPER,
                HYPER_Z_MID_LEFT, HYPER_Z_MID_RIGHT, HYPER_Z_TAPER_LEFT, HYPER_Z_TAPER_RIGHT,
                0.38F, 0.10F, true);
        renderBladeTipUv(HYPER_X_FRONT, HYPER_Y_BLADE_TAPER, HYPER_Y_BLADE_TIP,
                HYPER_Z_TAPER_LEFT, HYPER_Z_TAPER_RIGHT, HYPER_Z_TIP,
                0.10F, false);
        renderBladeTipUv(HYPER_X_BACK, HYPER_Y_BLADE_TAPER, HYPER_Y_BLADE_TIP,
                HYPER_Z_TAPER_LEFT, HYPER_Z_TAPER_RIGHT, HYPER_Z_TIP,
                0.10F, true);
    }

    /**
     * Any haki mode above 0 selects the haki blade texture; 0 or below keeps the normal one.
     * Depends on renderingStack, so it gives the right result only during renderItem.
     */
    private ResourceLocation getCursedBladeTexture() {
        return WeaponHakiHelper.getMode(renderingStack) > 0 ? CONCEPT_BLADE_HAKI_TEXTURE : CONCEPT_BLADE_TEXTURE;
    }

    /**
     * Same mode test as the blade texture, choosing between the full and full-haki sprites.
     */
    private ResourceLocation getCursedFullTexture() {
        return WeaponHakiHelper.getMode(renderingStack) > 0 ? CONCEPT_FULL_HAKI_TEXTURE : CONCEPT_FULL_TEXTURE;
    }

    /**
     * Opaque body drawn between x 0.02 and 0.98, inside the textured faces at -0.12 and 1.12, so
     * the blade has visible depth. Corners may be given in either order; here y0 is above y1,
     * which renderSolidBox accepts.
     */
    private void renderHyperBladeDepthAndRails() {
        GL11.glDisable(GL11.GL_TEXTURE_2D);
        GL11.glDisable(GL11.GL_BLEND);

        // Tapered dark steel body.
        GL11.glColor4f(0.018F, 0.019F, 0.028F, 1.0F);
        renderSolidBox(0.02F, -10.10F, -1.64F, 0.98F, -36.90F, 2.64F);
        renderSolidBox(0.06F, -36.90F, -0.86F, 0.94F, -40.10F, 1.86F);

        // Edge rails.
        GL11.glColor4f(0.078F, 0.080F, 0.108F, 1.0F);
        // Edge rails follow the three blade sections: wide pair to y -36.35, narrower pair to
        // -39.65, then thin pair to the tip near -47.93.
        renderSolidBox(-0.06F, -10.00F, -2.26F, 1.06F, -36.350002F, -1.76F);
        renderSolidBox(-0.06F, -10.00F, 2.76F, 1.06F, -36.350002F, 3.26F);
        renderSolidBox(0.00F, -37.00F, -1.28F, 1.00F, -39.649998F, -0.88F);
        renderSolidBox(0.00F, -37.00F, 1.88F, 1.00F, -39.649998F, 2.28F);
        renderSolidBox(0.08F, -40.18F, -0.58F, 0.92F, -47.93F, -0.33999997F);
        renderSolidBox(0.08F, -40.18F, 1.3399999F, 0.92F, -47.93F, 1.5799999F);

        // Dark grooves along the blade faces and tip.
        GL11.glColor4f(0.010F, 0.010F, 0.018F, 1.0F);
        renderSolidBox(-0.02F, -35.90F, -1.12F, 1.02F, -11.10F, -0.84F);
        renderSolidBox(-0.02F, -35.90F, 1.84F, 1.02F, -11.10F, 2.12F);
        renderSolidBox(-0.02F, -45.05F, 0.12F, 1.02F, -40.95F, 0.88F);
        GL11.glColor4f(0.050F, 0.040F, 0.085F, 1.0F);
        // Thin centre vein in a slightly lighter tone, matching the additive vein drawn later by
        // renderHyperOrbAndVeinGlow.
        renderSolidBox(0.43F, -9.80F, 0.44F, 0.57F, -40.10F, 0.56F);

        GL11.glColor4f(0.026F, 0.026F, 0.040F, 1.0F);
        // Short dark blocks at each edge just above the guard, marking where the blade meets the
        // guard.
        renderSolidBox(-0.12F, -12.10F, -1.72F, 1.12F, -10.15F, -1.22F);
        renderSolidBox(-0.12F, -12.10F, 2.22F, 1.12F, -10.15F, 2.72F);

        GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
        GL11.glEnable(GL11.GL_TEXTURE_2D);
    }

    /**
     * Repeats the textured blade's segments with the energy texture and additive blending. The
     * quads are pushed 0.024 outward (-0.144 and 1.144) to stay clear of the textured faces. Alpha
     * is 0.58 + 0.18*sin(time*0.22): 0.58 at time 0, peaking at 0.76.
     */
    private void renderHyperRuneGlowOverlay() {
        Minecraft mc = Minecraft.func_71410_x();
        long time = getRenderTime();
        float pulse = 0.58F + 0.18F * (float) Math.sin(time * 0.22D);
        mc.field_71446_o.func_110577_a(CONCEPT_ENERGY_TEXTURE);
        applySmoothTextureFilter();
        GL11.glEnable(GL11.GL_TEXTURE_2D);
        GL11.glEnable(GL11.GL_BLEND);
        GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE);
        GL11.glDepthMask(false);
        GL11.glDisable(GL11.GL_LIGHTING);
        GL11.glColor4f(0.860F, 0.280F, 1.000F, pulse);

        renderBladeFaceUv(HYPER_X_FRONT - 0.024F, HYPER_Y_BLADE_BASE, HYPER_Y_BLADE_MID,
                HYPER_Z_BASE_LEFT, HYPER_Z_BASE_RIGHT, HYPER_Z_MID_LEFT, HYPER_Z_MID_RIGHT,
                1.00F, 0.38F, false);
        renderBladeFaceUv(HYPER_X_BACK + 0.024F, HYPER_Y_BLADE_BASE, HYPER_Y_BLADE_MID,
                HYPER_Z_BASE_LEFT, HYPER_Z_BASE_RIGHT, HYPER_Z_MID_LEFT, HYPER_Z_MID_RIGHT,
                1.00F, 0.38F, true);
        renderBladeFaceUv(HYPER_X_FRONT - 0.024F, HYPER_Y_BLADE_MID, HYPER_Y_BLADE_TAPER,
                HYPER_Z_MID_LEFT, HYPER_Z_MID_RIGHT, HYPER_Z_TAPER_LEFT, HYPER_Z_TAPER_RIGHT,
                0.38F, 0.10F, false);
        renderBladeFaceUv(HYPER_X_BACK + 0.024F, HYPER_Y_BLADE_MID, HYPER_Y_BLADE_TAPER,
                HYPER_Z_MID_LEFT, HYPER_Z_MID_RIGHT, HYPER_Z_TAPER_LEFT, HYPER_Z_TAPER_RIGHT,
                0.38F, 0.10F, true);
        renderBladeTipUv(HYPER_X_FRONT - 0.024F, HYPER_Y_BLADE_TAPER, HYPER_Y_BLADE_TIP,
                HYPER_Z_TAPER_LEFT, HYPER_Z_TAPER_RIGHT, HYPER_Z_TIP,
                0.10F, false);
        renderBladeTipUv(HYPER_X_BACK + 0.024F, HYPER_Y_BLADE_TAPER, HYPER_Y_BLADE_TIP,
                HYPER_Z_TAPER_LEFT, HYPER_Z_TAPER_RIGHT, HYPER_Z_TIP,
                0.10F, true);

        GL11.glDepthMask(true);
        GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
        GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
    }

    /**
     * Pulse 0.48 ± 0.18 (0.30..0.66), period about 24 time units. Each box multiplies it by its
     * own factor: the inner orb at 0.90 peaks near 0.59 alpha, and the outer vein at 0.36 stays
     * under 0.24. Outer and inner boxes overlap so the additive colours stack toward a brighter
     * core.
     */
    private void renderHyperOrbAndVeinGlow() {
        long time = getRenderTime();
        float pulse = 0.48F + 0.18F * (float) Math.sin(time * 0.26D);
        GL11.glDisable(GL11.GL_TEXTURE_2D);
        GL11.glEnable(GL11.GL_BLEND);
        GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE);
        GL11.glDepthMask(false);

        // center guard orb
        GL11.glColor4f(0.720F, 0.160F, 1.000F, pulse * 0.60F);
        renderSolidBox(-0.84F, -9.18F, -1.18F, 1.84F, -5.70F, 2.18F);
        GL11.glColor4f(1.000F, 0.740F, 1.000F, pulse * 0.90F);
        renderSolidBox(0.10F, -8.36F, -0.24F, 0.90F, -6.62F, 1.24F);

        // pommel gem
        GL11.glColor4f(0.720F, 0.160F, 1.000F, pulse * 0.52F);
        renderSolidBox(-0.70F, 7.72F, -1.70F, 1.70F, 9.68F, 2.70F);
        GL11.glColor4f(1.000F, 0.760F, 1.000F, pulse * 0.82F);
        renderSolidBox(0.12F, 8.24F, -0.44F, 0.88F, 9.18F, 1.44F);

        // bright vein along the blade
        GL11.glColor4f(0.840F, 0.180F, 1.000F, pulse * 0.54F);
        renderSolidBox(0.18F, -40.65F, 0.42F, 0.82F, -10.92F, 0.58F);
        GL11.glColor4f(0.940F, 0.540F, 1.000F, pulse * 0.36F);
        renderSolidBox(0.28F, -39.50F, 0.38F, 0.72F, -11.75F, 0.62F);

        GL11.glDepthMask(true);
        GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
        GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
        GL11.glEnable(GL11.GL_TEXTURE_2D);
    }

    /**
     * Opaque filler covering the grip, blade core, tip, guard and pommel with narrow boxes, so
     * that stacked sprite planes have a solid interior behind them.
     */
    private void renderHyperConceptVolumeSupport() {
        GL11.glDisable(GL11.GL_TEXTURE_2D);
        GL11.glDisable(GL11.GL_BLEND);
        GL11.glColor4f(0.012F, 0.012F, 0.020F, 1.0F);
        renderSolidBox(0.22F, -10.40F, -1.08F, 0.78F, 6.80F, 1.08F);
        renderSolidBox(0.20F, -43.90F, -0.92F, 0.80F, -10.40F, 0.92F);
        GL11.glColor4f(0.028F, 0.028F, 0.044F, 1.0F);
        renderSolidBox(0.26F, -47.65F, -0.42F, 0.74F, -43.55F, 0.42F);
        GL11.glColor4f(0.018F, 0.018F, 0.028F, 1.0F);
        renderSolidBox(0.04F, -9.08F, -1.86F, 0.96F, -6.08F, 1.86F);
        renderSolidBox(0.08F, 7.62F, -1.38F, 0.92F, 9.84F, 1.38F);
        GL11.glColor4f(0.050F, 0.042F, 0.082F, 1.0F);
        renderSolidBox(0.30F, -40.95F, 0.38F, 0.70F, -10.65F, 0.62F);
        GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
        GL11.glEnable(GL11.GL_TEXTURE_2D);
    }


    /**
     * Full-sword sprite on front and back planes at x -0.065 and 1.065, plus a faint tinted centre
     * plane at alpha 0.13. The alpha test (> 0.04) keeps empty texels out of the depth buffer.
     */
    private void renderHyperConceptSpriteStack() {
        Minecraft.func_71410_x().field_71446_o.func_110577_a(getCursedFullTexture());
        applySmoothTextureFilter();
        GL11.glEnable(GL11.GL_TEXTURE_2D);
        GL11.glEnable(GL11.GL_BLEND);
        GL11.glEnable(GL11.GL_ALPHA_TEST);
        GL11.glAlphaFunc(GL11.GL_GREATER, 0.04F);
        GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
        GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);

        // Front and back sword-face planes, then a faint center plane.
        renderFullSwordPlane(-0.065F, false);
        renderFullSwordPlane(1.065F, true);

        GL11.glColor4f(0.780F, 0.720F, 0.950F, 0.13F);
        renderFullSwordPlane(0.50F, false);
        GL11.glDisable(GL11.GL_ALPHA_TEST);
        GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
    }

    /**
     * Additive emissive copy of the sprite stack, placed slightly outside it at ±0.085 so it draws
     * over the sprite planes. Pulse is 0.64 ± 0.16, so the outer planes reach about 0.43 alpha and
     * the centre plane at most 0.08.
     */
    private void renderHyperConceptEmissiveStack() {
        Minecraft mc = Minecraft.func_71410_x();
        long time = getRenderTime();
        float pulse = 0.64F + 0.16F * (float) Math.sin(time * 0.24D);
        mc.field_71446_o.func_110577_a(CONCEPT_FULL_EMISSIVE_TEXTURE);
        applySmoothTextureFilter();
        GL11.glEnable(GL11.GL_TEXTURE_2D);
        GL11.glEnable(GL11.GL_BLEND);
        GL11.glEnable(GL11.GL_ALPHA_TEST);
        GL11.glAlphaFunc(GL11.GL_GREATER, 0.05F);
        GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE);
        GL11.glDepthMask(false);
        GL11.glDisable(GL11.GL_LIGHTING);
        GL11.glColor4f(0.860F, 0.300F, 1.000F, pulse * 0.54F);
        renderFullSwordPlane(-0.085F, false);
        renderFullSwordPlane(1.085F, true);
        GL11.glColor4f(1.000F, 0.760F, 1.000F, pulse * 0.10F);
        renderFullSwordPlane(0.50F, false);
        GL11.glDisable(GL11.GL_ALPHA_TEST);
        GL11.glDepthMask(true);
        GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
        GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
    }

    /**
     * One quad covering the whole sword image, from the tip at y -47.85 to the pommel at 10.25
     * (58.1 units) and z ±7.65. V is 0 at the tip and 1 at the base. The back case reverses the
     * corner order and flips the normal to +x.
     */
    private void renderFullSwordPlane(float x, boolean back) {
        Tessellator t = Tessellator.field_78398_a;
        float yTip = -47.85F;
        float yBase = 10.25F;
        float zLeft = -7.65F;
        float zRight = 7.65F;

        t.func_78382_b();
        t.func_78375_b(back ? 1.0F : -1.0F, 0.0F, 0.0F);
        if (back) {
            t.func_78374_a(x, yTip, zLeft, 0.0D, 0.0D);
            t.func_78374_a(x, yTip, zRight, 1.0D, 0.0D);
            t.func_78374_a(x, yBase, zRight, 1.0D, 1.0D);
            t.func_78374_a(x, yBase, zLeft, 0.0D, 1.0D);
        } else {
            t.func_78374_a(x, yTip, zLeft, 0.0D, 0.0D);
            t.func_78374_a(x, yBase, zLeft, 0.0D, 1.0D);
            t.func_78374_a(x, yBase, zRight, 1.0D, 1.0D);
            t.func_78374_a(x, yTip, zRight, 1.0D, 0.0D);
        }
        t.func_78381_a();
    }

    /**
     * Trapezoid face at fixed x, with the same u of 0 at the left edge and 1 at the right at both
     * ends. The texture therefore narrows with the outline instead of being cropped. vBottom and
     * vTop let consecutive segments continue the texture without seams.
     */
    private void renderBladeFaceUv(float x, float yBase, float yTaper,
                                   float zBaseLeft, float zBaseRight,
                                   float zTaperLeft, float zTaperRight,
                                   float vBottom, float vTop, boolean back) {
        Tessellator t = Tessellator.field_78398_a;
        t.func_78382_b();
        t.func_78375_b(back ? 1.0F : -1.0F, 0.0F, 0.0F);
        if (back) {
            t.func_78374_a(x, yTaper, zTaperLeft, 0.0D, vTop);
            t.func_78374_a(x, yTaper, zTaperRight, 1.0D, vTop);
            t.func_78374_a(x, yBase, zBaseRight, 1.0D, vBottom);
            t.func_78374_a(x, yBase, zBaseLeft, 0.0D, vBottom);
        } else {
            t.func_78374_a(x, yTaper, zTaperLeft, 0.0D, vTop);
            t.func_78374_a(x, yBase, zBaseLeft, 0.0D, vBottom);
            t.func_78374_a(x, yBase, zBaseRight, 1.0D, vBottom);
            t.func_78374_a(x, yTaper, zTaperRight, 1.0D, vTop);
        }
        t.func_78381_a();
    }

    /**
     * Triangle closing the blade: the tip vertex takes u 0.5, v 0, and the taper corners reuse
     * vTaper so the triangle continues the last face segment's texture. The back case swaps the
     * two taper corners to reverse winding.
     */
    private void renderBladeTipUv(float x, float yTaper, float yTip,
                                  float zTaperLeft, float zTaperRight,
                                  float zTip, float vTaper, boolean back) {
        Tessellator t = Tessellator.field_78398_a;
        t.func_78371_b(4); // GL_TRIANGLES
        t.func_78375_b(back ? 1.0F : -1.0F, 0.0F, 0.0F);
        if (back) {
            t.func_78374_a(x, yTip, zTip, 0.5D, 0.0D);
            t.func_78374_a(x, yTaper, zTaperRight, 1.0D, vTaper);
            t.func_78374_a(x, yTaper, zTaperLeft, 0.0D, vTaper);
        } else {
            t.func_78374_a(x, yTip, zTip, 0.5D, 0.0D);
            t.func_78374_a(x, yTaper, zTaperLeft, 0.0D, vTaper);
            t.func_78374_a(x, yTaper, zTaperRight, 1.0D, vTaper);
        }
        t.func_78381_a();
    }

    /**
     * Legacy face with fixed V: 1.0 at the base and 0.11 at the taper, leaving the top 0.11 of the
     * texture for renderBladeTip.
     */
    private void renderBladeFace(float x, float yBase, float yTaper,
                                 float zBaseLeft, float zBaseRight,
                                 float zTaperLeft, float zTaperRight,
                                 boolean back) {
        Tessellator t = Tessellator.field_78398_a;
        t.func_78382_b();
        t.func_78375_b(back ? 1.0F : -1.0F, 0.0F, 0.0F);
        if (back) {
            t.func_78374_a(x, yTaper, zTaperLeft, 0.0D, 0.11D);
            t.func_78374_a(x, yTaper, zTaperRight, 1.0D, 0.11D);
            t.func_78374_a(x, yBase, zBaseRight, 1.0D, 1.0D);
            t.func_78374_a(x, yBase, zBaseLeft, 0.0D, 1.0D);
        } else {
            t.func_78374_a(x, yTaper, zTaperLeft, 0.0D, 0.11D);
            t.func_78374_a(x, yBase, zBaseLeft, 0.0D, 1.0D);
            t.func_78374_a(x, yBase, zBaseRight, 1.0D, 1.0D);
            t.func_78374_a(x, yTaper, zTaperRight, 1.0D, 0.11D);
        }
        t.func_78381_a();
    }

    /**
     * Legacy tip triangle, from v 0 at the point to the 0.11 row where renderBladeFace stops.
     */
    private void renderBladeTip(float x, float yTaper, float yTip,
                                float zTaperLeft, float zTaperRight, float zTip,
                                boolean back) {
        Tessellator t = Tessellator.field_78398_a;
        t.func_78371_b(4); // GL_TRIANGLES
        t.func_78375_b(back ? 1.0F : -1.0F, 0.0F, 0.0F);
        if (back) {
            t.func_78374_a(x, yTip, zTip, 0.5D, 0.0D);
            t.func_78374_a(x, yTaper, zTaperRight, 1.0D, 0.11D);
            t.func_78374_a(x, yTaper, zTaperLeft, 0.0D, 0.11D);
        } else {
            t.func_78374_a(x, yTip, zTip, 0.5D, 0.0D);
            t.func_78374_a(x, yTaper, zTaperLeft, 0.0D, 0.11D);
            t.func_78374_a(x, yTaper, zTaperRight, 1.0D, 0.11D);
        }
        t.func_78381_a();
    }

    /**
     * Axis-aligned box from two opposite corners, drawn as six separate quads with 0..1 UVs on
     * each face. Corners need not be ordered; swapping them only reverses each face's winding,
     * which still shows because renderItem disables culling. Most callers draw with texturing off,
     * so the UVs matter only if a texture is enabled.
     */
    private void renderSolidBox(float x0, float y0, float z0, float x1, float y1, float z1) {
        Tessellator t = Tessellator.field_78398_a;
        t.func_78382_b(); // front
        t.func_78375_b(0.0F, 0.0F, -1.0F);
        t.func_78374_a(x0, y0, z0, 0.0D, 0.0D);
        t.func_78374_a(x1, y0, z0, 1.0D, 0.0D);
        t.func_78374_a(x1, y1, z0, 1.0D, 1.0D);
        t.func_78374_a(x0, y1, z0, 0.0D, 1.0D);
        t.func_78381_a();

        t.func_78382_b(); // back
        t.func_78375_b(0.0F, 0.0F, 1.0F);
        t.func_78374_a(x0, y0, z1, 0.0D, 0.0D);
        t.func_78374_a(x0, y1, z1, 0.0D, 1.0D);
        t.func_78374_a(x1, y1, z1, 1.0D, 1.0D);
        t.func_78374_a(x1, y0, z1, 1.0D, 0.0D);
        t.func_78381_a();

        t.func_78382_b(); // left
        t.func_78375_b(-1.0F, 0.0F, 0.0F);
        t.func_78374_a(x0, y0, z0, 0.0D, 0.0D);
        t.func_78374_a(x0, y1, z0, 0.0D, 1.0D);
        t.func_78374_a(x0, y1, z1, 1.0D, 1.0D);
        t.func_78374_a(x0, y0, z1, 1.0D, 0.0D);
        t.func_78381_a();

        t.func_78382_b(); // right
        t.func_78375_b(1.0F, 0.0F, 0.0F);
        t.func_78374_a(x1, y0, z0, 0.0D, 0.0D);
        t.func_78374_a(x1, y0, z1, 1.0D, 0.0D);
        t.func_78374_a(x1, y1, z1, 1.0D, 1.0D);
        t.func_78374_a(x1, y1, z0, 0.0D, 1.0D);
        t.func_78381_a();

        t.func_78382_b(); // bottom
        t.func_78375_b(0.0F, -1.0F, 0.0F);
        t.func_78374_a(x0, y0, z0, 0.0D, 0.0D);
        t.func_78374_a(x0, y0, z1, 0.0D, 1.0D);
        t.func_78374_a(x1, y0, z1, 1.0D, 1.0D);
        t.func_78374_a(x1, y0, z0, 1.0D, 0.0D);
        t.func_78381_a();

        t.func_78382_b(); // top
        t.func_78375_b(0.0F, 1.0F, 0.0F);
        t.func_78374_a(x0, y1, z0, 0.0D, 0.0D);
        t.func_78374_a(x1, y1, z0, 1.0D, 0.0D);
        t.func_78374_a(x1, y1, z1, 1.0D, 1.0D);
        t.func_78374_a(x0, y1, z1, 0.0D, 1.0D);
        t.func_78381_a();
    }

    /**
     * Linear min and mag filtering for whatever texture is current, so it must follow the texture
     * selection. Because min filtering here does not use mipmaps, downscaled views sample only the
     * base image.
     */
    private void applySmoothTextureFilter() {
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_LINEAR);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_LINEAR);
    }

    /**
     * Nearest-neighbour counterpart to the smooth filter, with the same rule that it acts on the
     * current texture.
     */
    private void applyNearestTextureFilter() {
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_NEAREST);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_NEAREST);
    }

    /**
     * Returns field_71441_e's func_82737_E value when the world field is set; otherwise
     * Minecraft.func_71386_F() divided by 50. Callers only feed it into sin() and modulo, so any
     * steadily rising count works.
     */
    private long getRenderTime() {
        Minecraft mc = Minecraft.func_71410_x();
        if (mc != null && mc.field_71441_e != null) {
            return mc.field_71441_e.func_82737_E();
        }
        return Minecraft.func_71386_F() / 50L;
    }
}
