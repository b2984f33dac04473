/*
 * Defines a food item whose behavior comes entirely from constructor arguments. Eating ends in
 * func_77654_b, whose super call consumes one item and calls func_77849_c. That hook applies the
 * configured EffectSpec list and the optional mystery roll and plays a sound on the server, and it
 * spawns particles on both sides. An instantUse item finishes on right-click without the eating
 * delay, and a returnBucket item hands back an empty bucket afterwards.
 */
package com.example.examplemod.item;

import com.example.examplemod.ExampleMod;

import java.util.List;
import java.util.Random;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.init.Items;
import net.minecraft.item.ItemFood;
import net.minecraft.item.ItemStack;
import net.minecraft.potion.Potion;
import net.minecraft.potion.PotionEffect;
import net.minecraft.world.World;

public class ItemLegacyFood extends ItemFood {

    /**
     * Particles use this shared Random rather than the world's, so particle spread does not
     * advance the world random used for effects and sound pitch.
     */
    private static final Random PARTICLE_RANDOM = new Random();
    private final String id;
    private final String tooltip;
    private final EffectSpec[] effects;
    private final boolean returnBucket;
    private final boolean mysteryRoll;
    private final String particle;
    private final boolean instantUse;

    public ItemLegacyFood(String id,
                          int healAmount,
                          float saturationModifier,
                          String tooltip,
                          String particle,
                          boolean alwaysEdible,
                          boolean returnBucket,
                          boolean mysteryRoll,
                          EffectSpec[] effects) {
        // Same as the full constructor with instantUse false.
        this(id, healAmount, saturationModifier, tooltip, particle, alwaysEdible, returnBucket, mysteryRoll, effects, false);
    }

    public ItemLegacyFood(String id,
                          int healAmount,
                          float saturationModifier,
                          String tooltip,
                          String particle,
                          boolean alwaysEdible,
                          boolean returnBucket,
                          boolean mysteryRoll,
                          EffectSpec[] effects,
                          boolean instantUse) {
        // The false argument marks the food as not wolf food.
        super(healAmount, saturationModifier, false);
        this.id = id;
        this.tooltip = tooltip;
        // A null effects array becomes empty and a null particle becomes happyVillager, so
        // applyEffects and spawnParticles never see null here.
        this.effects = effects == null ? new EffectSpec[0] : effects;
        this.returnBucket = returnBucket;
        this.mysteryRoll = mysteryRoll;
        this.particle = particle == null ? "happyVillager" : particle;
        this.instantUse = instantUse;
        this.func_77655_b(id);
        this.func_111206_d("hexcolortext:legacy_food/" + id);
        this.func_77637_a(ExampleMod.USELESS_LEGACY_TAB);
        this.func_77625_d(64);
        // alwaysEdible lets the food be eaten even when hunger is full.
        if (alwaysEdible) {
            this.func_77848_i();
        }
    }

    public ItemStack func_77659_a(ItemStack stack, World world, EntityPlayer player) {
        // With instantUse the right-click finishes eating at once instead of starting the use
        // timer; a null stack or player takes the normal path.
        if (this.instantUse && stack != null && player != null) {
            return this.func_77654_b(stack, world, player);
        }
        return super.func_77659_a(stack, world, player);
    }

    public ItemStack func_77654_b(ItemStack stack, World world, EntityPlayer player) {
        // super shrinks the stack and applies food and effects first, so the bucket logic sees
        // what remains of the stack.
        ItemStack result = super.func_77654_b(stack, world, player);
        if (!world.field_72995_K && this.returnBucket) {
            ItemStack bucket = new ItemStack(Items.field_151133_ar);
            // When the last item was eaten, the bucket replaces the emptied stack in hand;
            // otherwise it goes into the inventory, or is dropped when the inventory is full.
            if (result == null || result.field_77994_a <= 0) {
                return bucket;
            }
            if (!player.field_71071_by.func_70441_a(bucket)) {
                player.func_71019_a(bucket, false);
            }
        }
        return result;
    }

    protected void func_77849_c(ItemStack stack, World world, EntityPlayer player) {
        super.func_77849_c(stack, world, player);
        // Effects and sound run only on the server; the pitch ranges from 0.92 to just under 1.14
        // at volume 0.55.
        if (!world.field_72995_K) {
            applyEffects(player, world.field_73012_v);
            world.func_72956_a(player, getEatSound(), 0.55F, 0.92F + world.field_73012_v.nextFloat() * 0.22F);
        }
        // Particles run on both sides, unlike the effects above.
        spawnParticles(world, player);
    }

    /**
     * The drink items use the drink sound and two named foods the burp sound; every other id uses
     * the eating sound.
     */
    private String getEatSound() {
        if ("piss_bucket".equals(this.id) || "potion_of_bullshit".equals(this.id)) {
            return "random.drink";
        }
        if ("dorite_taco_cool_ranch".equals(this.id) || "legendary_meme_food".equals(this.id)) {
            return "random.burp";
        }
        return "random.eat";
    }

    private void applyEffects(EntityPlayer player, Random random) {
        for (int i = 0; i < this.effects.length; i++) {
            EffectSpec effect = this.effects[i];
            if (effect != null) {
                effect.apply(player, random);
            }
        }
        // The mystery roll makes 1 or 2 picks, each drawn uniformly from seven specs with
        // replacement, so the same spec can be picked twice; the last two apply only with 35% and
        // 25% chance.
        if (this.mysteryRoll) {
            EffectSpec[] mystery = new EffectSpec[] {
                    new EffectSpec(1, 220, 0, 1.0F),
                    new EffectSpec(3, 220, 0, 1.0F),
                    new EffectSpec(5, 160, 0, 1.0F),
                    new EffectSpec(10, 180, 0, 1.0F),
                    new EffectSpec(11, 160, 0, 1.0F),
                    new EffectSpec(9, 120, 0, 0.35F),
                    new EffectSpec(17, 120, 0, 0.25F)
            };
            int rolls = 1 + random.nextInt(2);
            for (int i = 0; i < rolls; i++) {
                mystery[random.nextInt(mystery.length)].apply(player, random);
            }
        }
    }

    private void spawnParticles(World world, EntityPlayer player) {
        // The legendary food spawns 18 particles and all others 10; x and z offsets fall within
        // 0.4 of the player, y lies 0.35 to 1.45 above the player position, and each particle
        // drifts upward at 0.03.
        int count = "legendary_meme_food".equals(this.id) ? 18 : 10;
        for (int i = 0; i < count; i++) {
            double ox = (PARTICLE_RANDOM.nextDouble() - 0.5D) * 0.8D;
            double oy = PARTICLE_RANDOM.nextDouble() * 1.1D;
            double oz = (PARTICLE_RANDOM.nextDouble() - 0.5D) * 0.8D;
            world.func_72869_a(this.particle,
                    player.field_70165_t + ox,
                    player.field_70163_u + 0.35D + oy,
                    player.field_70161_v + oz,
                    0.0D,
                    0.03D,
                    0.0D);
        }
    }

    /**
     * A null or empty tooltip is skipped; the extra lines flag the bucket return and the mystery
     * roll.
     */
    public void func_77624_a(ItemStack stack, EntityPlayer player, List list, boolean advanced) {
        if (this.tooltip != null && this.tooltip.length() > 0) {
            list.add(this.tooltip);
        }
        if (this.returnBucket) {
            list.add("\u00a77Returns an empty bucket.");
        }
        if (this.mysteryRoll) {
            list.add("\u00a77Rolls a random tiny potion effect.");
        }
    }

    /**
     * One potion effect with a duration, an amplifier and a chance of applying from 0 to 1.
     */
    public static final class EffectSpec {
        private final int potionId;
        private final int duration;
        private final int amplifier;
        private final float chance;

        public EffectSpec(int potionId, int duration, int amplifier, float chance) {
            this.potionId = potionId;
            this.duration = duration;
            this.amplifier = amplifier;
            this.chance = chance;
        }

        private void apply(EntityPlayer player, Random random) {
            // Ids outside the potion table, or pointing at an empty entry, are skipped instead of
            // failing.
            if (this.potionId < 0 || this.potionId >= Potion.field_76425_a.length) {
                return;
            }
            if (Potion.field_76425_a[this.potionId] == null) {
                return;
            }
            // A chance of 1 or more always applies; below that the effect applies when nextFloat
            // is at most the chance, so 0.25 lets about a quarter of attempts through.
            if (this.chance < 1.0F && random.nextFloat() > this.chance) {
                return;
            }
            player.func_70690_d(new PotionEffect(this.potionId, this.duration, this.amplifier));
        }
    }
}
