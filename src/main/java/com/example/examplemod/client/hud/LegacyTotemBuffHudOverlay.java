/*
 * Client-side HUD overlay for a timed totem buff, with its state kept in the client player's
 * entity NBT under five keys. syncBuff writes profile, remaining and maximum ticks, amount and a
 * wall-clock stamp, and marks or clears the empowered state on one totem stack in the inventory.
 * On each post-hotbar overlay render, onHud works out the time left from the stamp and draws a
 * panel with title, bonus, countdown and progress bar beside a pulsing icon. Expired state is
 * removed lazily, when remainingTicks finds no time left, so hasActiveBuff and onHud can both
 * clear it.
 */
package com.example.examplemod.client.hud;

import com.example.examplemod.client.fxrender.HexFxTextureHelper;
import com.example.examplemod.item.ItemLegacyTotem;
import com.example.examplemod.item.LegacyFoodItems;

import cpw.mods.fml.common.eventhandler.SubscribeEvent;
import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.ScaledResolution;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.ResourceLocation;
import net.minecraftforge.client.event.RenderGameOverlayEvent;

import org.lwjgl.opengl.GL11;

@SideOnly(Side.CLIENT)
public final class LegacyTotemBuffHudOverlay {

    /**
     * Icon texture drawn 16×16 inside the icon frame at the right end of the card.
     */
    private static final ResourceLocation ICON = new ResourceLocation("hexcolortext", "textures/gui/hud/legacy_totem_buff_icon.png");

    /**
     * Entity-data keys; clear removes all five together, so a partly written buff is never left
     * behind by it.
     */
    private static final String KEY_PROFILE = "hexLegacyTotemBuffProfile";
    private static final String KEY_TIME = "hexLegacyTotemBuffTime";
    private static final String KEY_MAX_TIME = "hexLegacyTotemBuffMaxTime";
    private static final String KEY_AMOUNT = "hexLegacyTotemBuffAmount";
    private static final String KEY_STAMP = "hexLegacyTotemBuffStamp";

    /**
     * Stores a buff pushed to the client and keeps one totem item in step with it; any failure is
     * swallowed, so a bad call leaves the previous state in place.
     */
    public static void syncBuff(int profile, int remainingTicks, int maxTicks, int amount) {
        try {
            Minecraft mc = Minecraft.func_71410_x();
            if (mc == null || mc.field_71439_g == null) {
                return;
            }
            NBTTagCompound tag = mc.field_71439_g.getEntityData();
            if (tag == null) {
                return;
            }

            // Clamps the ticks into range: remaining 500 with maximum 300 stores 300, and a
            // maximum of 0 becomes 1 so the progress ratio never divides by zero.
            int remaining = Math.max(0, remainingTicks);
            int maximum = Math.max(1, maxTicks);
            if (remaining > maximum) {
                remaining = maximum;
            }

            // A zero duration or non-positive amount counts as "no buff": the NBT keys are removed
            // and the totem's empowered mark is cleared.
            if (remaining <= 0 || amount <= 0) {
                clear(tag);
                updateLocalTotemTexture(0, 0, true);
                return;
            }

            tag.func_74768_a(KEY_PROFILE, Math.max(0, profile));
            tag.func_74768_a(KEY_TIME, remaining);
            tag.func_74768_a(KEY_MAX_TIME, maximum);
            tag.func_74768_a(KEY_AMOUNT, Math.max(0, amount));
            // The stamp records when the remaining count was valid; later reads subtract the ticks
            // elapsed since it.
            tag.func_74772_a(KEY_STAMP, clientTick());
            updateLocalTotemTexture(profile, remaining, false);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Reading the state has a side effect: remainingTicks clears the keys once the time has run
     * out.
     */
    public static boolean hasActiveBuff() {
        try {
            Minecraft mc = Minecraft.func_71410_x();
            if (mc == null || mc.field_71439_g == null) {
                return false;
            }
            NBTTagCompound tag = mc.field_71439_g.getEntityData();
            return remainingTicks(tag) > 0L && safeInt(tag, KEY_AMOUNT) > 0;
        } catch (Throwable ignored) {
            return false;
        }
    }

    @SubscribeEvent
    public void onHud(RenderGameOverlayEvent.Post event) {
        // Draws once per frame, after the hotbar element, so the card sits on top of it.
        if (event == null || event.type != RenderGameOverlayEvent.ElementType.HOTBAR) {
            return;
        }

        Minecraft mc = Minecraft.func_71410_x();
        if (mc == null || mc.field_71439_g == null || mc.field_71441_e == null) {
            return;
        }
        // Hides the card while a GUI screen is open.
        if (mc.field_71462_r != null) {
            return;
        }

        NBTTagCompound tag = mc.field_71439_g.getEntityData();
        long remaining = remainingTicks(tag);
        int amount = Math.max(0, safeInt(tag, KEY_AMOUNT));
        if (remaining <= 0L || amount <= 0) {
            return;
        }

        int profile = Math.max(0, safeInt(tag, KEY_PROFILE));
        int maximum = Math.max(1, safeInt(tag, KEY_MAX_TIME));
        ScaledResolution sr = new ScaledResolution(mc, mc.field_71443_c, mc.field_71440_d);
        // The icon's left edge is 25 scaled pixels from the right screen edge; its frame is 18 px
        // wide.
        int iconX = sr.func_78326_a() - 25;
        int y = JrmStatusShelfBridge.getLegacyTotemY(mc);
        int color = profileColor(profile);

        // Saving and restoring all attributes and the matrix keeps the blend and colour changes
        // below from leaking into later HUD drawing, even if drawing throws.
        GL11.glPushAttrib(GL11.GL_ALL_ATTRIB_BITS);
        GL11.glPushMatrix();
        try {
            GL11.glEnable(GL11.GL_TEXTURE_2D);
            GL11.glEnable(GL11.GL_BLEND);
            GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
            GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
            drawBuffCard(mc, iconX, y, color, remaining, maximum, amount);
        } finally {
            GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
            GL11.glPopMatrix();
            GL11.glPopAttrib();
        }
    }

    private static void drawShelfIcon(Minecraft mc, int x, int y, int rgb) {
        long tick = clientTick();
        // Alpha oscillates between 64 and 106 with a period of about 31 ticks (2π / 0.2).
        int pulse = 64 + (int) (42.0D * (0.5D + 0.5D * Math.sin(tick * 0.20D)));

        Gui.func_73734_a(x + 1, y, x + 17, y + 1, withAlpha(rgb, pulse));
        Gui.func_73734_a(x + 1, y + 17, x + 17, y + 18, withAlpha(rgb, pulse));
        Gui.func_73734_a(x, y + 1, x + 1, y + 17, withAlpha(rgb, pulse));
        Gui.func_73734_a(x + 17, y + 1, x + 18, y + 17, withAlpha(rgb, pulse));
        // Translucent black fill behind the icon inside the 1 px border.
        Gui.func_73734_a(x + 1, y + 1, x + 17, y + 17, 0x62000000);

        HexFxTextureHelper.drawHudTexture(ICON, x + 1, y + 1, 16, 16, 1.0F, 0xFFFFFF);
    }

    /**
     * Draws a 21 px tall card from panelX to the icon's right edge, then the icon, text and a 1 px
     * progress bar near the bottom.
     */
    private static void drawBuffCard(Minecraft mc, int iconX, int y, int rgb, long remaining, int maximum, int amount) {
        int panelWidth = 104;
        int panelHeight = 21;
        // The panel starts 107 px left of the icon, so the whole card is 125 px wide including the
        // icon frame.
        int panelX = iconX - panelWidth - 3;
        int panelY = y - 1;

        long tick = clientTick();
        // Border alpha pulses between 78 and 112, slightly stronger than the icon border.
        int pulse = 78 + (int) (34.0D * (0.5D + 0.5D * Math.sin(tick * 0.20D)));

        Gui.func_73734_a(panelX, panelY, iconX + 18, panelY + panelHeight, 0xA8000000);
        Gui.func_73734_a(panelX, panelY, iconX + 18, panelY + 1, withAlpha(rgb, pulse));
        Gui.func_73734_a(panelX, panelY + panelHeight - 1, iconX + 18, panelY + panelHeight, withAlpha(rgb, pulse));
        Gui.func_73734_a(panelX, panelY + 1, panelX + 1, panelY + panelHeight - 1, withAlpha(rgb, pulse));
        Gui.func_73734_a(iconX + 17, panelY + 1, iconX + 18, panelY + panelHeight - 1, withAlpha(rgb, pulse));

        drawShelfIcon(mc, iconX, y, rgb);

        String title = "Totem Buff";
        String bonus = "+" + compact(amount) + " All Stats";
        String time = formatTime(remaining);

        int textX = panelX + 4;
        mc.field_71466_p.func_78261_a(title, textX, panelY + 2, 0xFFFFFFFF);
        mc.field_71466_p.func_78261_a(bonus, textX, panelY + 11, 0xFFD8F6FF);

        int timerColor = timerColor(remaining);
        int tw = mc.field_71466_p.func_78256_a(time);
        // Right-aligns the countdown so it ends 4 px left of the icon, on the title's row.
        mc.field_71466_p.func_78261_a(time, iconX - 4 - tw, panelY + 2, timerColor);

        int barLeft = panelX + 2;
        int barRight = iconX - 3;
        int barWidth = Math.max(1, barRight - barLeft);
        // The bar spans from iconX − 105 to iconX − 3, so 102 px; remaining 300 of maximum 600
        // gives ratio 0.5 and 51 filled pixels.
        double ratio = Math.max(0.0D, Math.min(1.0D, remaining / (double) Math.max(1, maximum)));
        int filled = (int) Math.round(barWidth * ratio);
        Gui.func_73734_a(barLeft, panelY + panelHeight - 3, barRight, panelY + panelHeight - 2, 0x66000000);
        if (filled > 0) {
            Gui.func_73734_a(barLeft, panelY + panelHeight - 3, barLeft + filled, panelY + panelHeight - 2, withAlpha(rgb, 220));
        }
    }

    private static int timerColor(long remainingTicks) {
        // Rounds up to whole seconds: 101 ticks is 6 s and stays orange, 100 ticks is 5 s and
        // starts blinking.
        int seconds = Math.max(0, (int) Math.ceil(remainingTicks / 20.0D));
        if (seconds <= 5) {
            // Alternates red and white every 5 ticks, that is every 250 ms.
            return (clientTick() / 5L & 1L) == 0L ? 0xFFFF5555 : 0xFFFFFFFF;
        }
        if (seconds <= 10) {
            return 0xFFFFAA00;
        }
        return 0xFFFFFFAA;
    }

    /**
     * Returns ticks left by subtracting wall-clock ticks since the stamp; a missing time or stamp
     * reads as 0 and means no buff.
     */
    private static long remainingTicks(NBTTagCompound tag) {
        if (tag == null) {
            return 0L;
        }
        int stored = safeInt(tag, KEY_TIME);
        long stamp = safeLong(tag, KEY_STAMP);
        if (stored <= 0 || stamp <= 0L) {
            return 0L;
        }
        // Elapsed time is floored at 0, so a clock set backwards cannot add time beyond the stored
        // value.
        long remaining = stored - Math.max(0L, clientTick() - stamp);
        if (remaining <= 0L) {
            clear(tag);
            return 0L;
        }
        return remaining;
    }

    /**
     * Updates only one totem: the held stack if it is a totem, otherwise the first totem found in
     * the inventory array.
     */
    private static void updateLocalTotemTexture(int profile, int remainingTicks, boolean clear) {
        try {
            Minecraft mc = Minecraft.func_71410_x();
            if (mc == null || mc.field_71439_g == null || mc.field_71439_g.field_71071_by == null || LegacyFoodItems.TOTEM_OF_UNDYING == null) {
                return;
            }
            ItemStack[] inventory = mc.field_71439_g.field_71071_by.field_70462_a;
            if (inventory == null) {
                return;
            }

            int heldSlot = mc.field_71439_g.field_71071_by.field_70461_c;
            if (heldSlot >= 0 && heldSlot < inventory.length) {
                ItemStack held = inventory[heldSlot];
                if (held != null && held.func_77973_b() == LegacyFoodItems.TOTEM_OF_UNDYING) {
                    if (clear) {
                        ItemLegacyTotem.clearEmpowered(held);
                    } else {
                        // At least 1 tick is passed, so a marked totem never gets a zero duration.
                        ItemLegacyTotem.markEmpowered(held, profile, Math.max(1, remainingTicks));
                    }
                    return;
                }
            }

            for (int i = 0; i < inventory.length; i++) {
                ItemStack stack = inventory[i];
                if (stack != null && stack.func_77973_b() == LegacyFoodItems.TOTEM_OF_UNDYING) {
                    if (clear) {
                        ItemLegacyTotem.clearEmpowered(stack);
                    } else {
                        ItemLegacyTotem.markEmpowered(stack, profile, Math.max(1, remainingTicks));
                    }
                    return;
                }
            }
        } catch (Throwable ignored) {
        }
    }

    private static void clear(NBTTagCompound tag) {
        if (tag == null) {
            return;
        }
        tag.func_82580_o(KEY_PROFILE);
        tag.func_82580_o(KEY_TIME);
        tag.func_82580_o(KEY_MAX_TIME);
        tag.func_82580_o(KEY_AMOUNT);
        tag.func_82580_o(KEY_STAMP);
    }

    private static int profileColor(int profile) {
        // Gives each of profiles 0 to 5 its own RGB colour; any other value falls back to pale
        // yellow.
        switch (profile) {
            case 0: return 0xFFD35A;
            case 1: return 0x72FF91;
            case 2: return 0x65DFFF;
            case 3: return 0xFF78CE;
            case 4: return 0xB77CFF;
            case 5: return 0xE8F4FF;
            default: return 0xFFF27A;
        }
    }

    // Wall-clock time in 50 ms steps, matching the game tick length.
    private static long clientTick() {
        return System.currentTimeMillis() / 50L;
    }

    private static String formatTime(long ticks) {
        // Rounds up and shows at least 1 s: 1250 ticks is 62.5 s, rounded to 63, shown as "1:03";
        // 0 ticks shows "1s".
        int total = Math.max(1, (int) Math.ceil(ticks / 20.0D));
        int seconds = total % 60;
        int minutes = total / 60;
        if (minutes > 0) {
            return minutes + ":" + (seconds < 10 ? "0" : "") + seconds;
        }
        return total + "s";
    }

    private static String compact(int value) {
        // Truncates rather than rounds, so 1,999 shows "1k" and 2,500,000 shows "2m"; negative
        // values pass through unchanged.
        if (value >= 1_000_000_000) {
            return value / 1_000_000_000 + "b";
        }
        if (value >= 1_000_000) {
            return value / 1_000_000 + "m";
        }
        if (value >= 1_000) {
            return value / 1_000 + "k";
        }
        return String.valueOf(value);
    }

    /**
     * Returns 0 for a null tag or any exception, which callers treat the same as a missing key.
     */
    private static int safeInt(NBTTagCompound tag, String key) {
        try {
            return tag == null ? 0 : tag.func_74762_e(key);
        } catch (Throwable ignored) {
            return 0;
        }
    }

    private static long safeLong(NBTTagCompound tag, String key) {
        try {
            return tag == null ? 0L : tag.func_74763_f(key);
        } catch (Throwable ignored) {
            return 0L;
        }
    }

    private static int withAlpha(int rgb, int alpha) {
        // Clamps alpha to 0–255 and drops any alpha already in rgb, so withAlpha(0xFFD35A, 300)
        // gives 0xFFFFD35A.
        int a = alpha < 0 ? 0 : alpha > 255 ? 255 : alpha;
        return (a << 24) | (rgb & 0xFFFFFF);
    }
}
