package com.example.examplemod.client;

import com.example.examplemod.api.LorePagesAPI;

import cpw.mods.fml.common.eventhandler.SubscribeEvent;
import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import java.util.List;

import net.minecraft.item.ItemStack;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;

/**
 * Lore pages in item tooltips (Forge bus): an item with pages (LorePagesAPI) gets a hint line; while the lore key
 * is held the tooltip shows the current page instead, and each new press of the key turns to the next page.
 */
@SideOnly(Side.CLIENT)
public class LoreTooltipPager {
    private ItemStack lastStack;
    private int page;
    private boolean opened;
    private boolean wasDown;

    @SubscribeEvent
    public void onTooltip(ItemTooltipEvent event) {
        if (event == null || event.itemStack == null || event.toolTip == null) return;
        List<List<String>> pages = LorePagesAPI.getPages(event.itemStack, event.entityPlayer);
        if (pages.isEmpty()) return;

        if (event.itemStack != lastStack) {
            lastStack = event.itemStack;
            page = 0;
            opened = false;
        }
        boolean down = LoreKeybinds.isLoreKeyDown();
        if (down && !wasDown) {
            if (opened) page++;
            opened = true;
        }
        wasDown = down;
        page %= pages.size();

        String key = LoreKeybinds.keyName();
        if (!down) {
            event.toolTip.add("\u00a78Hold \u00a77" + key + "\u00a78 for lore (" + pages.size() + (pages.size() == 1 ? " page)" : " pages)"));
            return;
        }
        String name = event.toolTip.isEmpty() ? null : event.toolTip.get(0);
        event.toolTip.clear();
        if (name != null) event.toolTip.add(name);
        event.toolTip.addAll(pages.get(page));
        if (pages.size() > 1) {
            event.toolTip.add("\u00a78Page " + (page + 1) + "/" + pages.size() + " \u00b7 press \u00a77" + key + "\u00a78 again for the next");
        }
    }
}
