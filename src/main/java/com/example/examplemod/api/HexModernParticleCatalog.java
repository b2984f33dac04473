/*
 * Maps particle names, written in many spellings, onto a fixed catalog of particle ids and texture
 * ids, and tells which texture frame a particle shows at a given age. A static initializer fills
 * two validity sets, the alias map and the frame map from the parallel string arrays; afterwards
 * the public methods only read these tables. Every lookup goes through resolve, which first
 * normalises the input with sanitizeTextureId and accepts it when it names a particle, a texture
 * or a frame entry directly. Only when nothing matches directly does it consult the aliases, using
 * the letters-and-digits key built by aliasKey. frameCount, textureFrame and
 * particleFrameTextureIds build on resolve and fall back to a single frame or the glow texture
 * when a name is unknown.
 */
package com.example.examplemod.api;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Table of modern particle names, particle texture ids, legacy aliases and
 * the texture frame sequence used for each particle.
 */
public final class HexModernParticleCatalog {
    /**
     * Texture names accepted by hasTexture and by the final membership check in textureFrame, so a
     * frame name in FRAME_TEXTURE_SEQUENCES that is missing here comes back from textureFrame as
     * glow. Order has no effect on lookups because the entries go into a HashSet, but textureIds
     * hands out a copy in this order.
     */
    private static final String[] TEXTURE_IDS = new String[] {
            "angry", "big_smoke_0", "big_smoke_1", "big_smoke_10", "big_smoke_11",
            "big_smoke_2", "big_smoke_3", "big_smoke_4", "big_smoke_5", "big_smoke_6",
            "big_smoke_7", "big_smoke_8", "big_smoke_9", "bubble", "bubble_pop_0",
            "bubble_pop_1", "bubble_pop_2", "bubble_pop_3", "bubble_pop_4", "cherry_0",
            "cherry_1", "cherry_10", "cherry_11", "cherry_2", "cherry_3",
            "cherry_4", "cherry_5", "cherry_6", "cherry_7", "cherry_8",
            "cherry_9", "copper_fire_flame", "critical_hit", "damage", "drip_fall",
            "drip_hang", "drip_land", "effect_0", "effect_1", "effect_2",
            "effect_3", "effect_4", "effect_5", "effect_6", "effect_7",
            "enchanted_hit", "explosion_0", "explosion_1", "explosion_10", "explosion_11",
            "explosion_12", "explosion_13", "explosion_14", "explosion_15", "explosion_2",
            "explosion_3", "explosion_4", "explosion_5", "explosion_6", "explosion_7",
            "explosion_8", "explosion_9", "firefly", "flame", "flash",
            "generic_0", "generic_1", "generic_2", "generic_3", "generic_4",
            "generic_5", "generic_6", "generic_7", "glint", "glitter_0",
            "glitter_1", "glitter_2", "glitter_3", "glitter_4", "glitter_5",
            "glitter_6", "glitter_7", "glow", "goldheart_0", "goldheart_1",
            "goldheart_2", "gust_0", "gust_1", "gust_10", "gust_11",
            "gust_2", "gust_3", "gust_4", "gust_5", "gust_6",
            "gust_7", "gust_8", "gust_9", "heart", "infested",
            "lava", "leaf_0", "leaf_1", "leaf_10", "leaf_11",
            "leaf_2", "leaf_3", "leaf_4", "leaf_5", "leaf_6",
            "leaf_7", "leaf_8", "leaf_9", "nautilus", "note",
            "ominous_spawning", "pale_oak_0", "pale_oak_1", "pale_oak_10", "pale_oak_11",
            "pale_oak_2", "pale_oak_3", "pale_oak_4", "pale_oak_5", "pale_oak_6",
            "pale_oak_7", "pale_oak_8", "pale_oak_9", "raid_omen", "sculk_charge_0",
            "sculk_charge_1", "sculk_charge_2", "sculk_charge_3", "sculk_charge_4", "sculk_charge_5",
            "sculk_charge_6", "sculk_charge_pop_0", "sculk_charge_pop_1", "sculk_charge_pop_2", "sculk_charge_pop_3",
            "sculk_soul_0", "sculk_soul_1", "sculk_soul_10", "sculk_soul_2", "sculk_soul_3",
            "sculk_soul_4", "sculk_soul_5", "sculk_soul_6", "sculk_soul_7", "sculk_soul_8",
            "sculk_soul_9", "sga_a", "sga_b", "sga_c", "sga_d",
            "sga_e", "sga_f", "sga_g", "sga_h", "sga_i",
            "sga_j", "sga_k", "sga_l", "sga_m", "sga_n",
            "sga_o", "sga_p", "sga_q", "sga_r", "sga_s",
            "sga_t", "sga_u", "sga_v", "sga_w", "sga_x",
            "sga_y", "sga_z", "shriek", "small_gust_0", "small_gust_1",
            "small_gust_2", "small_gust_3", "small_gust_4", "small_gust_5", "small_gust_6",
            "sonic_boom_0", "sonic_boom_1", "sonic_boom_10", "sonic_boom_11", "sonic_boom_12",
            "sonic_boom_13", "sonic_boom_14", "sonic_boom_15", "sonic_boom_2", "sonic_boom_3",
            "sonic_boom_4", "sonic_boom_5", "sonic_boom_6", "sonic_boom_7", "sonic_boom_8",
            "sonic_boom_9", "soul_0", "soul_1", "soul_10", "soul_2",
            "soul_3", "soul_4", "soul_5", "soul_6", "soul_7",
            "soul_8", "soul_9", "soul_fire_flame", "spark_0", "spark_1",
            "spark_2", "spark_3", "spark_4", "spark_5", "spark_6",
            "spark_7", "spell_0", "spell_1", "spell_2", "spell_3",
            "spell_4", "spell_5", "spell_6", "spell_7", "splash_0",
            "splash_1", "splash_2", "splash_3", "sweep_0", "sweep_1",
            "sweep_2", "sweep_3", "sweep_4", "sweep_5", "sweep_6",
            "sweep_7", "trial_omen", "trial_spawner_detection_0", "trial_spawner_detection_1", "trial_spawner_detection_2",
            "trial_spawner_detection_3", "trial_spawner_detection_4", "trial_spawner_detection_ominous_0", "trial_spawner_detection_ominous_1", "trial_spawner_detection_ominous_2",
            "trial_spawner_detection_ominous_3", "trial_spawner_detection_ominous_4", "vault_connection", "vibration"
    };
    /**
     * Particle names that resolve accepts directly after sanitizing, before any alias is
     * consulted; particleIds returns a copy in this order. Because direct matches win, an alias
     * registered later for one of these exact names, such as "leaf", is never reached by that
     * spelling.
     */
    private static final String[] PARTICLE_IDS = new String[] {
            "ambient_entity_effect",
            "angry",
            "angry_villager",
            "ash",
            "big_smoke",
            "bubble",
            "bubble_column_up",
            "bubble_pop",
            "campfire_cosy_smoke",
            "campfire_signal_smoke",
            "cherry",
            "cherry_leaves",
            "cloud",
            "composter",
            "copper_fire_flame",
            "crimson_spore",
            "crit",
            "critical_hit",
            "current_down",
            "damage",
            "damage_indicator",
            "dolphin",
            "dragon_breath",
            "drip_fall",
            "drip_hang",
            "drip_land",
            "dripping_dripstone_lava",
            "dripping_dripstone_water",
            "dripping_honey",
            "dripping_lava",
            "dripping_obsidian_tear",
            "dripping_water",
            "dust",
            "dust_color_transition",
            "dust_plume",
            "effect",
            "egg_crack",
            "electric_spark",
            "enchant",
            "enchanted_hit",
            "end_rod",
            "entity_effect",
            "explosion",
            "falling_dripstone_lava",
            "falling_dripstone_water",
            "falling_dust",
            "falling_honey",
            "falling_lava",
            "falling_nectar",
            "falling_obsidian_tear",
            "falling_spore_blossom",
            "falling_water",
            "firefly",
            "firework",
            "fishing",
            "flame",
            "flash",
            "generic",
            "glint",
            "glitter",
            "glow",
            "glow_squid_ink",
            "goldheart",
            "gust",
            "happy_villager",
            "heart",
            "infested",
            "instant_effect",
            "landing_honey",
            "landing_lava",
            "landing_obsidian_tear",
            "large_smoke",
            "lava",
            "leaf",
            "mycelium",
            "nautilus",
            "note",
            "ominous_spawning",
            "pale_oak",
            "pale_oak_leaves",
            "pause_mob_growth",
            "poof",
            "portal",
            "raid_omen",
            "rain",
            "reset_mob_growth",
            "reverse_portal",
            "scrape",
            "sculk_charge",
            "sculk_charge_pop",
            "sculk_soul",
            "sga_a",
            "sga_b",
            "sga_c",
            "sga_d",
            "sga_e",
            "sga_f",
            "sga_g",
            "sga_h",
            "sga_i",
            "sga_j",
            "sga_k",
            "sga_l",
            "sga_m",
            "sga_n",
            "sga_o",
            "sga_p",
            "sga_q",
            "sga_r",
            "sga_s",
            "sga_t",
            "sga_u",
            "sga_v",
            "sga_w",
            "sga_x",
            "sga_y",
            "sga_z",
            "shriek",
            "small_flame",
            "small_gust",
            "smoke",
            "sneeze",
            "snowflake",
            "sonic_boom",
            "soul",
            "soul_fire_flame",
            "spark",
            "spell",
            "spit",
            "splash",
            "spore_blossom_air",
            "squid_ink",
            "sweep",
            "sweep_attack",
            "tinted_leaves",
            "totem_of_undying",
            "trail",
            "trial_omen",
            "trial_spawner_detection",
            "trial_spawner_detection_ominous",
            "underwater",
            "vault_connection",
            "vibration",
            "warped_spore",
            "wax_off",
            "wax_on",
            "white_ash",
            "white_smoke",
            "witch"
    };
    /**
     * Keys of FRAME_MAP, matched by index with FRAME_TEXTURE_SEQUENCES, which holds the
     * '|'-separated frame names for each entry. Names here are also accepted directly by resolve
     * through FRAME_MAP.containsKey.
     */
    private static final String[] FRAME_PARTICLE_IDS = new String[] {
            "ambient_entity_effect",
            "angry",
            "angry_villager",
            "ash",
            "big_smoke",
            "bubble",
            "bubble_column_up",
            "bubble_pop",
            "campfire_cosy_smoke",
            "campfire_signal_smoke",
            "cherry",
            "cherry_leaves",
            "cloud",
            "composter",
            "copper_fire_flame",
            "crimson_spore",
            "crit",
            "critical_hit",
            "current_down",
            "damage",
            "damage_indicator",
            "dolphin",
            "dragon_breath",
            "drip_fall",
            "drip_hang",
            "drip_land",
            "dripping_dripstone_lava",
            "dripping_dripstone_water",
            "dripping_honey",
            "dripping_lava",
            "dripping_obsidian_tear",
            "dripping_water",
            "dust",
            "dust_color_transition",
            "dust_plume",
            "effect",
            "egg_crack",
            "electric_spark",
            "enchant",
            "enchanted_hit",
            "end_rod",
            "entity_effect",
            "explosion",
            "falling_dripstone_lava",
            "falling_dripstone_water",
            "falling_dust",
            "falling_honey",
            "falling_lava",
            "falling_nectar",
            "falling_obsidian_tear",
            "falling_spore_blossom",
            "falling_water",
            "firefly",
            "firework",
            "fishing",
            "flame",
            "flash",
            "generic",
            "glint",
            "glitter",
            "glow",
            "glow_squid_ink",
            "goldheart",
            "gust",
            "happy_villager",
            "heart",
            "infested",
            "instant_effect",
            "landing_honey",
            "landing_lava",
            "landing_obsidian_tear",
            "large_smoke",
            "lava",
            "leaf",
            "mycelium",
            "nautilus",
            "note",
            "ominous_spawning",
            "pale_oak",
            "pale_oak_leaves",
            "pause_mob_growth",
            "poof",
            "portal",
            "raid_omen",
            "rain",
            "reset_mob_growth",
            "reverse_portal",
            "scrape",
            "sculk_charge",
            "sculk_charge_pop",
            "sculk_soul",
            "sga_a",
            "sga_b",
            "sga_c",
            "sga_d",
            "sga_e",
            "sga_f",
            "sga_g",
            "sga_h",
            "sga_i",
            "sga_j",
            "sga_k",
            "sga_l",
            "sga_m",
            "sga_n",
            "sga_o",
            "sga_p",
            "sga_q",
            "sga_r",
            "sga_s",
            "sga_t",
            "sga_u",
            "sga_v",
            "sga_w",
            "sga_x",
            "sga_y",
            "sga_z",
            "shriek",
            "small_flame",
            "small_gust",
            "smoke",
            "sneeze",
            "snowflake",
            "sonic_boom",
            "soul",
            "soul_fire_flame",
            "spark",
            "spell",
            "spit",
            "splash",
            "spore_blossom_air",
            "squid_ink",
            "sweep",
            "sweep_attack",
            "tinted_leaves",
            "totem_of_undying",
            "trail",
            "trial_omen",
            "trial_spawner_detection",
            "trial_spawner_detection_ominous",
            "underwater",
            "vault_connection",
            "vibration",
            "warped_spore",
            "wax_off",
            "wax_on",
            "white_ash",
            "white_smoke",
            "witch"
    };
    // Parallel to FRAME_PARTICLE_IDS; frames are separated by '|'.
    private static final String[] FRAME_TEXTURE_SEQUENCES = new String[] {
            "effect_7|effect_6|effect_5|effect_4|effect_3|effect_2|effect_1|effect_0",
            "angry",
            "angry",
            "generic_0",
            "big_smoke_0|big_smoke_1|big_smoke_2|big_smoke_3|big_smoke_4|big_smoke_5|big_smoke_6|big_smoke_7|big_smoke_8|big_smoke_9|big_smoke_10|big_smoke_11",
            "bubble",
            "bubble",
            "bubble_pop_0|bubble_pop_1|bubble_pop_2|bubble_pop_3|bubble_pop_4",
            "big_smoke_0|big_smoke_1|big_smoke_2|big_smoke_3|big_smoke_4|big_smoke_5|big_smoke_6|big_smoke_7|big_smoke_8|big_smoke_9|big_smoke_10|big_smoke_11",
            "big_smoke_0|big_smoke_1|big_smoke_2|big_smoke_3|big_smoke_4|big_smoke_5|big_smoke_6|big_smoke_7|big_smoke_8|big_smoke_9|big_smoke_10|big_smoke_11",
            "cherry_0|cherry_1|cherry_2|cherry_3|cherry_4|cherry_5|cherry_6|cherry_7|cherry_8|cherry_9|cherry_10|cherry_11",
            "cherry_0|cherry_1|cherry_2|cherry_3|cherry_4|cherry_5|cherry_6|cherry_7|cherry_8|cherry_9|cherry_10|cherry_11",
            "generic_7|generic_6|generic_5|generic_4|generic_3|generic_2|generic_1|generic_0",
            "glint",
            "copper_fire_flame",
            "generic_0",
            "critical_hit",
            "critical_hit",
            "bubble",
            "damage",
            "damage",
            "generic_0",
            "generic_5|generic_6|generic_7",
            "drip_fall",
            "drip_hang",
            "drip_land",
            "drip_hang",
            "drip_hang",
            "drip_hang",
            "drip_hang",
            "drip_hang",
            "drip_hang",
            "generic_7|generic_6|generic_5|generic_4|generic_3|generic_2|generic_1|generic_0",
            "generic_7|generic_6|generic_5|generic_4|generic_3|generic_2|generic_1|generic_0",
            "generic_7|generic_6|generic_5|generic_4|generic_3|generic_2|generic_1|generic_0",
            "effect_7|effect_6|effect_5|effect_4|effect_3|effect_2|effect_1|effect_0",
            "glint",
            "glow",
            "sga_a|sga_b|sga_c|sga_d|sga_e|sga_f|sga_g|sga_h|sga_i|sga_j|sga_k|sga_l|sga_m|sga_n|sga_o|sga_p|sga_q|sga_r|sga_s|sga_t|sga_u|sga_v|sga_w|sga_x|sga_y|sga_z",
            "enchanted_hit",
            "glitter_7|glitter_6|glitter_5|glitter_4|glitter_3|glitter_2|glitter_1|glitter_0",
            "effect_7|effect_6|effect_5|effect_4|effect_3|effect_2|effect_1|effect_0",
            "explosion_0|explosion_1|explosion_2|explosion_3|explosion_4|explosion_5|explosion_6|explosion_7|explosion_8|explosion_9|explosion_10|explosion_11|explosion_12|explosion_13|explosion_14|explosion_15",
            "drip_fall",
            "drip_fall",
            "generic_7|generic_6|generic_5|generic_4|generic_3|generic_2|generic_1|generic_0",
            "drip_fall",
            "drip_fall",
            "drip_fall",
            "drip_fall",
            "drip_fall",
            "drip_fall",
            "firefly",
            "spark_7|spark_6|spark_5|spark_4|spark_3|spark_2|spark_1|spark_0",
            "splash_0|splash_1|splash_2|splash_3",
            "flame",
            "flash",
            "generic_0|generic_1|generic_2|generic_3|generic_4|generic_5|generic_6|generic_7",
            "glint",
            "glitter_0|glitter_1|glitter_2|glitter_3|glitter_4|glitter_5|glitter_6|glitter_7",
            "glow",
            "generic_7|generic_6|generic_5|generic_4|generic_3|generic_2|generic_1|generic_0",
            "goldheart_0|goldheart_1|goldheart_2",
            "gust_0|gust_1|gust_2|gust_3|gust_4|gust_5|gust_6|gust_7|gust_8|gust_9|gust_10|gust_11",
            "glint",
            "heart",
            "infested",
            "spell_7|spell_6|spell_5|spell_4|spell_3|spell_2|spell_1|spell_0",
            "drip_land",
            "drip_land",
            "drip_land",
            "generic_7|generic_6|generic_5|generic_4|generic_3|generic_2|generic_1|generic_0",
            "lava",
            "leaf_0|leaf_1|leaf_2|leaf_3|leaf_4|leaf_5|leaf_6|leaf_7|leaf_8|leaf_9|leaf_10|leaf_11",
            "generic_0",
            "nautilus",
            "note",
            "ominous_spawning",
            "pale_oak_0|pale_oak_1|pale_oak_2|pale_oak_3|pale_oak_4|pale_oak_5|pale_oak_6|pale_oak_7|pale_oak_8|pale_oak_9|pale_oak_10|pale_oak_11",
            "pale_oak_0|pale_oak_1|pale_oak_2|pale_oak_3|pale_oak_4|pale_oak_5|pale_oak_6|pale_oak_7|pale_oak_8|pale_oak_9|pale_oak_10|pale_oak_11",
            "glint",
            "generic_7|generic_6|generic_5|generic_4|generic_3|generic_2|generic_1|generic_0",
            "generic_0|generic_1|generic_2|generic_3|generic_4|generic_5|generic_6|generic_7",
            "raid_omen",
            "splash_0|splash_1|splash_2|splash_3",
            "glint",
            "generic_0|generic_1|generic_2|generic_3|generic_4|generic_5|generic_6|generic_7",
            "glow",
            "sculk_charge_0|sculk_charge_1|sculk_charge_2|sculk_charge_3|sculk_charge_4|sculk_charge_5|sculk_charge_6",
            "sculk_charge_pop_0|sculk_charge_pop_1|sculk_charge_pop_2|sculk_charge_pop_3",
            "sculk_soul_0|sculk_soul_1|sculk_soul_2|sculk_soul_3|sculk_soul_4|sculk_soul_5|sculk_soul_6|sculk_soul_7|sculk_soul_8|sculk_soul_9|sculk_soul_10",
            "sga_a",
            "sga_b",
            "sga_c",
            "sga_d",
            "sga_e",
            "sga_f",
            "sga_g",
            "sga_h",
            "sga_i",
            "sga_j",
            "sga_k",
            "sga_l",
            "sga_m",
            "sga_n",
            "sga_o",
            "sga_p",
            "sga_q",
            "sga_r",
            "sga_s",
            "sga_t",
            "sga_u",
            "sga_v",
            "sga_w",
            "sga_x",
            "sga_y",
            "sga_z",
            "shriek",
            "flame",
            "small_gust_0|small_gust_1|small_gust_2|small_gust_3|small_gust_4|small_gust_5|small_gust_6",
            "generic_7|generic_6|generic_5|generic_4|generic_3|generic_2|generic_1|generic_0",
            "generic_7|generic_6|generic_5|generic_4|generic_3|generic_2|generic_1|generic_0",
            "generic_7|generic_6|generic_5|generic_4|generic_3|generic_2|generic_1|generic_0",
            "sonic_boom_0|sonic_boom_1|sonic_boom_2|sonic_boom_3|sonic_boom_4|sonic_boom_5|sonic_boom_6|sonic_boom_7|sonic_boom_8|sonic_boom_9|sonic_boom_10|sonic_boom_11|sonic_boom_12|sonic_boom_13|sonic_boom_14|sonic_boom_15",
            "soul_0|soul_1|soul_2|soul_3|soul_4|soul_5|soul_6|soul_7|soul_8|soul_9|soul_10",
            "soul_fire_flame",
            "spark_0|spark_1|spark_2|spark_3|spark_4|spark_5|spark_6|spark_7",
            "spell_0|spell_1|spell_2|spell_3|spell_4|spell_5|spell_6|spell_7",
            "generic_7|generic_6|generic_5|generic_4|generic_3|generic_2|generic_1|generic_0",
            "splash_0|splash_1|splash_2|splash_3",
            "drip_fall",
            "generic_7|generic_6|generic_5|generic_4|generic_3|generic_2|generic_1|generic_0",
            "sweep_0|sweep_1|sweep_2|sweep_3|sweep_4|sweep_5|sweep_6|sweep_7",
            "sweep_0|sweep_1|sweep_2|sweep_3|sweep_4|sweep_5|sweep_6|sweep_7",
            "leaf_0|leaf_1|leaf_2|leaf_3|leaf_4|leaf_5|leaf_6|leaf_7|leaf_8|leaf_9|leaf_10|leaf_11",
            "glitter_7|glitter_6|glitter_5|glitter_4|glitter_3|glitter_2|glitter_1|glitter_0",
            "generic_0",
            "trial_omen",
            "trial_spawner_detection_0|trial_spawner_detection_1|trial_spawner_detection_2|trial_spawner_detection_3|trial_spawner_detection_4",
            "trial_spawner_detection_ominous_0|trial_spawner_detection_ominous_1|trial_spawner_detection_ominous_2|trial_spawner_detection_ominous_3|trial_spawner_detection_ominous_4",
            "generic_0",
            "vault_connection",
            "vibration",
            "generic_0",
            "glow",
            "glow",
            "generic_0",
            "generic_7|generic_6|generic_5|generic_4|generic_3|generic_2|generic_1|generic_0",
            "spell_7|spell_6|spell_5|spell_4|spell_3|spell_2|spell_1|spell_0"
    };
    /**
     * Served only by animatedParticleIds, as a copy; resolve and the frame lookups in this class
     * read FRAME_MAP instead.
     */
    private static final String[] ANIMATED_IDS = new String[] {
            "ambient_entity_effect",
            "big_smoke",
            "bubble_pop",
            "campfire_cosy_smoke",
            "campfire_signal_smoke",
            "cherry",
            "cherry_leaves",
            "cloud",
            "dragon_breath",
            "dust",
            "dust_color_transition",
            "dust_plume",
            "effect",
            "enchant",
            "end_rod",
            "entity_effect",
            "explosion",
            "falling_dust",
            "firework",
            "fishing",
            "generic",
            "glitter",
            "glow_squid_ink",
            "goldheart",
            "gust",
            "instant_effect",
            "large_smoke",
            "leaf",
            "pale_oak",
            "pale_oak_leaves",
            "poof",
            "portal",
            "rain",
            "reverse_portal",
            "sculk_charge",
            "sculk_charge_pop",
            "sculk_soul",
            "small_gust",
            "smoke",
            "sneeze",
            "snowflake",
            "sonic_boom",
            "soul",
            "spark",
            "spell",
            "spit",
            "splash",
            "squid_ink",
            "sweep",
            "sweep_attack",
            "tinted_leaves",
            "totem_of_undying",
            "trial_spawner_detection",
            "trial_spawner_detection_ominous",
            "white_smoke",
            "witch"
    };
    /**
     * One count per entry of ANIMATED_IDS, matched by index (both hold 56 entries); for example
     * enchant sits at index 13 with 26, the length of its sga_a to sga_z sequence in
     * FRAME_TEXTURE_SEQUENCES.
     */
    private static final int[] ANIMATED_FRAMES = new int[] {
            8,
            12,
            5,
            12,
            12,
            12,
            12,
            8,
            3,
            8,
            8,
            8,
            8,
            26,
            8,
            8,
            16,
            8,
            8,
            4,
            8,
            8,
            8,
            3,
            12,
            8,
            8,
            12,
            12,
            12,
            8,
            8,
            4,
            8,
            7,
            4,
            11,
            7,
            8,
            8,
            8,
            16,
            11,
            8,
            8,
            8,
            4,
            8,
            8,
            8,
            12,
            8,
            5,
            5,
            8,
            8
    };
    /**
     * Filled once from TEXTURE_IDS in the static block; hasTexture, resolve and textureFrame read
     * it.
     */
    private static final Set<String> TEXTURE_VALID = new HashSet<String>();
    /**
     * Filled once from PARTICLE_IDS; resolve checks it before any alias.
     */
    private static final Set<String> PARTICLE_VALID = new HashSet<String>();
    /**
     * Keys come from aliasKey, so they hold only lower-case letters and digits; values are
     * sanitized target ids. A later put for the same key replaces the earlier one, which is why
     * the order of the static block matters.
     */
    private static final Map<String, String> ALIASES = new HashMap<String, String>();
    /**
     * Particle id to its frame texture names in playback order; every value has at least one entry
     * because splitSequence never returns an empty array.
     */
    private static final Map<String, String[]> FRAME_MAP = new HashMap<String, String[]>();

    static {
        // This block comes after the four collection fields, and static initialisers run in
        // textual order; placed above them, it would call add and put on null fields. Each texture
        // is registered as a valid id and as its own alias. A spelling such as "BigSmoke0"
        // sanitizes to the unlisted "bigsmoke0" but still reaches big_smoke_0 through the alias
        // key "bigsmoke0".
        for (int i = 0; i < TEXTURE_IDS.length; i++) {
            TEXTURE_VALID.add(TEXTURE_IDS[i]);
            addAlias(TEXTURE_IDS[i], TEXTURE_IDS[i]);
        }
        // Particles register the same way; where a particle and a texture share a name, such as
        // "angry", both loops write the same alias entry.
        for (int i = 0; i < PARTICLE_IDS.length; i++) {
            PARTICLE_VALID.add(PARTICLE_IDS[i]);
            addAlias(PARTICLE_IDS[i], PARTICLE_IDS[i]);
        }
        // FRAME_MAP is built by index, so entry i of FRAME_TEXTURE_SEQUENCES must describe entry i
        // of FRAME_PARTICLE_IDS. A shorter sequence array throws ArrayIndexOutOfBoundsException
        // while the class initialises, and extra sequences past the end are ignored. Example:
        // bubble_pop at index 7 gets the five frames bubble_pop_0 to bubble_pop_4.
        for (int i = 0; i < FRAME_PARTICLE_IDS.length; i++) {
            String id = FRAME_PARTICLE_IDS[i];
            String[] seq = splitSequence(FRAME_TEXTURE_SEQUENCES[i]);
            FRAME_MAP.put(id, seq);
            addAlias(id, id);
        }

        // Explicit aliases come last so they replace any self-alias on the same key: "angry" first
        // maps to itself and is remapped here to angry_villager. resolve still returns "angry" for
        // that exact word because it is a valid id. Such overrides therefore apply only to
        // spellings that sanitize to something unlisted, for example "an-gry", which sanitizes to
        // "an_gry" but has the alias key "angry".
        addAlias("angry", "angry_villager");
        addAlias("angryVillager", "angry_villager");
        addAlias("angryvillager", "angry_villager");
        // Direct ids win over these aliases, so "big_smoke" and "Big Smoke" resolve to the
        // big_smoke particle, while "bigsmoke" and "BigSmoke" resolve to campfire_cosy_smoke.
        addAlias("big_smoke", "campfire_cosy_smoke");
        addAlias("bigsmoke", "campfire_cosy_smoke");
        addAlias("bubble_pop", "bubble_pop");
        addAlias("bubblepop", "bubble_pop");
        addAlias("cherry", "cherry_leaves");
        addAlias("cherryLeaves", "cherry_leaves");
        addAlias("cherry_leaves", "cherry_leaves");
        addAlias("cloud", "cloud");
        addAlias("crit", "crit");
        addAlias("dragonBreath", "dragon_breath");
        addAlias("dragonbreath", "dragon_breath");
        addAlias("dragonBreathCloud", "dragon_breath");
        addAlias("dragon_breath_cloud", "dragon_breath");
        addAlias("breathCloud", "dragon_breath");
        addAlias("breath_cloud", "dragon_breath");
        addAlias("dustColorTransition", "dust_color_transition");
        addAlias("dustPlume", "dust_plume");
        addAlias("dust_color_transition", "dust_color_transition");
        addAlias("dust_plume", "dust_plume");
        addAlias("effect", "effect");
        addAlias("electricSpark", "electric_spark");
        addAlias("electric_spark", "electric_spark");
        addAlias("enchant", "enchant");
        addAlias("enchantedhit", "enchanted_hit");
        addAlias("enchantment_table", "enchant");
        addAlias("enchantmenttable", "enchant");
        addAlias("ender_breath", "dragon_breath");
        addAlias("enderbreath", "dragon_breath");
        // "explode" is not itself an id, so resolve("explode") lands on explosion, whose sequence
        // has 16 frames.
        addAlias("explode", "explosion");
        addAlias("fireworkSpark", "firework");
        addAlias("firework_spark", "firework");
        addAlias("fireworksSpark", "firework");
        addAlias("fireworks_spark", "firework");
        addAlias("fishing", "fishing");
        addAlias("generic", "generic");
        addAlias("glint", "glint");
        addAlias("glitter", "end_rod");
        addAlias("glow", "glow");
        addAlias("goldheart", "goldheart");
        addAlias("happyVillager", "happy_villager");
        addAlias("happy_villager", "happy_villager");
        addAlias("happyvillager", "happy_villager");
        addAlias("huge_explosion", "explosion");
        addAlias("hugeexplosion", "explosion");
        addAlias("instantSpell", "instant_effect");
        addAlias("instant_spell", "instant_effect");
        addAlias("instantspell", "instant_effect");
        addAlias("large_explode", "explosion");
        addAlias("large_smoke", "large_smoke");
        addAlias("largeexplode", "explosion");
        addAlias("largesmoke", "large_smoke");
        // "leaves" is unlisted, so resolve("leaves") gives tinted_leaves, whereas resolve("leaf")
        // returns leaf directly because leaf is a particle id.
        addAlias("leaf", "tinted_leaves");
        addAlias("leaves", "tinted_leaves");
        addAlias("magicCrit", "enchanted_hit");
        addAlias("magic_crit", "enchanted_hit");
        addAlias("magiccrit", "enchanted_hit");
        // aliasKey drops the namespace, so the key stored here is "angryvillager".
        addAlias("minecraft:angry_villager", "angry_villager");
        addAlias("mobSpell", "entity_effect");
        addAlias("mobSpellAmbient", "ambient_entity_effect");
        addAlias("mob_spell", "entity_effect");
        addAlias("mob_spell_ambient", "ambient_entity_effect");
        addAlias("mobspell", "entity_effect");
        addAlias("mobspellambient", "ambient_entity_effect");
        addAlias("paleOakLeaves", "pale_oak_leaves");
        // This replaces the self-alias written for the pale_oak particle under the key "paleoak".
        // So resolve("paleOak") gives pale_oak_leaves while resolve("pale_oak") still gives
        // pale_oak.
        addAlias("pale_oak", "pale_oak_leaves");
        addAlias("portal", "portal");
        addAlias("rain", "rain");
        addAlias("red_dust", "dust");
        addAlias("reddust", "dust");
        addAlias("redstone", "dust");
        addAlias("reversePortal", "reverse_portal");
        addAlias("reverseportal", "reverse_portal");
        addAlias("sculkCharge", "sculk_charge");
        addAlias("sculkChargePop", "sculk_charge_pop");
        addAlias("sculkSoul", "sculk_soul");
        addAlias("sculkcharge", "sculk_charge");
        addAlias("sculkchargepop", "sculk_charge_pop");
        addAlias("sculksoul", "sculk_soul");
        // The bare prefix is not an id (only sga_a to sga_z are), so "sga" reaches enchant through
        // this entry; enchant's own frames run through those letter textures.
        addAlias("sga", "enchant");
        addAlias("smallGust", "small_gust");
        addAlias("small_flame", "small_flame");
        addAlias("smallflame", "small_flame");
        addAlias("smallgust", "small_gust");
        addAlias("smoke", "smoke");
        addAlias("snow_shovel", "snowflake");
        addAlias("snowshovel", "snowflake");
        addAlias("sonicBoom", "sonic_boom");
        addAlias("sonicboom", "sonic_boom");
        addAlias("soulFire", "soul_fire_flame");
        addAlias("soulFireFlame", "soul_fire_flame");
        addAlias("soul_fire", "soul_fire_flame");
        addAlias("soulfireflame", "soul_fire_flame");
        addAlias("spark", "firework");
        addAlias("spell_mob", "entity_effect");
        addAlias("spell_mob_ambient", "ambient_entity_effect");
        addAlias("sweep", "sweep_attack");
        addAlias("sweepAttack", "sweep_attack");
        addAlias("sweepattack", "sweep_attack");
        addAlias("totem", "totem_of_undying");
        addAlias("totemOfUndying", "totem_of_undying");
        addAlias("totem_of_undying", "totem_of_undying");
        addAlias("trialSpawnerDetectionOminous", "trial_spawner_detection_ominous");
        addAlias("trial_spawner_detection_ominous", "trial_spawner_detection_ominous");
        addAlias("whiteAsh", "white_ash");
        addAlias("whiteSmoke", "white_smoke");
        addAlias("white_ash", "white_ash");
        addAlias("white_smoke", "white_smoke");
        addAlias("witchMagic", "witch");
        addAlias("witch_magic", "witch");
        addAlias("witchmagic", "witch");
    }

    /**
     * Private, so the class is used only through its static members.
     */
    private HexModernParticleCatalog() {
    }

    /**
     * Returns the canonical id for an accepted spelling, or "" when nothing matches. The other
     * public lookups test that "" by its length. Example: "minecraft:mobSpellAmbient" sanitizes to
     * the unlisted "mobspellambient", and its alias key then gives ambient_entity_effect.
     */
    public static String resolve(String id) {
        if (id == null) {
            return "";
        }
        String safe = sanitizeTextureId(id);
        // A texture id without a frame entry, such as "explosion_3", is accepted here too, so
        // callers of resolve must handle ids that are missing from FRAME_MAP.
        if (PARTICLE_VALID.contains(safe) || TEXTURE_VALID.contains(safe) || FRAME_MAP.containsKey(safe)) {
            return safe;
        }
        // Reached only when the sanitized form matches nothing directly; the raw input goes to
        // aliasKey, which drops the separators that sanitizing turns into underscores.
        String alias = ALIASES.get(aliasKey(id));
        // A miss yields "" rather than null, so callers can test the length without a null check.
        return alias == null ? "" : alias;
    }

    /**
     * True whenever resolve finds a direct id or an alias, so alias-only spellings such as "totem"
     * count as known.
     */
    public static boolean isKnown(String id) {
        return resolve(id).length() > 0;
    }

    /**
     * Checks only the sanitized texture set, with no alias step. hasTexture("explode") is false
     * even though isKnown("explode") is true, and null sanitizes to "" and gives false.
     */
    public static boolean hasTexture(String id) {
        return TEXTURE_VALID.contains(sanitizeTextureId(id));
    }

    /**
     * Length of the resolved particle's sequence, with 1 for unknown names. Example: "explode"
     * resolves to explosion, whose sequence lists 16 frames.
     */
    public static int frameCount(String id) {
        String safe = resolve(id);
        if (safe.length() == 0) {
            return 1;
        }
        String[] seq = FRAME_MAP.get(safe);
        // seq is null for ids like "explosion_3" that are valid textures but have no FRAME_MAP
        // entry; these count as one frame.
        return seq == null || seq.length <= 0 ? 1 : seq.length;
    }

    /**
     * Picks the frame for an age by cycling through the resolved sequence, and falls back to glow
     * when the name is unknown. A texture id without a sequence returns itself, so
     * textureFrame("explosion_3", 9) is "explosion_3".
     */
    public static String textureFrame(String id, int age) {
        String safe = resolve(id);
        if (safe.length() == 0) {
            return "glow";
        }
        String[] seq = FRAME_MAP.get(safe);
        if (seq == null || seq.length <= 0) {
            // Without a sequence, the resolved id serves as its own texture only when it is listed
            // in TEXTURE_IDS; otherwise glow is returned.
            return TEXTURE_VALID.contains(safe) ? safe : "glow";
        }
        // Java's % keeps the sign of age, so negative ages are shifted back into range. With the
        // 16-frame explosion sequence, age 17 gives frame 1, and age -1 gives -1 + 16 = 15, which
        // is explosion_15.
        int frame = age % seq.length;
        if (frame < 0) {
            frame += seq.length;
        }
        String tex = seq[frame];
        // Sequences may run backwards: ambient_entity_effect shows effect_7 at age 0 and effect_0
        // at age 7. A frame name missing from TEXTURE_IDS comes back as glow.
        return TEXTURE_VALID.contains(tex) ? tex : "glow";
    }

    /**
     * Returns the whole frame list in playback order as a new array, so a caller may change it
     * without touching FRAME_MAP. Unknown names and ids without a sequence yield a one-element
     * array, with the same fallbacks as textureFrame. Entries from a sequence are returned as
     * listed in FRAME_TEXTURE_SEQUENCES, without the TEXTURE_VALID check that textureFrame
     * applies.
     */
    public static String[] particleFrameTextureIds(String id) {
        String safe = resolve(id);
        if (safe.length() == 0) {
            return new String[] {"glow"};
        }
        String[] seq = FRAME_MAP.get(safe);
        if (seq == null || seq.length <= 0) {
            return new String[] {TEXTURE_VALID.contains(safe) ? safe : "glow"};
        }
        return Arrays.copyOf(seq, seq.length);
    }

    /**
     * Each of these accessors returns a fresh copy, so writes into the returned array never reach
     * the backing table.
     */
    public static String[] particleIds() {
        return Arrays.copyOf(PARTICLE_IDS, PARTICLE_IDS.length);
    }

    public static String[] textureIds() {
        return Arrays.copyOf(TEXTURE_IDS, TEXTURE_IDS.length);
    }

    public static String[] animatedParticleIds() {
        return Arrays.copyOf(ANIMATED_IDS, ANIMATED_IDS.length);
    }

    // Lower-cases, drops any namespace prefix and collapses separators into single underscores.
    public static String sanitizeTextureId(String id) {
        if (id == null) {
            return "";
        }
        // Example: " Minecraft:Big--Smoke. " trims and lower-cases to "minecraft:big--smoke.", and
        // dropping the namespace leaves "big--smoke.". The separators then collapse to
        // "big_smoke_", and the trailing underscore is removed, giving "big_smoke".
        String s = id.trim().toLowerCase();
        int colon = s.lastIndexOf(':');
        // A colon in the last position is not treated as a namespace separator. "minecraft:" keeps
        // its text, and the colon is dropped later by the character filter, giving "minecraft".
        if (colon >= 0 && colon + 1 < s.length()) {
            s = s.substring(colon + 1);
        }
        StringBuilder out = new StringBuilder();
        boolean lastUnderscore = false;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // Only ASCII letters and digits are kept as they are. Other characters such as '!' or
            // ':' vanish without leaving a separator and without resetting lastUnderscore, so
            // "a_!_b" becomes "a_b".
            if ((c >= 'a' && c <= 'z') || (c >= '0' && c <= '9')) {
                out.append(c);
                lastUnderscore = false;
            } else if ((c == '_' || c == '-' || c == ' ' || c == '.' || c == '/')
                    && !lastUnderscore && out.length() > 0) {
                // Separators at the start are skipped because out is still empty, and runs of
                // separators collapse to one underscore, so "__a  b" gives "a_b".
                out.append('_');
                lastUnderscore = true;
            }
        }
        int len = out.length();
        // Because runs already collapse, at most one trailing underscore can exist, so removing
        // the last character is enough.
        if (len > 0 && out.charAt(len - 1) == '_') {
            out.deleteCharAt(len - 1);
        }
        return out.toString();
    }

    /**
     * Stores the sanitized target under the alias key of both the raw and the sanitized source
     * spelling. A null argument, or a target that sanitizes to nothing, is skipped. Example:
     * addAlias("soulFire", "soul_fire_flame") maps the key "soulfire" to soul_fire_flame.
     */
    private static void addAlias(String from, String to) {
        if (from == null || to == null) {
            return;
        }
        String resolved = sanitizeTextureId(to);
        if (resolved.length() == 0) {
            return;
        }
        ALIASES.put(aliasKey(from), resolved);
        ALIASES.put(aliasKey(sanitizeTextureId(from)), resolved);
    }

    // Alias lookup key: lower-case letters and digits only, without namespace.
    private static String aliasKey(String id) {
        if (id == null) {
            return "";
        }
        // Separators are removed rather than collapsed, so "Sweep_Attack", "sweep-attack" and
        // "minecraft:sweepAttack" all give "sweepattack". This is what lets camelCase and
        // underscore spellings share one alias entry.
        String s = id.trim().toLowerCase();
        int colon = s.lastIndexOf(':');
        if (colon >= 0 && colon + 1 < s.length()) {
            s = s.substring(colon + 1);
        }
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= '0' && c <= '9')) {
                out.append(c);
            }
        }
        return out.toString();
    }

    /**
     * Splits on '|' by hand into pipes + 1 pieces, keeping empty pieces.
     * "goldheart_0|goldheart_1|goldheart_2" has two pipes and yields three frames. A null or empty
     * sequence yields the single frame glow.
     */
    private static String[] splitSequence(String seq) {
        if (seq == null || seq.length() == 0) {
            return new String[] {"glow"};
        }
        int count = 1;
        for (int i = 0; i < seq.length(); i++) {
            if (seq.charAt(i) == '|') {
                count++;
            }
        }
        // The array is sized from the first pass, so the second pass fills it exactly, with no
        // resizing.
        String[] out = new String[count];
        int start = 0;
        int index = 0;
        // The loop runs one step past the end so that the text after the last '|' is emitted as
        // the final frame; index then finishes exactly at count.
        for (int i = 0; i <= seq.length(); i++) {
            if (i == seq.length() || seq.charAt(i) == '|') {
                out[index++] = seq.substring(start, i);
                start = i + 1;
            }
        }
        return out;
    }
}
