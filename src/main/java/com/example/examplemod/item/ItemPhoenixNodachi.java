/*
 * Defines a sword item that shows a different icon whenever the stack's weapon-haki mode is above
 * zero, is held with the block action on right-click, and on a hit passes the target to
 * WeaponHakiEventHandler with a value of 100. The icon register fills two client-only icon fields.
 * Both icon getters route through getActiveIcon, which reads the mode from WeaponHakiHelper on
 * every call, so the icon follows the stack's current state.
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

public class ItemPhoenixNodachi extends ItemSword {

    /**
     * Resource-domain prefix joined with a path to build every texture name in this class, e.g.
     * "hexcolortext:weapons/phoenix_nodachi_inventory".
     */
    private static final String MODID = "hexcolortext";

    @SideOnly(Side.CLIENT)
    private IIcon normalIcon;

    @SideOnly(Side.CLIENT)
    private IIcon hakiIcon;

    /**
     * Forge tool material created once when the class loads. In EnumHelper.addToolMaterial's
     * argument order it has harvest level 4, 15000 uses, efficiency 10.0, damage value 96.0 and
     * enchantability 24.
     */
    private static final Item.ToolMaterial PHOENIX_NODACHI_MATERIAL = EnumHelper.addToolMaterial(
        "HEX_PHOENIX_NODACHI",
        4,
        15000,
        10.0F,
        96.0F,
        24
    );

    public ItemPhoenixNodachi() {
        super(PHOENIX_NODACHI_MATERIAL);

        this.func_77655_b("phoenix_nodachi");
        this.func_111206_d(MODID + ":weapons/phoenix_nodachi_inventory");
        this.func_77625_d(1);
        this.func_77637_a(ExampleMod.HEX_TAB);
    }

    @Override
    @SideOnly(Side.CLIENT)
    public void func_94581_a(IIconRegister reg) {
        this.normalIcon = reg.func_94245_a(MODID + ":weapons/phoenix_nodachi_inventory");
        this.hakiIcon = reg.func_94245_a(MODID + ":weapons/phoenix_nodachi_inventory_haki");
        // Sets the inherited field_77791_bV to the normal icon; getActiveIcon falls back to this
        // field when normalIcon is null.
        this.field_77791_bV = this.normalIcon;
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
        // The haki icon is chosen only when the stack's mode is above zero and registration has
        // filled the icon. Mode 0, or a missing haki icon, falls through to the normal icon and
        // then to field_77791_bV.
        if (WeaponHakiHelper.getMode(stack) > 0 && this.hakiIcon != null) {
            return this.hakiIcon;
        }

        return this.normalIcon != null
            ? this.normalIcon
            : this.field_77791_bV;
    }

    @Override
    public EnumAction func_77661_b(ItemStack stack) {
        return EnumAction.block;
    }

    @Override
    public int func_77626_a(ItemStack stack) {
        // 72000 is the use length that func_77659_a hands to the player on right-click.
        return 72000;
    }

    @Override
    public ItemStack func_77659_a(ItemStack stack, World world, EntityPlayer player) {
        // Passes the stack and this item's use length of 72000 to the player, then returns the
        // same stack unchanged.
        player.func_71008_a(stack, this.func_77626_a(stack));
        return stack;
    }

    @Override
    public boolean func_77644_a(ItemStack stack, EntityLivingBase target, EntityLivingBase attacker) {
        // The superclass result is kept and returned, so the normal sword hit handling stays as it
        // is and the haki call only adds to it.
        boolean result = super.func_77644_a(stack, target, attacker);
        // Haki is applied only when the attacker is a player and the attacker's world has
        // field_72995_K false. Mobs holding this item never trigger it.
        if (attacker instanceof EntityPlayer && !attacker.field_70170_p.field_72995_K) {
            WeaponHakiEventHandler.applyWeaponHitHaki((EntityPlayer) attacker, target, 100.0F);
        }
        return result;
    }

    @Override
    @SideOnly(Side.CLIENT)
    public void func_77624_a(ItemStack stack, EntityPlayer player, List lines, boolean advanced) {
        // Tooltip strings carry <shadow> and <grad ...> markup with colours and a scroll speed,
        // for the tooltip renderer to read. The damage and reach figures are fixed text and are
        // not read from the material.
        lines.add("<shadow><grad #3A0700 #FF4A11 #FFD45A scroll=0.20>Phoenix-forged nodachi with a burning edge.</grad></shadow>");
        lines.add("<grad #FFFFFF #FFB347 #FF4A11 scroll=0.14>Weapon Damage: 100</grad>");
        lines.add("<grad #FFFFFF #FFD45A #A020F0 scroll=0.14>Extended Reach: 6 blocks</grad>");
    }
}
