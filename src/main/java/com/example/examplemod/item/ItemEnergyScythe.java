/*
 * A sword item with four evolution stages. Right-click holds an endless block-style use. On each
 * server-side melee hit by a player, it runs haki hit handling, then a forward cone sweep that
 * damages and knocks back other nearby living entities, and may roll a weaker second sweep. The
 * constructor clamps the stage, which then selects the tool material and indexes every per-stage
 * table for sweep range, width, damage share and double-slash chance. On the client the icon swaps
 * to a haki variant while the stack's haki mode is above zero, and the tooltip reads the same
 * tables.
 */
package com.example.examplemod.item;

import com.example.examplemod.ExampleMod;
import com.example.examplemod.haki.WeaponHakiHelper;
import com.example.examplemod.server.HexDBCBridgeDamageApplier;
import com.example.examplemod.server.WeaponHakiEventHandler;

import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import java.util.Iterator;
import java.util.List;

import net.minecraft.client.renderer.texture.IIconRegister;
import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.EnumAction;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.item.ItemSword;
import net.minecraft.util.AxisAlignedBB;
import net.minecraft.util.EntityDamageSource;
import net.minecraft.util.IIcon;
import net.minecraft.world.World;
import net.minecraftforge.common.util.EnumHelper;

public class ItemEnergyScythe extends ItemSword {

    private static final HexDBCBridgeDamageApplier DBC_DAMAGE = new HexDBCBridgeDamageApplier();
    private static final String MODID = "hexcolortext";

    /**
     * The four materials differ only in attack damage (160 to 400) and enchantability (22 to 28),
     * and they are registered once when the class loads.
     */
    private static final Item.ToolMaterial ENERGY_SCYTHE_STAGE1_MATERIAL =
            EnumHelper.addToolMaterial("HEX_ENERGY_SCYTHE_STAGE1", 4, 4096, 10.0F, 160.0F, 22);
    private static final Item.ToolMaterial ENERGY_SCYTHE_STAGE2_MATERIAL =
            EnumHelper.addToolMaterial("HEX_ENERGY_SCYTHE_STAGE2", 4, 4096, 10.0F, 240.0F, 24);
    private static final Item.ToolMaterial ENERGY_SCYTHE_STAGE3_MATERIAL =
            EnumHelper.addToolMaterial("HEX_ENERGY_SCYTHE_STAGE3", 4, 4096, 10.0F, 320.0F, 26);
    private static final Item.ToolMaterial ENERGY_SCYTHE_STAGE4_MATERIAL =
            EnumHelper.addToolMaterial("HEX_ENERGY_SCYTHE_STAGE4", 4, 4096, 10.0F, 400.0F, 28);

    // Scythe sweep tuning: range in blocks, half-width in blocks
    private static final double[] SWEEP_AOE_RANGE_BY_STAGE = new double[] { 0.0D, 4.5D, 5.5D, 6.5D, 7.5D };
    /**
     * Every per-stage table is indexed directly by the clamped stage (1 to 4), so slot 0 is never
     * read. For example, stage 3 sweeps 6.5 blocks ahead with a base half-width of 2.5.
     */
    private static final double[] SWEEP_AOE_HALF_WIDTH_BY_STAGE = new double[] { 0.0D, 1.7D, 2.1D, 2.5D, 2.9D };
    private static final float[] SWEEP_AOE_DAMAGE_MULTIPLIER_BY_STAGE = new float[] { 0.0F, 0.22F, 0.30F, 0.39F, 0.50F };
    private static final float[] SWEEP_DOUBLE_SLASH_CHANCE_BY_STAGE = new float[] { 0.0F, 0.05F, 0.08F, 0.12F, 0.18F };
    /**
     * This scales only the second sweep's damage. Its knockback uses a separate 0.65 factor inside
     * performSweepAoe.
     */
    private static final float DOUBLE_SLASH_DAMAGE_SCALE = 0.65F;

    private final int evolutionStage;
    /**
     * Kept as passed and never clamped. It is the base for haki hit damage, sweep damage and the
     * tooltip, independent of the material's attack value.
     */
    private final int displayedDamage;
    private final String iconPath;

    @SideOnly(Side.CLIENT)
    private IIcon normalIcon;

    @SideOnly(Side.CLIENT)
    private IIcon hakiIcon;

    public ItemEnergyScythe(String unlocalizedName, int evolutionStage, int damage, String iconPath) {
        // getMaterialForStage clamps on its own, because super must run before the clamped field
        // can be assigned.
        super(getMaterialForStage(evolutionStage));
        this.evolutionStage = clampStage(evolutionStage);
        this.displayedDamage = damage;
        this.iconPath = iconPath;
        func_77655_b(unlocalizedName);
        func_111206_d("hexcolortext:" + iconPath);
        // The scythe never stacks.
        func_77625_d(1);
        func_77637_a(ExampleMod.HEX_TAB);
    }

    public int getEvolutionStage() { return evolutionStage; }
    public int getDisplayedDamage() { return displayedDamage; }

    @SideOnly(Side.CLIENT)
    @Override
    public void func_94581_a(IIconRegister reg) {
        // The haki icon name is the normal name plus "_haki". The inherited icon field is set to
        // the normal icon so that getActiveIcon has a fallback.
        normalIcon = reg.func_94245_a(MODID + ":" + iconPath);
        hakiIcon = reg.func_94245_a(MODID + ":" + iconPath + "_haki");
        this.field_77791_bV = normalIcon;
    }

    @SideOnly(Side.CLIENT)
    @Override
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
        // The haki icon is used only when the mode is positive and the icon was registered.
        // Otherwise the normal icon is used, then the inherited field.
        if (WeaponHakiHelper.getMode(stack) > 0 && hakiIcon != null) {
            return hakiIcon;
        }
        return normalIcon != null ? normalIcon : this.field_77791_bV;
    }

    @Override
    public EnumAction func_77661_b(ItemStack stack) { return EnumAction.block; }

    /**
     * Together with func_77659_a, this keeps the block action going for as long as the button is
     * held.
     */
    @Override
    public int func_77626_a(ItemStack stack) { return 72000; }

    @Override
    public ItemStack func_77659_a(ItemStack stack, World world, EntityPlayer player) {
        player.func_71008_a(stack, func_77626_a(stack));
        return stack;
    }

    @Override
    public boolean func_77644_a(ItemStack stack, EntityLivingBase target, EntityLivingBase attacker) {
        boolean result = super.func_77644_a(stack, target, attacker);
        // The remote flag is false only on the server, so sweeps and haki hits run once per hit,
        // and only for player attackers.
        if (attacker instanceof EntityPlayer && !attacker.field_70170_p.field_72995_K) {
            EntityPlayer player = (EntityPlayer) attacker;
            WeaponHakiEventHandler.applyWeaponHitHaki(player, target, displayedDamage);
            performSweepAoe(player, target, false);
            // nextFloat is in [0, 1), so stage 4 gives an 18% chance. The second sweep re-checks
            // the same cone and hits the same entities again at reduced damage.
            if (player.field_70170_p.field_73012_v.nextFloat() < getDoubleSlashChance()) {
                performSweepAoe(player, target, true);
            }
        }
        return result;
    }

    private void performSweepAoe(EntityPlayer player, EntityLivingBase primaryTarget, boolean doubleSlash) {
        World world = player.field_70170_p;
        // Yaw 0 faces +Z. Forward is (-sin, cos), and the side axis (cos, sin) is perpendicular to
        // it. The side axis is used only as an absolute distance, so its sign does not matter. At
        // yaw 90, forward is (-1, 0).
        double yaw = Math.toRadians(player.field_70177_z);
        double forwardX = -Math.sin(yaw);
        double forwardZ = Math.cos(yaw);
        double rightX = Math.cos(yaw);
        double rightZ = Math.sin(yaw);
        double maxRange = getSweepAoeRange();
        double halfWidth = getSweepAoeHalfWidth();
        // The box is only a coarse prefilter, grown by the range sideways and 2 blocks vertically.
        // The exact cone and height tests below decide the hits.
        AxisAlignedBB area = player.field_70121_D.func_72314_b(maxRange, 2.0D, maxRange);
        List targets = world.func_72872_a(EntityLivingBase.class, area);

        // The floor of 1 matters for small weapons. Stage 1 with damage 4 gives 4 × 0.22 = 0.88,
        // which becomes 1. Stage 2 with damage 200 gives 60.
        float baseDamage = Math.max(1.0F, displayedDamage * getSweepAoeDamageMultiplier());
        ItemStack heldItem = player.func_70694_bm();
        int hakiMode = WeaponHakiHelper.getMode(player, heldItem);
        // The haki boost is computed once per sweep. The sweep bonus receives the unmultiplied
        // base.
        if (hakiMode > 0 && WeaponHakiHelper.canApply(heldItem)) {
            baseDamage = baseDamage * WeaponHakiHelper.getDamageMultiplier(player, hakiMode)
                    + WeaponHakiHelper.getSweepBonusDamage(player, hakiMode, baseDamage);
        }
        // For example, 60 becomes 39 on a double slash.
        float sweepDamage = doubleSlash ? baseDamage * DOUBLE_SLASH_DAMAGE_SCALE : baseDamage;

        Iterator iterator = targets.iterator();
        while (iterator.hasNext()) {
            Entity nearbyEntity = (Entity) iterator.next();
            if (!(nearbyEntity instanceof EntityLivingBase)) continue;
            EntityLivingBase nearby = (EntityLivingBase) nearbyEntity;
            // The attacker, the primary target (already struck by the normal melee hit) and
            // entities flagged dead are skipped.
            if (nearby == player || nearby == primaryTarget || nearby.field_70128_L) continue;

            double dx = nearby.field_70165_t - player.field_70165_t;
            double dz = nearby.field_70161_v - player.field_70161_v;
            double forwardDist = dx * forwardX + dz * forwardZ;
            // The dot product gives the distance ahead of the player. Anything behind the player,
            // within 0.55 blocks, or past the stage range is excluded.
            if (forwardDist < 0.55D || forwardDist > maxRange) continue;

            double sideDist = Math.abs(dx * rightX + dz * rightZ);
            // The allowed width grows 0.16 blocks per block ahead, forming a widening cone. At
            // stage 1, 4 blocks ahead, the limit is 1.7 + 0.64 = 2.34.
            double allowedWidth = halfWidth + forwardDist * 0.16D;
            if (sideDist > allowedWidth) continue;

            // This compares body mid-heights, so tall and short entities are measured from their
            // centres.
            double heightDelta = Math.abs((nearby.field_70163_u + nearby.field_70131_O * 0.5D) - (player.field_70163_u + player.field_70131_O * 0.5D));
            if (heightDelta > 2.2D) continue;

            // With haki active, damage is dealt through the haki handler. Otherwise it goes
            // through the damage applier with a "hexscythe" source attributed to the player.
            if (hakiMode > 0 && WeaponHakiHelper.canApply(heldItem)) {
                WeaponHakiEventHandler.dealHakiDamageAllTypes(player, nearby, sweepDamage, "hexhaki_sweep");
            } else {
                DBC_DAMAGE.deal(player, nearby, sweepDamage, new EntityDamageSource("hexscythe", player));
            }
            // Knockback grows 0.04 per stage: stage 4 gives 0.41, or about 0.27 on a double slash.
            // It pushes along the facing direction, with a small upward lift.
            double knock = 0.25D + evolutionStage * 0.04D;
            if (doubleSlash) {
                knock *= 0.65D;
            }
            nearby.field_70159_w += forwardX * knock;
            nearby.field_70179_y += forwardZ * knock;
            nearby.field_70181_x += doubleSlash ? 0.035D : 0.05D;
        }
    }

    private double getSweepAoeRange() {
        return SWEEP_AOE_RANGE_BY_STAGE[evolutionStage];
    }

    private double getSweepAoeHalfWidth() {
        return SWEEP_AOE_HALF_WIDTH_BY_STAGE[evolutionStage];
    }

    private float getSweepAoeDamageMultiplier() {
        return SWEEP_AOE_DAMAGE_MULTIPLIER_BY_STAGE[evolutionStage];
    }

    private float getDoubleSlashChance() {
        return SWEEP_DOUBLE_SLASH_CHANCE_BY_STAGE[evolutionStage];
    }

    @SideOnly(Side.CLIENT)
    @Override
    public void func_77624_a(ItemStack stack, EntityPlayer player, List tooltip, boolean advanced) {
        tooltip.add("<shadow><grad #140018 #8B20FF #FF63F5 scroll=0.18>Energy Scythe stage "
                + evolutionStage + " of 4.</grad></shadow>");
        tooltip.add("<grad #FFFFFF #FF9AF8 #B44BFF scroll=0.14>Weapon Damage: " + displayedDamage + "</grad>");
        tooltip.add("<grad #FFFFFF #8D5CFF #FF3DF2 scroll=0.14>Sweep Range: "
                + formatOneDecimal(getSweepAoeRange()) + " blocks</grad>");
        tooltip.add("<grad #FFFFFF #FF7AE6 #B44BFF scroll=0.14>Sweep Damage: "
                + Math.round(getSweepAoeDamageMultiplier() * 100.0F) + "% weapon damage</grad>");
        tooltip.add("<grad #FFFFFF #FF9AF8 #B44BFF scroll=0.14>Double Slash Chance: "
                + Math.round(getDoubleSlashChance() * 100.0F) + "%</grad>");
    }

    private static String formatOneDecimal(double value) {
        // Rounds to one decimal place, so a range of 4.5 prints as "4.5".
        return String.valueOf(Math.round(value * 10.0D) / 10.0D);
    }

    /**
     * Out-of-range stages are pinned, so 0 becomes 1 and 7 becomes 4. This keeps every table index
     * valid.
     */
    private static int clampStage(int stage) {
        if (stage < 1) return 1;
        if (stage > 4) return 4;
        return stage;
    }

    private static Item.ToolMaterial getMaterialForStage(int stage) {
        switch (clampStage(stage)) {
            case 1: return ENERGY_SCYTHE_STAGE1_MATERIAL;
            case 2: return ENERGY_SCYTHE_STAGE2_MATERIAL;
            case 3: return ENERGY_SCYTHE_STAGE3_MATERIAL;
            // After clamping, only stage 4 reaches this case. The default branch only satisfies
            // the compiler's need for a return.
            case 4:
            default: return ENERGY_SCYTHE_STAGE4_MATERIAL;
        }
    }
}
