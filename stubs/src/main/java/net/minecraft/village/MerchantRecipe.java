// Stand-in for Minecraft 1.7.10, not the real class: only what HexColorText uses.
package net.minecraft.village;

import net.minecraft.item.ItemStack;

public class MerchantRecipe {
    private ItemStack itemToBuy;
    private ItemStack secondItemToBuy;
    private ItemStack itemToSell;

    public MerchantRecipe(ItemStack buy, ItemStack sell) { this(buy, null, sell); }

    public MerchantRecipe(ItemStack buy, ItemStack buy2, ItemStack sell) {
        this.itemToBuy = buy;
        this.secondItemToBuy = buy2;
        this.itemToSell = sell;
    }
}
