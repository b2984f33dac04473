package com.example.examplemod.api;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;

/**
 * Registry of lore page providers. Each provider may add pages (a page is a list of lines) for an item;
 * the lore tooltip pager and /lorepages show all of them in registration order.
 */
public final class LorePagesAPI {

    public interface Provider {
        /** Pages for this stack as seen by this player, or null / empty when the provider has none. */
        List<List<String>> getPages(ItemStack stack, EntityPlayer player);
    }

    private static final List<Provider> PROVIDERS = new CopyOnWriteArrayList<Provider>();

    private LorePagesAPI() {}

    public static void registerProvider(Provider provider) {
        if (provider == null || PROVIDERS.contains(provider)) return;
        PROVIDERS.add(provider);
    }

    /** Every provider's non-empty pages for the stack; an empty list when there are none. */
    public static List<List<String>> getPages(ItemStack stack, EntityPlayer player) {
        List<List<String>> out = new ArrayList<List<String>>();
        if (stack == null) return out;
        for (Provider provider : PROVIDERS) {
            List<List<String>> pages;
            try {
                pages = provider.getPages(stack, player);
            } catch (Throwable ignored) {
                continue;
            }
            if (pages == null) continue;
            for (int i = 0; i < pages.size(); i++) {
                List<String> page = pages.get(i);
                if (page != null && !page.isEmpty()) out.add(page);
            }
        }
        return out;
    }
}
