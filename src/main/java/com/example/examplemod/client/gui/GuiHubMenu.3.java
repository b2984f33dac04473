package com.example.examplemod.client.gui;
import com.example.examplemod.network.HexHubNet;
import com.google.gson.JsonElement;

import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.client.multiplayer.ServerData;

// Hub feed handling: reloading the feed from cache, remote, local or built-in sources,
// caching the result, and building and writing the feed config files for each mode.
@SideOnly(Side.CLIENT)
public class GuiHubMenu extends GuiScreen
{
    /* 0 = normal feed, 1 = client feed, 2 = server feed. */
    private int hubFeedMode = 0;

    private static final List<HubFeedEntry> HUB_FEED_CACHE = new ArrayList<HubFeedEntry>();
    private static String HUB_FEED_CACHE_SOURCE_NAME = "Built-in";
    private static String HUB_FEED_CACHE_STATUS_TEXT = "Built-in fallback";
    private static String HUB_FEED_CACHE_UPDATED_LABEL = "Never";
    private static long HUB_FEED_CACHE_FETCH_MS = 0L;
    /* Feed mode the cached entries belong to. */
    private static int HUB_FEED_CACHE_MODE = 0;
    private static GuiHubMenu ACTIVE_HUB_MENU = null;
    private static String SERVER_HUB_FEED_JSON = "";
    private static String SERVER_HUB_FEED_STATUS_TEXT = "Server feed not loaded";
    private static String SERVER_HUB_FEED_UPDATED_LABEL = "Never";
    private static long SERVER_HUB_FEED_LAST_REQUEST_MS = 0L;
    private static boolean SERVER_HUB_FEED_PENDING = false;

    private void reloadHubFeedNow(boolean forceRefresh)
    {
        if (isServerHubFeedMode())
        {
            reloadServerHubFeedNow(forceRefresh);
            return;
        }

        if (!forceRefresh && hasFreshHubFeedCache())
        {
            applyHubFeedState(new ArrayList<HubFeedEntry>(HUB_FEED_CACHE), HUB_FEED_CACHE_SOURCE_NAME,
                    HUB_FEED_CACHE_STATUS_TEXT + " (cached)", HUB_FEED_CACHE_UPDATED_LABEL);
            return;
        }

        List<HubFeedEntry> loaded = new ArrayList<HubFeedEntry>();
        String sourceName = getDefaultHubFeedSourceName();
        String statusText = getDefaultHubFeedStatusText();
        boolean attemptedRemote = false;

        try
        {
            File configFile = getHubFeedConfigFileForCurrentMode();
            ensureHubFeedConfigExists(configFile, hubFeedMode);

            JsonElement localRoot = readJsonElementFromFile(configFile);
            String remoteUrl = getRemoteUrlFromRoot(localRoot);
            if (isNormalHubFeedMode() && (remoteUrl == null || remoteUrl.trim().length() == 0))
            {
                remoteUrl = "https://hub-feed.example/feed.json";
            }
            remoteUrl = normalizeHubFeedRemoteUrl(remoteUrl);

            if (remoteUrl != null && remoteUrl.length() > 0)
            {
                attemptedRemote = true;
                List<HubFeedEntry> remoteEntries = loadHubFeedFromRemote(remoteUrl);
                if (!remoteEntries.isEmpty())
                {
                    loaded.addAll(remoteEntries);
                    sourceName = getRemoteHubFeedSourceName();
                    statusText = getRemoteHubFeedStatusText();
                }
            }

            if (loaded.isEmpty())
            {
                List<HubFeedEntry> localEntries = parseHubFeedEntries(localRoot);
                if (!localEntries.isEmpty())
                {
                    loaded.addAll(localEntries);
                    sourceName = getLocalHubFeedSourceName();
                    statusText = attemptedRemote ? getLocalHubFeedFallbackStatusText() : getLocalHubFeedStatusText();
                }
            }
        }
        catch (Throwable ignored) {}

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

        sortHubFeedEntries(loaded);
        cacheHubFeed(loaded, sourceName, statusText);
        applyHubFeedState(new ArrayList<HubFeedEntry>(loaded), sourceName, statusText, HUB_FEED_CACHE_UPDATED_LABEL);
    }

    private void reloadServerHubFeedNow(boolean forceRefresh)
    {
        if (!forceRefresh && hasFreshHubFeedCache())
        {
            applyHubFeedState(new ArrayList<HubFeedEntry>(HUB_FEED_CACHE), HUB_FEED_CACHE_SOURCE_NAME,
                    HUB_FEED_CACHE_STATUS_TEXT + " (cached)", HUB_FEED_CACHE_UPDATED_LABEL);
            return;
        }

        if (forceRefresh || SERVER_HUB_FEED_JSON == null || SERVER_HUB_FEED_JSON.trim().length() == 0)
        {
            requestServerHubFeed(forceRefresh);
        }

        applyServerHubFeedFromSyncedJson();
    }

    private void applyServerHubFeedFromSyncedJson()
    {
        List<HubFeedEntry> loaded = new ArrayList<HubFeedEntry>();
        String statusText = SERVER_HUB_FEED_STATUS_TEXT == null || SERVER_HUB_FEED_STATUS_TEXT.length() == 0
                ? "Server feed" : SERVER_HUB_FEED_STATUS_TEXT;
        String updatedLabel = SERVER_HUB_FEED_UPDATED_LABEL == null || SERVER_HUB_FEED_UPDATED_LABEL.length() == 0
                ? "Never" : SERVER_HUB_FEED_UPDATED_LABEL;

        try
        {
            if (SERVER_HUB_FEED_JSON != null && SERVER_HUB_FEED_JSON.trim().length() > 0)
            {
                JsonElement root = parseRemoteHubFeedJson(SERVER_HUB_FEED_JSON);
                loaded.addAll(parseHubFeedEntries(root));
                removeDuplicateHubFeedEntries(loaded);
            }
        }
        catch (Throwable ignored) {}

        if (loaded.isEmpty())
        {
            loaded.add(buildServerFeedWaitingEntry());
            if (SERVER_HUB_FEED_PENDING)
            {
                statusText = "Waiting for server feed";
            }
        }

        sortHubFeedEntries(loaded);
        cacheHubFeed(loaded, "Server", statusText);
        applyHubFeedState(new ArrayList<HubFeedEntry>(loaded), "Server", statusText, updatedLabel);
    }

    private void requestServerHubFeed(boolean forceRefresh)
    {
        long now = System.currentTimeMillis();
        if (!forceRefresh && SERVER_HUB_FEED_PENDING && now - SERVER_HUB_FEED_LAST_REQUEST_MS < 1500L)
        {
            return;
        }

        SERVER_HUB_FEED_PENDING = true;
        SERVER_HUB_FEED_LAST_REQUEST_MS = now;
        SERVER_HUB_FEED_STATUS_TEXT = "Requesting server feed";

        try
        {
            HexHubNet.requestServerFeed();
        }
        catch (Throwable t)
        {
            SERVER_HUB_FEED_PENDING = false;
            SERVER_HUB_FEED_STATUS_TEXT = "Server feed unavailable";
            SERVER_HUB_FEED_UPDATED_LABEL = formatHubNowStatic("h:mm a");
        }
    }

    public static void receiveServerHubFeed(String json, String statusText)
    {
        SERVER_HUB_FEED_JSON = json == null ? "" : json;
        SERVER_HUB_FEED_STATUS_TEXT = statusText == null || statusText.length() == 0 ? "Server feed" : statusText;
        SERVER_HUB_FEED_UPDATED_LABEL = formatHubNowStatic("h:mm a");
        SERVER_HUB_FEED_PENDING = false;
        HUB_FEED_CACHE.clear();
        HUB_FEED_CACHE_FETCH_MS = 0L;

        try
        {
            if (ACTIVE_HUB_MENU != null && ACTIVE_HUB_MENU.isServerHubFeedMode())
            {
                ACTIVE_HUB_MENU.applyServerHubFeedFromSyncedJson();
            }
        }
        catch (Throwable ignored) {}
    }

    public static void clearServerHubFeedCache()
    {
        SERVER_HUB_FEED_JSON = "";
        SERVER_HUB_FEED_STATUS_TEXT = "Server feed not loaded";
        SERVER_HUB_FEED_UPDATED_LABEL = "Never";
        SERVER_HUB_FEED_LAST_REQUEST_MS = 0L;
        SERVER_HUB_FEED_PENDING = false;

        if (HUB_FEED_CACHE_MODE == 2)
        {
            HUB_FEED_CACHE.clear();
            HUB_FEED_CACHE_FETCH_MS = 0L;
        }
    }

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
        File mcDir = getMinecraftDataDir();
        File dir = new File(mcDir, "config/hexcolorcodes");
        return new File(dir, "hub_feed.json");
    }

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

    private File getMinecraftDataDir()
    {
        File mcDir = null;
        try
        {
            Minecraft mc = Minecraft.func_71410_x();
            if (mc != null) mcDir = mc.field_71412_D;
        }
        catch (Throwable ignored) {}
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

    private void ensureHubFeedConfigExists(File file, int mode)
    {
        if (file == null || file.exists()) return;

        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) parent.mkdirs();

        BufferedWriter writer = null;
        try
        {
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

    private void setHubFeedMode(int mode)
    {
        if (mode != 1 && mode != 2) mode = 0;
        this.hubFeedMode = mode;
    }

    private int getNextHubFeedMode()
    {
        if (isNormalHubFeedMode()) return 1;
        if (isClientHubFeedMode()) return 2;
        return 0;
    }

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

    private String getCurrentHubProfileName()
    {
        try
        {
            Minecraft mc = Minecraft.func_71410_x();
            if (mc != null)
            {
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
        return "global";
    }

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

    private String getServerProfileSmallLabel()
    {
        return isMultiplayerHubProfile() ? "Server" : "World";
    }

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

    private String safeHubFileName(String raw)
    {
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
        if (out.length() == 0) return "unknown";
        if (out.length() > 96) return out.substring(0, 96);
        return out.toString();
    }

    private String getClientHubFeedDisplayPath()
    {
        return "config/hexcolorcodes/hub_client.json";
    }

    private String getServerProfileHubFeedDisplayPath()
    {
        return "config/hexcolorcodes/hub_profiles/" + getCurrentHubProfileName() + "/" + "hub_feed.json";
    }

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

    private String buildClientHubFeedJson(File file)
    {
        String nl = "\n";
        String path = getClientHubFeedDisplayPath();
        StringBuilder sb = new StringBuilder();
        sb.append("{").append(nl);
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
        sb.append("        \"Edit ").append(jsonEscape(path)).append(" to change this shared client feed.\",").append(nl);
        sb.append("        \"This file is not tied to one server or world.\",").append(nl);
        sb.append("        \"Use the Server/World toggle mode for entries that should only show on one server or world.\"").append(nl);
        sb.append("      ]").append(nl);
        sb.append("    }").append(nl);
        sb.append("  ]").append(nl);
        sb.append("}").append(nl);
        return sb.toString();
    }

}
