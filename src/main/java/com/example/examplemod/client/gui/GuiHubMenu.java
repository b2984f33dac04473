package com.example.examplemod.client.gui;

import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.audio.ISound;
import net.minecraft.client.audio.MovingSound;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;
import net.minecraft.util.ResourceLocation;

@SideOnly(Side.CLIENT)
public class GuiHubMenu extends GuiScreen {

    private static final ResourceLocation TEX_BG = new ResourceLocation("hexcolortext", "textures/gui/hub/hub_bg.png");
    private static final ResourceLocation TEX_PANEL = new ResourceLocation("hexcolortext", "textures/gui/hub/hub_panel.png");
    private static final ResourceLocation TEX_BUTTON = new ResourceLocation("hexcolortext", "textures/gui/hub/hub_button.png");
    private static final ResourceLocation TEX_BANNER = new ResourceLocation("hexcolortext", "textures/gui/hub/hub_banner.png");
    private static final ResourceLocation TEX_DISCORD_ICON = new ResourceLocation("hexcolortext", "textures/gui/hub/discord_icon.png");
    private static final ResourceLocation TEX_PORTAL = new ResourceLocation("minecraft", "textures/blocks/portal.png");

    private static final ResourceLocation TEX_NYAN_STRIP = new ResourceLocation(
            "hexcolortext",
            "textures/gui/hub/nyancat_strip_16f_42x28_transparent.png"
    );

    private static final ResourceLocation HUB_MUSIC_CHILL =
            new ResourceLocation("hexcolortext", "hub_music_chill");
    private static final ResourceLocation HUB_MUSIC_NYAN =
            new ResourceLocation("hexcolortext", "hub_music_nyan");

    private static final ResourceLocation[] HUB_MUSIC_TRACKS = new ResourceLocation[] {
            HUB_MUSIC_CHILL,
            HUB_MUSIC_NYAN
    };

    private static final String[] HUB_MUSIC_TITLES = new String[] {
            "Music: Chill",
            "Music: Nyan"
    };

    private static final String[] HUB_MUSIC_SUBTITLES = new String[] {
            "Everybody Votes",
            "Nyan Cat"
    };

    private static HubMenuLoopSound ACTIVE_HUB_MUSIC = null;
    private static boolean HUB_MUSIC_PENDING = false;
    private static int HUB_MUSIC_DELAY_TICKS = 0;
    private static boolean HUB_MUSIC_DISABLED = false;
    private static int HUB_MUSIC_SELECTED = 0;

    private static final int GUI_W = 368;
    private static final int GUI_H = 198;

    private static final boolean HUB_FAST_RENDER = true;
    private static final boolean HUB_FAST_AMBIENT = true;
    private static final boolean HUB_FAST_NYAN = false;
    private static final boolean HUB_FAST_FANCY_TEXT = false;
    private static final boolean HUB_FAST_TAG_PILLS = false;
    private static final boolean HUB_FAST_ITEM_INFO_CACHE = true;
    private static final int BTN_DISCORD = 0;
    private static final int BTN_ITEM_INFO = 1;
    private static final int BTN_LORE_PAGES = 2;
    private static final int BTN_HEX_HELP = 3;
    private static final int BTN_SERVER_INFO = 4;
    private static final int BTN_CLOSE = 5;
    private static final int BTN_NEWS = 6;
    private static final int BTN_MUSIC_TOGGLE = 7;
    private static final int BTN_FEED_MODE = 8;

    public static final int HUB_FEED_MODE_NORMAL = 0;
    public static final int HUB_FEED_MODE_CLIENT_PROFILE = 1;
    public static final int HUB_FEED_MODE_SERVER_PROFILE = 2;
    private static final int PANEL_PREVIEW = 0;
    private static final int PANEL_NEWS = 1;
    private static final int PANEL_STATUS = 2;

    private static final String DISCORD_URL = "https://discord.example/invite";

    private static final String LIVE_DATE_TOKEN = "TODAY";

    private static final String HUB_FEED_CONFIG_DIR = "config/hexcolorcodes";

    private static final String HUB_FEED_CONFIG_FILE = "hub_feed.json";

    private static final String HUB_FEED_CLIENT_CONFIG_FILE = "hub_client.json";

    private static final String HUB_FEED_PROFILE_DIR = "hub_profiles";

    private static final String HUB_FEED_DEFAULT_REMOTE_URL =
            "https://raw.githubusercontent.com/example-user/HexHubLive/main/feed.json";

    private static final int HUB_FEED_CONNECT_TIMEOUT_MS = 3000;
    private static final int HUB_FEED_READ_TIMEOUT_MS = 4000;
    private static final long HUB_FEED_CACHE_WINDOW_MS = 60000L;

    private static final long HUB_SERVER_FEED_REQUEST_COOLDOWN_MS = 1500L;

    private static final float BANNER_TEX_W = 156.0F;
    private static final float BANNER_TEX_H = 32.0F;
    private static final float DISCORD_TEX_W = 16.0F;
    private static final float DISCORD_TEX_H = 16.0F;

    private static final int[] PAL_BANNER = {16252876, 14221171, 8972605, 5822574, 14680050};
    private static final int[] PAL_PREVIEW = {15925247, 9499903, 3394047};
    private static final int[] PAL_NEWS = {16318463, 8713727, 2938367};
    private static final int[] PAL_NEWS_HEADER = {16187135, 12578815, 6740223};
    private static final int[] PAL_NEWS_HEADER_HOVER = {16777215, 14547199, 8972543};
    private static final int[] PAL_NEWS_HEADER_SELECTED = {16777215, 15662335, 12578815};
    private static final int[] PAL_STATUS = {15925247, 10415103, 5687551};
    private static final int[] PAL_BTN_DISCORD = {16184319, 13221119, 9206783};
    private static final int[] PAL_BTN_INFO = {16775139, 15320947, 13013035};
    private static final int[] PAL_BTN_LORE = {16776682, 15786918, 14007396};
    private static final int[] PAL_BTN_HELP = {15925247, 9172223, 3524863};
    private static final int[] PAL_BTN_SERVER = {16774143, 14201343, 9715967};
    private static final int[] PAL_BTN_CLOSE = {16773360, 16749202, 16727100};
    private static final int[] PAL_BTN_NEWS = {16121855, 12578815, 6740223};
    private static final int[] PAL_FEED_META = {16751350, 16735448, 16742888, 16727998, 16746480};
    private static final int[] PAL_BTN_BACK_ALT = {15990780, 11075568, 4249544};
    private static final int[] PAL_BTN_HELP_ALT = {16774655, 16762614, 13987327};
    private static final int[] PAL_BTN_CLOSE_ALT = {16774391, 16755904, 16737418};
    private static final int[] PAL_BTN_TOGGLE_ALT = {16121087, 12053759, 6541567};

    private final EntityPlayer player;
    private int hubFeedMode;
    private final List<String> news = new ArrayList<>();
    private final List<HubFeedEntry> runtimeHubFeed = new ArrayList<>();

    private static final List<HubFeedEntry> HUB_FEED_CACHE = new ArrayList<>();
    private static String HUB_FEED_CACHE_SOURCE_NAME = "Built-in";
    private static String HUB_FEED_CACHE_STATUS_TEXT = "Built-in fallback";
    private static String HUB_FEED_CACHE_UPDATED_LABEL = "Never";
    private static long HUB_FEED_CACHE_FETCH_MS = 0L;
    private static int HUB_FEED_CACHE_MODE = 0;

    private static GuiHubMenu ACTIVE_HUB_MENU = null;
    private static String SERVER_HUB_FEED_JSON = "";
    private static String SERVER_HUB_FEED_STATUS_TEXT = "Server feed not loaded";
    private static String SERVER_HUB_FEED_UPDATED_LABEL = "Never";
    private static long SERVER_HUB_FEED_LAST_REQUEST_MS = 0L;
    private static boolean SERVER_HUB_FEED_PENDING = false;

    private String hubFeedSourceName = "Built-in";
    private String hubFeedStatusText = "Built-in fallback";
    private String hubFeedLastUpdatedLabel = "Never";
    private int hubNewsTab = NEWS_TAB_ALL;
    private static final int NOTE_ACTION_NONE = 0;
    private static final int NOTE_ACTION_HUB = 1;
    private static final int NOTE_ACTION_DISCORD = 2;
    private static final int NOTE_ACTION_ITEM_INFO = 3;
    private static final int NOTE_ACTION_NEWS = 4;
    private static final int NOTE_ACTION_HEX_HELP = 5;
    private static final int NOTE_ACTION_SERVER_INFO = 6;
    private static class HubNoteEntry {
        private final String bannerTitle;
        private final String title;
        private final String summary;
        private final int actionType;
        private final String actionTitle;
        private final String actionSubtitle;
        private final String[] details;

        private HubNoteEntry(String bannerTitle, String title, String summary, int actionType, String actionTitle, String actionSubtitle, String[] details) {
            this.bannerTitle = bannerTitle;
            this.title = title;
            this.summary = summary;
            this.actionType = actionType;
            this.actionTitle = actionTitle;
            this.actionSubtitle = actionSubtitle;
            this.details = details == null ? new String[0] : details;
        }

        private HubNoteEntry(String bannerTitle, String title, String summary, int actionType, String actionTitle, String actionSubtitle, String detail1) {
            this(bannerTitle, title, summary, actionType, actionTitle, actionSubtitle, new String[] { detail1 });
        }

        private HubNoteEntry(String bannerTitle, String title, String summary, int actionType, String actionTitle, String actionSubtitle, String detail1, String detail2) {
            this(bannerTitle, title, summary, actionType, actionTitle, actionSubtitle, new String[] { detail1, detail2 });
        }

        private HubNoteEntry(String bannerTitle, String title, String summary, int actionType, String actionTitle, String actionSubtitle, String detail1, String detail2, String detail3) {
            this(bannerTitle, title, summary, actionType, actionTitle, actionSubtitle, new String[] { detail1, detail2, detail3 });
        }

        private HubNoteEntry(String bannerTitle, String title, String summary, int actionType, String actionTitle, String actionSubtitle, String detail1, String detail2, String detail3, String detail4) {
            this(bannerTitle, title, summary, actionType, actionTitle, actionSubtitle, new String[] { detail1, detail2, detail3, detail4 });
        }
    }

    // Nested screens of the hub count as part of it, so the hub music keeps playing there.
    private static boolean isHubFamilyScreen(GuiScreen screen) {
        if (screen == null) return false;
        if (screen instanceof GuiHubMenu) return true;

        String name = screen.getClass().getName();
        if (name == null) return false;
        return name.startsWith(GuiHubMenu.class.getName() + "$");
    }

    private static int getSafeHubMusicIndex() {
        if (HUB_MUSIC_SELECTED < 0 || HUB_MUSIC_SELECTED >= HUB_MUSIC_TRACKS.length) {
            HUB_MUSIC_SELECTED = 0;
        }
        return HUB_MUSIC_SELECTED;
    }

    private static ResourceLocation getCurrentHubMusicLocation() {
        return HUB_MUSIC_TRACKS[getSafeHubMusicIndex()];
    }

    private static String getHubMusicButtonTitle() {
        return HUB_MUSIC_TITLES[getSafeHubMusicIndex()];
    }

    private static String getHubMusicButtonSubtitle() {
        return HUB_MUSIC_SUBTITLES[getSafeHubMusicIndex()];
    }

    private static String getHubMusicSmallButtonText() {
        return getSafeHubMusicIndex() == 0 ? "Chill" : "Nyan";
    }

    private static void ensureHubMusicPlaying() {
        HUB_MUSIC_DISABLED = false;

        if (ACTIVE_HUB_MUSIC != null && !ACTIVE_HUB_MUSIC.isStopped()) {
            if (ACTIVE_HUB_MUSIC.isTrack(getSafeHubMusicIndex())) {
                return;
            }
            stopHubMusicNow();
        }

        HUB_MUSIC_PENDING = true;
        if (HUB_MUSIC_DELAY_TICKS <= 0) {
            HUB_MUSIC_DELAY_TICKS = 12;
        }
    }

    private static void cycleHubMusicTrack() {
        HUB_MUSIC_SELECTED++;
        if (HUB_MUSIC_SELECTED >= HUB_MUSIC_TRACKS.length) {
            HUB_MUSIC_SELECTED = 0;
        }
        restartHubMusicSoon();
    }

    private static void restartHubMusicSoon() {
        stopHubMusicNow();
        HUB_MUSIC_PENDING = true;
        HUB_MUSIC_DELAY_TICKS = 2;
        HUB_MUSIC_DISABLED = false;
    }

    private static void stopHubMusicNow() {
        HUB_MUSIC_PENDING = false;
        HUB_MUSIC_DELAY_TICKS = 0;

        if (ACTIVE_HUB_MUSIC != null) {
            ACTIVE_HUB_MUSIC.stopNow();
            ACTIVE_HUB_MUSIC = null;
        }
    }

    private static void tickHubMusicPlayback() {
        Minecraft mc = Minecraft.func_71410_x();
        if (mc == null || mc.func_147118_V() == null) return;

        if (!isHubFamilyScreen(mc.field_71462_r)) {
            stopHubMusicNow();
            return;
        }

        if (HUB_MUSIC_DISABLED) return;

        if (ACTIVE_HUB_MUSIC != null && !ACTIVE_HUB_MUSIC.isStopped()) {
            if (ACTIVE_HUB_MUSIC.isTrack(getSafeHubMusicIndex())) {
                HUB_MUSIC_PENDING = false;
                return;
            }

            stopHubMusicNow();
            HUB_MUSIC_PENDING = true;
            HUB_MUSIC_DELAY_TICKS = 2;
        }

        if (!HUB_MUSIC_PENDING) return;

        if (HUB_MUSIC_DELAY_TICKS > 0) {
            HUB_MUSIC_DELAY_TICKS--;
            return;
        }

        try {
            ACTIVE_HUB_MUSIC = new HubMenuLoopSound(getCurrentHubMusicLocation(), getSafeHubMusicIndex());
            mc.func_147118_V().func_147682_a(ACTIVE_HUB_MUSIC);
        } catch (Throwable ignored) {
            HUB_MUSIC_DISABLED = true;
            ACTIVE_HUB_MUSIC = null;
        }

        HUB_MUSIC_PENDING = false;
    }

    private static class HubMenuLoopSound extends MovingSound {
        private final int trackIndex;

        private HubMenuLoopSound(ResourceLocation soundLoc, int trackIndex) {
            super(soundLoc);
            this.trackIndex = trackIndex;
            this.field_147659_g = true;
            this.field_147665_h = 0;
            this.field_147662_b = 0.55F;
            this.field_147663_c = 1.0F;
            this.field_147666_i = ISound.AttenuationType.NONE;
            syncPositionToPlayer();
        }

        private void syncPositionToPlayer() {
            Minecraft mc = Minecraft.func_71410_x();
            if (mc != null && mc.field_71439_g != null) {
                this.field_147660_d = (float)mc.field_71439_g.field_70165_t;
                this.field_147661_e = (float)mc.field_71439_g.field_70163_u;
                this.field_147658_f = (float)mc.field_71439_g.field_70161_v;
            } else {
                this.field_147660_d = 0.0F;
                this.field_147661_e = 0.0F;
                this.field_147658_f = 0.0F;
            }
        }

        public boolean isStopped() {
            return this.field_147668_j;
        }

        public boolean isTrack(int index) {
            return trackIndex == index;
        }

        public void stopNow() {
            this.field_147668_j = true;
        }

        @Override
        public void func_73660_a() {
            Minecraft mc = Minecraft.func_71410_x();
            if (mc == null || !GuiHubMenu.isHubFamilyScreen(mc.field_71462_r)) {
                this.field_147668_j = true;
                if (ACTIVE_HUB_MUSIC == this) {
                    ACTIVE_HUB_MUSIC = null;
                }
                return;
            }

            if (trackIndex != GuiHubMenu.getSafeHubMusicIndex()) {
                this.field_147668_j = true;
                if (ACTIVE_HUB_MUSIC == this) {
                    ACTIVE_HUB_MUSIC = null;
                }
                return;
            }

            syncPositionToPlayer();
        }
    }

    private static final HubNoteEntry[] HUB_NOTES = new HubNoteEntry[] {
            new HubNoteEntry(
                "HEX HUB",
                "/hexhub",
                "/hexhub opens this menu.",
                NOTE_ACTION_HUB,
                "Refresh Hub",
                "Return here",
                "The /hexhub command opens the main hub menu.",
                "Use it when you want quick access to Discord, item info, help pages, and server info.",
                "This entry exists so players know the hub command without needing extra chat spam."
            ),
            new HubNoteEntry(
                "DISCORD",
                "Discord",
                "Discord opens the invite link.",
                NOTE_ACTION_DISCORD,
                "Open Invite",
                "Browser link",
                "Discord opens the server invite in your browser.",
                "If your browser cannot open automatically, the link is copied to clipboard as a fallback.",
                "Use this when you want event pings, announcements, or help outside the game."
            ),
            new HubNoteEntry(
                "ITEM INFO",
                "Item Info",
                "Item Info opens held-item info.",
                NOTE_ACTION_ITEM_INFO,
                "Open Item Info",
                "Held item data",
                "Item Info opens the held-item screen instead of printing details in chat.",
                "It shows the current item name, type, and socket summary in a cleaner layout.",
                "Hold the item first, then open this page to preview it correctly."
            ),
            new HubNoteEntry(
                "NEWS",
                "News",
                "News opens the full notes page.",
                NOTE_ACTION_NEWS,
                "Open News",
                "Full notes",
                "News opens the longer wrapped notes page for hub reminders and future patch blurbs.",
                "The main panel stays short on purpose so it does not feel cramped.",
                "Use the full news page when you need the expanded version instead of the summary list."
            ),
            new HubNoteEntry(
                "HEX HELP",
                "Hex Help",
                "Hex Help opens the command guide.",
                NOTE_ACTION_HEX_HELP,
                "Open Hex Help",
                "Command guide",
                "Hex Help explains the guide side of the hub and mirrors the /hexhelp idea inside the GUI.",
                "It is useful when players need a quick reminder without typing another command first.",
                "Open it for command-side explanations and hub guidance."
            ),
            new HubNoteEntry(
                "SERVER INFO",
                "Server Info",
                "Server Info opens getting started.",
                NOTE_ACTION_SERVER_INFO,
                "Open Info",
                "Starter guide",
                "Server Info opens the getting-started guide for new or returning players.",
                "It covers tutorial flow, socket basics, custom systems, and a few starter reminders.",
                "Use it as the first stop when somebody asks where to begin."
            ),
            new HubNoteEntry(
                "NOTICE",
                "Planned: Useless backport",
                "Planned backport of older mod features and blocks.",
                0,
                "Planned",
                "Older mod content",
                "This notice covers a planned backport of selected features and blocks from older mods.",
                "The focus is on useful blocks, utility content, and older feature ideas rather than bringing biomes over.",
                "This is meant as a content roadmap note so players can see what older systems may return later."
            ),
    };
    private static final int NEWS_TAB_ALL = 0;
    private static final int NEWS_TAB_NEWS = 1;
    private static final int NEWS_TAB_NOTICES = 2;
    private static final int NEWS_TAB_ACTIVITIES = 3;

    private static class ItemInfoRow {
        private final String label;
        private final String value;
        private final int valueColor;

        private ItemInfoRow(String label, String value, int valueColor) {
            this.label = label;
            this.value = value;
            this.valueColor = valueColor;
        }
    }

    private static class OrbPreviewEntry {
        private final ItemStack iconStack;
        private final String label;
        private final boolean animated;
        private final boolean evolved;

        private OrbPreviewEntry(ItemStack iconStack, String label, boolean animated, boolean evolved) {
            this.iconStack = iconStack;
            this.label = label == null ? "Unknown" : label;
            this.animated = animated;
            this.evolved = evolved;
        }
    }

}
