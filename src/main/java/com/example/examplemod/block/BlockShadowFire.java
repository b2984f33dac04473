/*
 * Keeps a non-solid block lit only while the block below has a solid top face, and clears it
 * through world.func_147468_f once a neighbour change breaks that check. On the server,
 * func_149670_a damages each living, not-dead entity it is given on every call. It records the
 * world time in the entity's own data under TAG_BURN_SYNC, so a PacketShadowBurnSync goes to
 * nearby clients only when that stored time is 20 or more ticks old, or later than the current
 * time.
 */
package com.example.examplemod.block;

import com.example.examplemod.network.HexFracNet;
import com.example.examplemod.network.PacketShadowBurnSync;

import cpw.mods.fml.common.network.NetworkRegistry;

import java.util.Random;

import net.minecraft.block.Block;
import net.minecraft.block.material.Material;
import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.AxisAlignedBB;
import net.minecraft.util.DamageSource;
import net.minecraft.world.World;
import net.minecraftforge.common.util.ForgeDirection;

/**
 * Shadow fire: a fire that stays lit on a solid block, neither spreads nor burns out,
 * and gives Shadow Burn to living entities standing in it.
 */
public class BlockShadowFire extends Block {

    private static final float BURN_DAMAGE = 2.0F;
    private static final int BURN_TICKS = 60;
    private static final int BURN_RESYNC_TICKS = 20;
    private static final String TAG_BURN_SYNC = "HexShadowBurnSyncT";

    public BlockShadowFire() {
        super(Material.field_151581_o);
        func_149663_c("shadow_fire");
        func_149658_d("hexcolortext:shadow_fire_0");
        func_149711_c(0.0F);
        func_149715_a(1.0F);
        func_149672_a(field_149766_f);
    }

    public AxisAlignedBB func_149668_a(World world, int x, int y, int z) {
        return null;
    }

    @Override
    public boolean func_149662_c() {
        return false;
    }

    @Override
    public boolean func_149686_d() {
        return false;
    }

    public int func_149645_b() {
        return 1;
    }

    public int func_149745_a(Random rand) {
        return 0;
    }

    /**
     * func_149695_a reuses this same test, so a placement that passes here is removed again as
     * soon as its support stops passing it.
     */
    public boolean func_149742_c(World world, int x, int y, int z) {
        return world.func_147439_a(x, y - 1, z).isSideSolid(world, x, y - 1, z, ForgeDirection.UP);
    }

    public void func_149695_a(World world, int x, int y, int z, Block neighbor) {
        if (!func_149742_c(world, x, y, z)) {
            world.func_147468_f(x, y, z);
        }
    }

    public void func_149670_a(World world, int x, int y, int z, Entity entity) {
        if (world == null || world.field_72995_K || !(entity instanceof EntityLivingBase) || entity.field_70128_L) {
            return;
        }
        EntityLivingBase living = (EntityLivingBase) entity;
        // Damage comes before the resync check, so an entity still takes damage on calls where no
        // packet is sent.
        living.func_70097_a(DamageSource.field_76376_m, BURN_DAMAGE);

        // Tell the clients about the burn, again every BURN_RESYNC_TICKS while the entity stays in the fire.
        long now = world.func_82737_E();
        NBTTagCompound data = living.getEntityData();
        if (data.func_74764_b(TAG_BURN_SYNC)) {
            long last = data.func_74763_f(TAG_BURN_SYNC);
            // Example: last=100, now=115 gives 15 < 20, so no packet; now=120 sends one and stores
            // 120. A stored time later than now, such as after the world time was set back, does
            // not block the sync.
            if (now >= last && now - last < BURN_RESYNC_TICKS) {
                return;
            }
        }
        // The time is stored before the channel check, so the throttle still moves on when no
        // channel exists.
        data.func_74772_a(TAG_BURN_SYNC, now);
        if (HexFracNet.CHANNEL == null) {
            return;
        }
        // The packet carries the entity id and BURN_TICKS (60), and goes to clients within 64
        // blocks of the entity in its dimension.
        HexFracNet.CHANNEL.sendToAllAround(new PacketShadowBurnSync(living.func_145782_y(), BURN_TICKS),
                new NetworkRegistry.TargetPoint(living.field_71093_bK, living.field_70165_t, living.field_70163_u, living.field_70161_v, 64.0D));
    }
}
