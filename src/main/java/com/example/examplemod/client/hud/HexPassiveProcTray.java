package com.example.examplemod.client.hud;

import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.ScaledResolution;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraftforge.client.event.RenderGameOverlayEvent;

/**
 * Shared column for the passive / cooldown HUD blocks at the right edge, below the potion icons.
 * Each frame the first block asking gets the top slot and every next one the slot below it, so they never overlap.
 * The overlays reach this class by reflection and fall back to the first slot when it is absent.
 */
@SideOnly(Side.CLIENT)
public final class HexPassiveProcTray {

    private static final int START_Y = 6;
    private static final int POTION_ROW_H = 33;
    private static final int MAX_POTION_ROWS = 5;
    private static final int RIGHT_MARGIN = 8;
    private static final int GAP = 4;

    // The overlay events of one frame share its ScaledResolution, partial ticks and world time.
    private static Object frameResolution;
    private static float framePartialTicks = Float.NaN;
    private static long frameWorldTime = Long.MIN_VALUE;
    private static int nextTopY;

    private HexPassiveProcTray() {
    }

    public static synchronized int allocTopY(Minecraft mc, RenderGameOverlayEvent.Post event, EntityPlayer p, int blockH) {
        Object res = event == null ? null : event.resolution;
        float partial = event == null ? 0.0F : event.partialTicks;
        long worldTime = 0L;
        try {
            if (mc != null && mc.field_71441_e != null) worldTime = mc.field_71441_e.func_82737_E();
        } catch (Throwable ignored) {}

        if (event == null || res != frameResolution
                || Float.floatToIntBits(partial) != Float.floatToIntBits(framePartialTicks)
                || worldTime != frameWorldTime) {
            frameResolution = res;
            framePartialTicks = partial;
            frameWorldTime = worldTime;
            nextTopY = firstTopY(p);
        }

        int top = nextTopY;
        nextTopY += Math.max(0, blockH) + GAP;
        return top;
    }

    public static int baseX(ScaledResolution sr, int w) {
        return sr == null ? 0 : sr.func_78326_a() - RIGHT_MARGIN - w;
    }

    private static int firstTopY(EntityPlayer p) {
        int rows = 0;
        try {
            if (p != null && p.func_70651_bq() != null) rows = Math.min(MAX_POTION_ROWS, p.func_70651_bq().size());
        } catch (Throwable ignored) {}
        return START_Y + rows * POTION_ROW_H;
    }
}
