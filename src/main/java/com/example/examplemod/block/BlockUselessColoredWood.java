/*
 * Defines a configurable block on Material.field_151575_d. The four shorter constructors chain
 * down to the fourteen-argument one, filling in passThrough false, potion id -1, no reward block,
 * count 0 and no removal. When passThrough is set, each box and solidity override gives the
 * non-blocking answer. func_149727_a can grant a reward stack, apply a potion effect and remove
 * the block; each happens only when configured and only while world.field_72995_K is false. The
 * drop count starts at 1, can be changed through the chainable setUselessDropCount, and applies to
 * the block's own item.
 */
package com.example.examplemod.block;

import com.example.examplemod.ExampleMod;

import java.util.List;
import java.util.Random;

import net.minecraft.block.Block;
import net.minecraft.block.material.Material;
import net.minecraft.client.renderer.texture.IIconRegister;
import net.minecraft.entity.Entity;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.potion.Potion;
import net.minecraft.potion.PotionEffect;
import net.minecraft.util.AxisAlignedBB;
import net.minecraft.util.IIcon;
import net.minecraft.world.IBlockAccess;
import net.minecraft.world.World;
import net.minecraftforge.common.util.ForgeDirection;

public class BlockUselessColoredWood extends Block {

    /**
     * Either a full "domain:name" or a bare name; resolveTextureName adds the mod prefix only to
     * bare names.
     */
    private final String topTexture;
    private final String sideTexture;
    /**
     * Both icons stay null until func_149651_a runs.
     */
    private IIcon topIcon;
    private IIcon sideIcon;
    private final boolean passThrough;
    /**
     * A value of -1 or below disables the effect. Ids past the end of Potion.field_76425_a, or
     * pointing at a null slot, are skipped at click time but still mark the click as handled.
     */
    private final int rightClickPotionId;
    private final int rightClickPotionDuration;
    private final int rightClickPotionAmplifier;
    private final Block rightClickRewardBlock;
    /**
     * Values of 0 or below are treated as 1 when the reward is given.
     */
    private final int rightClickRewardCount;
    private final boolean removeOnActivate;
    /**
     * Not final: setUselessDropCount changes it after construction and clamps it to at least 1.
     */
    private int dropCount;

    public BlockUselessColoredWood(String unlocalizedName, String topTexture, String sideTexture,
                                   float hardness, float resistance, float lightLevel, int lightOpacity) {
        this(unlocalizedName, topTexture, sideTexture, hardness, resistance, lightLevel, lightOpacity, false);
    }

    public BlockUselessColoredWood(String unlocalizedName, String topTexture, String sideTexture,
                                   float hardness, float resistance, float lightLevel, int lightOpacity,
                                   boolean passThrough) {
        // Potion id -1 turns the potion step off, so the duration and amplifier of 0 are never
        // used.
        this(unlocalizedName, topTexture, sideTexture, hardness, resistance, lightLevel, lightOpacity, passThrough,
                -1, 0, 0);
    }

    public BlockUselessColoredWood(String unlocalizedName, String topTexture, String sideTexture,
                                   float hardness, float resistance, float lightLevel, int lightOpacity,
                                   boolean passThrough, int rightClickPotionId, int rightClickPotionDuration,
                                   int rightClickPotionAmplifier) {
        // A null reward block disables the reward step, and false keeps the block in place after a
        // click.
        this(unlocalizedName, topTexture, sideTexture, hardness, resistance, lightLevel, lightOpacity,
                passThrough, rightClickPotionId, rightClickPotionDuration, rightClickPotionAmplifier, null, 0,
                false);
    }

    public BlockUselessColoredWood(String unlocalizedName, String topTexture, String sideTexture,
                                   float hardness, float resistance, float lightLevel, int lightOpacity,
                                   boolean passThrough, int rightClickPotionId, int rightClickPotionDuration,
                                   int rightClickPotionAmplifier, Block rightClickRewardBlock,
                                   int rightClickRewardCount) {
        this(unlocalizedName, topTexture, sideTexture, hardness, resistance, lightLevel, lightOpacity,
                passThrough, rightClickPotionId, rightClickPotionDuration, rightClickPotionAmplifier,
                rightClickRewardBlock, rightClickRewardCount, false);
    }

    public BlockUselessColoredWood(String unlocalizedName, String topTexture, String sideTexture,
                                   float hardness, float resistance, float lightLevel, int lightOpacity,
                                   boolean passThrough, int rightClickPotionId, int rightClickPotionDuration,
                                   int rightClickPotionAmplifier, Block rightClickRewardBlock,
                                   int rightClickRewardCount, boolean removeOnActivate) {
        // The configuration is stored before the block properties are set; the properties never
        // read it.
        super(Material.field_151575_d);
        this.topTexture = topTexture;
        this.sideTexture = sideTexture;
        this.passThrough = passThrough;
        this.rightClickPotionId = rightClickPotionId;
        this.rightClickPotionDuration = rightClickPotionDuration;
        this.rightClickPotionAmplifier = rightClickPotionAmplifier;
        this.rightClickRewardBlock = rightClickRewardBlock;
        this.rightClickRewardCount = rightClickRewardCount;
        this.removeOnActivate = removeOnActivate;
        this.dropCount = 1;
        func_149663_c(unlocalizedName);
        func_149711_c(hardness);
        func_149752_b(resistance);
        func_149715_a(lightLevel);
        func_149713_g(lightOpacity);
        func_149672_a(field_149766_f);
        func_149647_a(ExampleMod.USELESS_LEGACY_TAB);
        setHarvestLevel("axe", 0);
    }

    public void func_149651_a(IIconRegister iconRegister) {
        topIcon = iconRegister.func_94245_a(resolveTextureName(topTexture));
        // Equal names share one icon object, so the texture is registered only once.
        if (sideTexture.equals(topTexture)) {
            sideIcon = topIcon;
        } else {
            sideIcon = iconRegister.func_94245_a(resolveTextureName(sideTexture));
        }
        // The inherited icon field gets the side icon, not the top one.
        field_149761_L = sideIcon;
    }

    private static String resolveTextureName(String textureName) {
        // For example, "foo:bar" is returned unchanged, while "bar" becomes "hexcolortext:bar".
        if (textureName.indexOf(':') >= 0) {
            return textureName;
        }
        return "hexcolortext:" + textureName;
    }

    public IIcon func_149691_a(int side, int meta) {
        // Meta is ignored; sides 0 and 1 get the top icon and all other sides get the side icon.
        if (side == 0 || side == 1) {
            return topIcon;
        }
        return sideIcon;
    }

    public AxisAlignedBB func_149668_a(World world, int x, int y, int z) {
        if (passThrough) return null;
        return super.func_149668_a(world, x, y, z);
    }

    public void func_149743_a(World world, int x, int y, int z, AxisAlignedBB mask, List list, Entity entity) {
        // A passThrough block returns before the superclass can add anything to the list.
        if (passThrough) return;
        super.func_149743_a(world, x, y, z, mask, list, entity);
    }

    public boolean func_149655_b(IBlockAccess world, int x, int y, int z) {
        if (passThrough) return true;
        return super.func_149655_b(world, x, y, z);
    }

    /**
     * Unlike the overrides below, this one never consults the superclass; it is simply the inverse
     * of passThrough.
     */
    public boolean func_149703_v() {
        return !passThrough;
    }

    public boolean func_149678_a(int meta, boolean fullBlock) {
        return true;
    }

    /**
     * This override and the three after it share one rule: passThrough forces false, and otherwise
     * the superclass decides.
     */
    public boolean func_149662_c() {
        return !passThrough && super.func_149662_c();
    }

    public boolean func_149721_r() {
        return !passThrough && super.func_149721_r();
    }

    public boolean func_149686_d() {
        return !passThrough && super.func_149686_d();
    }

    public boolean isSideSolid(IBlockAccess world, int x, int y, int z, net.minecraftforge.common.util.ForgeDirection side) {
        return !passThrough && super.isSideSolid(world, x, y, z, side);
    }

    public boolean func_149727_a(World world, int x, int y, int z, EntityPlayer player, int side, float hx, float hy, float hz) {
        // Becomes true as soon as any option is configured, even when the work itself is skipped
        // on the side where world.field_72995_K is true.
        boolean handled = false;
        if (rightClickRewardBlock != null) {
            handled = true;
            if (!world.field_72995_K) {
                // A configured count of 0 gives one block, and 5 gives five. The stack goes to
                // player.field_71071_by.
                int count = rightClickRewardCount > 0 ? rightClickRewardCount : 1;
                player.field_71071_by.func_70441_a(new ItemStack(rightClickRewardBlock, count));
            }
        }
        if (rightClickPotionId >= 0) {
            handled = true;
            // The id is bounds- and null-checked against Potion.field_76425_a before the
            // PotionEffect is built.
            if (!world.field_72995_K && rightClickPotionId < Potion.field_76425_a.length
                    && Potion.field_76425_a[rightClickPotionId] != null) {
                player.func_70690_d(new PotionEffect(rightClickPotionId, rightClickPotionDuration, rightClickPotionAmplifier));
            }
        }
        // Removal runs last, after the reward and the effect have been applied.
        if (removeOnActivate) {
            handled = true;
            if (!world.field_72995_K) {
                world.func_147468_f(x, y, z);
            }
        }
        // Returns false only when no reward, potion or removal is configured.
        return handled;
    }

    /**
     * Clamps the value, so -3 and 0 both become 1 while 4 stays 4. Returning this lets the call be
     * chained after the constructor.
     */
    public BlockUselessColoredWood setUselessDropCount(int count) {
        this.dropCount = count < 1 ? 1 : count;
        return this;
    }

    /**
     * The fire values are fixed for every face and do not depend on passThrough or the material.
     */
    public boolean isFlammable(IBlockAccess world, int x, int y, int z, net.minecraftforge.common.util.ForgeDirection face) {
        return true;
    }

    public int getFlammability(IBlockAccess world, int x, int y, int z, net.minecraftforge.common.util.ForgeDirection face) {
        return 20;
    }

    public int getFireSpreadSpeed(IBlockAccess world, int x, int y, int z, net.minecraftforge.common.util.ForgeDirection face) {
        return 5;
    }

    /**
     * Returns the clamped dropCount, so at least one item drops.
     */
    public int func_149745_a(Random rand) {
        return dropCount;
    }

    public Item func_149650_a(int meta, Random rand, int fortune) {
        return Item.func_150898_a(this);
    }
}
