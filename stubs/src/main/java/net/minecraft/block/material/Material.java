// Stand-in for Minecraft 1.7.10, not the real class: only what HexColorText uses.
package net.minecraft.block.material;

public class Material {
    public static final Material field_151579_a = new Material(false, false); // air
    public static final Material field_151575_d = new Material(true, false); // wood
    public static final Material field_151576_e = new Material(true, false); // rock
    public static final Material field_151573_f = new Material(true, false); // iron
    public static final Material field_151586_h = new Material(false, false); // water
    public static final Material field_151581_o = new Material(false, false); // fire
    public static final Material field_151592_s = new Material(true, true); // glass
    public static final Material field_151588_w = new Material(true, true); // ice
    public static final Material field_151598_x = new Material(true, false); // packedIce
    public static final Material field_151567_E = new Material(false, false); // portal

    private final boolean blocksMovement;
    private final boolean translucent;

    private Material(boolean blocksMovement, boolean translucent) {
        this.blocksMovement = blocksMovement;
        this.translucent = translucent;
    }

    public boolean func_76230_c() { return blocksMovement; }
    public boolean func_76218_k() { return !translucent && blocksMovement; }
}
