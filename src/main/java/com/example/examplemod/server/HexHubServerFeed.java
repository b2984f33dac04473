/*
 * Keeps a JSON feed that is read from a file in the config folder and sends it, together with a
 * status string, to players through HexHubNet. preInit fixes the file path and loads it once, and
 * reload can re-read it later. reload checks the text's length and its root type, and it replaces
 * the cached text only when every check passes. sendTo and broadcast send whatever is cached and
 * never parse the file themselves. Every public method synchronizes on the class, so cachedJson
 * and statusText change together, and a missing file is first written with the default feed.
 */
package com.example.examplemod.server;

import com.example.examplemod.network.HexHubNet;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.List;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.server.MinecraftServer;

public final class HexHubServerFeed {
    /**
     * Limit in characters (1,048,576), used both to stop reading early and to reject an oversized
     * feed.
     */
    private static final int MAX_JSON_CHARS = 1024 * 1024;

    private static File configFile;
    /**
     * Starts as the default feed, so sends made before preInit, or after only failed reloads,
     * still carry valid JSON.
     */
    private static String cachedJson = buildDefaultJson();
    /**
     * Set to an error text whenever a step fails, while cachedJson keeps the last good feed.
     */
    private static String statusText = "Server feed";

    private HexHubServerFeed() {}

    public static synchronized void preInit(File configDirectory) {
        // A null directory falls back to a relative "config" folder, which is the same path
        // ensureConfigured uses.
        File configRoot = configDirectory == null ? new File("config") : configDirectory;
        configFile = new File(new File(configRoot, "hexcolortext"), "hub_server_feed.json");
        ensureFileExists();
        reload();
    }

    /**
     * Returns true only when the text is non-empty, within the limit and parses to an object or
     * array, and every false path leaves cachedJson untouched.
     */
    public static synchronized boolean reload() {
        ensureConfigured();
        ensureFileExists();
        String json = readUtf8(configFile);
        // A file that is missing or unreadable also lands here, because readUtf8 returns "" in
        // both cases.
        if (json.length() == 0) {
            statusText = "Server feed file is empty";
            return false;
        }
        // readUtf8 stops one chunk past the limit, so a 2 MB file is read to 1,052,672 chars (257
        // chunks of 4096) and is rejected here.
        if (json.length() > MAX_JSON_CHARS) {
            statusText = "Server feed is too large";
            return false;
        }
        try {
            JsonElement root = new JsonParser().parse(json);
            // A bare number or string parses without error, but it is refused as a root.
            if (root == null || root.isJsonNull() || (!root.isJsonObject() && !root.isJsonArray())) {
                statusText = "Server feed JSON root is invalid";
                return false;
            }
        } catch (Throwable t) {
            statusText = "Server feed JSON is invalid";
            System.err.println("[HexHub] Invalid server feed JSON: " + t);
            return false;
        }
        // The raw text is cached rather than re-serialized, so the file's own formatting is what
        // clients receive.
        cachedJson = json;
        statusText = "Server feed";
        return true;
    }

    public static synchronized void sendTo(EntityPlayerMP player) {
        if (player == null) return;
        ensureConfigured();
        // This may recreate a deleted file, but it does not reload it, so the cached feed is still
        // what gets sent.
        ensureFileExists();
        HexHubNet.sendServerFeed(player, cachedJson, statusText);
    }

    /**
     * Sends the cached feed to each online player, and unlike sendTo it does not check or create
     * the file.
     */
    public static synchronized void broadcast() {
        MinecraftServer server = MinecraftServer.func_71276_C();
        if (server == null) return;
        if (server.func_71203_ab() == null) return;
        // Entries that are not EntityPlayerMP are skipped in the loop below.
        List<?> players = server.func_71203_ab().field_72404_b;
        if (players == null) {
            return;
        }
        for (Object o : players) {
            if (o instanceof EntityPlayerMP) {
                HexHubNet.sendServerFeed((EntityPlayerMP) o, cachedJson, statusText);
            }
        }
    }

    public static synchronized File getConfigFile() {
        ensureConfigured();
        return configFile;
    }

    public static synchronized String getStatusText() {
        return statusText;
    }

    private static void ensureConfigured() {
        if (configFile == null) {
            configFile = new File(new File("config", "hexcolortext"), "hub_server_feed.json");
        }
    }

    /**
     * Never overwrites an existing file, and on failure it only sets statusText, so the caller
     * carries on.
     */
    private static void ensureFileExists() {
        ensureConfigured();
        if (configFile.exists()) {
            return;
        }
        File parent = configFile.getParentFile();
        // The final exists check accepts a folder that appeared even though mkdirs returned false.
        if (parent != null && !parent.exists() && !parent.mkdirs() && !parent.exists()) {
            statusText = "Could not create server feed folder";
            return;
        }
        BufferedWriter writer = null;
        try {
            writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(configFile), "UTF-8"));
            writer.write(buildDefaultJson());
        } catch (Throwable t) {
            statusText = "Could not create server feed file";
            System.err.println("[HexHub] Could not create server feed: " + t);
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (Throwable ignored) {}
            }
        }
    }

    private static String readUtf8(File file) {
        if (file == null || !file.exists()) return "";
        BufferedReader reader = null;
        StringBuilder out = new StringBuilder();
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
            char[] buffer = new char[4096];
            int read;
            while ((read = reader.read(buffer)) >= 0) {
                if (read > 0) out.append(buffer, 0, read);
                if (out.length() > MAX_JSON_CHARS) {
                    break;
                }
            }
        } catch (Throwable t) {
            System.err.println("[HexHub] Could not read server feed: " + t);
            // A read error also yields "", so reload reports the file as empty rather than
            // unreadable.
            return "";
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Throwable ignored) {}
            }
        }
        return out.toString();
    }

    private static String buildDefaultJson() {
        return "" +
            "{\n" +
            "  \"entries\": [\n" +
            "    {\n" +
            "      \"tab\": \"news\",\n" +
            "      \"tag\": \"SERVER\",\n" +
            "      \"tagColor\": \"#65F7FF\",\n" +
            "      \"title\": \"Server HexHub feed\",\n" +
            "      \"date\": \"TODAY\",\n" +
            "      \"pinned\": true,\n" +
            "      \"priority\": 1000,\n" +
            "      \"bannerTitle\": \"SERVER HUB\",\n" +
            "      \"summary\": \"This entry is owned by the Minecraft server.\",\n" +
            "      \"action\": \"none\",\n" +
            "      \"actionTitle\": \"Read\",\n" +
            "      \"actionSubtitle\": \"Server config\",\n" +
            "      \"details\": [\n" +
            "        \"Edit config/hexcolortext/hub_server_feed.json on the server.\",\n" +
            "        \"Run /hexhubserver reload after saving the file.\",\n" +
            "        \"Every connected client can request this same feed from Server mode.\"\n" +
            "      ]\n" +
            "    }\n" +
            "  ]\n" +
            "}\n";
    }
}
