/*
 * Defines a thin panel block whose orientation is kept in metadata bit 0. A value of 1 gives a
 * slab 1/16 thick across the middle of X, and 0 gives one across the middle of Z. func_149660_a
 * derives the bit from the clicked side, while func_149689_a writes it from the placer's angle.
 * func_149719_a re-reads the metadata at a position and resizes the bounds, and func_149633_g
 * calls it before building its box. The panel has no box from func_149668_a, renders every face
 * and drops itself.
 */
package com.example.examplemod.block;

import com.example.examplemod.ExampleMod;

import java.util.Random;

import net.minecraft.block.Block;
import net.minecraft.block.material.Material;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.util.AxisAlignedBB;
import net.minecraft.util.MathHelper;
import net.minecraft.world.IBlockAccess;
import net.minecraft.world.World;

public class BlockHexPortalFlat extends Block {

    public static int RENDER_ID = 0;

    public BlockHexPortalFlat(String unlocalizedName, String textureName) {
        super(Material.field_151592_s);
        func_149663_c(unlocalizedName);
        func_149658_d("hexcolortext:" + textureName);
        func_149711_c(0.25F);
        func_149752_b(1.0F);
        func_149715_a(0.75F);
        func_149713_g(0);
        func_149672_a(field_149778_k);
        func_149647_a(ExampleMod.HEX_TAB);
        setHarvestLevel("pickaxe", 0);
        // Sets the meta-0 bounds so the object has valid bounds before any world position has been
        // read.
        setBlockBoundsForMeta(0);
    }

    /**
     * Sides 4 and 5 give 1 and sides 2 and 3 give 0. Any other side keeps bit 0 of the incoming
     * meta, so side 1 with meta 3 returns 1.
     */
    public int func_149660_a(World w, int x, int y, int z, int side, float hx, float hy, float hz, int meta) {
        if (side == 4 || side == 5) return 1;
        if (side == 2 || side == 3) return 0;
        return meta & 1;
    }

    public void func_149689_a(World w, int x, int y, int z, EntityLivingBase placer, ItemStack stack) {
        // Splits the angle into quarters. An angle of 90 gives 1.0 + 0.5, floored to 1. An angle
        // of -90 gives -0.5, floored to -1, and & 3 wraps that to 3. Quarters 1 and 3 both map to
        // meta 1.
        int dir = MathHelper.func_76128_c((placer.field_70177_z * 4.0F / 360.0F) + 0.5D) & 3;
        int meta = (dir == 1 || dir == 3) ? 1 : 0;
        // Replaces the metadata with flag 2, whatever value was stored there before.
        w.func_72921_c(x, y, z, meta, 2);
    }

    /**
     * The bounds are stored on this object, so after this call they describe the block at this
     * position until the next call.
     */
    public void func_149719_a(IBlockAccess world, int x, int y, int z) {
        setBlockBoundsForMeta(world.func_72805_g(x, y, z));
    }

    /**
     * Only bit 0 is tested. The slab spans 0.46875 to 0.53125, a thickness of 0.0625 (1/16),
     * centred on 0.5.
     */
    private void setBlockBoundsForMeta(int meta) {
        if ((meta & 1) == 1) {
            func_149676_a(0.46875F, 0.0F, 0.0F, 0.53125F, 1.0F, 1.0F);
        } else {
            func_149676_a(0.0F, 0.0F, 0.46875F, 1.0F, 1.0F, 0.53125F);
        }
    }

    /**
     * Refreshes the bounds for this position first; otherwise the superclass would build its box
     * from whichever position was set last.
     */
    public AxisAlignedBB func_149633_g(World world, int x, int y, int z) {
        func_149719_a(world, x, y, z);
        return super.func_149633_g(world, x, y, z);
    }

    public AxisAlignedBB func_149668_a(World w, int x, int y, int z) {
        return null;
    }

    public boolean func_149703_v() {
        return false;
    }

    public boolean func_149678_a(int meta, boolean fullBlock) {
        return true;
    }

    public boolean func_149662_c() {
        return false;
    }

    public boolean func_149686_d() {
        return false;
    }

    public int func_149645_b() {
        return RENDER_ID;
    }

    public int func_149701_w() {
        return 1;
    }

    /**
     * Returns true unconditionally, so every face is drawn even against another panel.
     */
    @Override
    public boolean func_149646_a(IBlockAccess world, int x, int y, int z, int side) {
        return true;
    }

    public int func_149745_a(Random rand) {
        return 1;
    }

    public Item func_149650_a(int meta, Random rand, int fortune) {
        return Item.func_150898_a(this);
    }
}
