/*
 * Defines a food item that, once eaten, runs the normal food handling first. Then, when the
 * world's field_72995_K is false, it adds a fixed set of potion effects and plays a level-up
 * sound. On every call it also spawns enchantment-table and portal particles around the eater.
 * Each effect goes through addPotion, which skips any ID with no registered potion, and all
 * particle offsets draw from one shared static Random.
 */
package com.example.examplemod.item;

import com.example.examplemod.ExampleMod;

import java.util.List;
import java.util.Random;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemFood;
import net.minecraft.item.ItemStack;
import net.minecraft.potion.Potion;
import net.minecraft.potion.PotionEffect;
import net.minecraft.world.World;

public class ItemUselessDiamondFood extends ItemFood {

    /**
     * Shared by every call; only particle offsets and velocities draw from it.
     */
    private static final Random PARTICLE_RANDOM = new Random();

    public ItemUselessDiamondFood() {
        // In ItemFood's constructor order: 20 hunger points, a 20.0 saturation modifier, and not
        // wolf food.
        super(20, 20.0F, false);
        this.func_77655_b("cursed_diamond_food");
        this.func_111206_d("hexcolortext:cursed_diamond_food");
        this.func_77637_a(ExampleMod.USELESS_LEGACY_TAB);
        this.func_77848_i();
        this.func_77625_d(64);
    }

    @Override
    protected void func_77849_c(ItemStack stack, World world, EntityPlayer player) {
        // Super runs first, so the hunger and saturation set in the constructor are applied before
        // the extra effects.
        super.func_77849_c(stack, world, player);

        if (!world.field_72995_K) {
            applyOldCursedFoodEffects(player);

            world.func_72956_a(
                player,
                "random.levelup",
                0.75F,
                1.35F
            );
        }

        // Sits outside the field_72995_K check, so particles spawn on whichever side calls this
        // method, while effects and sound do not.
        spawnCursedFoodParticles(world, player);
    }

    /**
     * Durations are in ticks, e.g. 600 for Speed is 30 seconds at 20 ticks per second. Amplifiers
     * are zero-based, so 2 shows as level III.
     */
    private static void applyOldCursedFoodEffects(EntityPlayer player) {
        addPotion(player, 1, 600, 2);   // Speed
        addPotion(player, 3, 1200, 6);  // Haste
        addPotion(player, 5, 450, 7500);  // Strength
        addPotion(player, 10, 2100, 6); // Regeneration
        addPotion(player, 11, 1800, 8); // Resistance
        addPotion(player, 12, 1800, 5); // Fire Resistance
        addPotion(player, 13, 2200, 6); // Water Breathing
        addPotion(player, 13, 2500, 8); // Water Breathing
        addPotion(player, 21, 2500, 7); // Health Boost
        addPotion(player, 22, 1420, 6); // Absorption
    }

    private static void addPotion(EntityPlayer player, int potionId, int duration, int amplifier) {
        // Guards the index into the potion array: a negative ID, an ID past the end, or an empty
        // slot returns without adding anything, rather than throwing.
        if (potionId < 0 || potionId >= Potion.field_76425_a.length || Potion.field_76425_a[potionId] == null) return;
        player.func_70690_d(new PotionEffect(potionId, duration, amplifier));
    }

    private static void spawnCursedFoodParticles(World world, EntityPlayer player) {
        for (int i = 0; i < 28; i++) {
            // Offsets span -0.6 to 0.6 sideways and 0 to 1.6 upward from a base 0.35 above the
            // player. For example, nextDouble 0.75 gives ox = (0.75 - 0.5) * 1.2 = 0.3.
            double ox = (PARTICLE_RANDOM.nextDouble() - 0.5D) * 1.2D;
            double oy = PARTICLE_RANDOM.nextDouble() * 1.6D;
            double oz = (PARTICLE_RANDOM.nextDouble() - 0.5D) * 1.2D;

            // Velocities lie between -0.06 and 0.06 sideways and between 0 and 0.12 upward, so the
            // particles spread out and rise.
            double vx = (PARTICLE_RANDOM.nextDouble() - 0.5D) * 0.12D;
            double vy = PARTICLE_RANDOM.nextDouble() * 0.12D;
            double vz = (PARTICLE_RANDOM.nextDouble() - 0.5D) * 0.12D;

            world.func_72869_a(
                "enchantmenttable",
                player.field_70165_t + ox,
                player.field_70163_u + 0.35D + oy,
                player.field_70161_v + oz,
                vx,
                vy,
                vz
            );
        }

        // 18 portal particles in a tighter box, -0.5 to 0.5 sideways and 0.2 to 1.4 up, all given
        // the same upward velocity of 0.05.
        for (int i = 0; i < 18; i++) {
            double ox = (PARTICLE_RANDOM.nextDouble() - 0.5D) * 1.0D;
            double oy = PARTICLE_RANDOM.nextDouble() * 1.2D;
            double oz = (PARTICLE_RANDOM.nextDouble() - 0.5D) * 1.0D;

            world.func_72869_a(
                "portal",
                player.field_70165_t + ox,
                player.field_70163_u + 0.2D + oy,
                player.field_70161_v + oz,
                0.0D,
                0.05D,
                0.0D
            );
        }
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void func_77624_a(ItemStack stack, EntityPlayer player, List list, boolean advanced) {
        list.add("<shadow><grad #63F7FF #FFFFFF #A98BFF scroll=0.18>Edible cursed diamond-block power.</grad></shadow>");
        list.add("<grad #FFFFFF #76FFB8 #63F7FF scroll=0.14>Speed is toned down.</grad>");
    }
}
