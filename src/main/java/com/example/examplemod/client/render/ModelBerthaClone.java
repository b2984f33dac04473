/*
 * Builds a client-side sword model out of boxes and draws it in two groups. The constructor
 * creates each part with a texture offset and a box, then passes it through setup. setup puts
 * every pivot at the origin with no rotation, so only the box offsets place each part. render
 * draws the hilt group and then the blade group; renderHilt and renderBlade can also be called on
 * their own.
 */
package com.example.examplemod.client.render;

import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import net.minecraft.client.model.ModelBase;
import net.minecraft.client.model.ModelRenderer;

@SideOnly(Side.CLIENT)
public class ModelBerthaClone extends ModelBase {

    private final ModelRenderer grip;
    private final ModelRenderer wrapA;
    private final ModelRenderer wrapB;
    private final ModelRenderer wrapC;
    private final ModelRenderer wrapD;

    private final ModelRenderer handguard2;
    private final ModelRenderer handguard1;
    private final ModelRenderer hg2;
    private final ModelRenderer hg4;
    private final ModelRenderer hg3;
    private final ModelRenderer hg1;
    private final ModelRenderer guardCore;
    private final ModelRenderer bladeSocket;

    private final ModelRenderer bladeShoulder;
    private final ModelRenderer bladeCore;
    private final ModelRenderer bladeUpper;
    private final ModelRenderer bladeBevelLeft;
    private final ModelRenderer bladeBevelRight;
    private final ModelRenderer tip1;

    private final ModelRenderer baseGrip;
    private final ModelRenderer bottom;
    private final ModelRenderer pommelNorth;
    private final ModelRenderer pommelSouth;
    private final ModelRenderer pommelWest;
    private final ModelRenderer pommelEast;
    private final ModelRenderer pommelCrystal;

    public ModelBerthaClone() {
        // Texture size is set before any part is constructed, because each new ModelRenderer takes
        // the model's texture width and height when it is created; offsets such as 0,54 for wrapD
        // index into this 64 by 128 sheet.
        field_78090_t = 64;
        field_78089_u = 128;

        grip = new ModelRenderer(this, 0, 0);
        // The grip spans y -6 to 6. The guard pieces sit at y -8 to -6, and the pommel pieces
        // start at y 6.
        grip.func_78789_a(0.0F, -6.0F, 0.0F, 1, 12, 1);
        setup(grip);

        // The four wrap cubes sit on the grip at y -5, -2, 1 and 4, three units apart. Their
        // texture rows are two apart, so each one samples its own area.
        wrapA = new ModelRenderer(this, 0, 48);
        wrapA.func_78789_a(0.0F, -5.0F, 0.0F, 1, 1, 1);
        setup(wrapA);

        wrapB = new ModelRenderer(this, 0, 50);
        wrapB.func_78789_a(0.0F, -2.0F, 0.0F, 1, 1, 1);
        setup(wrapB);

        wrapC = new ModelRenderer(this, 0, 52);
        wrapC.func_78789_a(0.0F, 1.0F, 0.0F, 1, 1, 1);
        setup(wrapC);

        wrapD = new ModelRenderer(this, 0, 54);
        wrapD.func_78789_a(0.0F, 4.0F, 0.0F, 1, 1, 1);
        setup(wrapD);

        handguard2 = new ModelRenderer(this, 16, 0);
        handguard2.func_78789_a(0.0F, -7.0F, -4.0F, 1, 1, 9);
        setup(handguard2);

        handguard1 = new ModelRenderer(this, 18, 12);
        handguard1.func_78789_a(-3.0F, -7.0F, 0.0F, 7, 1, 1);
        setup(handguard1);

        // The hg cubes cap the bar ends one row above the bars. handguard2 spans z -4 to 5, so hg2
        // and hg4 sit at z -5 and 5. handguard1 spans x -3 to 4, so hg3 and hg1 sit at x -4 and 4.
        hg2 = new ModelRenderer(this, 0, 15);
        hg2.func_78789_a(0.0F, -8.0F, -5.0F, 1, 1, 1);
        setup(hg2);

        hg4 = new ModelRenderer(this, 0, 18);
        hg4.func_78789_a(0.0F, -8.0F, 5.0F, 1, 1, 1);
        setup(hg4);

        hg3 = new ModelRenderer(this, 0, 21);
        hg3.func_78789_a(-4.0F, -8.0F, 0.0F, 1, 1, 1);
        setup(hg3);

        hg1 = new ModelRenderer(this, 0, 24);
        hg1.func_78789_a(4.0F, -8.0F, 0.0F, 1, 1, 1);
        setup(hg1);

        guardCore = new ModelRenderer(this, 24, 24);
        guardCore.func_78789_a(-1.0F, -8.0F, -1.0F, 3, 2, 3);
        setup(guardCore);

        bladeSocket = new ModelRenderer(this, 24, 30);
        bladeSocket.func_78789_a(-0.5F, -10.0F, -1.0F, 2, 4, 3);
        setup(bladeSocket);

        // The blade pieces stack end to end along y: shoulder -16 to -9, core -34 to -16, upper
        // -42 to -34 and tip -44 to -42. The shoulder overlaps bladeSocket, which spans y -10 to
        // -6.
        bladeShoulder = new ModelRenderer(this, 6, 0);
        bladeShoulder.func_78789_a(0.0F, -16.0F, -1.0F, 1, 7, 3);
        setup(bladeShoulder);

        bladeCore = new ModelRenderer(this, 6, 16);
        bladeCore.func_78789_a(0.0F, -34.0F, -0.85F, 1, 18, 3);
        setup(bladeCore);

        bladeUpper = new ModelRenderer(this, 6, 40);
        bladeUpper.func_78789_a(0.0F, -42.0F, -0.2F, 1, 8, 2);
        setup(bladeUpper);

        bladeBevelLeft = new ModelRenderer(this, 16, 40);
        // The two bevel strips run from y -36 to -15, at z offsets -1.3 and 1.3. They overlap
        // bladeCore and bladeUpper along their length.
        bladeBevelLeft.func_78789_a(0.0F, -36.0F, -1.3F, 1, 21, 1);
        setup(bladeBevelLeft);

        bladeBevelRight = new ModelRenderer(this, 20, 40);
        bladeBevelRight.func_78789_a(0.0F, -36.0F, 1.3F, 1, 21, 1);
        setup(bladeBevelRight);

        tip1 = new ModelRenderer(this, 21, 16);
        tip1.func_78789_a(0.0F, -44.0F, 0.0F, 1, 2, 1);
        setup(tip1);

        baseGrip = new ModelRenderer(this, 0, 39);
        baseGrip.func_78789_a(-1.0F, 5.0F, -1.0F, 3, 1, 3);
        setup(baseGrip);

        bottom = new ModelRenderer(this, 0, 45);
        bottom.func_78789_a(0.0F, 6.0F, 0.0F, 1, 1, 1);
        setup(bottom);

        // All four pommel cubes use texture offset 24,36, so they show the same texture area. They
        // surround bottom at y 6 on its four horizontal sides.
        pommelNorth = new ModelRenderer(this, 24, 36);
        pommelNorth.func_78789_a(0.0F, 6.0F, -1.0F, 1, 1, 1);
        setup(pommelNorth);

        pommelSouth = new ModelRenderer(this, 24, 36);
        pommelSouth.func_78789_a(0.0F, 6.0F, 1.0F, 1, 1, 1);
        setup(pommelSouth);

        pommelWest = new ModelRenderer(this, 24, 36);
        pommelWest.func_78789_a(-1.0F, 6.0F, 0.0F, 1, 1, 1);
        setup(pommelWest);

        pommelEast = new ModelRenderer(this, 24, 36);
        pommelEast.func_78789_a(1.0F, 6.0F, 0.0F, 1, 1, 1);
        setup(pommelEast);

        pommelCrystal = new ModelRenderer(this, 30, 36);
        pommelCrystal.func_78789_a(0.0F, 7.0F, 0.0F, 1, 2, 1);
        setup(pommelCrystal);
    }

    public void render() {
        renderHilt();
        renderBlade();
    }

    public void renderHilt() {
        // The renderer multiplies box coordinates by this scale, so with 1 a box unit becomes one
        // rendering unit. Any shrinking to normal size must come from the transform in effect when
        // this is called.
        float scale = 1.0F;
        grip.func_78785_a(scale);
        wrapA.func_78785_a(scale);
        wrapB.func_78785_a(scale);
        wrapC.func_78785_a(scale);
        wrapD.func_78785_a(scale);
        handguard2.func_78785_a(scale);
        handguard1.func_78785_a(scale);
        hg2.func_78785_a(scale);
        hg4.func_78785_a(scale);
        hg3.func_78785_a(scale);
        hg1.func_78785_a(scale);
        guardCore.func_78785_a(scale);
        // bladeSocket belongs to the hilt group, so it still appears when only renderHilt is
        // called.
        bladeSocket.func_78785_a(scale);
        baseGrip.func_78785_a(scale);
        bottom.func_78785_a(scale);
        pommelNorth.func_78785_a(scale);
        pommelSouth.func_78785_a(scale);
        pommelWest.func_78785_a(scale);
        pommelEast.func_78785_a(scale);
        pommelCrystal.func_78785_a(scale);
    }

    public void renderBlade() {
        float scale = 1.0F;
        bladeShoulder.func_78785_a(scale);
        bladeCore.func_78785_a(scale);
        bladeUpper.func_78785_a(scale);
        bladeBevelLeft.func_78785_a(scale);
        bladeBevelRight.func_78785_a(scale);
        tip1.func_78785_a(scale);
    }

    private void setup(ModelRenderer part) {
        // Placing every pivot at the origin with zero rotation keeps all boxes in one frame.
        // Moving this pivot would shift every part at once.
        part.func_78793_a(0.0F, 0.0F, 0.0F);
        part.func_78787_b(64, 128);
        part.field_78809_i = true;
        part.field_78795_f = 0.0F;
        part.field_78796_g = 0.0F;
        part.field_78808_h = 0.0F;
    }
}
