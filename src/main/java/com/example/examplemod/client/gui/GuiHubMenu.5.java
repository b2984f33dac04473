package com.example.examplemod.client.gui;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import net.minecraft.client.gui.GuiButton;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.init.Items;
import net.minecraft.item.ItemStack;

@SideOnly(Side.CLIENT)
public class GuiHubMenu extends GuiScreen {

    private final EntityPlayer player;
    private final List<String> news = new ArrayList<String>();

    private static GuiHubMenu ACTIVE_HUB_MENU = null;

    private JsonElement readJsonElementFromFile(File file) {
        if (file == null || !file.exists()) return null;
        Reader reader = null;
        try {
            reader = new InputStreamReader(new FileInputStream(file), "UTF-8");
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
        if (remoteUrl == null) return "";
        String url = remoteUrl.trim();
        if (url.length() == 0) return "";
        String githubPrefix = "https://github.com/";
        if (url.startsWith(githubPrefix)) {
            int blobIndex = url.indexOf("/blob/", githubPrefix.length());
            if (blobIndex > githubPrefix.length()) {
                String repoPart = url.substring(githubPrefix.length(), blobIndex);
                String filePart = url.substring(blobIndex + "/blob/".length());
                int slash = filePart.indexOf('/');
                if (slash > 0 && slash < filePart.length() - 1) {
                    String branch = filePart.substring(0, slash);
                    String path = filePart.substring(slash + 1);
                    return "https://raw.githubusercontent.com/" + repoPart + "/" + branch + "/" + path;
                }
            }
        }
        return url;
    }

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
            conn.setUseCaches(false);
            conn.setRequestProperty("Accept", "application/json,text/plain,*/*");
            conn.setRequestProperty("User-Agent", "HexHub/1.7.10");
            conn.connect();
            int responseCode = conn.getResponseCode();
            if (responseCode < 200 || responseCode >= 300) {
                return out;
            }
            reader = new InputStreamReader(conn.getInputStream(), "UTF-8");
            String remoteJson = readHubFeedText(reader);
            JsonElement root = parseRemoteHubFeedJson(remoteJson);
            out.addAll(parseHubFeedEntries(root));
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

    private String readHubFeedText(Reader reader) {
        if (reader == null) return "";
        StringBuilder out = new StringBuilder();
        char[] buffer = new char[4096];
        try {
            int read;
            while ((read = reader.read(buffer)) >= 0) {
                if (read > 0) out.append(buffer, 0, read);
            }
        } catch (Throwable ignored) {
            return "";
        }
        return out.toString();
    }

    private JsonElement parseRemoteHubFeedJson(String jsonText) {
        if (jsonText == null) return null;
        String json = jsonText.trim();
        if (json.length() == 0) return null;
        if (json.charAt(0) == '\ufeff') json = json.substring(1);
        try {
            return new JsonParser().parse(json);
        } catch (Throwable t) {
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
        if (json == null || json.length() == 0) return "";
        StringBuilder out = new StringBuilder(json.length() + 16);
        boolean inString = false;
        boolean escaped = false;
        for (int i = 0; i < json.length(); i++) {
            char c = json.charAt(i);
            out.append(c);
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
                if (next < json.length() && json.charAt(next) == '{') out.append(',');
            }
        }
        return out.toString();
    }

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
            String key = entry.tab + "\n" + (entry.tagText == null ? "" : entry.tagText) + "\n"
                    + (entry.title == null ? "" : entry.title) + "\n" + (entry.date == null ? "" : entry.date);
            if (!seen.add(key)) it.remove();
        }
    }

    private String getRemoteUrlFromRoot(JsonElement root) {
        if (root == null || !root.isJsonObject()) return "";
        JsonObject obj = root.getAsJsonObject();
        return safeJsonString(obj.get("remoteUrl"));
    }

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
                HubFeedEntry single = parseHubFeedEntry(obj, 0);
                if (single != null) out.add(single);
                return out;
            }
        }
        if (entries == null) return out;
        for (int i = 0; i < entries.size(); i++) {
            JsonElement element = entries.get(i);
            if (element == null || !element.isJsonObject()) continue;
            HubFeedEntry parsed = parseHubFeedEntry(element.getAsJsonObject(), i);
            if (parsed != null) out.add(parsed);
        }
        return out;
    }

    private HubFeedEntry parseHubFeedEntry(JsonObject obj) {
        return parseHubFeedEntry(obj, 0);
    }

    private HubFeedEntry parseHubFeedEntry(JsonObject obj, int sourceOrder) {
        if (obj == null) return null;
        if (!getJsonBoolean(obj, "enabled", true)) return null;
        String title = getJsonString(obj, "title", "");
        if (title.length() == 0) return null;
        String startDate = getJsonString(obj, "startDate", getJsonString(obj, "startsAt", ""));
        String endDate = getJsonString(obj, "endDate", getJsonString(obj, "expiresAt", ""));
        if (!isDateWithinWindow(startDate, endDate)) return null;
        int tab = parseFeedTab(getJsonString(obj, "tab", "all"));
        String tagText = getJsonString(obj, "tag", getDefaultTagText(tab));
        if (tagText.length() == 0) tagText = getDefaultTagText(tab);
        String rawTagColor = safeJsonString(obj.get("tagColor"));
        int tagColor = parseJsonColor(obj.get("tagColor"), getDefaultTagColor(tab));
        String tagStyle = getJsonString(obj, "tagStyle",
                getJsonString(obj, "tagTextStyle", getJsonString(obj, "tagEffect", "")));
        // A style name may be given in the color field instead
        if (tagStyle.length() == 0 && looksLikeTagStyle(rawTagColor)) tagStyle = rawTagColor;
        String tagBackgroundStyle = getJsonString(obj, "tagBackgroundStyle",
                getJsonString(obj, "tagPillStyle",
                getJsonString(obj, "tagBgStyle", getJsonString(obj, "pillStyle", ""))));
        if (tagBackgroundStyle.length() == 0) tagBackgroundStyle = tagStyle;
        String date = getJsonString(obj, "date", "");
        if (date.length() == 0 || getJsonBoolean(obj, "autoDate", false)) date = "TODAY";
        int noteIndex = getJsonInt(obj, "noteIndex", -1);
        int actionType = parseActionType(getJsonString(obj, "action", ""), getJsonInt(obj, "actionType", 0));
        boolean pinned = getJsonBoolean(obj, "pinned", false);
        int priority = getJsonInt(obj, "priority", 0);
        HubNoteEntry customNote = buildCustomNoteFromJson(obj, tagText, title, actionType);
        return new HubFeedEntry(tab, tagText, tagColor, tagStyle, tagBackgroundStyle, title, date, noteIndex,
                actionType, customNote, pinned, priority, sourceOrder);
    }

    private HubNoteEntry buildCustomNoteFromJson(JsonObject obj, String tagText, String title, int actionType) {
        if (obj == null) return null;
        boolean hasCustomNote = hasJsonValue(obj, "bannerTitle") || hasJsonValue(obj, "summary")
                || hasJsonValue(obj, "actionTitle") || hasJsonValue(obj, "actionSubtitle")
                || hasJsonValue(obj, "details") || hasJsonValue(obj, "body");
        if (!hasCustomNote) return null;
        String bannerTitle = getJsonString(obj, "bannerTitle", tagText);
        String summary = getJsonString(obj, "summary", title);
        String actionTitle = getJsonString(obj, "actionTitle", getDefaultActionTitle(actionType));
        String actionSubtitle = getJsonString(obj, "actionSubtitle", getDefaultActionSubtitle(actionType));
        String[] details = getJsonStringArray(obj.get("details"));
        if (details.length == 0) {
            String body = getJsonString(obj, "body", "");
            if (body.length() > 0) details = splitNoteBody(body);
        }
        if (details.length == 0) details = new String[] { summary };
        return new HubNoteEntry(bannerTitle, title, summary, actionType, actionTitle, actionSubtitle, details);
    }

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

    private int parseFeedTab(String value) {
        if (value == null) return 0;
        String s = value.trim().toLowerCase();
        if ("news".equals(s)) return 1;
        if ("notice".equals(s) || "notices".equals(s)) return 2;
        if ("activity".equals(s) || "activities".equals(s)) return 3;
        return 0;
    }

    private String getDefaultTagText(int tab) {
        switch (tab) {
            case 1: return "NEWS";
            case 2: return "NOTICE";
            case 3: return "ACTIVITY";
            default: return "NEWS";
        }
    }

    private int getDefaultTagColor(int tab) {
        switch (tab) {
            case 1: return 0x97D51C;
            case 2: return 0xF0692A;
            case 3: return 0x3F9BFF;
            default: return 0x97D51C;
        }
    }

    private int parseActionType(String actionName, int fallback) {
        if (actionName == null || actionName.length() == 0) return fallback;
        String s = actionName.trim().toLowerCase();
        if ("hub".equals(s)) return 1;
        if ("discord".equals(s)) return 2;
        if ("iteminfo".equals(s) || "item_info".equals(s) || "item-info".equals(s)) return 3;
        if ("news".equals(s)) return 4;
        if ("hexhelp".equals(s) || "hex_help".equals(s) || "hex-help".equals(s) || "help".equals(s)) return 5;
        if ("serverinfo".equals(s) || "server_info".equals(s) || "server-info".equals(s) || "info".equals(s)) return 6;
        if ("none".equals(s)) return 0;
        return fallback;
    }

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

    private int parseJsonColor(JsonElement element, int fallback) {
        String raw = safeJsonString(element);
        if (raw.length() == 0) return fallback;
        try {
            String s = raw.trim();
            if (s.startsWith("#")) s = s.substring(1);
            if (s.startsWith("0x") || s.startsWith("0X")) s = s.substring(2);
            // Drop the alpha byte of an AARRGGBB value
            if (s.length() == 8) s = s.substring(2);
            return Integer.parseInt(s, 16) & 0xFFFFFF;
        } catch (Throwable ignored) {
            return fallback;
        }
    }

    private boolean looksLikeTagStyle(String raw) {
        if (raw == null) return false;
        String s = raw.trim();
        if (s.length() == 0) return false;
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
        return normalizeTagStyleName(s).length() > 0 || s.indexOf('<') >= 0 || s.indexOf('{') >= 0;
    }

    private String getJsonString(JsonObject obj, String key, String fallback) {
        if (obj == null || key == null) return fallback;
        JsonElement element = obj.get(key);
        String value = safeJsonString(element);
        return value.length() == 0 ? fallback : value;
    }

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

    private boolean hasJsonValue(JsonObject obj, String key) {
        if (obj == null || key == null) return false;
        JsonElement element = obj.get(key);
        return element != null && !element.isJsonNull();
    }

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

    public GuiHubMenu(EntityPlayer player) {
        this(player, 0);
    }

    public GuiHubMenu(EntityPlayer player, int hubFeedMode) {
        this.player = player;
        setHubFeedMode(hubFeedMode);
    }

    private int getGuiLeft() {
        return (field_146294_l - 368) / 2;
    }

    private int getGuiTop() {
        return Math.max(6, (field_146295_m - 198) / 2 - 6);
    }

    @Override
    public void func_73866_w_() {
        super.func_73866_w_();
        ACTIVE_HUB_MENU = this;
        ensureHubMusicPlaying();
        field_146292_n.clear();
        news.clear();
        reloadHubFeedNow();

        int x = getGuiLeft();
        int y = getGuiTop();

        field_146292_n.add(new HubButton(0, x + 10, y + 40, 96, 24, "Discord", "Open invite", null));
        field_146292_n.add(new HubButton(1, x + 10, y + 68, 96, 24, "Item Info", "Read held item",
                new ItemStack(Items.field_151122_aG)));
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

    @Override
    protected void func_146284_a(GuiButton button) {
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
                field_146297_k.func_147108_a((GuiScreen) null);
                break;
            case 6:
                field_146297_k.func_147108_a(new GuiNewsScreen());
                break;
            case 7:
                cycleHubMusicTrack();
                button.field_146126_j = getHubMusicSmallButtonText();
                break;
            case 8:
                toggleHubFeedMode();
                button.field_146126_j = getFeedModeSmallButtonText();
                if (button instanceof HubButton) {
                    ((HubButton) button).subtitle = "";
                }
                break;
            default:
                break;
        }
    }
}
