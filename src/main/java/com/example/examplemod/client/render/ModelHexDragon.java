/*
 * Defines the dragon's parts as separate `ModelRenderer`s cut from one 128x64 texture. Each part
 * is exposed through its own render method, so the caller positions the GL matrix and draws only
 * the pieces it needs. Rotations set by `animateHead` stay on the jaw and whisker parts and take
 * effect at their next render, so it must be called before `renderJaw` and `renderWhiskers`.
 * `renderArm` poses and draws in a single call, reusing one upper-arm/forearm pair for either
 * side.
 */
package com.example.examplemod.client.render;

import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import net.minecraft.client.model.ModelBase;
import net.minecraft.client.model.ModelRenderer;

/**
 * Box model of the Hex dragon, drawn piece by piece by RenderHexDragon along the dragon's path.
 * Entity model space: +Y is down, the head looks toward -Z; body pieces run along X.
 */
@SideOnly(Side.CLIENT)
public class ModelHexDragon extends ModelBase {

    private final ModelRenderer headCore;
    private final ModelRenderer snout;
    private final ModelRenderer jaw;
    private final ModelRenderer hornLeft;
    private final ModelRenderer hornRight;
    private final ModelRenderer eyeLeft;
    private final ModelRenderer eyeRight;
    private final ModelRenderer whiskerLeft;
    private final ModelRenderer whiskerRight;

    private final ModelRenderer neckSegment;
    private final ModelRenderer bellyPlate;
    private final ModelRenderer dorsalFin;
    private final ModelRenderer tailSegment;
    private final ModelRenderer tailFin;
    private final ModelRenderer bodySegment;

    private final ModelRenderer upperArm;
    private final ModelRenderer foreArm;

    public ModelHexDragon() {
        // Set before `part()` runs, because each part copies the texture size when it is created.
        field_78090_t = 128;
        field_78089_u = 64;

        // Head: a block skull with a brow ridge, a long snout in front and a hinged jaw below it.
        headCore = part(0, 0, 0.0F, 0.0F, 0.0F);
        headCore.func_78789_a(-6.0F, -5.0F, -6.0F, 12, 10, 12);
        headCore.func_78789_a(-6.5F, -6.0F, -7.0F, 13, 2, 3);
        snout = part(48, 0, 0.0F, 0.0F, 0.0F);
        snout.func_78789_a(-4.0F, -2.0F, -15.0F, 8, 5, 9);
        snout.func_78789_a(-3.0F, -3.0F, -14.0F, 6, 1, 7);
        // The pivot sits under the front of the skull, so rotating the jaw about X swings it open
        // from that hinge.
        jaw = part(48, 16, 0.0F, 3.0F, -6.0F);
        jaw.func_78789_a(-3.5F, 0.0F, -9.0F, 7, 2, 9);
        jaw.func_78789_a(-3.0F, -1.0F, -8.5F, 1, 1, 1);
        jaw.func_78789_a(2.0F, -1.0F, -8.5F, 1, 1, 1);

        // Horns sweep back and slightly out from the top of the skull.
        hornLeft = part(0, 24, -4.0F, -5.0F, 1.0F);
        hornLeft.func_78789_a(-1.0F, -9.0F, -1.0F, 2, 9, 2);
        hornLeft.func_78789_a(-0.5F, -12.0F, -0.5F, 1, 3, 1);
        // Pitch back (X rotation) and splay outward (Z rotation). The right horn mirrors the left
        // by flipping only the Z sign and the X offset.
        hornLeft.field_78795_f = -0.85F;
        hornLeft.field_78808_h = -0.28F;
        hornRight = part(0, 24, 4.0F, -5.0F, 1.0F);
        hornRight.func_78789_a(-1.0F, -9.0F, -1.0F, 2, 9, 2);
        hornRight.func_78789_a(-0.5F, -12.0F, -0.5F, 1, 3, 1);
        hornRight.field_78795_f = -0.85F;
        hornRight.field_78808_h = 0.28F;

        eyeLeft = part(12, 24, 0.0F, 0.0F, 0.0F);
        eyeLeft.func_78789_a(-6.6F, -3.5F, -6.6F, 2, 2, 2);
        eyeRight = part(12, 24, 0.0F, 0.0F, 0.0F);
        eyeRight.func_78789_a(4.6F, -3.5F, -6.6F, 2, 2, 2);

        // Long whiskers from the sides of the snout tip.
        whiskerLeft = part(20, 24, -4.0F, 0.5F, -13.0F);
        whiskerLeft.func_78789_a(-14.0F, -0.5F, -0.5F, 14, 1, 1);
        whiskerRight = part(20, 24, 4.0F, 0.5F, -13.0F);
        whiskerRight.func_78789_a(0.0F, -0.5F, -0.5F, 14, 1, 1);

        // Body pieces, centred on their path point.
        neckSegment = part(0, 32, 0.0F, 0.0F, 0.0F);
        neckSegment.func_78789_a(-6.0F, -4.5F, -5.0F, 12, 9, 10);
        bodySegment = part(0, 32, 0.0F, 0.0F, 0.0F);
        bodySegment.func_78789_a(-7.0F, -5.0F, -6.0F, 14, 10, 12);
        bodySegment.func_78789_a(-6.0F, -5.5F, -6.5F, 12, 1, 13);
        tailSegment = part(0, 32, 0.0F, 0.0F, 0.0F);
        tailSegment.func_78789_a(-6.0F, -4.0F, -5.0F, 12, 8, 10);
        bellyPlate = part(52, 32, 0.0F, 0.0F, 0.0F);
        bellyPlate.func_78789_a(-6.0F, 4.0F, -4.5F, 12, 2, 9);
        dorsalFin = part(92, 0, 0.0F, 0.0F, 0.0F);
        dorsalFin.func_78789_a(-5.0F, -8.0F, -1.0F, 10, 3, 2);
        dorsalFin.func_78789_a(-2.0F, -10.0F, -0.5F, 5, 2, 1);
        tailFin = part(92, 16, 0.0F, 0.0F, 0.0F);
        tailFin.func_78789_a(-5.0F, -1.0F, -8.0F, 10, 2, 16);
        tailFin.func_78789_a(-4.0F, -9.0F, -0.5F, 8, 6, 1);

        // Arm: upper arm hanging down from the shoulder, forearm with three claws at its end.
        upperArm = part(92, 40, 0.0F, 0.0F, 0.0F);
        upperArm.func_78789_a(-1.5F, 0.0F, -1.5F, 3, 7, 3);
        foreArm = part(108, 40, 0.0F, 0.0F, 0.0F);
        foreArm.func_78789_a(-1.2F, 0.0F, -1.2F, 2, 6, 2);
        foreArm.func_78789_a(-1.6F, 6.0F, -2.2F, 1, 2, 1);
        foreArm.func_78789_a(0.6F, 6.0F, -2.2F, 1, 2, 1);
        foreArm.func_78789_a(-0.5F, 6.0F, -2.8F, 1, 2, 1);
    }

    /**
     * The u and v arguments are the part's offset into the texture sheet; the pivot is given in
     * model units.
     */
    private ModelRenderer part(int u, int v, float px, float py, float pz) {
        ModelRenderer part = new ModelRenderer(this, u, v);
        part.func_78793_a(px, py, pz);
        part.func_78787_b(field_78090_t, field_78089_u);
        return part;
    }

    /** mouth: jaw opening in radians; whisker: sway in radians. */
    public void animateHead(float mouth, float whisker) {
        // Negative openings are clamped to 0, so the jaw only ever rotates one way from its rest
        // pose.
        jaw.field_78795_f = Math.max(0.0F, mouth);
        // The whiskers are mirrored: they yaw apart by 0.55 plus the sway and roll by half the
        // sway. For example, sway 0.1 gives a left yaw of 0.65 and roll of -0.25, and a right yaw
        // of -0.65 and roll of 0.25.
        whiskerLeft.field_78796_g = 0.55F + whisker;
        whiskerLeft.field_78808_h = -0.20F - whisker * 0.5F;
        whiskerRight.field_78796_g = -0.55F - whisker;
        whiskerRight.field_78808_h = 0.20F + whisker * 0.5F;
    }

    /**
     * Like the other single-part methods, this draws at the part's own pivot under the current
     * matrix; placing the part along the path is left to the caller.
     */
    public void renderHeadCore(float scale) {
        headCore.func_78785_a(scale);
    }

    public void renderSnout(float scale) {
        snout.func_78785_a(scale);
    }

    public void renderJaw(float scale) {
        jaw.func_78785_a(scale);
    }

    public void renderHorns(float scale) {
        hornLeft.func_78785_a(scale);
        hornRight.func_78785_a(scale);
    }

    public void renderEyes(float scale) {
        eyeLeft.func_78785_a(scale);
        eyeRight.func_78785_a(scale);
    }

    public void renderWhiskers(float scale) {
        whiskerLeft.func_78785_a(scale);
        whiskerRight.func_78785_a(scale);
    }

    public void renderNeckSegment(float scale) {
        neckSegment.func_78785_a(scale);
    }

    public void renderBellyPlate(float scale) {
        bellyPlate.func_78785_a(scale);
    }

    public void renderDorsalFin(float scale) {
        dorsalFin.func_78785_a(scale);
    }

    public void renderTailSegment(float scale) {
        tailSegment.func_78785_a(scale);
    }

    public void renderTailFin(float scale) {
        tailFin.func_78785_a(scale);
    }

    public void renderBodySegment(float scale) {
        bodySegment.func_78785_a(scale);
    }

    /** side: -1 left / 1 right; swing: -1..1 stroke of the arm. */
    public void renderArm(float scale, float side, float swing) {
        // Maps swing -1..1 to a pitch of -0.10..0.80 and side ±1 to a roll of ±0.18.
        float a = 0.35F + swing * 0.45F;
        float c = side * 0.18F;
        upperArm.field_78795_f = a;
        upperArm.field_78808_h = c;
        upperArm.func_78785_a(scale);

        // The forearm hangs from the lower end of the upper arm and bends forward.
        float len = 7.0F;
        // Rotates the point (0, 7, 0) by the upper arm's pitch about X and then its roll about Z,
        // the order `ModelRenderer` applies them, so the forearm pivot follows the arm's tip. For
        // example, swing 0 and side 1 give about (-1.18, 6.47, 2.40).
        foreArm.func_78793_a(
                (float) (-len * Math.cos(a) * Math.sin(c)),
                (float) (len * Math.cos(a) * Math.cos(c)),
                (float) (len * Math.sin(a)));
        // Bends the forearm forward against the upper arm, and bends it further as the swing
        // grows. At swing 0 its pitch is 0.35 − 1.05 = −0.70.
        foreArm.field_78795_f = a - 1.05F - swing * 0.30F;
        foreArm.field_78808_h = c;
        foreArm.func_78785_a(scale);
    }
}
