// Stand-in for Minecraft 1.7.10, not the real class: only what HexColorText uses.
package net.minecraft.block;

import java.util.List;
import java.util.Random;
import net.minecraft.block.material.Material;
import net.minecraft.client.renderer.texture.IIconRegister;
import net.minecraft.creativetab.CreativeTabs;
import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.util.AxisAlignedBB;
import net.minecraft.util.IIcon;
import net.minecraft.util.RegistryNamespaced;
import net.minecraft.world.IBlockAccess;
import net.minecraft.world.World;
import net.minecraftforge.common.util.ForgeDirection;

public class Block {
    public static final RegistryNamespaced field_149771_c = new RegistryNamespaced("air");
    public static final Block.SoundType field_149769_e = new Block.SoundType("stone", 1.0F, 1.0F);
    public static final Block.SoundType field_149766_f = new Block.SoundType("wood", 1.0F, 1.0F);
    public static final Block.SoundType field_149778_k = new Block.SoundType("stone", 1.0F, 1.0F);
    public static final Block.SoundType field_149777_j = new Block.SoundType("stone", 1.0F, 1.5F);

    // The vanilla blocks the mod uses, under their vanilla ids and names (net.minecraft.init.Blocks reads them back).
    static {
        // Only fifteen vanilla blocks, mostly plain Block objects; the game registers every
        // vanilla block, each of its own class.
        register(0, "air", new BlockAir().func_149663_c("air"));
        register(5, "planks", new Block(Material.field_151575_d).func_149663_c("wood"));
        register(17, "log", new Block(Material.field_151575_d).func_149663_c("log"));
        register(20, "glass", new BlockBreakable("glass", Material.field_151592_s, false).func_149663_c("glass"));
        register(41, "gold_block", new Block(Material.field_151573_f).func_149663_c("blockGold"));
        register(42, "iron_block", new Block(Material.field_151573_f).func_149663_c("blockIron"));
        register(49, "obsidian", new Block(Material.field_151576_e).func_149663_c("obsidian"));
        register(51, "fire", new Block(Material.field_151581_o).func_149663_c("fire"));
        register(57, "diamond_block", new Block(Material.field_151573_f).func_149663_c("blockDiamond"));
        register(63, "standing_sign", new Block(Material.field_151575_d).func_149663_c("sign"));
        register(79, "ice", new BlockBreakable("ice", Material.field_151588_w, false).func_149663_c("ice"));
        register(90, "portal", new BlockPortal().func_149663_c("portal"));
        register(95, "stained_glass", new BlockBreakable("glass", Material.field_151592_s, false).func_149663_c("stainedGlass"));
        register(133, "emerald_block", new Block(Material.field_151573_f).func_149663_c("blockEmerald"));
        register(174, "packed_ice", new Block(Material.field_151598_x).func_149663_c("icePacked"));
    }

    private static void register(int id, String name, Block block) { field_149771_c.func_148756_a(id, name, block); }

    protected IIcon field_149761_L;
    public float field_149765_K = 0.6F;
    private final Material material;
    private String unlocalizedName;
    private String textureName;
    private double minX, minY, minZ, maxX = 1.0D, maxY = 1.0D, maxZ = 1.0D;

    protected Block(Material material) { this.material = material; }

    public static Block func_149634_a(Item item) {
        Object block = field_149771_c.func_148754_a(Item.field_150901_e.func_148757_b(item));
        return block != null ? (Block) block : (Block) field_149771_c.func_82594_a("air");
    }

    public Block func_149663_c(String name) { unlocalizedName = name; return this; }
    public String func_149739_a() { return "tile." + unlocalizedName; }
    public Block func_149658_d(String name) { textureName = name; return this; }
    public Material func_149688_o() { return material; }

    // Hardness, light, sound, ticking, tab and harvest level play no part here.
    protected Block func_149711_c(float hardness) { return this; }
    protected Block func_149752_b(float resistance) { return this; }
    protected Block func_149715_a(float level) { return this; }
    protected Block func_149713_g(int opacity) { return this; }
    protected Block func_149672_a(Block.SoundType sound) { return this; }
    protected Block func_149675_a(boolean tick) { return this; }
    public Block func_149647_a(CreativeTabs tab) { return this; }
    public void setHarvestLevel(String toolClass, int level) { }

    public final void func_149676_a(float x0, float y0, float z0, float x1, float y1, float z1) {
        minX = x0; minY = y0; minZ = z0; maxX = x1; maxY = y1; maxZ = z1;
    }

    public void func_149719_a(IBlockAccess world, int x, int y, int z) { }
    public AxisAlignedBB func_149668_a(World world, int x, int y, int z) { return AxisAlignedBB.func_72330_a(x + minX, y + minY, z + minZ, x + maxX, y + maxY, z + maxZ); }
    public AxisAlignedBB func_149633_g(World world, int x, int y, int z) { return AxisAlignedBB.func_72330_a(x + minX, y + minY, z + minZ, x + maxX, y + maxY, z + maxZ); }

    public void func_149743_a(World world, int x, int y, int z, AxisAlignedBB mask, List list, Entity entity) {
        AxisAlignedBB box = func_149668_a(world, x, y, z);
        if (box != null && mask.func_72326_a(box)) list.add(box);
    }

    public boolean func_149662_c() { return true; }
    public boolean func_149686_d() { return true; }
    /**
     * Leaves out the game's check that the block cannot provide redstone power.
     */
    public boolean func_149721_r() { return material.func_76218_k() && func_149686_d(); }
    public boolean func_149655_b(IBlockAccess world, int x, int y, int z) { return !material.func_76230_c(); }
    public boolean func_149703_v() { return true; }
    public boolean func_149678_a(int meta, boolean hitIfLiquid) { return func_149703_v(); }
    public int func_149645_b() { return 0; }
    public int func_149701_w() { return 0; }

    public boolean func_149646_a(IBlockAccess world, int x, int y, int z, int side) {
        if (side == 0 && minY > 0.0D || side == 1 && maxY < 1.0D || side == 2 && minZ > 0.0D) return true;
        if (side == 3 && maxZ < 1.0D || side == 4 && minX > 0.0D || side == 5 && maxX < 1.0D) return true;
        return !world.func_147439_a(x, y, z).func_149662_c();
    }

    /**
     * Forge first handles slabs, stairs and similar blocks; this stub only asks whether the block
     * is a normal cube.
     */
    public boolean isSideSolid(IBlockAccess world, int x, int y, int z, ForgeDirection side) { return func_149721_r(); }
    public boolean isFlammable(IBlockAccess world, int x, int y, int z, ForgeDirection face) { return getFlammability(world, x, y, z, face) > 0; }
    /**
     * Always 0 here, so isFlammable is always false; Forge reads these values from Blocks.fire,
     * where planks and logs burn.
     */
    public int getFlammability(IBlockAccess world, int x, int y, int z, ForgeDirection face) { return 0; }
    /**
     * Always 0; Forge asks Blocks.fire for this block's spread speed.
     */
    public int getFireSpreadSpeed(IBlockAccess world, int x, int y, int z, ForgeDirection face) { return 0; }

    public int func_149738_a(World world) { return 10; }
    public void func_149674_a(World world, int x, int y, int z, Random random) { }
    public void func_149695_a(World world, int x, int y, int z, Block neighbor) { }
    public void func_149670_a(World world, int x, int y, int z, Entity entity) { }
    /**
     * Only air counts as free; the game lets placement replace any block that passes its
     * replaceable check, such as water.
     */
    public boolean func_149742_c(World world, int x, int y, int z) { return world.func_147437_c(x, y, z); }
    public boolean func_149727_a(World world, int x, int y, int z, EntityPlayer player, int side, float hitX, float hitY, float hitZ) { return false; }
    public int func_149660_a(World world, int x, int y, int z, int side, float hitX, float hitY, float hitZ, int meta) { return meta; }
    public void func_149689_a(World world, int x, int y, int z, EntityLivingBase placer, ItemStack stack) { }
    public int func_149745_a(Random random) { return 1; }
    public Item func_149650_a(int meta, Random random, int fortune) { return Item.func_150898_a(this); }

    /**
     * The game's fallback name also holds the block id between the prefix and the unlocalized
     * name.
     */
    public void func_149651_a(IIconRegister register) { field_149761_L = register.func_94245_a(textureName == null ? "MISSING_ICON_BLOCK_" + unlocalizedName : textureName); }
    public IIcon func_149691_a(int side, int meta) { return field_149761_L; }
    public IIcon func_149673_e(IBlockAccess world, int x, int y, int z, int side) { return func_149691_a(side, world.func_72805_g(x, y, z)); }
    /**
     * Always full brightness, where the game mixes the world's sky and block light at that spot.
     */
    public int func_149677_c(IBlockAccess world, int x, int y, int z) { return 15728880; }
    public int func_149635_D() { return 16777215; }
    public int func_149741_i(int meta) { return 16777215; }
    public int func_149720_d(IBlockAccess world, int x, int y, int z) { return 16777215; }

    public static class SoundType {
        public SoundType(String name, float volume, float frequency) { }
    }
}
