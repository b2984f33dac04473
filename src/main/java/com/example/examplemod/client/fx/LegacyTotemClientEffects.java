/*
 * Plays a totem activation on the client: sounds at the activation point, a brief empowered mark
 * on the totem an activating player is holding, and for the local player a spinning, fading
 * sprite-sheet animation with optional bonus text in the centre of the HUD. activate records the
 * overlay state in static fields. The tick handler counts overlayTicks down once per client tick,
 * and the overlay handler turns the remaining ticks plus partial ticks into a 0..1 progress that
 * drives scale, rotation, fade and frame choice. register must run once so that both handlers
 * receive events.
 */
package com.example.examplemod.client.fx;

import com.example.examplemod.client.hud.LegacyTotemBuffHudOverlay;
import com.example.examplemod.item.ItemLegacyTotem;
import com.example.examplemod.item.LegacyFoodItems;

import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.common.eventhandler.SubscribeEvent;
import cpw.mods.fml.common.gameevent.TickEvent;
import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.ScaledResolution;
import net.minecraft.client.renderer.Tessellator;
import net.minecraft.entity.Entity;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;
import net.minecraft.util.ResourceLocation;
import net.minecraftforge.client.event.RenderGameOverlayEvent;
import net.minecraftforge.common.MinecraftForge;

import org.lwjgl.opengl.GL11;

@SideOnly(Side.CLIENT)
public final class LegacyTotemClientEffects {

    private static final LegacyTotemClientEffects INSTANCE = new LegacyTotemClientEffects();
    /**
     * Sprite sheet holding FRAME_COUNT animation frames, which drawFrame picks by vertical texture
     * coordinate.
     */
    private static final ResourceLocation ACTIVATION_TEXTURE = new ResourceLocation(
            "hexcolortext",
            "textures/gui/totem/legacy_totem_activation.png");
    private static final int FRAME_COUNT = 8;

    private static boolean registered;
    /**
     * Ticks left in the overlay animation; zero means nothing is drawn, and activate restarts it
     * at overlayTotalTicks.
     */
    private static int overlayTicks;
    private static int overlayTotalTicks;
    private static boolean overlayPreserved;
    private static int overlayProfile;
    private static int overlayBonusAmount;
    private static int overlayBonusDurationTicks;

    private LegacyTotemClientEffects() {
    }

    /**
     * The flag makes repeat calls harmless. The instance goes on both buses because the tick event
     * arrives on the FML bus and the overlay event on the Forge bus.
     */
    public static void register() {
        if (registered) {
            return;
        }
        registered = true;
        MinecraftForge.EVENT_BUS.register(INSTANCE);
        FMLCommonHandler.instance().bus().register(INSTANCE);
    }

    public static void activate(int entityId, double x, double y, double z,
            boolean preserved, int profile, int bonusAmount, int bonusDurationTicks,
            int empoweredVisualTicks) {
        Minecraft mc = Minecraft.func_71410_x();
        if (mc == null || mc.field_71441_e == null) {
            return;
        }
        // Sounds and the held-totem mark run for any entity id, so other players' activations are
        // heard and seen too. Only the local player's own activation goes past the id check below.
        playActivationSounds(mc, x, y, z, preserved, profile);
        if (preserved) {
            markVisibleHeldTotemEmpowered(mc, entityId, profile, empoweredVisualTicks);
        }

        if (mc.field_71439_g == null || mc.field_71439_g.func_145782_y() != entityId) {
            return;
        }
        // The HUD buff is synced only when the totem was preserved with a positive bonus and
        // duration, and the duration is passed as both timing arguments.
        if (preserved && bonusAmount > 0 && bonusDurationTicks > 0) {
            LegacyTotemBuffHudOverlay.syncBuff(profile, bonusDurationTicks,
                    bonusDurationTicks, bonusAmount);
        }

        overlayPreserved = preserved;
        // Profile is clamped to 0..5 for the overlay, so profileColor and profileName never reach
        // their default case from here.
        overlayProfile = clamp(profile, 0, 5);
        overlayBonusAmount = Math.max(0, bonusAmount);
        overlayBonusDurationTicks = Math.max(0, bonusDurationTicks);
        // A preserved activation runs 48 ticks instead of 40, which leaves room for the
        // preservation text window.
        overlayTotalTicks = preserved ? 48 : 40;
        overlayTicks = overlayTotalTicks;
    }

    private static void markVisibleHeldTotemEmpowered(Minecraft mc, int entityId,
            int profile, int visualTicks) {
        if (mc == null || mc.field_71441_e == null
                || LegacyFoodItems.TOTEM_OF_UNDYING == null) {
            return;
        }
        try {
            Entity entity = mc.field_71441_e.func_73045_a(entityId);
            if (!(entity instanceof EntityPlayer)) {
                return;
            }
            EntityPlayer player = (EntityPlayer) entity;
            ItemStack held = player.func_70694_bm();
            // Only a totem held by the entity with this id is marked. visualTicks is raised to at
            // least 1, so a zero or negative value still gives a visible mark.
            if (held == null || held.func_77973_b() != LegacyFoodItems.TOTEM_OF_UNDYING) {
                return;
            }
            ItemLegacyTotem.markEmpowered(held, profile, Math.max(1, visualTicks));
        } catch (Throwable ignored) {
        }
    }

    private static void playActivationSounds(Minecraft mc, double x, double y, double z,
            boolean preserved, int profile) {
        if (mc == null || mc.field_71441_e == null) {
            return;
        }
        try {
            // Higher profiles raise the pitch. For example, profile 3 gives 0.96 + 3 × 0.035 =
            // 1.065, so the levelup pitch is 1.42 + 1.065 × 0.12 ≈ 1.548.
            float profilePitch = 0.96F + clamp(profile, 0, 5) * 0.035F;
            mc.field_71441_e.func_72980_b(x, y, z, "random.levelup",
                    preserved ? 1.0F : 0.82F,
                    preserved ? 1.42F + profilePitch * 0.12F : 1.22F,
                    false);
            mc.field_71441_e.func_72980_b(x, y, z, "random.orb",
                    preserved ? 1.10F : 0.92F,
                    preserved ? 0.86F + profilePitch * 0.18F : 0.72F,
                    false);
            // Preserved activations layer two extra sounds; the blast pitch uses the unclamped
            // profile.
            if (preserved) {
                mc.field_71441_e.func_72980_b(x, y, z, "fireworks.largeBlast",
                        0.62F, 1.18F + profile * 0.025F, false);
                mc.field_71441_e.func_72980_b(x, y, z, "random.successful_hit",
                        0.70F, 1.55F, false);
            }
        } catch (Throwable ignored) {
        }
    }

    @SubscribeEvent
    public void onClientTick(TickEvent.ClientTickEvent event) {
        // Acting only in the END phase counts down once per tick rather than twice.
        if (event == null || event.phase != TickEvent.Phase.END) {
            return;
        }
        Minecraft mc = Minecraft.func_71410_x();
        if (mc == null || mc.field_71441_e == null || mc.field_71439_g == null) {
            // Without a world or player the animation is cancelled, so it cannot resume stale when
            // a world loads again.
            overlayTicks = 0;
            return;
        }
        if (overlayTicks > 0 && !mc.func_147113_T()) {
            overlayTicks--;
        }
    }

    @SubscribeEvent
    public void onOverlay(RenderGameOverlayEvent.Post event) {
        if (event == null || event.type != RenderGameOverlayEvent.ElementType.ALL || overlayTicks <= 0) {
            return;
        }
        Minecraft mc = Minecraft.func_71410_x();
        if (mc == null || mc.field_71441_e == null || mc.field_71439_g == null) {
            return;
        }

        ScaledResolution resolution = new ScaledResolution(mc,
                mc.field_71443_c, mc.field_71440_d);
        int width = resolution.func_78326_a();
        int height = resolution.func_78328_b();
        // Partial ticks smooth the progress between ticks. For example, with 48 total ticks, 36
        // left and partialTicks 0.5, elapsed is 12.5 and progress is about 0.26.
        float elapsed = (overlayTotalTicks - overlayTicks) + event.partialTicks;
        float progress = elapsed / Math.max(1.0F, (float) overlayTotalTicks);
        if (progress < 0.0F) {
            progress = 0.0F;
        }
        if (progress > 1.0F) {
            progress = 1.0F;
        }

        // At progress 0.26, appear is min(1, 0.26 / 0.14) = 1, fade stays 1 until 0.72 and then
        // falls linearly (0.86 gives 0.5), and bounce is sin(0.377π) ≈ 0.93, so a preserved scale
        // is 0.62 + 0.58 + 0.185 + 0.10 ≈ 1.49.
        float appear = Math.min(1.0F, progress / 0.14F);
        float fade = progress < 0.72F ? 1.0F : Math.max(0.0F, (1.0F - progress) / 0.28F);
        float bounce = (float) Math.sin(Math.min(1.0F, progress * 1.45F) * Math.PI);
        float scale = 0.62F + appear * 0.58F + bounce * 0.20F;
        if (overlayPreserved) {
            scale += 0.10F;
        }
        float rotation = (1.0F - appear) * -28.0F
                + (float) Math.sin(progress * Math.PI * 4.0) * 3.0F;
        // Frame index follows progress: 0.26 × 8 = 2.08 gives frame 2, and progress 1.0 is clamped
        // to frame 7.
        int frame = clamp((int) (progress * FRAME_COUNT), 0, FRAME_COUNT - 1);
        int tint = overlayPreserved ? profileColor(overlayProfile) : 0x83FFD2;

        // All attributes and the matrix are pushed so the blend, alpha-test and depth changes
        // below do not leak into later HUD rendering. The finally block restores them even if
        // drawing throws.
        GL11.glPushAttrib(GL11.GL_ALL_ATTRIB_BITS);
        GL11.glPushMatrix();
        try {
            GL11.glEnable(GL11.GL_TEXTURE_2D);
            GL11.glEnable(GL11.GL_BLEND);
            GL11.glDisable(GL11.GL_ALPHA_TEST);
            GL11.glDepthMask(false);
            GL11.glTranslatef(width * 0.5F, height * 0.5F - 12.0F, 0.0F);
            GL11.glRotatef(rotation, 0.0F, 0.0F, 1.0F);
            GL11.glScalef(scale, scale, 1.0F);

            if (overlayPreserved) {
                // Additive blending makes the two larger tinted copies glow behind the main frame.
                // The main frame then uses normal alpha blending on top.
                GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE);
                drawFrame(mc, frame, -43.0F, -43.0F, 86.0F, 86.0F, tint, 0.22F * fade);
                drawFrame(mc, frame, -38.0F, -38.0F, 76.0F, 76.0F, 0xFFF3A3, 0.34F * fade);
            }

            GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
            drawFrame(mc, frame, -32.0F, -32.0F, 64.0F, 64.0F, 0xFFFFFF, fade);
        } finally {
            GL11.glDepthMask(true);
            GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
            GL11.glPopMatrix();
            GL11.glPopAttrib();
        }

        // Text shows only in the middle of a preserved animation. With 48 ticks, that is roughly
        // from tick 9.6 to tick 44.
        if (overlayPreserved && progress > 0.20F && progress < 0.92F) {
            drawPreservationText(mc, width, height, fade);
        }
    }

    private static void drawPreservationText(Minecraft mc, int width, int height, float alpha) {
        String title = "\u00a7b\u00a7lTOTEM PRESERVED";
        String bonus = "\u00a7f" + profileName(overlayProfile)
                + "  \u00a7a+" + compact(overlayBonusAmount) + " all stats";
        String duration = overlayBonusDurationTicks > 0
                ? "\u00a77" + formatDuration(overlayBonusDurationTicks)
                : "";
        // Fade becomes the top byte of the ARGB colour: 0.5 gives 127, so 0x7FFFFFFF. The
        // section-sign codes inside the strings set the visible hue.
        int alphaByte = clamp((int) (alpha * 255.0F), 0, 255);
        int titleColor = (alphaByte << 24) | 0xFFFFFF;
        int bodyColor = (alphaByte << 24) | 0xFFFFFF;
        // Each line is centred by subtracting half its measured string width from the screen
        // centre.
        int titleX = width / 2 - mc.field_71466_p.func_78256_a(title) / 2;
        int bodyX = width / 2 - mc.field_71466_p.func_78256_a(bonus) / 2;
        mc.field_71466_p.func_78261_a(title, titleX, height / 2 + 39, titleColor);
        mc.field_71466_p.func_78261_a(bonus, bodyX, height / 2 + 50, bodyColor);
        if (duration.length() > 0) {
            int durationX = width / 2 - mc.field_71466_p.func_78256_a(duration) / 2;
            mc.field_71466_p.func_78261_a(duration, durationX, height / 2 + 61, bodyColor);
        }
    }

    private static void drawFrame(Minecraft mc, int frame, float x, float y,
            float width, float height, int rgb, float alpha) {
        if (mc == null || alpha <= 0.0F) {
            return;
        }
        // The texture is bound on every call, so each drawFrame stands alone regardless of what
        // was bound before.
        mc.func_110434_K().func_110577_a(ACTIVATION_TEXTURE);
        float red = ((rgb >> 16) & 0xFF) / 255.0F;
        float green = ((rgb >> 8) & 0xFF) / 255.0F;
        float blue = (rgb & 0xFF) / 255.0F;
        GL11.glColor4f(red, green, blue, Math.min(1.0F, alpha));
        // Frames are stacked vertically in the texture
        double v0 = frame / (double) FRAME_COUNT;
        double v1 = (frame + 1) / (double) FRAME_COUNT;
        Tessellator tess = Tessellator.field_78398_a;
        tess.func_78382_b();
        tess.func_78374_a(x, y + height, 0.0D, 0.0D, v1);
        tess.func_78374_a(x + width, y + height, 0.0D, 1.0D, v1);
        tess.func_78374_a(x + width, y, 0.0D, 1.0D, v0);
        tess.func_78374_a(x, y, 0.0D, 0.0D, v0);
        tess.func_78381_a();
    }

    private static int profileColor(int profile) {
        switch (profile) {
            case 0:
                return 0xFFD35A;
            case 1:
                return 0x72FF91;
            case 2:
                return 0xB77CFF;
            case 3:
                return 0xFF78CE;
            case 4:
                return 0x5DDFFF;
            case 5:
                return 0xE8F4FF;
            default:
                return 0xFFF27A;
        }
    }

    private static String profileName(int profile) {
        switch (profile) {
            case 0:
                return "Saiyan Resolve";
            case 1:
                return "Namekian Vitality";
            case 2:
                return "Arcosian Focus";
            case 3:
                return "Majin Renewal";
            case 4:
                return "God Ki Awakening";
            case 5:
                return "Instinctive Motion";
            default:
                return "DBC Awakening";
        }
    }

    /**
     * Ticks are rounded up to whole seconds at 20 per second, with a minimum of 1. For example,
     * 1210 ticks gives 61 s, shown as "1m 1s", and 30 ticks gives "2s".
     */
    private static String formatDuration(int ticks) {
        int totalSeconds = Math.max(1, (int) Math.ceil(ticks / 20.0));
        int minutes = totalSeconds / 60;
        int seconds = totalSeconds % 60;
        if (minutes > 0) {
            return minutes + "m " + seconds + "s";
        }
        return totalSeconds + "s";
    }

    /**
     * Division truncates, so 2,500,000 shows as "2m" and 999 stays "999".
     */
    private static String compact(int value) {
        if (value >= 1000000000) {
            return (value / 1000000000) + "b";
        }
        if (value >= 1000000) {
            return (value / 1000000) + "m";
        }
        if (value >= 1000) {
            return (value / 1000) + "k";
        }
        return String.valueOf(value);
    }

    private static int clamp(int value, int min, int max) {
        return value < min ? min : (value > max ? max : value);
    }
}
