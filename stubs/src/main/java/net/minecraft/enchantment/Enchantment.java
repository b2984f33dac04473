// Stand-in for Minecraft 1.7.10, not the real class: only what HexColorText uses.
package net.minecraft.enchantment;

import net.minecraft.item.ItemStack;
import net.minecraft.item.ItemSword;

public abstract class Enchantment {
    public static final Enchantment[] field_77331_b = new Enchantment[256];

    public final int field_77352_x;
    public EnumEnchantmentType field_77351_y;
    protected String field_77350_z;

    /**
     * The weight argument is dropped here; Minecraft stores it.
     */
    protected Enchantment(int id, int weight, EnumEnchantmentType type) {
        this.field_77352_x = id;
        this.field_77351_y = type;
        if (field_77331_b[id] != null) throw new IllegalArgumentException("Duplicate enchantment id! " + getClass() + " and " + field_77331_b[id].getClass() + " Enchantment ID:" + id);
        field_77331_b[id] = this;
    }

    public int func_77325_b() { return 1; }
    public Enchantment func_77322_b(String name) { field_77350_z = name; return this; }
    public String func_77320_a() { return "enchantment." + field_77350_z; }

    // Weapon enchantments go on swords, as in Minecraft; the other types are not used here.
    public boolean func_92089_a(ItemStack stack) {
        if (field_77351_y == EnumEnchantmentType.all) return true;
        return field_77351_y == EnumEnchantmentType.weapon && stack != null && stack.func_77973_b() instanceof ItemSword;
    }
}
