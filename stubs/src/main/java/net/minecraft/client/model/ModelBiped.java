// Stand-in for Minecraft 1.7.10, not the real class: only what HexColorText uses.
package net.minecraft.client.model;

// Only the right arm of the biped is built (the only part HexColorText draws).
public class ModelBiped extends ModelBase {
    public ModelRenderer field_78112_f;

    public ModelBiped(float modelSize) {
        field_78112_f = new ModelRenderer(this, 40, 16);
        field_78112_f.func_78790_a(-3.0F, -2.0F, -2.0F, 4, 12, 4, modelSize);
        field_78112_f.func_78793_a(-5.0F, 2.0F, 0.0F);
    }
}
