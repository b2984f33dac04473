/*
 * Sword item whose inventory icon switches to a haki texture while WeaponHakiHelper reports a
 * positive mode for the stack. Right-clicking starts a blocking use that lasts up to 72000 ticks.
 * On a server-side hit by a player, it first runs the normal sword hit, then passes the 269
 * display damage to WeaponHakiEventHandler.applyWeaponHitHaki. It then sweeps other living
 * entities in a widening cone ahead of the player, striking each once with haki damage or ordinary
 * player damage and pushing it forward.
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

public class ItemSpiralGuardKatana extends ItemSword {

    private static final String MODID = "hexcolortext";

    @SideOnly(Side.CLIENT)
    private IIcon normalIcon;

    @SideOnly(Side.CLIENT)
    private IIcon hakiIcon;

    private static final int DISPLAY_DAMAGE = 269;
    private static final float SWEEP_DAMAGE_MULTIPLIER = 0.45F;
    private static final double SWEEP_RANGE = 5.75D;
    private static final double SWEEP_HALF_WIDTH = 2.35D;

    /**
     * The sword adds 4 to the material's 265 attack damage, giving the 269 that DISPLAY_DAMAGE and
     * the tooltip repeat; the other arguments are harvest level 4, 15000 uses, efficiency 10 and
     * enchantability 24.
     */
    private static final Item.ToolMaterial SPIRAL_GUARD_KATANA_MATERIAL = EnumHelper.addToolMaterial(
        "HEX_SPIRAL_GUARD_KATANA",
        4,
        15000,
        10.0F,
        265.0F,
        24
    );

    public ItemSpiralGuardKatana() {
        super(SPIRAL_GUARD_KATANA_MATERIAL);

        this.func_77655_b("spiral_guard_katana");
        this.func_111206_d(MODID + ":weapons/spiral_guard_katana_inventory");
        this.func_77625_d(1);
        this.func_77637_a(ExampleMod.HEX_TAB);
    }

    @Override
    @SideOnly(Side.CLIENT)
    public void func_94581_a(IIconRegister reg) {
        this.normalIcon = reg.func_94245_a(MODID + ":weapons/spiral_guard_katana_inventory");
        this.hakiIcon = reg.func_94245_a(MODID + ":weapons/spiral_guard_katana_inventory_haki");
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
        if (WeaponHakiHelper.getMode(stack) > 0 && this.hakiIcon != null) {
            return this.hakiIcon;
        }
        return this.normalIcon != null ? this.normalIcon : this.field_77791_bV;
    }

    @Override
    public EnumAction func_77661_b(ItemStack stack) {
        return EnumAction.block;
    }

    @Override
    public int func_77626_a(ItemStack stack) {
        return 72000;
    }

    @Override
    public ItemStack func_77659_a(ItemStack stack, World world, EntityPlayer player) {
        player.func_71008_a(stack, this.func_77626_a(stack));
        return stack;
    }

    @Override
    public boolean func_77644_a(ItemStack stack, EntityLivingBase target, EntityLivingBase attacker) {
        boolean result = super.func_77644_a(stack, target, attacker);
        // Runs only on the server and only for player attackers, so clients neither apply haki nor
        // sweep; the primary target is left out of the sweep because it already took this hit.
        if (attacker instanceof EntityPlayer && !attacker.field_70170_p.field_72995_K) {
            EntityPlayer player = (EntityPlayer) attacker;
            WeaponHakiEventHandler.applyWeaponHitHaki(player, target, (float) DISPLAY_DAMAGE);
            performSweepAttack(player, target);
        }
        return result;
    }

    private void performSweepAttack(EntityPlayer player, EntityLivingBase primaryTarget) {
        World world = player.field_70170_p;
        // Forward is the horizontal facing vector for this yaw and right is perpendicular to it;
        // together they split each offset into distance ahead and distance to the side.
        double yaw = Math.toRadians(player.field_70177_z);
        double forwardX = -Math.sin(yaw);
        double forwardZ = Math.cos(yaw);
        double rightX = Math.cos(yaw);
        double rightZ = Math.sin(yaw);

        // Candidates come from the player's bounding box grown by 5.75 blocks horizontally and 2
        // blocks vertically; the cone and height tests below narrow them down.
        AxisAlignedBB box = player.field_70121_D.func_72314_b(SWEEP_RANGE, 2.0D, SWEEP_RANGE);
        List nearby = world.func_72872_a(EntityLivingBase.class, box);

        // 269 × 0.45 gives 121.05 sweep damage for each entity struck.
        float damage = 269.0F * SWEEP_DAMAGE_MULTIPLIER;
        damage = Math.max(1.0F, damage);

        for (Object obj : nearby) {
            if (!(obj instanceof EntityLivingBase)) continue;
            EntityLivingBase living = (EntityLivingBase) obj;
            if (living == player || living == primaryTarget || living.field_70128_L) continue;

            double dx = living.field_70165_t - player.field_70165_t;
            double dz = living.field_70161_v - player.field_70161_v;
            double forwardDistance = dx * forwardX + dz * forwardZ;
            // Skips entities closer than 0.45 blocks ahead, behind the player, or beyond the sweep
            // range.
            if (forwardDistance < 0.45D || forwardDistance > SWEEP_RANGE) continue;

            double sideDistance = Math.abs(dx * rightX + dz * rightZ);
            // The cone widens with distance: at 5 blocks ahead, the allowed side offset is 2.35 +
            // 5 × 0.16 = 3.15 blocks.
            double allowedWidth = SWEEP_HALF_WIDTH + forwardDistance * 0.16D;
            if (sideDistance > allowedWidth) continue;

            double playerMidY = player.field_70163_u + player.field_70131_O * 0.5D;
            double targetMidY = living.field_70163_u + living.field_70131_O * 0.5D;
            // Vertical midpoints (y plus half the height) must differ by at most 2.35 blocks; the
            // same constant serves as both half-width and height limit.
            if (Math.abs(targetMidY - playerMidY) > SWEEP_HALF_WIDTH) continue;

            // Entities the player cannot see are skipped, so obstructed entities escape the sweep.
            if (!player.func_70685_l(living)) continue;

            ItemStack held = player.func_70694_bm();
            int hakiMode = WeaponHakiHelper.getMode(player, held);
            // Haki damage is used only when the held stack has a positive mode and can take haki;
            // otherwise a plain player damage source applies.
            if (hakiMode > 0 && WeaponHakiHelper.canApply(held)) {
                WeaponHakiEventHandler.dealHakiDamageAllTypes(player, living, damage, "hexhaki_sweep");
            } else {
                living.func_70097_a(DamageSource.func_76365_a(player), damage);
            }

            // Pushes each struck entity 0.34 along the player's facing, with a small upward lift.
            living.field_70159_w += forwardX * 0.34D;
            living.field_70179_y += forwardZ * 0.34D;
            living.field_70181_x += 0.055D;
        }

        // The sound plays once per sweep even when no entity was struck, with pitch from 1.42 up
        // to just under 1.52.
        world.func_72908_a(
            player.field_70165_t,
            player.field_70163_u,
            player.field_70161_v,
            "mob.enderdragon.wings",
            0.38F,
            1.42F + world.field_73012_v.nextFloat() * 0.1F
        );
    }

    @Override
    @SideOnly(Side.CLIENT)
    public void func_77624_a(ItemStack stack, EntityPlayer player, List lines, boolean advanced) {
        lines.add("<shadow><grad #B8FFF0 #FFFFFF #A86BFF scroll=0.18>Long spirit katana with a spiral guard.</grad></shadow>");
        lines.add("<grad #FFFFFF #B8FFF0 #A86BFF scroll=0.14>Weapon Damage: 269</grad>");
        // formatOneDecimal(5.75) rounds 57.5 to 58, so the tooltip reads "Sweep: 45% damage in a
        // 5.8 block arc".
        lines.add("<grad #FFFFFF #C9F9FF #B18BFF scroll=0.14>Sweep: " + Math.round(SWEEP_DAMAGE_MULTIPLIER * 100.0F) + "% damage in a " + formatOneDecimal(SWEEP_RANGE) + " block arc</grad>");
    }

    private static String formatOneDecimal(double value) {
        return String.valueOf(Math.round(value * 10.0D) / 10.0D);
    }
}
