package com.example.examplemod.server;
import com.example.examplemod.api.HexModernParticleAPI;
import com.example.examplemod.haki.HakiMasteryData;
import com.example.examplemod.haki.TechniqueMasteryEffects;
import com.example.examplemod.haki.WeaponHakiHelper;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.item.ItemStack;
import net.minecraft.util.Vec3;
import net.minecraft.world.World;

public final class WeaponHakiSlashController {

    private static double[] getLookBasis(EntityPlayer player) {
        double fx = 0.0D, fy = 0.0D, fz = 1.0D;
        try {
            Vec3 look = player == null ? null : player.func_70040_Z();
            if (look != null) {
                fx = look.field_72450_a;
                fy = look.field_72448_b;
                fz = look.field_72449_c;
            }
        } catch (Throwable ignored) {
        }
        double len = Math.sqrt(fx * fx + fy * fy + fz * fz);
        if (len < 0.0001D) {
            double yaw = Math.toRadians(player == null ? 0.0D : player.field_70177_z);
            fx = -Math.sin(yaw);
            fy = 0.0D;
            fz = Math.cos(yaw);
            len = Math.sqrt(fx * fx + fz * fz);
        }
        if (len < 0.0001D) {
            fx = 0.0D;
            fy = 0.0D;
            fz = 1.0D;
        } else {
            fx /= len;
            fy /= len;
            fz /= len;
        }

        // Right vector is horizontal. Up is look x right, right-handed enough for particles.
        double horizontal = Math.sqrt(fx * fx + fz * fz);
        double rx, ry = 0.0D, rz;
        if (horizontal < 0.0001D) {
            double yaw = Math.toRadians(player == null ? 0.0D : player.field_70177_z);
            rx = Math.cos(yaw);
            rz = Math.sin(yaw);
        } else {
            rx = fz / horizontal;
            rz = -fx / horizontal;
        }
        double ux = fy * rz - fz * ry;
        double uy = fz * rx - fx * rz;
        double uz = fx * ry - fy * rx;
        double upLen = Math.sqrt(ux * ux + uy * uy + uz * uz);
        if (upLen < 0.0001D) {
            ux = 0.0D;
            uy = 1.0D;
            uz = 0.0D;
        } else {
            ux /= upLen;
            uy /= upLen;
            uz /= upLen;
        }
        return new double[]{fx, fy, fz, rx, ry, rz, ux, uy, uz};
    }

    private static double[] getDashBasis(EntityPlayer player) {
        double[] basis = getLookBasis(player);
        if (basis == null || basis.length < 9) {
            return basis;
        }

        double fx = basis[0];
        double fy = basis[1];
        double fz = basis[2];

        // Near-level looks, and slight downward looks while on the ground, are
        // flattened into a purely horizontal dash basis.
        boolean shallowPitch = Math.abs(fy) < 0.20D;
        boolean shallowGroundDown = player != null
                && player.field_70122_E
                && fy < 0.0D
                && fy > -0.32D;
        if (!shallowPitch && !shallowGroundDown) {
            return basis;
        }

        double horizontal = Math.sqrt(fx * fx + fz * fz);
        if (horizontal < 0.0001D) {
            return basis;
        }

        fx /= horizontal;
        fy = 0.0D;
        fz /= horizontal;
        double rx = fz;
        double ry = 0.0D;
        double rz = -fx;
        double ux = 0.0D;
        double uy = 1.0D;
        double uz = 0.0D;
        return new double[]{fx, fy, fz, rx, ry, rz, ux, uy, uz};
    }

    private static void spawnTigerHead(World world, double cx, double cy, double cz, double[] b, double scale, int core, int glow, int dark, boolean burst) {
        if (world == null || world.field_72995_K || b == null || b.length < 9) return;
        double fx = b[0], fy = b[1], fz = b[2];
        double rx = b[3], ry = b[4], rz = b[5];
        double ux = b[6], uy = b[7], uz = b[8];

        HexModernParticleAPI.spawnAtAlpha(world, burst ? "flash" : "trail", cx, cy, cz, 1,
                0.0D, 0.0D, 0.72D * scale, core, burst ? 0.84D : 0.66D, 14, true);

        double cheek = 0.34D * scale;
        double eyeSide = 0.20D * scale;
        double eyeUp = 0.15D * scale;
        double eyeForward = 0.12D * scale;
        for (int side = -1; side <= 1; side += 2) {
            double cheekX = cx + rx * cheek * side;
            double cheekY = cy + ry * cheek * side;
            double cheekZ = cz + rz * cheek * side;
            HexModernParticleAPI.spawnAtAlpha(world, "sweep", cheekX, cheekY, cheekZ, 1,
                    0.02D, 0.006D, 0.54D * scale, core, 0.68D, 16, true);

            double eyeX = cx + rx * eyeSide * side + ux * eyeUp + fx * eyeForward;
            double eyeY = cy + ry * eyeSide * side + uy * eyeUp + fy * eyeForward;
            double eyeZ = cz + rz * eyeSide * side + uz * eyeUp + fz * eyeForward;
            HexModernParticleAPI.spawnAtAlpha(world, "flash", eyeX, eyeY, eyeZ, 1,
                    0.0D, 0.0D, 0.28D * scale, glow, 0.92D, 10, true);

            double earRootX = cx + rx * 0.28D * scale * side + ux * 0.25D * scale - fx * 0.08D * scale;
            double earRootY = cy + ry * 0.28D * scale * side + uy * 0.25D * scale - fy * 0.08D * scale;
            double earRootZ = cz + rz * 0.28D * scale * side + uz * 0.25D * scale - fz * 0.08D * scale;
            double earTipX = cx + rx * 0.42D * scale * side + ux * 0.52D * scale - fx * 0.10D * scale;
            double earTipY = cy + ry * 0.42D * scale * side + uy * 0.52D * scale - fy * 0.10D * scale;
            double earTipZ = cz + rz * 0.42D * scale * side + uz * 0.52D * scale - fz * 0.10D * scale;
            spawnFxLine(world, "trail", earRootX, earRootY, earRootZ, earTipX, earTipY, earTipZ,
                    3, dark, 0.32D * scale, 0.64D, 15);

            double whiskerRootX = cheekX + fx * 0.16D * scale - ux * 0.08D * scale;
            double whiskerRootY = cheekY + fy * 0.16D * scale - uy * 0.08D * scale;
            double whiskerRootZ = cheekZ + fz * 0.16D * scale - uz * 0.08D * scale;
            double whiskerTipX = whiskerRootX + rx * 0.44D * scale * side + fx * 0.20D * scale;
            double whiskerTipY = whiskerRootY + ry * 0.44D * scale * side + fy * 0.20D * scale;
            double whiskerTipZ = whiskerRootZ + rz * 0.44D * scale * side + fz * 0.20D * scale;
            spawnFxLine(world, "trail", whiskerRootX, whiskerRootY, whiskerRootZ, whiskerTipX, whiskerTipY, whiskerTipZ,
                    4, glow, 0.24D * scale, 0.55D, 13);
        }

        double muzzleX = cx + fx * 0.38D * scale - ux * 0.05D * scale;
        double muzzleY = cy + fy * 0.38D * scale - uy * 0.05D * scale;
        double muzzleZ = cz + fz * 0.38D * scale - uz * 0.05D * scale;
        HexModernParticleAPI.spawnAtAlpha(world, "flash", muzzleX, muzzleY, muzzleZ, 1,
                0.0D, 0.0D, 0.34D * scale, dark, 0.82D, 11, true);
        double jawX = cx + fx * 0.30D * scale - ux * 0.30D * scale;
        double jawY = cy + fy * 0.30D * scale - uy * 0.30D * scale;
        double jawZ = cz + fz * 0.30D * scale - uz * 0.30D * scale;
        spawnFxLine(world, "sweep", muzzleX, muzzleY, muzzleZ, jawX, jawY, jawZ, 4, core, 0.34D * scale, 0.68D, 15);
    }
    private static void spawnFxLine(World world, String particle, double sx, double sy, double sz, double ex, double ey, double ez, int points, int color, double scale, double alpha, int life) {
        if (world == null || world.field_72995_K) return;
        HexModernParticleAPI.spawnLineAlpha(world, particle, sx, sy, sz, ex, ey, ez, Math.max(2, points + 1), 0.015D, 0.004D, scale, color, alpha, life, true);
    }


    private static void playTigerHuntSound(World world, EntityPlayerMP player, int mode, int tier, int hits) {
        if (world == null || player == null) return;
        world.func_72908_a(player.field_70165_t, player.field_70163_u + 0.8D, player.field_70161_v,
                "hexcolortext:haki.sweep", 1.02F + tier * 0.035F, mode > 0 ? 0.72F : 0.88F);
        world.func_72908_a(player.field_70165_t, player.field_70163_u + 0.8D, player.field_70161_v,
                hits > 0 ? "hexcolortext:haki.hit_heavy" : "mob.enderdragon.growl", hits > 0 ? 0.84F : 0.18F, hits > 0 ? 0.78F : 1.62F);
    }

    private static void playSixPathsSound(World world, EntityPlayerMP player, int mode, int hits, int chargeTicks) {
        if (world == null || player == null) return;
        float charge = Math.min(1.0F, (float) chargeTicks / Math.max(1, sixPathsFullChargeTicks()));
        world.func_72908_a(player.field_70165_t, player.field_70163_u + 0.8D, player.field_70161_v,
                "hexcolortext:haki.sweep", 0.84F + charge * 0.20F, mode >= 3 ? 0.66F : 0.80F);
        world.func_72908_a(player.field_70165_t, player.field_70163_u + 0.8D, player.field_70161_v,
                hits > 0 ? "hexcolortext:haki.hit_light" : "random.orb", hits > 0 ? 0.62F + charge * 0.10F : 0.18F, hits > 0 ? 0.88F : 1.42F);
    }

    private static void playLionsRequiemSound(World world, EntityPlayerMP player, int mode, int hits, boolean counter) {
        if (world == null || player == null) return;
        world.func_72908_a(player.field_70165_t, player.field_70163_u + 0.8D, player.field_70161_v,
                "hexcolortext:haki.sweep", counter ? 1.22F : 1.08F, counter ? 0.56F : (mode > 0 ? 0.66F : 0.80F));
        world.func_72908_a(player.field_70165_t, player.field_70163_u + 0.8D, player.field_70161_v,
                hits > 0 ? "hexcolortext:haki.hit_heavy" : "random.anvil_land", hits > 0 ? (counter ? 1.10F : 0.92F) : 0.24F, hits > 0 ? (counter ? 0.60F : 0.70F) : 1.15F);
    }

    private static int performPhoenixRend(EntityPlayerMP player, ItemStack held, int mode, boolean scythe, boolean axe) {
        if (player == null || player.field_70170_p == null) return 0;
        World world = player.field_70170_p;
        double[] dashBasis = getDashBasis(player);
        double fx = dashBasis[0], fy = dashBasis[1], fz = dashBasis[2];
        double rx = fz, rz = -fx;
        double range = computePhoenixRange(player, held, mode, scythe, axe);
        double width = computePhoenixWidth(player, held, mode, scythe, axe);
        double dashDistance = findSafePhoenixDashDistance(player, fx, fy, fz, range);
        if (dashDistance < 0.35D) dashDistance = 0.0D;
        else if (dashDistance < 1.25D) dashDistance = Math.min(range, 1.25D);
        double startX = player.field_70165_t;
        double startFeetY = player.field_70163_u;
        double startY = player.field_70163_u + player.field_70131_O * 0.48D;
        double startZ = player.field_70161_v;
        double endX = player.field_70165_t + fx * dashDistance;
        double endFeetY = player.field_70163_u + fy * dashDistance;
        double endZ = player.field_70161_v + fz * dashDistance;
        double endY = endFeetY + player.field_70131_O * 0.48D;
        float damage = computePhoenixDamage(player, held, mode, scythe, axe);
        int hits;
        boolean asuraVariant = AsuraModeController.isTransformedTechnique(player);
        if (asuraVariant) {
            hits = damagePhoenixPath(player, startX, startY, startZ, endX, endY, endZ, fx, fz, width * 0.70D, damage * 0.55F, mode, scythe, axe, "hexasura_hellfire_phoenix_funeral");
            double wing = width * 0.62D;
            hits += damagePhoenixPath(player, startX + rx * wing, startY + 0.18D, startZ + rz * wing, endX - rx * wing * 0.22D, endY + 0.28D, endZ - rz * wing * 0.22D, fx, fz, width * 0.54D, damage * 0.18F, mode, scythe, axe, "hexasura_hellfire_phoenix_funeral");
            hits += damagePhoenixPath(player, startX - rx * wing, startY + 0.18D, startZ - rz * wing, endX + rx * wing * 0.22D, endY + 0.28D, endZ + rz * wing * 0.22D, fx, fz, width * 0.54D, damage * 0.18F, mode, scythe, axe, "hexasura_hellfire_phoenix_funeral");
            hits += damageHellfirePhoenixEndpoint(player, endX, endY, endZ, width, damage, mode, scythe, axe);
        } else {
            int cutCount = getPhoenixRendIaiCutCount(player);
            hits = performPhoenixRendCrossingCuts(player, startX, startY, startZ, endX, endY, endZ, fx, fz, rx, rz, width, damage, mode, scythe, axe, cutCount);
        }
        spawnPhoenixRendParticles(world, startX, startY, startZ, endX, endY, endZ, fx, fz, width, mode, scythe, axe, hits);
        if (asuraVariant) {
            spawnHellfirePhoenixFuneralParticles(world, endX, endY, endZ, width, mode, hits);
        } else {
            spawnPhoenixBiteMarkParticles(world, endX, endY, endZ, fx, fz, width, mode, scythe, axe, getPhoenixRendIaiCutCount(player), hits);
        }
        try {
            player.field_70143_R = 0.0F;
            player.field_70159_w = fx * 0.18D;
            player.field_70179_y = fz * 0.18D;
            player.field_70181_x = fy * 0.18D;
            player.func_70634_a(endX, endFeetY, endZ);
            player.field_70133_I = true;
        } catch (Throwable ignored) {
        }
        return hits;
    }

    private static double computePhoenixRange(EntityPlayerMP player, ItemStack held, int mode, boolean scythe, boolean axe) {
        double range = mode > 0 ? 29.0D : 24.0D;
        if (scythe) range -= 1.5D;
        if (axe) range -= 2.0D;
        if (mode >= 2) range += 1.75D;
        if (mode >= 3) range += 1.5D;
        if (scythe && isHakaiEnabled(held) && WeaponHakiHelper.getPlayerHakiLevel(player) >= 4) range += 1.25D;
        return range * TechniqueMasteryEffects.getRangeMultiplier(player, "phoenix_rend") * AsuraModeController.getTransformedRangeMultiplier(player, "phoenix_rend");
    }

    private static double computePhoenixWidth(EntityPlayerMP player, ItemStack held, int mode, boolean scythe, boolean axe) {
        double width = mode > 0 ? 3.10D : 2.55D;
        if (scythe) width += 0.35D;
        if (axe) width += 0.15D;
        if (mode >= 2) width += 0.35D;
        if (mode >= 3) width += 0.25D;
        if (scythe && isHakaiEnabled(held) && WeaponHakiHelper.getPlayerHakiLevel(player) >= 4) width += 0.35D;
        return width * TechniqueMasteryEffects.getWidthMultiplier(player, "phoenix_rend") * AsuraModeController.getTransformedWidthMultiplier(player, "phoenix_rend");
    }

    private static float computePhoenixDamage(EntityPlayerMP player, ItemStack held, int mode, boolean scythe, boolean axe) {
        float base = scythe ? computeScytheDamage(player, held, mode) : (axe ? computeAxeDamage(player, held, mode) : computeSwordDamage(player, held, mode));
        float mult = 1.54F;
        if (mode > 0) mult += 0.18F;
        if (mode >= 2) mult += 0.18F;
        if (mode >= 3) mult += 0.20F;
        if (scythe) mult += 0.10F;
        if (axe) mult -= 0.08F;
        if (scythe && isHakaiEnabled(held) && WeaponHakiHelper.getPlayerHakiLevel(player) >= 4) mult += 0.18F;
        float out = base * mult;
        if (out < 8.0F) out = 8.0F;
        if (out > 5_500_000.0F) out = 5_500_000.0F;
        return out;
    }

    private static int getPhoenixRendIaiCutCount(EntityPlayerMP player) {
        int rank = HakiMasteryData.getTechniqueRank(player, "phoenix_rend");
        if (rank >= 3) return 6;
        if (rank >= 2) return 5;
        if (rank >= 1) return 4;
        return 3;
    }

    private static int performPhoenixRendCrossingCuts(EntityPlayerMP player, double startX, double startY, double startZ,
                                                      double endX, double endY, double endZ, double fx, double fz,
                                                      double rx, double rz, double width, float damage, int mode,
                                                      boolean scythe, boolean axe, int cutCount) {
        if (player == null || player.field_70170_p == null) return 0;
        if (cutCount < 1) cutCount = 1;
        if (cutCount > 6) cutCount = 6;
        int hits = 0;
        double center = (cutCount - 1) * 0.5D;
        double laneStep = Math.max(0.18D, width * 0.16D);
        float totalBudget = 0.86F + 0.07F * cutCount;
        if (mode >= 2) totalBudget += 0.06F;
        if (mode >= 3) totalBudget += 0.07F;
        if (totalBudget > 1.42F) totalBudget = 1.42F;
        float perCut = (damage * totalBudget) / cutCount;
        if (perCut < 3.0F) perCut = Math.min(damage, 3.0F);
        for (int i = 0; i < cutCount; i++) {
            double lane = (i - center) * laneStep;
            double weave = ((i % 2 == 0) ? 1.0D : -1.0D) * width * 0.10D;
            double yBias = (i - center) * 0.055D;
            float cutDamage = perCut * (i == 0 ? 1.12F : 0.96F);
            String type = cutCount >= 6 ? "hexhaki_crossing_six_paths" : "hexhaki_phoenix_iai";
            hits += damagePhoenixPath(player,
                    startX + rx * (lane - weave), startY + yBias, startZ + rz * (lane - weave),
                    endX - rx * (lane + weave), endY - yBias, endZ - rz * (lane + weave),
                    fx, fz, width * (0.54D + 0.035D * cutCount), cutDamage, mode, scythe, axe, type);
        }
        return hits;
    }

    private static int getPoundPhoenixStage(EntityPlayerMP player) {
        if (player == null) return 1;
        int rank = HakiMasteryData.getTechniqueRank(player, "pound_phoenix");
        int rankStage = 1;
        if (rank >= 3) rankStage = 4;
        else if (rank >= 2) rankStage = 3;
        else if (rank >= 1) rankStage = 2;

        long lifetime = Math.max(0L, HakiMasteryData.getTechniqueTotalExp(player, "pound_phoenix"));
        long adeptFloor = Math.max(0L, HakiMasteryData.getTechniqueLifetimeRequiredForRank(1));
        long masteredFloor = Math.max(0L, HakiMasteryData.getTechniqueLifetimeRequiredForRank(2));
        long perfectedFloor = Math.max(0L, HakiMasteryData.getTechniqueLifetimeRequiredForRank(3));
        long tierCost = getPoundPhoenixOvermasteryTierCost();
        int lifetimeStage = 1;
        if (lifetime >= perfectedFloor + tierCost * 2L) lifetimeStage = 6;
        else if (lifetime >= perfectedFloor + tierCost) lifetimeStage = 5;
        else if (lifetime >= perfectedFloor) lifetimeStage = 4;
        else if (lifetime >= masteredFloor) lifetimeStage = 3;
        else if (lifetime >= adeptFloor) lifetimeStage = 2;

        return Math.max(rankStage, lifetimeStage);
    }

    private static long getPoundPhoenixOvermasteryTierCost() {
        long novice = HakiMasteryData.getTechniqueExpRequiredForRank(0);
        long adept = HakiMasteryData.getTechniqueExpRequiredForRank(1);
        long mastered = HakiMasteryData.getTechniqueExpRequiredForRank(2);
        long average = Math.max(1L, (novice + adept + mastered) / 3L);
        return Math.max(1L, average);
    }

    private static String getPoundPhoenixStageName(int stage) {
        if (stage >= 6) return "1080 Pound Phoenix";
        if (stage == 5) return "720 Pound Phoenix";
        if (stage == 4) return "360 Pound Phoenix";
        if (stage == 3) return "108 Pound Phoenix";
        if (stage == 2) return "72 Pound Phoenix";
        return "36 Pound Phoenix";
    }

    private static double computePoundPhoenixRange(EntityPlayerMP player, ItemStack held, int mode, boolean scythe,
                                                   boolean axe, int stage) {
        double range = mode > 0 ? 24.0D : 20.0D;
        range += Math.max(0, stage - 1) * 2.25D;
        if (scythe) range -= 1.0D;
        if (axe) range -= 1.5D;
        if (mode >= 2) range += 1.25D;
        if (mode >= 3) range += 1.25D;
        if (scythe && isHakaiEnabled(held) && WeaponHakiHelper.getPlayerHakiLevel(player) >= 4) range += 1.0D;
        return range * TechniqueMasteryEffects.getRangeMultiplier(player, "pound_phoenix");
    }

}
