/*
 * Defines one item whose stack meta selects one of 41 variants, with VARIANTS and NAMES read as
 * parallel arrays indexed by meta. Every per-stack accessor runs the meta through clampMeta before
 * indexing, so a bad meta falls back to variant 0 instead of throwing. func_94581_a builds the
 * icons array once, and func_77650_f then serves an icon per stack; until that has run, the single
 * field_77791_bV icon is returned. func_150895_a lists one stack for each meta from 0 to 40.
 */
package com.example.examplemod.item;

import com.example.examplemod.ExampleMod;

import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import java.util.List;

import net.minecraft.client.renderer.texture.IIconRegister;
import net.minecraft.creativetab.CreativeTabs;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.util.IIcon;

/**
 * The orb / gem / pill item ("hex_gem"): one meta per variant.
 * VARIANTS[meta] is the gem key stored in sockets and the icon name under textures/items/gems/.
 */
public class ItemGemIcons extends Item {

    /**
     * The position of each string is its meta, so inserting or reordering entries changes which
     * variant every existing meta refers to, while appending at the end keeps earlier metas
     * stable. The same string is the name suffix in func_77667_c and the icon path
     * "hexcolortext:gems/" + entry in func_94581_a.
     */
    public static final String[] VARIANTS = {
            "orb_gem_frost_64",                // 0  frost
            "orb_gem_frost_anim_8f",           // 1  frost enhanced
            "orb_gem_chaotic_64",              // 2  chaotic
            "orb_gem_chaotic_anim_8f",         // 3  chaotic enhanced
            "orb_gem_fractured_64",            // 4  fractured
            "orb_gem_fractured_anim_8f",       // 5  fractured enhanced
            "orb_gem_solar_64",                // 6  solar
            "orb_gem_solar_anim_8f",           // 7  solar enhanced
            "orb_gem_nature_64",               // 8  nature
            "orb_gem_nature_anim_8f",          // 9  nature enhanced
            "orb_gem_light_64",                // 10 light
            "orb_gem_light_anim_8f",           // 11 light enhanced
            "orb_gem_negative_64",             // 12 negative
            "orb_gem_negative_anim_8f",        // 13 negative enhanced
            "orb_gem_inferno_64",              // 14 inferno
            "orb_gem_inferno_anim_8f",         // 15 inferno enhanced
            "orb_gem_rainbow_64",              // 16 rainbow
            "orb_gem_rainbow_anim_8f",         // 17 rainbow enhanced
            "orb_gem_swirly_64",               // 18 swirly
            "orb_gem_swirly_anim_8f",          // 19 swirly enhanced
            "orb_gem_aether_64",               // 20 aether
            "orb_gem_aether_anim_8f",          // 21 aether enhanced
            "orb_gem_void_64",                 // 22 void
            "orb_gem_void_anim_8f",            // 23 void enhanced
            "pill_darkfire_textured_64",       // 24 darkfire pill
            "pill_darkfire_animated_64_anim",  // 25 darkfire pill enhanced
            "pill_fire_animated_64_anim",      // 26 fire pill enhanced
            "pill_fire_textured_64",           // 27 fire pill
            "evolved_aether_gem_64_anim_8f",   // 28 evolved aether
            "evolved_frost_gem_64_anim_8f",    // 29 evolved frost
            "evolved_nature_gem_64_anim_8f",   // 30 evolved nature
            "evolved_rainbow_gem_64_anim_8f",  // 31 perfect core
            "evolved_solar_gem_64_anim_8f",    // 32 evolved solar
            "evolved_inferno_gem_64_anim_8f",  // 33 evolved inferno
            "celestial_core_anim_8f",          // 34 next-gen
            "crystalline_ocean_anim_8f",       // 35 next-gen
            "glitch_prism_anim_8f",            // 36 next-gen
            "void_relic_anim_8f",              // 37 next-gen
            "astral_prism_anim_8f",            // 38 next-gen
            "dream_gem_anim_8f",               // 39 next-gen
            "abyss_gem_anim_8f"                // 40 next-gen
    };

    /**
     * Must match VARIANTS in length and order: clampMeta bounds by VARIANTS.length, so a shorter
     * NAMES would throw ArrayIndexOutOfBoundsException for the last metas, and a shifted entry
     * would put the wrong label on a variant. Both arrays hold 41 entries, and meta 31 pairs
     * "evolved_rainbow_gem_64_anim_8f" with "Perfect Core".
     */
    private static final String[] NAMES = {
            "Frost Orb", "Enhanced Frost Orb",
            "Chaotic Orb", "Enhanced Chaotic Orb",
            "Fractured Orb", "Enhanced Fractured Orb",
            "Solar Orb", "Enhanced Solar Orb",
            "Nature Orb", "Enhanced Nature Orb",
            "Light Orb", "Enhanced Light Orb",
            "Negative Orb", "Enhanced Negative Orb",
            "Inferno Orb", "Enhanced Inferno Orb",
            "Rainbow Orb", "Enhanced Rainbow Orb",
            "Swirly Orb", "Enhanced Swirly Orb",
            "Aether Orb", "Enhanced Aether Orb",
            "Void Orb", "Enhanced Void Orb",
            "Dark Fire Pill", "Enhanced Dark Fire Pill",
            "Enhanced Fire Pill", "Fire Pill",
            "Evolved Aether Gem", "Evolved Frost Gem", "Evolved Nature Gem", "Perfect Core",
            "Evolved Solar Gem", "Evolved Inferno Gem",
            "Celestial Core", "Crystalline Ocean", "Glitch Prism", "Void Relic",
            "Astral Prism", "Dream Gem", "Abyss Gem"
    };

    /**
     * Null until func_94581_a runs; func_77650_f checks for that and returns field_77791_bV
     * instead.
     */
    @SideOnly(Side.CLIENT)
    private IIcon[] icons;

    /**
     * The path passed to func_111206_d uses VARIANTS[0], the same string whose icon func_94581_a
     * later stores in field_77791_bV.
     */
    public ItemGemIcons() {
        func_77655_b("hex_gem");
        func_111206_d("hexcolortext:gems/" + VARIANTS[0]);
        func_77627_a(true);
        func_77656_e(0);
        func_77625_d(64);
        func_77637_a(ExampleMod.HEX_TAB);
    }

    /**
     * Maps any index outside 0 to VARIANTS.length - 1 to 0: meta 41 or -1 gives 0, while 40 stays
     * 40. Every lookup by meta in this class goes through it.
     */
    public static int clampMeta(int meta) {
        if (meta < 0 || meta >= VARIANTS.length) return 0;
        return meta;
    }

    public String func_77667_c(ItemStack stack) {
        // A null stack counts as meta 0. Meta 3 yields super.func_77658_a() +
        // ".orb_gem_chaotic_anim_8f", so each variant gets its own key.
        int meta = clampMeta(stack == null ? 0 : stack.func_77960_j());
        return super.func_77658_a() + "." + VARIANTS[meta];
    }

    /** English name of each variant; there is no language file for the gems. */
    public String func_77653_i(ItemStack stack) {
        // A null stack and an out-of-range meta both give "Frost Orb"; meta 25 gives "Enhanced
        // Dark Fire Pill".
        return NAMES[clampMeta(stack == null ? 0 : stack.func_77960_j())];
    }

    @SideOnly(Side.CLIENT)
    public void func_94581_a(IIconRegister reg) {
        // A fresh array is built on every call and sized from VARIANTS, so it always has one slot
        // per meta that func_77650_f can index with a clamped meta.
        icons = new IIcon[VARIANTS.length];
        for (int i = 0; i < VARIANTS.length; i++) {
            icons[i] = reg.func_94245_a("hexcolortext:gems/" + VARIANTS[i]);
        }
        // Keeps field_77791_bV equal to the meta 0 icon, which is also what func_77650_f falls
        // back to before icons exists.
        this.field_77791_bV = icons[0];
    }

    @SideOnly(Side.CLIENT)
    public IIcon func_77650_f(ItemStack stack) {
        // Covers the time before func_94581_a has filled icons; after that the per-meta icon is
        // returned, with a null stack giving meta 0.
        if (icons == null) return this.field_77791_bV;
        return icons[clampMeta(stack == null ? 0 : stack.func_77960_j())];
    }

    @SideOnly(Side.CLIENT)
    public IIcon getIcon(ItemStack stack, int pass) {
        return func_77650_f(stack);
    }

    @SideOnly(Side.CLIENT)
    public void func_150895_a(Item item, CreativeTabs tab, List list) {
        // Adds 41 stacks, one per meta from 0 to 40, each with count 1, in VARIANTS order, so a
        // new VARIANTS entry shows up here with no other change.
        for (int i = 0; i < VARIANTS.length; i++) {
            list.add(new ItemStack(item, 1, i));
        }
    }
}
