/*
 * Registers one shared handler on both event buses. At the end of each client tick, once per world
 * time value, it scans loaded players within 36 blocks of mc.field_71451_h for one holding a
 * Blackblaze Katana. Each qualifying player is throttled by an offset based on their entity id,
 * which spreads emissions across ticks, and at most eight players emit per tick. emitFor places
 * one particle ahead of and beside the player's view, choosing the particle name, colour, size,
 * alpha and lifetime from the haki mode, and passes it to HexModernParticleRenderer.spawn.
 */
package com.example.examplemod.client.fx;

import com.example.examplemod.client.fxrender.HexModernParticleRenderer;
import com.example.examplemod.haki.WeaponHakiHelper;
import com.example.examplemod.item.ItemBlackblazeKatana;

import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.common.eventhandler.SubscribeEvent;
import cpw.mods.fml.common.gameevent.TickEvent;
import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;
import net.minecraft.util.MathHelper;
import net.minecraftforge.common.MinecraftForge;

/**
 * Client-side passive particle aura for players holding the Blackblaze Katana.
 * The particle type and color depend on the weapon's haki mode.
 */
@SideOnly(Side.CLIENT)
public final class BlackblazeKatanaParticleHandler {

    /**
     * A single instance, so both buses deliver events to the same lastTick state.
     */
    private static final BlackblazeKatanaParticleHandler INSTANCE = new BlackblazeKatanaParticleHandler();
    /**
     * Lets register run its bus registration only on the first call.
     */
    private static boolean registered;

    /**
     * Compared against squared distance so no square root is needed: 36 blocks squared is 1296.
     */
    private static final double MAX_DISTANCE_SQ = 36.0D * 36.0D;

    /**
     * Last world time processed. Starting at Long.MIN_VALUE lets the first real world time pass
     * the check.
     */
    private long lastTick = Long.MIN_VALUE;

    private BlackblazeKatanaParticleHandler() {
    }

    public static void register() {
        if (registered) return;
        registered = true;
        MinecraftForge.EVENT_BUS.register(INSTANCE);
        FMLCommonHandler.instance().bus().register(INSTANCE);
    }

    @SubscribeEvent
    public void onClientTick(TickEvent.ClientTickEvent evt) {
        // Only the END phase is handled, so each client tick does the work once instead of once
        // per phase.
        if (evt == null || evt.phase != TickEvent.Phase.END) return;

        Minecraft mc = Minecraft.func_71410_x();
        if (mc == null || mc.field_71441_e == null || mc.field_71451_h == null) return;

        long now = mc.field_71441_e.func_82737_E();
        // Work runs at most once for each distinct world time value, even if several client ticks
        // see the same time.
        if (now == lastTick) return;
        lastTick = now;

        @SuppressWarnings("unchecked")
        List<EntityPlayer> players = mc.field_71441_e.field_73010_i;
        if (players == null || players.isEmpty()) return;

        int emitted = 0;
        // The emitted counter caps the work at eight players per tick. Players later in list order
        // are skipped for that tick.
        for (int i = 0; i < players.size() && emitted < 8; i++) {
            Object obj = players.get(i);
            if (!(obj instanceof EntityPlayer)) continue;
            EntityPlayer p = (EntityPlayer) obj;
            if (p.field_70128_L) continue;
            if (p.func_70068_e(mc.field_71451_h) > MAX_DISTANCE_SQ) continue;

            ItemStack held = p.func_70694_bm();
            if (held == null || !(held.func_77973_b() instanceof ItemBlackblazeKatana)) continue;

            int mode = WeaponHakiHelper.getMode(p, held);
            // Mode above 0 emits every 2 ticks and mode 0 every 3. Adding the entity id staggers
            // players: with interval 3, id 4 emits at times 2, 5, 8 and id 5 at times 1, 4, 7.
            int interval = mode > 0 ? 2 : 3;
            if ((now + p.func_145782_y()) % interval != 0L) continue;
            emitFor(p, mode, now);
            emitted++;
        }
    }

    private void emitFor(EntityPlayer player, int mode, long now) {
        // Multiplying by pi/180 converts the angles from degrees to radians for the sine and
        // cosine helpers.
        float yaw = player.field_70177_z * (float) Math.PI / 180.0F;
        float pitch = player.field_70125_A * (float) Math.PI / 180.0F;

        // Look vector from yaw and pitch. The side vector (rightX, rightZ) is horizontal and
        // perpendicular to the look vector's horizontal part, because their dot product cancels to
        // zero.
        double lookX = -MathHelper.func_76126_a(yaw) * MathHelper.func_76134_b(pitch);
        double lookY = -MathHelper.func_76126_a(pitch);
        double lookZ = MathHelper.func_76134_b(yaw) * MathHelper.func_76134_b(pitch);
        double rightX = MathHelper.func_76134_b(yaw);
        double rightZ = MathHelper.func_76126_a(yaw);

        // Distance ahead steps through seven values from 1.35 to 2.67 blocks as time advances. For
        // example, now 10 and id 1 give (10 + 7) % 7 = 3, so 1.35 + 0.66 = 2.01.
        double along = 1.35D + (double) ((now + player.func_145782_y() * 7L) % 7L) * 0.22D;
        double x = player.field_70165_t + lookX * along + rightX * 0.34D;
        // Height starts at 72 percent of func_70047_e above the player's position, follows the
        // look pitch, and then drops by 0.10.
        double y = player.field_70163_u + player.func_70047_e() * 0.72D + lookY * along - 0.10D;
        double z = player.field_70161_v + lookZ * along + rightZ * 0.34D;

        String particle = "flame";
        int color = 0xFF3C08;
        float size = 0.24F;
        float alpha = 0.66F;
        int life = 11;

        // Mode 0 keeps the defaults above. Modes 1, 2 and 3 or higher alternate between two
        // particle names on even and odd ticks, and mode 3 or higher also alternates between two
        // colours.
        if (mode == 1) {
            particle = ((now & 1L) == 0L) ? "small_flame" : "smoke";
            color = 0xB20818;
            size = 0.25F;
        } else if (mode == 2) {
            particle = ((now & 1L) == 0L) ? "flame" : "glow";
            color = 0xDDFBFF;
            size = 0.27F;
            alpha = 0.72F;
        } else if (mode >= 3) {
            particle = ((now & 1L) == 0L) ? "electric_spark" : "small_flame";
            color = ((now & 1L) == 0L) ? 0xFF1838 : 0x9C35FF;
            size = 0.27F;
            alpha = 0.76F;
            life = 12;
        }

        HexModernParticleRenderer.spawn(particle, x, y, z, 1, 0.035F, 0.016F,
                size, alpha, color, life, true);
    }
}
