/*
 * Sends particle effects from the server to nearby clients. Every spawn path takes a world or
 * entity, resolves it to a World, does nothing unless it is a WorldServer with field_72995_K
 * unset, clamps the visual parameters, resolves the id through HexModernParticleCatalog, and sends
 * one packet over HexFracNet.CHANNEL to players within 96 blocks. Ring, sphere, aura and
 * breath-cloud helpers compute positions and call the single-point spawn once per point, while
 * lines go out as one packet the client expands. Presets chain several calls, and vanillaAt uses
 * the server world's own particle method instead of the channel. The shared RAND gives cloud and
 * aura calls a different scatter each time.
 */
package com.example.examplemod.api;

import com.example.examplemod.network.HexFracNet;
import com.example.examplemod.network.PacketHexModernParticleFX;
import com.example.examplemod.network.PacketHexModernParticleLineFX;

import cpw.mods.fml.common.network.NetworkRegistry;

import java.util.Random;

import net.minecraft.entity.Entity;
import net.minecraft.world.World;
import net.minecraft.world.WorldServer;

/**
 * Server-side helpers that send modern particle effects to nearby clients.
 */
public final class HexModernParticleAPI {
    /**
     * One full turn in radians, used to place angles around rings, auras and the breath cloud.
     */
    private static final double TAU = Math.PI * 2.0D;
    /**
     * Shared unseeded generator, so repeated cloud or aura calls never lay out particles the same
     * way.
     */
    private static final Random RAND = new Random();

    private HexModernParticleAPI() {}

    /**
     * Uses alpha 0.78, the same value spawnAtAlpha falls back to when alpha is zero or negative.
     */
    public static boolean spawnAt(Object worldOrEntity, String particleId, double x, double y, double z,
                                  int count, double spread, double speed, double size, int rgb,
                                  int lifeTicks, boolean additive) {
        return spawnAtAlpha(worldOrEntity, particleId, x, y, z, count, spread, speed, size, rgb, 0.78D, lifeTicks, additive);
    }

    /**
     * Returns true once the packet has been handed to the channel. It says nothing about whether
     * any client was in range or drew it.
     */
    public static boolean spawnAtAlpha(Object worldOrEntity, String particleId, double x, double y, double z,
                                       int count, double spread, double speed, double size, int rgb,
                                       double alpha, int lifeTicks, boolean additive) {
        // HexScriptEntity.world may return null for a plain World, so the instanceof fallback
        // keeps raw worlds usable.
        World world = HexScriptEntity.world(worldOrEntity);
        if (world == null && worldOrEntity instanceof World) {
            world = (World) worldOrEntity;
        }
        // Gives up on client-side worlds, non-server worlds, an unresolved argument, or before the
        // network channel exists.
        if (!(world instanceof WorldServer) || world.field_72995_K || HexFracNet.CHANNEL == null) {
            return false;
        }
        // Count is forced into 1..64. For example 0 becomes 1 and 100 becomes 64, which bounds the
        // work one packet can ask of a client.
        int c = count <= 0 ? 1 : count;
        if (c > 64) {
            c = 64;
        }
        // Negative spread or speed become 0 instead of being sent through.
        float sp = (float) Math.max(0.0D, spread);
        float v = (float) Math.max(0.0D, speed);
        // A zero or negative size becomes 0.65, and anything larger is capped at 8. A small
        // positive size such as 0.01 passes unchanged.
        float s = (float) (size <= 0.0D ? 0.65D : size);
        if (s > 8.0F) {
            s = 8.0F;
        }
        // A zero or negative alpha becomes 0.78, and values above 1 are capped to 1.
        float a = (float) (alpha <= 0.0D ? 0.78D : alpha);
        if (a > 1.0F) {
            a = 1.0F;
        }
        // A lifetime of 0 or less becomes 18 ticks, and the cap is 160.
        int life = lifeTicks <= 0 ? 18 : lifeTicks;
        if (life > 160) {
            life = 160;
        }
        // An id the catalog resolves to the empty string is sent as glow, so clients always
        // receive a non-empty id.
        String id = HexModernParticleCatalog.resolve(particleId);
        if (id.length() == 0) {
            id = "glow";
        }
        PacketHexModernParticleFX pkt = new PacketHexModernParticleFX(id, x, y, z, c, sp, v, s, a, rgb, life, additive);
        // TargetPoint's first argument is the dimension, taken from field_73011_w.field_76574_g,
        // so only players in that dimension within 96 blocks of the point receive the packet.
        HexFracNet.CHANNEL.sendToAllAround(pkt, new NetworkRegistry.TargetPoint(world.field_73011_w.field_76574_g, x, y, z, 96.0D));
        return true;
    }

    /**
     * Short form with a lifetime of 18 ticks and additive blending on.
     */
    public static boolean spawnAt(Object worldOrEntity, String particleId, double x, double y, double z,
                                  int count, double spread, double speed, double size, int rgb) {
        return spawnAt(worldOrEntity, particleId, x, y, z, count, spread, speed, size, rgb, 18, true);
    }

    public static boolean spawnOn(Object entityObj, String particleId, int count, double spread, double speed,
                                  double size, int rgb, int lifeTicks, boolean additive) {
        // Fails with false when the argument resolves to no entity or the entity has no world.
        Entity entity = HexScriptEntity.entity(entityObj);
        if (entity == null || entity.field_70170_p == null) {
            return false;
        }
        // Spawns at 0.55 of field_70131_O above field_70163_u. With a height of 1.8, that is 0.99
        // above.
        double y = entity.field_70163_u + entity.field_70131_O * 0.55D;
        return spawnAt(entity.field_70170_p, particleId, entity.field_70165_t, y, entity.field_70161_v,
                count, spread, speed, size, rgb, lifeTicks, additive);
    }

    public static boolean spawnOnAlpha(Object entityObj, String particleId, int count, double spread, double speed,
                                       double size, int rgb, double alpha, int lifeTicks, boolean additive) {
        // Same placement as spawnOn, but passes the caller's alpha through.
        Entity entity = HexScriptEntity.entity(entityObj);
        if (entity == null || entity.field_70170_p == null) {
            return false;
        }
        double y = entity.field_70163_u + entity.field_70131_O * 0.55D;
        return spawnAtAlpha(entity.field_70170_p, particleId, entity.field_70165_t, y, entity.field_70161_v,
                count, spread, speed, size, rgb, alpha, lifeTicks, additive);
    }


    // Short aliases for spawnExactAt/spawnExactOn.
    public static boolean spawnModernAt(Object worldOrEntity, String particleId, double x, double y, double z) {
        return spawnExactAt(worldOrEntity, particleId, x, y, z);
    }

    public static boolean spawnModernOn(Object entityObj, String particleId) {
        return spawnExactOn(entityObj, particleId);
    }

    // Spawn one exact effect with each particle's own tuned defaults.
    public static boolean spawnExactAt(Object worldOrEntity, String particleId, double x, double y, double z) {
        // Defaults are chosen by the resolved id, but the raw particleId is passed on and
        // spawnAtAlpha resolves it again. Unknown ids get the generic defaults and are then sent
        // as glow.
        ParticleDefaults d = ParticleDefaults.forId(HexModernParticleCatalog.resolve(particleId));
        return spawnAtAlpha(worldOrEntity, particleId, x, y + d.yOffset, z, d.count, d.spread,
                d.speed, d.size, d.rgb, d.alpha, d.lifeTicks, d.additive);
    }

    public static boolean spawnExactOn(Object entityObj, String particleId) {
        Entity entity = HexScriptEntity.entity(entityObj);
        if (entity == null || entity.field_70170_p == null) {
            return false;
        }
        // The entity is checked first, so an invalid argument never reaches the defaults lookup.
        ParticleDefaults d = ParticleDefaults.forId(HexModernParticleCatalog.resolve(particleId));
        // Height is field_70131_O scaled by the per-particle fraction plus a fixed offset. For
        // dragon_breath on a 1.8-tall entity, that is 1.8 × 0.06 + 0.08 = 0.188 above
        // field_70163_u.
        double y = entity.field_70163_u + entity.field_70131_O * d.entityHeightFraction + d.entityYOffset;
        return spawnAtAlpha(entity.field_70170_p, particleId, entity.field_70165_t, y, entity.field_70161_v,
                d.count, d.spread, d.speed, d.size, d.rgb, d.alpha, d.lifeTicks, d.additive);
    }

    /**
     * Returns how many sends succeeded, 0 when there is no entity or world.
     */
    public static int spawnDragonBreathCloud(Object entityObj) {
        Entity entity = HexScriptEntity.entity(entityObj);
        if (entity == null || entity.field_70170_p == null) {
            return 0;
        }
        // Lays a 2.8-radius cloud of 48 particles 0.12 above field_70163_u.
        return spawnDragonBreathCloudAt(entity.field_70170_p, entity.field_70165_t, entity.field_70163_u + 0.12D, entity.field_70161_v, 2.8D, 48);
    }

    public static int spawnDragonBreathCloudAt(Object worldOrEntity, double x, double y, double z,
                                               double radius, int count) {
        // Count 0 or less becomes 48, with a cap of 128. A zero or negative radius becomes 2.8.
        int c = count <= 0 ? 48 : count;
        if (c > 128) {
            c = 128;
        }
        double r = radius <= 0.0D ? 2.8D : radius;
        int spawned = 0;
        for (int i = 0; i < c; i++) {
            double a = RAND.nextDouble() * TAU;
            // Taking the square root of the uniform draw spreads points evenly over the disc's
            // area. A plain uniform radius would crowd them toward the centre.
            double rr = Math.sqrt(RAND.nextDouble()) * r;
            double px = x + Math.cos(a) * rr;
            double pz = z + Math.sin(a) * rr;
            // Each particle rises a random 0 to 0.22 above the base height, so the cloud has a
            // thin vertical thickness.
            double py = y + RAND.nextDouble() * 0.22D;
            // Sends one packet per particle, so a full-size cloud means up to 128 packets plus two
            // vanilla calls.
            if (spawnAtAlpha(worldOrEntity, "dragon_breath", px, py, pz, 1, 0.20D, 0.012D, 0.28D, 0x8A1FD2, 0.36D, 88, false)) {
                spawned++;
            }
        }
        // The vanilla extras scale with the count. For c = 48 that is min(12, 12) = 12 witchMagic
        // and min(10, 9) = 9 mobSpell. Below c = 4, c / 4 is 0, and vanillaAt raises that to 1.
        // Each extra adds at most 1 to the result however many particles it shows.
        spawned += asInt(vanillaAt(worldOrEntity, "witchMagic", x, y + 0.15D, z, Math.min(12, c / 4), r * 0.35D, 0.006D));
        spawned += asInt(vanillaAt(worldOrEntity, "mobSpell", x, y + 0.12D, z, Math.min(10, c / 5), r * 0.28D, 0.004D));
        return spawned;
    }

    public static int spawnRing(Object worldOrEntity, String particleId, double x, double y, double z,
                                double radius, int points, double spread, double speed, double size, int rgb,
                                int lifeTicks, boolean additive) {
        // Points are held to 8..128, and a zero or negative radius becomes 1. The result counts
        // successful per-point packets.
        int p = clampPoints(points, 8, 128);
        double r = radius <= 0.0D ? 1.0D : radius;
        int spawned = 0;
        for (int i = 0; i < p; i++) {
            // Points are evenly spaced on a flat circle at the given y. With p = 8, they sit 45
            // degrees apart.
            double a = TAU * i / p;
            double px = x + Math.cos(a) * r;
            double pz = z + Math.sin(a) * r;
            if (spawnAt(worldOrEntity, particleId, px, y, pz, 1, spread, speed, size, rgb, lifeTicks, additive)) {
                spawned++;
            }
        }
        return spawned;
    }

    public static int spawnLine(Object worldOrEntity, String particleId, double x1, double y1, double z1,
                                double x2, double y2, double z2, int points, double spread, double speed,
                                double size, int rgb, int lifeTicks, boolean additive) {
        // Line form with the default alpha of 0.78.
        return spawnLineAlpha(worldOrEntity, particleId, x1, y1, z1, x2, y2, z2, points, spread, speed, size, rgb, 0.78D, lifeTicks, additive);
    }

    /**
     * Sends one packet for the whole swept line instead of one packet per point.
     */
    public static int spawnLineAlpha(Object worldOrEntity, String particleId, double x1, double y1, double z1,
                                     double x2, double y2, double z2, int points, double spread, double speed,
                                     double size, int rgb, double alpha, int lifeTicks, boolean additive) {
        // Uses the same world resolution and server-only guard as spawnAtAlpha, but returns 0
        // instead of false.
        World world = HexScriptEntity.world(worldOrEntity);
        if (world == null && worldOrEntity instanceof World) {
            world = (World) worldOrEntity;
        }
        if (!(world instanceof WorldServer) || world.field_72995_K || HexFracNet.CHANNEL == null) {
            return 0;
        }
        // Points are held to 2..160, so the two endpoints can always be covered. This count
        // travels in the packet for the client to expand.
        int p = clampPoints(points, 2, 160);
        float sp = (float) Math.max(0.0D, spread);
        float v = (float) Math.max(0.0D, speed);
        float s = (float) (size <= 0.0D ? 0.65D : size);
        if (s > 8.0F) s = 8.0F;
        float a = (float) (alpha <= 0.0D ? 0.78D : alpha);
        if (a > 1.0F) a = 1.0F;
        int life = lifeTicks <= 0 ? 18 : lifeTicks;
        if (life > 160) life = 160;
        String id = HexModernParticleCatalog.resolve(particleId);
        if (id.length() == 0) id = "glow";
        PacketHexModernParticleLineFX pkt = new PacketHexModernParticleLineFX(id,
                x1, y1, z1, x2, y2, z2, p, sp, v, s, a, rgb, life, additive);
        // The broadcast is centred on the line's midpoint. A player within 96 blocks of an
        // endpoint but farther than that from the midpoint receives nothing.
        double cx = (x1 + x2) * 0.5D;
        double cy = (y1 + y2) * 0.5D;
        double cz = (z1 + z2) * 0.5D;
        HexFracNet.CHANNEL.sendToAllAround(pkt, new NetworkRegistry.TargetPoint(world.field_73011_w.field_76574_g, cx, cy, cz, 96.0D));
        // Reports the number of points in the packet, not the number of packets. A successful call
        // always returns at least 2.
        return p;
    }

    public static int spawnSphere(Object worldOrEntity, String particleId, double x, double y, double z,
                                  double radius, int points, double spread, double speed, double size,
                                  int rgb, int lifeTicks, boolean additive) {
        // Points are held to 12..160, so p - 1 below is never zero. A zero or negative radius
        // becomes 1.
        int p = clampPoints(points, 12, 160);
        double r = radius <= 0.0D ? 1.0D : radius;
        int spawned = 0;
        // The golden angle, π(3 − √5) ≈ 2.39996 radians, is used to rotate each successive point.
        // This spreads points around the sphere without lining them up.
        double golden = Math.PI * (3.0D - Math.sqrt(5.0D));
        for (int i = 0; i < p; i++) {
            // yy runs evenly from 1 down to -1. With p = 12, i = 0 gives the top pole and i = 11
            // gives the bottom pole.
            double yy = 1.0D - (i / (double) (p - 1)) * 2.0D;
            // Math.max guards against a tiny negative value from rounding at the poles, which
            // would make sqrt return NaN.
            double rr = Math.sqrt(Math.max(0.0D, 1.0D - yy * yy));
            double theta = golden * i;
            double px = x + Math.cos(theta) * rr * r;
            double py = y + yy * r;
            double pz = z + Math.sin(theta) * rr * r;
            if (spawnAt(worldOrEntity, particleId, px, py, pz, 1, spread, speed, size, rgb, lifeTicks, additive)) {
                spawned++;
            }
        }
        return spawned;
    }

    public static int spawnAura(Object entityObj, String particleId, int points, double radius,
                                double ySpread, double speed, double size, int rgb, int lifeTicks,
                                boolean additive) {
        Entity entity = HexScriptEntity.entity(entityObj);
        if (entity == null || entity.field_70170_p == null) {
            return 0;
        }
        // When radius is not given, it comes from field_70130_N × 0.70 with a floor of 0.45. When
        // ySpread is not given, it uses field_70131_O with a floor of 0.60.
        int p = clampPoints(points, 8, 128);
        double r = radius <= 0.0D ? Math.max(0.45D, entity.field_70130_N * 0.70D) : radius;
        double h = ySpread <= 0.0D ? Math.max(0.60D, entity.field_70131_O) : ySpread;
        int spawned = 0;
        for (int i = 0; i < p; i++) {
            // Each angle is the evenly spaced step plus up to 0.18 radians of jitter, so the
            // points do not form a rigid ring.
            double a = TAU * i / p + RAND.nextDouble() * 0.18D;
            // Heights are drawn uniformly from 0.15 to 0.15 + h above field_70163_u.
            double y = entity.field_70163_u + 0.15D + RAND.nextDouble() * h;
            // The x and z distances get independent 0.55 to 1.0 scale factors. Points therefore
            // land inside a loose band rather than on a circle of radius r.
            double x = entity.field_70165_t + Math.cos(a) * r * (0.55D + RAND.nextDouble() * 0.45D);
            double z = entity.field_70161_v + Math.sin(a) * r * (0.55D + RAND.nextDouble() * 0.45D);
            // Per-point spread is fixed at 0.02 here, since the caller's ySpread sets height
            // range, not scatter.
            if (spawnAt(entity.field_70170_p, particleId, x, y, z, 1, 0.02D, speed, size, rgb, lifeTicks, additive)) {
                spawned++;
            }
        }
        return spawned;
    }

    public static int spawnPresetOn(Object entityObj, String preset) {
        Entity entity = HexScriptEntity.entity(entityObj);
        if (entity == null || entity.field_70170_p == null) {
            return 0;
        }
        // The preset is centred at 0.55 of field_70131_O above field_70163_u, the same height
        // spawnOn uses.
        return spawnPresetAt(entity.field_70170_p, preset, entity.field_70165_t,
                entity.field_70163_u + entity.field_70131_O * 0.55D, entity.field_70161_v);
    }

    /**
     * Combined visual presets with particle-specific things included.
     */
    public static int spawnPresetAt(Object worldOrEntity, String preset, double x, double y, double z) {
        // Aliases are compared after sanitizeTextureId, so they must match its normalised form.
        String p = HexModernParticleCatalog.sanitizeTextureId(preset);
        int spawned = 0;
        if ("dragon_breath".equals(p) || "dragonbreath".equals(p) || "dragon_breath_cloud".equals(p)
                || "dragonbreathcloud".equals(p) || "breath_cloud".equals(p) || "breathcloud".equals(p)) {
            // The cloud base is dropped 0.35 below the given point, and its particles rise only up
            // to 0.22 from there.
            spawned += spawnDragonBreathCloudAt(worldOrEntity, x, y - 0.35D, z, 2.8D, 48);
        } else if ("void".equals(p) || "void_rend".equals(p) || "voidrend".equals(p)
                || "rend".equals(p)) {
            // Each asInt term adds 1 per successful packet, so this preset returns between 0 and 4
            // whatever the particle counts are.
            spawned += asInt(spawnAt(worldOrEntity, "sculk_charge_pop", x, y, z, 7, 0.36D, 0.045D, 0.78D, 0x7A35FF, 18, true));
            spawned += asInt(spawnAt(worldOrEntity, "sculk_soul", x, y, z, 10, 0.52D, 0.030D, 0.58D, 0x2D145F, 34, true));
            spawned += asInt(spawnAt(worldOrEntity, "sonic_boom", x, y, z, 1, 0.0D, 0.0D, 1.25D, 0x15102D, 16, true));
            spawned += asInt(spawnAt(worldOrEntity, "flash", x, y, z, 1, 0.0D, 0.0D, 0.90D, 0xBE8CFF, 8, true));
        } else if ("haki".equals(p) || "armament".equals(p) || "haki_armament".equals(p) || "hakiarmament".equals(p)) {
            spawned += asInt(spawnAt(worldOrEntity, "spark", x, y, z, 12, 0.38D, 0.050D, 0.48D, 0x101014, 20, true));
            spawned += asInt(spawnAt(worldOrEntity, "sweep", x, y, z, 2, 0.12D, 0.025D, 0.86D, 0x202028, 18, true));
            spawned += asInt(spawnAt(worldOrEntity, "flash", x, y, z, 1, 0.0D, 0.0D, 0.75D, 0xEDEBFF, 7, true));
        } else if ("conqueror".equals(p) || "haki_conqueror".equals(p) || "hakiconqueror".equals(p)) {
            spawned += asInt(spawnAt(worldOrEntity, "sculk_charge_pop", x, y, z, 9, 0.45D, 0.060D, 0.70D, 0xD31330, 20, true));
            spawned += asInt(spawnAt(worldOrEntity, "sonic_boom", x, y, z, 2, 0.05D, 0.000D, 1.35D, 0x240009, 18, true));
            spawned += asInt(spawnAt(worldOrEntity, "spark", x, y, z, 12, 0.50D, 0.080D, 0.42D, 0xFF365B, 18, true));
        } else if ("life_rend".equals(p) || "liferend".equals(p) || "void_life".equals(p)
                || "voidlife".equals(p) || "void_lifesteal".equals(p) || "voidlifesteal".equals(p)) {
            spawned += asInt(spawnAt(worldOrEntity, "sculk_soul", x, y, z, 5, 0.34D, 0.030D, 0.50D, 0x6C35FF, 28, true));
            spawned += asInt(spawnAt(worldOrEntity, "goldheart", x, y, z, 6, 0.32D, 0.030D, 0.46D, 0x71FFB2, 30, true));
            spawned += asInt(spawnAt(worldOrEntity, "soul", x, y, z, 8, 0.42D, 0.024D, 0.42D, 0x62EFFF, 26, true));
            spawned += asInt(spawnAt(worldOrEntity, "glow", x, y, z, 7, 0.40D, 0.018D, 0.36D, 0xB8FFD0, 22, true));
            // The vanilla calls add 1 each on success. This preset reports at most 7.
            spawned += asInt(vanillaAt(worldOrEntity, "portal", x, y, z, 5, 0.28D, 0.018D));
            spawned += asInt(vanillaAt(worldOrEntity, "enchantmenttable", x, y, z, 5, 0.34D, 0.018D));
            spawned += asInt(vanillaAt(worldOrEntity, "heart", x, y, z, 2, 0.18D, 0.010D));
        } else if ("heal".equals(p) || "healing".equals(p) || "life".equals(p)) {
            spawned += asInt(spawnAt(worldOrEntity, "goldheart", x, y, z, 6, 0.36D, 0.035D, 0.58D, 0x7DFF9B, 30, true));
            spawned += asInt(spawnAt(worldOrEntity, "glow", x, y, z, 10, 0.46D, 0.020D, 0.46D, 0xB8FFD0, 26, true));
        } else if ("wind".equals(p) || "gust".equals(p)) {
            spawned += asInt(spawnAt(worldOrEntity, "gust", x, y, z, 3, 0.24D, 0.025D, 1.00D, 0xD8FFFF, 22, true));
            spawned += asInt(spawnAt(worldOrEntity, "small_gust", x, y, z, 7, 0.55D, 0.045D, 0.55D, 0xEFFFFF, 18, true));
        } else if ("soul".equals(p) || "spirit".equals(p)) {
            spawned += asInt(spawnAt(worldOrEntity, "soul", x, y, z, 8, 0.40D, 0.030D, 0.58D, 0x4CD6FF, 34, true));
            spawned += asInt(spawnAt(worldOrEntity, "sculk_soul", x, y, z, 5, 0.32D, 0.026D, 0.55D, 0x7A5CFF, 30, true));
        } else if ("fire".equals(p) || "flame".equals(p)) {
            // Flame preset: flame particles plus copper fire flames.
            spawned += asInt(spawnAt(worldOrEntity, "flame", x, y, z, 10, 0.38D, 0.038D, 0.48D, 0xFF8A23, 24, true));
            spawned += asInt(spawnAt(worldOrEntity, "copper_fire_flame", x, y, z, 4, 0.32D, 0.025D, 0.55D, 0x4DFFF0, 24, true));
        } else {
            // Any other preset spawns the particle of the same id, or glow when empty.
            spawned += asInt(spawnAt(worldOrEntity, p.length() == 0 ? "glow" : p, x, y, z, 10, 0.42D, 0.035D, 0.55D, 0xFFFFFF, 22, true));
        }
        // The total counts successful sends, and for the dragon breath branch it also includes the
        // cloud's own total.
        return spawned;
    }

    /**
     * Immutable bundle of per-particle tuning. entityHeightFraction and entityYOffset are read
     * only by spawnExactOn, and yOffset only by spawnExactAt.
     */
    private static final class ParticleDefaults {
        final int count; final double spread; final double speed; final double size; final double alpha;
        final int rgb; final int lifeTicks; final boolean additive; final double entityHeightFraction;
        final double entityYOffset; final double yOffset;

        ParticleDefaults(int count, double spread, double speed, double size, double alpha, int rgb,
                         int lifeTicks, boolean additive, double entityHeightFraction, double entityYOffset,
                         double yOffset) {
            this.count = count; this.spread = spread; this.speed = speed; this.size = size; this.alpha = alpha;
            this.rgb = rgb; this.lifeTicks = lifeTicks; this.additive = additive;
            this.entityHeightFraction = entityHeightFraction; this.entityYOffset = entityYOffset;
            this.yOffset = yOffset;
        }

        /**
         * Matching is by exact string on the already-resolved id. Grouped ids share settings, with
         * a ternary choosing the colour inside some groups. Any id not listed falls through to the
         * generic defaults on the last line.
         */
        static ParticleDefaults forId(String id) {
            if ("dragon_breath".equals(id)) return new ParticleDefaults(42, 0.65D, 0.012D, 0.28D, 0.36D, 0x8A1FD2, 88, false, 0.06D, 0.08D, 0.0D);
            if ("sweep_attack".equals(id) || "sweep".equals(id)) return new ParticleDefaults(2, 0.06D, 0.012D, 0.82D, 0.62D, 0xFFFFFF, 16, true, 0.58D, 0.0D, 0.0D);
            if ("sonic_boom".equals(id)) return new ParticleDefaults(1, 0.0D, 0.0D, 1.22D, 0.72D, 0xEDEBFF, 16, true, 0.55D, 0.0D, 0.0D);
            if ("totem_of_undying".equals(id) || "glitter".equals(id)) return new ParticleDefaults(30, 0.42D, 0.035D, 0.34D, 0.68D, 0x83FF7F, 42, true, 0.48D, 0.0D, 0.0D);
            if ("sculk_soul".equals(id) || "soul".equals(id)) return new ParticleDefaults(18, 0.45D, 0.025D, 0.38D, 0.58D, "sculk_soul".equals(id) ? 0x6658FF : 0x4DD8FF, 44, true, 0.5D, 0.0D, 0.0D);
            if ("sculk_charge".equals(id) || "sculk_charge_pop".equals(id)) return new ParticleDefaults(12, 0.34D, 0.035D, 0.44D, 0.68D, 0x7A35FF, 28, true, 0.5D, 0.0D, 0.0D);
            if ("gust".equals(id) || "small_gust".equals(id)) return new ParticleDefaults(12, 0.58D, 0.030D, 0.54D, 0.40D, 0xE8FFFF, 34, false, 0.45D, 0.0D, 0.0D);
            if ("witch".equals(id) || "effect".equals(id) || "entity_effect".equals(id)) return new ParticleDefaults(16, 0.36D, 0.020D, 0.34D, 0.55D, "witch".equals(id) ? 0xA933FF : 0xA86DFF, 34, true, 0.5D, 0.0D, 0.0D);
            if ("smoke".equals(id) || "big_smoke".equals(id) || "cloud".equals(id) || "white_smoke".equals(id)) return new ParticleDefaults(16, 0.50D, 0.015D, 0.48D, 0.42D, "white_smoke".equals(id) ? 0xE0E0E0 : 0xFFFFFF, 48, false, 0.28D, 0.0D, 0.0D);
            if ("flame".equals(id) || "soul_fire_flame".equals(id) || "copper_fire_flame".equals(id)) return new ParticleDefaults(12, 0.30D, 0.025D, 0.34D, 0.68D, "soul_fire_flame".equals(id) ? 0x62EFFF : 0xFFFFFF, 30, true, 0.40D, 0.0D, 0.0D);
            if ("spark".equals(id) || "electric_spark".equals(id)) return new ParticleDefaults(16, 0.34D, 0.055D, 0.26D, 0.72D, 0xFFFFFF, 22, true, 0.50D, 0.0D, 0.0D);
            // Generic defaults: 10 particles, white, 28 ticks, additive, placed at 0.55 of entity
            // height.
            return new ParticleDefaults(10, 0.35D, 0.025D, 0.48D, 0.62D, 0xFFFFFF, 28, true, 0.55D, 0.0D, 0.0D);
        }
    }

    /**
     * No channel check is needed because the particle goes out through WorldServer.func_147487_a.
     * Spread is applied equally on all three axes.
     */
    public static boolean vanillaAt(Object worldOrEntity, String particle, double x, double y, double z,
                                    int count, double spread, double speed) {
        World world = HexScriptEntity.world(worldOrEntity);
        if (world == null && worldOrEntity instanceof World) {
            world = (World) worldOrEntity;
        }
        if (!(world instanceof WorldServer) || world.field_72995_K) {
            return false;
        }
        // Count 0 or less becomes 1, capped at 256. That is a wider cap than the 64 allowed for
        // modern packets.
        int c = count <= 0 ? 1 : count;
        if (c > 256) {
            c = 256;
        }
        // Any Throwable from the server call, including an unexpected particle name, is swallowed
        // and reported as false.
        try {
            ((WorldServer) world).func_147487_a(particle, x, y, z, c, spread, spread, spread, speed);
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }

    public static String resolveParticle(String particleId) {
        // Applies the same glow fallback as the spawn paths, so callers see the id that would
        // actually be sent.
        String id = HexModernParticleCatalog.resolve(particleId);
        return id.length() == 0 ? "glow" : id;
    }

    public static boolean isModernParticle(String particleId) {
        // This and the getters below pass straight through to HexModernParticleCatalog.
        return HexModernParticleCatalog.isKnown(particleId);
    }

    public static int getFrameCount(String particleId) {
        return HexModernParticleCatalog.frameCount(particleId);
    }

    public static String[] getParticleIds() {
        return HexModernParticleCatalog.particleIds();
    }

    public static String[] getParticleTextureIds() {
        return HexModernParticleCatalog.textureIds();
    }

    public static String[] getParticleFrameTextureIds(String particleId) {
        return HexModernParticleCatalog.particleFrameTextureIds(particleId);
    }

    public static String[] getAnimatedParticleIds() {
        return HexModernParticleCatalog.animatedParticleIds();
    }

    private static int clampPoints(int points, int min, int max) {
        // Zero or negative input becomes min, then the value is held to min..max. For example, (5,
        // 8, 128) gives 8 and (500, 8, 128) gives 128.
        int p = points <= 0 ? min : points;
        if (p < min) p = min;
        if (p > max) p = max;
        return p;
    }

    private static int asInt(boolean value) {
        // Turns a send's success flag into a 0 or 1 count for the running totals.
        return value ? 1 : 0;
    }
}
