package com.example.examplemod.client.render;

import com.example.examplemod.client.HexFontRenderer;

import cpw.mods.fml.client.registry.ClientRegistry;
import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.block.Block;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.model.ModelSign;
import net.minecraft.client.renderer.tileentity.TileEntityRendererDispatcher;
import net.minecraft.client.renderer.tileentity.TileEntitySignRenderer;
import net.minecraft.client.renderer.tileentity.TileEntitySpecialRenderer;
import net.minecraft.init.Blocks;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.tileentity.TileEntitySign;
import net.minecraft.util.MovingObjectPosition;
import net.minecraft.util.ResourceLocation;

import org.lwjgl.opengl.GL11;

@SideOnly(Side.CLIENT)
public class FastSignRenderer extends TileEntitySpecialRenderer {

    public static final int MODE_VANILLA = 0;
    public static final int MODE_CACHED_TEXT = 1;
    public static final int MODE_NEAR_TEXT = 2;
    public static final int MODE_HIDE = 3;

    public static boolean enabled = true;
    public static int mode = MODE_CACHED_TEXT;
    public static double maxDistance = 24.0D;
    public static int maxSignsPerFrame = 128;
    public static int maxTextCacheEntries = 512;
    public static boolean vanillaWhenTargeted = true;

    private static final float SIGN_SCALE = 0.6666667f;
    private static final ResourceLocation SIGN_TEXTURE = new ResourceLocation("textures/entity/sign.png");
    // Access-ordered so the least recently used display lists are evicted first
    private static final Map TEXT_CACHE = new LinkedHashMap(128, 0.75F, true);

    private static long frameId = -1L;
    private static int renderedThisFrame = 0;

    private final TileEntitySignRenderer delegate = new TileEntitySignRenderer();
    private final ModelSign signModel = new ModelSign();

    public static void register() {
        ClientRegistry.bindTileEntitySpecialRenderer(TileEntitySign.class, new FastSignRenderer());
    }

    @Override
    public void func_147497_a(TileEntityRendererDispatcher dispatcher) {
        super.func_147497_a(dispatcher);
        try {
            delegate.func_147497_a(dispatcher);
        } catch (Throwable ignored) {
        }
    }

    public void func_147500_a(TileEntity tile, double x, double y, double z, float partialTicks) {
        if (!(tile instanceof TileEntitySign)) {
            return;
        }

        Minecraft mc = Minecraft.func_71410_x();
        boolean targeted = isTargetedSign(mc, tile);

        if (!enabled || mode == MODE_VANILLA || (targeted && vanillaWhenTargeted)) {
            renderVanilla(tile, x, y, z, partialTicks);
            return;
        }

        if (mode == MODE_HIDE) {
            return;
        }

        if (mc == null || mc.field_71439_g == null) {
            return;
        }

        resetFrameCounter();
        if (!targeted && maxSignsPerFrame >= 0 && renderedThisFrame >= maxSignsPerFrame) {
            return;
        }

        if (!targeted && maxDistance >= 0.0D) {
            double distSq = getDistanceSq(tile, mc);
            double limitSq = maxDistance * maxDistance;
            if (distSq > limitSq) {
                return;
            }
        }

        if (!targeted) {
            renderedThisFrame++;
        }

        if (mode == MODE_NEAR_TEXT) {
            renderVanilla(tile, x, y, z, partialTicks);
            return;
        }

        renderCachedSign((TileEntitySign) tile, x, y, z);
    }

    private void renderVanilla(TileEntity tile, double x, double y, double z, float partialTicks) {
        try {
            delegate.func_147500_a(tile, x, y, z, partialTicks);
        } catch (Throwable ignored) {
        }
    }

    private void renderCachedSign(TileEntitySign sign, double x, double y, double z) {
        GL11.glPushMatrix();
        try {
            applyVanillaSignTransform(sign, x, y, z);
            func_147499_a(SIGN_TEXTURE);

            GL11.glPushMatrix();
            GL11.glScalef(SIGN_SCALE, -SIGN_SCALE, -SIGN_SCALE);
            signModel.func_78164_a();
            GL11.glPopMatrix();

            renderCachedText(sign);
        } catch (Throwable ignored) {
        } finally {
            GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
            GL11.glPopMatrix();
        }
    }

    private void applyVanillaSignTransform(TileEntitySign sign, double x, double y, double z) {
        Block block = null;
        int meta = 0;
        try {
            block = sign.func_145838_q();
            meta = sign.func_145832_p();
        } catch (Throwable ignored) {
        }

        if (block != Blocks.field_150472_an && block != null) {
            float rotation = 0.0F;
            if (meta == 2) {
                rotation = 180.0F;
            } else if (meta == 4) {
                rotation = 90.0F;
            } else if (meta == 5) {
                rotation = -90.0F;
            }

            GL11.glTranslatef((float) x + 0.5F, (float) y + 0.5F, (float) z + 0.5F);
            GL11.glRotatef(-rotation, 0.0F, 1.0F, 0.0F);
            GL11.glTranslatef(0.0F, -0.3125F, -0.4375F);
            signModel.field_78165_b.field_78806_j = false;
        } else {
            GL11.glTranslatef((float) x + 0.5F, (float) y + 0.5F, (float) z + 0.5F);
            float rotation = meta * 360 / 16.0F;
            GL11.glRotatef(-rotation, 0.0F, 1.0F, 0.0F);
            signModel.field_78165_b.field_78806_j = true;
        }
    }

    private void renderCachedText(TileEntitySign sign) {
        FontRenderer font = getFastFontRenderer(sign);
        if (font == null) {
            return;
        }

        float textScale = 0.0111111119f;
        GL11.glTranslatef(0.0F, 0.33333334F, 0.046666667F);
        GL11.glScalef(textScale, -textScale, textScale);
        GL11.glNormal3f(0.0F, 0.0F, -1.0F * textScale);
        GL11.glDepthMask(false);

        try {
            int list = getOrCreateTextList(sign, font);
            if (list > 0) {
                GL11.glCallList(list);
            }
        } finally {
            GL11.glDepthMask(true);
        }
    }

    private static int getOrCreateTextList(TileEntitySign sign, FontRenderer font) {
        String key = makeTextKey(sign);
        TextEntry entry = (TextEntry) TEXT_CACHE.get(key);
        if (entry != null) {
            return entry.listId;
        }

        int list = GL11.glGenLists(1);
        if (list <= 0) {
            return 0;
        }

        GL11.glNewList(list, GL11.GL_COMPILE);
        try {
            drawSignTextNow(sign, font);
        } finally {
            GL11.glEndList();
        }

        TEXT_CACHE.put(key, new TextEntry(list));
        trimCache();
        return list;
    }

    private static void drawSignTextNow(TileEntitySign sign, FontRenderer font) {
        String[] lines = sign.field_145915_a;
        if (lines == null) {
            return;
        }

        int editLine = -1;
        try {
            editLine = sign.field_145918_i;
        } catch (Throwable ignored) {
        }

        int count = lines.length;
        for (int i = 0; i < count; i++) {
            String line = lines[i] == null ? "" : lines[i];
            if (i == editLine) {
                line = ">" + line + " <";
            }
            int x = -font.func_78256_a(line) / 2;
            int y = i * 10 - count * 5;
            font.func_78276_b(line, x, y, 0);
        }
    }

    // Key consists of the edit line and all text lines, separated by a control character
    private static String makeTextKey(TileEntitySign sign) {
        StringBuilder sb = new StringBuilder(96);
        try {
            sb.append(sign.field_145918_i);
        } catch (Throwable ignored) {
            sb.append(-1);
        }
        sb.append('|');
        String[] lines = sign.field_145915_a;
        if (lines != null) {
            for (int i = 0; i < lines.length; i++) {
                if (i > 0) {
                    sb.append('\u0001');
                }
                sb.append(lines[i] == null ? "" : lines[i]);
            }
        }
        return sb.toString();
    }

    private static FontRenderer getFastFontRenderer(TileEntitySign sign) {
        Minecraft mc = Minecraft.func_71410_x();
        if (mc == null) {
            return null;
        }
        FontRenderer fr = mc.field_71466_p;
        if (fr instanceof HexFontRenderer && !signLooksLikeHyperText(sign)) {
            return ((HexFontRenderer) fr).getVanillaDelegate();
        }
        return fr;
    }

    private static boolean signLooksLikeHyperText(TileEntitySign sign) {
        if (sign == null || sign.field_145915_a == null) {
            return false;
        }

        for (int i = 0; i < sign.field_145915_a.length; i++) {
            if (lineLooksLikeHyperText(sign.field_145915_a[i])) {
                return true;
            }
        }

        return false;
    }

    private static boolean lineLooksLikeHyperText(String line) {
        if (line == null || line.length() == 0) {
            return false;
        }

        if (line.indexOf('<') >= 0 && line.indexOf('>') >= 0) {
            return true;
        }

        if (line.indexOf('\u00ab') >= 0 && line.indexOf('\u00bb') >= 0) {
            return true;
        }

        if (line.indexOf('\u00a7') >= 0) {
            return true;
        }

        if (line.indexOf('&') >= 0) {
            return true;
        }

        return false;
    }

    private static void trimCache() {
        int max = maxTextCacheEntries;
        if (max < 16) {
            max = 16;
        }

        while (TEXT_CACHE.size() > max) {
            Iterator it = TEXT_CACHE.entrySet().iterator();
            if (!it.hasNext()) {
                return;
            }
            Map.Entry entry = (Map.Entry) it.next();
            Object value = entry.getValue();
            if (value instanceof TextEntry) {
                int list = ((TextEntry) value).listId;
                if (list > 0) {
                    try {
                        GL11.glDeleteLists(list, 1);
                    } catch (Throwable ignored) {
                    }
                }
            }
            it.remove();
        }
    }

    private static double getDistanceSq(TileEntity tile, Minecraft mc) {
        try {
            return tile.func_145835_a(
                    mc.field_71439_g.field_70165_t,
                    mc.field_71439_g.field_70163_u,
                    mc.field_71439_g.field_70161_v
            );
        } catch (Throwable ignored) {
            double dx = (tile.field_145851_c + 0.5D) - mc.field_71439_g.field_70165_t;
            double dy = (tile.field_145848_d + 0.5D) - mc.field_71439_g.field_70163_u;
            double dz = (tile.field_145849_e + 0.5D) - mc.field_71439_g.field_70161_v;
            return dx * dx + dy * dy + dz * dz;
        }
    }

    private static boolean isTargetedSign(Minecraft mc, TileEntity tile) {
        try {
            if (mc == null || mc.field_71476_x == null || tile == null) {
                return false;
            }
            MovingObjectPosition mop = mc.field_71476_x;
            return mop.field_72311_b == tile.field_145851_c
                    && mop.field_72312_c == tile.field_145848_d
                    && mop.field_72309_d == tile.field_145849_e;
        } catch (Throwable ignored) {
            return false;
        }
    }

    // Approximates a frame as a 16 ms time slot
    private static void resetFrameCounter() {
        long now = 0L;
        try {
            now = Minecraft.func_71386_F() / 16L;
        } catch (Throwable ignored) {
        }
        if (now != frameId) {
            frameId = now;
            renderedThisFrame = 0;
        }
    }

    public static String modeName() {
        if (mode == MODE_VANILLA) {
            return "vanilla";
        }
        if (mode == MODE_HIDE) {
            return "hide";
        }
        if (mode == MODE_NEAR_TEXT) {
            return "neartext";
        }
        return "cached";
    }

    public static void setModeByName(String value) {
        String s = value == null ? "" : value.trim().toLowerCase();
        if ("vanilla".equals(s) || "text".equals(s) || "full".equals(s)) {
            mode = MODE_VANILLA;
        } else if ("hide".equals(s) || "hidden".equals(s)) {
            mode = MODE_HIDE;
        } else if ("neartext".equals(s) || "near".equals(s)) {
            mode = MODE_NEAR_TEXT;
        } else {
            mode = MODE_CACHED_TEXT;
        }
    }

    private static final class TextEntry {
        private final int listId;

        private TextEntry(int listId) {
            this.listId = listId;
        }
    }
}
