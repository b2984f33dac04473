// Stand-in for Minecraft 1.7.10, not the real class: only what HexColorText uses.
package net.minecraft.item;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.block.Block;
import net.minecraft.enchantment.Enchantment;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagList;
import net.minecraft.util.IIcon;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;

public final class ItemStack {
    public int field_77994_a;
    public NBTTagCompound field_77990_d;
    private Item field_151002_e;
    private int itemDamage;

    private ItemStack() { }
    public ItemStack(Block block) { this(block, 1); }
    public ItemStack(Block block, int size) { this(block, size, 0); }
    public ItemStack(Block block, int size, int meta) { this(Item.func_150898_a(block), size, meta); }
    public ItemStack(Item item) { this(item, 1); }
    public ItemStack(Item item, int size) { this(item, size, 0); }
    public ItemStack(Item item, int size, int meta) {
        field_151002_e = item;
        field_77994_a = size;
        itemDamage = meta < 0 ? 0 : meta;
    }

    public static ItemStack func_77949_a(NBTTagCompound tag) {
        ItemStack stack = new ItemStack();
        stack.func_77963_c(tag);
        return stack.field_151002_e != null ? stack : null;
    }

    public NBTTagCompound func_77955_b(NBTTagCompound tag) {
        tag.func_74777_a("id", (short) Item.field_150901_e.func_148757_b(field_151002_e));
        tag.func_74774_a("Count", (byte) field_77994_a);
        tag.func_74777_a("Damage", (short) itemDamage);
        if (field_77990_d != null) tag.func_74782_a("tag", field_77990_d);
        return tag;
    }

    public void func_77963_c(NBTTagCompound tag) {
        field_151002_e = (Item) Item.field_150901_e.func_148754_a(tag.func_74765_d("id"));
        field_77994_a = tag.func_74771_c("Count");
        itemDamage = Math.max(0, tag.func_74765_d("Damage"));
        if (tag.func_150297_b("tag", 10)) field_77990_d = tag.func_74775_l("tag");
    }

    public Item func_77973_b() { return field_151002_e; }
    public int func_77960_j() { return itemDamage; }
    public void func_77964_b(int meta) { itemDamage = meta < 0 ? 0 : meta; }
    public boolean func_77985_e() { return func_77976_d() > 1 && (field_151002_e.func_77612_l() <= 0 || field_151002_e.func_77614_k() || itemDamage == 0); }
    public int func_77976_d() { return field_151002_e.getItemStackLimit(this); }
    public IIcon func_77954_c() { return field_151002_e.func_77650_f(this); }
    public String func_77977_a() { return field_151002_e.func_77667_c(this); }

    public boolean func_77942_o() { return field_77990_d != null; }
    public NBTTagCompound func_77978_p() { return field_77990_d; }
    public void func_77982_d(NBTTagCompound tag) { field_77990_d = tag; }
    public boolean func_77948_v() { return field_77990_d != null && field_77990_d.func_150297_b("ench", 9); }

    // Appends {id, lvl} to the "ench" list, as /enchant does.
    public void func_77966_a(Enchantment ench, int level) {
        if (field_77990_d == null) field_77990_d = new NBTTagCompound();
        if (!field_77990_d.func_150297_b("ench", 9)) field_77990_d.func_74782_a("ench", new NBTTagList());
        NBTTagCompound tag = new NBTTagCompound();
        tag.func_74777_a("id", (short) ench.field_77352_x);
        tag.func_74777_a("lvl", (short) (byte) level);
        field_77990_d.func_150295_c("ench", 10).func_74742_a(tag);
    }

    public String func_82833_r() {
        String name = field_151002_e.func_77653_i(this);
        if (func_82837_s()) name = field_77990_d.func_74775_l("display").func_74779_i("Name");
        return name;
    }

    // The tooltip: the name, the item's own lines (addInformation), the display lore; then Forge's ItemTooltipEvent.
    public List func_82840_a(EntityPlayer player, boolean advanced) {
        List<String> lines = new ArrayList<String>();
        // Unlike Minecraft's tooltip, a custom name is not italicised, and no enchantment,
        // attribute, advanced id or durability lines are added.
        lines.add(func_82833_r());
        field_151002_e.func_77624_a(this, player, lines, advanced);
        NBTTagList lore = field_77990_d == null ? new NBTTagList() : field_77990_d.func_74775_l("display").func_150295_c("Lore", 8);
        for (int i = 0; i < lore.func_74745_c(); i++) lines.add("\u00a75\u00a7o" + lore.func_150307_f(i));
        MinecraftForge.EVENT_BUS.post(new ItemTooltipEvent(this, player, lines, advanced));
        return lines;
    }

    public boolean func_82837_s() {
        return field_77990_d != null && field_77990_d.func_150297_b("display", 10) && field_77990_d.func_74775_l("display").func_150297_b("Name", 8);
    }

    /**
     * Unbreaking, the Unbreakable tag and the break animation are not handled here as they are in
     * Minecraft, and items with subtypes never take damage.
     */
    public void func_77972_a(int amount, EntityLivingBase entity) {
        if (field_151002_e.func_77612_l() <= 0 || field_151002_e.func_77614_k()) return;
        if (entity instanceof EntityPlayer && ((EntityPlayer) entity).field_71075_bZ.field_75098_d) return;
        itemDamage += amount;
        if (itemDamage > field_151002_e.func_77612_l()) {
            --field_77994_a;
            if (field_77994_a < 0) field_77994_a = 0;
            itemDamage = 0;
        }
    }

    public ItemStack func_77946_l() {
        ItemStack copy = new ItemStack(field_151002_e, field_77994_a, itemDamage);
        if (field_77990_d != null) copy.field_77990_d = (NBTTagCompound) field_77990_d.func_74737_b();
        return copy;
    }

    public static boolean func_77989_b(ItemStack a, ItemStack b) {
        if (a == null || b == null) return a == b;
        if (a.field_77994_a != b.field_77994_a || a.field_151002_e != b.field_151002_e || a.itemDamage != b.itemDamage) return false;
        return a.field_77990_d == null ? b.field_77990_d == null : a.field_77990_d.equals(b.field_77990_d);
    }

    public String toString() { return field_77994_a + "x" + (field_151002_e == null ? "null" : field_151002_e.func_77658_a()) + "@" + itemDamage; }
}
