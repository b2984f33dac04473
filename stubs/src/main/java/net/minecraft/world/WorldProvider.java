// Stand-in for Minecraft 1.7.10, not the real class: only what HexColorText uses.
package net.minecraft.world;

public class WorldProvider {
    public int field_76574_g;

    public void setDimension(int dim) { this.field_76574_g = dim; }
    /**
     * The name comes from the id here, unlike Minecraft, where each provider subclass returns its
     * own name.
     */
    public String func_80007_l() { return field_76574_g == -1 ? "Nether" : field_76574_g == 1 ? "The End" : "Overworld"; }
}
