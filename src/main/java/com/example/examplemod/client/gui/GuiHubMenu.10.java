package com.example.examplemod.client.gui;

import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.client.renderer.Tessellator;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;
import net.minecraft.util.ResourceLocation;
import org.lwjgl.opengl.GL11;

@SideOnly(Side.CLIENT)
public class GuiHubMenu extends GuiScreen {
    private static final ResourceLocation TEX_PORTAL = new ResourceLocation("minecraft", "textures/blocks/portal.png");
    private static final int[] PAL_BANNER            = new int[]{ 0xF7FFCC, 0xD8FF73, 0x88E93D, 0x58D86E, 0xDFFFF2 };
    private static final int[] PAL_BTN_DISCORD       = new int[]{ 0xF6F3FF, 0xC9BCFF, 0x8C7BFF };
    private static final int[] PAL_BTN_INFO          = new int[]{ 0xFFF7E3, 0xE9C773, 0xC6902B };
    private static final int[] PAL_BTN_HELP          = new int[]{ 0xF2FFFF, 0x8BF4FF, 0x35C8FF };
    private static final int[] PAL_BTN_SERVER        = new int[]{ 0xFFF3FF, 0xD8B1FF, 0x9440FF };
    private static final int[] PAL_BTN_CLOSE         = new int[]{ 0xFFF0F0, 0xFF9292, 0xFF3C3C };
    private static final int[] PAL_BTN_NEWS          = new int[]{ 0xF5FFFF, 0xBFEFFF, 0x66D8FF };
    private static final int[] PAL_BTN_BACK_ALT      = new int[]{ 0xF3FFFC, 0xA8FFF0, 0x40D7C8 };
    private static final int[] PAL_BTN_HELP_ALT      = new int[]{ 0xFFF5FF, 0xFFC6F6, 0xD56DFF };
    private static final int[] PAL_BTN_CLOSE_ALT     = new int[]{ 0xFFF4F7, 0xFFACC0, 0xFF648A };
    private static final int[] PAL_BTN_TOGGLE_ALT    = new int[]{ 0xF5FCFF, 0xB7ECFF, 0x63D0FF };

    private final EntityPlayer player;

    private void drawCenteredBannerTitle(String text, int bannerX, int bannerY, int bannerW, int bannerH, float tick, int[] palette) {
        if (text == null || text.length() == 0) return;
        float scale = 0.85F;
        int innerPad = 14;
        int safeX = bannerX + innerPad;
        int safeW = bannerW - innerPad * 2;
        int rawTextW = field_146289_q.func_78256_a(text);
        int scaledTextW = Math.round(rawTextW * scale);
        int scaledTextH = Math.round(field_146289_q.field_78288_b * scale);
        int screenX = safeX + (safeW - scaledTextW) / 2;
        int screenY = bannerY + (bannerH - scaledTextH) / 2 - 1;
        GL11.glPushMatrix();
        GL11.glScalef(scale, scale, 1.0F);
        drawBannerTitle(text, (int)(screenX / scale), (int)(screenY / scale), tick, palette);
        GL11.glPopMatrix();
    }

    private void drawBannerTitle(String text, int x, int y, float tick) {
        drawBannerTitle(text, x, y, tick, PAL_BANNER);
    }

    private void drawBannerTitle(String text, int x, int y, float tick, int[] palette) {
        if (text == null || text.length() == 0) return;
        float pulse = 1.0F + (0.010F * (float)Math.sin(tick * 0.02F));
        int drawX = x;
        for (int i = 0; i < text.length(); i++) {
            String s = text.substring(i, i + 1);
            float pos = ((i * 0.07F) + (tick * 0.0035F)) % 1.0F;
            if (pos < 0.0F) pos += 1.0F;
            int color = brighten(samplePalette(palette, pos), pulse);
            field_146289_q.func_78276_b(s, drawX + 1, y + 1, darken(color, 0.18F));
            field_146289_q.func_78276_b(s, drawX, y, color);
            drawX += field_146289_q.func_78256_a(s);
        }
    }

    private void drawFancyText(String text, int x, int y, int[] palette, float scrollSpeed, float pulseAmp, float pulseSpeed, float tick, boolean shadow) {
        if (text == null || text.length() == 0) return;
        float pulse = 1.0F + (pulseAmp * (float)Math.sin(tick * pulseSpeed));
        int drawX = x;
        for (int i = 0; i < text.length(); i++) {
            String s = text.substring(i, i + 1);
            float pos = ((i * 0.18F) + (tick * scrollSpeed)) % 1.0F;
            if (pos < 0.0F) pos += 1.0F;
            int color = brighten(samplePalette(palette, pos), pulse);
            if (shadow) {
                field_146289_q.func_78276_b(s, drawX + 1, y + 1, darken(color, 0.18F));
            }
            field_146289_q.func_78276_b(s, drawX, y, color);
            drawX += field_146289_q.func_78256_a(s);
        }
    }

    private int samplePalette(int[] palette, float pos) {
        if (palette == null || palette.length == 0) return 0xFFFFFF;
        if (palette.length == 1) return palette[0];
        while (pos < 0.0F) pos += 1.0F;
        while (pos >= 1.0F) pos -= 1.0F;
        float scaled = pos * (palette.length - 1);
        int idx = (int)scaled;
        if (idx >= palette.length - 1) return palette[palette.length - 1];
        float local = scaled - idx;
        return lerpColor(palette[idx], palette[idx + 1], local);
    }

    private int lerpColor(int a, int b, float t) {
        int ar = (a >> 16) & 255;
        int ag = (a >> 8) & 255;
        int ab = a & 255;
        int br = (b >> 16) & 255;
        int bg = (b >> 8) & 255;
        int bb = b & 255;
        int rr = ar + (int)((br - ar) * t);
        int rg = ag + (int)((bg - ag) * t);
        int rb = ab + (int)((bb - ab) * t);
        return (rr << 16) | (rg << 8) | rb;
    }

    private int darken(int color, float factor) {
        int r = (int)(((color >> 16) & 255) * factor);
        int g = (int)(((color >> 8) & 255) * factor);
        int b = (int)((color & 255) * factor);
        if (r < 0) r = 0; if (r > 255) r = 255;
        if (g < 0) g = 0; if (g > 255) g = 255;
        if (b < 0) b = 0; if (b > 255) b = 255;
        return (r << 16) | (g << 8) | b;
    }

    private int brighten(int color, float factor) {
        int r = (int)(((color >> 16) & 255) * factor);
        int g = (int)(((color >> 8) & 255) * factor);
        int b = (int)((color & 255) * factor);
        if (r < 0) r = 0; if (r > 255) r = 255;
        if (g < 0) g = 0; if (g > 255) g = 255;
        if (b < 0) b = 0; if (b > 255) b = 255;
        return (r << 16) | (g << 8) | b;
    }

    private int[] getButtonPalette(int id) {
        switch (id) {
            case 0:   return PAL_BTN_DISCORD;
            case 1:   return PAL_BTN_INFO;
            case 3:   return PAL_BTN_HELP;
            case 4:   return PAL_BTN_SERVER;
            case 5:   return PAL_BTN_CLOSE;
            case 6:   return PAL_BTN_NEWS;
            case 7:   return PAL_BTN_TOGGLE_ALT;
            case 8:   if (isClientHubFeedMode()) return PAL_BTN_HELP_ALT; else if (isServerHubFeedMode()) return PAL_BTN_SERVER; else return PAL_BTN_NEWS;
            case 400: return PAL_BTN_BACK_ALT;
            case 401: return PAL_BTN_HELP_ALT;
            case 402: return PAL_BTN_CLOSE_ALT;
            case 403: {
                // Tinted by the rarity of the held item
                ItemStack held = (player != null) ? player.func_70694_bm() : null;
                return (held != null) ? getItemRarityPalette(getItemRarityKeyForInfo(held)) : PAL_BTN_TOGGLE_ALT;
            }
            default: return PAL_BTN_DISCORD;
        }
    }

    @Override
    public boolean func_73868_f() { return false; }

    private void drawWrappedLines(List<String> lines, int x, int y, int width, int color, int lineStep) {
        FontRenderer fr = getHubFastFontRenderer();
        if (lines == null || fr == null) return;
        int drawY = y;
        for (int i = 0; i < lines.size(); i++) {
            String line = lines.get(i);
            if (line == null) line = "";
            List<String> wrapped = fr.func_78271_c(line, width);
            for (int j = 0; j < wrapped.size(); j++) {
                String wrappedLine = String.valueOf(wrapped.get(j));
                fr.func_78276_b(wrappedLine, x, drawY, color);
                drawY += lineStep;
            }
            drawY += 2;
        }
    }

    private List<String> buildNewsWrappedLines(int width) {
        List<String> raw = new ArrayList<String>();
        raw.add("\u00a7b\u00a7lNews / Notes");
        raw.add("\u00a77This page keeps the full version of the hub notes so the main panel can stay short and readable.");
        raw.add("");
        raw.add("\u00a7f\u2022 \u00a7b/hexhub\u00a7f opens this menu.");
        raw.add("\u00a7f\u2022 \u00a7dDiscord\u00a7f opens the invite in your browser.");
        raw.add("\u00a7f\u2022 \u00a76Item Info\u00a7f opens the held-item screen instead of printing to chat.");
        raw.add("\u00a7f\u2022 \u00a7bHex Help\u00a7f explains the \u00a7f/hexhelp\u00a7f command from inside the GUI.");
        raw.add("\u00a7f\u2022 \u00a75Server Info\u00a7f opens the getting-started / tutorial page.");
        raw.add("\u00a7f\u2022 \u00a7dNyan Cat\u00a7f animates in the left lane because yes.");
        raw.add("");
        raw.add("\u00a77Mouse wheel and \u00a7ePage Up / Page Down\u00a77 work on pages that scroll.");
        raw.add("\u00a77This hub is meant to stay readable on the main screen, so longer notes belong here instead of being cut off.");
        raw.add("");
        raw.add("\u00a7aTip:");
        raw.add("\u00a77Use this page for fuller notes, reminders, patch blurbs, event info, or command hints later.");

        List<String> wrapped = new ArrayList<String>();
        for (int i = 0; i < raw.size(); i++) {
            String line = raw.get(i);
            if (line == null || line.length() == 0) {
                wrapped.add("");
                continue;
            }
            List parts = field_146289_q.func_78271_c(line, width);
            for (int j = 0; j < parts.size(); j++) wrapped.add(String.valueOf(parts.get(j)));
        }
        return wrapped;
    }

    private List<String> buildHexHelpWrappedLines(int width) {
        List<String> raw = new ArrayList<String>();
        raw.add("\u00a7f\u00a7l/hexhelp\u00a7r \u00a7fis the chat command version of the Hex guide.");
        raw.add("\u00a7fIt points players toward hub tools, socket item info, lore page controls, and other common shortcuts.");
        raw.add("\u00a77This screen is the in-GUI version of that same help.");
        raw.add("");
        raw.add("\u00a7ePG UP \u00a77= scroll up   \u00a7ePG DN \u00a77= scroll down");
        raw.add("\u00a7eMouse wheel \u00a77works here too.");
        raw.add("");
        raw.add("\u00a7d\u00a7l\u2014 Vibrant examples to try \u2014");
        raw.add("\u00a76Sunset Shine \u00a77\u2192 \u00a7f<grad #FF6A00 #FFDD55>Sunset Shine</grad>");
        raw.add("\u00a7bDeep Ocean \u00a77\u2192 \u00a7f<grad #00C6FF #0072FF>Deep Ocean</grad>");
        raw.add("\u00a7dNeon Pop \u00a77\u2192 \u00a7f<grad #00FF88 #FFFFFF #FF00AA>Neon Pop</grad>");
        raw.add("\u00a7cR\u00a76a\u00a7ei\u00a7an\u00a7bb\u00a79o\u00a7dw \u00a77\u2192 \u00a7f<rbw>R A I N B O W</rbw>");
        raw.add("\u00a76Fire Macro \u00a77\u2192 \u00a7f&xfiregRaging Block C&/xfireg");
        raw.add("\u00a7aAngel Macro \u00a77\u2192 \u00a7f&xangelgHoly Light&/xangelg");
        raw.add("\u00a7bWave Rainbow \u00a77\u2192 \u00a7f&xwavebwWavy Prism&/xwavebw");
        raw.add("\u00a7dPulse Gradient \u00a77\u2192 \u00a7f&xpulsegPulse Core&/xpulseg");
        raw.add("");
        raw.add("\u00a7fHEX HUB is meant to open on init.");
        raw.add("\u00a7fSo this button explains \u00a7b/hexhelp\u00a7f inside the GUI instead of auto-sending a chat command.");
        raw.add("\u00a7fPlayers can still type \u00a7b/hexhelp\u00a7f whenever they want the command version.");

        List<String> wrapped = new ArrayList<String>();
        for (int i = 0; i < raw.size(); i++) {
            String line = raw.get(i);
            if (line == null || line.length() == 0) {
                wrapped.add("");
                continue;
            }
            List parts = field_146289_q.func_78271_c(line, width);
            for (int j = 0; j < parts.size(); j++) wrapped.add(String.valueOf(parts.get(j)));
        }
        return wrapped;
    }

    private List<String> buildServerInfoWrappedLines(int width) {
        List<String> raw = new ArrayList<String>();
        String playerName = (player != null) ? player.func_70005_c_() : "Player";

        raw.add("\u00a76\u00a7lHello \u00a7e" + playerName + "\u00a76, \u00a7aWelcome to \u00a7bDragon Block Raging Craft\u00a7a!");
        raw.add("\u00a77This is the \u00a7etutorial\u00a77 on what to do to get started.");
        raw.add("");
        raw.add("\u00a7ePG UP \u00a77= scroll up   \u00a7ePG DN \u00a77= scroll down \u00a78(to read all of this)");
        raw.add("\u00a78====================================================");
        raw.add("");
        raw.add("\u00a76\u00a7l\u2014 Getting Started \u2014");
        raw.add("\u00a7e1\u00a77. Do the NPC tutorial \u00a78(optional)");
        raw.add("\u00a7e2\u00a77. Type \u00a7f!training\u00a77 to go there \u00a7c(a bit challenging at level 1)");
        raw.add("\u00a7e3\u00a77. Type \u00a7f!dungeon\u00a77 to go there \u00a7a(recommended to start here)");
        raw.add("");
        raw.add("\u00a7bFor other help, use \u00a7f!help\u00a7b \u2014 we have custom commands!");
        raw.add("");
        raw.add("\u00a76\u00a7l\u2014 Systems \u2014");
        raw.add("\u00a77Some systems you can focus on \u00a78(optional)\u00a77 are \u00a7eRarity Items\u00a77 and \u00a7dOrbs\u00a77.");
        raw.add("\u00a7eRarity Items\u00a77: drop a weapon, gear, or even an accessory to roll random stats and rarity.");
        raw.add("\u00a77If you are unhappy with what you got, try your luck with \u00a7f!reroll\u00a77. It can reroll up to 30 times and costs around \u00a7a3k TP\u00a77.");
        raw.add("");
        raw.add("\u00a75\u00a7lHex Socket Stuff");
        raw.add("\u00a7dOrbs\u00a77: you can get these from killing vanilla mobs.");
        raw.add("\u00a77Socket limits: \u00a7bArmor = 2 slots\u00a77, \u00a7dAccessories = 1 slot\u00a77, \u00a76Weapons = 3 slots\u00a77.");
        raw.add("\u00a77To open a slot do \u00a7f/hexsocket gui\u00a77 and hold \u00a7fLeft Shift\u00a77 so the opener tab is visible.");
        raw.add("\u00a77In the opener GUI, put in a catalyst \u00a78(iron, gold, diamond, emerald, nether star)\u00a77.");
        raw.add("\u00a77Or just use \u00a7f/hexsocket opener\u00a77 directly.");
        raw.add("\u00a77To socket, do \u00a7f/hexsocket gui\u00a77 and plug in your item plus orb/gem/pill.");
        raw.add("");
        raw.add("\u00a77We now have an \u00a76automatic auction system\u00a77 so you can put bids in to get unique items from the board.");
        raw.add("\u00a77We also host \u00a7dDiscord ping events\u00a77 and sometimes server-side events here too.");
        raw.add("");
        raw.add("\u00a73\u00a7lCustom Skills");
        raw.add("\u00a77Right now we have custom ki blasts \u00a78(need balancing haha)\u00a77 that you can get at \u00a7fSatan City / old spawn\u00a77 for now.");
        raw.add("\u00a77Other custom skill types, both active and passive, can be learned from masters at \u00a7fSatan City\u00a77 and \u00a7fTown\u00a77. Both are warps.");
        raw.add("");
        raw.add("\u00a7e\u00a7lRarity Sub Systems");
        raw.add("\u00a77There is combining of items to make them stronger, but right now it is super strict.");
        raw.add("\u00a77You need the \u00a7oSame\u00a7r \u00a77item and rarity to combine the two.");
        raw.add("\u00a77There is also a \u00a7btransfer system\u00a77 as well, but it has some limits.");
        raw.add("");
        raw.add("\u00a73\u00a7lNPC / Quest Information");
        raw.add("\u00a77Some NPCs do transform mid fight and fire ki blasts, just a heads up.");
        raw.add("\u00a77They scale on your level and will usually be a bit stronger than you, but not by anything too extreme.");
        raw.add("");
        raw.add("\u00a7c\u00a7lThis will repeat until you type \"\u00a7f!I Understand\u00a7c\" so the tutorial is read and understood.");

        List<String> wrapped = new ArrayList<String>();
        for (int i = 0; i < raw.size(); i++) {
            String line = raw.get(i);
            if (line == null || line.length() == 0) {
                wrapped.add("");
                continue;
            }
            List<String> parts = field_146289_q.func_78271_c(line, width);
            for (int j = 0; j < parts.size(); j++) wrapped.add(String.valueOf(parts.get(j)));
        }
        return wrapped;
    }

    private void drawAnimatedPortalIcon(int x, int y, int size, float tick) {
        // The portal texture is a vertical strip of 32 frames, 16 px each (512 px tall)
        int frameH = 16;
        int totalFrames = 32;
        int frame = (int)(tick / 3.0F) % totalFrames;
        float v0 = (frame * frameH) / 512.0F;
        float v1 = ((frame + 1) * frameH) / 512.0F;
        GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
        this.field_146297_k.func_110434_K().func_110577_a(TEX_PORTAL);
        Tessellator t = Tessellator.field_78398_a;
        t.func_78382_b();
        t.func_78374_a(x, y + size, this.field_73735_i, 0.0D, v1);
        t.func_78374_a(x + size, y + size, this.field_73735_i, 1.0D, v1);
        t.func_78374_a(x + size, y, this.field_73735_i, 1.0D, v0);
        t.func_78374_a(x, y, this.field_73735_i, 0.0D, v0);
        t.func_78381_a();
    }
}
