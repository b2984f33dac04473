/*
 * Shows a client-side hub menu with nested screens for a news feed, note details, help text, a
 * starter guide and held-item info. All of these screens share layout helpers, text effects and
 * static state kept on the outer class. Feed rows come from one of three modes: normal and client
 * modes read a JSON config file and an optional remote URL on a background thread and fall back to
 * built-in rows, while server mode asks the server through HexHubNet and waits for
 * receiveServerHubFeed. Loaded rows are sorted, stored in a static cache keyed by mode and copied
 * into runtimeHubFeed, which the hub panel and GuiNewsScreen filter by tab. Looping menu music is
 * scheduled through static pending and delay fields that the screens' draw methods advance, and it
 * stops once a screen outside this class family is showing. Item info is pieced together from
 * HexSocketAPI calls and regex scans of the held item's lore and NBT text.
 */
package com.example.examplemod.client.gui;

import com.example.examplemod.api.HexSocketAPI;
import com.example.examplemod.client.HexFontRenderer;
import com.example.examplemod.network.HexHubNet;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;
import java.awt.Color;
import java.awt.Desktop;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.TimeZone;

import net.minecraft.client.Minecraft;
import net.minecraft.client.audio.ISound;
import net.minecraft.client.audio.MovingSound;
import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.gui.GuiButton;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.renderer.RenderHelper;
import net.minecraft.client.renderer.Tessellator;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.init.Items;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagList;
import net.minecraft.util.ChatComponentText;
import net.minecraft.util.ResourceLocation;
import org.lwjgl.Sys;
import org.lwjgl.input.Keyboard;
import org.lwjgl.input.Mouse;
import org.lwjgl.opengl.GL11;

/**
 * While this screen is up, its instance is kept in ACTIVE_HUB_MENU. Each nested screen is an inner
 * class that passes GuiHubMenu.this back to func_147108_a on Back, so the loaded feed, its labels
 * and the chosen mini tab stay in this one object across visits to those screens.
 */
@SideOnly(Side.CLIENT)
public class GuiHubMenu extends GuiScreen {

    /**
     * Every texture but the portal strip comes from the mod's own domain. drawTex maps each
     * texture with explicit texture sizes given at the call site, so a resized image needs
     * matching texW and texH arguments wherever it is drawn.
     */
    private static final ResourceLocation TEX_BG = new ResourceLocation("hexcolortext", "textures/gui/hub/hub_bg.png");
    private static final ResourceLocation TEX_PANEL = new ResourceLocation("hexcolortext", "textures/gui/hub/hub_panel.png");
    private static final ResourceLocation TEX_BUTTON = new ResourceLocation("hexcolortext", "textures/gui/hub/hub_button.png");
    private static final ResourceLocation TEX_BANNER = new ResourceLocation("hexcolortext", "textures/gui/hub/hub_banner.png");
    private static final ResourceLocation TEX_DISCORD_ICON = new ResourceLocation("hexcolortext", "textures/gui/hub/discord_icon.png");
    private static final ResourceLocation TEX_PORTAL = new ResourceLocation("minecraft", "textures/blocks/portal.png");

    /**
     * Sixteen frames of 42 by 28 pixels sit side by side in this strip. drawAnimatedNyanCat
     * computes U coordinates from exactly these sizes, so a different strip layout needs the
     * numbers there changed as well.
     */
    private static final ResourceLocation TEX_NYAN_STRIP = new ResourceLocation(
            "hexcolortext",
            "textures/gui/hub/nyancat_strip_16f_42x28_transparent.png"
    );

    /**
     * These sound names resolve inside the mod's domain. HUB_MUSIC_TRACKS, HUB_MUSIC_TITLES and
     * HUB_MUSIC_SUBTITLES are parallel arrays indexed by HUB_MUSIC_SELECTED, so a new track needs
     * an entry at the same index in all three.
     */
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

    /**
     * The music state is static, so it outlives any single screen object. ACTIVE_HUB_MUSIC holds
     * the playing sound or null. PENDING asks the next tickHubMusicPlayback call to start a sound.
     * DELAY_TICKS counts calls down before that start. DISABLED blocks retries after a failed
     * start. SELECTED picks the track.
     */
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
    /**
     * These are the button ids stored in field_146127_k on the hub screen. func_146284_a,
     * drawButtonTooltips, getButtonPalette and HubButton switch on the same numbers written as
     * literals, so a renumbered button must be changed in each of those places.
     */
    private static final int BTN_DISCORD = 0;
    private static final int BTN_ITEM_INFO = 1;
    private static final int BTN_LORE_PAGES = 2;
    private static final int BTN_HEX_HELP = 3;
    private static final int BTN_SERVER_INFO = 4;
    private static final int BTN_CLOSE = 5;
    private static final int BTN_NEWS = 6;
    private static final int BTN_MUSIC_TOGGLE = 7;
    private static final int BTN_FEED_MODE = 8;

    /**
     * These are the feed mode values the public constructor accepts. setHubFeedMode turns any
     * other number into HUB_FEED_MODE_NORMAL, and the cycle runs normal, client, server, then back
     * to normal.
     */
    public static final int HUB_FEED_MODE_NORMAL = 0;
    public static final int HUB_FEED_MODE_CLIENT_PROFILE = 1;
    public static final int HUB_FEED_MODE_SERVER_PROFILE = 2;
    /**
     * Panel type codes passed to drawPanel, which picks the header gradient and the title palette
     * from them.
     */
    private static final int PANEL_PREVIEW = 0;
    private static final int PANEL_NEWS = 1;
    private static final int PANEL_STATUS = 2;

    private static final String DISCORD_URL = "https://discord.example/invite";

    private static final String LIVE_DATE_TOKEN = "TODAY";

    /**
     * The file-path helpers write these folder and file names as literals, so renaming a config
     * file means editing the literal in getHubFeedConfigFile, getClientHubFeedConfigFile and the
     * display-path helpers as well.
     */
    private static final String HUB_FEED_CONFIG_DIR = "config/hexcolorcodes";

    private static final String HUB_FEED_CONFIG_FILE = "hub_feed.json";

    private static final String HUB_FEED_CLIENT_CONFIG_FILE = "hub_client.json";

    private static final String HUB_FEED_PROFILE_DIR = "hub_profiles";

    private static final String HUB_FEED_DEFAULT_REMOTE_URL =
            "https://raw.githubusercontent.com/example-user/HexHubLive/main/feed.json";

    /**
     * loadHubFeedFromRemote passes 3000 and 4000 directly. The connect step can wait up to three
     * seconds and each read up to four, and all of that waiting happens on the loader thread,
     * never on the thread that draws the screen.
     */
    private static final int HUB_FEED_CONNECT_TIMEOUT_MS = 3000;
    private static final int HUB_FEED_READ_TIMEOUT_MS = 4000;
    /**
     * hasFreshHubFeedCache compares against the literal 60000L, which has the same value, so a
     * changed window has to be changed there too.
     */
    private static final long HUB_FEED_CACHE_WINDOW_MS = 60000L;

    /**
     * requestServerHubFeed checks the literal 1500L, which has the same value as this cooldown.
     */
    private static final long HUB_SERVER_FEED_REQUEST_COOLDOWN_MS = 1500L;

    private static final float BANNER_TEX_W = 156.0F;
    private static final float BANNER_TEX_H = 32.0F;
    private static final float DISCORD_TEX_W = 16.0F;
    private static final float DISCORD_TEX_H = 16.0F;

    /**
     * Palettes are RGB lists that samplePalette blends across a position from 0 to 1. Three stops
     * make two blend segments, and five stops make four.
     */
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
    // Pink palette for the compact feed meta line in the top right.
    private static final int[] PAL_FEED_META = {0xFF9AF6, 0xFF5CD8, 0xFF79E8, 0xFF3FBE, 0xFF87F0};
    /**
     * These palettes serve the item-info buttons with ids 400 to 403, the music toggle and the
     * rarity fallback. getButtonPalette and getItemRarityPalette choose among them.
     */
    private static final int[] PAL_BTN_BACK_ALT = {15990780, 11075568, 4249544};
    private static final int[] PAL_BTN_HELP_ALT = {16774655, 16762614, 13987327};
    private static final int[] PAL_BTN_CLOSE_ALT = {16774391, 16755904, 16737418};
    private static final int[] PAL_BTN_TOGGLE_ALT = {16121087, 12053759, 6541567};

    /**
     * This is the player whose held item, name and world the preview, status and item-info views
     * read. It can be null, in which case those views show dashes or their no-item text.
     */
    private final EntityPlayer player;
    /* 0 = normal feed, 1 = client feed, 2 = server feed. */
    private int hubFeedMode = 0;
    private final List<String> news = new ArrayList<>();
    /**
     * This per-instance list is what every panel reads. applyHubFeedState replaces its contents,
     * and getActiveHubFeed seeds it with HUB_FEED while it is empty, so drawing before the first
     * load finishes still shows rows.
     */
    private final List<HubFeedEntry> runtimeHubFeed = new ArrayList<>();

    /**
     * This static cache is shared by all hub instances. It holds the last loaded row list with its
     * source, status, fetch time, update label and the mode it was loaded for, so reopening the
     * hub in the same mode within a minute skips file, network and server work.
     */
    private static final List<HubFeedEntry> HUB_FEED_CACHE = new ArrayList<>();
    private static String HUB_FEED_CACHE_SOURCE_NAME = "Built-in";
    private static String HUB_FEED_CACHE_STATUS_TEXT = "Built-in fallback";
    private static String HUB_FEED_CACHE_UPDATED_LABEL = "Never";
    private static long HUB_FEED_CACHE_FETCH_MS = 0L;
    /* Feed mode the cached entries belong to. */
    private static int HUB_FEED_CACHE_MODE = 0;

    /**
     * func_73866_w_ sets this field, so the static receiveServerHubFeed can push a newly arrived
     * server feed into the hub opened most recently.
     */
    private static GuiHubMenu ACTIVE_HUB_MENU = null;
    /**
     * These fields hold the raw JSON and labels from the last server reply. PENDING and
     * LAST_REQUEST_MS together throttle repeated requests in requestServerHubFeed.
     */
    private static String SERVER_HUB_FEED_JSON = "";
    private static String SERVER_HUB_FEED_STATUS_TEXT = "Server feed not loaded";
    private static String SERVER_HUB_FEED_UPDATED_LABEL = "Never";
    private static long SERVER_HUB_FEED_LAST_REQUEST_MS = 0L;
    private static boolean SERVER_HUB_FEED_PENDING = false;

    /**
     * These labels describe the rows currently in runtimeHubFeed. Their getters substitute
     * Built-in, Built-in fallback or Never when a value is null or empty.
     */
    private String hubFeedSourceName = "Built-in";
    private String hubFeedStatusText = "Built-in fallback";
    private String hubFeedLastUpdatedLabel = "Never";
    // Selected hub feed tab; 0 shows all entries.
    private int hubNewsTab = 0;
    /**
     * These action codes are shared by HubNoteEntry, HubFeedEntry, parseActionType,
     * getNoteActionIcon and performHubNoteAction. Code 0 means no action.
     */
    private static final int NOTE_ACTION_NONE = 0;
    private static final int NOTE_ACTION_HUB = 1;
    private static final int NOTE_ACTION_DISCORD = 2;
    private static final int NOTE_ACTION_ITEM_INFO = 3;
    private static final int NOTE_ACTION_NEWS = 4;
    private static final int NOTE_ACTION_HEX_HELP = 5;
    private static final int NOTE_ACTION_SERVER_INFO = 6;
    /**
     * Holds the content of one detail page: the banner text, the title, a one-line summary, the
     * action button's code and labels, and the body paragraphs. The shorter constructors wrap one
     * to four detail strings into that array.
     */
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
            // A null array is replaced with an empty one, so buildDetailWrappedLines can loop over
            // details without a null check.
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
        // A null screen, as when no screen is open, does not count as part of the hub, so the
        // music stops.
        if (screen == null) return false;
        if (screen instanceof GuiHubMenu) return true;

        // Class.getName gives nested classes names of the form GuiHubMenu$Inner, so this prefix
        // test accepts GuiNewsScreen, GuiHubNoteDetailScreen, GuiHexHelpScreen,
        // GuiServerInfoScreen and GuiItemInfoScreen.
        String name = screen.getClass().getName();
        if (name == null) return false;
        return name.startsWith(GuiHubMenu.class.getName() + "$");
    }

    /**
     * An out-of-range selection is repaired in place to 0 before it is returned, so every array
     * lookup made through this method stays in bounds even if HUB_MUSIC_SELECTED was set badly.
     */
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

    /**
     * Only index 0 gives Chill; every other index gives Nyan. A third track would therefore need
     * this mapping extended along with the arrays.
     */
    private static String getHubMusicSmallButtonText() {
        return getSafeHubMusicIndex() == 0 ? "Chill" : "Nyan";
    }

    /**
     * Each hub-family screen calls this from its func_73866_w_. It clears DISABLED so a failed
     * sound gets another try, keeps a running sound if it plays the selected track, and otherwise
     * schedules a start.
     */
    private static void ensureHubMusicPlaying() {
        HUB_MUSIC_DISABLED = false;

        // A sound that is still running but plays the wrong track is stopped here, and a new start
        // is scheduled below.
        if (ACTIVE_HUB_MUSIC != null && !ACTIVE_HUB_MUSIC.isStopped()) {
            if (ACTIVE_HUB_MUSIC.isTrack(getSafeHubMusicIndex())) {
                return;
            }
            stopHubMusicNow();
        }

        HUB_MUSIC_PENDING = true;
        // A countdown already in progress is kept, so moving quickly between nested screens does
        // not keep pushing the start further out. A fresh request waits 12 calls of
        // tickHubMusicPlayback.
        if (HUB_MUSIC_DELAY_TICKS <= 0) {
            HUB_MUSIC_DELAY_TICKS = 12;
        }
    }

    /**
     * Wraps past the last track back to 0, so with two tracks the selection goes 0, 1, 0 and so
     * on, and it restarts playback with the new index.
     */
    private static void cycleHubMusicTrack() {
        HUB_MUSIC_SELECTED++;
        if (HUB_MUSIC_SELECTED >= HUB_MUSIC_TRACKS.length) {
            HUB_MUSIC_SELECTED = 0;
        }
        restartHubMusicSoon();
    }

    /**
     * Stops the current sound at once and schedules the next one after 2 calls, which is shorter
     * than the 12-call wait used on a first open. It also clears DISABLED so the new track gets a
     * try.
     */
    private static void restartHubMusicSoon() {
        stopHubMusicNow();
        HUB_MUSIC_PENDING = true;
        HUB_MUSIC_DELAY_TICKS = 2;
        HUB_MUSIC_DISABLED = false;
    }

    /**
     * Clears the schedule together with the sound, so a pending start cannot fire after the music
     * has been stopped.
     */
    private static void stopHubMusicNow() {
        HUB_MUSIC_PENDING = false;
        HUB_MUSIC_DELAY_TICKS = 0;

        // stopNow only flags the sound, and the reference is dropped at the same time, so
        // tickHubMusicPlayback no longer treats it as the running track.
        if (ACTIVE_HUB_MUSIC != null) {
            ACTIVE_HUB_MUSIC.stopNow();
            ACTIVE_HUB_MUSIC = null;
        }
    }

    /**
     * The draw methods of the hub screens call this, so the delay counts draw calls, not game
     * ticks. The checks run in order: leaving the hub family stops the music before DISABLED is
     * looked at, a running sound of the right track cancels any pending start, and a wrong-track
     * sound is swapped after a 2-call delay.
     */
    private static void tickHubMusicPlayback() {
        Minecraft mc = Minecraft.func_71410_x();
        // When func_147118_V gives null, the method returns without touching PENDING or the
        // countdown, so a later call can still start the sound.
        if (mc == null || mc.func_147118_V() == null) return;

        // field_71462_r is tested against the hub family. Any other screen, or null, stops the
        // music and clears the pending start.
        if (!isHubFamilyScreen(mc.field_71462_r)) {
            stopHubMusicNow();
            return;
        }

        // After a failed start, nothing more happens until ensureHubMusicPlaying or
        // restartHubMusicSoon clears the flag.
        if (HUB_MUSIC_DISABLED) return;

        // This is the steady state: the correct track is already playing, so any stale pending
        // request is dropped.
        if (ACTIVE_HUB_MUSIC != null && !ACTIVE_HUB_MUSIC.isStopped()) {
            if (ACTIVE_HUB_MUSIC.isTrack(getSafeHubMusicIndex())) {
                HUB_MUSIC_PENDING = false;
                return;
            }

            // The selection changed while a sound played, for example through cycleHubMusicTrack,
            // so the old sound is cut and the new one follows two calls later.
            stopHubMusicNow();
            HUB_MUSIC_PENDING = true;
            HUB_MUSIC_DELAY_TICKS = 2;
        }

        // Nothing is requested, and no sound is playing or one was just stopped without a new
        // request.
        if (!HUB_MUSIC_PENDING) return;

        // The countdown goes down by one each call. Example: after ensureHubMusicPlaying sets 12,
        // the sound is created on the thirteenth call.
        if (HUB_MUSIC_DELAY_TICKS > 0) {
            HUB_MUSIC_DELAY_TICKS--;
            return;
        }

        // The sound is created and handed to func_147682_a. If anything throws, DISABLED is set so
        // a missing or broken sound is not retried on every draw call.
        try {
            ACTIVE_HUB_MUSIC = new HubMenuLoopSound(getCurrentHubMusicLocation(), getSafeHubMusicIndex());
            mc.func_147118_V().func_147682_a(ACTIVE_HUB_MUSIC);
        } catch (Throwable ignored) {
            HUB_MUSIC_DISABLED = true;
            ACTIVE_HUB_MUSIC = null;
        }

        // PENDING is cleared whether the start worked or not; a failure is already recorded in
        // DISABLED.
        HUB_MUSIC_PENDING = false;
    }

    /**
     * A looping sound that follows the player and ends itself once the hub family is gone or the
     * selected track has changed. stopNow and the tick both set field_147668_j, the same flag that
     * isStopped reads.
     */
    private static class HubMenuLoopSound extends MovingSound {
        private final int trackIndex;

        /**
         * trackIndex records which entry of HUB_MUSIC_TRACKS this sound plays, so that isTrack and
         * the tick can detect a change in selection.
         */
        private HubMenuLoopSound(ResourceLocation soundLoc, int trackIndex) {
            super(soundLoc);
            this.trackIndex = trackIndex;
            this.field_147659_g = true;
            this.field_147665_h = 0;
            this.field_147662_b = 0.55F;
            this.field_147663_c = 1.0F;
            // AttenuationType.NONE keeps the volume from fading with distance, so the music sounds
            // the same wherever the tracked position ends up.
            this.field_147666_i = ISound.AttenuationType.NONE;
            // The sound starts at the player's position, or at the origin when there is no player
            // yet.
            syncPositionToPlayer();
        }

        /**
         * Copies the three position fields of field_71439_g into the sound as floats; the tick
         * repeats this each time it keeps the sound alive.
         */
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

        /**
         * Reports the same flag that stopNow and the tick set, so stopping from either side is
         * seen by tickHubMusicPlayback.
         */
        public boolean isStopped() {
            return this.field_147668_j;
        }

        public boolean isTrack(int index) {
            return trackIndex == index;
        }

        public void stopNow() {
            this.field_147668_j = true;
        }

        /**
         * On each tick the sound checks whether it is still wanted. When it ends itself, it also
         * clears ACTIVE_HUB_MUSIC if that still points to this sound, so tickHubMusicPlayback sees
         * no running sound and can schedule a replacement.
         */
        @Override
        public void func_73660_a() {
            Minecraft mc = Minecraft.func_71410_x();
            // A null client or a screen outside the hub family ends the loop from inside the
            // sound, even if no hub screen calls tickHubMusicPlayback again.
            if (mc == null || !GuiHubMenu.isHubFamilyScreen(mc.field_71462_r)) {
                this.field_147668_j = true;
                if (ACTIVE_HUB_MUSIC == this) {
                    ACTIVE_HUB_MUSIC = null;
                }
                return;
            }

            // A track mismatch ends this sound. tickHubMusicPlayback then starts the newly
            // selected track, because the static reference has been cleared.
            if (trackIndex != GuiHubMenu.getSafeHubMusicIndex()) {
                this.field_147668_j = true;
                if (ACTIVE_HUB_MUSIC == this) {
                    ACTIVE_HUB_MUSIC = null;
                }
                return;
            }

            // The sound keeps following the player, so it stays at the listener's position.
            syncPositionToPlayer();
        }
    }

    /**
     * These are the built-in note pages, addressed by index. HubFeedEntry.noteIndex and
     * GuiHubNoteDetailScreen(int) point into this array, so reordering it changes which page those
     * rows open: index 2 is Item Info, 4 is Hex Help and 5 is Server Info for the last three
     * HUB_FEED rows.
     */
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
    /**
     * Tab codes used by HubFeedEntry.tab, parseFeedTab and both tab strips. Code 0 lists every
     * row.
     */
    private static final int NEWS_TAB_ALL = 0;
    private static final int NEWS_TAB_NEWS = 1;
    private static final int NEWS_TAB_NOTICES = 2;
    private static final int NEWS_TAB_ACTIVITIES = 3;

    /**
     * One label and value line of the item info list, with the value's own color.
     */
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

    /**
     * One socketed gem shown in item info. The icon stack may be null and is then drawn as a boxed
     * question mark, while the animated and evolved flags become colored bars under the icon.
     */
    private static class OrbPreviewEntry {
        private final ItemStack iconStack;
        private final String label;
        private final boolean animated;
        private final boolean evolved;

        private OrbPreviewEntry(ItemStack iconStack, String label, boolean animated, boolean evolved) {
            this.iconStack = iconStack;
            // A null label becomes Unknown, so summaries and tooltips never print null.
            this.label = label == null ? "Unknown" : label;
            this.animated = animated;
            this.evolved = evolved;
        }
    }

    /**
     * One feed row, shown as a tag pill, a title and a date. A click opens customNote if there is
     * one, otherwise HUB_NOTES[noteIndex], otherwise it runs actionType. pinned, priority, date,
     * sourceOrder and title decide the order in sortHubFeedEntries.
     */
    private static class HubFeedEntry {
        private final int tab;
        private final String tagText;
        private final int tagColor;
        private final String tagStyle;
        private final String tagBackgroundStyle;
        private final String title;
        private final String date;
        private final int noteIndex;
        private final int actionType;
        private final HubNoteEntry customNote;
        private final boolean pinned;
        private final int priority;
        private final int sourceOrder;

        /**
         * The shorter constructors all chain down to the full one. They default the styles to
         * empty, pinned to false, priority to 0 and sourceOrder to 0.
         */
        private HubFeedEntry(int tab, String tagText, int tagColor, String title, String date, int noteIndex, int actionType) {
            this(tab, tagText, tagColor, "", title, date, noteIndex, actionType, null, false, 0);
        }

        private HubFeedEntry(int tab, String tagText, int tagColor, String title, String date, int noteIndex, int actionType, HubNoteEntry customNote) {
            this(tab, tagText, tagColor, "", title, date, noteIndex, actionType, customNote, false, 0);
        }

        private HubFeedEntry(
            int tab,
            String tagText,
            int tagColor,
            String title,
            String date,
            int noteIndex,
            HubNoteEntry customNote,
            boolean pinned,
            int priority
        ) {
            // actionType is taken from the note, or is 0 when there is no note, so the row's own
            // action is only used when no note exists.
            this(tab, tagText, tagColor, "", title, date, noteIndex, customNote == null ? 0 : customNote.actionType, customNote, pinned, priority);
        }

        private HubFeedEntry(
            int tab,
            String tagText,
            int tagColor,
            String title,
            String date,
            int noteIndex,
            int actionType,
            HubNoteEntry customNote,
            boolean pinned,
            int priority
        ) {
            this(tab, tagText, tagColor, "", title, date, noteIndex, actionType, customNote, pinned, priority);
        }

        private HubFeedEntry(
            int tab,
            String tagText,
            int tagColor,
            String tagStyle,
            String title,
            String date,
            int noteIndex,
            int actionType,
            HubNoteEntry customNote,
            boolean pinned,
            int priority
        ) {
            // Without a separate background style, the pill background uses the same style as the
            // tag text.
            this(tab, tagText, tagColor, tagStyle, tagStyle, title, date, noteIndex, actionType, customNote, pinned, priority);
        }

        private HubFeedEntry(
            int tab,
            String tagText,
            int tagColor,
            String tagStyle,
            String tagBackgroundStyle,
            String title,
            String date,
            int noteIndex,
            int actionType,
            HubNoteEntry customNote,
            boolean pinned,
            int priority
        ) {
            // Rows built in code all get sourceOrder 0, so among them ties in pin, priority and
            // date are broken by title.
            this(tab, tagText, tagColor, tagStyle, tagBackgroundStyle, title, date, noteIndex, actionType, customNote, pinned, priority, 0);
        }

        private HubFeedEntry(
            int tab,
            String tagText,
            int tagColor,
            String tagStyle,
            String tagBackgroundStyle,
            String title,
            String date,
            int noteIndex,
            int actionType,
            HubNoteEntry customNote,
            boolean pinned,
            int priority,
            int sourceOrder
        ) {
            this.tab = tab;
            this.tagText = tagText;
            this.tagColor = tagColor;
            // Null styles become empty strings, so styledTagText and resolveTagPillFillColors can
            // trim them without checking for null.
            this.tagStyle = tagStyle == null ? "" : tagStyle;
            this.tagBackgroundStyle = tagBackgroundStyle == null ? "" : tagBackgroundStyle;
            this.title = title;
            this.date = date;
            this.noteIndex = noteIndex;
            this.actionType = actionType;
            this.customNote = customNote;
            this.pinned = pinned;
            this.priority = priority;
            this.sourceOrder = sourceOrder;
        }
    }



    /**
     * These built-in rows are used when no file or remote entry loads, and they seed
     * runtimeHubFeed before the first load. Rows with a customNote open that note. The last three
     * rows have no note and carry noteIndex 4, 2 and 5, so they open HUB_NOTES pages.
     */
    private static final HubFeedEntry[] HUB_FEED = new HubFeedEntry[] {
        new HubFeedEntry(1, "NEWS", 0x97D41C, "Hex Renderer / Help update", "2026-04-01", -1, 0, new HubNoteEntry(
            "NEWS",
            "Hex Renderer / Help update",
            "Continued renderer and Hex Help tuning for outline behavior, nested style combos, and rabbit / easter styled text.",
            0,
            "Read",
            "Renderer update",
            new String[] {
                "Continued cleanup and testing for the Hex text renderer, especially around outline behavior so outline styling does not get mixed up with nested gradients or outside wrapper colors.",
                "Worked on combo support for newer style stacks including wave, rainbow, glitch, and rabbit / easter setups, along with continued testing for bold and nested style behavior.",
                "Refreshed Hex Help examples and spring-style entries so newer wrappers and rabbit / easter examples are easier to test directly in chat.",
                "More renderer polish and combo tuning is still ongoing as edge cases are found."
            }
        ), false, 0),
        new HubFeedEntry(3, "ACTIVITY", 0x3F9BFF, "Activity: Easter Event", "2026-03-31", -1, 0, new HubNoteEntry(
            "ACTIVITY",
            "Activity: Easter Event",
            "Celebrate Easter with seasonal activities, festive fun, and limited-time rewards.",
            0,
            "Read",
            "Seasonal event",
            new String[] {
                "Join in on Easter-themed activities and enjoy special holiday fun during the event.",
                "Look out for festive bonuses, seasonal rewards, and limited-time surprises.",
                "More details will be available in-game through the event period."
            }
        ), false, 0),
        new HubFeedEntry(1, "NEWS", 0x97D41C, "Renderer update: new styles, combos, help pages, and hub title support ✦", "2026-03-29", -1, 0, new HubNoteEntry(
            "NEWS",
            "Renderer update: new styles, combos, help pages, and hub title support ✦",
            "<grad #55FFFF #FFFFFF #AA55FF>The text renderer was expanded with new wrapper styles and better combo support, while hub feed titles can now use styled renderer text.</grad>",
            0,
            "Read",
            "Update",
            new String[] {
                "Added new wrapper styles including ChromaSplit, Afterimage, Scanline, Hologram, Posterize",
                "Banded, Rune Reveal, and Rune alias support.",
                "Improved combo behavior so newer wrappers work more cleanly with gradients, rainbow text, outline, shadow, glow, and other existing effects.",
                "Expanded Hex Help with examples for the newer styles and added hub feed title support so entries can display styled titles directly in the GUI.",
                "Nether portals can now be huge 64x64 max and 1x2 portal size(this means the portal itself not frame. So you would need at least 6 blocks."
            }
        ), false, 0),
        new HubFeedEntry(1, "NEWS", 0x97D41C, "&CRaging &6Craft ", "2026-03-26", -1, 0, new HubNoteEntry(
            "NEWS",
            "&CRaging &6Craft ",
            "Npc/script update",
            0,
            "Read",
            "Live update",
            new String[] {
                "Updated rest of Dragon ball story npcs.",
                "Fixed Orb roller bug with perfect core. As well the socketing issue imprinting to overlay."
            }
        ), false, 0),
        new HubFeedEntry(2, "NOTICE", 0xF06A2A, "&cMod Hot Fixes", "2026-03-25", -1, 4, new HubNoteEntry(
            "NOTICE",
            "&cMod Hot Fixes",
            "Quick Fix/release ",
            4,
            "Read Notice",
            "Maintenance details",
            new String[] {
                "This patch/upload was to fix the positioning of some text and get rid.",
                "of some runoff text."
            }
        ), false, 0),
        new HubFeedEntry(1, "NEWS", 0x97D41C, "Raging Craft", "2026-03-25", -1, 0, new HubNoteEntry(
            "NEWS",
            "Raging Craft",
            "Npc/script update",
            0,
            "Read",
            "Live update",
            new String[] {
                "Updated rest of tournament quest/npcs",
                "Plans for custom story are underway, will need to rework existing custom story so far.",
                "&cFinished Tournament npcs including Spopovitch (Majin Buu saga)."
            }
        ), false, 0),
        new HubFeedEntry(1, "NEWS", 0x97D41C, "HexHub live feed online", "2026-03-24", -1, 0, new HubNoteEntry(
            "NEWS",
            "HexHub live feed online",
            "Remote GitHub feed is now working.",
            0,
            "Read",
            "Live update",
            new String[] {
                "This is the first live entry.",
                "Future updates can be appended here."
            }
        ), false, 0),
        new HubFeedEntry(1, "NEWS", 0x97D41C, "New Command: Rarity Evolve Test", "2026-03-24", -1, 4, new HubNoteEntry(
            "NEWS",
            "New Command: Rarity Evolve Test",
            "You can now test evolved rarity styling directly from the rarity command.",
            4,
            "View Command",
            "Evolved testing",
            new String[] {
                "Use /rarity evotest 1, /rarity evotest 2, or /rarity evotest 3 on the held item.",
                "Aliases /rarity evo <tier> and /rarity evolved <tier> work the same way.",
                "The test applies your evolved rarity color formatting and writes the evolved tier and boost lines for previewing.",
                "<#ff007e>Commands work in a single player environment and not on server unless permissions have been granted.</#>"
            }
        ), false, 0),
        new HubFeedEntry(2, "NOTICE", 0xF06A2A, "Planned: Useless backport", "2026-03-22", -1, 4, new HubNoteEntry(
            "NOTICE",
            "Planned: Useless backport",
            "Planned backport of selected older mod features and blocks.",
            4,
            "Planned Content",
            "Older mod ideas",
            new String[] {
                "This is a planned backport of selected content from older mods.",
                "The focus is on blocks, items, utility features, and older mechanics rather than bringing biomes over.",
                "This notice is meant as a roadmap-style preview of older content that may return in a cleaned-up 1.7.10-friendly form."
            }
        ), false, 0),
        new HubFeedEntry(1, "NEWS", 0x97D41C, "Git Hub Live Readings", "2026-03-24", -1, 4, new HubNoteEntry(
            "NEWS",
            "Git Hub Live Readings",
            "Another GitHub Test",
            4,
            "Open News",
            "Full notes",
            new String[] {
                "This was a live edit made about 9:22 PM, so it should show up and read from the GitHub."
            }
        ), false, 0),
        new HubFeedEntry(1, "NEWS", 0x97D41C, "Server Update", "2026-03-24", -1, 4, new HubNoteEntry(
            "NEWS",
            "Server Update",
            "Main Chat.js tweak/hotfix",
            4,
            "Open News",
            "Full notes",
            new String[] {
                "Basically, some items in the auction would print as a pseudo black common but be pearlescent or something.",
                "So that should be fixed persay, currently refreshing current story NPCs and planning custom story."
            }
        ), false, 0),
        new HubFeedEntry(1, "NEWS", 0x97D41C, "New Feature: Tabbed News / Notes", "2026-03-22", -1, 4, new HubNoteEntry(
            "NEWS",
            "New Feature: Tabbed News / Notes",
            "The hub feed now supports local JSON and optional remote feed loading.",
            4,
            "Open News",
            "Full notes",
            new String[] {
                "Edit config/hexcolorcodes/hub_feed.json to change these rows without rebuilding the mod.",
                "If remoteUrl is set and reachable, the hub will try that feed first and fall back to the local entries."
            }
        ), false, 0),
        new HubFeedEntry(2, "NOTICE", 0xF06A2A, "Maintenance: Hub shortcuts reorganized", "2026-03-18", -1, 1, new HubNoteEntry(
            "NOTICE",
            "Maintenance: Hub shortcuts reorganized",
            "Existing publish dates can stay fixed while new entries use TODAY.",
            1,
            "Refresh Hub",
            "Return here",
            new String[] {
                "Use a fixed date when you want a real publish date preserved on the row.",
                "Use TODAY, LIVE, CURRENT, or a blank date field when you want the current day shown automatically."
            }
        ), false, 0),
        new HubFeedEntry(3, "ACTIVITY", 0x3F9BFF, "Activity: Join the Discord invite", "2026-03-16", -1, 2, new HubNoteEntry(
            "ACTIVITY",
            "Activity: Join the Discord invite",
            "Activities can still point at built-in actions like Discord.",
            2,
            "Open Invite",
            "Browser link",
            new String[] {
                "This is a sample activity row using the built-in Discord action.",
                "For a webhook-produced feed, point remoteUrl at a JSON endpoint rather than a Discord webhook URL directly."
            }
        ), false, 0),
        new HubFeedEntry(1, "NEWS", 0x97D41C, "New Feature: Hex Help guide page", "2026-03-17", 4, 5, null, false, 0),
        new HubFeedEntry(2, "NOTICE", 0xF06A2A, "Notice: Item Info opens held-item data", "2026-03-17", 2, 3, null, false, 0),
        new HubFeedEntry(2, "NOTICE", 0xF06A2A, "Notice: Server Info opens getting started", "2026-03-15", 5, 6, null, false, 0)
    };

private static final String HUB_DISPLAY_TIMEZONE = ""; // leave blank for the game PC local time, or set an IANA timezone like "America/Chicago" if you want the hub forced to that timezone.

    /**
     * Builds a new SimpleDateFormat on every call, so the loader thread and the client thread
     * never share one formatter. Any failure, such as a bad pattern, returns the two-dash marker
     * that the callers test for.
     */
    private String formatHubNow(String pattern) {
        try {
            SimpleDateFormat fmt = new SimpleDateFormat(pattern);
            // An unknown zone id does not throw here, because TimeZone.getTimeZone falls back to
            // GMT.
            if (HUB_DISPLAY_TIMEZONE.trim().length() > 0) {
                fmt.setTimeZone(TimeZone.getTimeZone(HUB_DISPLAY_TIMEZONE.trim()));
            }
            return fmt.format(new Date());
        } catch (Throwable ignored) {
            return "--";
        }
    }

    /**
     * The failure marker is widened to a ten-character dash pattern, the same length as a real
     * yyyy-MM-dd date.
     */
    private String getCurrentHubDate() {
        String out = formatHubNow("yyyy-MM-dd");
        return "--".equals(out) ? "---- -- --" : out;
    }

    /**
     * A null, blank or TODAY, LIVE or CURRENT date (in any case) shows today's date, so such rows
     * always look current. Any other text is shown exactly as written, even if it is not a date.
     */
    private String getFeedEntryDisplayDate(HubFeedEntry entry) {
        if (entry == null) return "--";
        String raw = entry.date;
        if (raw == null) return getCurrentHubDate();
        raw = raw.trim();
        if (raw.length() == 0) return getCurrentHubDate();
        // The same three tokens are accepted in resolveComparableFeedDate, so display and sorting
        // treat them alike.
        if ("TODAY".equalsIgnoreCase(raw) || "LIVE".equalsIgnoreCase(raw) || "CURRENT".equalsIgnoreCase(raw)) {
            return getCurrentHubDate();
        }
        return raw;
    }

    /**
     * This seeds the list lazily: an empty runtimeHubFeed is filled from HUB_FEED. Every loader
     * adds at least one fallback row, so in practice seeding only matters before the first load
     * completes.
     */
    private List<HubFeedEntry> getActiveHubFeed() {
        if (runtimeHubFeed.isEmpty()) {
            for (int i = 0; i < HUB_FEED.length; i++) runtimeHubFeed.add(HUB_FEED[i]);
        }
        return runtimeHubFeed;
    }

    /**
     * These getters substitute defaults, so the labels never show as blank even if a load left
     * empty strings.
     */
    private String getHubFeedSourceName() {
        return hubFeedSourceName == null || hubFeedSourceName.length() == 0 ? "Built-in" : hubFeedSourceName;
    }

    private String getHubFeedStatusText() {
        return hubFeedStatusText == null || hubFeedStatusText.length() == 0 ? "Built-in fallback" : hubFeedStatusText;
    }

    private String getHubFeedLastUpdatedLabel() {
        return hubFeedLastUpdatedLabel == null || hubFeedLastUpdatedLabel.length() == 0 ? "Never" : hubFeedLastUpdatedLabel;
    }

    private String getCurrentHubTime() {
        String out = formatHubNow("h:mm a");
        return "--".equals(out) ? "--:--" : out;
    }


    /**
     * Known source names map to one-word labels. Anything else, such as Client Remote or World, is
     * trimmed to a budget of 10 units at 0.70 scale, which trimToWidthScaled turns into 14 raw
     * font pixels.
     */
    private String getHubFeedSourceShortName() {
        String src = getHubFeedSourceName();
        if (src == null) return "Feed";
        src = src.trim();
        if (src.length() == 0) return "Feed";
        if ("Built-in".equalsIgnoreCase(src)) return "BuiltIn";
        if ("Remote".equalsIgnoreCase(src)) return "Remote";
        if ("Local".equalsIgnoreCase(src)) return "Local";
        if ("Cached".equalsIgnoreCase(src)) return "Cached";
        return trimToWidthScaled(src, 10, 0.70F);
    }

    /**
     * An empty result, meaning nothing loaded yet or Never, tells getHubFeedCompactMetaLine to
     * show the source alone.
     */
    private String getHubFeedCompactUpdatedLabel() {
        String time = getHubFeedLastUpdatedLabel();
        if (time == null) return "";
        time = time.trim();
        if (time.length() == 0 || "Never".equalsIgnoreCase(time)) return "";
        return time;
    }

    /**
     * Example: the Remote source updated at 3:05 PM reads Remote | 3:05 PM, while a source without
     * an update time reads just Remote.
     */
    private String getHubFeedCompactMetaLine() {
        String src = getHubFeedSourceShortName();
        String upd = getHubFeedCompactUpdatedLabel();
        if (upd.length() == 0) return src;
        return src + " | " + upd;
    }

    /**
     * Replaces runtimeHubFeed with the loaded list and sets all three labels. An empty status
     * falls back to the source name, not to a fixed text.
     */
    private void applyHubFeedState(List<HubFeedEntry> loaded, String sourceName, String statusText, String updatedLabel) {
        runtimeHubFeed.clear();
        if (loaded != null) runtimeHubFeed.addAll(loaded);
        hubFeedSourceName = sourceName == null || sourceName.length() == 0 ? "Built-in" : sourceName;
        hubFeedStatusText = statusText == null || statusText.length() == 0 ? hubFeedSourceName : statusText;
        hubFeedLastUpdatedLabel = updatedLabel == null || updatedLabel.length() == 0 ? "Never" : updatedLabel;
    }

    /**
     * Stores the result in the static cache with the current time and mode, and stamps the update
     * label with getCurrentHubTime. Callers then pass HUB_FEED_CACHE_UPDATED_LABEL to
     * applyHubFeedState, so this method must run first for the shown label to be current.
     */
    private void cacheHubFeed(List<HubFeedEntry> loaded, String sourceName, String statusText) {
        HUB_FEED_CACHE.clear();
        if (loaded != null) HUB_FEED_CACHE.addAll(loaded);
        HUB_FEED_CACHE_SOURCE_NAME = sourceName == null || sourceName.length() == 0 ? "Built-in" : sourceName;
        HUB_FEED_CACHE_STATUS_TEXT = statusText == null || statusText.length() == 0 ? HUB_FEED_CACHE_SOURCE_NAME : statusText;
        HUB_FEED_CACHE_FETCH_MS = System.currentTimeMillis();
        HUB_FEED_CACHE_MODE = hubFeedMode;
        // The label is a clock time in h:mm a form, not a date, so it does not show which day the
        // feed was fetched.
        HUB_FEED_CACHE_UPDATED_LABEL = getCurrentHubTime();
    }

    /**
     * The cache counts as fresh only if it is for the same mode, is not empty, has a timestamp and
     * was filled no more than a minute ago. receiveServerHubFeed and clearServerHubFeedCache zero
     * the timestamp to force the next reload to do real work.
     */
    private boolean hasFreshHubFeedCache() {
        if (HUB_FEED_CACHE_MODE != hubFeedMode) return false;
        if (HUB_FEED_CACHE.isEmpty() || HUB_FEED_CACHE_FETCH_MS <= 0L) return false;
        // cached feed stays fresh for one minute
        return (System.currentTimeMillis() - HUB_FEED_CACHE_FETCH_MS) <= 60000L;
    }

    /**
     * Turns a row date into yyyy-MM-dd text so that String.compareTo orders it by time; that
     * format sorts the same way lexically as it does chronologically. Null gives empty, blank or a
     * live token gives today, and anything that is neither a live token nor shaped like a date
     * also gives empty.
     */
    private String resolveComparableFeedDate(String raw) {
        if (raw == null) return "";
        String s = raw.trim();
        if (s.length() == 0) return getCurrentHubDate();
        if ("TODAY".equalsIgnoreCase(s) || "LIVE".equalsIgnoreCase(s) || "CURRENT".equalsIgnoreCase(s)) return getCurrentHubDate();
        // Text with dashes at positions 4 and 7 is cut to its first ten characters, which drops
        // any time part after the date. Other text is treated as having no date.
        if (s.length() >= 10 && s.charAt(4) == '-' && s.charAt(7) == '-') return s.substring(0, 10);
        return "";
    }

    /**
     * Both ends are inclusive, so a row whose end date is today still shows. An empty or
     * unreadable bound is ignored, so rows without dates always pass.
     */
    private boolean isDateWithinWindow(String startDate, String endDate) {
        String today = getCurrentHubDate();
        String start = resolveComparableFeedDate(startDate);
        String end = resolveComparableFeedDate(endDate);
        // Both sides are yyyy-MM-dd strings here, so a plain string comparison gives the right
        // before-or-after answer.
        if (start.length() > 0 && today.compareTo(start) < 0) return false;
        if (end.length() > 0 && today.compareTo(end) > 0) return false;
        return true;
    }

    /**
     * Sorts rows in this order: nulls last, pinned rows first, then higher priority, newer date,
     * lower sourceOrder, and finally title ignoring case. The sort is stable and works in place on
     * the given list.
     */
    private void sortHubFeedEntries(List<HubFeedEntry> entries) {
        if (entries == null || entries.size() <= 1) return;
        Collections.sort(entries, new Comparator<HubFeedEntry>() {
            @Override
            public int compare(HubFeedEntry a, HubFeedEntry b) {
                if (a == b) return 0;
                if (a == null) return 1;
                if (b == null) return -1;
                if (a.pinned != b.pinned) return a.pinned ? -1 : 1;
                // The subtraction b minus a places higher priorities first; for example, priority
                // 1000 sorts ahead of priority 0.
                if (a.priority != b.priority) return b.priority - a.priority;
                String da = resolveComparableFeedDate(a.date);
                String db = resolveComparableFeedDate(b.date);
                // The comparison is reversed so newer dates come first. A row with an unknown date
                // resolves to the empty string, which sorts after every real date.
                int dateCmp = db.compareTo(da);
                if (dateCmp != 0) return dateCmp;
                // sourceOrder keeps file order among rows that tie on everything above, so an
                // editor's order survives when dates are equal.
                if (a.sourceOrder != b.sourceOrder) return a.sourceOrder - b.sourceOrder;
                return a.title.compareToIgnoreCase(b.title);
            }
        });
    }

    /**
     * A customNote takes precedence over noteIndex. An index outside HUB_NOTES gives null, which
     * makes openNewsEntryScreen fall back to the row's action and makes drawNewsTooltip skip the
     * tooltip.
     */
    private HubNoteEntry getHubNoteForEntry(HubFeedEntry entry) {
        if (entry == null) return null;
        if (entry.customNote != null) return entry.customNote;
        if (entry.noteIndex >= 0 && entry.noteIndex < HUB_NOTES.length) return HUB_NOTES[entry.noteIndex];
        return null;
    }

/**
 * A normal reload may be served from the one-minute cache; only the Refresh button, the R key and
 * mode toggles force a fresh load.
 */
private void reloadHubFeedNow() {
    reloadHubFeedNow(false);
}


    // Hub feed handling: reloading the feed from cache, remote, local or built-in sources,
    // caching the result, and building and writing the feed config files for each mode.
    private void reloadHubFeedNow(boolean forceRefresh)
    {
        // Server mode never reads files or the network here. It works from the JSON the server
        // sent and from requests through HexHubNet.
        if (isServerHubFeedMode())
        {
            reloadServerHubFeedNow(forceRefresh);
            return;
        }

        // Without forceRefresh, a fresh cache is reused and marked (cached) in the status text.
        // The list is copied, so runtimeHubFeed and the cache never share one list object.
        if (!forceRefresh && hasFreshHubFeedCache())
        {
            applyHubFeedState(new ArrayList<HubFeedEntry>(HUB_FEED_CACHE), HUB_FEED_CACHE_SOURCE_NAME,
                    HUB_FEED_CACHE_STATUS_TEXT + " (cached)", HUB_FEED_CACHE_UPDATED_LABEL);
            return;
        }

        // The remote feed can take seconds to answer: the sources are read off the client thread, and the result is
        // applied on it, unless the feed mode changed meanwhile.
        final int mode = hubFeedMode;
        // The status shows Loading feed while runtimeHubFeed keeps its previous rows until the
        // loader's result is applied, so the panels never go blank during a load.
        hubFeedStatusText = "Loading feed";
        // The loader thread does only file and network reading and parsing; the instance fields
        // and the static cache are written only inside the task posted back to the client.
        Thread loader = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                // The defaults describe the mode's fallback in case nothing loads. A source
                // overwrites them only when it returns at least one row.
                List<HubFeedEntry> loaded = new ArrayList<HubFeedEntry>();
                String sourceName = getDefaultHubFeedSourceName();
                String statusText = getDefaultHubFeedStatusText();
                // attemptedRemote only changes the wording of the status text, so the player can
                // tell a remote that failed from one that was never configured.
                boolean attemptedRemote = false;

                try
                {
                    // In client mode this is hub_client.json, otherwise hub_feed.json. A missing
                    // file is created with a starter template before it is read.
                    File configFile = getHubFeedConfigFileForCurrentMode();
                    ensureHubFeedConfigExists(configFile, hubFeedMode);

                    // The file is parsed once and used twice: for its remoteUrl and, if the remote
                    // gives nothing, for its own entries. A missing or broken file yields null,
                    // which means an empty remote URL and no local entries.
                    JsonElement localRoot = readJsonElementFromFile(configFile);
                    String remoteUrl = getRemoteUrlFromRoot(localRoot);
                    // In normal mode an empty remoteUrl in the file is replaced with a built-in
                    // address, so normal mode always tries a remote. Client mode goes remote only
                    // when its own file names a URL.
                    if (isNormalHubFeedMode() && (remoteUrl == null || remoteUrl.trim().length() == 0))
                    {
                        remoteUrl = "https://hub-feed.example/feed.json";
                    }
                    // GitHub blob page links are rewritten to raw file links before the fetch, so
                    // editors can paste the address of the page they see.
                    remoteUrl = normalizeHubFeedRemoteUrl(remoteUrl);

                    // normalizeHubFeedRemoteUrl returns an empty string for null or blank input,
                    // so this test skips the network when no URL is set.
                    if (remoteUrl != null && remoteUrl.length() > 0)
                    {
                        attemptedRemote = true;
                        List<HubFeedEntry> remoteEntries = loadHubFeedFromRemote(remoteUrl);
                        // An unreachable remote, or one that returns no usable rows, leaves loaded
                        // empty, so the local entries get their turn below.
                        if (!remoteEntries.isEmpty())
                        {
                            loaded.addAll(remoteEntries);
                            sourceName = getRemoteHubFeedSourceName();
                            statusText = getRemoteHubFeedStatusText();
                        }
                    }

                    // The file's own entries are used only when the remote produced none; the two
                    // sources are never merged.
                    if (loaded.isEmpty())
                    {
                        List<HubFeedEntry> localEntries = parseHubFeedEntries(localRoot);
                        if (!localEntries.isEmpty())
                        {
                            loaded.addAll(localEntries);
                            sourceName = getLocalHubFeedSourceName();
                            // The status says fallback only when a remote was actually tried and
                            // gave nothing.
                            statusText = attemptedRemote ? getLocalHubFeedFallbackStatusText() : getLocalHubFeedStatusText();
                        }
                    }
                }
                catch (Throwable ignored) {}

                // As a last resort, client mode gets a single pinned explainer row and normal mode
                // gets the built-in HUB_FEED rows. Either way the list is never empty when it is
                // applied.
                if (loaded.isEmpty())
                {
                    if (isClientHubFeedMode())
                    {
                        loaded.add(buildClientFallbackEntry());
                        sourceName = "Client";
                        statusText = attemptedRemote ? "Client local fallback" : "Client feed";
                    }
                    else
                    {
                        for (int i = 0; i < HUB_FEED.length; i++) loaded.add(HUB_FEED[i]);
                        sourceName = "Built-in";
                        statusText = attemptedRemote ? "Built-in fallback" : "Built-in feed";
                    }
                }

                // Rows are sorted here, off the client thread. Each comparison may call
                // getCurrentHubDate, which builds its own formatter and so is safe on this thread.
                sortHubFeedEntries(loaded);
                final String source = sourceName;
                final String status = statusText;
                // The apply step is handed to field_146297_k.func_152344_a as a Runnable, so the
                // static cache and the instance fields are only written from that posted task.
                field_146297_k.func_152344_a(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // The result is dropped if the feed mode was changed while loading, so a
                        // slow remote cannot overwrite the newer mode's rows or be cached under
                        // the wrong mode.
                        if (mode != hubFeedMode) return;
                        // The cache is written before the rows are applied, because
                        // applyHubFeedState reads the update label that cacheHubFeed has just
                        // stamped.
                        cacheHubFeed(loaded, source, status);
                        applyHubFeedState(new ArrayList<HubFeedEntry>(loaded), source, status, HUB_FEED_CACHE_UPDATED_LABEL);
                    }
                });
            }
        }, "HexHub feed");
        // The thread is a daemon, so a connection still hanging on its timeouts does not keep the
        // JVM running at exit.
        loader.setDaemon(true);
        loader.start();
    }

    /**
     * Serves a fresh cache if there is one. Otherwise it asks the server when forced or when no
     * JSON has arrived, then immediately rebuilds from whatever JSON is already held. The actual
     * reply comes in later through receiveServerHubFeed.
     */
    private void reloadServerHubFeedNow(boolean forceRefresh)
    {
        if (!forceRefresh && hasFreshHubFeedCache())
        {
            applyHubFeedState(new ArrayList<HubFeedEntry>(HUB_FEED_CACHE), HUB_FEED_CACHE_SOURCE_NAME,
                    HUB_FEED_CACHE_STATUS_TEXT + " (cached)", HUB_FEED_CACHE_UPDATED_LABEL);
            return;
        }

        // A non-forced reload with JSON already present uses that JSON and does not ask the server
        // again.
        if (forceRefresh || SERVER_HUB_FEED_JSON == null || SERVER_HUB_FEED_JSON.trim().length() == 0)
        {
            requestServerHubFeed(forceRefresh);
        }

        // Before any reply has arrived, this shows the waiting row rather than an empty list.
        applyServerHubFeedFromSyncedJson();
    }

    /**
     * Parses the held JSON with the same lenient parser used for remote feeds, removes duplicate
     * rows, and always leaves at least the waiting row. It also writes the cache, so switching
     * away and back within a minute reuses the result.
     */
    private void applyServerHubFeedFromSyncedJson()
    {
        List<HubFeedEntry> loaded = new ArrayList<HubFeedEntry>();
        // Null or empty status and update labels are replaced here, so the panel never shows a
        // blank status.
        String statusText = SERVER_HUB_FEED_STATUS_TEXT == null || SERVER_HUB_FEED_STATUS_TEXT.length() == 0
                ? "Server feed" : SERVER_HUB_FEED_STATUS_TEXT;
        String updatedLabel = SERVER_HUB_FEED_UPDATED_LABEL == null || SERVER_HUB_FEED_UPDATED_LABEL.length() == 0
                ? "Never" : SERVER_HUB_FEED_UPDATED_LABEL;

        try
        {
            if (SERVER_HUB_FEED_JSON != null && SERVER_HUB_FEED_JSON.trim().length() > 0)
            {
                // A leading byte-order mark and a missing comma between entries are tolerated,
                // just as for a remote feed.
                JsonElement root = parseRemoteHubFeedJson(SERVER_HUB_FEED_JSON);
                loaded.addAll(parseHubFeedEntries(root));
                // Duplicates are removed by tab, tag, title and raw date before sorting, so the
                // first copy in the JSON is the one kept.
                removeDuplicateHubFeedEntries(loaded);
            }
        }
        catch (Throwable ignored) {}

        // Broken or empty JSON gives the same waiting row as not having received anything.
        if (loaded.isEmpty())
        {
            loaded.add(buildServerFeedWaitingEntry());
            // The status only says Waiting while a request is still unanswered; otherwise it keeps
            // the text set by the last request or reply.
            if (SERVER_HUB_FEED_PENDING)
            {
                statusText = "Waiting for server feed";
            }
        }

        sortHubFeedEntries(loaded);
        // The source name is always Server here, unlike the World or Server profile labels that
        // the file-based helpers report.
        cacheHubFeed(loaded, "Server", statusText);
        applyHubFeedState(new ArrayList<HubFeedEntry>(loaded), "Server", statusText, updatedLabel);
    }

    /**
     * Skips a non-forced request while an earlier one sent less than 1500 ms ago is still
     * unanswered. Example: a reload at 0 ms sends, one at 900 ms is skipped, and one at 1600 ms
     * sends again even if the first is still pending.
     */
    private void requestServerHubFeed(boolean forceRefresh)
    {
        long now = System.currentTimeMillis();
        // A forced request always goes out, and so does any request once the previous one has been
        // answered.
        if (!forceRefresh && SERVER_HUB_FEED_PENDING && now - SERVER_HUB_FEED_LAST_REQUEST_MS < 1500L)
        {
            return;
        }

        // The request is marked as pending before it is sent, so a reply that arrives very quickly
        // is not overwritten by these assignments.
        SERVER_HUB_FEED_PENDING = true;
        SERVER_HUB_FEED_LAST_REQUEST_MS = now;
        SERVER_HUB_FEED_STATUS_TEXT = "Requesting server feed";

        try
        {
            // HexHubNet.requestServerFeed only sends the request; the answer arrives separately
            // through receiveServerHubFeed.
            HexHubNet.requestServerFeed();
        }
        catch (Throwable t)
        {
            // A failure to send ends the pending state right away and stamps the time, so the hub
            // shows Server feed unavailable rather than waiting.
            SERVER_HUB_FEED_PENDING = false;
            SERVER_HUB_FEED_STATUS_TEXT = "Server feed unavailable";
            SERVER_HUB_FEED_UPDATED_LABEL = formatHubNowStatic("h:mm a");
        }
    }

    /**
     * This is the public entry point for the server's reply. It stores the JSON, clears the static
     * cache so the next reload cannot serve older rows, and refreshes the most recently opened hub
     * only if that hub is in server mode. A null JSON is stored as empty, which leads to the
     * waiting row.
     */
    public static void receiveServerHubFeed(String json, String statusText)
    {
        SERVER_HUB_FEED_JSON = json == null ? "" : json;
        SERVER_HUB_FEED_STATUS_TEXT = statusText == null || statusText.length() == 0 ? "Server feed" : statusText;
        SERVER_HUB_FEED_UPDATED_LABEL = formatHubNowStatic("h:mm a");
        SERVER_HUB_FEED_PENDING = false;
        // Clearing the cache matters even when no hub is open: the next hub opened in server mode
        // must rebuild from this reply, not from rows cached within the last minute.
        HUB_FEED_CACHE.clear();
        HUB_FEED_CACHE_FETCH_MS = 0L;

        try
        {
            // Exceptions from the refresh are swallowed, so they cannot reach the code that
            // delivered the reply.
            if (ACTIVE_HUB_MENU != null && ACTIVE_HUB_MENU.isServerHubFeedMode())
            {
                ACTIVE_HUB_MENU.applyServerHubFeedFromSyncedJson();
            }
        }
        catch (Throwable ignored) {}
    }

    /**
     * Resets all server-feed state, for example between connections. The shared cache is dropped
     * only when it holds server rows, so a normal or client cache survives.
     */
    public static void clearServerHubFeedCache()
    {
        SERVER_HUB_FEED_JSON = "";
        SERVER_HUB_FEED_STATUS_TEXT = "Server feed not loaded";
        SERVER_HUB_FEED_UPDATED_LABEL = "Never";
        SERVER_HUB_FEED_LAST_REQUEST_MS = 0L;
        SERVER_HUB_FEED_PENDING = false;

        // Mode 2 is the server feed mode, matching HUB_FEED_MODE_SERVER_PROFILE.
        if (HUB_FEED_CACHE_MODE == 2)
        {
            HUB_FEED_CACHE.clear();
            HUB_FEED_CACHE_FETCH_MS = 0L;
        }
    }

    /**
     * A static version of formatHubNow, used by the static server-feed code, which has no instance
     * to call. It formats in the JVM's default time zone and returns the same two-dash marker on
     * failure.
     */
    private static String formatHubNowStatic(String pattern)
    {
        try
        {
            SimpleDateFormat format = new SimpleDateFormat(pattern);
            String tz = "";
            if (tz != null && tz.trim().length() > 0) format.setTimeZone(TimeZone.getTimeZone(tz.trim()));
            return format.format(new Date());
        }
        catch (Throwable ignored)
        {
            return "--";
        }
    }

    /*
     * Editable feed file:
     *   <Minecraft folder>/config/hexcolorcodes/hub_feed.json
     *
     * If that file is missing, empty, or broken, the normal feed falls back to the built-in entries.
     */
    private File getHubFeedConfigFile()
    {
        // The path is resolved against getMinecraftDataDir, so the file sits under that directory,
        // or under the working directory when the client does not provide one.
        File mcDir = getMinecraftDataDir();
        File dir = new File(mcDir, "config/hexcolorcodes");
        return new File(dir, "hub_feed.json");
    }

    /**
     * Server mode never reads a file, so only client mode and normal mode are told apart here.
     */
    private File getHubFeedConfigFileForCurrentMode()
    {
        if (isClientHubFeedMode()) return getClientHubFeedConfigFile();
        return getHubFeedConfigFile();
    }

    /*
     * Client mode uses its own file:
     *   config/hexcolorcodes/hub_client.json
     * separate from hub_feed.json.
     */
    private File getClientHubFeedConfigFile()
    {
        File mcDir = getMinecraftDataDir();
        File dir = new File(mcDir, "config/hexcolorcodes");
        return new File(dir, "hub_client.json");
    }

    private File getServerProfileHubFeedConfigFile()
    {
        File mcDir = getMinecraftDataDir();
        File dir = new File(new File(new File(mcDir, "config/hexcolorcodes"), "hub_profiles"), getCurrentHubProfileName());
        return new File(dir, "hub_feed.json");
    }

    /**
     * Uses field_71412_D of the running client. Any failure or a null value falls back to the
     * working directory, so the feed files still have a home.
     */
    private File getMinecraftDataDir()
    {
        File mcDir = null;
        try
        {
            Minecraft mc = Minecraft.func_71410_x();
            if (mc != null) mcDir = mc.field_71412_D;
        }
        catch (Throwable ignored) {}
        // The relative path means that, in the fallback case, the feed files end up wherever the
        // process was started.
        if (mcDir == null) mcDir = new File(".");
        return mcDir;
    }

    private void ensureHubFeedConfigExists(File file)
    {
        ensureHubFeedConfigExists(file, 0);
    }

    private void ensureHubFeedConfigExists(File file, boolean clientProfile)
    {
        ensureHubFeedConfigExists(file, clientProfile ? 2 : 0);
    }

    /**
     * Writes a starter file only when none exists; an existing file is never overwritten, even if
     * it is empty or broken. Mode 1 writes the client template, mode 2 the profile template, and
     * anything else the default feed with the built-in rows.
     */
    private void ensureHubFeedConfigExists(File file, int mode)
    {
        // This existence check is what protects user edits; removing it would reset the file on
        // every load.
        if (file == null || file.exists()) return;

        File parent = file.getParentFile();
        // Missing parent folders are created first. If that fails, opening the stream below
        // throws, the error is swallowed, and the reader then finds no file.
        if (parent != null && !parent.exists()) parent.mkdirs();

        BufferedWriter writer = null;
        try
        {
            // The file is written as UTF-8, matching readJsonElementFromFile, so non-ASCII
            // characters such as the star in a built-in title survive the round trip.
            writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), "UTF-8"));
            if (mode == 1)
            {
                writer.write(buildClientHubFeedJson(file));
            }
            else if (mode == 2)
            {
                writer.write(buildServerProfileHubFeedJson(file));
            }
            else
            {
                writer.write(buildDefaultHubFeedJson());
            }
        }
        catch (Throwable ignored) {}
        finally
        {
            // The writer is closed in finally, so a failed write does not leave the file handle
            // open.
            if (writer != null)
            {
                try { writer.close(); } catch (Throwable ignored2) {}
            }
        }
    }

    private boolean isNormalHubFeedMode()
    {
        return hubFeedMode == 0;
    }

    private boolean isClientHubFeedMode()
    {
        return hubFeedMode == 1;
    }

    private boolean isServerHubFeedMode()
    {
        return hubFeedMode == 2;
    }

    /**
     * Unknown values are clamped to normal, so isNormalHubFeedMode, isClientHubFeedMode and
     * isServerHubFeedMode always cover every case.
     */
    private void setHubFeedMode(int mode)
    {
        if (mode != 1 && mode != 2) mode = 0;
        this.hubFeedMode = mode;
    }

    /**
     * The cycle runs normal, then client, then server, then normal again. The toggle buttons label
     * themselves with the mode a click will switch to, not the current mode.
     */
    private int getNextHubFeedMode()
    {
        if (isNormalHubFeedMode()) return 1;
        if (isClientHubFeedMode()) return 2;
        return 0;
    }

    /**
     * Forces a reload so the new mode's rows replace the old ones, then reports the status to
     * chat. In normal and client modes the load runs in the background, so the message shows
     * Loading feed rather than the final result.
     */
    private void toggleHubFeedMode()
    {
        setHubFeedMode(getNextHubFeedMode());
        reloadHubFeedNow(true);
        sendLocalMessage("Showing " + getHubFeedModeDisplayName() + ": " + getHubFeedStatusText() + ".");
    }

    private String getHubFeedModeDisplayName()
    {
        return getHubFeedModeDisplayName(hubFeedMode);
    }

    private String getHubFeedModeDisplayName(int mode)
    {
        if (mode == 1) return "Client Feed";
        if (mode == 2) return "Server Feed";
        return "Normal Feed";
    }

    /**
     * The button title, small text and subtitle all describe the next mode in the cycle, from
     * getNextHubFeedMode.
     */
    private String getFeedModeButtonTitle()
    {
        return getHubFeedModeDisplayName(getNextHubFeedMode());
    }

    private String getFeedModeSmallButtonText()
    {
        return getFeedModeSmallButtonText(getNextHubFeedMode());
    }

    private String getFeedModeSmallButtonText(int mode)
    {
        if (mode == 1) return "Client";
        if (mode == 2) return "Server";
        return "Normal";
    }

    private String getFeedModeButtonSubtitle()
    {
        int mode = getNextHubFeedMode();
        if (mode == 1) return "Client JSON";
        if (mode == 2) return "Server-owned JSON";
        return "Official remote JSON";
    }

    /**
     * Builds the profile folder name. It is server_ plus the cleaned value of the field read into
     * ip when func_147104_D returns server data, otherwise world_ plus the cleaned world name,
     * otherwise global. safeHubFileName keeps the result usable as a single path segment.
     */
    private String getCurrentHubProfileName()
    {
        try
        {
            Minecraft mc = Minecraft.func_71410_x();
            if (mc != null)
            {
                // Server data is checked first, so a client connected to a server never falls
                // through to the world-name branch.
                ServerData serverData = mc.func_147104_D();
                if (serverData != null)
                {
                    String ip = serverData.field_78845_b;
                    return "server_" + safeHubFileName(ip);
                }
            }

            if (mc != null && mc.field_71441_e != null && mc.field_71441_e.func_72912_H() != null)
            {
                String worldName = mc.field_71441_e.func_72912_H().func_76065_j();
                return "world_" + safeHubFileName(worldName);
            }
        }
        catch (Throwable ignored) {}
        // Both when information is missing and when an exception is thrown, the shared global
        // profile is used.
        return "global";
    }

    /**
     * Counts as multiplayer exactly when func_147104_D returns non-null, the same test
     * getCurrentHubProfileName uses first.
     */
    private boolean isMultiplayerHubProfile()
    {
        try
        {
            Minecraft mc = Minecraft.func_71410_x();
            return mc != null && mc.func_147104_D() != null;
        }
        catch (Throwable ignored) {}
        return false;
    }

    /**
     * This label switches the profile wording between Server and World in the source and status
     * helpers below.
     */
    private String getServerProfileSmallLabel()
    {
        return isMultiplayerHubProfile() ? "Server" : "World";
    }

    /**
     * These source and status helpers each return a label for client, server and normal modes. The
     * server texts use the World or Server label from getServerProfileSmallLabel.
     */
    private String getDefaultHubFeedSourceName()
    {
        if (isClientHubFeedMode()) return "Client";
        if (isServerHubFeedMode()) return getServerProfileSmallLabel();
        return "Built-in";
    }

    private String getDefaultHubFeedStatusText()
    {
        if (isClientHubFeedMode()) return "Client feed fallback";
        if (isServerHubFeedMode()) return getServerProfileSmallLabel() + " profile fallback";
        return "Built-in fallback";
    }

    private String getRemoteHubFeedSourceName()
    {
        if (isClientHubFeedMode()) return "Client Remote";
        if (isServerHubFeedMode()) return getServerProfileSmallLabel() + " Remote";
        return "Remote";
    }

    private String getRemoteHubFeedStatusText()
    {
        if (isClientHubFeedMode()) return "Client remote feed";
        if (isServerHubFeedMode()) return getServerProfileSmallLabel() + " remote feed";
        return "Remote feed";
    }

    private String getLocalHubFeedSourceName()
    {
        if (isClientHubFeedMode()) return "Client";
        if (isServerHubFeedMode()) return getServerProfileSmallLabel();
        return "Local";
    }

    private String getLocalHubFeedStatusText()
    {
        if (isClientHubFeedMode()) return "Client feed";
        if (isServerHubFeedMode()) return getServerProfileSmallLabel() + " profile feed";
        return "Local feed";
    }

    private String getLocalHubFeedFallbackStatusText()
    {
        if (isClientHubFeedMode()) return "Client local fallback";
        if (isServerHubFeedMode()) return getServerProfileSmallLabel() + " local fallback";
        return "Local fallback";
    }

    /**
     * Lowercases the input, keeps a-z, 0-9, underscores and dashes, turns every other character
     * into an underscore, trims underscores from both ends, and caps the result at 96 characters.
     * Example: My World 2! becomes my_world_2. Runs of underscores are not merged, so a double
     * space becomes a double underscore.
     */
    private String safeHubFileName(String raw)
    {
        // Null or blank input gives unknown, so a profile folder name is never empty.
        if (raw == null || raw.trim().length() == 0) return "unknown";
        String s = raw.trim().toLowerCase();
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < s.length(); i++)
        {
            char c = s.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= '0' && c <= '9') || c == '_' || c == '-')
            {
                out.append(c);
            }
            else if (c == ':' || c == '.' || c == ' ' || c == '/' || c == '\\')
            {
                out.append('_');
            }
            else
            {
                out.append('_');
            }
        }

        while (out.length() > 0 && out.charAt(0) == '_') out.deleteCharAt(0);
        while (out.length() > 0 && out.charAt(out.length() - 1) == '_') out.deleteCharAt(out.length() - 1);
        // Input made only of symbols, for example ::, trims down to nothing and also gives
        // unknown.
        if (out.length() == 0) return "unknown";
        if (out.length() > 96) return out.substring(0, 96);
        return out.toString();
    }

    private String getClientHubFeedDisplayPath()
    {
        return "config/hexcolorcodes/hub_client.json";
    }

    /**
     * A display form with forward slashes for chat and note text, built from the same profile name
     * as the folder.
     */
    private String getServerProfileHubFeedDisplayPath()
    {
        return "config/hexcolorcodes/hub_profiles/" + getCurrentHubProfileName() + "/" + "hub_feed.json";
    }

    /**
     * Escapes backslashes, quotes, newlines, carriage returns and tabs, so a path or name can be
     * placed inside a JSON string literal in the templates.
     */
    private String jsonEscape(String text)
    {
        if (text == null) return "";
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < text.length(); i++)
        {
            char c = text.charAt(i);
            if (c == '\\') out.append("\\\\");
            else if (c == '"') out.append("\\\"");
            else if (c == '\n') out.append("\\n");
            else if (c == '\r') out.append("\\r");
            else if (c == '\t') out.append("\\t");
            else out.append(c);
        }
        return out.toString();
    }

    /**
     * The row is pinned with priority 1000 and dated TODAY, so it sorts to the top and always
     * shows the current date. Its details name the client file path.
     */
    private HubFeedEntry buildClientFallbackEntry()
    {
        String path = getClientHubFeedDisplayPath();
        return new HubFeedEntry(1, "CLIENT", 0x65F7FF, "Client HexHub feed", "TODAY", -1, 0,
                new HubNoteEntry("CLIENT HUB", "Client HexHub feed",
                        "This is the editable client-wide HexHub feed on this Minecraft install.", 0, "Read", "Client JSON",
                        new String[]{"Edit " + path + " to change the client-wide feed without rebuilding the mod.",
                                "This client feed is shared across all worlds and servers on this install.",
                                "Use the toggle again for the server-owned synced feed."}), true, 1000);
    }

    /**
     * The summary depends on SERVER_HUB_FEED_PENDING when the row is built.
     * applyServerHubFeedFromSyncedJson builds it again on every call, so the text follows the
     * request state.
     */
    private HubFeedEntry buildServerFeedWaitingEntry()
    {
        return new HubFeedEntry(1, "SERVER", 0x65F7FF, "Server HexHub feed", "TODAY", -1, 0,
                new HubNoteEntry("SERVER HUB", "Server HexHub feed",
                        SERVER_HUB_FEED_PENDING ? "Waiting for the server-owned HexHub feed." : "The server-owned HexHub feed is not loaded yet.", 0, "Read", "Server config",
                        new String[]{"The dedicated server owns config/hexcolortext/hub_server_feed.json.",
                                "When Server Feed is selected, the client requests that JSON from the server.",
                                "Run /hexhubserver reload after editing it, then refresh Server Feed."}), true, 1000);
    }

    private HubFeedEntry buildServerProfileFallbackEntry()
    {
        String path = getServerProfileHubFeedDisplayPath();
        String profileType = getServerProfileSmallLabel();
        return new HubFeedEntry(1, profileType.toUpperCase(), 0x65F7FF, profileType + " HexHub profile", "TODAY", -1, 0,
                new HubNoteEntry(profileType.toUpperCase() + " HUB", profileType + " HexHub profile",
                        "This is the editable HexHub feed for the current " + profileType.toLowerCase() + " profile.", 0, "Read", "Profile JSON",
                        new String[]{"Edit " + path + " to change this " + profileType.toLowerCase() + " feed without rebuilding the mod.",
                                "Singleplayer worlds and multiplayer servers get separate profile folders.",
                                "Use /hexhub for the normal official feed, Client for the shared local feed, or this mode for the current profile."}), true, 1000);
    }

    /**
     * Builds the template written on first use of client mode. It has an empty remoteUrl, so
     * client mode stays local until the user fills one in, plus one pinned explainer entry.
     */
    private String buildClientHubFeedJson(File file)
    {
        String nl = "\n";
        String path = getClientHubFeedDisplayPath();
        StringBuilder sb = new StringBuilder();
        sb.append("{").append(nl);
        // An empty remoteUrl here means the loader skips the network for client mode, because only
        // normal mode substitutes a built-in address.
        sb.append("  \"remoteUrl\": \"\",").append(nl);
        sb.append("  \"entries\": [").append(nl);
        sb.append("    {").append(nl);
        sb.append("      \"tab\": \"news\",").append(nl);
        sb.append("      \"tag\": \"CLIENT\",").append(nl);
        sb.append("      \"tagColor\": \"#65F7FF\",").append(nl);
        sb.append("      \"title\": \"Client HexHub feed\",").append(nl);
        sb.append("      \"date\": \"TODAY\",").append(nl);
        sb.append("      \"pinned\": true,").append(nl);
        sb.append("      \"priority\": 1000,").append(nl);
        sb.append("      \"bannerTitle\": \"CLIENT HUB\",").append(nl);
        sb.append("      \"summary\": \"Editable client-wide HexHub feed for this Minecraft install.\",").append(nl);
        sb.append("      \"action\": \"none\",").append(nl);
        sb.append("      \"actionTitle\": \"Read\",").append(nl);
        sb.append("      \"actionSubtitle\": \"Client JSON\",").append(nl);
        sb.append("      \"details\": [").append(nl);
        // Only the path is escaped; the other values are fixed text that is already valid inside
        // JSON strings.
        sb.append("        \"Edit ").append(jsonEscape(path)).append(" to change this shared client feed.\",").append(nl);
        sb.append("        \"This file is not tied to one server or world.\",").append(nl);
        sb.append("        \"Use the Server/World toggle mode for entries that should only show on one server or world.\"").append(nl);
        sb.append("      ]").append(nl);
        sb.append("    }").append(nl);
        sb.append("  ]").append(nl);
        sb.append("}").append(nl);
        return sb.toString();
    }


    // Starter feed document written for a new per-server/world profile.
    private String buildServerProfileHubFeedJson(File file) {
        String nl = "\n";
        String path = getServerProfileHubFeedDisplayPath();
        String profile = getCurrentHubProfileName();
        String profileType = getServerProfileSmallLabel();
        StringBuilder sb = new StringBuilder();
        sb.append("{").append(nl);
        sb.append("  \"remoteUrl\": \"\",").append(nl);
        sb.append("  \"entries\": [").append(nl);
        sb.append("    {").append(nl);
        sb.append("      \"tab\": \"news\",").append(nl);
        // Escaping the profile-based values keeps the template valid JSON whatever the profile
        // label is.
        sb.append("      \"tag\": \"").append(jsonEscape(profileType.toUpperCase())).append("\",").append(nl);
        sb.append("      \"tagColor\": \"#65F7FF\",").append(nl);
        sb.append("      \"title\": \"").append(jsonEscape(profileType)).append(" HexHub profile\",").append(nl);
        sb.append("      \"date\": \"TODAY\",").append(nl);
        sb.append("      \"pinned\": true,").append(nl);
        sb.append("      \"priority\": 1000,").append(nl);
        sb.append("      \"bannerTitle\": \"").append(jsonEscape(profileType.toUpperCase())).append(" HUB\",").append(nl);
        sb.append("      \"summary\": \"Editable per-server/world HexHub feed for this profile.\",").append(nl);
        sb.append("      \"action\": \"none\",").append(nl);
        sb.append("      \"actionTitle\": \"Read\",").append(nl);
        sb.append("      \"actionSubtitle\": \"Profile JSON\",").append(nl);
        sb.append("      \"details\": [").append(nl);
        // The profile name is written into the details, so the file names the folder it belongs
        // to.
        sb.append("        \"Profile: ").append(jsonEscape(profile)).append("\",").append(nl);
        sb.append("        \"Edit ").append(jsonEscape(path)).append(" to change this profile feed without rebuilding the mod.\",").append(nl);
        sb.append("        \"Singleplayer worlds and multiplayer servers get separate profile folders.\"").append(nl);
        sb.append("      ]").append(nl);
        sb.append("    }").append(nl);
        sb.append("  ]").append(nl);
        sb.append("}").append(nl);
        return sb.toString();
    }

    // Built-in default feed document with the remote feed URL and bundled entries.
    private String buildDefaultHubFeedJson() {
        String nl = "\n";
        StringBuilder sb = new StringBuilder();
        sb.append("{").append(nl);
        // The default file carries the remote URL, so normal mode tries that feed before the
        // bundled entries below, which largely repeat HUB_FEED.
        sb.append("  \"remoteUrl\": \"").append(jsonEscape("https://raw.githubusercontent.com/example-user/HexHubLive/main/feed.json")).append("\",").append(nl);
        sb.append("  \"entries\": [").append(nl);
        sb.append("    {").append(nl);
        sb.append("      \"tab\": \"news\",").append(nl);
        sb.append("      \"tag\": \"NEWS\",").append(nl);
        sb.append("      \"tagColor\": \"#97D41C\",").append(nl);
        sb.append("      \"title\": \"Hex Renderer / Help update\",").append(nl);
        sb.append("      \"date\": \"2026-04-01\",").append(nl);
        sb.append("      \"pinned\": false,").append(nl);
        sb.append("      \"priority\": 0,").append(nl);
        sb.append("      \"bannerTitle\": \"NEWS\",").append(nl);
        sb.append("      \"summary\": \"Continued renderer and Hex Help tuning for outline behavior, nested style combos, and rabbit / easter styled text.\",").append(nl);
        sb.append("      \"action\": \"none\",").append(nl);
        sb.append("      \"actionTitle\": \"Read\",").append(nl);
        sb.append("      \"actionSubtitle\": \"Renderer update\",").append(nl);
        sb.append("      \"details\": [").append(nl);
        sb.append("        \"Continued cleanup and testing for the Hex text renderer, especially around outline behavior so outline styling does not get mixed up with nested gradients or outside wrapper colors.\",").append(nl);
        sb.append("        \"Worked on combo support for newer style stacks including wave, rainbow, glitch, and rabbit / easter setups, along with continued testing for bold and nested style behavior.\",").append(nl);
        sb.append("        \"Refreshed Hex Help examples and spring-style entries so newer wrappers and rabbit / easter examples are easier to test directly in chat.\",").append(nl);
        sb.append("        \"More renderer polish and combo tuning is still ongoing as edge cases are found.\"").append(nl);
        sb.append("      ]").append(nl);
        sb.append("    },").append(nl);
        sb.append("    {").append(nl);
        sb.append("      \"tab\": \"activity\",").append(nl);
        sb.append("      \"tag\": \"ACTIVITY\",").append(nl);
        sb.append("      \"tagColor\": \"#3F9BFF\",").append(nl);
        sb.append("      \"title\": \"Activity: Easter Event\",").append(nl);
        sb.append("      \"date\": \"2026-03-31\",").append(nl);
        sb.append("      \"bannerTitle\": \"ACTIVITY\",").append(nl);
        sb.append("      \"summary\": \"Celebrate Easter with seasonal activities, festive fun, and limited-time rewards.\",").append(nl);
        sb.append("      \"details\": [").append(nl);
        sb.append("        \"Join in on Easter-themed activities and enjoy special holiday fun during the event.\",").append(nl);
        sb.append("        \"Look out for festive bonuses, seasonal rewards, and limited-time surprises.\",").append(nl);
        sb.append("        \"More details will be available in-game through the event period.\"").append(nl);
        sb.append("      ]").append(nl);
        sb.append("    },").append(nl);
        sb.append("    {").append(nl);
        sb.append("      \"tab\": \"news\",").append(nl);
        sb.append("      \"tag\": \"NEWS\",").append(nl);
        sb.append("      \"tagColor\": \"#97D41C\",").append(nl);
        sb.append("      \"title\": \"Renderer update: new styles, combos, help pages, and hub title support \u2726\",").append(nl);
        sb.append("      \"date\": \"2026-03-29\",").append(nl);
        sb.append("      \"pinned\": false,").append(nl);
        sb.append("      \"priority\": 0,").append(nl);
        sb.append("      \"summary\": \"<grad #55FFFF #FFFFFF #AA55FF>The text renderer was expanded with new wrapper styles and better combo support, while hub feed titles can now use styled renderer text.</grad>\",").append(nl);
        sb.append("      \"details\": [").append(nl);
        sb.append("        \"Added new wrapper styles including ChromaSplit, Afterimage, Scanline, Hologram, Posterize\",").append(nl);
        sb.append("        \"Banded, Rune Reveal, and Rune alias support.\",").append(nl);
        sb.append("        \"Improved combo behavior so newer wrappers work more cleanly with gradients, rainbow text, outline, shadow, glow, and other existing effects.\",").append(nl);
        sb.append("        \"Expanded Hex Help with examples for the newer styles and added hub feed title support so entries can display styled titles directly in the GUI.\",").append(nl);
        sb.append("        \"Nether portals can now be huge 64x64 max and 1x2 portal size(this means the portal itself not frame. So you would need at least 6 blocks.\"").append(nl);
        sb.append("      ]").append(nl);
        sb.append("    },").append(nl);
        sb.append("    {").append(nl);
        sb.append("      \"tab\": \"news\",").append(nl);
        sb.append("      \"tag\": \"NEWS\",").append(nl);
        sb.append("      \"tagColor\": \"#97D41C\",").append(nl);
        sb.append("      \"title\": \"&CRaging &6Craft \",").append(nl);
        sb.append("      \"date\": \"2026-03-26\",").append(nl);
        sb.append("      \"pinned\": false,").append(nl);
        sb.append("      \"priority\": 0,").append(nl);
        sb.append("      \"bannerTitle\": \"NEWS\",").append(nl);
        sb.append("      \"summary\": \"Npc/script update\",").append(nl);
        sb.append("      \"action\": \"none\",").append(nl);
        sb.append("      \"actionTitle\": \"Read\",").append(nl);
        sb.append("      \"actionSubtitle\": \"Live update\",").append(nl);
        sb.append("      \"details\": [").append(nl);
        sb.append("        \"Updated rest of Dragon ball story npcs.\",").append(nl);
        sb.append("        \"Fixed Orb roller bug with perfect core. As well the socketing issue imprinting to overlay.\"").append(nl);
        sb.append("      ]").append(nl);
        sb.append("    },").append(nl);
        sb.append("    {").append(nl);
        sb.append("      \"tab\": \"notice\",").append(nl);
        sb.append("      \"tag\": \"NOTICE\",").append(nl);
        sb.append("      \"tagColor\": \"#F06A2A\",").append(nl);
        sb.append("      \"title\": \"&cMod Hot Fixes\",").append(nl);
        sb.append("      \"date\": \"2026-03-25\",").append(nl);
        sb.append("      \"pinned\": false,").append(nl);
        sb.append("      \"priority\": 0,").append(nl);
        sb.append("      \"bannerTitle\": \"NOTICE\",").append(nl);
        sb.append("      \"summary\": \"Quick Fix/release \",").append(nl);
        sb.append("      \"action\": \"news\",").append(nl);
        sb.append("      \"actionTitle\": \"Read Notice\",").append(nl);
        sb.append("      \"actionSubtitle\": \"Maintenance details\",").append(nl);
        sb.append("      \"details\": [").append(nl);
        sb.append("        \"This patch/upload was to fix the positioning of some text and get rid.\",").append(nl);
        sb.append("        \"of some runoff text.\"").append(nl);
        sb.append("      ]").append(nl);
        sb.append("    },").append(nl);
        sb.append("    {").append(nl);
        sb.append("      \"tab\": \"news\",").append(nl);
        sb.append("      \"tag\": \"NEWS\",").append(nl);
        sb.append("      \"tagColor\": \"#97D41C\",").append(nl);
        sb.append("      \"title\": \"Raging Craft\",").append(nl);
        sb.append("      \"date\": \"2026-03-25\",").append(nl);
        sb.append("      \"pinned\": false,").append(nl);
        sb.append("      \"priority\": 0,").append(nl);
        sb.append("      \"bannerTitle\": \"NEWS\",").append(nl);
        sb.append("      \"summary\": \"Npc/script update\",").append(nl);
        sb.append("      \"action\": \"none\",").append(nl);
        sb.append("      \"actionTitle\": \"Read\",").append(nl);
        sb.append("      \"actionSubtitle\": \"Live update\",").append(nl);
        sb.append("      \"details\": [").append(nl);
        sb.append("        \"Updated rest of tournament quest/npcs\",").append(nl);
        sb.append("        \"Plans for custom story are underway, will need to rework existing custom story so far.\",").append(nl);
        sb.append("        \"&cFinished Tournament npcs including Spopovitch (Majin Buu saga).\"").append(nl);
        sb.append("      ]").append(nl);
        sb.append("    },").append(nl);
        sb.append("    {").append(nl);
        sb.append("      \"tab\": \"news\",").append(nl);
        sb.append("      \"tag\": \"NEWS\",").append(nl);
        sb.append("      \"tagColor\": \"#97D41C\",").append(nl);
        sb.append("      \"title\": \"HexHub live feed online\",").append(nl);
        sb.append("      \"date\": \"2026-03-24\",").append(nl);
        sb.append("      \"pinned\": false,").append(nl);
        sb.append("      \"priority\": 0,").append(nl);
        sb.append("      \"bannerTitle\": \"NEWS\",").append(nl);
        sb.append("      \"summary\": \"Remote GitHub feed is now working.\",").append(nl);
        sb.append("      \"action\": \"none\",").append(nl);
        sb.append("      \"actionTitle\": \"Read\",").append(nl);
        sb.append("      \"actionSubtitle\": \"Live update\",").append(nl);
        sb.append("      \"details\": [").append(nl);
        sb.append("        \"This is the first live entry.\",").append(nl);
        sb.append("        \"Future updates can be appended here.\"").append(nl);
        sb.append("      ]").append(nl);
        sb.append("    },").append(nl);
        sb.append("    {").append(nl);
        sb.append("      \"tab\": \"news\",").append(nl);
        sb.append("      \"tag\": \"NEWS\",").append(nl);
        sb.append("      \"tagColor\": \"#97D41C\",").append(nl);
        sb.append("      \"title\": \"New Command: Rarity Evolve Test\",").append(nl);
        sb.append("      \"date\": \"2026-03-24\",").append(nl);
        sb.append("      \"bannerTitle\": \"NEWS\",").append(nl);
        sb.append("      \"summary\": \"You can now test evolved rarity styling directly from the rarity command.\",").append(nl);
        sb.append("      \"action\": \"news\",").append(nl);
        sb.append("      \"actionTitle\": \"View Command\",").append(nl);
        sb.append("      \"actionSubtitle\": \"Evolved testing\",").append(nl);
        sb.append("      \"details\": [").append(nl);
        sb.append("        \"Use /rarity evotest 1, /rarity evotest 2, or /rarity evotest 3 on the held item.\",").append(nl);
        sb.append("        \"Aliases /rarity evo <tier> and /rarity evolved <tier> work the same way.\",").append(nl);
        sb.append("        \"The test applies your evolved rarity color formatting and writes the evolved tier and boost lines for previewing.\",").append(nl);
        sb.append("        \"<#ff007e>Commands work in a single player environment and not on server unless permissions have been granted.</#>\"").append(nl);
        sb.append("      ]").append(nl);
        sb.append("    },").append(nl);
        sb.append("    {").append(nl);
        sb.append("      \"tab\": \"notice\",").append(nl);
        sb.append("      \"tag\": \"NOTICE\",").append(nl);
        sb.append("      \"tagColor\": \"#F06A2A\",").append(nl);
        sb.append("      \"title\": \"Planned: Useless backport\",").append(nl);
        sb.append("      \"date\": \"2026-03-22\",").append(nl);
        sb.append("      \"bannerTitle\": \"NOTICE\",").append(nl);
        sb.append("      \"summary\": \"Planned backport of selected older mod features and blocks.\",").append(nl);
        sb.append("      \"action\": \"news\",").append(nl);
        sb.append("      \"actionTitle\": \"Planned Content\",").append(nl);
        sb.append("      \"actionSubtitle\": \"Older mod ideas\",").append(nl);
        sb.append("      \"details\": [").append(nl);
        sb.append("        \"This is a planned backport of selected content from older mods.\",").append(nl);
        sb.append("        \"The focus is on blocks, items, utility features, and older mechanics rather than bringing biomes over.\",").append(nl);
        sb.append("        \"This notice is meant as a roadmap-style preview of older content that may return in a cleaned-up 1.7.10-friendly form.\"").append(nl);
        sb.append("      ]").append(nl);
        sb.append("    },").append(nl);
        sb.append("    {").append(nl);
        sb.append("      \"tab\": \"news\",").append(nl);
        sb.append("      \"tag\": \"NEWS\",").append(nl);
        sb.append("      \"tagColor\": \"#97D41C\",").append(nl);
        sb.append("      \"title\": \"Git Hub Live Readings\",").append(nl);
        sb.append("      \"date\": \"2026-03-24\",").append(nl);
        sb.append("      \"bannerTitle\": \"NEWS\",").append(nl);
        sb.append("      \"summary\": \"Another GitHub Test\",").append(nl);
        sb.append("      \"action\": \"news\",").append(nl);
        sb.append("      \"actionTitle\": \"Open News\",").append(nl);
        sb.append("      \"actionSubtitle\": \"Full notes\",").append(nl);
        sb.append("      \"details\": [").append(nl);
        sb.append("        \"This was a live edit made about 9:22 PM, so it should show up and read from the GitHub.\"").append(nl);
        sb.append("      ]").append(nl);
        sb.append("    },").append(nl);
        sb.append("    {").append(nl);
        sb.append("      \"tab\": \"news\",").append(nl);
        sb.append("      \"tag\": \"NEWS\",").append(nl);
        sb.append("      \"tagColor\": \"#97D41C\",").append(nl);
        sb.append("      \"title\": \"Server Update\",").append(nl);
        sb.append("      \"date\": \"2026-03-24\",").append(nl);
        sb.append("      \"bannerTitle\": \"NEWS\",").append(nl);
        sb.append("      \"summary\": \"Main Chat.js tweak/hotfix\",").append(nl);
        sb.append("      \"action\": \"news\",").append(nl);
        sb.append("      \"actionTitle\": \"Open News\",").append(nl);
        sb.append("      \"actionSubtitle\": \"Full notes\",").append(nl);
        sb.append("      \"details\": [").append(nl);
        sb.append("        \"Basically, some items in the auction would print as a pseudo black common but be pearlescent or something.\",").append(nl);
        sb.append("        \"So that should be fixed persay, currently refreshing current story NPCs and planning custom story.\"").append(nl);
        sb.append("      ]").append(nl);
        sb.append("    },").append(nl);
        sb.append("    {").append(nl);
        sb.append("      \"tab\": \"news\",").append(nl);
        sb.append("      \"tag\": \"NEWS\",").append(nl);
        sb.append("      \"tagColor\": \"#97D41C\",").append(nl);
        sb.append("      \"title\": \"New Feature: Tabbed News / Notes\",").append(nl);
        sb.append("      \"date\": \"2026-03-22\",").append(nl);
        sb.append("      \"bannerTitle\": \"NEWS\",").append(nl);
        sb.append("      \"summary\": \"The hub feed now supports local JSON and optional remote feed loading.\",").append(nl);
        sb.append("      \"action\": \"news\",").append(nl);
        sb.append("      \"actionTitle\": \"Open News\",").append(nl);
        sb.append("      \"actionSubtitle\": \"Full notes\",").append(nl);
        sb.append("      \"details\": [").append(nl);
        sb.append("        \"Edit config/hexcolorcodes/hub_feed.json to change these rows without rebuilding the mod.\",").append(nl);
        sb.append("        \"If remoteUrl is set and reachable, the hub will try that feed first and fall back to the local entries.\"").append(nl);
        sb.append("      ]").append(nl);
        sb.append("    },").append(nl);
        sb.append("    {").append(nl);
        sb.append("      \"tab\": \"notice\",").append(nl);
        sb.append("      \"tag\": \"NOTICE\",").append(nl);
        sb.append("      \"tagColor\": \"#F06A2A\",").append(nl);
        sb.append("      \"title\": \"Maintenance: Hub shortcuts reorganized\",").append(nl);
        sb.append("      \"date\": \"2026-03-18\",").append(nl);
        sb.append("      \"bannerTitle\": \"NOTICE\",").append(nl);
        sb.append("      \"summary\": \"Existing publish dates can stay fixed while new entries use TODAY.\",").append(nl);
        sb.append("      \"action\": \"hub\",").append(nl);
        sb.append("      \"actionTitle\": \"Refresh Hub\",").append(nl);
        sb.append("      \"actionSubtitle\": \"Return here\",").append(nl);
        sb.append("      \"details\": [").append(nl);
        sb.append("        \"Use a fixed date when you want a real publish date preserved on the row.\",").append(nl);
        sb.append("        \"Use TODAY, LIVE, CURRENT, or a blank date field when you want the current day shown automatically.\"").append(nl);
        sb.append("      ]").append(nl);
        sb.append("    },").append(nl);
        sb.append("    {").append(nl);
        sb.append("      \"tab\": \"activity\",").append(nl);
        sb.append("      \"tag\": \"ACTIVITY\",").append(nl);
        sb.append("      \"tagColor\": \"#3F9BFF\",").append(nl);
        sb.append("      \"title\": \"Activity: Join the Discord invite\",").append(nl);
        sb.append("      \"date\": \"2026-03-16\",").append(nl);
        sb.append("      \"bannerTitle\": \"ACTIVITY\",").append(nl);
        sb.append("      \"summary\": \"Activities can still point at built-in actions like Discord.\",").append(nl);
        sb.append("      \"action\": \"discord\",").append(nl);
        sb.append("      \"actionTitle\": \"Open Invite\",").append(nl);
        sb.append("      \"actionSubtitle\": \"Browser link\",").append(nl);
        sb.append("      \"details\": [").append(nl);
        sb.append("        \"This is a sample activity row using the built-in Discord action.\",").append(nl);
        sb.append("        \"For a webhook-produced feed, point remoteUrl at a JSON endpoint rather than a Discord webhook URL directly.\"").append(nl);
        sb.append("      ]").append(nl);
        sb.append("    },").append(nl);
        sb.append("    {").append(nl);
        sb.append("      \"tab\": \"news\",").append(nl);
        sb.append("      \"tag\": \"NEWS\",").append(nl);
        sb.append("      \"tagColor\": \"#97D41C\",").append(nl);
        sb.append("      \"title\": \"New Feature: Hex Help guide page\",").append(nl);
        sb.append("      \"date\": \"2026-03-17\",").append(nl);
        // Entries that give only an action and no note fields get no customNote, so clicking them
        // runs the action directly instead of opening a detail page.
        sb.append("      \"action\": \"hexhelp\"").append(nl);
        sb.append("    },").append(nl);
        sb.append("    {").append(nl);
        sb.append("      \"tab\": \"notice\",").append(nl);
        sb.append("      \"tag\": \"NOTICE\",").append(nl);
        sb.append("      \"tagColor\": \"#F06A2A\",").append(nl);
        sb.append("      \"title\": \"Notice: Item Info opens held-item data\",").append(nl);
        sb.append("      \"date\": \"2026-03-17\",").append(nl);
        sb.append("      \"action\": \"iteminfo\"").append(nl);
        sb.append("    },").append(nl);
        sb.append("    {").append(nl);
        sb.append("      \"tab\": \"notice\",").append(nl);
        sb.append("      \"tag\": \"NOTICE\",").append(nl);
        sb.append("      \"tagColor\": \"#F06A2A\",").append(nl);
        sb.append("      \"title\": \"Notice: Server Info opens getting started\",").append(nl);
        sb.append("      \"date\": \"2026-03-15\",").append(nl);
        sb.append("      \"action\": \"serverinfo\"").append(nl);
        sb.append("    }").append(nl);
        sb.append("  ]").append(nl);
        sb.append("}").append(nl);
        return sb.toString();
    }


    /**
     * Returns null for a missing file or any read or parse error, so callers treat broken and
     * absent files the same way. The file is read as UTF-8.
     */
    private JsonElement readJsonElementFromFile(File file) {
        if (file == null || !file.exists()) return null;
        Reader reader = null;
        try {
            reader = new InputStreamReader(new FileInputStream(file), "UTF-8");
            // The whole file must be one valid JSON document; unlike remote text, no comma repair
            // is tried here.
            return new JsonParser().parse(reader);
        } catch (Throwable ignored) {
            return null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Throwable ignored) {
                }
            }
        }
    }

    // Turns a GitHub "blob" page link into the matching raw file link.
    private String normalizeHubFeedRemoteUrl(String remoteUrl) {
        // Null or blank input gives an empty string, which callers take as no remote.
        if (remoteUrl == null) return "";
        String url = remoteUrl.trim();
        if (url.length() == 0) return "";
        String githubPrefix = "https://github.com/";
        // Only links beginning with the GitHub page prefix are rewritten; any other address is
        // returned trimmed but otherwise unchanged.
        if (url.startsWith(githubPrefix)) {
            int blobIndex = url.indexOf("/blob/", githubPrefix.length());
            // The part between the prefix and /blob/ is kept as the owner and repository, and it
            // must contain at least one character.
            if (blobIndex > githubPrefix.length()) {
                String repoPart = url.substring(githubPrefix.length(), blobIndex);
                String filePart = url.substring(blobIndex + "/blob/".length());
                int slash = filePart.indexOf('/');
                // The segment after /blob/ is the branch and the rest is the file path. Both must
                // be non-empty, otherwise the link is returned as it was.
                if (slash > 0 && slash < filePart.length() - 1) {
                    String branch = filePart.substring(0, slash);
                    String path = filePart.substring(slash + 1);
                    return "https://raw.githubusercontent.com/" + repoPart + "/" + branch + "/" + path;
                }
            }
        }
        return url;
    }

    /**
     * Fetches the URL with a 3-second connect timeout, a 4-second read timeout and caching turned
     * off, reads the body as UTF-8, parses it leniently and removes duplicate rows. Any non-2xx
     * status or failure returns an empty list, which callers treat as no remote. Only the loader
     * thread calls this.
     */
    private List<HubFeedEntry> loadHubFeedFromRemote(String remoteUrl) {
        List<HubFeedEntry> out = new ArrayList<HubFeedEntry>();
        if (remoteUrl == null || remoteUrl.length() == 0) return out;
        HttpURLConnection conn = null;
        Reader reader = null;
        try {
            URL url = new URL(remoteUrl);
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(3000);
            conn.setReadTimeout(4000);
            // Turning caches off asks the connection not to reuse a cached copy, so an edited
            // remote feed shows up on the next forced refresh.
            conn.setUseCaches(false);
            conn.setRequestProperty("Accept", "application/json,text/plain,*/*");
            conn.setRequestProperty("User-Agent", "HexHub/1.7.10");
            conn.connect();
            int responseCode = conn.getResponseCode();
            // Only status codes from 200 to 299 are read; error pages are never parsed as a feed.
            if (responseCode < 200 || responseCode >= 300) {
                return out;
            }
            // The body is decoded as UTF-8 whatever charset the server declares.
            reader = new InputStreamReader(conn.getInputStream(), "UTF-8");
            String remoteJson = readHubFeedText(reader);
            JsonElement root = parseRemoteHubFeedJson(remoteJson);
            out.addAll(parseHubFeedEntries(root));
            // Duplicates are removed before the loader sorts, so the first copy in the remote
            // document wins.
            removeDuplicateHubFeedEntries(out);
        } catch (Throwable ignored) {
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Throwable ignored) {
                }
            }
            if (conn != null) {
                try {
                    conn.disconnect();
                } catch (Throwable ignored) {
                }
            }
        }
        return out;
    }

    /**
     * Reads until the end of the stream in 4096-character chunks. A read error partway through
     * discards the partial text and returns empty, so a truncated document is never parsed.
     */
    private String readHubFeedText(Reader reader) {
        if (reader == null) return "";
        StringBuilder out = new StringBuilder();
        char[] buffer = new char[4096];
        try {
            int read;
            // read returns -1 at the end of the stream; a zero-length read appends nothing and the
            // loop continues.
            while ((read = reader.read(buffer)) >= 0) {
                if (read > 0) out.append(buffer, 0, read);
            }
        } catch (Throwable ignored) {
            return "";
        }
        return out.toString();
    }

    /**
     * Trims the text, strips a leading byte-order mark and parses it. If parsing fails, it tries
     * once more after inserting missing commas between adjacent objects. It returns null if the
     * repair changed nothing or the second parse also fails.
     */
    private JsonElement parseRemoteHubFeedJson(String jsonText) {
        if (jsonText == null) return null;
        String json = jsonText.trim();
        if (json.length() == 0) return null;
        // A byte-order mark at the start would otherwise make the first character unreadable to
        // the parser.
        if (json.charAt(0) == '\ufeff') json = json.substring(1);
        try {
            return new JsonParser().parse(json);
        } catch (Throwable t) {
            // The repair targets the common hand-editing slip of leaving out the comma between two
            // entries in an array.
            String repaired = repairMissingHubFeedEntryCommas(json);
            if (repaired.equals(json)) return null;
            try {
                return new JsonParser().parse(repaired);
            } catch (Throwable ignored) {
                return null;
            }
        }
    }

    // Inserts a comma between "}" and "{" that are separated only by whitespace outside of strings.
    private String repairMissingHubFeedEntryCommas(String json) {
        // Scans character by character while tracking whether it is inside a string and honoring
        // backslash escapes, so braces inside titles or details are never touched. Example: }
        // followed by spaces and { becomes }, with the spaces kept before the {.
        if (json == null || json.length() == 0) return "";
        StringBuilder out = new StringBuilder(json.length() + 16);
        boolean inString = false;
        boolean escaped = false;
        for (int i = 0; i < json.length(); i++) {
            char c = json.charAt(i);
            out.append(c);
            // Inside a string, an escaped quote does not end the string, because the character
            // after a backslash is skipped.
            if (inString) {
                if (escaped) {
                    escaped = false;
                } else if (c == '\\') {
                    escaped = true;
                } else if (c == '"') {
                    inString = false;
                }
            } else if (c == '"') {
                inString = true;
            } else if (c == '}') {
                int next = i + 1;
                while (next < json.length() && Character.isWhitespace(json.charAt(next))) next++;
                // The comma is added right after the brace and the whitespace is copied unchanged
                // on the next iterations.
                if (next < json.length() && json.charAt(next) == '{') out.append(',');
            }
        }
        return out.toString();
    }

    /**
     * Keeps the first row for each combination of tab, tag, title and raw date, and drops null
     * rows. The raw date is used, so one row dated TODAY and another carrying today's written date
     * are both kept.
     */
    private void removeDuplicateHubFeedEntries(List<HubFeedEntry> entries) {
        if (entries == null || entries.size() <= 1) return;
        LinkedHashSet<String> seen = new LinkedHashSet<String>();
        Iterator<HubFeedEntry> it = entries.iterator();
        while (it.hasNext()) {
            HubFeedEntry entry = it.next();
            if (entry == null) {
                it.remove();
                continue;
            }
            // The parts are joined with newlines, so different fields cannot run together into the
            // same key.
            String key = entry.tab + "\n" + (entry.tagText == null ? "" : entry.tagText) + "\n"
                    + (entry.title == null ? "" : entry.title) + "\n" + (entry.date == null ? "" : entry.date);
            // LinkedHashSet.add returns false for a key already seen, which removes the later
            // duplicate through the iterator.
            if (!seen.add(key)) it.remove();
        }
    }

    /**
     * Only an object root can carry remoteUrl; an array root or a null root gives an empty string.
     */
    private String getRemoteUrlFromRoot(JsonElement root) {
        if (root == null || !root.isJsonObject()) return "";
        JsonObject obj = root.getAsJsonObject();
        return safeJsonString(obj.get("remoteUrl"));
    }

    /**
     * Accepts three shapes: a bare array of entries, an object with an entries array, or a single
     * entry object recognized by its title key. Array items that are not objects are skipped, and
     * each entry's position in the array becomes its sourceOrder for ties in the sort.
     */
    private List<HubFeedEntry> parseHubFeedEntries(JsonElement root) {
        List<HubFeedEntry> out = new ArrayList<HubFeedEntry>();
        if (root == null || root.isJsonNull()) return out;
        JsonArray entries = null;
        if (root.isJsonArray()) {
            entries = root.getAsJsonArray();
        } else if (root.isJsonObject()) {
            JsonObject obj = root.getAsJsonObject();
            JsonElement entriesElement = obj.get("entries");
            if (entriesElement != null && entriesElement.isJsonArray()) {
                entries = entriesElement.getAsJsonArray();
            } else if (obj.get("title") != null) {
                // A single-entry object gets sourceOrder 0, and any remoteUrl alongside it is read
                // separately by getRemoteUrlFromRoot.
                HubFeedEntry single = parseHubFeedEntry(obj, 0);
                if (single != null) out.add(single);
                return out;
            }
        }
        if (entries == null) return out;
        for (int i = 0; i < entries.size(); i++) {
            JsonElement element = entries.get(i);
            // Skipped items still take up their index, so sourceOrder follows the position in the
            // array, not a count of valid entries.
            if (element == null || !element.isJsonObject()) continue;
            // A null result (disabled, untitled or out of its date window) is left out without
            // affecting the other rows.
            HubFeedEntry parsed = parseHubFeedEntry(element.getAsJsonObject(), i);
            if (parsed != null) out.add(parsed);
        }
        return out;
    }

    private HubFeedEntry parseHubFeedEntry(JsonObject obj) {
        return parseHubFeedEntry(obj, 0);
    }

    /**
     * Returns null, dropping the row, when enabled is false, the title is empty, or today falls
     * outside startDate to endDate. Missing fields get tab-based defaults. The date window is
     * checked only at parse time, so a row that expires while the hub stays open stays visible
     * until the next load.
     */
    private HubFeedEntry parseHubFeedEntry(JsonObject obj, int sourceOrder) {
        if (obj == null) return null;
        // enabled defaults to true, so only an explicit false hides an entry.
        if (!getJsonBoolean(obj, "enabled", true)) return null;
        String title = getJsonString(obj, "title", "");
        if (title.length() == 0) return null;
        // The inner getJsonString supplies the fallback, so startDate wins over startsAt when both
        // are given; the same holds for endDate and expiresAt.
        String startDate = getJsonString(obj, "startDate", getJsonString(obj, "startsAt", ""));
        String endDate = getJsonString(obj, "endDate", getJsonString(obj, "expiresAt", ""));
        if (!isDateWithinWindow(startDate, endDate)) return null;
        // An unknown or missing tab name maps to 0, and the All tab is the only one that lists
        // such rows.
        int tab = parseFeedTab(getJsonString(obj, "tab", "all"));
        String tagText = getJsonString(obj, "tag", getDefaultTagText(tab));
        // An empty tag string also falls back to the tab's default text, because getJsonString
        // treats empty values as missing.
        if (tagText.length() == 0) tagText = getDefaultTagText(tab);
        String rawTagColor = safeJsonString(obj.get("tagColor"));
        // The tag color is parsed from the same field that may instead hold a style name; an
        // unparsable value gives the tab's default color.
        int tagColor = parseJsonColor(obj.get("tagColor"), getDefaultTagColor(tab));
        String tagStyle = getJsonString(obj, "tagStyle",
                getJsonString(obj, "tagTextStyle", getJsonString(obj, "tagEffect", "")));
        // A style name may be given in the color field instead
        if (tagStyle.length() == 0 && looksLikeTagStyle(rawTagColor)) tagStyle = rawTagColor;
        // The background style aliases are checked in the order tagBackgroundStyle, tagPillStyle,
        // tagBgStyle, pillStyle; the first one that is non-empty wins.
        String tagBackgroundStyle = getJsonString(obj, "tagBackgroundStyle",
                getJsonString(obj, "tagPillStyle",
                getJsonString(obj, "tagBgStyle", getJsonString(obj, "pillStyle", ""))));
        // Without a background style, the pill background follows the text style.
        if (tagBackgroundStyle.length() == 0) tagBackgroundStyle = tagStyle;
        String date = getJsonString(obj, "date", "");
        // autoDate forces TODAY even when a date is given, so the row always shows the current
        // day.
        if (date.length() == 0 || getJsonBoolean(obj, "autoDate", false)) date = "TODAY";
        // noteIndex defaults to -1, meaning no built-in note; a valid index opens that HUB_NOTES
        // page when there is no custom note.
        int noteIndex = getJsonInt(obj, "noteIndex", -1);
        // A recognized action name wins. Otherwise the numeric actionType is used, and without
        // that the action is 0.
        int actionType = parseActionType(getJsonString(obj, "action", ""), getJsonInt(obj, "actionType", 0));
        boolean pinned = getJsonBoolean(obj, "pinned", false);
        int priority = getJsonInt(obj, "priority", 0);
        // The custom note is built after the action is known, so its default button labels match
        // the action.
        HubNoteEntry customNote = buildCustomNoteFromJson(obj, tagText, title, actionType);
        return new HubFeedEntry(tab, tagText, tagColor, tagStyle, tagBackgroundStyle, title, date, noteIndex,
                actionType, customNote, pinned, priority, sourceOrder);
    }

    /**
     * Builds a note only when at least one note field is present. Missing parts default from the
     * row: the banner from the tag, the summary from the title, and the action labels from the
     * action code.
     */
    private HubNoteEntry buildCustomNoteFromJson(JsonObject obj, String tagText, String title, int actionType) {
        if (obj == null) return null;
        // An explicit JSON null does not count as present, but an empty string does, so "summary":
        // "" still creates a note.
        boolean hasCustomNote = hasJsonValue(obj, "bannerTitle") || hasJsonValue(obj, "summary")
                || hasJsonValue(obj, "actionTitle") || hasJsonValue(obj, "actionSubtitle")
                || hasJsonValue(obj, "details") || hasJsonValue(obj, "body");
        if (!hasCustomNote) return null;
        String bannerTitle = getJsonString(obj, "bannerTitle", tagText);
        String summary = getJsonString(obj, "summary", title);
        String actionTitle = getJsonString(obj, "actionTitle", getDefaultActionTitle(actionType));
        String actionSubtitle = getJsonString(obj, "actionSubtitle", getDefaultActionSubtitle(actionType));
        // Blank items are dropped from details, so an array of only empty strings falls through to
        // body.
        String[] details = getJsonStringArray(obj.get("details"));
        if (details.length == 0) {
            String body = getJsonString(obj, "body", "");
            if (body.length() > 0) details = splitNoteBody(body);
        }
        // The final fallback to the summary means a note never has zero detail lines, which the
        // detail page relies on for its body.
        if (details.length == 0) details = new String[] { summary };
        return new HubNoteEntry(bannerTitle, title, summary, actionType, actionTitle, actionSubtitle, details);
    }

    /**
     * Removes carriage returns, splits on newlines, trims each line and drops blank ones. Example:
     * a, then CR LF, then LF, then space b gives the two lines a and b.
     */
    private String[] splitNoteBody(String body) {
        if (body == null || body.length() == 0) return new String[0];
        String normalized = body.replace("\r", "");
        String[] raw = normalized.split("\n");
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < raw.length; i++) {
            String line = raw[i] == null ? "" : raw[i].trim();
            if (line.length() > 0) out.add(line);
        }
        return out.toArray(new String[out.size()]);
    }

    /**
     * A value that is not an array gives an empty result rather than a single item. Elements that
     * read as empty strings are dropped, and non-string elements go through safeJsonString.
     */
    private String[] getJsonStringArray(JsonElement element) {
        if (element == null || element.isJsonNull()) return new String[0];
        if (!element.isJsonArray()) return new String[0];
        JsonArray arr = element.getAsJsonArray();
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < arr.size(); i++) {
            String value = safeJsonString(arr.get(i));
            if (value.length() > 0) out.add(value);
        }
        return out.toArray(new String[out.size()]);
    }

    /**
     * Case-insensitive, accepting singular and plural forms for notices and activities. The word
     * all, and any other text, gives 0.
     */
    private int parseFeedTab(String value) {
        if (value == null) return 0;
        String s = value.trim().toLowerCase();
        if ("news".equals(s)) return 1;
        if ("notice".equals(s) || "notices".equals(s)) return 2;
        if ("activity".equals(s) || "activities".equals(s)) return 3;
        return 0;
    }

    /**
     * Tab 0 also gets NEWS as its text, although such rows show only under All.
     */
    private String getDefaultTagText(int tab) {
        switch (tab) {
            case 1: return "NEWS";
            case 2: return "NOTICE";
            case 3: return "ACTIVITY";
            default: return "NEWS";
        }
    }

    /**
     * Tab 0 uses the same default color as news.
     */
    private int getDefaultTagColor(int tab) {
        switch (tab) {
            case 1: return 0x97D51C;
            case 2: return 0xF0692A;
            case 3: return 0x3F9BFF;
            default: return 0x97D51C;
        }
    }

    /**
     * Names are matched case-insensitively, with underscore and dash variants plus the short forms
     * help and info. An unknown name keeps the fallback instead of becoming 0, so a misspelled
     * action still uses the numeric actionType.
     */
    private int parseActionType(String actionName, int fallback) {
        if (actionName == null || actionName.length() == 0) return fallback;
        String s = actionName.trim().toLowerCase();
        if ("hub".equals(s)) return 1;
        if ("discord".equals(s)) return 2;
        if ("iteminfo".equals(s) || "item_info".equals(s) || "item-info".equals(s)) return 3;
        if ("news".equals(s)) return 4;
        if ("hexhelp".equals(s) || "hex_help".equals(s) || "hex-help".equals(s) || "help".equals(s)) return 5;
        if ("serverinfo".equals(s) || "server_info".equals(s) || "server-info".equals(s) || "info".equals(s)) return 6;
        // none maps explicitly to 0, overriding any numeric actionType in the same entry.
        if ("none".equals(s)) return 0;
        return fallback;
    }

    /**
     * Code 0 and unknown codes give Back, matching the No action subtitle below.
     */
    private String getDefaultActionTitle(int actionType) {
        switch (actionType) {
            case 1: return "Refresh Hub";
            case 2: return "Open Invite";
            case 3: return "Open Item Info";
            case 4: return "Open News";
            case 5: return "Open Hex Help";
            case 6: return "Open Info";
            default: return "Back";
        }
    }

    /**
     * These subtitles appear under the action button on the detail page whenever the JSON gives no
     * actionSubtitle.
     */
    private String getDefaultActionSubtitle(int actionType) {
        switch (actionType) {
            case 1: return "Return here";
            case 2: return "Browser link";
            case 3: return "Held item data";
            case 4: return "Full notes";
            case 5: return "Command guide";
            case 6: return "Starter guide";
            default: return "No action";
        }
    }

    /**
     * Accepts #RRGGBB, 0xRRGGBB, bare hex, or an eight-digit form whose first two digits are
     * dropped. Example: #80FF8800 becomes FF8800. Digits are always read as hex, even when they
     * come from a JSON number, and anything unparsable gives the fallback.
     */
    private int parseJsonColor(JsonElement element, int fallback) {
        String raw = safeJsonString(element);
        if (raw.length() == 0) return fallback;
        try {
            String s = raw.trim();
            if (s.startsWith("#")) s = s.substring(1);
            if (s.startsWith("0x") || s.startsWith("0X")) s = s.substring(2);
            // Drop the alpha byte of an AARRGGBB value
            if (s.length() == 8) s = s.substring(2);
            // Masking to 24 bits keeps the result an RGB value without alpha; shorter forms such
            // as three digits are read as plain hex numbers.
            return Integer.parseInt(s, 16) & 0xFFFFFF;
        } catch (Throwable ignored) {
            return fallback;
        }
    }

    /**
     * Decides whether tagColor actually holds a style. Values starting with # or 0x, and six hex
     * digits (after dropping two of eight), count as colors. Anything else is a style if it names
     * a known style or contains < or {.
     */
    private boolean looksLikeTagStyle(String raw) {
        if (raw == null) return false;
        String s = raw.trim();
        if (s.length() == 0) return false;
        // A # or 0x prefix marks a color even if the digits are malformed, so such a value is
        // never reused as a style.
        if (s.startsWith("#") || s.startsWith("0x") || s.startsWith("0X")) return false;
        try {
            String c = s;
            if (c.length() == 8) c = c.substring(2);
            if (c.length() == 6) {
                Integer.parseInt(c, 16);
                return false;
            }
        } catch (Throwable ignored) {
        }
        // Example: fire is a known name and counts as a style, a value containing <wave> counts
        // because of the <, and ABCDEF counts as a color.
        return normalizeTagStyleName(s).length() > 0 || s.indexOf('<') >= 0 || s.indexOf('{') >= 0;
    }

    /**
     * Empty strings count as missing and take the fallback, which is how nested fallbacks chain
     * alias keys together.
     */
    private String getJsonString(JsonObject obj, String key, String fallback) {
        if (obj == null || key == null) return fallback;
        JsonElement element = obj.get(key);
        String value = safeJsonString(element);
        return value.length() == 0 ? fallback : value;
    }

    /**
     * Accepts JSON numbers, or strings that Integer.parseInt can read. Missing, null or unreadable
     * values give the fallback.
     */
    private int getJsonInt(JsonObject obj, String key, int fallback) {
        if (obj == null || key == null) return fallback;
        JsonElement element = obj.get(key);
        if (element == null || element.isJsonNull()) return fallback;
        try {
            return element.getAsInt();
        } catch (Throwable ignored) {
            try {
                String raw = safeJsonString(element);
                return raw.length() == 0 ? fallback : Integer.parseInt(raw);
            } catch (Throwable ignoredAgain) {
                return fallback;
            }
        }
    }

    /**
     * A missing or null value gives the fallback. If getAsBoolean throws, the text true or false
     * in any case is accepted, and anything else gives the fallback.
     */
    private boolean getJsonBoolean(JsonObject obj, String key, boolean fallback) {
        if (obj == null || key == null) return fallback;
        JsonElement element = obj.get(key);
        if (element == null || element.isJsonNull()) return fallback;
        try {
            return element.getAsBoolean();
        } catch (Throwable ignored) {
            String raw = safeJsonString(element);
            if ("true".equalsIgnoreCase(raw)) return true;
            if ("false".equalsIgnoreCase(raw)) return false;
            return fallback;
        }
    }

    /**
     * This presence test decides whether a custom note exists. An explicit null counts as absent,
     * while an empty string counts as present.
     */
    private boolean hasJsonValue(JsonObject obj, String key) {
        if (obj == null || key == null) return false;
        JsonElement element = obj.get(key);
        return element != null && !element.isJsonNull();
    }

    /**
     * Never returns null. Values that getAsString accepts give their text, other values give their
     * JSON text through String.valueOf, and empty is the last resort.
     */
    private String safeJsonString(JsonElement element) {
        if (element == null || element.isJsonNull()) return "";
        try {
            return element.getAsString();
        } catch (Throwable ignored) {
            try {
                return String.valueOf(element);
            } catch (Throwable ignoredAgain) {
                return "";
            }
        }
    }

    /**
     * Opens in normal feed mode.
     */
    public GuiHubMenu(EntityPlayer player) {
        this(player, 0);
    }

    /**
     * Out-of-range modes become normal through setHubFeedMode; the mode can change later through
     * the toggle buttons.
     */
    public GuiHubMenu(EntityPlayer player, int hubFeedMode) {
        this.player = player;
        setHubFeedMode(hubFeedMode);
    }

    /**
     * Centers the 368-wide layout horizontally. Example: a 480-wide screen gives (480 - 368) / 2 =
     * 56. Screens narrower than 368 give a negative left edge.
     */
    private int getGuiLeft() {
        return (field_146294_l - 368) / 2;
    }

    /**
     * Centers the 198-high layout, shifted up by 6 but never above y = 6. Example: a height of 270
     * gives (270 - 198) / 2 - 6 = 30, and a height of 200 gives 6.
     */
    private int getGuiTop() {
        return Math.max(6, (field_146295_m - 198) / 2 - 6);
    }

    /**
     * Every call registers this instance, schedules the music, rebuilds the buttons and starts a
     * feed load, so re-entering the screen reloads the feed, served from the cache within a
     * minute. Button positions are relative to getGuiLeft and getGuiTop.
     */
    @Override
    public void func_73866_w_() {
        super.func_73866_w_();
        // This is set before the reload, so a server reply that arrives later is applied to this
        // instance.
        ACTIVE_HUB_MENU = this;
        ensureHubMusicPlaying();
        // The list is cleared first, so repeated calls do not pile up duplicate buttons.
        field_146292_n.clear();
        news.clear();
        // The reload is not forced, so a fresh cache for this mode is reused.
        reloadHubFeedNow();

        int x = getGuiLeft();
        int y = getGuiTop();

        // Buttons 0 and 4 pass a null icon because HubButton draws their icons itself, as a
        // texture and as the animated portal.
        field_146292_n.add(new HubButton(0, x + 10, y + 40, 96, 24, "Discord", "Open invite", null));
        field_146292_n.add(new HubButton(1, x + 10, y + 68, 96, 24, "Item Info", "Read held item",
                new ItemStack(Items.field_151122_aG)));
        // Buttons 7 and 8 are small 16-pixel toggles that show only a centered label. The music
        // label names the current track, while the feed label names the next mode.
        field_146292_n.add(new HubButton(7, x + 210, y + 16, 48, 16, getHubMusicSmallButtonText(), "", null));
        field_146292_n.add(new HubButton(8, x + 160, y + 16, 46, 16, getFeedModeSmallButtonText(), "", null));
        field_146292_n.add(new HubButton(6, x + 262, y + 14, 96, 22, "News / Notes", "Open feed",
                new ItemStack(Items.field_151121_aF)));
        field_146292_n.add(new HubButton(3, x + 262, y + 40, 96, 22, "Hex Help", "Guide",
                new ItemStack(Items.field_151111_aL)));
        field_146292_n.add(new HubButton(4, x + 262, y + 66, 96, 22, "Server Info", "Start here", null));
        field_146292_n.add(new HubButton(5, x + 262, y + 92, 96, 22, "Close", "Exit screen",
                new ItemStack(Items.field_151137_ax)));

        for (int i = 0; i < HUB_NOTES.length; i++) {
            news.add(HUB_NOTES[i].summary);
        }
    }

    /**
     * Does nothing unless field_146297_k and its field_71439_g are present. The ids follow the
     * layout built in func_73866_w_, and Close passes null to func_147108_a.
     */
    @Override
    protected void func_146284_a(GuiButton button) {
        // All buttons are ignored while there is no player object, including the link and Close
        // buttons.
        if (field_146297_k == null || field_146297_k.field_71439_g == null || button == null) return;
        switch (button.field_146127_k) {
            case 0:
                openExternalLink("https://discord.gg/exampleinvite");
                break;
            case 1:
                field_146297_k.func_147108_a(new GuiItemInfoScreen());
                break;
            case 3:
                field_146297_k.func_147108_a(new GuiHexHelpScreen());
                break;
            case 4:
                field_146297_k.func_147108_a(new GuiServerInfoScreen());
                break;
            case 5:
                // Passing null to func_147108_a leaves the hub family, which tickHubMusicPlayback
                // and the sound's own tick detect to stop the music.
                field_146297_k.func_147108_a((GuiScreen) null);
                break;
            case 6:
                field_146297_k.func_147108_a(new GuiNewsScreen());
                break;
            case 7:
                cycleHubMusicTrack();
                // The label is updated here because func_73866_w_ does not run again after a
                // click.
                button.field_146126_j = getHubMusicSmallButtonText();
                break;
            case 8:
                toggleHubFeedMode();
                // The feed button shows the next mode, so after toggling it names the mode that
                // follows the one just chosen.
                button.field_146126_j = getFeedModeSmallButtonText();
                if (button instanceof HubButton) {
                    ((HubButton) button).subtitle = "";
                }
                break;
            default:
                break;
        }
    }


    /**
     * Tries three ways in order: AWT Desktop browsing, then LWJGL Sys.openURL, then copying the
     * URL to the clipboard. Each step reports to chat, and a blank URL stops early with a chat
     * message.
     */
    private void openExternalLink(String url) {
        if (url == null || url.trim().isEmpty()) {
            sendLocalMessage("Discord URL is empty.");
            return;
        }

        try {
            // Desktop support depends on the platform and the AWT setup; when it is missing or
            // refuses BROWSE, the next method is tried.
            if (Desktop.isDesktopSupported()) {
                Desktop desktop = Desktop.getDesktop();
                if (desktop.isSupported(Desktop.Action.BROWSE)) {
                    desktop.browse(new URI(url));
                    sendLocalMessage("Opening Discord invite...");
                    return;
                }
            }
        } catch (Throwable ignored) {
        }

        try {
            // Reaching this line means Desktop was unsupported or threw. Here success only means
            // that no exception was thrown.
            Sys.openURL(url);
            sendLocalMessage("Trying to open Discord invite...");
            return;
        } catch (Throwable ignored) {
        }

        // This is the last resort, used only when both browser attempts threw.
        copyToClipboard(url);
        sendLocalMessage("Couldn't open browser. Link copied to clipboard.");
    }

    /**
     * Hands the text to GuiScreen.func_146275_d and ignores any failure.
     */
    private void copyToClipboard(String text) {
        try {
            GuiScreen.func_146275_d(text);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Puts a local chat line with the colored hub prefix on the player's
     * field_71439_g.func_145747_a. Nothing happens when there is no player, and exceptions are
     * swallowed.
     */
    private void sendLocalMessage(String text) {
        try {
            if (field_146297_k != null && field_146297_k.field_71439_g != null) {
                field_146297_k.field_71439_g.func_145747_a(new ChatComponentText("§b[HEX HUB] §f" + text));
            }
        } catch (Throwable ignored) {
        }

    }

    /**
     * Draws in layers: the background, the banner and feed meta line, the panels, their contents,
     * then the buttons through super, and the tooltips last so they cover everything else.
     */
    @Override
    public void func_73863_a(int mouseX, int mouseY, float partialTicks) {
        // The music scheduler is advanced from here, so the delay counts draw calls of this
        // screen.
        tickHubMusicPlayback();
        func_146276_q_();

        int x = getGuiLeft();
        int y = getGuiTop();
        // tick is the player's age plus partial ticks, and it drives every animated palette,
        // marquee and pulse on this screen.
        float tick = getAnimTicks(partialTicks);

        // Background art plus the animated overlay.
        drawTex(TEX_BG, x, y, 368, 198, 1024F, 512F);
        drawAmbientOverlay(x, y, tick);

        int bannerX = x + 3;
        int bannerY = y + 2;
        int bannerW = 156;
        int bannerH = 32;
        drawTex(TEX_BANNER, bannerX, bannerY, bannerW, bannerH, 156F, 32F);
        drawCenteredBannerTitle("HEX HUB", bannerX, bannerY, bannerW, bannerH, tick);
        String hubMeta = getHubFeedCompactMetaLine();
        // The meta line is centered on x + 310 at 0.90 scale, above the small toggle buttons.
        drawCenteredFancyScaledText(hubMeta, x + 310, y + 4, PAL_FEED_META, 0.012F, 0.08F, 0.06F, tick, 0.90F, true);

        // Panel layout.
        int previewX = x + 110;
        int previewY = y + 40;
        int previewW = 148;
        int previewH = 74;

        int lowerY = y + 118;
        int lowerH = 74;
        int newsX = x + 10;
        int newsW = 248;
        int statusX = x + 262;
        int statusW = 96;

        // Only type 1 suppresses the title, so the feed panel's header row is left free for the
        // mini tabs drawn by drawNews.
        drawPanel(previewX, previewY, previewW, previewH, "Preview Window", 0, tick);
        // These coordinates are repeated in drawNewsTooltip and func_73864_a, so hover, tooltip
        // and click all use the same panel rectangle.
        drawPanel(newsX, lowerY, newsW, lowerH, "", 1, tick);
        drawPanel(statusX, lowerY, statusW, lowerH, "Status", 2, tick);

        drawPreview(previewX, previewY, previewW, previewH, tick);
        // The sprite lane sits in the 96 by 24 strip below the Item Info button.
        drawNyanCatArea(x + 10, y + 90, 96, 24, tick);
        drawNews(newsX, lowerY, newsW, lowerH, mouseX, mouseY, tick);
        drawStatus(statusX, lowerY, statusW, lowerH, tick);

        // Buttons draw after the panels so they sit on top.
        super.func_73863_a(mouseX, mouseY, partialTicks);

        // Tooltips are drawn after the buttons, so they are not covered.
        drawButtonTooltips(mouseX, mouseY);
        drawNewsTooltip(mouseX, mouseY);
    }

    /**
     * Only buttons 0, 6, 7, 8 and 4 have tooltips. Hovered buttons without one are passed over,
     * and the loop stops after drawing the first tooltip.
     */
    private void drawButtonTooltips(int mouseX, int mouseY) {
        for (int i = 0; i < this.field_146292_n.size(); i++) {
            GuiButton btn = (GuiButton) this.field_146292_n.get(i);
            // Invisible buttons are skipped, so hidden buttons never show a tooltip.
            if (btn == null || !btn.field_146125_m || !isMouseOverButton(btn, mouseX, mouseY)) {
                continue;
            }

            java.util.List<String> lines = new java.util.ArrayList<String>();
            if (btn.field_146127_k == 0) {
                lines.add("§dDragon Block C Raging Craft 2");
                lines.add("§7Open the invite in your browser");
                lines.add("§8https://discord.gg/exampleinvite");
                this.drawHoveringText(lines, mouseX + 6, mouseY - 4, this.field_146289_q);
                break;
            }
            if (btn.field_146127_k == 6) {
                lines.add("§bNews / Notes");
                lines.add("§7Open the full notes screen");
                lines.add("§8Wrapped lines + scrolling + refresh");
                this.drawHoveringText(lines, mouseX + 6, mouseY - 4, this.field_146289_q);
                break;
            }
            if (btn.field_146127_k == 7) {
                lines.add("§bHub Music");
                lines.add("§7Click to switch between the two hub tracks.");
                lines.add("§8Current: " + getHubMusicButtonSubtitle());
                lines.add("§8Music stops when the hub closes.");
                this.drawHoveringText(lines, mouseX + 6, mouseY - 4, this.field_146289_q);
                break;
            }
            if (btn.field_146127_k == 8) {
                lines.add("§bHexHub Feed Mode");
                lines.add("§7Current: " + getHubFeedModeDisplayName());
                lines.add("§8Normal uses official remote + config/hexcolorcodes/hub_feed.json");
                lines.add("§8Client uses " + getClientHubFeedDisplayPath());
                lines.add("§8Server requests config/hexcolortext/hub_server_feed.json");
                this.drawHoveringText(lines, mouseX + 6, mouseY - 4, this.field_146289_q);
                break;
            }
            if (btn.field_146127_k == 4) {
                lines.add("§5Server Info");
                lines.add("§7Open the getting started guide");
                lines.add("§8Tutorial / systems / commands");
                this.drawHoveringText(lines, mouseX + 6, mouseY - 4, this.field_146289_q);
                break;
            }
        }
    }

    /**
     * Uses half-open ranges, the same hover test HubButton applies, so the tooltip shows exactly
     * when the button highlights.
     */
    private boolean isMouseOverButton(GuiButton button, int mouseX, int mouseY) {
        return mouseX >= button.field_146128_h
                && mouseY >= button.field_146129_i
                && mouseX < button.field_146128_h + button.field_146120_f
                && mouseY < button.field_146129_i + button.field_146121_g;
    }

    /**
     * Tab 0 returns every row, while other tabs filter on entry.tab. The sorted order is kept and
     * a new list is built on each call.
     */
    private List<HubFeedEntry> getHubFeedForTab(int tab) {
        List<HubFeedEntry> out = new ArrayList<HubFeedEntry>();
        for (HubFeedEntry entry : getActiveHubFeed()) {
            if (tab == 0 || entry.tab == tab) {
                out.add(entry);
            }
        }
        return out;
    }

    /**
     * Rows 0 to 2 each have their own title color, later rows share one, and hovering overrides
     * them all; the date colors below follow the same scheme.
     */
    private int getHubFeedTitleColor(int rowIndex, boolean hovered) {
        if (hovered) return 0xFFFFFF;
        if (rowIndex == 0) return 0x8FFAFF;
        if (rowIndex == 1) return 0x7CEEFF;
        if (rowIndex == 2) return 0xF0FBFF;
        return 0xF4FCFF;
    }

    private int getHubFeedDateColor(int rowIndex, boolean hovered) {
        if (hovered) return 0xF3FBFF;
        if (rowIndex == 0) return 0x63F6FF;
        if (rowIndex == 1) return 0x48E4F2;
        if (rowIndex == 2) return 0x31D9CD;
        return 0x2B7FA7;
    }

    /**
     * These hit boxes match the widths drawn in drawNews (38, 46, 64 and 76 with 2-pixel gaps), so
     * change the two together. Returns -1 outside the 14-pixel tab row.
     */
    private int getHubMiniTabAt(int mouseX, int mouseY, int x, int y) {
        int tabX = x + 6;
        int tabY = y + 1;
        int tabH = 14;
        if (mouseY < tabY || mouseY >= tabY + tabH) return -1;
        if (mouseX >= tabX && mouseX < tabX + 38) return 0;
        if (mouseX >= tabX + 40 && mouseX < tabX + 86) return 1;
        if (mouseX >= tabX + 88 && mouseX < tabX + 152) return 2;
        if (mouseX >= tabX + 154 && mouseX < tabX + 230) return 3;
        return -1;
    }

    /**
     * At most five rows of 10 pixels, starting 22 pixels below the panel top. The result is an
     * index into the filtered list. Example: mouseY = y + 45 gives (45 - 22) / 10 = 2.
     */
    private int getHubFeedRowAt(int mouseX, int mouseY, int x, int y, int w, int h) {
        List<HubFeedEntry> visible = getHubFeedForTab(hubNewsTab);
        int rowX = x + 6;
        int rowY = y + 22;
        int rowW = w - 12;
        int rowH = 10;
        // The hover area shrinks with the list, so space below the last row is not hit.
        int rows = Math.min(5, visible.size());
        if (mouseX < rowX || mouseX >= rowX + rowW || mouseY < rowY || mouseY >= rowY + rows * rowH) {
            return -1;
        }
        // Integer division maps every pixel of a row to that row's index.
        int idx = (mouseY - rowY) / rowH;
        if (idx < 0 || idx >= rows) return -1;
        return idx;
    }

    /**
     * Resolves the hovered row index into the entry itself, using the same tab filter as drawNews.
     */
    private HubFeedEntry getHubFeedEntryAt(int mouseX, int mouseY, int x, int y, int w, int h) {
        int row = getHubFeedRowAt(mouseX, mouseY, x, y, w, h);
        if (row < 0) return null;
        // The list is rebuilt here, which is cheap at the current feed sizes but happens on every
        // hover test.
        List<HubFeedEntry> visible = getHubFeedForTab(hubNewsTab);
        if (row >= visible.size()) return null;
        return visible.get(row);
    }

    /**
     * Draws a tab as a gradient with light top and left borders and a darker right and bottom
     * edge. A label that is too wide is shrunk: above w - 6 pixels to 0.82, and above w - 3 to
     * 0.76.
     */
    private void drawMiniNewsTab(int x, int y, int w, String text, boolean active) {
        int h = 14;
        int top = active ? 0xF0DFF7FF : 0xF02C89AE;
        int bottom = active ? 0xF0A7E5FF : 0xF0196284;
        int border = active ? 0xF6FFFFFF : 0xCC9CEBFF;
        func_73733_a(x, y, x + w, y + h, top, bottom);
        func_73734_a(x, y, x + w, y + 1, border);
        func_73734_a(x, y, x + 1, y + h, border);
        func_73734_a(x + w - 1, y, x + w, y + h, active ? 0xD8FFFFFF : 0x88000000);
        func_73734_a(x, y + h - 1, x + w, y + h, active ? 0xA0F4FCFF : 0x66418CB1);
        int textColor = active ? 0xFFFFFF : 0xF0FBFF;

        // Shrink the label when it does not fit the tab.
        float scale = 1.0F;
        if (this.field_146289_q.func_78256_a(text) > w - 6) {
            scale = 0.82F;
        }
        if (this.field_146289_q.func_78256_a(text) > w - 3) {
            scale = 0.76F;
        }
        // The scaled width centers the label, with at least a 2-pixel left margin. Example: a
        // 34-pixel label in a 38 tab scales to 0.82, gives 28 pixels and starts at x + 5.
        int scaledWidth = Math.round(this.field_146289_q.func_78256_a(text) * scale);
        int textX = x + Math.max(2, (w - scaledWidth) / 2);
        int textY = y + (scale < 1.0F ? 4 : 3);
        drawScaledText(text, textX, textY, textColor, scale, false);
    }

    // ===== Tag-style helpers that build rich-text markup =====

    private String normalizeTagStyleName(String style) {
        // Maps aliases to the canonical style names. Only the part before a colon counts, and case
        // is ignored with dashes read as underscores, so Fire-Grad:#FF0000 gives fire. Unknown
        // names give empty, which callers treat as no style.
        if (style == null) return "";
        String s = style.trim();
        if (s.length() == 0) return "";
        int colon = s.indexOf(':');
        // The colon part carries arguments, such as gradient colors or allow-black flags, which
        // other helpers read from the raw string.
        if (colon >= 0) s = s.substring(0, colon);
        s = s.toLowerCase();
        s = s.replace('-', '_');
        if ("rainbow".equals(s) || "rb".equals(s) || "rbw".equals(s)) return "rbw";
        if ("pulse".equals(s) || "pulsing".equals(s)) return "pulse";
        if ("grad".equals(s) || "gradient".equals(s)) return "gradient";
        if ("glow".equals(s) || "rainbow_glow".equals(s) || "rbw_glow".equals(s)) return "glow";
        if ("neon".equals(s) || "neon_grad".equals(s) || "neon_gradient".equals(s) || "hyper".equals(s) || "hypertext".equals(s) || "hyper_text".equals(s)) return "neon";
        if ("fire".equals(s) || "fire_grad".equals(s) || "fire_gradient".equals(s)) return "fire";
        if ("ocean".equals(s) || "ocean_grad".equals(s) || "ocean_gradient".equals(s)) return "ocean";
        if ("royal".equals(s) || "royal_grad".equals(s) || "royal_gradient".equals(s)) return "royal";
        if ("toxic".equals(s) || "toxic_grad".equals(s) || "toxic_gradient".equals(s)) return "toxic";
        if ("angel".equals(s) || "angel_grad".equals(s) || "angel_gradient".equals(s)) return "angel";
        if ("wave".equals(s) || "zoom".equals(s) || "shake".equals(s) || "scroll".equals(s)
                || "jitter".equals(s) || "wobble".equals(s) || "shootingstar".equals(s)
                || "loop".equals(s) || "sparkle".equals(s) || "flicker".equals(s)
                || "glitch".equals(s) || "outline".equals(s) || "shadow".equals(s)
                || "rain".equals(s) || "snow".equals(s) || "rabbit".equals(s)
                || "easter".equals(s) || "eclipse".equals(s) || "constellation".equals(s)
                || "inkbleed".equals(s) || "shatter".equals(s) || "mirage".equals(s)
                || "heartbeat".equals(s) || "chromasplit".equals(s) || "afterimage".equals(s)
                || "scanline".equals(s) || "hologram".equals(s) || "posterize".equals(s)
                || "banded".equals(s) || "runereveal".equals(s) || "rune".equals(s)) return s;
        return "";
    }

    /**
     * Turns a tag label plus a style into renderer markup. Text that already has color codes or
     * tags is left alone. Otherwise a {text} or {tag} template gets the label substituted, a raw
     * opening tag is closed around the label, or a named style expands to fixed markup. Unknown
     * styles return the plain label.
     */
    private String styledTagText(String text, String style) {
        if (text == null) return "";
        // Already-styled text wins over any style, so a row can carry its own markup in the tag
        // field.
        if (hasExplicitStyledText(text)) return text;
        if (style == null) return text;

        String raw = style.trim();
        if (raw.length() == 0) return text;

        // {text} is checked first, so a template containing both placeholders only has {text}
        // replaced.
        if (raw.indexOf("{text}") >= 0) return raw.replace("{text}", text);
        if (raw.indexOf("{tag}") >= 0) return raw.replace("{tag}", text);

        // This needs a > after the first <. Example: the style <wave> with NEWS gives
        // <wave>NEWS</wave>.
        if (raw.indexOf('<') >= 0 && raw.indexOf('>') > raw.indexOf('<')) {
            String wrapped = wrapWithExplicitOpenTag(text, raw);
            return wrapped.length() > 0 ? wrapped : text;
        }

        // The named styles below use fixed speeds and colors, and pills with the same style
        // animate the same way.
        String name = normalizeTagStyleName(raw);
        if ("rbw".equals(name)) {
            return "<rbw speed=0.85 sat=1.00 val=1.00 cycles=1.0>" + text + "</rbw>";
        }
        if ("pulse".equals(name)) {
            return "<pulse amp=0.28 speed=0.62>" + text + "</pulse>";
        }
        if ("glow".equals(name)) {
            return "<glow glow=rbw glowSpeed=0.55 glowCycles=1.0>" + text + "</glow>";
        }
        if ("neon".equals(name)) {
            return "<pulse amp=0.24 speed=0.58><grad #54F7FF #B66DFF #FF72D2 #54F7FF scroll=0.22>" + text + "</grad></pulse>";
        }
        if ("fire".equals(name)) {
            return "<grad #FF2000 #FF5A00 #FFCC00 #FF5A00 #FF2000 scroll=0.26>" + text + "</grad>";
        }
        if ("ocean".equals(name)) {
            return "<grad #0AEFFF #33B5FF #2C6BFF #33B5FF #0AEFFF scroll=0.22>" + text + "</grad>";
        }
        if ("royal".equals(name)) {
            return "<grad #7A5CFF #B16CFF #5F7CFF #B16CFF #7A5CFF scroll=0.20>" + text + "</grad>";
        }
        if ("toxic".equals(name)) {
            return "<grad #D4FF00 #5CFF5C #00FFD5 #5CFF5C #D4FF00 scroll=0.23>" + text + "</grad>";
        }
        if ("angel".equals(name)) {
            return "<grad #FFFFFF #FFF6AE #FFD86B #FFF6AE #FFFFFF scroll=0.16>" + text + "</grad>";
        }
        // Custom colors come from after the colon. Example: gradient:FF0000,00FF00 gives <grad
        // #FF0000 #00FF00 scroll=0.20>. Without usable colors, the neon stops are used.
        if ("gradient".equals(name)) {
            String colors = gradientStyleColors(raw);
            if (colors.length() == 0) colors = "#54F7FF #B66DFF #FF72D2 #54F7FF";
            return "<grad " + colors + " scroll=0.20>" + text + "</grad>";
        }
        // Plain wrapper effects turn into a bare open and close tag pair for the renderer to
        // interpret.
        if (isRendererWrapperStyleName(name)) {
            return "<" + name + ">" + text + "</" + name + ">";
        }
        return text;
    }

    /**
     * This must list the same names as the pass-through group in normalizeTagStyleName; a name
     * added there but not here would be recognized yet left unstyled.
     */
    private boolean isRendererWrapperStyleName(String name) {
        if (name == null) return false;
        return "wave".equals(name) || "zoom".equals(name) || "shake".equals(name)
                || "scroll".equals(name) || "jitter".equals(name) || "wobble".equals(name)
                || "shootingstar".equals(name) || "loop".equals(name) || "sparkle".equals(name)
                || "flicker".equals(name) || "glitch".equals(name) || "outline".equals(name)
                || "shadow".equals(name) || "rain".equals(name) || "snow".equals(name)
                || "rabbit".equals(name) || "easter".equals(name) || "eclipse".equals(name)
                || "constellation".equals(name) || "inkbleed".equals(name) || "shatter".equals(name)
                || "mirage".equals(name) || "heartbeat".equals(name) || "chromasplit".equals(name)
                || "afterimage".equals(name) || "scanline".equals(name) || "hologram".equals(name)
                || "posterize".equals(name) || "banded".equals(name) || "runereveal".equals(name)
                || "rune".equals(name);
    }

    /**
     * Closes the first tag found in raw around the text. Example: <grad #FF0000 #0000FF> with NEWS
     * gives <grad #FF0000 #0000FF>NEWS</grad>. A closing tag or an empty tag name gives empty, and
     * the caller then shows the plain text.
     */
    private String wrapWithExplicitOpenTag(String text, String raw) {
        if (raw == null) return "";
        String s = raw.trim();
        int open = s.indexOf('<');
        // The search for > starts after the <, so a stray > earlier in the string is ignored.
        int close = s.indexOf('>', open + 1);
        if (open < 0 || close <= open + 1) return "";
        String tagName = s.substring(open + 1, close).trim();
        if (tagName.startsWith("/")) return "";
        int space = tagName.indexOf(' ');
        if (space >= 0) tagName = tagName.substring(0, space);
        if (tagName.length() == 0) return "";
        // The whole raw string is kept before the text, so anything after the first tag also comes
        // before the label.
        return s + text + "</" + tagName + ">";
    }

    /**
     * Reads colors after the first colon, separated by commas, colons or spaces, and keeps only
     * valid six-digit tokens. Example: gradient:ff0000, 0x00ff00:bad gives #FF0000 #00FF00. Flag
     * words such as allowblack are dropped because they are not hex.
     */
    private String gradientStyleColors(String raw) {
        if (raw == null) return "";
        int colon = raw.indexOf(':');
        if (colon < 0 || colon + 1 >= raw.length()) return "";
        String rest = raw.substring(colon + 1);
        rest = rest.replace(',', ' ');
        rest = rest.replace(':', ' ');
        String[] parts = rest.split("\\s+");
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < parts.length; i++) {
            String color = normalizeHexColorToken(parts[i]);
            if (color.length() > 0) {
                if (out.length() > 0) out.append(' ');
                out.append(color);
            }
        }
        return out.toString();
    }

    /**
     * Converts the same tokens to ints. An empty result returns the given fallback array itself,
     * not a copy.
     */
    private int[] parseStylePalette(String raw, int[] fallback) {
        String colors = gradientStyleColors(raw);
        if (colors.length() <= 0) return fallback;
        String[] parts = colors.split("\\s+");
        java.util.List<Integer> parsed = new java.util.ArrayList<Integer>();
        for (int i = 0; i < parts.length; i++) {
            String hex = normalizeHexColorToken(parts[i]);
            if (hex.length() == 7) {
                try { parsed.add(Integer.valueOf(Integer.parseInt(hex.substring(1), 16))); }
                catch (Throwable ignored) {}
            }
        }
        if (parsed.isEmpty()) return fallback;
        int[] out = new int[parsed.size()];
        for (int i = 0; i < parsed.size(); i++) out[i] = parsed.get(i).intValue();
        return out;
    }

    /**
     * Wraps the hue into 0 to 1 and clamps saturation and brightness before Color.HSBtoRGB, and
     * masks off the alpha byte it returns.
     */
    private int rainbowColor(float hue, float sat, float bri) {
        while (hue < 0.0F) hue += 1.0F;
        while (hue > 1.0F) hue -= 1.0F;
        if (sat < 0.0F) sat = 0.0F;
        if (sat > 1.0F) sat = 1.0F;
        if (bri < 0.0F) bri = 0.0F;
        if (bri > 1.0F) bri = 1.0F;
        // HSBtoRGB sets the alpha bits, so the mask keeps this value in the same RGB-only form as
        // the other color helpers.
        return Color.HSBtoRGB(hue, sat, bri) & 0xFFFFFF;
    }


    /**
     * Returns the top and bottom fill colors of a pill. Without a style it is a static pair, the
     * tag color brightened and darkened. Named styles animate from the wall clock, with the bottom
     * color sampled ahead of the top to make a moving gradient.
     */
    private int[] resolveTagPillFillColors(int baseColor, String style) {
        int top = brighten(baseColor, 1.18F);
        int bottom = darken(baseColor, 0.68F);
        // Example of the static pair: a channel of 200 gives min(255, 236) on top and 136 at the
        // bottom.
        if (style == null || style.trim().length() == 0) return new int[]{top, bottom};
        String raw = style.trim();
        String name = normalizeTagStyleName(raw);
        // t cycles from 0 to 1 every 10 seconds. Example: 12345 ms gives 2345 / 10000 = 0.2345.
        float t = (float)((System.currentTimeMillis() % 10000L) / 10000.0);

        if ("pulse".equals(name)) {
            // Dividing by 220 gives a sine period of about 1.38 seconds, so the pill brightens and
            // dims at that rate.
            float pulse = 0.5F + 0.5F * (float)Math.sin(System.currentTimeMillis() / 220.0D);
            top = brighten(baseColor, 1.04F + pulse * 0.34F);
            bottom = darken(baseColor, 0.84F - pulse * 0.16F);
            return new int[]{top, bottom};
        }

        // The rainbow samples hue t on top and t + 0.10 at the bottom, so the two edges are a
        // tenth of the color wheel apart.
        if ("rbw".equals(name)) {
            top = rainbowColor(t, 0.72F, 1.0F);
            bottom = rainbowColor(t + 0.10F, 0.88F, 0.84F);
            return new int[]{top, bottom};
        }

        if ("glow".equals(name)) {
            int r1 = rainbowColor(t, 0.54F, 1.0F);
            int r2 = rainbowColor(t + 0.08F, 0.74F, 0.88F);
            top = lerpColor(brighten(baseColor, 1.16F), r1, 0.42F);
            bottom = lerpColor(darken(baseColor, 0.70F), r2, 0.52F);
            return new int[]{top, bottom};
        }

        if ("neon".equals(name)) {
            int[] palette = new int[]{0x54F7FF, 0xB66DFF, 0xFF72D2, 0x54F7FF};
            top = samplePalette(palette, t);
            // Sampling 0.18 ahead keeps the top and bottom in neighboring parts of the palette as
            // both scroll.
            bottom = samplePalette(palette, t + 0.18F);
            return new int[]{top, bottom};
        }
        if ("fire".equals(name)) {
            int[] palette = new int[]{0xFF2000, 0xFF5A00, 0xFFCC00, 0xFF5A00, 0xFF2000};
            top = samplePalette(palette, t);
            bottom = samplePalette(palette, t + 0.18F);
            return new int[]{top, bottom};
        }
        if ("ocean".equals(name)) {
            int[] palette = new int[]{0x0AEFFF, 0x33B5FF, 0x2C6BFF, 0x33B5FF, 0x0AEFFF};
            top = samplePalette(palette, t);
            bottom = samplePalette(palette, t + 0.18F);
            return new int[]{top, bottom};
        }
        if ("royal".equals(name)) {
            int[] palette = new int[]{0x7A5CFF, 0xB16CFF, 0x5F7CFF, 0xB16CFF, 0x7A5CFF};
            top = samplePalette(palette, t);
            bottom = samplePalette(palette, t + 0.18F);
            return new int[]{top, bottom};
        }
        if ("toxic".equals(name)) {
            int[] palette = new int[]{0xD4FF00, 0x5CFF5C, 0x00FFD5, 0x5CFF5C, 0xD4FF00};
            top = samplePalette(palette, t);
            bottom = samplePalette(palette, t + 0.18F);
            return new int[]{top, bottom};
        }
        if ("angel".equals(name)) {
            int[] palette = new int[]{0xFFFFFF, 0xFFF6AE, 0xFFD86B, 0xFFF6AE, 0xFFFFFF};
            top = samplePalette(palette, t);
            bottom = samplePalette(palette, t + 0.18F);
            return new int[]{top, bottom};
        }

        if ("gradient".equals(name)) {
            // Custom gradient stops are used here, with near-black stops lifted unless the style
            // allows dark colors.
            int[] palette = parseTagPillStylePalette(raw, new int[]{0x54F7FF, 0xB66DFF, 0xFF72D2, 0x54F7FF}, baseColor);
            top = samplePalette(palette, t);
            bottom = samplePalette(palette, t + 0.18F);
            return new int[]{top, bottom};
        }
        return new int[]{top, bottom};
    }

    /**
     * Replaces near-black stops so the pill stays readable, unless the style carries an
     * allow-black or keep-dark flag. Each dark stop takes the nearest non-dark neighbor, or the
     * brightened tag color, mixed 18% toward white. Returns the original array when nothing
     * changed.
     */
    private int[] parseTagPillStylePalette(String raw, int[] fallback, int baseColor) {
        int[] palette = parseStylePalette(raw, fallback);
        if (palette == null || palette.length == 0) return fallback;
        // With the flag present, the parsed palette is used exactly as given.
        if (allowsDarkTagPillGradient(raw)) return palette;

        int fallbackAccent = brighten(baseColor, 1.24F);
        int[] out = new int[palette.length];
        boolean changed = false;
        for (int i = 0; i < palette.length; i++) {
            int color = palette[i] & 0xFFFFFF;
            if (isVeryDarkTagPillColor(color)) {
                // Lifting is based on the original palette, so a lifted stop never feeds the
                // search for the next dark stop.
                out[i] = liftDarkTagPillColor(palette, i, fallbackAccent);
                changed = true;
            } else {
                out[i] = color;
            }
        }
        // The original array is returned when no stop was dark, so no new array is made.
        return changed ? out : palette;
    }

    /**
     * Underscores are read as dashes first, so keep_black matches keep-black. The flag may appear
     * anywhere in the style string.
     */
    private boolean allowsDarkTagPillGradient(String raw) {
        if (raw == null) return false;
        String s = raw.toLowerCase();
        s = s.replace('_', '-');
        return s.indexOf("allowblack") >= 0
                || s.indexOf("allow-black") >= 0
                || s.indexOf("keepblack") >= 0
                || s.indexOf("keep-black") >= 0
                || s.indexOf("allowdark") >= 0
                || s.indexOf("allow-dark") >= 0
                || s.indexOf("keepdark") >= 0
                || s.indexOf("keep-dark") >= 0
                || s.indexOf("black:true") >= 0
                || s.indexOf("dark:true") >= 0
                || s.indexOf("black=1") >= 0
                || s.indexOf("dark=1") >= 0;
    }

    /**
     * A color counts as dark when its brightest channel is below 45 or its weighted luma (299, 587
     * and 114 per mille) is below 30. Example: 0x202020 has a maximum of 32, so it is dark.
     */
    private boolean isVeryDarkTagPillColor(int color) {
        int r = (color >> 16) & 0xFF;
        int g = (color >> 8) & 0xFF;
        int b = color & 0xFF;
        int max = Math.max(r, Math.max(g, b));
        int luma = (r * 299 + g * 587 + b * 114) / 1000;
        return max < 45 || luma < 30;
    }

    /**
     * Mixing 18% toward white keeps a lifted stop from looking identical to its neighbor.
     */
    private int liftDarkTagPillColor(int[] palette, int index, int fallbackAccent) {
        int near = findNearestNonDarkTagPillColor(palette, index);
        if (near < 0) near = fallbackAccent & 0xFFFFFF;
        return lerpColor(near, 0xFFFFFF, 0.18F);
    }

    /**
     * Searches outward one step at a time, checking the left neighbor before the right at each
     * distance. Returns -1 when every other stop is dark.
     */
    private int findNearestNonDarkTagPillColor(int[] palette, int index) {
        if (palette == null || palette.length == 0) return -1;
        for (int offset = 1; offset < palette.length; offset++) {
            int left = index - offset;
            int right = index + offset;
            if (left >= 0) {
                int color = palette[left] & 0xFFFFFF;
                if (!isVeryDarkTagPillColor(color)) return color;
            }
            if (right < palette.length) {
                int color = palette[right] & 0xFFFFFF;
                if (!isVeryDarkTagPillColor(color)) return color;
            }
        }
        return -1;
    }

    /**
     * Fills a vertical gradient with full alpha forced on, then adds light top and left edges and
     * a dark right edge.
     */
    private void drawTagPillBackground(int x, int y, int w, int h, int color, String style) {
        int[] fill = resolveTagPillFillColors(color, style);
        int top = fill[0];
        int bottom = fill[1];

        // OR-ing in the alpha byte makes the fill opaque, since the resolved colors carry no
        // alpha.
        func_73733_a(x, y, x + w, y + h, 0xFF000000 | top, 0xFF000000 | bottom);
        func_73734_a(x, y, x + w, y + 1, 0xB0FFFFFF);
        func_73734_a(x, y, x + 1, y + h, 0x90FFFFFF);
        func_73734_a(x + w - 1, y, x + w, y + h, 0x70000000);
    }

    /**
     * Accepts 0x or # prefixes and eight-digit values, whose first two digits are dropped.
     * Anything but six hex digits gives empty, and the output is #RRGGBB in upper case.
     */
    private String normalizeHexColorToken(String token) {
        if (token == null) return "";
        String s = token.trim();
        if (s.length() == 0) return "";
        if (s.startsWith("0x") || s.startsWith("0X")) s = s.substring(2);
        if (s.startsWith("#")) s = s.substring(1);
        if (s.length() == 8) s = s.substring(2);
        if (s.length() != 6) return "";
        try {
            Integer.parseInt(s, 16);
            return "#" + s.toUpperCase();
        } catch (Throwable ignored) {
            return "";
        }
    }

    /**
     * After styledTagText, the markup makes drawScaledText choose the full screen font, which can
     * render the effect.
     */
    private void drawStyledScaledText(String text, String style, int x, int y, int color, float scale, boolean shadow) {
        drawScaledText(styledTagText(text, style), x, y, color, scale, shadow);
    }

    /**
     * The width comes from the cleaned label, measured with the fast font at 0.72 scale, plus 3
     * pixels of padding on each side. The styled text is drawn over the pill at the same scale,
     * and the width is returned so the caller can place the title after it. Example: a 30-pixel
     * label gives round(21.6) = 22, so w = 28.
     */
    private int drawMiniTagPill(int x, int y, String text, int color, String style, String backgroundStyle) {
        float scale = 0.72F;
        // Measuring the cleaned label keeps tags and codes from widening the pill.
        String clean = cleanPreviewName(text);
        FontRenderer fr = getHubFastFontRenderer();
        int rawTextW = fr == null ? 0 : fr.func_78256_a(clean);
        // The width is at least 1, so an empty label still gives a visible 7-pixel pill.
        int scaledTextW = Math.max(1, Math.round(rawTextW * scale));
        int w = scaledTextW + 6;
        int h = 8;
        drawTagPillBackground(x, y, w, h, color, backgroundStyle);
        drawStyledScaledText(text, style, x + 3, y + 1, 0xFFFFFF, scale, false);
        return w;
    }

    private int drawMiniTagPill(int x, int y, String text, int color, String style) {
        return drawMiniTagPill(x, y, text, color, style, style);
    }

    private int drawMiniTagPill(int x, int y, String text, int color) {
        return drawMiniTagPill(x, y, text, color, "", "");
    }

    private int getNewsEntryAt(int mouseX, int mouseY, int x, int y, int w, int h) {
        int rowH = 9;
        int startY = y + 15;
        int maxLines = Math.min(news.size(), Math.max(1, (h - 18) / rowH));
        if (mouseX < x + 4 || mouseX > x + w - 4) return -1;
        if (mouseY < startY || mouseY > y + h - 4) return -1;
        int idx = (mouseY - startY) / rowH;
        return (idx >= 0 && idx < maxLines) ? idx : -1;
    }

    /**
     * Uses the same panel rectangle that func_73863_a passes to drawNews, so the hovered row and
     * the tooltip row agree.
     */
    private void drawNewsTooltip(int mouseX, int mouseY) {
        HubFeedEntry entry = getHubFeedEntryAt(mouseX, mouseY, getGuiLeft() + 10, getGuiTop() + 118, 248, 74);
        HubNoteEntry note = getHubNoteForEntry(entry);
        // Rows whose note cannot be resolved get no tooltip, even though clicking them still runs
        // their action.
        if (entry == null || note == null) return;

        List<String> lines = new ArrayList<String>();
        // Color codes are stripped from the tag here, and the note title is cleaned of codes and
        // tags, because the tooltip sets its own colors.
        lines.add("\u00a7b" + stripMcColors(entry.tagText) + " \u00a7f" + cleanPreviewName(note.title));
        lines.add("\u00a77Click to open the detail page");
        lines.add("\u00a78" + getFeedEntryDisplayDate(entry));
        drawHoveringText(lines, mouseX + 6, mouseY - 4, this.field_146289_q);
    }

    private void openNewsEntryScreen(int idx) {
        if (idx < 0 || idx >= HUB_NOTES.length) return;
        openNewsEntryScreen(new HubFeedEntry(1, "NEWS", 0x97D41C, HUB_NOTES[idx].title, "TODAY", idx, HUB_NOTES[idx].actionType));
    }

    /**
     * Rows with a note open the detail page, and rows without one run their action directly.
     */
    private void openNewsEntryScreen(HubFeedEntry entry) {
        if (entry == null) return;
        HubNoteEntry note = getHubNoteForEntry(entry);
        if (note != null) {
            if (this.field_146297_k != null) this.field_146297_k.func_147108_a(new GuiHubNoteDetailScreen(note));
            return;
        }
        // Only rows with neither a custom note nor a valid noteIndex reach this line.
        performHubNoteAction(entry.actionType);
    }

    /**
     * Code 1 shows this hub again, code 2 opens the link, codes 3 to 6 open the nested screens,
     * and 0 or anything else does nothing.
     */
    private void performHubNoteAction(int actionType) {
        if (this.field_146297_k == null) return;
        switch (actionType) {
            case 1:
                // Passing this instance back to func_147108_a returns to the same hub object, with
                // its feed and tab intact.
                this.field_146297_k.func_147108_a(this);
                break;
            case 2:
                openExternalLink("https://discord.gg/EXAMPLE");
                break;
            case 3:
                this.field_146297_k.func_147108_a(new GuiItemInfoScreen());
                break;
            case 4:
                this.field_146297_k.func_147108_a(new GuiNewsScreen());
                break;
            case 5:
                this.field_146297_k.func_147108_a(new GuiHexHelpScreen());
                break;
            case 6:
                this.field_146297_k.func_147108_a(new GuiServerInfoScreen());
                break;
            default:
                break;
        }
    }

    /**
     * These are the icons for the detail page's action button, by action code. Unknown codes share
     * the icon of code 1.
     */
    private ItemStack getNoteActionIcon(int actionType) {
        switch (actionType) {
            case 1: return new ItemStack(Items.field_151032_g);
            case 2: return new ItemStack(Items.field_151121_aF);
            case 3: return new ItemStack(Items.field_151122_aG);
            case 4: return new ItemStack(Items.field_151121_aF);
            case 5: return new ItemStack(Items.field_151111_aL);
            case 6: return new ItemStack(Items.field_151148_bJ);
            default: return new ItemStack(Items.field_151032_g);
        }
    }

    /**
     * super handles button clicks first. Then, for the left button only, the mini tabs are tested
     * before the rows, so a click on a tab never opens an entry.
     */
    @Override
    protected void func_73864_a(int mouseX, int mouseY, int mouseButton) {
        // Right and middle clicks still reach super but do not select tabs or rows.
        super.func_73864_a(mouseX, mouseY, mouseButton);
        if (mouseButton != 0) return;
        int newsX = getGuiLeft() + 10;
        int newsY = getGuiTop() + 118;
        int newsW = 248;
        int newsH = 74;
        // This rectangle must match newsX and lowerY in func_73863_a.
        int tab = getHubMiniTabAt(mouseX, mouseY, newsX, newsY);
        if (tab >= 0) {
            // The tab choice is kept in the instance, so it persists while the player visits
            // nested screens and comes back.
            hubNewsTab = tab;
            return;
        }
        HubFeedEntry entry = getHubFeedEntryAt(mouseX, mouseY, newsX, newsY, newsW, newsH);
        if (entry != null) openNewsEntryScreen(entry);
    }

    /**
     * Shows the held item with up to two wrapped name lines, the second trimmed with an ellipsis
     * when more would follow. Without an item, it draws a fixed icon and two hint lines.
     */
    private void drawPreview(int x, int y, int w, int h, float tick) {
        ItemStack preview = player != null ? player.func_70694_bm() : null;
        int iconX = x + 12;
        int iconY = y + 26;
        int textX = x + 42;
        int textY = y + 20;
        int textW = w - 46;

        if (preview != null) {
            GL11.glPushMatrix();
            GL11.glTranslatef(iconX, iconY, 0.0F);
            GL11.glScalef(1.0F, 1.0F, 1.0F);
            drawItem(preview, 0, 0);
            GL11.glPopMatrix();

            // Codes and tags are stripped before wrapping, so the width is measured on the visible
            // text.
            String cleanName = cleanPreviewName(preview.func_82833_r());
            if (cleanName.isEmpty()) cleanName = "Unknown Item";

            drawShadowedLine("Held Item", textX, textY, 0xEAFBFF);

            FontRenderer fastFont = getHubFastFontRenderer();
            // A null fast font leaves the list empty, and the next check then falls back to the
            // whole name on one line.
            List<String> wrappedName = fastFont == null ? new ArrayList<String>() : fastFont.func_78271_c(cleanName, textW);
            if (wrappedName == null || wrappedName.isEmpty()) {
                wrappedName = new ArrayList<String>();
                wrappedName.add(cleanName);
            }
            // Example: three wrapped lines keep the first, and the second is trimmed to textW with
            // an ellipsis to show that text is cut.
            if (wrappedName.size() > 2) {
                String second = String.valueOf(wrappedName.get(1));
                wrappedName = new ArrayList<String>(wrappedName.subList(0, 2));
                wrappedName.set(1, trimToWidth(second, textW));
            }

            int nameY = textY + 12;
            for (int i = 0; i < wrappedName.size(); i++) {
                drawTintedLine(String.valueOf(wrappedName.get(i)), textX, nameY + i * 10, 0xBEE9FF);
            }

            // The meta line follows the name, 10 pixels per name line plus a 2-pixel gap.
            int metaY = nameY + wrappedName.size() * 10 + 2;
            drawTintedLine("Preview: player hand", textX, metaY, 0x9CC8DA);
        } else {
            // No GL push or pop is needed here, because drawItem is called at absolute
            // coordinates.
            drawItem(new ItemStack(Items.field_151159_an), iconX, iconY);
            drawShadowedLine("Preview", textX, textY, 0xEAFBFF);
            drawTintedLine("Hold an item to preview it.", textX, textY + 12, 0xBEE9FF);
            drawTintedLine("No held item detected.", textX, textY + 24, 0x9CC8DA);
        }
    }

    /**
     * Draws the four tabs, then up to five rows of the selected tab: a tag pill, a marquee title
     * between the pill and the date, and a right-aligned date at 0.78 scale. Rows beyond five are
     * reachable only in GuiNewsScreen, which scrolls.
     */
    private void drawNews(int x, int y, int w, int h, int mouseX, int mouseY, float tick) {
        int tabX = x + 6;
        int tabY = y + 1;
        drawMiniNewsTab(tabX, tabY, 38, "All", hubNewsTab == 0);
        drawMiniNewsTab(tabX + 40, tabY, 46, "News", hubNewsTab == 1);
        drawMiniNewsTab(tabX + 88, tabY, 64, "Notices", hubNewsTab == 2);
        drawMiniNewsTab(tabX + 154, tabY, 76, "Activities", hubNewsTab == 3);

        List<HubFeedEntry> visible = getHubFeedForTab(hubNewsTab);
        // The hover row comes from the same geometry used for drawing, so highlight and click line
        // up.
        int hoveredRow = getHubFeedRowAt(mouseX, mouseY, x, y, w, h);
        int rowX = x + 6;
        int rowY = y + 22;
        int rowW = w - 12;
        int rowH = 10;
        // The five-row limit must match getHubFeedRowAt, or hovered rows and drawn rows drift
        // apart.
        int rows = Math.min(5, visible.size());
        float compactScale = 0.78F;

        for (int i = 0; i < rows; i++) {
            HubFeedEntry entry = visible.get(i);
            boolean hovered = i == hoveredRow;
            int top = rowY + i * rowH;
            int bottom = top + rowH - 1;
            int bgTop = hovered ? 0x3A49DFFF : 0x141C4156;
            int bgBottom = hovered ? 0x1A203B53 : 0x0B203B53;
            func_73733_a(rowX, top, rowX + rowW, bottom, bgTop, bgBottom);
            func_73734_a(rowX, bottom, rowX + rowW, bottom + 1, hovered ? 0x52B9F5FF : 0x2A2D607A);

            int pillX = rowX + 3;
            int pillY = top + 1;
            // The pill width is returned so the title can start 7 pixels after it whatever the tag
            // length.
            int pillW = drawMiniTagPill(pillX, pillY, entry.tagText, entry.tagColor, entry.tagStyle, entry.tagBackgroundStyle);
            String displayDate = getFeedEntryDisplayDate(entry);
            int rawDateW = field_146289_q.func_78256_a(displayDate);
            int scaledDateW = Math.round(rawDateW * compactScale);
            // The date is right-aligned 8 pixels from the panel edge using its scaled width, and
            // the title gets the space left over, at least 20 pixels. Example: w = 248 and a
            // scaled date of 39 give dateX = x + 201.
            int dateX = x + w - 8 - scaledDateW;
            int titleX = pillX + pillW + 7;
            int titleMaxW = Math.max(20, dateX - titleX - 6);

            // The marquee keeps markup (cleanMarkup is false), so styled titles render their
            // effects and scroll when they are too long.
            drawMarqueeScaledText(entry.title, titleX, top + 2, titleMaxW, getHubFeedTitleColor(i, hovered), compactScale, false, tick, false);
            drawScaledText(displayDate, dateX, top + 2, getHubFeedDateColor(i, hovered), compactScale, false);
        }

        // An empty tab shows a hint line instead of leaving the panel blank.
        if (rows <= 0) {
            this.field_146289_q.func_78276_b("No entries in this tab.", x + 8, y + 25, 0xDDF7FF);
        }
    }

    /**
     * Lines are 10 pixels apart. With a held item it shows socket counts from HexSocketAPI,
     * printing a negative maximum as infinity; without one it shows two fixed animated lines.
     */
    private void drawStatus(int x, int y, int w, int h, float tick) {
        int lineY = y + 16;
        String playerName = player != null ? player.func_70005_c_() : "-";
        // Names are cut to the panel width minus 34 pixels by func_78269_a, so long names do not
        // overflow into the next panel.
        drawLabelValue("Player:", field_146289_q.func_78269_a(playerName, w - 34), x + 6, lineY, 0xFFFFFF, 0x8EEBFF);
        lineY += 10;
        String dim = "-";
        try {
            // Every link in the chain is null-checked and exceptions are swallowed, so any failure
            // just shows a dash.
            if (player != null && player.field_70170_p != null && player.field_70170_p.field_73011_w != null) {
                dim = player.field_70170_p.field_73011_w.func_80007_l();
            }
        } catch (Throwable ignored) {}
        drawLabelValue("World:", field_146289_q.func_78269_a(dim, w - 34), x + 6, lineY, 0xE8F9FF, 0xB5E7FF);
        lineY += 10;

        ItemStack held = player != null ? player.func_70694_bm() : null;
        if (held != null) {
            // Each count is read through its own safe wrapper, so one failing API call does not
            // hide the others.
            int open = safeOpen(held);
            int filled = safeFilled(held);
            int max = safeMax(held);
            drawLabelValue("Open:", String.valueOf(open), x + 6, lineY, 0xEFFFF4, 0x8BFFB0);
            lineY += 10;
            drawLabelValue("Filled:", String.valueOf(filled), x + 6, lineY, 0xEFFFF4, 0x8BFFB0);
            lineY += 10;
            // A negative maximum is printed as the infinity sign, matching the socket label in
            // item info.
            drawLabelValue("Max:", max < 0 ? "\u221e" : String.valueOf(max), x + 6, lineY, 0xEFFFF4, 0x8BFFB0);
        } else {
            drawFancyText("Held: none", x + 6, lineY, new int[]{0xFFEDED, 0xFFB0B0, 0xFF7F7F}, 0.05F, 0.015F, 0.02F, tick, true);
            lineY += 10;
            drawFancyText("Status: ready", x + 6, lineY, new int[]{0xEDFFED, 0xA3FFA3, 0x59E07F}, 0.05F, 0.025F, 0.03F, tick, true);
        }
    }

    /**
     * These wrappers shield the screen from exceptions in HexSocketAPI; any failure reads as 0.
     */
    private int safeOpen(ItemStack stack) {
        try { return HexSocketAPI.getSocketsOpen(stack); } catch (Throwable t) { return 0; }
    }

    private int safeFilled(ItemStack stack) {
        try { return HexSocketAPI.getSocketsFilled(stack); } catch (Throwable t) { return 0; }
    }

    private int safeMax(ItemStack stack) {
        try { return HexSocketAPI.getSocketsMax(stack); } catch (Throwable t) { return 0; }
    }

    /**
     * Removes section-sign codes 0-9, a-f, k-o and r in either case; ampersand codes are left in
     * place.
     */
    private String stripMcColors(String s) {
        return s == null ? "" : s.replaceAll("(?i)\\u00A7[0-9A-FK-OR]", "");
    }

    /**
     * Removes anything between < and >. Example: <grad #FFF>Hi</grad> gives Hi, and literal text
     * such as a<b>c loses its middle as well.
     */
    private String stripHexTags(String s) {
        return s == null ? "" : s.replaceAll("<[^>]+>", "");
    }

    /**
     * After stripping, runs of whitespace collapse to single spaces and the ends are trimmed. Null
     * input gives an empty string.
     */
    private String cleanPreviewName(String s) {
        s = stripMcColors(s);
        s = stripHexTags(s);
        s = s.replaceAll("\\s+", " ").trim();
        return s;
    }

    /**
     * True for section-sign or ampersand color codes, or for any < followed later by a >. Example:
     * &cMod is styled, while a > b is not, because it has no < before the >.
     */
    private boolean hasExplicitStyledText(String s) {
        if (s == null || s.length() == 0) return false;
        // The (?i) flag applies from its position on, so the code letter after the section sign or
        // ampersand matches in either case.
        if (s.matches(".*(?i)[\\u00A7&][0-9A-FK-OR].*")) return true;
        // Only the first < is compared with the first >, so a > before any < does not count.
        return s.indexOf('<') >= 0 && s.indexOf('>') > s.indexOf('<');
    }

    /**
     * Selection takes priority over hover when a row is both.
     */
    private int[] getDefaultNewsHeaderPalette(boolean selected, boolean hovered) {
        if (selected) return PAL_NEWS_HEADER_SELECTED;
        if (hovered) return PAL_NEWS_HEADER_HOVER;
        return PAL_NEWS_HEADER;
    }


    /**
     * Draws a cleaned title in animated per-letter palette colors inside a scissor box. If the
     * scaled width is too wide for the slot, copies repeat with a gap and slide left at 0.85 units
     * per tick. Example: scaledW = 150 at 0.82 scale gives a gap of 15, so a loop of 165, and tick
     * 200 shifts it 170 % 165 = 5.
     */
    private void drawDefaultNewsHeaderMarquee(String text, int x, int y, int maxWidth, boolean selected, boolean hovered, float fontScale, float animTick) {
        if (text == null || text.length() == 0 || maxWidth <= 2) return;

        String clean = cleanPreviewName(text);
        if (clean.length() == 0) return;

        // Cleaned text never counts as styled, so this always gets the fast font, whose height
        // sets the clip box.
        FontRenderer fr = getHubFontRendererForText(clean);
        if (fr == null) fr = field_146289_q;

        int textW = fr == null ? 0 : fr.func_78256_a(clean);
        int scaledW = Math.max(1, Math.round(textW * fontScale));
        int baseH = fr == null ? field_146289_q.field_78288_b : fr.field_78288_b;
        // The clip is at least 10 pixels high, so scaled text keeps its descenders.
        int clipH = Math.max(10, Math.round((baseH + 2) * fontScale));

        // The scissor is enabled here and disabled at the end, so every return path between must
        // pass through that disable call.
        GL11.glEnable(GL11.GL_SCISSOR_TEST);
        applyGuiScissor(x, y - 1, maxWidth, clipH);

        if (scaledW <= maxWidth) {
            drawFancyScaledText(clean, x, y, getDefaultNewsHeaderPalette(selected, hovered), hovered ? 0.12f : 0.08f, selected ? 0.04f : 0.03f, hovered ? 0.08f : 0.05f, animTick, fontScale, true);
        } else {
            // Text wider than the slot: scroll repeated copies across the clipped area
            int gap = Math.max(12, Math.round(18f * fontScale));
            int loopW = scaledW + gap;
            // The modulo wraps the shift, so the copies scroll endlessly without a jump.
            int shift = (int)((animTick * 0.85f) % loopW);
            for (int drawX = x - shift; drawX < x + maxWidth; drawX += loopW) {
                drawFancyScaledText(clean, drawX, y, getDefaultNewsHeaderPalette(selected, hovered), hovered ? 0.12f : 0.08f, selected ? 0.04f : 0.03f, hovered ? 0.08f : 0.05f, animTick, fontScale, true);
            }
        }

        GL11.glDisable(GL11.GL_SCISSOR_TEST);
    }

    /**
     * Reads display.Lore as a list of strings. The numbers 10, 9 and 8 are the NBT type ids for
     * compound, list and string. Missing tags or errors give an empty list.
     */
    private List<String> getItemInfoLoreLines(ItemStack stack) {
        List<String> out = new ArrayList<String>();
        if (stack == null) return out;
        try {
            // The type check protects against a display tag of another type, which would otherwise
            // throw.
            if (stack.func_77942_o() && stack.func_77978_p() != null && stack.func_77978_p().func_150297_b("display", 10)) {
                NBTTagCompound display = stack.func_77978_p().func_74775_l("display");
                if (display != null && display.func_150297_b("Lore", 9)) {
                    // Empty lore lines are skipped, so callers only see text.
                    NBTTagList lore = display.func_150295_c("Lore", 8);
                    for (int i = 0; i < lore.func_74745_c(); i++) {
                        String line = lore.func_150307_f(i);
                        if (line != null && line.length() > 0) out.add(line);
                    }
                }
            }
        } catch (Throwable ignored) {}
        return out;
    }

    /**
     * Returns the NBT tag's String.valueOf text, or empty when the stack has no tag. The regex
     * readers below search this text.
     */
    private String getItemInfoNbtDump(ItemStack stack) {
        if (stack == null) return "";
        try {
            if (!stack.func_77942_o() || stack.func_77978_p() == null) return "";
            // The dump keeps the quotes and separators of the tag's text form, which the
            // key-and-value regexes depend on.
            return String.valueOf(stack.func_77978_p());
        } catch (Throwable ignored) {}
        return "";
    }

    /**
     * Combines the cleaned lore lines with every quoted string of 2 to 96 characters in the NBT
     * text, without duplicates and in first-seen order. The NBT scan stops once the list reaches
     * 96. The rarity, combine, reroll, evolve and orb readers all scan this list.
     */
    private List<String> getItemInfoSearchLines(ItemStack stack) {
        List<String> out = new ArrayList<String>();
        List<String> lore = getItemInfoLoreLines(stack);
        for (int i = 0; i < lore.size(); i++) {
            String line = cleanPreviewName(String.valueOf(lore.get(i)));
            if (line.length() > 0 && !out.contains(line)) out.add(line);
        }
        String dump = getItemInfoNbtDump(stack);
        if (dump.length() > 0) {
            // Collect quoted string values from the NBT dump
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("\"([^\"]{2,96})\"").matcher(dump);
            while (m.find()) {
                String line = cleanPreviewName(m.group(1));
                if (line.length() > 0 && !out.contains(line)) out.add(line);
                // The cap bounds the work when the NBT contains many strings; lore lines added
                // before the scan are not limited by it.
                if (out.size() >= 96) break;
            }
        }
        return out;
    }

    /**
     * Returns the first match's group 1 as an int. It gives -1 when there is no match, the text is
     * empty, or the value does not parse, so callers can tell a missing value from 0.
     */
    private int findItemInfoIntByRegex(String text, String regex) {
        if (text == null || text.length() == 0) return -1;
        try {
            java.util.regex.Matcher m = java.util.regex.Pattern.compile(regex, java.util.regex.Pattern.CASE_INSENSITIVE).matcher(text);
            if (m.find()) return Integer.parseInt(m.group(1));
        } catch (Throwable ignored) {}
        return -1;
    }

    /**
     * Same as the int reader but returns the captured text, or empty.
     */
    private String findItemInfoStringByRegex(String text, String regex) {
        if (text == null || text.length() == 0) return "";
        try {
            java.util.regex.Matcher m = java.util.regex.Pattern.compile(regex, java.util.regex.Pattern.CASE_INSENSITIVE).matcher(text);
            if (m.find()) return m.group(1);
        } catch (Throwable ignored) {}
        return "";
    }

    /**
     * Strips codes and tags, lowercases, keeps letters, underscores, plus signs, dashes and
     * spaces, then removes the spaces and dashes. Example: §6Pseudo-Black becomes pseudoblack,
     * which maps to pseudo_black. Only the listed rarities survive; anything else gives empty.
     */
    private String normalizeItemRarityKey(String raw) {
        if (raw == null) return "";
        raw = stripMcColors(raw);
        raw = stripHexTags(raw);
        raw = raw.toLowerCase();
        // Digits and punctuation are dropped here, so a value such as rare1 becomes rare.
        raw = raw.replaceAll("[^a-z_+\\- ]+", "");
        raw = raw.replaceAll("\\s+", "");
        // Dashes are removed after the character filter, which is why both e-tech and etech end up
        // as etech.
        raw = raw.replace("-", "");
        if ("etech".equals(raw) || "etechmod".equals(raw)) return "etech";
        if ("effervescentplus".equals(raw) || "effervescent+".equals(raw) || "effervescent_".equals(raw)) return "effervescent+";
        if ("pseudoblack".equals(raw) || "pseudo_black".equals(raw)) return "pseudo_black";
        if ("common".equals(raw) || "uncommon".equals(raw) || "rare".equals(raw) || "epic".equals(raw)
                || "legendary".equals(raw) || "pearlescent".equals(raw) || "seraph".equals(raw)
                || "glitch".equals(raw) || "effervescent".equals(raw) || "black".equals(raw)) return raw;
        return "";
    }

    /**
     * Tries, in order: a rarity.key value in the NBT text, then a bare rarity value, then a
     * bracketed tag in the search lines, then any known rarity name inside a line. The first
     * non-empty normalized result wins.
     */
    private String getItemRarityKeyForInfo(ItemStack stack) {
        if (stack == null) return "";
        String dump = getItemInfoNbtDump(stack);
        // The optional quote in the pattern lets it match both quoted and bare values in the NBT
        // text.
        String key = normalizeItemRarityKey(findItemInfoStringByRegex(dump, "rarity\\.key\\s*[:=]\\s*\\\"?([a-z_+\\- ]+)"));
        // The anchor before rarity keeps keys that merely end in rarity, such as xrarity, from
        // matching.
        if (key.length() == 0) key = normalizeItemRarityKey(findItemInfoStringByRegex(dump, "(?:^|[,\\{ ])rarity\\s*[:=]\\s*\\\"?([a-z_+\\- ]+)"));
        if (key.length() > 0) return key;

        List<String> lines = getItemInfoSearchLines(stack);
        for (int i = 0; i < lines.size(); i++) {
            String line = String.valueOf(lines.get(i));
            // Matches [Rarity: epic] as well as a bare [epic] in a line.
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("\\[(?:\\s*rarity\\s*:\\s*)?([a-z_+\\- ]+)\\]", java.util.regex.Pattern.CASE_INSENSITIVE).matcher(line);
            if (m.find()) {
                key = normalizeItemRarityKey(m.group(1));
                if (key.length() > 0) return key;
            }
        }

        // Fall back to searching for rarity names, most specific first
        String[] known = new String[]{"pseudo_black", "black", "effervescent+", "effervescent", "glitch", "seraph", "pearlescent", "legendary", "epic", "etech", "rare", "uncommon", "common"};
        for (int i = 0; i < lines.size(); i++) {
            String lower = String.valueOf(lines.get(i)).toLowerCase();
            for (int j = 0; j < known.length; j++) {
                String k = known[j];
                String loose = k.replace("_", " ");
                // Both the underscore form and the spaced form are searched, so pseudo black in
                // lore matches pseudo_black. Since uncommon is checked before common, a line with
                // uncommon is not read as common.
                if (lower.indexOf(loose) >= 0 || lower.indexOf(k) >= 0) return k;
            }
        }
        return "";
    }

    /**
     * Known keys get fixed spellings. Any other non-empty key only has its first letter
     * capitalized, although normalization lets only known keys through.
     */
    private String formatItemRarityLabel(String key) {
        key = normalizeItemRarityKey(key);
        if (key.length() == 0) return "Unknown";
        if ("etech".equals(key)) return "E-Tech";
        if ("pseudo_black".equals(key)) return "Pseudo Black";
        if ("effervescent+".equals(key)) return "Effervescent+";
        if ("pearlescent".equals(key)) return "Pearlescent";
        if ("legendary".equals(key)) return "Legendary";
        if ("uncommon".equals(key)) return "Uncommon";
        if ("common".equals(key)) return "Common";
        if ("rare".equals(key)) return "Rare";
        if ("epic".equals(key)) return "Epic";
        if ("seraph".equals(key)) return "Seraph";
        if ("glitch".equals(key)) return "Glitch";
        if ("effervescent".equals(key)) return "Effervescent";
        if ("black".equals(key)) return "Black";
        // charAt(0) is safe here, because an empty key already returned Unknown above.
        return Character.toUpperCase(key.charAt(0)) + key.substring(1);
    }

    /**
     * An unknown rarity gives white.
     */
    private int getItemRarityColor(String key) {
        key = normalizeItemRarityKey(key);
        if ("common".equals(key)) return 0xDADADA;
        if ("uncommon".equals(key)) return 0x55FF55;
        if ("rare".equals(key)) return 0xB68CFF;
        if ("etech".equals(key)) return 0xFF66CF;
        if ("epic".equals(key)) return 0x55C8FF;
        if ("legendary".equals(key)) return 0xFFF176;
        if ("pearlescent".equals(key)) return 0x66FFF2;
        if ("seraph".equals(key)) return 0xFF98DD;
        if ("glitch".equals(key)) return 0xFFD1EA;
        if ("effervescent".equals(key) || "effervescent+".equals(key)) return 0xD8FFFF;
        if ("black".equals(key) || "pseudo_black".equals(key)) return 0xD0D0D0;
        return 0xFFFFFF;
    }

    /**
     * An unknown rarity returns PAL_BTN_TOGGLE_ALT, the same palette button 403 uses when no item
     * is held.
     */
    private int[] getItemRarityPalette(String key) {
        key = normalizeItemRarityKey(key);
        if ("common".equals(key)) return new int[]{0xFFFFFF, 0xE0E0E0, 0xBDBDBD};
        if ("uncommon".equals(key)) return new int[]{0xD8FFD8, 0x78FF78, 0x1BCF54};
        if ("rare".equals(key)) return new int[]{0xF0E5FF, 0xBE96FF, 0x8A58FF};
        if ("etech".equals(key)) return new int[]{0xFFF0FB, 0xFF85DA, 0xFF36AE};
        if ("epic".equals(key)) return new int[]{0xE6FAFF, 0x7ADBFF, 0x35B4FF};
        if ("legendary".equals(key)) return new int[]{0xFFF9D9, 0xFFD766, 0xFFB12B};
        if ("pearlescent".equals(key)) return new int[]{0xF0FFFF, 0x95FFF4, 0x46E4D7};
        if ("seraph".equals(key)) return new int[]{0xFFF5FD, 0xFFB3E6, 0xFF6EC5};
        if ("glitch".equals(key)) return new int[]{0xFFF4FB, 0xFFD4EC, 0xFF8EE3};
        if ("effervescent".equals(key) || "effervescent+".equals(key)) return new int[]{0xF4FFFF, 0xC5F9FF, 0x78EAFF};
        if ("black".equals(key) || "pseudo_black".equals(key)) return new int[]{0xF8F8F8, 0xBEBEBE, 0x6C6C6C};
        // This is the shared array itself, not a copy, so callers must not modify it.
        return PAL_BTN_TOGGLE_ALT;
    }

    /**
     * Takes the larger of the combine_count value in the NBT text and any current value from a
     * Combine: a/b line. A missing or negative result gives 0.
     */
    private int getItemCombineCountForInfo(ItemStack stack) {
        String dump = getItemInfoNbtDump(stack);
        int value = findItemInfoIntByRegex(dump, "combine_count\\s*[:=]\\s*(-?\\d+)");
        List<String> lines = getItemInfoSearchLines(stack);
        for (int i = 0; i < lines.size(); i++) {
            String line = String.valueOf(lines.get(i));
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("combine\\s*:\\s*(\\d+)\\s*/\\s*(\\d+)", java.util.regex.Pattern.CASE_INSENSITIVE).matcher(line);
            if (m.find()) {
                int current = Integer.parseInt(m.group(1));
                // A line value only raises the count, so NBT and lore that disagree show the
                // larger number.
                if (current > value) value = current;
            }
        }
        return value < 0 ? 0 : value;
    }

    /**
     * The cap is the largest b from any Combine: a/b in the NBT text or the lines. It is -1 when
     * there is none, which buildInfoRows then shows as a bare count.
     */
    private int getItemCombineCapForInfo(ItemStack stack) {
        String dump = getItemInfoNbtDump(stack);
        int cap = -1;
        java.util.regex.Matcher dm = java.util.regex.Pattern.compile("combine\\s*:\\s*(\\d+)\\s*/\\s*(\\d+)", java.util.regex.Pattern.CASE_INSENSITIVE).matcher(dump);
        while (dm.find()) {
            int value = Integer.parseInt(dm.group(2));
            if (value > cap) cap = value;
        }
        List<String> lines = getItemInfoSearchLines(stack);
        for (int i = 0; i < lines.size(); i++) {
            String line = String.valueOf(lines.get(i));
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("combine\\s*:\\s*(\\d+)\\s*/\\s*(\\d+)", java.util.regex.Pattern.CASE_INSENSITIVE).matcher(line);
            if (m.find()) {
                int value = Integer.parseInt(m.group(2));
                if (value > cap) cap = value;
            }
        }
        return cap;
    }

    /**
     * The count is the largest of reroll_count, glitch.rerolls and any Rerolls: n or Rerolls: n/m
     * found in the NBT text or the lines. A missing or negative result gives 0.
     */
    private int getItemRerollCountForInfo(ItemStack stack) {
        String dump = getItemInfoNbtDump(stack);
        int best = -1;
        int v = findItemInfoIntByRegex(dump, "reroll_count\\s*[:=]\\s*(-?\\d+)");
        if (v > best) best = v;
        v = findItemInfoIntByRegex(dump, "glitch\\.rerolls\\s*[:=]\\s*(-?\\d+)");
        if (v > best) best = v;
        // The /m part is optional here, so a bare Rerolls: n still counts toward the current
        // value.
        java.util.regex.Matcher dm = java.util.regex.Pattern.compile("rerolls\\s*:\\s*(\\d+)\\s*(?:/\\s*(\\d+))?", java.util.regex.Pattern.CASE_INSENSITIVE).matcher(dump);
        while (dm.find()) {
            int current = Integer.parseInt(dm.group(1));
            if (current > best) best = current;
        }
        List<String> lines = getItemInfoSearchLines(stack);
        for (int i = 0; i < lines.size(); i++) {
            String line = String.valueOf(lines.get(i));
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("rerolls\\s*:\\s*(\\d+)\\s*(?:/\\s*(\\d+))?", java.util.regex.Pattern.CASE_INSENSITIVE).matcher(line);
            if (m.find()) {
                int current = Integer.parseInt(m.group(1));
                if (current > best) best = current;
            }
        }
        return best < 0 ? 0 : best;
    }

    /**
     * Takes the largest m from any Rerolls: n/m form; -1 means no maximum is known, and the label
     * then shows the count alone.
     */
    private int getItemRerollMaxForInfo(ItemStack stack) {
        String dump = getItemInfoNbtDump(stack);
        int cap = -1;
        java.util.regex.Matcher dm = java.util.regex.Pattern.compile("rerolls\\s*:\\s*(\\d+)\\s*/\\s*(\\d+)", java.util.regex.Pattern.CASE_INSENSITIVE).matcher(dump);
        while (dm.find()) {
            int max = Integer.parseInt(dm.group(2));
            if (max > cap) cap = max;
        }
        List<String> lines = getItemInfoSearchLines(stack);
        for (int i = 0; i < lines.size(); i++) {
            String line = String.valueOf(lines.get(i));
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("rerolls\\s*:\\s*(\\d+)\\s*/\\s*(\\d+)", java.util.regex.Pattern.CASE_INSENSITIVE).matcher(line);
            if (m.find()) {
                int max = Integer.parseInt(m.group(2));
                if (max > cap) cap = max;
            }
        }
        return cap;
    }

    /**
     * Takes the largest n found in Evolved: Tier n in the NBT text or the lines. It gives 0 when
     * there is none, which the row shows as No.
     */
    private int getItemEvolvedTierForInfo(ItemStack stack) {
        String dump = getItemInfoNbtDump(stack);
        int best = findItemInfoIntByRegex(dump, "evolved\\s*:\\s*tier\\s*(\\d+)");
        List<String> lines = getItemInfoSearchLines(stack);
        for (int i = 0; i < lines.size(); i++) {
            String line = String.valueOf(lines.get(i));
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("evolved\\s*:\\s*tier\\s*(\\d+)", java.util.regex.Pattern.CASE_INSENSITIVE).matcher(line);
            if (m.find()) {
                int current = Integer.parseInt(m.group(1));
                if (current > best) best = current;
            }
        }
        return best < 0 ? 0 : best;
    }

    /**
     * Lists up to two orb labels with [A] and [E] markers and +n for the rest. With no entries it
     * falls back to the filled socket count. Example: three entries give Inferno, Frost [A] +1.
     */
    private String getItemOrbSummaryForInfo(ItemStack stack) {
        List<OrbPreviewEntry> entries = getOrbPreviewEntries(stack);
        if (entries.isEmpty()) {
            int filled = safeFilled(stack);
            return filled > 0 ? "Socketed (" + filled + ")" : "None";
        }
        StringBuilder sb = new StringBuilder();
        int shown = Math.min(entries.size(), 2);
        for (int i = 0; i < shown; i++) {
            OrbPreviewEntry entry = entries.get(i);
            if (i > 0) sb.append(", ");
            sb.append(entry.label);
            if (entry.animated) sb.append(" [A]");
            if (entry.evolved) sb.append(" [E]");
        }
        // getOrbPreviewEntries stops at three, so the suffix is at most +1.
        if (entries.size() > shown) sb.append(" +").append(entries.size() - shown);
        return sb.toString();
    }

    /**
     * For each filled socket, asks HexSocketAPI for the gem and its key, using
     * copySocketedGemForReturn as a second try. The label comes from the gem's custom name, or
     * else from the key. It stops at three entries. Only with no filled sockets does it guess up
     * to three gem names from search lines containing a gem word.
     */
    private List<OrbPreviewEntry> getOrbPreviewEntries(ItemStack stack) {
        List<OrbPreviewEntry> out = new ArrayList<OrbPreviewEntry>();
        if (stack == null) return out;

        int filledSockets = safeFilled(stack);
        for (int i = 0; i < filledSockets; i++) {
            ItemStack gem = null;
            String key = "";
            // Each API call has its own try, so a failed gem lookup does not lose the key and the
            // other way round.
            try { gem = HexSocketAPI.getGemAt(stack, i); } catch (Throwable ignored) {}
            try { key = HexSocketAPI.getGemKeyAt(stack, i); } catch (Throwable ignored) {}
            // The second try only runs when getGemAt gave nothing.
            if (gem == null) {
                try { gem = HexSocketAPI.copySocketedGemForReturn(stack, i); } catch (Throwable ignored) {}
            }
            // When the API gives no key, the gem's own NBT is checked, HexGemKey first and then
            // GemKey.
            if ((key == null || key.length() == 0) && gem != null && gem.func_77942_o() && gem.func_77978_p() != null) {
                try {
                    NBTTagCompound tg = gem.func_77978_p();
                    if (tg.func_150297_b("HexGemKey", 8)) key = tg.func_74779_i("HexGemKey");
                    else if (tg.func_150297_b("GemKey", 8)) key = tg.func_74779_i("GemKey");
                } catch (Throwable ignored) {}
            }

            String label = null;
            if (gem != null) {
                // The display name is used only when func_82837_s returns true for the gem;
                // otherwise the label is built from the key.
                try { if (gem.func_82837_s()) label = cleanPreviewName(gem.func_82833_r()); } catch (Throwable ignored) {}
            }
            // A blank key still gets a label, because prettyGemNameForInfo returns Unknown for
            // empty input.
            if (label == null || label.trim().length() == 0) label = prettyGemNameForInfo(key);
            String effectLabel = getGemEffectLabelForInfo(gem);
            // The effect suffix reads, for example, Void Orb (Abyssal) when the gem carries one of
            // the three effect tags.
            if (effectLabel.length() > 0) label = label + " (" + effectLabel + ")";
            boolean animated = isAnimatedGemForInfo(gem, key);
            boolean evolved = isEvolvedGemForInfo(gem);
            out.add(new OrbPreviewEntry(gem, label, animated, evolved));
            // Socket entries are never mixed with the guessed names below.
            if (out.size() >= 3) return out;
        }

        // Every filled socket adds an entry, so this returns whenever at least one socket is
        // filled.
        if (!out.isEmpty()) return out;

        // No socket data: guess gem names from lore/NBT text lines
        String[] tokens = new String[]{"inferno", "frost", "solar", "nature", "aether", "energized", "fractured", "chaotic", "darkfire", "dark fire", "light", "void", "swirly", "rainbow", "blackflame", "cinder", "soot", "ashen", "ember", "shadowflame", "orb", "gem", "pill"};
        List<String> lines = getItemInfoSearchLines(stack);
        LinkedHashSet<String> found = new LinkedHashSet<String>();
        for (int i = 0; i < lines.size(); i++) {
            String raw = String.valueOf(lines.get(i));
            String clean = cleanPreviewName(raw);
            if (clean.length() == 0) continue;
            String lower = clean.toLowerCase();
            // Lines that read as stats, rarity or feed words are skipped, so they are not mistaken
            // for gem names.
            if (lower.indexOf("open sockets") >= 0 || lower.indexOf("filled sockets") >= 0 || lower.indexOf("max sockets") >= 0
                    || lower.indexOf("combine:") >= 0 || lower.indexOf("rerolls:") >= 0 || lower.indexOf("evolved:") >= 0
                    || lower.indexOf("held item") >= 0 || lower.indexOf("stack size") >= 0 || lower.indexOf("type:") >= 0
                    || lower.indexOf("rarity") >= 0 || lower.indexOf("news") >= 0 || lower.indexOf("notice") >= 0
                    || lower.indexOf("activity") >= 0) continue;
            boolean ok = false;
            for (int j = 0; j < tokens.length; j++) {
                if (lower.indexOf(tokens[j]) >= 0) { ok = true; break; }
            }
            if (!ok) continue;
            // The guessed name goes through the same prettifier as socket keys, and LinkedHashSet
            // drops repeated names.
            found.add(prettyGemNameForInfo(clean));
            if (found.size() >= 3) break;
        }
        for (String label : found) out.add(new OrbPreviewEntry(null, label, false, false));
        return out;
    }


    /**
     * Turns a texture-like key into a title: the last path segment, without .png or the orb_gem_
     * and pill_ prefixes, with size and number suffixes removed, underscores turned into spaces,
     * camel case split and each word capitalized. Example: gems/orb_gem_dark_fire_32x32.png
     * becomes Dark Fire.
     */
    private String prettyGemNameForInfo(String key) {
        if (key == null) return "Unknown";
        String s = stripMcColors(stripHexTags(String.valueOf(key)));
        int slash = s.lastIndexOf('/');
        if (slash >= 0 && slash + 1 < s.length()) s = s.substring(slash + 1);
        if (s.endsWith(".png")) s = s.substring(0, s.length() - 4);
        if (s.startsWith("orb_gem_")) s = s.substring("orb_gem_".length());
        if (s.startsWith("pill_")) s = s.substring("pill_".length());
        // Suffixes are removed in a fixed order: a size, then a trailing number, then the
        // animation forms.
        s = s.replaceAll("_\\d+x\\d+$", "");
        s = s.replaceAll("_\\d+$", "");
        s = s.replaceAll("_anim_[^_]+_\\d+x\\d+$", "");
        s = s.replaceAll("_anim_[^_]+$", "");
        s = s.replace('_', ' ');
        // Camel case is split after the underscores have been replaced, so darkFire and dark_fire
        // both become Dark Fire.
        s = s.replaceAll("([a-z])([A-Z])", "$1 $2");
        s = s.replaceAll("\\s+", " ").trim();
        if (s.length() == 0) return "Unknown";
        String[] parts = s.split(" ");
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < parts.length; i++) {
            String p = parts[i];
            if (p.length() == 0) continue;
            if (out.length() > 0) out.append(' ');
            out.append(Character.toUpperCase(p.charAt(0)));
            if (p.length() > 1) out.append(p.substring(1));
        }
        return out.toString();
    }

    /**
     * A gem counts as animated when _anim_ appears in the key or in either NBT key tag; the test
     * is case-insensitive.
     */
    private boolean isAnimatedGemForInfo(ItemStack gem, String key) {
        if (key != null && key.toLowerCase().indexOf("_anim_") >= 0) return true;
        if (gem == null) return false;
        try {
            if (!gem.func_77942_o() || gem.func_77978_p() == null) return false;
            NBTTagCompound tg = gem.func_77978_p();
            if (tg.func_150297_b("HexGemKey", 8) && tg.func_74779_i("HexGemKey").toLowerCase().indexOf("_anim_") >= 0) return true;
            return tg.func_150297_b("GemKey", 8) && tg.func_74779_i("GemKey").toLowerCase().indexOf("_anim_") >= 0;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * A gem counts as evolved through the HexEvolved flag, a HexGemSource of evolved, or any lore
     * line mentioning evolved. A null gem is never evolved.
     */
    private boolean isEvolvedGemForInfo(ItemStack gem) {
        if (gem == null) return false;
        try {
            if (gem.func_77942_o() && gem.func_77978_p() != null) {
                NBTTagCompound tg = gem.func_77978_p();
                if (tg.func_74764_b("HexEvolved") && tg.func_74767_n("HexEvolved")) return true;
                if (tg.func_150297_b("HexGemSource", 8) && "evolved".equalsIgnoreCase(tg.func_74779_i("HexGemSource"))) return true;
            }
        } catch (Throwable ignored) {}
        // The lore check runs even when the NBT checks threw, because it sits outside the try.
        List<String> lore = getItemInfoLoreLines(gem);
        for (int i = 0; i < lore.size(); i++) {
            String line = cleanPreviewName(String.valueOf(lore.get(i))).toLowerCase();
            if (line.indexOf("evolved") >= 0) return true;
        }
        return false;
    }

    /**
     * Returns the first of HexLightType, HexVoidType and HexDarkFireType that is present, cleaned
     * of codes and tags, or empty.
     */
    private String getGemEffectLabelForInfo(ItemStack gem) {
        if (gem == null || !gem.func_77942_o() || gem.func_77978_p() == null) return "";
        try {
            NBTTagCompound tg = gem.func_77978_p();
            if (tg.func_150297_b("HexLightType", 8)) return cleanPreviewName(tg.func_74779_i("HexLightType"));
            if (tg.func_150297_b("HexVoidType", 8)) return cleanPreviewName(tg.func_74779_i("HexVoidType"));
            if (tg.func_150297_b("HexDarkFireType", 8)) return cleanPreviewName(tg.func_74779_i("HexDarkFireType"));
        } catch (Throwable ignored) {}
        return "";
    }

    /**
     * Draws up to three icons 16 pixels apart. A missing stack draws a boxed question mark, and
     * the animated and evolved flags add one-pixel bars below the icon.
     */
    private void drawOrbPreviewIcons(List<OrbPreviewEntry> entries, int startX, int y) {
        if (entries == null || entries.isEmpty()) return;
        for (int i = 0; i < entries.size() && i < 3; i++) {
            OrbPreviewEntry entry = entries.get(i);
            int iconX = startX + (i * 16);
            if (entry.iconStack != null) drawItem(entry.iconStack, iconX, y);
            else {
                func_73733_a(iconX, y, iconX + 12, y + 12, 0xA0344A60, 0xA0203242);
                drawScaledText("?", iconX + 4, y + 3, 0xDDF6FF, 0.7f, true);
            }
            if (entry.animated) func_73733_a(iconX, y + 13, iconX + 12, y + 14, 0xA048F6FF, 0xA01CC6FF);
            if (entry.evolved) func_73733_a(iconX, y + 14, iconX + 12, y + 15, 0xA0FFF1A0, 0xA0F6C53C);
        }
    }

    /**
     * The label is drawn at full size with a shadow; the value is drawn at 0.80 scale and trimmed
     * to fit valueMaxWidth after scaling.
     */
    private void drawItemInfoLabelValue(int labelX, int valueX, int y, String label, String value, int valueColor, int valueMaxWidth) {
        field_146289_q.func_78261_a(label, labelX, y, 0xFFFFFF);
        drawScaledText(trimToWidthScaled(value, valueMaxWidth, 0.80F), valueX, y + 1, valueColor, 0.80F, true);
    }

    /**
     * Removes characters from the end until the text plus ... fits, measured with field_146289_q.
     * If nothing fits, the result is just ....
     */
    private String trimToWidth(String s, int maxWidth) {
        if (s == null) return "";
        if (field_146289_q.func_78256_a(s) <= maxWidth) return s;
        String ell = "...";
        while (!s.isEmpty() && field_146289_q.func_78256_a(s + ell) > maxWidth) s = s.substring(0, s.length() - 1);
        return s + ell;
    }

    /**
     * Converts a scaled width budget into raw pixels. Example: 92 at 0.80 scale allows floor(115)
     * = 115 raw pixels.
     */
    private String trimToWidthScaled(String s, int maxWidth, float scale) {
        if (scale <= 0.0F) return trimToWidth(s, maxWidth);
        int rawWidth = Math.max(1, (int) Math.floor(maxWidth / scale));
        return trimToWidth(s, rawWidth);
    }

    /**
     * When the screen font is a HexFontRenderer, returns its getVanillaDelegate result for plain
     * text, or the screen font itself if that is null or any other font is in use.
     */
    private FontRenderer getHubFastFontRenderer() {
        FontRenderer fr = field_146289_q;
        if (fr == null) return fr;
        try {
            if (fr instanceof HexFontRenderer) {
                FontRenderer vanilla = ((HexFontRenderer) fr).getVanillaDelegate();
                return vanilla == null ? fr : vanilla;
            }
        } catch (Throwable ignored) {}
        return fr;
    }

    /**
     * Text with codes or tags goes to the full screen font, and plain text goes to the fast one.
     */
    private FontRenderer getHubFontRendererForText(String text) {
        return (text != null && hasExplicitStyledText(text)) ? field_146289_q : getHubFastFontRenderer();
    }

    /**
     * Scales the matrix and divides the coordinates by the scale, so the text lands at (x, y) in
     * screen units. Example: x = 100 at 0.8 draws at 125 in scaled space.
     */
    private void drawScaledText(String text, int x, int y, int color, float scale, boolean shadow) {
        if (text == null || text.isEmpty()) return;
        GL11.glPushMatrix();
        GL11.glScalef(scale, scale, 1.0F);
        float inv = 1.0F / scale;
        // Rounding to whole scaled units can shift the text by up to half a scaled pixel.
        int drawX = Math.round(x * inv);
        int drawY = Math.round(y * inv);
        FontRenderer fr = getHubFontRendererForText(text);
        if (fr == null) {
            GL11.glPopMatrix();
            return;
        }
        // The shadow flag chooses func_78261_a, and otherwise func_78276_b is used.
        if (shadow) fr.func_78261_a(text, drawX, drawY, color);
        else fr.func_78276_b(text, drawX, drawY, color);
        GL11.glPopMatrix();
    }

    /**
     * Draws one line inside a scissor box. Text that fits is drawn once; otherwise copies repeat
     * with a gap of at least 12 pixels and slide left by 0.85 units per tick.
     */
    private void drawMarqueeScaledText(String text, int x, int y, int maxWidth, int color, float scale, boolean shadow, float tick, boolean cleanMarkup) {
        if (text == null || text.length() == 0 || maxWidth <= 2) return;

        String drawText = cleanMarkup ? cleanPreviewName(text) : text;
        if (drawText == null || drawText.length() == 0) return;

        int rawTextW = field_146289_q.func_78256_a(drawText);
        int scaledTextW = Math.max(1, Math.round(rawTextW * scale));
        // The clip height is at least 10 pixels, with 2 extra font rows before scaling.
        int clipH = Math.max(10, Math.round((field_146289_q.field_78288_b + 2) * scale));

        GL11.glEnable(GL11.GL_SCISSOR_TEST);
        applyGuiScissor(x, y - 1, maxWidth, clipH);
        // Width is measured with field_146289_q even when drawScaledText later picks the fast
        // font.
        if (scaledTextW <= maxWidth) {
            drawScaledText(drawText, x, y, color, scale, shadow);
        } else {
            int gap = Math.max(12, Math.round(16.0F * scale));
            int cycle = scaledTextW + gap;
            // Example: a 200-pixel title at 0.78 scale gives a cycle of 156 + 12 = 168, and tick
            // 300 offsets it 255 % 168 = 87 pixels.
            int offset = (int) ((tick * 0.85F) % cycle);
            for (int drawX = x - offset; drawX < x + maxWidth; drawX += cycle) {
                drawScaledText(drawText, drawX, y, color, scale, shadow);
            }
        }
        GL11.glDisable(GL11.GL_SCISSOR_TEST);
    }

    /**
     * Scales and re-anchors like drawScaledText, then colors each letter through drawFancyText. A
     * scale of 0 or below is treated as 1.
     */
    private void drawFancyScaledText(String text, int x, int y, int[] palette, float scrollSpeed, float pulseAmp, float pulseSpeed, float tick, float scale, boolean shadow) {
        if (text == null || text.length() == 0) return;
        if (scale <= 0.0F) scale = 1.0F;
        GL11.glPushMatrix();
        GL11.glScalef(scale, scale, 1.0F);
        float inv = 1.0F / scale;
        int drawX = Math.round(x * inv);
        int drawY = Math.round(y * inv);
        drawFancyText(text, drawX, drawY, palette, scrollSpeed, pulseAmp, pulseSpeed, tick, shadow);
        GL11.glPopMatrix();
    }

    /**
     * Centers on centerX using the text width at this scale.
     */
    private void drawCenteredFancyScaledText(String text, int centerX, int y, int[] palette, float scrollSpeed, float pulseAmp, float pulseSpeed, float tick, float scale, boolean shadow) {
        if (text == null || text.length() == 0) return;
        int scaledWidth = Math.round(field_146289_q.func_78256_a(text) * scale);
        int drawX = centerX - (scaledWidth / 2);
        drawFancyScaledText(text, drawX, y, palette, scrollSpeed, pulseAmp, pulseSpeed, tick, scale, shadow);
    }

    private void drawNyanCatArea(int x, int y, int w, int h, float tick) {
        drawAnimatedNyanCat(x, y, w, h, tick);
    }

    /**
     * The frame advances every 70 units of func_71386_F (16 frames), and the sprite slides right
     * one pixel per 32 units across w plus its own width, entering from the left edge. Example: w
     * = 96 gives 138 positions per pass.
     */
    private void drawAnimatedNyanCat(int x, int y, int w, int h, float tick) {
        int frameCount = 16;
        int frameW = 42;
        int frameH = 28;
        long now = Minecraft.func_71386_F();
        // Example: a func_71386_F value of 1000 gives frame 1000 / 70 = 14.
        int frame = (int) ((now / 70L) % frameCount);
        int drawW = frameW;
        int drawH = frameH;
        int laneY = y + Math.max(0, (h - drawH) / 2);
        int travel = w + drawW;
        // The phase runs from 0 to travel - 1, so drawX goes from x - 42 to x + 95 and wraps back.
        int phase = (int) ((now / 32L) % travel);
        int drawX = x - drawW + phase;
        // Nothing is drawn while the sprite is fully outside the lane, at the start and end of
        // each pass.
        if (drawX + drawW <= x || drawX >= x + w) return;
        // The strip holds all frames side by side, so U spans frameW * frameCount pixels.
        float texW = frameW * frameCount;
        float u0 = (frame * frameW) / texW;
        float u1 = ((frame + 1) * frameW) / texW;
        int clipX0 = Math.max(drawX, x);
        int clipX1 = Math.min(drawX + drawW, x + w);
        int visibleW = clipX1 - clipX0;
        if (visibleW <= 0) return;
        // The quad is clipped by hand: only the visible columns are drawn, with U shortened in the
        // same proportion. Example: drawX = x - 10 shows 32 columns, starting 10/42 of the way
        // into the frame.
        float du = (u1 - u0) * ((float) visibleW / drawW);
        float clipU0 = u0 + (u1 - u0) * ((float) (clipX0 - drawX) / drawW);
        float clipU1 = clipU0 + du;
        GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
        field_146297_k.func_110434_K().func_110577_a(TEX_NYAN_STRIP);
        Tessellator t = Tessellator.field_78398_a;
        t.func_78382_b();
        // V runs from 1 at the bottom to 0 at the top, so every frame uses the full height of the
        // strip.
        t.func_78374_a((double) clipX0, (double) (laneY + drawH), (double) this.field_73735_i, (double) clipU0, 1.0D);
        t.func_78374_a((double) (clipX0 + visibleW), (double) (laneY + drawH), (double) this.field_73735_i, (double) clipU1, 1.0D);
        t.func_78374_a((double) (clipX0 + visibleW), (double) laneY, (double) this.field_73735_i, (double) clipU1, 0.0D);
        t.func_78374_a((double) clipX0, (double) laneY, (double) this.field_73735_i, (double) clipU0, 0.0D);
        t.func_78381_a();
    }

    /**
     * Wraps the field_146296_j.func_82406_b item draw between RenderHelper calls and turns depth
     * testing on just for the item, then off again for the flat GUI drawing that follows.
     */
    private void drawItem(ItemStack stack, int x, int y) {
        if (stack == null) return;
        RenderHelper.func_74520_c();
        GL11.glEnable(GL11.GL_DEPTH_TEST);
        field_146296_j.func_82406_b(field_146289_q, field_146297_k.func_110434_K(), stack, x, y);
        RenderHelper.func_74518_a();
        GL11.glDisable(GL11.GL_DEPTH_TEST);
    }

    private void drawAmbientOverlay(int x, int y, float tick) {
    }

    private void drawSoftHaze(int x, int y, int w, int h, int centerColor, int edgeColor) {
        if (w <= 0 || h <= 0) return;
        int midY = y + (h / 2);
        func_73733_a(x, y, x + w, midY, edgeColor, centerColor);
        func_73733_a(x, midY, x + w, y + h, centerColor, edgeColor);
        if (w > 8 && h > 4) {
            int inner = softenAlpha(centerColor, 0.70F);
            func_73733_a(x + 4, y + 2, x + w - 4, y + h - 2, inner, edgeColor);
        }
    }

    private void drawTwinkle(int cx, int cy, float tick, float phase, int rgb) {
        float pulse = 0.55F + 0.45F * (0.5F + 0.5F * (float) Math.sin((tick * 0.12F) + phase));
        int main = withAlpha(rgb, 35 + (int) (pulse * 120.0F));
        int soft = withAlpha(rgb, 14 + (int) (pulse * 60.0F));
        func_73734_a(cx - 1, cy, cx + 2, cy + 1, main);
        func_73734_a(cx, cy - 1, cx + 1, cy + 2, main);
        func_73734_a(cx - 2, cy, cx - 1, cy + 1, soft);
        func_73734_a(cx + 2, cy, cx + 3, cy + 1, soft);
        func_73734_a(cx, cy - 2, cx + 1, cy - 1, soft);
        func_73734_a(cx, cy + 2, cx + 1, cy + 3, soft);
    }

    private void drawHalo(int cx, int cy, int radius, int color) {
        if (radius <= 0) return;
        int soft = softenAlpha(color, 0.55F);
        func_73733_a(cx - radius, cy - radius, cx + radius, cy, soft, 0x00000000);
        func_73733_a(cx - radius, cy, cx + radius, cy + radius, 0x00000000, soft);
    }

    private int withAlpha(int rgb, int alpha) {
        if (alpha < 0) alpha = 0;
        if (alpha > 255) alpha = 255;
        return (alpha << 24) | (rgb & 0xFFFFFF);
    }

    private int softenAlpha(int color, float factor) {
        int alpha = (color >>> 24) & 0xFF;
        int rgb = color & 0xFFFFFF;
        return withAlpha(rgb, (int) (alpha * factor));
    }

    /**
     * Stretches the panel texture over the rectangle, adds a header gradient whose colors depend
     * on panelType, and draws the title with that type's palette. Type 1 stops after the header
     * strip, so its title argument is not drawn.
     */
    private void drawPanel(int x, int y, int w, int h, String title, int panelType, float tick) {
        drawTex(TEX_PANEL, x, y, w, h, 256f, 256f);
        int topA = 0x8426B9E4;
        int topB = 0x30124762;
        if (panelType == 1) {
            topA = 0x8C24B6E0; topB = 0x3410445A;
        } else if (panelType == 2) {
            topA = 0x841FAAD2; topB = 0x2C103D50;
        }
        func_73733_a(x + 1, y + 1, x + w - 1, y + 12, topA, topB);
        func_73733_a(x + 2, y + 13, x + w - 2, y + 14, 0x22000000, 0x00000000);
        // The feed panels pass type 1, so their own tab strips occupy the header row.
        if (panelType == 1) return;
        int[] palette = PAL_PREVIEW;
        if (panelType == 1) palette = PAL_NEWS; else if (panelType == 2) palette = PAL_STATUS;
        drawPanelTitle(title, x + 6, y + 3, w - 12, palette, tick);
    }

    /**
     * Maps the top-left w by h pixels of a texW by texH texture onto the rectangle, so U runs from
     * 0 to w / texW. Example: the 368 by 198 background on a 1024 by 512 texture samples U up to
     * 0.359 and V up to 0.387.
     */
    private void drawTex(ResourceLocation tex, int x, int y, int w, int h, float texW, float texH) {
        GL11.glColor4f(1f, 1f, 1f, 1f);
        field_146297_k.func_110434_K().func_110577_a(tex);
        Tessellator t = Tessellator.field_78398_a;
        t.func_78382_b();
        t.func_78374_a((double) x, (double) (y + h), (double) this.field_73735_i, 0.0D, (double) h / texH);
        t.func_78374_a((double) (x + w), (double) (y + h), (double) this.field_73735_i, (double) w / texW, (double) h / texH);
        t.func_78374_a((double) (x + w), (double) y, (double) this.field_73735_i, (double) w / texW, 0.0D);
        t.func_78374_a((double) x, (double) y, (double) this.field_73735_i, 0.0D, 0.0D);
        t.func_78381_a();
    }

    /**
     * A title that fits is drawn once. A longer title scrolls inside a scissor box at 0.6 units
     * per tick, with an 18-pixel gap between copies.
     */
    private void drawPanelTitle(String title, int x, int y, int width, int[] palette, float tick) {
        if (title == null || title.length() == 0 || width <= 4) return;
        int textW = field_146289_q.func_78256_a(title);
        if (textW <= width) {
            drawFancyText(title, x, y, palette, 0.08F, 0.02F, 0.03F, tick, true);
            return;
        }
        GL11.glEnable(GL11.GL_SCISSOR_TEST);
        applyGuiScissor(x, y, width, field_146289_q.field_78288_b + 2);
        int gap = 18;
        int cycle = textW + gap;
        // Example: a 120-pixel title gives a cycle of 138, and tick 250 offsets it 150 % 138 = 12.
        int offset = (int) ((tick * 0.6F) % cycle);
        for (int drawX = x - offset; drawX < x + width; drawX += cycle) {
            drawFancyText(title, drawX, y, palette, 0.08F, 0.02F, 0.03F, tick, true);
        }
        GL11.glDisable(GL11.GL_SCISSOR_TEST);
    }

    /**
     * Plain text goes through the palette marquee, while styled text is drawn in one color by the
     * full font, clipped and scrolled when its cleaned width is too wide for the slot.
     */
    private void drawHeaderSubtitleMarquee(String text, int x, int y, int width, int color, float tick) {
        if (text == null || text.length() == 0 || width <= 4) return;
        if (!hasExplicitStyledText(text)) {
            drawDefaultNewsHeaderMarquee(text, x, y, width, false, false, 1.0F, tick);
            return;
        }
        // The width is measured on the cleaned text, but the styled text is what gets drawn, so
        // markup characters do not add to the width.
        String clean = cleanPreviewName(text);
        int textW = field_146289_q.func_78256_a(clean);
        int clipX = x;
        int clipY = y;
        int clipW = width;
        int clipH = field_146289_q.field_78288_b + 2;
        GL11.glEnable(GL11.GL_SCISSOR_TEST);
        applyGuiScissor(clipX, clipY, clipW, clipH);
        if (textW <= width) {
            field_146289_q.func_78276_b(text, x, y, color);
        } else {
            int gap = 18;
            int cycle = textW + gap;
            int offset = (int) ((tick * 0.6F) % cycle);
            for (int drawX = x - offset; drawX < x + width; drawX += cycle) {
                field_146289_q.func_78276_b(text, drawX, y, color);
            }
        }
        GL11.glDisable(GL11.GL_SCISSOR_TEST);
    }

    /**
     * Maps a GUI-space rectangle to window pixels for glScissor. A zero or negative size, or no
     * client, leaves the previous scissor box as it was.
     */
    private void applyGuiScissor(int x, int y, int w, int h) {
        if (w <= 0 || h <= 0 || field_146297_k == null) return;
        // Derive the GUI scale factor the same way the scaled resolution does, to map GUI coords to window pixels.
        int scaleFactor = 1;
        int guiScale = field_146297_k.field_71474_y.field_74335_Z;
        // A setting of 0 lets the loop grow the factor until the 320 by 240 limit stops it.
        if (guiScale == 0) guiScale = 1000;
        while (scaleFactor < guiScale
            && field_146297_k.field_71443_c / (scaleFactor + 1) >= 320
            && field_146297_k.field_71440_d / (scaleFactor + 1) >= 240) {
            scaleFactor++;
        }
        // glScissor takes window pixels with the origin at the bottom, so y is flipped against
        // field_71440_d. Example: scale 2, window height 720, y = 100 and h = 10 give scissorY =
        // 720 - 220 = 500.
        int scissorX = x * scaleFactor;
        int scissorY = field_146297_k.field_71440_d - ((y + h) * scaleFactor);
        int scissorW = w * scaleFactor;
        int scissorH = h * scaleFactor;
        GL11.glScissor(scissorX, scissorY, scissorW, scissorH);
    }

    /**
     * The value starts right after the label plus one space, measured with the same fast font.
     */
    private void drawLabelValue(String label, String value, int x, int y, int labelColor, int valueColor) {
        FontRenderer fr = getHubFastFontRenderer();
        if (fr == null) return;
        fr.func_78276_b(label, x, y, labelColor);
        fr.func_78276_b(value, x + fr.func_78256_a(label + " "), y, valueColor);
    }

    /**
     * The shadow is drawn by hand, one pixel down and right at 18% brightness, and the text is
     * drawn over it.
     */
    private void drawShadowedLine(String text, int x, int y, int color) {
        FontRenderer fr = getHubFastFontRenderer();
        if (fr == null) return;
        fr.func_78276_b(text, x + 1, y + 1, darken(color, 0.18F));
        fr.func_78276_b(text, x, y, color);
    }

    private void drawTintedLine(String text, int x, int y, int color) {
        FontRenderer fr = getHubFastFontRenderer();
        if (fr == null) return;
        fr.func_78276_b(text, x + 1, y + 1, darken(color, 0.18F));
        fr.func_78276_b(text, x, y, color);
    }

    /**
     * Ticks come from the stored player, or else from field_146297_k.field_71439_g, plus
     * partialTicks. With no player it returns 0, which freezes every tick-driven animation.
     */
    private float getAnimTicks(float partialTicks) {
        if (player != null) return player.field_70173_aa + partialTicks;
        if (field_146297_k != null && field_146297_k.field_71439_g != null) {
            return field_146297_k.field_71439_g.field_70173_aa + partialTicks;
        }
        return 0.0F;
    }

    private void drawCenteredBannerTitle(String text, int bannerX, int bannerY, int bannerW, int bannerH, float tick) {
        drawCenteredBannerTitle(text, bannerX, bannerY, bannerW, bannerH, tick, PAL_BANNER);
    }


    /**
     * Centers the title inside the banner minus 14 pixels on each side at 0.85 scale, then divides
     * the position by the scale inside the scaled matrix. Example: a 42-pixel title scales to 36,
     * and a safe width of 128 puts it at bannerX + 14 + 46.
     */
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

    /**
     * Colors each letter from the palette by its index plus a slow drift, and draws its own
     * one-pixel shadow. The pulse changes brightness by only 1%.
     */
    private void drawBannerTitle(String text, int x, int y, float tick, int[] palette) {
        if (text == null || text.length() == 0) return;
        float pulse = 1.0F + (0.010F * (float)Math.sin(tick * 0.02F));
        int drawX = x;
        for (int i = 0; i < text.length(); i++) {
            String s = text.substring(i, i + 1);
            // Letters step 0.07 along the palette and the pattern drifts 0.0035 per tick, so a
            // full sweep takes about 286 ticks.
            float pos = ((i * 0.07F) + (tick * 0.0035F)) % 1.0F;
            if (pos < 0.0F) pos += 1.0F;
            int color = brighten(samplePalette(palette, pos), pulse);
            field_146289_q.func_78276_b(s, drawX + 1, y + 1, darken(color, 0.18F));
            field_146289_q.func_78276_b(s, drawX, y, color);
            drawX += field_146289_q.func_78256_a(s);
        }
    }

    /**
     * Colors each character separately: the position i * 0.18 plus tick * scrollSpeed, wrapped
     * into 0 to 1, samples the palette, and the result is scaled by a sine pulse of size pulseAmp.
     * Each character advances by its own measured width.
     */
    private void drawFancyText(String text, int x, int y, int[] palette, float scrollSpeed, float pulseAmp, float pulseSpeed, float tick, boolean shadow) {
        if (text == null || text.length() == 0) return;
        // A pulse above 1 brightens and one below 1 darkens, through brighten with its 0 to 255
        // clamping.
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

    /**
     * Wraps pos into [0, 1) and blends linearly between neighboring stops. Example: three stops at
     * 0.75 give 1.5, halfway between stops 1 and 2.
     */
    private int samplePalette(int[] palette, float pos) {
        if (palette == null || palette.length == 0) return 0xFFFFFF;
        if (palette.length == 1) return palette[0];
        while (pos < 0.0F) pos += 1.0F;
        while (pos >= 1.0F) pos -= 1.0F;
        float scaled = pos * (palette.length - 1);
        int idx = (int)scaled;
        // Only guards against float rounding; after wrapping, idx cannot normally reach the last
        // stop.
        if (idx >= palette.length - 1) return palette[palette.length - 1];
        float local = scaled - idx;
        return lerpColor(palette[idx], palette[idx + 1], local);
    }

    /**
     * Blends each channel separately, truncating toward the first color, and drops any alpha byte.
     */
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

    /**
     * darken and brighten use the same per-channel multiply with clamping to 0 to 255; the name
     * only says which factors the callers pass.
     */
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

    /**
     * Ids 0 to 8 are hub buttons and 400 to 403 are item-info buttons. Any other id, including the
     * back and close ids of the nested screens, falls to the default palette.
     */
    private int[] getButtonPalette(int id) {
        switch (id) {
            case 0:   return PAL_BTN_DISCORD;
            case 1:   return PAL_BTN_INFO;
            case 3:   return PAL_BTN_HELP;
            case 4:   return PAL_BTN_SERVER;
            case 5:   return PAL_BTN_CLOSE;
            case 6:   return PAL_BTN_NEWS;
            case 7:   return PAL_BTN_TOGGLE_ALT;
            // The feed button's color follows the current mode, while its label names the next
            // one.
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

    /**
     * Wraps each input line to width and draws the parts lineStep apart, with 2 extra pixels after
     * each input line. A null line is drawn as an empty one.
     */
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
            // The extra gap sets wrapped parts of one line apart from the next input line.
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

    /**
     * Rebuilt and re-wrapped on every call; GuiHexHelpScreen calls it on each draw and each scroll
     * step. Empty lines stay as blank rows.
     */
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

    /**
     * The player's name is put into the greeting, so the wrapped length can differ between players
     * and getMaxScroll must wrap the same way.
     */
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
        // Shows one frame every 3 ticks and loops after 96 ticks. Example: tick 100 gives frame 33
        // % 32 = 1, with V from 16/512 to 32/512.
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


    /**
     * Browses the full feed with tabs, six rows per page, keyboard selection, refresh and a mode
     * toggle. It reads the outer hub's rows through getActiveHubFeed and calls the outer reload
     * and toggle, so changes show in both screens. Its tab choice is separate from the hub's mini
     * tabs.
     */
    private class GuiNewsScreen extends GuiScreen {
        /**
         * Ids 250 to 254 are not listed in getButtonPalette, so these buttons use its default
         * palette.
         */
        private static final int BTN_BACK_NEWS = 250;
        private static final int BTN_OPEN_NEWS = 251;
        private static final int BTN_CLOSE_NEWS = 252;
        private static final int BTN_REFRESH_NEWS = 253;
        private static final int BTN_TOGGLE_FEED_NEWS = 254;
        /**
         * scroll is the index of the first shown row in the filtered list. selectedRow and
         * hoveredRow index that same list, with -1 meaning none.
         */
        private int scroll = 0;
        private int selectedTab = 0;
        private int hoveredRow = -1;
        private int selectedRow = -1;

        /**
         * clampScroll keeps a saved scroll valid whenever func_73866_w_ runs again.
         */
        @Override
        public void func_73866_w_() {
            super.func_73866_w_();
            ensureHubMusicPlaying();
            this.field_146292_n.clear();
            int x = getGuiLeft();
            int y = getGuiTop();
            this.field_146292_n.add(new HubButton(BTN_BACK_NEWS, x + 260, y + 40, 96, 22, "Back", "Return hub", new ItemStack(Items.field_151032_g)));
            this.field_146292_n.add(new HubButton(BTN_OPEN_NEWS, x + 260, y + 66, 96, 22, "Open", "Selected entry", new ItemStack(Items.field_151122_aG)));
            this.field_146292_n.add(new HubButton(BTN_CLOSE_NEWS, x + 260, y + 92, 96, 22, "Close", "Exit screen", new ItemStack(Items.field_151137_ax)));
            this.field_146292_n.add(new HubButton(BTN_TOGGLE_FEED_NEWS, x + 260, y + 118, 96, 22, getFeedModeButtonTitle(), getFeedModeButtonSubtitle(), new ItemStack(Items.field_151121_aF)));
            this.field_146292_n.add(new GuiButton(BTN_REFRESH_NEWS, x + 268, y + 170, 80, 14, "Refresh"));
            // If the feed shrank since the last visit, the scroll is pulled back into range here.
            this.clampScroll();
        }

        /**
         * Rewrites the toggle button's title and subtitle to the next mode after a change made
         * from the keyboard.
         */
        private void updateFeedToggleButton() {
            for (int i = 0; i < this.field_146292_n.size(); i++) {
                GuiButton btn = (GuiButton) this.field_146292_n.get(i);
                if (btn != null && btn.field_146127_k == BTN_TOGGLE_FEED_NEWS) {
                    btn.field_146126_j = getFeedModeButtonTitle();
                    if (btn instanceof HubButton) {
                        ((HubButton) btn).subtitle = getFeedModeButtonSubtitle();
                    }
                }
            }
        }

        /**
         * Refresh and toggle both reset the selection and scroll, because row indices from the old
         * list are meaningless in the new one.
         */
        @Override
        protected void func_146284_a(GuiButton button) {
            if (button == null) return;
            switch (button.field_146127_k) {
                case BTN_BACK_NEWS:
                    if (field_146297_k != null) field_146297_k.func_147108_a(GuiHubMenu.this);
                    break;
                case BTN_OPEN_NEWS:
                    openSelectedEntry();
                    break;
                case BTN_CLOSE_NEWS:
                    if (field_146297_k != null) field_146297_k.func_147108_a((GuiScreen) null);
                    break;
                // The message reads the status right after starting the load, so in normal and
                // client modes it reports Loading feed.
                case BTN_REFRESH_NEWS:
                    reloadHubFeedNow(true);
                    sendLocalMessage("Hub feed refreshed: " + getHubFeedStatusText() + ".");
                    this.selectedRow = -1;
                    this.scroll = 0;
                    this.clampScroll();
                    break;
                case BTN_TOGGLE_FEED_NEWS:
                    toggleHubFeedMode();
                    button.field_146126_j = getFeedModeButtonTitle();
                    if (button instanceof HubButton) {
                        ((HubButton) button).subtitle = getFeedModeButtonSubtitle();
                    }
                    // The toggle clears the selection because the new mode's rows replace the
                    // whole list.
                    this.selectedRow = -1;
                    this.scroll = 0;
                    updateFeedToggleButton();
                    this.clampScroll();
                    break;
                default:
                    break;
            }
        }

        /**
         * Builds a new filtered list on each call; it is called several times per draw, which is
         * acceptable at the current feed sizes.
         */
        private List<HubFeedEntry> getVisibleFeed() {
            List<HubFeedEntry> out = new ArrayList<HubFeedEntry>();
            List<HubFeedEntry> source = getActiveHubFeed();
            for (int i = 0; i < source.size(); i++) {
                HubFeedEntry entry = source.get(i);
                if (this.selectedTab == 0 || entry.tab == this.selectedTab) {
                    out.add(entry);
                }
            }
            return out;
        }

        private String getTabName(int tab) {
            switch (tab) {
                case 1:
                    return "News";
                case 2:
                    return "Notices";
                case 3:
                    return "Activities";
                default:
                    return "All";
            }
        }


        /**
         * Six rows of 15 pixels fit the 90-pixel list area.
         */
        private int getVisibleRowCount() {
            return 6;
        }

        /**
         * Example: 10 rows with 6 visible allow a scroll of up to 4. A list that fits gives 0.
         */
        private int getMaxScroll() {
            int total = this.getVisibleFeed().size();
            return Math.max(0, total - this.getVisibleRowCount());
        }

        private void clampScroll() {
            if (this.scroll < 0) this.scroll = 0;
            int max = this.getMaxScroll();
            if (this.scroll > max) this.scroll = max;
        }

        private void changeScroll(int delta) {
            this.scroll += delta;
            this.clampScroll();
        }

        /**
         * The widths match the labels All, News, Notices and Activities. Adjacent tabs overlap by
         * one pixel.
         */
        private int[] getNewsTabWidths() {
            return new int[] {54, 57, 68, 64};
        }

        /**
         * Tabs start at x + 10 and y + 41 and are 18 pixels high. Example: the second tab starts
         * at x + 10 + 53 = x + 63.
         */
        private int getTabAt(int mouseX, int mouseY, int x, int y) {
            int tabY = y + 41;
            int tabH = 18;
            int[] widths = this.getNewsTabWidths();
            int drawX = x + 10;

            for (int i = 0; i < widths.length; i++) {
                int tabW = widths[i];

                if (mouseX >= drawX && mouseX < drawX + tabW
                    && mouseY >= tabY && mouseY < tabY + tabH) {
                    return i;
                }

                // Adjacent tabs share a one-pixel border
                drawX += tabW - 1;
            }

            return -1;
        } 

        /**
         * Returns an index into the filtered list, offset by scroll. Example: with scroll 3, a
         * pointer 20 pixels below the list top gives row 1, so index 4.
         */
        private int getFeedRowAt(int mouseX, int mouseY, int x, int y) {
            int listX = x + 10;
            int listY = y + 62;
            int listW = 246;
            int rowH = 15;
            // On the last page fewer rows exist, so the hit area ends with the last row.
            int visible = Math.min(this.getVisibleFeed().size() - this.scroll, this.getVisibleRowCount());
            if (mouseX < listX || mouseX > listX + listW) return -1;
            if (mouseY < listY || mouseY >= listY + visible * rowH) return -1;
            int row = (mouseY - listY) / rowH;
            if (row < 0 || row >= visible) return -1;
            return this.scroll + row;
        }

        /**
         * Switching tabs resets the scroll, selection and hover, because the indices refer to the
         * new filter.
         */
        private void setSelectedTab(int tab) {
            if (tab < 0 || tab > 3) return;
            this.selectedTab = tab;
            this.scroll = 0;
            this.selectedRow = -1;
            this.hoveredRow = -1;
            this.clampScroll();
        }

        /**
         * Delegates to the hub, so the detail page's Back button returns to the hub, not to this
         * list.
         */
        private void openFeedEntry(HubFeedEntry entry) {
            if (entry == null) return;
            GuiHubMenu.this.openNewsEntryScreen(entry);
        }

        /**
         * With no valid selection, the first row of the current tab opens.
         */
        private void openSelectedEntry() {
            List<HubFeedEntry> visible = this.getVisibleFeed();
            if (visible.isEmpty()) return;
            if (selectedRow < 0 || selectedRow >= visible.size()) selectedRow = 0;
            this.openFeedEntry(visible.get(selectedRow));
        }

        /**
         * Handles paging, selection, open, refresh and toggle. The key codes are the LWJGL values
         * named in the comments, and every other key goes to super.
         */
        @Override
        protected void func_73869_a(char typedChar, int keyCode) {
            // Page Up
            if (keyCode == 201) {
                this.changeScroll(-3);
                return;
            }
            // Page Down
            if (keyCode == 209) {
                this.changeScroll(3);
                return;
            }
            // Arrow Up
            if (keyCode == 200) {
                // Arrow up with no selection does nothing, because -1 is not above 0.
                if (this.selectedRow > 0) this.selectedRow--;
                this.clampScrollToSelected();
                return;
            }
            // Arrow Down
            if (keyCode == 208) {
                List<HubFeedEntry> visible = this.getVisibleFeed();
                if (!visible.isEmpty()) {
                    // Arrow down with no selection selects the first row.
                    if (this.selectedRow < 0) this.selectedRow = 0;
                    else if (this.selectedRow < visible.size() - 1) this.selectedRow++;
                    this.clampScrollToSelected();
                }
                return;
            }
            // Enter or numpad Enter
            if (keyCode == 28 || keyCode == 156) {
                this.openSelectedEntry();
                return;
            }
            // R
            if (keyCode == 19) {
                reloadHubFeedNow(true);
                sendLocalMessage("Hub feed refreshed: " + getHubFeedStatusText() + ".");
                this.selectedRow = -1;
                this.scroll = 0;
                this.clampScroll();
                return;
            }
            // T
            if (keyCode == 20) {
                toggleHubFeedMode();
                this.selectedRow = -1;
                this.scroll = 0;
                this.updateFeedToggleButton();
                this.clampScroll();
                return;
            }
            // Exceptions from super are swallowed, so a failing default key handler cannot break
            // the screen.
            try {
                super.func_73869_a(typedChar, keyCode);
            } catch (Throwable ignored) {
            }
        }

        /**
         * Scrolls as little as needed to bring the selected row among the six visible ones.
         * Example: selecting row 8 with scroll 0 sets the scroll to 3.
         */
        private void clampScrollToSelected() {
            if (this.selectedRow < 0) return;
            if (this.selectedRow < this.scroll) this.scroll = this.selectedRow;
            int maxVisible = this.getVisibleRowCount();
            if (this.selectedRow >= this.scroll + maxVisible) this.scroll = this.selectedRow - maxVisible + 1;
            this.clampScroll();
        }

        /**
         * One row per wheel notch; wheel up scrolls toward the top.
         */
        @Override
        public void func_146274_d() {
            super.func_146274_d();
            int wheel = Mouse.getEventDWheel();
            if (wheel > 0) changeScroll(-1);
            else if (wheel < 0) changeScroll(1);
        }

        /**
         * Tabs are tested before rows. A row click both selects and opens the row immediately.
         */
        @Override
        protected void func_73864_a(int mouseX, int mouseY, int mouseButton) {
            super.func_73864_a(mouseX, mouseY, mouseButton);
            if (mouseButton != 0) return;
            int x = getGuiLeft();
            int y = getGuiTop();
            int tab = this.getTabAt(mouseX, mouseY, x, y);
            if (tab >= 0) {
                this.setSelectedTab(tab);
                return;
            }
            int row = this.getFeedRowAt(mouseX, mouseY, x, y);
            if (row >= 0) {
                // The selection is kept, so after Back from the detail page the row is still
                // highlighted.
                this.selectedRow = row;
                List<HubFeedEntry> visible = this.getVisibleFeed();
                if (row < visible.size()) this.openFeedEntry(visible.get(row));
            }
        }

        /**
         * Draws a tab with a centered label at full scale; unlike the hub's mini tabs, labels are
         * not shrunk.
         */
        private void drawTab(int x, int y, int w, int h, String text, boolean active) {
            int top = active ? 0xD8CFEFFF : 0xB42792B8;
            int bottom = active ? 0xD87FD5EF : 0xB4146C95;
            int border = active ? 0xCCFFFFFF : 0x886EE9FF;
            func_73733_a(x, y, x + w, y + h, top, bottom);
            func_73734_a(x, y, x + w, y + 1, border);
            func_73734_a(x, y, x + 1, y + h, border);
            func_73734_a(x + w - 1, y, x + w, y + h, border);
            int textColor = active ? 0xFFFFFF : 0xE3F9FF;
            GuiHubMenu.this.field_146289_q.func_78276_b(text, x + (w - GuiHubMenu.this.field_146289_q.func_78256_a(text)) / 2, y + 5, textColor);
        }

        /**
         * Works like drawMiniTagPill at 0.78 scale with 7 pixels of padding and a height of 9, but
         * measures with field_146289_q instead of the fast font.
         */
        private int drawTagPill(int x, int y, String text, int color, String style, String backgroundStyle) {
            float scale = 0.78F;
            int rawTextW = GuiHubMenu.this.field_146289_q.func_78256_a(GuiHubMenu.this.cleanPreviewName(text));
            int scaledTextW = Math.max(1, Math.round(rawTextW * scale));
            int w = scaledTextW + 7;
            int h = 9;
            GuiHubMenu.this.drawTagPillBackground(x, y, w, h, color, backgroundStyle);
            GuiHubMenu.this.drawStyledScaledText(text, style, x + 3, y + 1, 0xFFFFFF, scale, false);
            return w;
        }
        private int drawTagPill(int x, int y, String text, int color, String style) {
            return this.drawTagPill(x, y, text, color, style, style);
        }

        private int drawTagPill(int x, int y, String text, int color) {
            return this.drawTagPill(x, y, text, color, "", "");
        }

        /**
         * Draws the rows of the current page with selection and hover backgrounds, a tag pill, a
         * title marquee and a right-aligned date. Styled titles use the single-color marquee and
         * plain titles the palette marquee.
         */
        private void drawFeedRows(int x, int y, int mouseX, int mouseY) {
            List<HubFeedEntry> visible = this.getVisibleFeed();
            // Hover is recomputed from the screen origin, which is the same x and y this method
            // receives.
            this.hoveredRow = this.getFeedRowAt(mouseX, mouseY, getGuiLeft(), getGuiTop());
            int listX = x + 10;
            int rowY = y + 62;
            int rowW = 246;
            int rowH = 15;
            int visibleRows = Math.min(visible.size() - this.scroll, this.getVisibleRowCount());
            for (int i = 0; i < visibleRows; i++) {
                int feedIndex = this.scroll + i;
                HubFeedEntry entry = visible.get(feedIndex);
                int top = rowY + i * rowH;
                boolean hovered = feedIndex == this.hoveredRow;
                boolean selected = feedIndex == this.selectedRow;

                if (selected) {
                    func_73733_a(listX, top, listX + rowW, top + rowH - 1, 0x3CE1F8FF, 0x162E4E62);
                } else if (hovered) {
                    func_73733_a(listX, top, listX + rowW, top + rowH - 1, 0x2AB8EEFF, 0x121E4158);
                }

                func_73734_a(listX, top + rowH - 1, listX + rowW, top + rowH, 0x2F7ACAE2);
                int pillW = this.drawTagPill(listX + 4, top + 3, entry.tagText, entry.tagColor, entry.tagStyle, entry.tagBackgroundStyle);
                int titleX = listX + 4 + pillW + 7;
                float compactScale = 0.82F;
                String displayDate = GuiHubMenu.this.getFeedEntryDisplayDate(entry);
                int rawDateW = GuiHubMenu.this.field_146289_q.func_78256_a(displayDate);
                int scaledDateW = Math.round(rawDateW * compactScale);
                // The title budget leaves a fixed 46 pixels for the pill instead of using pillW,
                // so a long tag can overlap the start of the title.
                int maxTitleW = rowW - 46 - scaledDateW - 8;
                int titleColor = selected ? 0xFFFFFF : (hovered ? 0xEAFBFF : 0xD7F5FF);
                int dateColor = selected ? 0x8FF7FF : (hovered ? 0x7CEEFF : 0x47D9E8);
                // getAnimTicks(0) drops partial ticks, so the title scroll advances in whole-tick
                // steps.
                float titleTick = GuiHubMenu.this.getAnimTicks(0.0F);
                // The markup test decides whether the title keeps its own colors or takes the
                // header palette.
                if (GuiHubMenu.this.hasExplicitStyledText(entry.title)) {
                    GuiHubMenu.this.drawMarqueeScaledText(entry.title, titleX, top + 4, maxTitleW, titleColor, compactScale, false, titleTick, false);
                } else {
                    GuiHubMenu.this.drawDefaultNewsHeaderMarquee(entry.title, titleX, top + 4, maxTitleW, selected, hovered, compactScale, titleTick);
                }
                GuiHubMenu.this.drawScaledText(displayDate, listX + rowW - scaledDateW - 4, top + 4, dateColor, compactScale, false);
            }
        }

        /**
         * Shows the compact source and update labels in the Feed Info panel, trimmed to 80 pixels
         * at 0.78 scale.
         */
        private void drawSelectionSummary(int x, int y) {
            int infoX = x + 266;
            int infoY = y + 142;
            float infoScale = 0.78F;
            int infoWidth = 80;
            String srcLine = "Src: " + GuiHubMenu.this.getHubFeedSourceShortName();
            String updLine = "Upd: " + GuiHubMenu.this.getHubFeedCompactUpdatedLabel();
            GuiHubMenu.this.drawScaledText(GuiHubMenu.this.trimToWidthScaled(srcLine, infoWidth, infoScale), infoX, infoY, 0xE7FCFF, infoScale, false);
            GuiHubMenu.this.drawScaledText(GuiHubMenu.this.trimToWidthScaled(updLine, infoWidth, infoScale), infoX, infoY + 12, 0xD8F1FF, infoScale, false);
        }

        /**
         * Draws the background, banner, date and source header, both panels, the tab strip, the
         * rows, the summary and the paging line, then the buttons last through super.
         */
        @Override
        public void func_73863_a(int mouseX, int mouseY, float partialTicks) {
            tickHubMusicPlayback();
            this.func_146276_q_();
            int x = getGuiLeft();
            int y = getGuiTop();
            float tick = GuiHubMenu.this.getAnimTicks(partialTicks);

            GuiHubMenu.this.drawTex(TEX_BG, x, y, 368, 198, 1024, 512);
            GuiHubMenu.this.drawAmbientOverlay(x, y, tick);

            int bannerX = x + 3;
            int bannerY = y + 2;
            int bannerW = 156;
            int bannerH = 32;
            GuiHubMenu.this.drawTex(TEX_BANNER, bannerX, bannerY, bannerW, bannerH, 156, 32);
            GuiHubMenu.this.drawCenteredBannerTitle("NEWS", bannerX, bannerY, bannerW, bannerH, tick);

            // The detail of the selected row is not drawn here; this lookup only resolves which
            // entry counts as selected, falling back to the first row.
            List<HubFeedEntry> visible = this.getVisibleFeed();
            HubFeedEntry selected = null;
            if (!visible.isEmpty()) {
                int idx = this.selectedRow;
                if (idx < 0 || idx >= visible.size()) idx = 0;
                selected = visible.get(idx);
            }
            GuiHubMenu.this.drawScaledText("DATE", x + 262, y + 34, 0x8FF7FF, 0.78F, false);
            GuiHubMenu.this.drawScaledText(GuiHubMenu.this.getCurrentHubDate(), x + 294, y + 34, 0xD7F8FF, 0.78F, false);
            GuiHubMenu.this.drawScaledText("SRC", x + 262, y + 44, 0x8FF7FF, 0.72F, false);
            GuiHubMenu.this.drawScaledText(GuiHubMenu.this.trimToWidthScaled(GuiHubMenu.this.getHubFeedSourceName(), 42, 0.72F), x + 285, y + 44, 0xD7F8FF, 0.72F, false);

            GuiHubMenu.this.drawPanel(x + 10, y + 40, 246, 132, "News Feed", 1, tick);
            GuiHubMenu.this.drawPanel(x + 260, y + 118, 96, 74, "Feed Info", 2, tick);

            int leftPanelX = x + 10;
            int leftPanelY = y + 40;
            int leftPanelW = 246;
            // This header strip sits behind the tab strip and covers the panel's own header
            // gradient.
            func_73733_a(leftPanelX + 1, leftPanelY + 1, leftPanelX + leftPanelW - 1, leftPanelY + 19, 0xF034A8D4, 0xE0186C96);
            func_73734_a(leftPanelX + 1, leftPanelY + 18, leftPanelX + leftPanelW - 1, leftPanelY + 19, 0xAA52DFFF);
            func_73734_a(leftPanelX + 1, leftPanelY + 19, leftPanelX + leftPanelW - 1, leftPanelY + 21, 0xCC1F7EA9);

            func_73733_a(x + 16, y + 58, x + 250, y + 166, 0x8A294B61, 0x8A1D3443);
            func_73733_a(x + 266, y + 132, x + 350, y + 185, 0x8A294B61, 0x8A1D3443);

            int tabX = x + 10;
            int tabY = y + 41;
            int[] tabWidths = this.getNewsTabWidths();
            int drawTabX = tabX;

            this.drawTab(drawTabX, tabY, tabWidths[0], 18, "All", this.selectedTab == 0);
            drawTabX += tabWidths[0] - 1;

            this.drawTab(drawTabX, tabY, tabWidths[1], 18, "News", this.selectedTab == 1);
            drawTabX += tabWidths[1] - 1;

            this.drawTab(drawTabX, tabY, tabWidths[2], 18, "Notices", this.selectedTab == 2);
            drawTabX += tabWidths[2] - 1;

            this.drawTab(drawTabX, tabY, tabWidths[3], 18, "Activities", this.selectedTab == 3);

            this.drawFeedRows(x, y, mouseX, mouseY);
            this.drawSelectionSummary(x, y);

            // The list is fetched again after drawing rows, so the count reflects any reload
            // applied meanwhile.
            visible = this.getVisibleFeed();
            int total = visible.size();
            // Example: 14 rows with scroll 6 read Showing 7-12 / 14, and an empty tab reads
            // Showing 0-0 / 0.
            int shownFrom = total <= 0 ? 0 : this.scroll + 1;
            int shownTo = total <= 0 ? 0 : Math.min(total, this.scroll + this.getVisibleRowCount());
            GuiHubMenu.this.drawScaledText("Showing " + shownFrom + "-" + shownTo + " / " + total, x + 18, y + 157, 0xFFF1A6, 0.74F, false);
            GuiHubMenu.this.drawScaledText("Click a row to open it. Press R refresh, T toggle feed.", x + 18, y + 166, 0xA9E8FF, 0.68F, false);

            super.func_73863_a(mouseX, mouseY, partialTicks);
        }

        @Override
        public boolean func_73868_f() {
            return false;
        }
    }

    /**
     * Shows one HubNoteEntry: a title marquee, body paragraphs wrapped to 214 pixels with a blank
     * line between them, ten visible lines, and an action button that runs the note's action code.
     */
    private class GuiHubNoteDetailScreen extends GuiScreen {
        private static final int BTN_BACK_NOTE = 150;
        private static final int BTN_ACTION_NOTE = 151;
        private static final int BTN_CLOSE_NOTE = 152;

        private final HubNoteEntry noteEntry;
        private int detailScroll;

        private GuiHubNoteDetailScreen(int noteIndex) {
            this(HUB_NOTES[Math.max(0, Math.min(noteIndex, HUB_NOTES.length - 1))]);
        }

        /**
         * A null note falls back to HUB_NOTES[0], so the page always has content.
         */
        private GuiHubNoteDetailScreen(HubNoteEntry noteEntry) {
            this.noteEntry = noteEntry != null ? noteEntry : HUB_NOTES[0];
        }

        /**
         * Restarts or keeps the hub music and builds the three buttons. The middle button takes
         * its label, subtitle and icon from the note.
         */
        @Override
        public void func_73866_w_() {
            super.func_73866_w_();
            GuiHubMenu.ensureHubMusicPlaying();
            this.field_146292_n.clear();

            int x = getGuiLeft();
            int y = getGuiTop();
            HubNoteEntry entry = this.noteEntry;

            this.field_146292_n.add(new HubButton(BTN_BACK_NOTE, x + 262, y + 40, 96, 22,
                    "Back", "Return hub", new net.minecraft.item.ItemStack(Items.field_151032_g)));
            // getNoteActionIcon turns the note's action code into the button icon; code 0 shares
            // the icon of code 1.
            this.field_146292_n.add(new HubButton(BTN_ACTION_NOTE, x + 262, y + 66, 96, 22,
                    entry.actionTitle, entry.actionSubtitle, getNoteActionIcon(entry.actionType)));
            this.field_146292_n.add(new HubButton(BTN_CLOSE_NOTE, x + 262, y + 92, 96, 22,
                    "Close", "Exit screen", new net.minecraft.item.ItemStack(Items.field_151137_ax)));
        }

        @Override
        protected void func_146284_a(GuiButton button) {
            if (button == null) return;
            switch (button.field_146127_k) {
                case BTN_BACK_NOTE:
                    if (this.field_146297_k != null) this.field_146297_k.func_147108_a(GuiHubMenu.this);
                    break;
                case BTN_ACTION_NOTE:
                    // Action code 0 does nothing, so the player stays on this page.
                    performHubNoteAction(this.noteEntry.actionType);
                    break;
                case BTN_CLOSE_NOTE:
                    if (this.field_146297_k != null) this.field_146297_k.func_147108_a(null);
                    break;
                default:
                    break;
            }
        }

        /**
         * Prefixes each detail with a white code so wrapped continuation parts keep the color,
         * then adds a blank line between paragraphs. Example: three paragraphs of two lines each
         * give 8 lines. It is recomputed on every call, including every scroll step.
         */
        private List<String> buildDetailWrappedLines(int width) {
            List<String> raw = new ArrayList<>();
            for (int i = 0; i < noteEntry.details.length; i++) {
                raw.add("\u00A7f" + noteEntry.details[i]);
            }

            List<String> wrapped = new ArrayList<>();
            for (int i = 0; i < raw.size(); i++) {
                String line = raw.get(i);
                List parts = GuiHubMenu.this.field_146289_q.func_78271_c(line, 214);
                if (parts == null || parts.isEmpty()) wrapped.add("");
                else {
                    for (int j = 0; j < parts.size(); j++) wrapped.add(String.valueOf(parts.get(j)));
                }
                // blank line between detail paragraphs
                if (i < raw.size() - 1) wrapped.add("");
            }
            return wrapped;
        }

        /**
         * Ten lines of 10 pixels fill the body area from y + 60.
         */
        private int getVisibleDetailLineCount() {
            return 10;
        }

        /**
         * Example: 14 wrapped lines with 10 visible allow a scroll of up to 4.
         */
        private int getMaxDetailScroll() {
            List<String> lines = buildDetailWrappedLines(214);
            return Math.max(0, lines.size() - getVisibleDetailLineCount());
        }

        /**
         * Clamps to 0 and the maximum after each change, so repeated presses stop at the ends.
         */
        private void changeDetailScroll(int delta) {
            this.detailScroll += delta;
            if (this.detailScroll < 0) this.detailScroll = 0;
            int max = getMaxDetailScroll();
            if (this.detailScroll > max) this.detailScroll = max;
        }

        /**
         * Page Up and Page Down move three lines, and the arrow keys move one.
         */
        @Override
        protected void func_73869_a(char typedChar, int keyCode) {
            if (keyCode == Keyboard.KEY_PRIOR) {
                changeDetailScroll(-3);
                return;
            }
            if (keyCode == Keyboard.KEY_NEXT) {
                changeDetailScroll(3);
                return;
            }
            if (keyCode == Keyboard.KEY_UP) {
                changeDetailScroll(-1);
                return;
            }
            if (keyCode == Keyboard.KEY_DOWN) {
                changeDetailScroll(1);
                return;
            }
            try {
                super.func_73869_a(typedChar, keyCode);
            } catch (Throwable ignored) {}
        }

        /**
         * One line per wheel notch.
         */
        @Override
        public void func_146274_d() {
            super.func_146274_d();
            int wheel = Mouse.getEventDWheel();
            if (wheel > 0) changeDetailScroll(-1);
            else if (wheel < 0) changeDetailScroll(1);
        }

        /**
         * Draws the background, banner, panels, the title marquee, up to ten body lines from
         * detailScroll and the hint lines, then the buttons last through super.
         */
        @Override
        public void func_73863_a(int mouseX, int mouseY, float partialTicks) {
            GuiHubMenu.tickHubMusicPlayback();
            this.func_146276_q_();

            int x = getGuiLeft();
            int y = getGuiTop();
            float tick = getAnimTicks(partialTicks);
            HubNoteEntry entry = this.noteEntry;

            drawTex(TEX_BG, x, y, 368, 198, 1024.0F, 512.0F);
            drawAmbientOverlay(x, y, tick);

            int bannerX = x + 3;
            int bannerY = y + 2;
            int bannerW = 156;
            int bannerH = 32;
            drawTex(TEX_BANNER, bannerX, bannerY, bannerW, bannerH, 156.0F, 32.0F);
            drawCenteredBannerTitle(entry.bannerTitle, bannerX, bannerY, bannerW, bannerH, tick);

            drawPanel(x + 10, y + 40, 236, 132, "", 0, tick);
            drawPanel(x + 254, y + 118, 92, 54, entry.actionTitle, 2, tick);
            GuiHubMenu.this.func_73733_a(x + 16, y + 56, x + 240, y + 160, 0x8A294B61, 0x8A1D3443);
            GuiHubMenu.this.func_73733_a(x + 260, y + 132, x + 340, y + 156, 0x8A294B61, 0x8A1D3443);

            // The title is cleaned before the marquee, so codes and tags in it are not rendered as
            // styles on this page.
            drawHeaderSubtitleMarquee(cleanPreviewName(entry.title), x + 18, y + 44, 220, 0x00EAFBFF, tick);

            List<String> wrappedBody = buildDetailWrappedLines(214);
            int lineY = y + 60;
            // Math.max guards against a scroll larger than the line count, which would otherwise
            // make the loop index past the end.
            int maxLines = Math.min(getVisibleDetailLineCount(), Math.max(0, wrappedBody.size() - this.detailScroll));
            for (int i = 0; i < maxLines; i++) {
                String bodyLine = wrappedBody.get(this.detailScroll + i);
                GuiHubMenu.this.field_146289_q.func_78276_b(bodyLine, x + 20, lineY + i * 10, 0x00F6FCFF);
            }

            // The hint lines are wrapped to 74 pixels in the small right panel.
            drawWrappedLines(Arrays.asList(
                    "\u00A77" + entry.actionSubtitle,
                    "\u00A7fBack returns to the hub.",
                    "\u00A78PgUp / PgDn scroll"
            ), x + 264, y + 128, 74, 0x00F6FCFF, 10);

            super.func_73863_a(mouseX, mouseY, partialTicks);
        }

        @Override
        public boolean func_73868_f() { return false; }
    }

    /**
     * A scrollable help page with Back, a link button and Close. Lines are wrapped to 220 pixels,
     * and ten are shown at a time.
     */
    private class GuiHexHelpScreen extends GuiScreen {
        private static final int BTN_BACK = 200;
        private static final int BTN_DISCORD_HELP = 201;
        private static final int BTN_CLOSE_HELP = 202;

        /**
         * scroll is the first visible wrapped line.
         */
        private int scroll;
        @Override
        public void func_73866_w_() {
            super.func_73866_w_();
            this.field_146292_n.clear();

            int x = getGuiLeft();
            int y = getGuiTop();

            this.field_146292_n.add(new HubButton(BTN_BACK, x + 262, y + 40, 96, 22,
                    "Back", "Return hub", new net.minecraft.item.ItemStack(Items.field_151032_g)));

            this.field_146292_n.add(new HubButton(BTN_DISCORD_HELP, x + 262, y + 66, 96, 22,
                    "Discord", "Open invite", null));

            this.field_146292_n.add(new HubButton(BTN_CLOSE_HELP, x + 262, y + 92, 96, 22,
                    "Close", "Exit screen", new net.minecraft.item.ItemStack(Items.field_151137_ax)));
        }

        @Override
        protected void func_146284_a(GuiButton button) {
            if (button == null) return;
            switch (button.field_146127_k) {
                case BTN_BACK:
                    if (this.field_146297_k != null) this.field_146297_k.func_147108_a(GuiHubMenu.this);
                    break;
                case BTN_DISCORD_HELP:
                    openExternalLink("https://discord.gg/example");
                    break;
                case BTN_CLOSE_HELP:
                    if (this.field_146297_k != null) this.field_146297_k.func_147108_a(null);
                    break;
                default:
                    break;
            }
        }

        private int getVisibleLineCount() {
            return 10;
        }

        /**
         * Re-wraps the whole help text on every call to count its lines.
         */
        private int getMaxScroll() {
            List<String> lines = buildHexHelpWrappedLines(220);
            return Math.max(0, lines.size() - getVisibleLineCount());
        }

        /**
         * Clamps after each change, so scrolling stops at the top and at the last full page.
         */
        private void changeScroll(int delta) {
            this.scroll += delta;
            if (this.scroll < 0) this.scroll = 0;
            int max = getMaxScroll();
            if (this.scroll > max) this.scroll = max;
        }
        /**
         * Page keys move three lines and the wheel one; other keys go to super.
         */
        @Override
        protected void func_73869_a(char typedChar, int keyCode) {
            if (keyCode == Keyboard.KEY_PRIOR) {
                changeScroll(-3);
                return;
            }
            if (keyCode == Keyboard.KEY_NEXT) {
                changeScroll(3);
                return;
            }
            try {
                super.func_73869_a(typedChar, keyCode);
            } catch (Throwable ignored) {}
        }

        @Override
        public void func_146274_d() {
            super.func_146274_d();
            int wheel = Mouse.getEventDWheel();
            if (wheel > 0) changeScroll(-1);
            else if (wheel < 0) changeScroll(1);
        }
        /**
         * Draws the background, banner, both panels, the visible help lines and a position line,
         * then the buttons last through super.
         */
        @Override
        public void func_73863_a(int mouseX, int mouseY, float partialTicks) {
            this.func_146276_q_();

            int x = getGuiLeft();
            int y = getGuiTop();
            float tick = getAnimTicks(partialTicks);

            drawTex(TEX_BG, x, y, 368, 198, 1024.0F, 512.0F);
            drawAmbientOverlay(x, y, tick);

            int bannerX = x + 3;
            int bannerY = y + 2;
            int bannerW = 156;
            int bannerH = 32;
            drawTex(TEX_BANNER, bannerX, bannerY, bannerW, bannerH, 156.0F, 32.0F);
            drawCenteredBannerTitle("HEX HELP", bannerX, bannerY, bannerW, bannerH, tick);

            drawPanel(x + 10, y + 40, 240, 132, "What /hexhelp Does", 0, tick);
            drawPanel(x + 250, y + 118, 98, 54, "Use Case", 2, tick);
            GuiHubMenu.this.func_73733_a(x + 16, y + 56, x + 244, y + 166, 0x8A294B61, 0x8A1D3443);
            GuiHubMenu.this.func_73733_a(x + 256, y + 134, x + 342, y + 156, 0x8A294B61, 0x8A1D3443);

            // The wrap width here must equal the one in getMaxScroll, or the maximum scroll and
            // the drawn lines disagree.
            List<String> wrapped = buildHexHelpWrappedLines(220);
            int visible = getVisibleLineCount();
            int drawY = y + 60;
            for (int i = scroll; i < wrapped.size() && i < scroll + visible; i++) {
                String line = wrapped.get(i);
                GuiHubMenu.this.field_146289_q.func_78276_b(line, x + 20, drawY, 0x00F6FCFF);
                drawY += 10;
            }

            // The position line shows the first visible line over the total, with at least 1 as
            // the total.
            drawWrappedLines(Arrays.asList(
                    "\u00A7eMouse wheel",
                    "\u00A7ePG UP / DN",
                    "\u00A77Line " + (scroll + 1) + " / " + Math.max(1, wrapped.size())
            ), x + 260, y + 128, 78, 0x00F6FCFF, 10);

            super.func_73863_a(mouseX, mouseY, partialTicks);
        }

        @Override
        public boolean func_73868_f() { return false; }
    }

    /**
     * The starter guide page, laid out like GuiHexHelpScreen but wrapped to 214 pixels and with an
     * animated portal icon beside the scroll hints.
     */
    private class GuiServerInfoScreen extends GuiScreen {
        private static final int BTN_BACK_INFO = 300;
        private static final int BTN_DISCORD_INFO = 301;
        private static final int BTN_CLOSE_INFO = 302;

        private int scroll;

        @Override
        public void func_73866_w_() {
            super.func_73866_w_();
            GuiHubMenu.ensureHubMusicPlaying();
            this.field_146292_n.clear();

            int x = getGuiLeft();
            int y = getGuiTop();

            this.field_146292_n.add(new HubButton(BTN_BACK_INFO, x + 262, y + 40, 96, 22,
                    "Back", "Return hub", new net.minecraft.item.ItemStack(Items.field_151032_g)));
            this.field_146292_n.add(new HubButton(BTN_DISCORD_INFO, x + 262, y + 66, 96, 22,
                    "Discord", "Open invite", null));
            this.field_146292_n.add(new HubButton(BTN_CLOSE_INFO, x + 262, y + 92, 96, 22,
                    "Close", "Exit screen", new net.minecraft.item.ItemStack(Items.field_151137_ax)));
        }

        @Override
        protected void func_146284_a(GuiButton button) {
            if (button == null) return;
            switch (button.field_146127_k) {
                case BTN_BACK_INFO:
                    if (this.field_146297_k != null) this.field_146297_k.func_147108_a(GuiHubMenu.this);
                    break;
                case BTN_DISCORD_INFO:
                    openExternalLink("https://discord.gg/example");
                    break;
                case BTN_CLOSE_INFO:
                    if (this.field_146297_k != null) this.field_146297_k.func_147108_a(null);
                    break;
                default:
                    break;
            }
        }

        private int getVisibleLineCount() {
            return 10;
        }

        /**
         * Wraps to 214, the same width the draw code uses, so the maximum scroll matches what is
         * shown.
         */
        private int getMaxScroll() {
            List<String> lines = buildServerInfoWrappedLines(214);
            return Math.max(0, lines.size() - getVisibleLineCount());
        }

        private void changeScroll(int delta) {
            this.scroll += delta;
            if (this.scroll < 0) this.scroll = 0;
            int max = getMaxScroll();
            if (this.scroll > max) this.scroll = max;
        }

        @Override
        protected void func_73869_a(char typedChar, int keyCode) {
            if (keyCode == Keyboard.KEY_PRIOR) {
                changeScroll(-3);
                return;
            }
            if (keyCode == Keyboard.KEY_NEXT) {
                changeScroll(3);
                return;
            }
            try {
                super.func_73869_a(typedChar, keyCode);
            } catch (Throwable ignored) {}
        }

        @Override
        public void func_146274_d() {
            super.func_146274_d();
            int wheel = Mouse.getEventDWheel();
            if (wheel > 0) changeScroll(-1);
            else if (wheel < 0) changeScroll(1);
        }

        /**
         * Advances the hub music, then draws the background, banner, header line, panels, ten
         * guide lines from scroll, the portal icon and the hints, and the buttons last.
         */
        @Override
        public void func_73863_a(int mouseX, int mouseY, float partialTicks) {
            GuiHubMenu.tickHubMusicPlayback();
            this.func_146276_q_();

            int x = getGuiLeft();
            int y = getGuiTop();
            float tick = getAnimTicks(partialTicks);

            drawTex(TEX_BG, x, y, 368, 198, 1024.0F, 512.0F);
            drawAmbientOverlay(x, y, tick);

            int bannerX = x + 3;
            int bannerY = y + 2;
            int bannerW = 156;
            int bannerH = 32;
            drawTex(TEX_BANNER, bannerX, bannerY, bannerW, bannerH, 156.0F, 32.0F);
            drawCenteredBannerTitle("SERVER INFO", bannerX, bannerY, bannerW, bannerH, tick);
            drawShadowedLine("Dragon Block Raging Craft starter guide", x + 118, y + 10, 0x00F4FBFF);

            drawPanel(x + 10, y + 40, 236, 132, "Welcome / Getting Started", 0, tick);
            drawPanel(x + 254, y + 118, 92, 54, "Scroll", 2, tick);
            GuiHubMenu.this.func_73733_a(x + 16, y + 56, x + 240, y + 166, 0x8A294B61, 0x8A1D3443);
            GuiHubMenu.this.func_73733_a(x + 260, y + 132, x + 340, y + 166, 0x8A294B61, 0x8A1D3443);

            // The guide includes the player's name, so its wrapped length is computed fresh each
            // draw.
            List<String> wrapped = buildServerInfoWrappedLines(214);
            int visible = getVisibleLineCount();
            int drawY = y + 60;
            for (int i = scroll; i < wrapped.size() && i < scroll + visible; i++) {
                String line = wrapped.get(i);
                GuiHubMenu.this.field_146289_q.func_78276_b(line, x + 20, drawY, 0x00F6FCFF);
                drawY += 10;
            }

            // The portal icon animates from the same tick as the rest of the page.
            drawAnimatedPortalIcon(x + 266, y + 136, 16, tick);
            drawWrappedLines(Arrays.asList(
                    "\u00A7ePage Up / Down",
                    "\u00A7fMouse wheel works too",
                    "\u00A77Line " + (scroll + 1) + " / " + Math.max(1, wrapped.size())
            ), x + 284, y + 132, 54, 0x00F6FCFF, 10);

            super.func_73863_a(mouseX, mouseY, partialTicks);
        }

        @Override
        public boolean func_73868_f() { return false; }
    }


    /**
     * Shows held-item details in a simplified or a detailed layout. The item readers rescan lore
     * and NBT with regexes, so rows, orb entries and tips are cached per ItemStack reference and
     * mode, and the caches are dropped when the mode is toggled.
     */
    private class GuiItemInfoScreen extends GuiScreen {
        private static final int BTN_BACK_ITEM   = 400;
        private static final int BTN_HELP_ITEM   = 401;
        private static final int BTN_CLOSE_ITEM  = 402;
        private static final int BTN_TOGGLE_ITEM = 403;

        /**
         * detailedMode selects the row set; infoScroll and tipsScroll are the first visible row of
         * the stats list and of the tips list.
         */
        private boolean detailedMode = false;
        private int infoScroll = 0;
        private int tipsScroll = 0;

        /**
         * The caches compare stacks by reference (==), so they refresh when the held ItemStack
         * object changes but not when the same object's NBT changes.
         */
        private ItemStack cachedInfoStack = null;
        private boolean cachedInfoDetailedMode = false;
        private List<ItemInfoRow> cachedInfoRows = null;

        private ItemStack cachedOrbStack = null;
        private List<OrbPreviewEntry> cachedOrbEntries = null;

        /**
         * The tips cache depends only on the mode, because the tip text does not depend on the
         * item.
         */
        private boolean cachedTipsDetailedMode = false;
        private List<String> cachedTipsWrappedLines = null;

        /**
         * Rebuilds the four buttons; the toggle's title and subtitle describe the mode a click
         * will switch to.
         */
        @Override
        public void func_73866_w_() {
            super.func_73866_w_();
            ensureHubMusicPlaying();
            this.field_146292_n.clear();

            int x = getGuiLeft();
            int y = getGuiTop();

            this.field_146292_n.add(new HubButton(BTN_TOGGLE_ITEM, x + 262, y + 14, 96, 22, getToggleTitle(), getToggleSubtitle(), new ItemStack(Items.field_151121_aF)));
            this.field_146292_n.add(new HubButton(BTN_BACK_ITEM, x + 262, y + 40, 96, 22, "Back", "Return hub", new ItemStack(Items.field_151032_g)));
            this.field_146292_n.add(new HubButton(BTN_HELP_ITEM, x + 262, y + 66, 96, 22, "Hex Help", "Guide", new ItemStack(Items.field_151111_aL)));
            this.field_146292_n.add(new HubButton(BTN_CLOSE_ITEM, x + 262, y + 92, 96, 22, "Close", "Exit screen", new ItemStack(Items.field_151137_ax)));
        }

        @Override
        protected void func_146284_a(GuiButton button) {
            if (button == null) return;
            switch (button.field_146127_k) {
                // The toggle resets both scrolls, drops the caches and re-runs func_73866_w_, so
                // the toggle button gets the new mode's labels.
                case BTN_TOGGLE_ITEM:
                    detailedMode = !detailedMode;
                    infoScroll = 0;
                    tipsScroll = 0;
                    // Dropping the caches forces new rows for the new mode, since the row set
                    // differs between modes.
                    invalidateItemInfoCaches();
                    func_73866_w_();
                    break;
                case BTN_BACK_ITEM:
                    if (field_146297_k != null) field_146297_k.func_147108_a(GuiHubMenu.this);
                    break;
                case BTN_HELP_ITEM:
                    if (field_146297_k != null) field_146297_k.func_147108_a(new GuiHexHelpScreen());
                    break;
                case BTN_CLOSE_ITEM:
                    if (field_146297_k != null) field_146297_k.func_147108_a(null);
                    break;
                default:
                    break;
            }
        }

        private String getToggleTitle() {
            return detailedMode ? "Simplified" : "Detailed";
        }

        private String getToggleSubtitle() {
            return detailedMode ? "Clean summary" : "More stats";
        }

        /**
         * The panel geometry is shared by drawing and by the wheel hit tests, so both always
         * agree.
         */
        private int getHeldPanelX() { return getGuiLeft() + 10; }
        private int getHeldPanelY() { return getGuiTop() + 40; }
        private int getHeldPanelW() { return 236; }
        private int getHeldPanelH() { return 132; }

        private int getTipsPanelX() { return getGuiLeft() + 254; }
        private int getTipsPanelY() { return getGuiTop() + 116; }
        private int getTipsPanelW() { return 104; }
        private int getTipsPanelH() { return 72; }

        /**
         * Clears every cached result, which forces new rows, orb entries and tips on the next
         * draw.
         */
        private void invalidateItemInfoCaches() {
            cachedInfoStack = null;
            cachedInfoRows = null;
            cachedOrbStack = null;
            cachedOrbEntries = null;
            cachedTipsWrappedLines = null;
        }

        /**
         * Reuses the entries while the same stack object is held; getOrbPreviewEntries calls
         * HexSocketAPI and scans text, so it is too costly to run every draw.
         */
        private List<OrbPreviewEntry> getCachedOrbPreviewEntries(ItemStack stack) {
            if (stack == null) return new ArrayList<OrbPreviewEntry>();
            // The reference test means a new ItemStack object with identical contents is still
            // read again.
            if (cachedOrbEntries != null && cachedOrbStack == stack) return cachedOrbEntries;
            cachedOrbStack = stack;
            cachedOrbEntries = getOrbPreviewEntries(stack);
            return cachedOrbEntries;
        }

        /**
         * Detailed mode has 12 rows with 7 visible, so it scrolls up to 5. Simplified mode has 8
         * rows with 8 visible, so it never scrolls.
         */
        private int getVisibleInfoRows() {
            return detailedMode ? 7 : 8;
        }

        /**
         * Builds the rows, or reuses the cached ones, just to count them.
         */
        private int getMaxInfoScroll(ItemStack stack) {
            int total = buildInfoRows(stack).size();
            return Math.max(0, total - getVisibleInfoRows());
        }

        private void changeInfoScroll(ItemStack stack, int delta) {
            this.infoScroll += delta;
            if (this.infoScroll < 0) this.infoScroll = 0;
            int max = getMaxInfoScroll(stack);
            if (this.infoScroll > max) this.infoScroll = max;
        }

        /**
         * Wraps the tips to 84 pixels with a blank line between tips but none after the last, and
         * caches the result per mode.
         */
        private List<String> buildTipsWrappedLines() {
            // The cached list is returned as is; callers only read it.
            if (cachedTipsWrappedLines != null && cachedTipsDetailedMode == detailedMode) return cachedTipsWrappedLines;

            List<String> raw = new ArrayList<String>();
            if (detailedMode) {
                raw.add("§fDetailed mode keeps the same text size and lets the stats panel scroll.");
                raw.add("§fThe top toggle uses the held item's rarity colors.");
                raw.add("§fOrb previews show the actual socketed gem icons when available.");
                raw.add("§fMouse wheel: stats or tips.");
            } else {
                raw.add("§fSimplified keeps the main held-item summary cleaner.");
                raw.add("§fDetailed adds item id, meta, and split socket values.");
                raw.add("§fOrb previews use the real socketed gem texture when possible.");
                raw.add("§fMouse wheel scrolls tips if they run long.");
            }
            raw.add("§fBack returns to hub.");
            raw.add("§fHex Help explains the command side.");

            // Blank line between wrapped tips, none after the last one
            List<String> wrapped = new ArrayList<String>();
            for (int i = 0; i < raw.size(); i++) {
                FontRenderer fastFont = getHubFastFontRenderer();
                List<String> split = fastFont == null ? new ArrayList<String>() : fastFont.func_78271_c(String.valueOf(raw.get(i)), 84);
                for (int j = 0; j < split.size(); j++) wrapped.add(String.valueOf(split.get(j)));
                // The blank line goes after every tip except the last, so the list never ends with
                // an empty row.
                if (i < raw.size() - 1) wrapped.add("");
            }
            cachedTipsDetailedMode = detailedMode;
            cachedTipsWrappedLines = wrapped;
            return wrapped;
        }

        private int getVisibleTipsLines() {
            return 5;
        }

        private int getMaxTipsScroll() {
            int total = buildTipsWrappedLines().size();
            return Math.max(0, total - getVisibleTipsLines());
        }

        private void changeTipsScroll(int delta) {
            this.tipsScroll += delta;
            if (this.tipsScroll < 0) this.tipsScroll = 0;
            int max = getMaxTipsScroll();
            if (this.tipsScroll > max) this.tipsScroll = max;
        }

        /**
         * In simplified mode the page keys scroll only the tips, while in detailed mode they move
         * the stats by three and the tips by two at once.
         */
        @Override
        protected void func_73869_a(char typedChar, int keyCode) {
            ItemStack stack = player != null ? player.func_70694_bm() : null;
            // 201 = page up, 209 = page down
            if (keyCode == 201) {
                // Simplified mode has no stats overflow, so only detailed mode moves infoScroll.
                if (detailedMode) changeInfoScroll(stack, -3);
                changeTipsScroll(-2);
                return;
            }
            if (keyCode == 209) {
                if (detailedMode) changeInfoScroll(stack, 3);
                changeTipsScroll(2);
                return;
            }
            try { super.func_73869_a(typedChar, keyCode); } catch (Throwable ignored) {}
        }

        /**
         * The wheel scrolls whichever panel the pointer is over. Raw mouse coordinates are
         * converted to GUI coordinates first, because the event reports window pixels.
         */
        @Override
        public void func_146274_d() {
            super.func_146274_d();
            int wheel = Mouse.getEventDWheel();
            // Ignoring zero events stops mouse movement, which also passes through here, from
            // scrolling anything.
            if (wheel == 0) return;
            int delta = wheel > 0 ? -1 : 1;
            // Convert raw mouse position to scaled GUI coordinates
            int mx = Mouse.getEventX() * this.field_146294_l / this.field_146297_k.field_71443_c;
            // Mouse y grows upward, so it is flipped and scaled. Example: a screen 270 high in a
            // 540-pixel window maps event y 540 to 270 - 270 - 1 = -1.
            int my = this.field_146295_m - Mouse.getEventY() * this.field_146295_m / this.field_146297_k.field_71440_d - 1;

            int heldX = getHeldPanelX() + 8;
            int heldY = getHeldPanelY() + 18;
            int heldW = getHeldPanelW() - 16;
            int heldH = getHeldPanelH() - 24;

            int tipsX = getTipsPanelX() + 6;
            int tipsY = getTipsPanelY() + 16;
            int tipsW = getTipsPanelW() - 12;
            int tipsH = getTipsPanelH() - 20;

            ItemStack stack = player != null ? player.func_70694_bm() : null;
            boolean overHeld = mx >= heldX && my >= heldY && mx < heldX + heldW && my < heldY + heldH;
            boolean overTips = mx >= tipsX && my >= tipsY && mx < tipsX + tipsW && my < tipsY + tipsH;

            // Over the tips, the wheel scrolls the tips. Otherwise detailed mode scrolls the stats
            // wherever the pointer is, and simplified mode scrolls the tips.
            if (overTips) {
                changeTipsScroll(delta);
            } else if (detailedMode && overHeld) {
                changeInfoScroll(stack, delta);
            } else if (detailedMode) {
                changeInfoScroll(stack, delta);
            } else {
                changeTipsScroll(delta);
            }
        }

        /**
         * Advances the music and draws the background, banner, panels, the item details or the
         * no-item text, and the tips, then the buttons last through super.
         */
        @Override
        public void func_73863_a(int mouseX, int mouseY, float partialTicks) {
            tickHubMusicPlayback();
            func_146276_q_();
            int x = getGuiLeft();
            int y = getGuiTop();
            float tick = getAnimTicks(partialTicks);

            int bannerX = x + 3, bannerY = y + 2, bannerW = 156, bannerH = 32;

            drawTex(TEX_BG, x, y, 368, 198, 1024, 512);
            drawAmbientOverlay(x, y, tick);
            drawTex(TEX_BANNER, bannerX, bannerY, bannerW, bannerH, 156, 32);

            // The held item is read on each draw, so switching hotbar slots updates the page at
            // once.
            ItemStack stack = player != null ? player.func_70694_bm() : null;
            String rarityKey = getItemRarityKeyForInfo(stack);
            // An unknown rarity keeps the standard banner palette.
            int[] bannerPalette = rarityKey.length() > 0 ? getItemRarityPalette(rarityKey) : PAL_BANNER;
            drawCenteredBannerTitle("ITEM INFO", bannerX, bannerY, bannerW, bannerH, tick, bannerPalette);

            drawPanel(getHeldPanelX(), getHeldPanelY(), getHeldPanelW(), getHeldPanelH(), "Held Item", 0, tick);
            drawPanel(getTipsPanelX(), getTipsPanelY(), getTipsPanelW(), getTipsPanelH(), "Tips", 2, tick);

            GuiHubMenu.this.func_73733_a(x + 16, y + 56, x + 240, y + 160, -1977005215, -1977797565);
            GuiHubMenu.this.func_73733_a(x + 18, y + 58, x + 238, y + 94, 979019218, 406347910);

            GuiHubMenu.this.func_73733_a(getTipsPanelX() + 6, getTipsPanelY() + 16, getTipsPanelX() + getTipsPanelW() - 6, getTipsPanelY() + getTipsPanelH() - 12, -1977005215, -1977797565);

            // Without a held item only the hint text is drawn, and infoScroll stays unchanged
            // until an item shows up.
            if (stack != null) {
                drawHeldItemInfo(stack, x, y);
            } else {
                drawWrappedLines(Arrays.asList(
                    "§fYou are not holding an item.",
                    "§7Pick something up and reopen Item Info.",
                    "§7This page reads held-item lore, sockets, rarity, combine, reroll, and evolve hints."
                ), x + 20, y + 64, 214, 16186623, 10);
            }

            // The tips are drawn in both cases, so their scroll still works without an item.
            drawTipsText();
            super.func_73863_a(mouseX, mouseY, partialTicks);
        }

        /**
         * Builds the label and value rows, or reuses the cached ones for the same stack object and
         * mode. Detailed mode adds the item id, meta and separate socket counts in place of the
         * combined socket row.
         */
        private List<ItemInfoRow> buildInfoRows(ItemStack stack) {
            List<ItemInfoRow> rows = new ArrayList<ItemInfoRow>();
            if (stack == null) return rows;
            // The reference equality means a stack modified in place keeps showing its cached
            // values until the mode toggles or the held object changes.
            if (cachedInfoRows != null && cachedInfoStack == stack && cachedInfoDetailedMode == detailedMode) return cachedInfoRows;

            String rarityKey = getItemRarityKeyForInfo(stack);
            int rarityColor = getItemRarityColor(rarityKey);
            String rarityLabel = formatItemRarityLabel(rarityKey);
            int combineCur = getItemCombineCountForInfo(stack);
            int combineCap = getItemCombineCapForInfo(stack);
            // Example: a combine count of 2 with cap 5 shows 2/5, while an unknown cap shows just
            // 2.
            String combineLabel = combineCap > 0 ? (combineCur + "/" + combineCap) : String.valueOf(combineCur);
            int rerollCur = getItemRerollCountForInfo(stack);
            int rerollMax = getItemRerollMaxForInfo(stack);
            // Rerolls follow the same form: 3 with maximum 30 shows 3/30, and with no known
            // maximum just 3.
            String rerollLabel = rerollMax > 0 ? (rerollCur + "/" + rerollMax) : String.valueOf(rerollCur);
            int evolvedTier = getItemEvolvedTierForInfo(stack);
            // An evolved tier of 0 reads No, and any positive tier reads Tier n.
            String evolvedLabel = evolvedTier > 0 ? ("Tier " + evolvedTier) : "No";

            int open = safeOpen(stack);
            int filled = safeFilled(stack);
            int max = safeMax(stack);
            // A negative max means unlimited sockets
            String socketLabel = open + " / " + filled + " / " + (max < 0 ? "∞" : String.valueOf(max));
            String orbLabel = getItemOrbSummaryForInfo(stack);

            // Type, rarity and stack size come first in both modes, so the simplified layout
            // starts the same way as the detailed one.
            rows.add(new ItemInfoRow("Type:", getTypeName(stack), 16777045));
            rows.add(new ItemInfoRow("Rarity:", rarityLabel, rarityColor));
            rows.add(new ItemInfoRow("Stack:", String.valueOf(stack.field_77994_a), 5635925));

            // The detailed rows replace the single Sockets row, which is why the two modes differ
            // in row count.
            if (detailedMode) {
                rows.add(new ItemInfoRow("Item:", getRegistryName(stack), 12511743));
                rows.add(new ItemInfoRow("Meta:", String.valueOf(stack.func_77960_j()), 13104383));
                rows.add(new ItemInfoRow("Open:", String.valueOf(open), 9371575));
                rows.add(new ItemInfoRow("Filled:", String.valueOf(filled), 9366527));
                rows.add(new ItemInfoRow("Max:", max < 0 ? "∞" : String.valueOf(max), 13827071));
            } else {
                rows.add(new ItemInfoRow("Sockets:", socketLabel, 9366527));
            }

            rows.add(new ItemInfoRow("Combine:", combineLabel, 16765562));
            rows.add(new ItemInfoRow("Rerolls:", rerollLabel, 16751848));
            rows.add(new ItemInfoRow("Evolved:", evolvedLabel, evolvedTier > 0 ? 16773494 : 12113893));
            rows.add(new ItemInfoRow("Orbs:", orbLabel, 12511743));

            // The cache is written only on a full build, and the early return for a null stack
            // never touches it.
            cachedInfoStack = stack;
            cachedInfoDetailedMode = detailedMode;
            cachedInfoRows = rows;
            return rows;
        }

        /**
         * Draws the item icon, up to two name lines at 0.82 scale wrapped to 124 pixels, the
         * visible rows from infoScroll, orb icons beside the Orbs row when it is on screen, and a
         * position line when the rows overflow.
         */
        private void drawHeldItemInfo(ItemStack stack, int x, int y) {
            drawItem(stack, x + 24, y + 71);
            String rawName = stack.func_82833_r();
            if (rawName == null || rawName.trim().isEmpty()) rawName = "Unknown Item";
            String cleanName = cleanPreviewName(rawName);
            FontRenderer fastFont = getHubFastFontRenderer();
            // The name is wrapped with the fast font, and a null font leaves the list empty so the
            // next check uses the whole name.
            List<String> wrappedName = fastFont == null ? new ArrayList<String>() : fastFont.func_78271_c(cleanName, 124);
            if (wrappedName == null || wrappedName.isEmpty()) {
                wrappedName = new ArrayList<String>();
                wrappedName.add(cleanName);
            }
            // Show at most two name lines, trimming the second
            if (wrappedName.size() > 2) {
                List<String> clipped = new ArrayList<String>();
                clipped.add(String.valueOf(wrappedName.get(0)));
                clipped.add(trimToWidth(String.valueOf(wrappedName.get(1)), 124));
                wrappedName = clipped;
            }

            int labelX = x + 54;
            int valueX = x + 98;
            if (fastFont != null) fastFont.func_78261_a("Name:", labelX, y + 60, 0xFFFFFF);
            for (int i = 0; i < wrappedName.size() && i < 2; i++) {
                drawScaledText(String.valueOf(wrappedName.get(i)), valueX, y + 61 + (i * 9), 0xFFFFFF, 0.82f, true);
            }

            List<ItemInfoRow> rows = buildInfoRows(stack);
            int visibleRows = getVisibleInfoRows();
            // Clamps a stale scroll, for example after switching to an item with fewer rows.
            if (infoScroll > Math.max(0, rows.size() - visibleRows)) infoScroll = Math.max(0, rows.size() - visibleRows);

            int rowStartY = y + 80;
            int rowStep = 10;
            int orbRowY = -1;
            int orbTextMaxWidth = 92;
            for (int i = infoScroll; i < rows.size() && i < infoScroll + visibleRows; i++) {
                ItemInfoRow row = rows.get(i);
                int drawY = rowStartY + ((i - infoScroll) * rowStep);
                // The Orbs value gets 92 pixels instead of 132, which leaves room for the icons
                // drawn from x + 194.
                int maxWidth = "Orbs:".equals(row.label) ? orbTextMaxWidth : 132;
                drawItemInfoLabelValue(labelX, valueX, drawY, row.label, row.value, row.valueColor, maxWidth);
                if ("Orbs:".equals(row.label)) orbRowY = drawY;
            }

            // Icons are drawn only when the Orbs row is inside the visible window, so they scroll
            // with it.
            if (orbRowY >= 0) {
                List<OrbPreviewEntry> entries = getCachedOrbPreviewEntries(stack);
                drawOrbPreviewIcons(entries, x + 194, orbRowY - 2);
            }

            if (rows.size() > visibleRows) {
                String infoMeta = "§7Line " + (infoScroll + 1) + " / " + Math.max(1, rows.size() - visibleRows + 1);
                drawScaledText(infoMeta, x + 18, y + 161, 11000042, 0.70f, true);
            }
        }

        /**
         * Draws up to five tip lines from tipsScroll, 10 pixels apart, and a position indicator
         * when the tips overflow.
         */
        private void drawTipsText() {
            List<String> wrapped = buildTipsWrappedLines();
            int visible = getVisibleTipsLines();
            // The stale-scroll clamp matters after a mode toggle shortens the tips.
            if (tipsScroll > Math.max(0, wrapped.size() - visible)) tipsScroll = Math.max(0, wrapped.size() - visible);

            int drawX = getTipsPanelX() + 10;
            int drawY = getTipsPanelY() + 20;
            for (int i = tipsScroll; i < wrapped.size() && i < tipsScroll + visible; i++) {
                GuiHubMenu.this.field_146289_q.func_78276_b(String.valueOf(wrapped.get(i)), drawX, drawY, 16186623);
                drawY += 10;
            }

            if (wrapped.size() > visible) {
                // Example: 11 wrapped lines with 5 visible and scroll 0 read 1/7.
                String info = "§7" + (tipsScroll + 1) + "/" + Math.max(1, wrapped.size() - visible + 1);
                drawScaledText(info, getTipsPanelX() + 72, getTipsPanelY() + getTipsPanelH() - 10, 10476018, 0.70f, true);
            }
        }

        /**
         * Tries the registry name from Item.field_150901_e.func_148750_c, then the cleaned
         * func_77977_a text, and gives Unknown when both fail.
         */
        private String getRegistryName(ItemStack stack) {
            if (stack == null || stack.func_77973_b() == null) return "Unknown";
            try {
                // String.valueOf accepts whatever object the registry returns for the item.
                Object regName = Item.field_150901_e.func_148750_c(stack.func_77973_b());
                if (regName != null) {
                    String out = String.valueOf(regName);
                    if (out.length() > 0) return out;
                }
            } catch (Throwable ignored) {}
            // Fall back to the unlocalized name
            try {
                String raw = stack.func_77977_a();
                if (raw == null || raw.length() <= 0) return "Unknown";
                return cleanPreviewName(raw);
            } catch (Throwable ignored) {
                return "Unknown";
            }
        }

        /**
         * Classifies by comparing the item against fixed sets of Items fields; anything outside
         * those sets is just Item.
         */
        private String getTypeName(ItemStack stack) {
            if (stack == null || stack.func_77973_b() == null) return "Unknown";
            if (stack.func_77973_b() == Items.field_151031_f || stack.func_77973_b() == Items.field_151032_g) return "Ranged";
            if (stack.func_77973_b() == Items.field_151048_u || stack.func_77973_b() == Items.field_151040_l
                || stack.func_77973_b() == Items.field_151010_B || stack.func_77973_b() == Items.field_151052_q
                || stack.func_77973_b() == Items.field_151041_m) return "Weapon";
            if (stack.func_77973_b() == Items.field_151122_aG || stack.func_77973_b() == Items.field_151134_bR
                || stack.func_77973_b() == Items.field_151148_bJ || stack.func_77973_b() == Items.field_151121_aF) return "Utility";
            return "Item";
        }

        @Override
        public boolean func_73868_f() {
            return false;
        }

    }

    /**
     * A textured button with an icon on the left, a palette-animated title and a dim subtitle. Ids
     * 0 and 4 draw their own icons, other ids draw the given ItemStack, and ids 7 and 8 draw only
     * a centered title.
     */
    private class HubButton extends GuiButton {
        /**
         * subtitle is not final, because the feed toggle buttons rewrite it when the mode changes.
         */
        private String subtitle;
        private final ItemStack icon;

        private HubButton(int id, int x, int y, int w, int h, String title, String subtitle, ItemStack icon) {
            super(id, x, y, w, h, title);
            this.subtitle = subtitle;
            this.icon = icon;
        }

        @Override
        public void func_146112_a(Minecraft mc, int mouseX, int mouseY) {
            // Hidden buttons draw nothing, and their hover flag is left unchanged.
            if (!this.field_146125_m) {
                return;
            }

            // Hover Detection
            this.field_146123_n = mouseX >= this.field_146128_h && mouseY >= this.field_146129_i && mouseX < this.field_146128_h + this.field_146120_f && mouseY < this.field_146129_i + this.field_146121_g;

            // Background Texture
            drawTex(TEX_BUTTON, this.field_146128_h, this.field_146129_i, this.field_146120_f, this.field_146121_g, 256, 64);

            // Hover Highlight
            if (this.field_146123_n) {
                func_73733_a(this.field_146128_h + 1, this.field_146129_i + 1, this.field_146128_h + this.field_146120_f - 1, this.field_146129_i + this.field_146121_g - 1, 0x20FFFFFF, 0x1400D7FF);
            }

            // Render Discord icon for button ID 0
            if (this.field_146127_k == 0) {
                int iconX = this.field_146128_h + 5;
                int iconY = this.field_146129_i + (this.field_146121_g - 16) / 2;
                drawTex(TEX_DISCORD_ICON, iconX, iconY, 16, 16, 16, 16); // 임베드된 아이콘 텍스처 직접 렌더링
            }
            // Render animated portal icon for button ID 4
            else if (this.field_146127_k == 4) {
                int iconX = this.field_146128_h + 5;
                int iconY = this.field_146129_i + (this.field_146121_g - 16) / 2;
                float animTicks = getAnimTicks(0f);
                drawAnimatedPortalIcon(iconX, iconY, 16, animTicks);
            }
            // 아이템 아이콘
            else if (this.icon != null) {
                int iconY = this.field_146129_i + (this.field_146121_g - 16) / 2;
                drawItem(this.icon, this.field_146128_h + 4, iconY);
            }

            // Partial ticks are dropped here, so button text animates in whole-tick steps.
            float animTicks = getAnimTicks(0f);

            // Buttons 7 and 8 get a single centered label without subtitle
            if (this.field_146127_k == 7 || this.field_146127_k == 8) {
                // The label is trimmed to the width minus 8 by func_78269_a and centered both
                // ways; the palette speeds up while the button is hovered.
                String label = mc.field_71466_p.func_78269_a(this.field_146126_j, this.field_146120_f - 8);
                int labelX = this.field_146128_h + (this.field_146120_f - mc.field_71466_p.func_78256_a(label)) / 2;
                int labelY = this.field_146129_i + (this.field_146121_g - 8) / 2;
                drawFancyText(label, labelX, labelY, getButtonPalette(this.field_146127_k), field_146123_n ? 0.12f : 0.06f, field_146123_n ? 0.05f : 0.02f, field_146123_n ? 0.07f : 0.03f, animTicks, true);
                return;
            }
            int textX = this.field_146128_h + 23;
            // Title and subtitle are trimmed to the width minus 27, that is the 23-pixel icon
            // inset plus 4 pixels of right margin.
            String displayName = mc.field_71466_p.func_78269_a(this.field_146126_j, this.field_146120_f - 27);
            String displaySub = mc.field_71466_p.func_78269_a(this.subtitle, this.field_146120_f - 27);

            drawFancyText(displayName, textX, this.field_146129_i + 4, getButtonPalette(this.field_146127_k), field_146123_n ? 0.12f : 0.06f, field_146123_n ? 0.05f : 0.02f, field_146123_n ? 0.07f : 0.03f, animTicks, true);

            // The subtitle is a single flat color that only changes on hover, unlike the animated
            // title.
            int subColor = this.field_146123_n ? 0x5E8598 : 0x496B7C;

            mc.field_71466_p.func_78276_b(displaySub, textX, this.field_146129_i + 14, subColor);
        }
    }
}
