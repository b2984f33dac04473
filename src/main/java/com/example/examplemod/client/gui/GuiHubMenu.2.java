package com.example.examplemod.client.gui;

import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import net.minecraft.client.gui.GuiScreen;

/*
 * This file shows one part of GuiHubMenu, a client-side hub screen. The rest of the class is in other files.
 * This part covers the hub feed: its entry model, the built-in feed rows, date and label formatting,
 * caching, sorting, and note lookup.
 * Members used here but declared in other parts:
 *   private static class HubNoteEntry
 *   private static final HubNoteEntry[] HUB_NOTES
 *   private void reloadHubFeedNow(boolean forceRefresh)
 *   private String trimToWidthScaled(String s, int maxWidth, float scale)
 */
@SideOnly(Side.CLIENT)
public class GuiHubMenu extends GuiScreen {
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

    private int hubFeedMode;
    private final List<HubFeedEntry> runtimeHubFeed = new ArrayList<HubFeedEntry>();
    private static final List<HubFeedEntry> HUB_FEED_CACHE = new ArrayList<HubFeedEntry>();
    private static String HUB_FEED_CACHE_SOURCE_NAME = "Built-in";
    private static String HUB_FEED_CACHE_STATUS_TEXT = "Built-in fallback";
    private static String HUB_FEED_CACHE_UPDATED_LABEL = "Never";
    private static long HUB_FEED_CACHE_FETCH_MS = 0L;
    private static int HUB_FEED_CACHE_MODE = 0;
    private String hubFeedSourceName = "Built-in";
    private String hubFeedStatusText = "Built-in fallback";
    private String hubFeedLastUpdatedLabel = "Never";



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

    private String formatHubNow(String pattern) {
        try {
            SimpleDateFormat fmt = new SimpleDateFormat(pattern);
            if (HUB_DISPLAY_TIMEZONE.trim().length() > 0) {
                fmt.setTimeZone(TimeZone.getTimeZone(HUB_DISPLAY_TIMEZONE.trim()));
            }
            return fmt.format(new Date());
        } catch (Throwable ignored) {
            return "--";
        }
    }

    private String getCurrentHubDate() {
        String out = formatHubNow("yyyy-MM-dd");
        return "--".equals(out) ? "---- -- --" : out;
    }

    private String getFeedEntryDisplayDate(HubFeedEntry entry) {
        if (entry == null) return "--";
        String raw = entry.date;
        if (raw == null) return getCurrentHubDate();
        raw = raw.trim();
        if (raw.length() == 0) return getCurrentHubDate();
        if ("TODAY".equalsIgnoreCase(raw) || "LIVE".equalsIgnoreCase(raw) || "CURRENT".equalsIgnoreCase(raw)) {
            return getCurrentHubDate();
        }
        return raw;
    }

    private List<HubFeedEntry> getActiveHubFeed() {
        if (runtimeHubFeed.isEmpty()) {
            for (int i = 0; i < HUB_FEED.length; i++) runtimeHubFeed.add(HUB_FEED[i]);
        }
        return runtimeHubFeed;
    }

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

    private String getHubFeedCompactUpdatedLabel() {
        String time = getHubFeedLastUpdatedLabel();
        if (time == null) return "";
        time = time.trim();
        if (time.length() == 0 || "Never".equalsIgnoreCase(time)) return "";
        return time;
    }

    private String getHubFeedCompactMetaLine() {
        String src = getHubFeedSourceShortName();
        String upd = getHubFeedCompactUpdatedLabel();
        if (upd.length() == 0) return src;
        return src + " | " + upd;
    }

    private void applyHubFeedState(List<HubFeedEntry> loaded, String sourceName, String statusText, String updatedLabel) {
        runtimeHubFeed.clear();
        if (loaded != null) runtimeHubFeed.addAll(loaded);
        hubFeedSourceName = sourceName == null || sourceName.length() == 0 ? "Built-in" : sourceName;
        hubFeedStatusText = statusText == null || statusText.length() == 0 ? hubFeedSourceName : statusText;
        hubFeedLastUpdatedLabel = updatedLabel == null || updatedLabel.length() == 0 ? "Never" : updatedLabel;
    }

    private void cacheHubFeed(List<HubFeedEntry> loaded, String sourceName, String statusText) {
        HUB_FEED_CACHE.clear();
        if (loaded != null) HUB_FEED_CACHE.addAll(loaded);
        HUB_FEED_CACHE_SOURCE_NAME = sourceName == null || sourceName.length() == 0 ? "Built-in" : sourceName;
        HUB_FEED_CACHE_STATUS_TEXT = statusText == null || statusText.length() == 0 ? HUB_FEED_CACHE_SOURCE_NAME : statusText;
        HUB_FEED_CACHE_FETCH_MS = System.currentTimeMillis();
        HUB_FEED_CACHE_MODE = hubFeedMode;
        HUB_FEED_CACHE_UPDATED_LABEL = getCurrentHubTime();
    }

    private boolean hasFreshHubFeedCache() {
        if (HUB_FEED_CACHE_MODE != hubFeedMode) return false;
        if (HUB_FEED_CACHE.isEmpty() || HUB_FEED_CACHE_FETCH_MS <= 0L) return false;
        // cached feed stays fresh for one minute
        return (System.currentTimeMillis() - HUB_FEED_CACHE_FETCH_MS) <= 60000L;
    }

    private String resolveComparableFeedDate(String raw) {
        if (raw == null) return "";
        String s = raw.trim();
        if (s.length() == 0) return getCurrentHubDate();
        if ("TODAY".equalsIgnoreCase(s) || "LIVE".equalsIgnoreCase(s) || "CURRENT".equalsIgnoreCase(s)) return getCurrentHubDate();
        if (s.length() >= 10 && s.charAt(4) == '-' && s.charAt(7) == '-') return s.substring(0, 10);
        return "";
    }

    private boolean isDateWithinWindow(String startDate, String endDate) {
        String today = getCurrentHubDate();
        String start = resolveComparableFeedDate(startDate);
        String end = resolveComparableFeedDate(endDate);
        if (start.length() > 0 && today.compareTo(start) < 0) return false;
        if (end.length() > 0 && today.compareTo(end) > 0) return false;
        return true;
    }

    private void sortHubFeedEntries(List<HubFeedEntry> entries) {
        if (entries == null || entries.size() <= 1) return;
        Collections.sort(entries, new Comparator<HubFeedEntry>() {
            @Override
            public int compare(HubFeedEntry a, HubFeedEntry b) {
                if (a == b) return 0;
                if (a == null) return 1;
                if (b == null) return -1;
                if (a.pinned != b.pinned) return a.pinned ? -1 : 1;
                if (a.priority != b.priority) return b.priority - a.priority;
                String da = resolveComparableFeedDate(a.date);
                String db = resolveComparableFeedDate(b.date);
                int dateCmp = db.compareTo(da);
                if (dateCmp != 0) return dateCmp;
                if (a.sourceOrder != b.sourceOrder) return a.sourceOrder - b.sourceOrder;
                return a.title.compareToIgnoreCase(b.title);
            }
        });
    }

    private HubNoteEntry getHubNoteForEntry(HubFeedEntry entry) {
        if (entry == null) return null;
        if (entry.customNote != null) return entry.customNote;
        if (entry.noteIndex >= 0 && entry.noteIndex < HUB_NOTES.length) return HUB_NOTES[entry.noteIndex];
        return null;
    }

private void reloadHubFeedNow() {
    reloadHubFeedNow(false);
}

}
