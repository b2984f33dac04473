/*
 * Turns a one-per-stack wish token into its reward as soon as it updates in a player's inventory
 * on the server. The stack's metadata, clamped by normalizeMeta, picks one of eight variants,
 * which set both the translation key and the reward. grantWishReward passes ModConfig amounts to
 * DragonWishRewardHandler, or rolls a gem itself for the gem variants. Afterwards consumeToken
 * empties the stack and its slot and syncs the player's container, so each token pays out once.
 */
package com.example.examplemod.item;

import com.example.examplemod.ExampleMod;
import com.example.examplemod.ModConfig;
import com.example.examplemod.server.DragonWishRewardHandler;

import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import java.util.List;

import net.minecraft.entity.Entity;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.item.EnumRarity;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.util.ChatComponentText;
import net.minecraft.world.World;

public final class ItemHakiSwordExpWish extends Item {

    /**
     * Metadata values for each variant; each index matches the entry at the same position in
     * VARIANTS, and grantWishReward switches on them.
     */
    public static final int SHENRON_HAKI_EXP = 0;
    public static final int PORUNGA_HAKI_EXP = 1;
    public static final int SHENRON_STATS = 2;
    public static final int PORUNGA_STATS = 3;
    public static final int SHENRON_TP = 4;
    public static final int PORUNGA_TP = 5;
    public static final int SHENRON_GEM = 6;
    public static final int PORUNGA_GEM = 7;

    private static final String[] VARIANTS = {
            "shenron_haki_exp",
            "porunga_haki_exp",
            "shenron_stats",
            "porunga_stats",
            "shenron_tp",
            "porunga_tp",
            "shenron_gem",
            "porunga_gem"
    };

    /**
     * Metadata pools for GEM_ICONS; a gem wish draws one entry uniformly, so each of the 12
     * Shenron entries has a 1 in 12 chance and each of the 13 Porunga entries a 1 in 13 chance.
     */
    private static final int[] SHENRON_GEMS = {1, 3, 5, 7, 9, 11, 13, 15, 17, 19, 21, 23};
    private static final int[] PORUNGA_GEMS = {28, 29, 30, 31, 32, 33, 34, 35, 36, 37, 38, 39, 40};

    /**
     * Subtypes are enabled so metadata selects the variant, max damage 0 leaves metadata free for
     * that index, and a stack size of 1 keeps one token per slot.
     */
    public ItemHakiSwordExpWish() {
        func_77655_b("haki_sword_exp_wish");
        func_111206_d("hexcolortext:haki_sword_exp_wish");
        func_77627_a(true);
        func_77656_e(0);
        func_77625_d(1);
    }

    public String func_77667_c(ItemStack stack) {
        // A null stack falls back to variant 0; the key is the base name plus the variant, so
        // metadata 5 gives the base key followed by .porunga_tp.
        int meta = normalizeMeta(stack == null ? 0 : stack.func_77960_j());
        return super.func_77658_a() + "." + VARIANTS[meta];
    }

    public void func_77663_a(ItemStack stack, World world, Entity entity, int slot, boolean selected) {
        // Acts only on the server world (field_72995_K is set on the client) and only for players,
        // so the reward is granted once by the authoritative side.
        if (stack == null || world == null || world.field_72995_K || !(entity instanceof EntityPlayer)) {
            return;
        }
        EntityPlayer player = (EntityPlayer) entity;
        // The token is consumed in finally, so even if the grant throws, the stack is emptied and
        // the grant is not repeated on the next update.
        try {
            grantWishReward(player, normalizeMeta(stack.func_77960_j()));
        } finally {
            consumeToken(player, stack, slot);
        }
    }

    /**
     * Config values are clamped so negative amounts become 0 and the stat duration is at least 1
     * tick; the boolean passed to grantStatBuff is false for Shenron and true for Porunga.
     */
    private static void grantWishReward(EntityPlayer player, int meta) {
        switch (meta) {
            case PORUNGA_HAKI_EXP:
                DragonWishRewardHandler.grantHakiAndSwordExp(
                        player,
                        Math.max(0L, ModConfig.dragonBallWishPorungaHakiExp),
                        Math.max(0L, ModConfig.dragonBallWishPorungaSwordExp),
                        "Porunga");
                break;
            case SHENRON_STATS:
                DragonWishRewardHandler.grantStatBuff(
                        player,
                        false,
                        Math.max(0, ModConfig.dragonBallWishShenronStatAmount),
                        Math.max(1, ModConfig.dragonBallWishStatDurationTicks));
                break;
            case PORUNGA_STATS:
                DragonWishRewardHandler.grantStatBuff(
                        player,
                        true,
                        Math.max(0, ModConfig.dragonBallWishPorungaStatAmount),
                        Math.max(1, ModConfig.dragonBallWishStatDurationTicks));
                break;
            case SHENRON_TP:
                DragonWishRewardHandler.grantTp(player, Math.max(0, ModConfig.dragonBallWishShenronTp), "Shenron");
                break;
            case PORUNGA_TP:
                DragonWishRewardHandler.grantTp(player, Math.max(0, ModConfig.dragonBallWishPorungaTp), "Porunga");
                break;
            case SHENRON_GEM:
                grantRandomGem(player, SHENRON_GEMS, "Shenron");
                break;
            case PORUNGA_GEM:
                grantRandomGem(player, PORUNGA_GEMS, "Porunga");
                break;
            // Metadata 0 shares this branch with the default, so any value not listed above pays
            // the Shenron haki and sword reward.
            case SHENRON_HAKI_EXP:
            default:
                DragonWishRewardHandler.grantHakiAndSwordExp(
                        player,
                        Math.max(0L, ModConfig.dragonBallWishShenronHakiExp),
                        Math.max(0L, ModConfig.dragonBallWishShenronSwordExp),
                        "Shenron");
                break;
        }
    }

    private static void grantRandomGem(EntityPlayer player, int[] pool, String dragonName) {
        // A missing player, an empty pool or an absent gem item gives nothing, but the caller
        // still consumes the token.
        if (player == null || pool == null || pool.length <= 0 || ExampleMod.GEM_ICONS == null) {
            return;
        }
        int meta = pool[player.field_70170_p.field_73012_v.nextInt(pool.length)];
        ItemStack reward = new ItemStack(ExampleMod.GEM_ICONS, 1, meta);
        // If the inventory cannot take the gem, it is dropped at the player rather than lost.
        if (!player.field_71071_by.func_70441_a(reward)) {
            player.func_71019_a(reward, false);
        }
        player.field_71071_by.func_70296_d();
        // The chat line names the dragon and the gem's display name.
        player.func_145747_a(new ChatComponentText(
                "<shadow #090014><grad #FFE66D #4FD8FF #B84DFF #FF4FD8 scroll=0.30>["
                        + dragonName
                        + "]</grad></shadow> §aGranted §f"
                        + reward.func_82833_r()
                        + "§a.§r"));
    }

    /**
     * Clamps metadata into the VARIANTS index range: -3 becomes 0 and 12 becomes 7, so the array
     * lookup in func_77667_c stays in bounds.
     */
    private static int normalizeMeta(int meta) {
        if (meta < 0) return 0;
        if (meta >= VARIANTS.length) return VARIANTS.length - 1;
        return meta;
    }

    /**
     * Sets the size to 0, then clears the main-inventory slot only when it still holds this exact
     * stack instance, marks the inventory changed and, for a server player, sends container
     * changes to the client so the token disappears there too.
     */
    private static void consumeToken(EntityPlayer player, ItemStack stack, int slot) {
        stack.field_77994_a = 0;
        if (slot >= 0 && slot < player.field_71071_by.field_70462_a.length
                && player.field_71071_by.field_70462_a[slot] == stack) {
            player.field_71071_by.func_70299_a(slot, null);
        }
        player.field_71071_by.func_70296_d();
        if (player instanceof EntityPlayerMP) {
            ((EntityPlayerMP) player).field_71069_bz.func_75142_b();
        }
    }

    public EnumRarity func_77613_e(ItemStack stack) {
        return EnumRarity.epic;
    }

    public boolean hasEffect(ItemStack stack, int pass) {
        return true;
    }

    /**
     * Tooltip lines are client-only and the same for every variant.
     */
    @SideOnly(Side.CLIENT)
    public void func_77624_a(ItemStack stack, EntityPlayer player, List list, boolean advanced) {
        list.add("§6Dragon Ball wish reward token.");
        list.add("§7Automatically converts into its reward.");
    }
}
