/*
 * Defines a cursed sword that shows a haki texture when the stack's haki mode is above zero and
 * blocks on right-click. On each hit by a player where field_72995_K is false, it passes a fixed
 * 128 to the haki handler. There is no sweep, and the tooltip is fixed text.
 */
package com.example.examplemod.item;

import com.example.examplemod.ExampleMod;
import com.example.examplemod.haki.WeaponHakiHelper;
import com.example.examplemod.server.WeaponHakiEventHandler;

import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import java.util.List;

import net.minecraft.client.renderer.texture.IIconRegister;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.EnumAction;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.item.ItemSword;
import net.minecraft.util.IIcon;
import net.minecraft.world.World;
import net.minecraftforge.common.util.EnumHelper;

public class ItemCursedBlade extends ItemSword {
    /**
     * Prefix shared by both texture paths; the constructor and icon registration depend on it
     * matching.
     */
    private static final String MODID = "hexcolortext";

    @SideOnly(Side.CLIENT)
    private IIcon normalIcon;

    @SideOnly(Side.CLIENT)
    private IIcon hakiIcon;

    /**
     * The material value of 124 plus the 4 the sword class adds gives the 128 used in the hit and
     * the tooltip, so these three figures must be changed together.
     */
    private static final Item.ToolMaterial CURSED_BLADE_MATERIAL =
            EnumHelper.addToolMaterial("HEX_CURSED_BLADE", 4, 15000, 10.0F, 124.0F, 18);

    public ItemCursedBlade() {
        super(CURSED_BLADE_MATERIAL);
        func_77655_b("cursed_blade");
        func_111206_d(MODID + ":weapons/cursed_blade_inventory");
        func_77625_d(1);
        func_77637_a(ExampleMod.USELESS_LEGACY_TAB);
    }

    @SideOnly(Side.CLIENT)
    public void func_94581_a(IIconRegister reg) {
        normalIcon = reg.func_94245_a(MODID + ":weapons/cursed_blade_inventory");
        hakiIcon = reg.func_94245_a(MODID + ":weapons/cursed_blade_inventory_haki");
        // The default icon field points at the normal texture so readers of that field still get
        // an image.
        field_77791_bV = normalIcon;
    }

    @SideOnly(Side.CLIENT)
    public IIcon func_77650_f(ItemStack stack) {
        return getActiveIcon(stack);
    }

    @Override
    @SideOnly(Side.CLIENT)
    public IIcon getIcon(ItemStack stack, int pass) {
        return getActiveIcon(stack);
    }

    @SideOnly(Side.CLIENT)
    private IIcon getActiveIcon(ItemStack stack) {
        // The haki texture is used only when the mode is positive and its icon loaded; otherwise
        // it falls back to the normal icon, then the default field.
        if (WeaponHakiHelper.getMode(stack) > 0 && hakiIcon != null) {
            return hakiIcon;
        }

        return normalIcon != null ? normalIcon : field_77791_bV;
    }

    @Override
    public EnumAction func_77661_b(ItemStack stack) {
        return EnumAction.block;
    }

    public int func_77626_a(ItemStack stack) {
        return 72000;
    }

    public ItemStack func_77659_a(ItemStack stack, World world, EntityPlayer player) {
        // Pairs with the block action by handing the player this stack and the 72000 duration.
        player.func_71008_a(stack, this.func_77626_a(stack));
        return stack;
    }

    @Override
    public boolean func_77644_a(ItemStack stack, EntityLivingBase target, EntityLivingBase attacker) {
        // The base result is returned unchanged; the haki call only adds effects.
        boolean result = super.func_77644_a(stack, target, attacker);

        if (attacker instanceof EntityPlayer && !attacker.field_70170_p.field_72995_K) {
            // A literal 128 rather than a shared constant, so it will not follow a change to the
            // material.
            WeaponHakiEventHandler.applyWeaponHitHaki((EntityPlayer) attacker, target, 128.0F);
        }

        return result;
    }

    @SideOnly(Side.CLIENT)
    public void func_77624_a(ItemStack stack, EntityPlayer player, List lines, boolean advanced) {
        lines.add("<shadow><grad #2B004A #7B18FF #C58BFF scroll=0.18>A giant cursed blade rendered larger while held.</grad></shadow>");
        // The damage shown here is hardcoded and must be kept in step with the hit value by hand.
        lines.add("<grad #FFFFFF #C58BFF #7B18FF scroll=0.14>Weapon Damage: 128</grad>");
        lines.add("<grad #FFFFFF #7B18FF #2B004A scroll=0.14>Extended Reach: 6 blocks</grad>");
    }
}
