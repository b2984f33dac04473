package com.example.examplemod.server;

import java.util.Locale;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.util.DamageSource;

/**
 * Server-side guard for orb effects that must only react to fall damage.
 *
 * Vanilla fall damage is usually DamageSource.fall.
 * Third-party systems sometimes use their own "fall"/"falldamage" source names or landing sources.
 */
public final class OrbDamageTriggerGuard {

    private OrbDamageTriggerGuard() {
    }

    /**
     * Checks for fall damage.
     * Accepts vanilla DamageSource.fall, common external fall names and fall-damage source classes
     * (but not falling-block or anvil classes). Generic landing names such as "genericfall" or
     * "jrmclanding" only count without attacker or projectile and with a fall distance above 2.5.
     */
    public static boolean isFallDamage(DamageSource source, EntityLivingBase entity) {
        if (source == null) return false;
        if (source == DamageSource.field_76379_h) return true;

        String name = "";
        try {
            name = source.func_76355_l();
        } catch (Throwable ignored) {
            try {
                name = source.field_76373_n;
            } catch (Throwable ignoredToo) {
            }
        }
        String n = normalize(name);
        if (!"fall".equals(n) && !"falldamage".equals(n) && !"jrmcfall".equals(n) && !"dbcfall".equals(n)) {
            String cls = source.getClass().getName().toLowerCase(java.util.Locale.ROOT);
            if (cls.indexOf("fallingblock") < 0 && cls.indexOf("anvil") < 0
                    && cls.indexOf("falldamage") >= 0) return true;
            // Generic landing names count only without attacker or projectile and after a real fall distance.
            if (("genericfall".equals(n) || "jrmclanding".equals(n) || "dbclanding".equals(n)) && entity != null) {
                Entity attacker = null;
                Entity projectile = null;
                try { attacker = source.func_76346_g(); } catch (Throwable ignored) { }
                try { projectile = source.func_76364_f(); } catch (Throwable ignored) { }
                return attacker == null && projectile == null && entity.field_70143_R > 2.5F;
            }
            return false;
        }
        return true;
    }

    private static String normalize(String raw) {
        if (raw == null) return "";
        return raw.trim().toLowerCase(java.util.Locale.ROOT).replace("_", "").replace("-", "").replace(" ", "");
    }
}
