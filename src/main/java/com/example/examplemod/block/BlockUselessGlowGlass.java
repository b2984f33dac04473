/*
 * Defines a glass-material block with optional connected textures. When
 * GlowGlassCtmMode.isEnabled() is true, func_149673_e picks one of 256 registered icons using an
 * 8-bit mask of matching neighbours in the face's plane; otherwise it uses the base icon.
 * getConnectedMask chooses each face's up and right directions from its side number, and
 * readPlaneMask tests four edge and four corner neighbours. When isFancy() is false, only the four
 * edge bits are kept. isConnectableGlass defines what counts as a match and also hides faces
 * between matching blocks while the mode is on.
 */
package com.example.examplemod.block;

import com.example.examplemod.ExampleMod;
import com.example.examplemod.core.GlowGlassCtmMode;

import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import java.util.Random;

import net.minecraft.block.Block;
import net.minecraft.block.material.Material;
import net.minecraft.client.renderer.texture.IIconRegister;
import net.minecraft.init.Blocks;
import net.minecraft.item.Item;
import net.minecraft.util.IIcon;
import net.minecraft.world.IBlockAccess;
import net.minecraft.world.World;

public class BlockUselessGlowGlass extends Block {

    /**
     * Edge flags use the low four bits and corner flags the high four, so a full mask runs from 0
     * to 255 and indexes connectedIcons directly. The edge-only form runs from 0 to 15.
     */
    private static final int EDGE_TOP = 1;
    private static final int EDGE_RIGHT = 2;
    private static final int EDGE_BOTTOM = 4;
    private static final int EDGE_LEFT = 8;
    private static final int CORNER_TOP_LEFT = 16;
    private static final int CORNER_TOP_RIGHT = 32;
    private static final int CORNER_BOTTOM_RIGHT = 64;
    private static final int CORNER_BOTTOM_LEFT = 128;

    private final String textureName;
    @SideOnly(Side.CLIENT) private IIcon plainIcon;
    /**
     * One icon for each possible mask value, filled by func_149651_a.
     */
    @SideOnly(Side.CLIENT) private IIcon[] connectedIcons;

    public BlockUselessGlowGlass(String unlocalizedName, String textureName, float hardness, float resistance, float lightLevel, int harvestLevel) {
        super(Material.field_151592_s);
        this.textureName = textureName;
        func_149663_c(unlocalizedName);
        func_149658_d("hexcolortext:" + textureName);
        func_149711_c(hardness);
        func_149752_b(resistance);
        func_149715_a(lightLevel);
        func_149713_g(0);
        func_149672_a(field_149778_k);
        func_149647_a(ExampleMod.USELESS_LEGACY_TAB);
        setHarvestLevel("pickaxe", harvestLevel);
    }

    public int func_149738_a(World world) {
        return 10;
    }

    @Override
    public boolean func_149662_c() {
        return false;
    }

    @Override
    public boolean func_149686_d() {
        return false;
    }

    public int func_149701_w() {
        return 1;
    }

    @Override
    public boolean func_149646_a(IBlockAccess world, int x, int y, int z, int side) {
        // The block at the coordinates passed in is the one compared.
        Block neighbor = world.func_147439_a(x, y, z);
        // With the mode off, a face is hidden only against this same instance. With it on, the
        // face is also hidden against any block that isConnectableGlass accepts.
        if (!GlowGlassCtmMode.isEnabled()) {
            if (neighbor == this) return false;
            return super.func_149646_a(world, x, y, z, side);
        }
        if (isConnectableGlass(neighbor)) return false;
        return super.func_149646_a(world, x, y, z, side);
    }

    @SideOnly(Side.CLIENT)
    public void func_149651_a(IIconRegister register) {
        field_149761_L = register.func_94245_a("hexcolortext:" + textureName);
        plainIcon = register.func_94245_a("hexcolortext:" + textureName + "_plain");
        connectedIcons = new IIcon[256];
        // Texture names run from _0 to _255, so index i holds the texture for mask value i.
        for (int i = 0; i < connectedIcons.length; i++) {
            connectedIcons[i] = register.func_94245_a("hexcolortext:glow_glass_connected/" + textureName + "_" + i);
        }
    }

    @SideOnly(Side.CLIENT)
    public IIcon func_149673_e(IBlockAccess world, int x, int y, int z, int side) {
        // Falls back to the base icon when the mode is off or before func_149651_a has filled the
        // array.
        if (!GlowGlassCtmMode.isEnabled()) return field_149761_L;
        if (connectedIcons == null) return field_149761_L;
        return connectedIcons[getConnectedMask(world, x, y, z, side)];
    }

    @SideOnly(Side.CLIENT)
    public IIcon func_149691_a(int side, int meta) {
        return field_149761_L;
    }

    private int getConnectedMask(IBlockAccess world, int x, int y, int z, int side) {
        int mask = 0;
        // Each side passes its own up and right vectors. For side 3 the up vector is +y and the
        // right vector is +x. Glass above and to +x gives 1 | 2 = 3, and glass diagonally at x+1,
        // y+1 adds 32, making 35. Other side values leave the mask at 0.
        switch (side) {
            case 0:
                mask |= readPlaneMask(world, x, y, z, 0, 0, 1, 1, 0, 0);
                break;
            case 1:
                mask |= readPlaneMask(world, x, y, z, 0, 0, -1, 1, 0, 0);
                break;
            case 2:
                mask |= readPlaneMask(world, x, y, z, 0, 1, 0, -1, 0, 0);
                break;
            case 3:
                mask |= readPlaneMask(world, x, y, z, 0, 1, 0, 1, 0, 0);
                break;
            case 4:
                mask |= readPlaneMask(world, x, y, z, 0, 1, 0, 0, 0, 1);
                break;
            case 5:
                mask |= readPlaneMask(world, x, y, z, 0, 1, 0, 0, 0, -1);
                break;
            default:
                break;
        }
        // Without fancy mode the corner bits are dropped, so 35 becomes 35 & 15 = 3 and only icons
        // 0 to 15 are used.
        if (!GlowGlassCtmMode.isFancy()) {
            mask &= 15;
        }
        return mask;
    }

    /**
     * Corners are tested on their own, so a corner bit can be set even when neither adjoining edge
     * bit is.
     */
    private int readPlaneMask(IBlockAccess world, int x, int y, int z, int upX, int upY, int upZ, int rightX, int rightY, int rightZ) {
        int mask = 0;
        if (isConnectableGlass(world.func_147439_a(x + upX, y + upY, z + upZ))) mask |= EDGE_TOP;
        if (isConnectableGlass(world.func_147439_a(x + rightX, y + rightY, z + rightZ))) mask |= EDGE_RIGHT;
        if (isConnectableGlass(world.func_147439_a(x - upX, y - upY, z - upZ))) mask |= EDGE_BOTTOM;
        if (isConnectableGlass(world.func_147439_a(x - rightX, y - rightY, z - rightZ))) mask |= EDGE_LEFT;
        if (isConnectableGlass(world.func_147439_a(x + upX - rightX, y + upY - rightY, z + upZ - rightZ))) mask |= CORNER_TOP_LEFT;
        if (isConnectableGlass(world.func_147439_a(x + upX + rightX, y + upY + rightY, z + upZ + rightZ))) mask |= CORNER_TOP_RIGHT;
        if (isConnectableGlass(world.func_147439_a(x - upX + rightX, y - upY + rightY, z - upZ + rightZ))) mask |= CORNER_BOTTOM_RIGHT;
        if (isConnectableGlass(world.func_147439_a(x - upX - rightX, y - upY - rightY, z - upZ - rightZ))) mask |= CORNER_BOTTOM_LEFT;
        return mask;
    }

    private boolean isConnectableGlass(Block block) {
        // Null and Blocks.field_150350_a never connect.
        if (block == null || block == Blocks.field_150350_a) return false;
        // Matches this block, any BlockUselessGlowGlass, or any block whose func_149688_o is
        // Material.field_151592_s, so different blocks of that material join up.
        return block == this || block instanceof BlockUselessGlowGlass || block.func_149688_o() == Material.field_151592_s;
    }

    /**
     * Each break yields one of the block's own item.
     */
    public int func_149745_a(Random rand) {
        return 1;
    }

    public Item func_149650_a(int meta, Random rand, int fortune) {
        return Item.func_150898_a(this);
    }
}
