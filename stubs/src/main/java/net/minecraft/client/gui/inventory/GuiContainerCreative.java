// Stand-in for Minecraft 1.7.10, not the real class: only what HexColorText uses.
package net.minecraft.client.gui.inventory;

import net.minecraft.entity.player.EntityPlayer;

// The real one builds its own creative container; the stand-in shows the player's inventory container.
public class GuiContainerCreative extends GuiContainer {
    public GuiContainerCreative(EntityPlayer player) {
        super(player.field_71069_bz);
        field_147000_g = 136;
        field_146999_f = 195;
    }

    protected void func_146976_a(float partialTicks, int mouseX, int mouseY) {
        func_73734_a(field_147003_i, field_147009_r, field_147003_i + field_146999_f, field_147009_r + field_147000_g, 0xFFC6C6C6);
    }
}
