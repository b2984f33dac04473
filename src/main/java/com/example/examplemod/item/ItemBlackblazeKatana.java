/*
 * Defines a sword item with a flaming look that swaps to a haki texture when the stack's haki mode
 * is above zero, blocks on right-click, and adds effects to each melee hit. When a player lands a
 * hit and the world's field_72995_K flag is false, the hit passes DISPLAY_DAMAGE to the haki
 * handler. It then sweeps other living entities in a widening arc ahead of the player. The tooltip
 * builds its damage, percent and range figures from the same constants that drive the attack.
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
import net.minecraft.util.AxisAlignedBB;
import net.minecraft.util.DamageSource;
import net.minecraft.util.IIcon;
import net.minecraft.world.World;
import net.minecraftforge.common.util.EnumHelper;

public class ItemBlackblazeKatana extends ItemSword {
    /**
     * Prefix for both texture paths; the constructor and icon registration must use the same value
     * or the textures will not match.
     */
    private static final String MODID = "hexcolortext";
    /**
     * One figure feeds the tool material, the haki hit, the sweep damage and the tooltip, so
     * changing it moves all four together.
     */
    private static final float DISPLAY_DAMAGE = 578.0F;

    /**
     * Each swept entity takes 578 × 0.45 = 260.1 damage.
     */
    private static final float SWEEP_DAMAGE_MULTIPLIER = 0.45F;
    private static final double SWEEP_RANGE = 5.75D;
    private static final double SWEEP_HALF_WIDTH = 2.35D;

    @SideOnly(Side.CLIENT)
    private IIcon normalIcon;

    @SideOnly(Side.CLIENT)
    private IIcon hakiIcon;

    /**
     * The material value is 574 because the sword class adds 4 to it, which makes melee damage
     * 578.
     */
    private static final Item.ToolMaterial BLACKBLAZE_MATERIAL =
            EnumHelper.addToolMaterial("HEX_BLACKBLAZE_KATANA", 4, 15000, 10.0F, DISPLAY_DAMAGE - 4.0F, 22);

    public ItemBlackblazeKatana() {
        super(BLACKBLAZE_MATERIAL);
        func_77655_b("blackblaze_katana");
        func_111206_d(MODID + ":weapons/blackblaze_katana_inventory");
        func_77625_d(1);
        func_77637_a(ExampleMod.HEX_TAB);
    }

    @SideOnly(Side.CLIENT)
    public void func_94581_a(IIconRegister reg) {
        normalIcon = reg.func_94245_a(MODID + ":weapons/blackblaze_katana_inventory");
        hakiIcon = reg.func_94245_a(MODID + ":weapons/blackblaze_katana_inventory_haki");
        // Point the item's default icon at the normal texture so code that reads this field still
        // gets an image.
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
        // The haki texture needs both a positive mode and a registered icon; otherwise it falls
        // back to the normal icon, then to the default field.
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
        // The base result is computed first and returned unchanged; the haki and sweep effects
        // never alter it.
        boolean result = super.func_77644_a(stack, target, attacker);

        if (attacker instanceof EntityPlayer && !attacker.field_70170_p.field_72995_K) {
            EntityPlayer player = (EntityPlayer) attacker;
            WeaponHakiEventHandler.applyWeaponHitHaki(player, target, DISPLAY_DAMAGE);
            // The primary target is passed in so the sweep can skip it and not hit it twice.
            performSweepAttack(player, target);
        }

        return result;
    }

    private void performSweepAttack(EntityPlayer player, EntityLivingBase primaryTarget) {
        World world = player.field_70170_p;

        // Facing and sideways unit vectors come from yaw; yaw 0 gives forward (0, 1) and sideways
        // (1, 0).
        double yaw = Math.toRadians(player.field_70177_z);
        double forwardX = -Math.sin(yaw);
        double forwardZ = Math.cos(yaw);
        double rightX = Math.cos(yaw);
        double rightZ = Math.sin(yaw);

        // The box reaches 5.75 out horizontally and 2 vertically; the checks below cut it down to
        // the arc.
        AxisAlignedBB area = player.field_70121_D.func_72314_b(SWEEP_RANGE, 2.0D, SWEEP_RANGE);
        List nearby = world.func_72872_a(EntityLivingBase.class, area);

        float sweepDamage = Math.max(1.0F, DISPLAY_DAMAGE * SWEEP_DAMAGE_MULTIPLIER);
        for (Object obj : nearby) {
            if (!(obj instanceof EntityLivingBase)) continue;

            EntityLivingBase living = (EntityLivingBase) obj;
            if (living == player || living == primaryTarget || living.field_70128_L) continue;

            double dx = living.field_70165_t - player.field_70165_t;
            double dz = living.field_70161_v - player.field_70161_v;
            // Projection onto the facing direction; anything within 0.45 of the player or past
            // 5.75 ahead is skipped.
            double along = dx * forwardX + dz * forwardZ;
            if (along < 0.45D || along > SWEEP_RANGE) continue;

            // The arc widens the further it reaches in front of the player.
            double side = Math.abs(dx * rightX + dz * rightZ);
            // At along = 5 the allowed offset is 2.35 + 5 × 0.16 = 3.15 on either side, since abs
            // ignores direction.
            double allowedWidth = SWEEP_HALF_WIDTH + (along * 0.16D);
            if (side > allowedWidth) continue;

            // The vertical tolerance reuses SWEEP_HALF_WIDTH, so body centers must lie within 2.35
            // of each other.
            double playerVerticalCenter = player.field_70163_u + player.field_70131_O * 0.5D;
            double targetVerticalCenter = living.field_70163_u + living.field_70131_O * 0.5D;
            if (Math.abs(targetVerticalCenter - playerVerticalCenter) > SWEEP_HALF_WIDTH) continue;
            // The sight-line check comes after the cheaper geometry tests.
            if (!player.func_70685_l(living)) continue;

            // The held stack is read again for every target; haki damage needs a positive mode and
            // canApply, otherwise the same amount is dealt as plain player damage.
            ItemStack held = player.func_70694_bm();
            int hakiMode = WeaponHakiHelper.getMode(player, held);
            if (hakiMode > 0 && WeaponHakiHelper.canApply(held)) {
                WeaponHakiEventHandler.dealHakiDamageAllTypes(player, living, sweepDamage, "hexhaki_sweep");
            } else {
                living.func_70097_a(DamageSource.func_76365_a(player), sweepDamage);
            }

            // Knockback is added to existing motion, pushing along the facing direction with a
            // slight lift.
            living.field_70159_w += forwardX * 0.34D;
            living.field_70179_y += forwardZ * 0.34D;
            living.field_70181_x += 0.055D;
        }

        // The sound plays once per swing, even when nothing is swept, with a pitch between 1.42
        // and 1.52.
        world.func_72908_a(
                player.field_70165_t,
                player.field_70163_u,
                player.field_70161_v,
                "mob.enderdragon.wings",
                0.38F,
                1.42F + world.field_73012_v.nextFloat() * 0.10F);
    }

    @SideOnly(Side.CLIENT)
    public void func_77624_a(ItemStack stack, EntityPlayer player, List lines, boolean advanced) {
        lines.add("<shadow><grad #120000 #5B0000 #E21818 #FF8A24 scroll=0.18>A blackened oversized katana wrapped in living flame.</grad></shadow>");
        lines.add("<grad #FFFFFF #FF8A24 #E21818 scroll=0.14>Weapon Damage: " + (int) DISPLAY_DAMAGE + "</grad>");
        lines.add("<grad #FFFFFF #D8D8D8 #7A0000 scroll=0.14>Extended Reach: 6 blocks</grad>");
        // The percent and range come from the constants, but the reach line is a fixed literal.
        lines.add("<grad #FFFFFF #FFB0B0 #7A0000 scroll=0.14>Sweep: "
                + Math.round(SWEEP_DAMAGE_MULTIPLIER * 100.0F) + "% damage in a "
                + formatOneDecimal(SWEEP_RANGE) + " block arc</grad>");
        lines.add("<grad #B8F8FF #FFFFFF #B26BFF scroll=0.14>Its fire changes with Armament, Ryuo, and Conqueror Haki.</grad>");
    }

    private static String formatOneDecimal(double value) {
        // Rounds to one decimal: 5.75 → 57.5 → 58 → 5.8.
        return String.valueOf(Math.round(value * 10.0D) / 10.0D);
    }
}
