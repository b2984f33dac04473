/*
 * Gives a single-stack item a timed "empowered" state, stored in its NBT as a wall-clock expiry in
 * milliseconds plus a non-negative profile number. markEmpowered writes both tags and
 * clearEmpowered removes them. isEmpowered and getEmpoweredProfile read them back, and each of the
 * four returns quietly on a null stack, a missing tag or a failed read. While the expiry lies in
 * the future, the client shows the empowered icon, tints the item with a colour cycle offset by
 * the profile, and adds an extra tooltip line. Once the time passes the state lapses on its own,
 * without any tag being removed.
 */
package com.example.examplemod.item;

import com.example.examplemod.ExampleMod;

import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import java.util.List;

import net.minecraft.client.renderer.texture.IIconRegister;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.IIcon;

public class ItemLegacyTotem extends Item {

    public static final String TAG_EMPOWERED_UNTIL_MS = "HexLegacyTotemEmpoweredUntilMs";
    public static final String TAG_EMPOWERED_PROFILE = "HexLegacyTotemEmpoweredProfile";
    /**
     * Gradient stops walked in order by the tint; the last stop repeats the first, so the blend
     * from the final segment back to the start has no jump.
     */
    private static final int[] EMPOWERED_COLORS = {
        0xFFF27A,
        0x7CFFB2,
        0x65DFFF,
        0xA77CFF,
        0xFF78D7,
        0xFFF27A
    };

    @SideOnly(Side.CLIENT)
    private IIcon normalIcon;

    @SideOnly(Side.CLIENT)
    private IIcon empoweredIcon;

    public ItemLegacyTotem() {
        this.func_77655_b("legacy_totem_of_undying");
        this.func_111206_d("hexcolortext:legacy_food/totem_of_undying");
        this.func_77637_a(ExampleMod.HEX_TAB);
        this.func_77625_d(1);
    }

    @Override
    @SideOnly(Side.CLIENT)
    public void func_94581_a(IIconRegister register) {
        this.normalIcon = register.func_94245_a("hexcolortext:legacy_food/totem_of_undying");
        this.empoweredIcon = register.func_94245_a("hexcolortext:legacy_food/totem_of_undying_empowered");
        this.field_77791_bV = this.normalIcon;
    }

    @SideOnly(Side.CLIENT)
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
        if (isEmpowered(stack) && this.empoweredIcon != null) {
            return this.empoweredIcon;
        }
        // Falls back to the default icon field when registration has not yet stored the normal
        // icon.
        return this.normalIcon != null ? this.normalIcon : this.field_77791_bV;
    }

    @Override
    public int func_82790_a(ItemStack stack, int renderPass) {
        long now = System.currentTimeMillis();
        if (!isEmpowered(stack)) {
            return 0xFFFFFF;
        }

        int profile = getEmpoweredProfile(stack);
        // The phase runs over five segments (array length minus one) and advances one segment per
        // 85 ms, so a full cycle takes 425 ms; each profile step shifts it by 1.65 segments. For
        // example, a phase of 2.4 gives index 2 and local 0.4, blending 40% of the way from the
        // third stop to the fourth; index never exceeds 4, so index + 1 stays in bounds.
        double phase = (now / 85.0D + profile * 1.65D) % (EMPOWERED_COLORS.length - 1);
        int index = (int) Math.floor(phase);
        double local = phase - Math.floor(phase);
        return blend(EMPOWERED_COLORS[index], EMPOWERED_COLORS[index + 1], local);
    }

    public static void markEmpowered(ItemStack stack, int profile, int visualTicks) {
        if (stack == null) return;
        NBTTagCompound tag = stack.func_77978_p();
        if (tag == null) {
            tag = new NBTTagCompound();
            stack.func_77982_d(tag);
        }
        // Ticks become milliseconds at 50 ms per tick, with at least one tick, so 100 ticks gives
        // 5000 ms and 0 or a negative count gives 50 ms; the profile is clamped to zero or above.
        long durationMs = Math.max(1L, visualTicks) * 50L;
        tag.func_74772_a(TAG_EMPOWERED_UNTIL_MS, System.currentTimeMillis() + durationMs);
        tag.func_74768_a(TAG_EMPOWERED_PROFILE, Math.max(0, profile));
    }

    public static void clearEmpowered(ItemStack stack) {
        if (stack == null || !stack.func_77942_o()) return;
        try {
            NBTTagCompound tag = stack.func_77978_p();
            tag.func_82580_o(TAG_EMPOWERED_UNTIL_MS);
            tag.func_82580_o(TAG_EMPOWERED_PROFILE);
        } catch (Throwable ignored) {
        }
    }

    public static boolean isEmpowered(ItemStack stack) {
        if (stack == null || !stack.func_77942_o()) return false;
        try {
            // A missing key reads as 0, which is never later than the current time, so an unmarked
            // tag counts as not empowered.
            return stack.func_77978_p().func_74763_f(TAG_EMPOWERED_UNTIL_MS) > System.currentTimeMillis();
        } catch (Throwable ignored) {
            return false;
        }
    }

    public static int getEmpoweredProfile(ItemStack stack) {
        if (stack == null || !stack.func_77942_o()) return 0;
        try {
            return Math.max(0, stack.func_77978_p().func_74762_e(TAG_EMPOWERED_PROFILE));
        } catch (Throwable ignored) {
            return 0;
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    @Override
    public void func_77624_a(ItemStack stack, EntityPlayer player, List lines, boolean advanced) {
        lines.add("<shadow><grad #FF8A24 #FFD84D #FFF08A #FFB52E scroll=0.18>Stops one fatal hit while carried.</grad></shadow>");
        lines.add("§7Restores HP, clears bad effects, and restores DBC Body.");
        lines.add("§bCan preserve itself and grant a temporary JRMC all-stat bonus.");

        if (isEmpowered(stack)) {
            lines.add("<shadow #120018><grad #FFF27A #7CFFB2 #65DFFF #A77CFF #FF78D7 scroll=0.28>Empowered preservation glow active for the buff duration.</grad></shadow>");
        }
    }

    /**
     * Mixes each channel linearly with t clamped to [0,1] and rounded; blending 0xFFF27A and
     * 0x7CFFB2 at 0.5 gives red 255 + (124 - 255) * 0.5 = 189.5, which rounds to 190.
     */
    private static int blend(int a, int b, double t) {
        if (t < 0.0D) t = 0.0D;
        if (t > 1.0D) t = 1.0D;
        int ar = (a >> 16) & 0xFF;
        int ag = (a >> 8) & 0xFF;
        int ab = a & 0xFF;
        int br = (b >> 16) & 0xFF;
        int bg = (b >> 8) & 0xFF;
        int bb = b & 0xFF;

        int r = (int) Math.round(ar + (br - ar) * t);
        int g = (int) Math.round(ag + (bg - ag) * t);
        int bl = (int) Math.round(ab + (bb - ab) * t);
        return (r << 16) | (g << 8) | bl;
    }
}
