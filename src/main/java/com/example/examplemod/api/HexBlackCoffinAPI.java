/*
 * Gives other mods one static entry point to the Black Coffin state kept in a player's entity NBT
 * under PlayerPersisted.HexSkills: the unlock level (0 to 3), a theme ID and arbitrary byte flags.
 * The level is mirrored to clients through a level-sync packet, and the client's copy is combined
 * with local NBT to decide which forms may be used. Script-driven charging runs through
 * begin/update, release and cancel calls. On a server-side player these send HUD packets and call
 * into CommandBlackCoffin; on the client they drive the HUD by reflection and send cast requests.
 * Static client fields and a UUID-keyed keybind map hold the state shared between calls.
 */
package com.example.examplemod.api;

import com.example.examplemod.ModConfig;
import com.example.examplemod.command.CommandBlackCoffin;
import com.example.examplemod.network.HexFracNet;
import com.example.examplemod.network.PacketBlackCoffinCastRequest;
import com.example.examplemod.network.PacketBlackCoffinLevelSync;
import com.example.examplemod.network.PacketBlackCoffinScriptHud;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.ChatComponentText;

/**
 * 外部模组调用的 Black Coffin 总入口。
 *
 * <p>外部模可以只 import 这一个类来：
 * <ul>
 *   <li>读写 Black Coffin 难度等级；</li>
 *   <li>读写 PlayerPersisted.HexSkills.BlackCoffinTheme 的主题 ID；</li>
 *   <li>读写 HitSkills / HexSkills 下其它 byte 标记位；</li>
 *   <li>读取 B / V 按键显示名与按下状态；</li>
 *   <li>读取本模正在使用的 hold 阈值与 charge tick；</li>
 *   <li>驱动脚本式蓄力与 ontick HUD。</li>
 * </ul>
 */
public final class HexBlackCoffinAPI {

    /**
     * Static utility holder; the private constructor prevents instances.
     */
    private HexBlackCoffinAPI() {}

    /**
     * The compound stored directly in the player's entity data that holds HexSkills.
     */
    public static final String TAG_PLAYER_PERSISTED = "PlayerPersisted";
    public static final String TAG_HEX_SKILLS = "HexSkills";
    public static final String TAG_BLACK_COFFIN = "BlackCoffin";
    public static final String TAG_BLACK_COFFIN_THEME = "BlackCoffinTheme";

    /**
     * Level constants are ordered, so every permission check compares with >= against them.
     */
    public static final int LEVEL_LOCKED = 0;
    public static final int LEVEL_NORMAL = 1;
    public static final int LEVEL_CHANT = 2;
    public static final int LEVEL_THIRDFORM = 3;

    /**
     * Chat prefix and locked-mode template; only getBlackCoffinUnlockRequirementMessage fills
     * %MODE% in the template.
     */
    private static final String CHAT_BC_NAME = "<shadow><grad #7f39fb #d58cff #ffffff #b58cff #7f39fb scroll=0.28 styles=lo>[Black Coffin]</grad></shadow>";
    private static final String CHAT_BC_MODE_LOCKED = "<shadow><grad #ff8a8a #ff4d6d #ff7f50 scroll=0.24>%MODE% is locked by HexSkills requirements.</grad></shadow>";
    private static final String CHAT_BC_PATH = "<shadow><grad #b98cff #ffffff #9fe7ff scroll=0.20>PlayerPersisted.HexSkills.BlackCoffin</grad></shadow>";
    private static final String CHAT_BC_LEVELS = "<shadow><grad #d7c2ff #ffffff #9fe7ff scroll=0.22>1 / 2 / 3</grad></shadow>";
    private static final String CHAT_BC_CONFIG = "<shadow><grad #ffd3a1 #fff2cf scroll=0.18>require Black Coffin Nbt Unlock</grad></shadow>";

    // ===== Black Coffin runtime keybind sync =====
    // 这里缓存服务端所见到的玩家实时 BC 按键编码、显示名与按下状态，按玩家 UUID 存放。
    private static final Map<UUID, BlackCoffinKeybindState> BLACK_COFFIN_KEYBINDS = new ConcurrentHashMap<UUID, BlackCoffinKeybindState>();

    /**
     * Snapshot of one player's reported binding, replaced as a whole on each update rather than
     * edited field by field.
     */
    private static final class BlackCoffinKeybindState {
        public int chargeCode;
        public int thirdCode;
        public String chargeName;
        public String thirdName;
        public boolean chargeDown;
        public boolean thirdDown;

        public BlackCoffinKeybindState(int chargeCode, int thirdCode, String chargeName, String thirdName, boolean chargeDown, boolean thirdDown) {
            this.chargeCode = chargeCode;
            this.thirdCode = thirdCode;
            // Null names become empty strings, so the synced name getters only need a length test
            // to fall back to the defaults.
            this.chargeName = chargeName == null ? "" : chargeName;
            this.thirdName = thirdName == null ? "" : thirdName;
            this.chargeDown = chargeDown;
            this.thirdDown = thirdDown;
        }
    }

    /**
     * Client-side progress of the scripted hold. It records whether a hold request reached the
     * server, with which third-form flag, and how many update calls are left before the next
     * resend.
     */
    private static boolean clientScriptIncantationActive = false;
    private static boolean clientScriptIncantationThird = false;
    private static int clientScriptServerRefreshTicks = 0;

    // ===== 基础时序 =====

    public static int getHoldNormalThreshold() {
        // Hold length in ticks at which a release may cast. releaseScriptCharge and
        // beginOrUpdateScriptCharge use the same 40 as a literal.
        return 40;
    }

    public static int getHoldChantThreshold() {
        return 80;
    }

    /**
     * Delegates to the command class, so the value follows whatever that class currently reports.
     */
    public static int getHeldChantChargeTicks() {
        return CommandBlackCoffin.getHeldChantChargeTicks();
    }

    public static int getHeldThirdFormChargeTicks() {
        return CommandBlackCoffin.getHeldThirdFormChargeTicks();
    }

    /**
     * The flag lets the code tell a level synced as 0 apart from a level that was never synced in
     * this session.
     */
    private static int clientSyncedBlackCoffinLevel = LEVEL_LOCKED;
    private static boolean clientHasSyncedBlackCoffinLevel = false;

    /**
     * 由服务端同步到客户端时，用它记录“本次会话的 Black Coffin 难度等级”。
     */
    public static void syncBlackCoffinLevelToClient(int level) {
        // Values outside 0..3 are clamped, so a packet carrying 7 is recorded as 3.
        clientSyncedBlackCoffinLevel = clampLevel(level);
        clientHasSyncedBlackCoffinLevel = true;
    }

    /**
     * Resets to the unsynced state, after which getEffectiveBlackCoffinLevel falls back to local
     * NBT alone.
     */
    public static void clearClientSyncedBlackCoffinLevel() {
        clientSyncedBlackCoffinLevel = LEVEL_LOCKED;
        clientHasSyncedBlackCoffinLevel = false;
    }

    public static void syncBlackCoffinLevelToClient(EntityPlayerMP player) {
        // Sends only for a player whose world exists and whose field_72995_K flag is false, the
        // same test asServerPlayer applies.
        if (player == null || player.field_70170_p == null || player.field_70170_p.field_72995_K) return;
        // Returns silently if the network channel has not been set up yet.
        if (HexFracNet.CHANNEL == null) return;
        // The packet carries the raw NBT level from getBlackCoffinLevel, not the effective level,
        // so the bcNbt config switch does not change what clients receive.
        HexFracNet.CHANNEL.sendTo(
            new PacketBlackCoffinLevelSync(getBlackCoffinLevel(player)),
            player
        );
    }

    public static void updateClientSyncedBlackCoffinLevel(EntityPlayer player, int level) {
        // Records the level in the client-side static fields; the player argument is not read.
        syncBlackCoffinLevelToClient(level);
    }

    /**
     * 生成 Black Coffin 解锁需求提示文本。
     */
    public static String getBlackCoffinUnlockRequirementMessage(String requestedMode) {
        // Null, blank or whitespace-only input becomes "normal"; other input is trimmed and
        // lower-cased, so " Chant " becomes "chant".
        String mode = requestedMode == null ? "normal" : String.valueOf(requestedMode).trim().toLowerCase();
        if (mode.length() == 0) mode = "normal";
        return CHAT_BC_NAME + " " + CHAT_BC_MODE_LOCKED.replace("%MODE%", mode);
    }

    /**
     * 直接向玩家的聊天栏输出统一解锁提示。
     */
    public static void sendBlackCoffinUnlockRequirementMessage(EntityPlayer player, String requestedMode) {
        // Does nothing for a null player. A server-side player also gets a fresh level sync before
        // the three chat lines.
        if (player == null) return;
        syncBlackCoffinLevelToClientIfServer(player);
        // Any exception while sending chat is swallowed, so a failed message never interrupts the
        // caller.
        try {
            String mode = requestedMode == null ? "normal" : String.valueOf(requestedMode).trim().toLowerCase();
            if (mode.length() == 0) mode = "normal";
            // Plain section-sign colour codes are used here instead of the gradient template, and
            // the mode is normalised the same way as in getBlackCoffinUnlockRequirementMessage.
            player.func_145747_a(new ChatComponentText(CHAT_BC_NAME + " §c" + mode + " is locked by HexSkills requirements."));
            player.func_145747_a(new ChatComponentText("§7Set §bPlayerPersisted§7.§bHexSkills§7.§dBlackCoffin §7to §61 / 2 / 3§7."));
            player.func_145747_a(new ChatComponentText("§7Or disable §6bcNbt §7in §5Skills > Black Coffin§7 config."));
        } catch (Throwable ignored) {}
    }
    public static int getBlackCoffinChargeKeyCode() {
        // Asks the client controller by reflection; on the server, or when the call fails, the
        // fallback code is returned.
        return getClientControllerInt("getCastKeyCode", 48);
    }

    public static int getBlackCoffinThirdFormKeyCode() {
        return getClientControllerInt("getThirdFormKeyCode", 47);
    }

    /**
     * 返回当前 Black Coffin 蓄力键的显示名（例如 B / R / 鼠标4）。
     * 若运行时还没建立客户端控制器，则回退到默认显示 B。
     */
    public static String getBlackCoffinChargeKeyName() {
        // Any non-null result from the controller is turned into text, so only a failed or null
        // call yields "B".
        return getClientControllerString("getCastKeyName", "B");
    }

    /**
     * 返回当前 Third Form 蓄力键的显示名（例如 V / T / 鼠标5）。
     */
    public static String getBlackCoffinThirdFormKeyName() {
        return getClientControllerString("getThirdFormKeyName", "V");
    }

    public static boolean isBlackCoffinChargeBindingDown() {
        // Returns false whenever the controller cannot be reached, so server-side callers always
        // see the binding as released.
        return getClientControllerBoolean("isCastBindingDown", false);
    }

    public static boolean isBlackCoffinThirdFormBindingDown() {
        return getClientControllerBoolean("isThirdFormBindingDown", false);
    }

    // ===== 玩家内部 HexSkills / Black Coffin 等级 =====

    /**
     * 直接读写 PlayerPersisted.HexSkills.BlackCoffin。
     *
     * <p>这就是本模识别 normal / chant / thirdform 用的原始字段。</p>
     */
    public static int getBlackCoffinLevel(EntityPlayer player) {
        // Reads without creating anything; a player with no PlayerPersisted or HexSkills compound
        // counts as locked.
        NBTTagCompound hexSkills = getHexSkills(player);
        if (hexSkills != null && hexSkills.func_74764_b(TAG_BLACK_COFFIN)) {
            // The byte is read signed before clamping, so a stored value above 127, such as 200
            // (read as -56), comes back as level 0.
            return clampLevel(hexSkills.func_74771_c(TAG_BLACK_COFFIN));
        }
        return LEVEL_LOCKED;
    }

    public static int setBlackCoffinLevel(EntityPlayer player, int level) {
        // Creates the missing compounds first, so a write succeeds even on a player who never had
        // HexSkills.
        NBTTagCompound hexSkills = ensureHexSkills(player);
        if (hexSkills == null) return LEVEL_LOCKED;
        int clamped = clampLevel(level);
        // The clamped value is stored, so setting 9 stores 3, and the return value tells the
        // caller what was actually written.
        hexSkills.func_74774_a(TAG_BLACK_COFFIN, (byte) clamped);
        syncBlackCoffinLevelToClientIfServer(player);
        return clamped;
    }

    public static int addBlackCoffinLevels(EntityPlayer player, int delta) {
        // Works on the raw NBT level, not the effective one: level 2 plus 5 clamps to 3, and level
        // 1 plus -4 clamps to 0.
        return setBlackCoffinLevel(player, getBlackCoffinLevel(player) + delta);
    }

    public static void clearBlackCoffinLevel(EntityPlayer player) {
        // Removes only the level key and leaves the rest of HexSkills alone.
        NBTTagCompound hexSkills = getHexSkills(player);
        if (hexSkills != null) {
            hexSkills.func_82580_o(TAG_BLACK_COFFIN);
        }
        // Syncs even when nothing was removed; the packet then carries 0, because a missing key
        // reads as locked.
        syncBlackCoffinLevelToClientIfServer(player);
    }

    /**
     * HexSkills 预设层的 BC gate 开关。
     *
     * - true  : 按 PlayerPersisted.HexSkills.BlackCoffin 的真实等级授权
     * - false : 不检查 NBT，所有层级都视为已解锁
     */
    public static boolean isBlackCoffinNbtRequirementEnabled() {
        // Reads the live config field each call, so a config change takes effect on the next
        // check.
        return ModConfig.blackCoffinRequireNbtUnlock;
    }

    /**
     * 当 bcNbt=false 时直接返回 thirdform；
     * 客户端上若已收到服务端同步等级，则取它与本地 NBT 等级中的较小者。
     */
    public static int getEffectiveBlackCoffinLevel(EntityPlayer player) {
        // With the requirement on, the result depends on which side the player is on; with it off,
        // every player is treated as thirdform.
        if (isBlackCoffinNbtRequirementEnabled()) {
            if (player == null) return LEVEL_LOCKED;
            try {
                // Client branch. The synced server level caps the local NBT: local 3 with synced 2
                // gives 2, no local tag with synced 2 gives 2, and no sync with no tag gives 0.
                if (player.field_70170_p != null && player.field_70170_p.field_72995_K) {
                    int localLevel = getBlackCoffinLevel(player);
                    boolean hasLocalTag = hasLocalBlackCoffinLevelTag(player);
                    if (clientHasSyncedBlackCoffinLevel) {
                        return hasLocalTag ? Math.min(localLevel, clientSyncedBlackCoffinLevel) : clientSyncedBlackCoffinLevel;
                    }
                    return hasLocalTag ? localLevel : LEVEL_LOCKED;
                }
            } catch (Throwable ignored) {}
            // Server side, or any player whose world flag is not set: the raw NBT level decides.
            return getBlackCoffinLevel(player);
        }
        return LEVEL_THIRDFORM;
    }

    public static boolean isBlackCoffinUnlocked(EntityPlayer player) {
        // Same test as canUseBlackCoffinNormal; both return true for any effective level of 1 or
        // more.
        return getEffectiveBlackCoffinLevel(player) >= LEVEL_NORMAL;
    }

    public static boolean canUseBlackCoffinNormal(EntityPlayer player) {
        return getEffectiveBlackCoffinLevel(player) >= LEVEL_NORMAL;
    }

    public static boolean canUseBlackCoffinChant(EntityPlayer player) {
        return getEffectiveBlackCoffinLevel(player) >= LEVEL_CHANT;
    }

    public static boolean canUseBlackCoffinThirdForm(EntityPlayer player) {
        return getEffectiveBlackCoffinLevel(player) >= LEVEL_THIRDFORM;
    }

    public static int unlockBlackCoffinNormal(EntityPlayer player) {
        // Raises the level to at least 1 and never lowers a higher level.
        return ensureMinimumBlackCoffinLevel(player, LEVEL_NORMAL);
    }

    public static int unlockBlackCoffinChant(EntityPlayer player) {
        return ensureMinimumBlackCoffinLevel(player, LEVEL_CHANT);
    }

    public static int unlockBlackCoffinThirdForm(EntityPlayer player) {
        return ensureMinimumBlackCoffinLevel(player, LEVEL_THIRDFORM);
    }

    public static int ensureMinimumBlackCoffinLevel(EntityPlayer player, int minimumLevel) {
        // Compares against the raw NBT level, so a bcNbt=false config does not stop the write.
        int now = getBlackCoffinLevel(player);
        int want = clampLevel(minimumLevel);
        // When the player already meets the minimum, nothing is written and no sync is sent.
        if (now >= want) return now;
        return setBlackCoffinLevel(player, want);
    }

    // ===== PlayerPersisted.HexSkills.BlackCoffinTheme =====

    /**
     * 直接读写玩家自身的 BlackCoffin 主题 ID。
     *
     * <p>返回值按“无符号 byte”处理，范围 0..255。</p>
     */
    public static int getBlackCoffinTheme(EntityPlayer player) {
        // Absent compound or key gives theme 0, which cannot be told apart from an explicit 0.
        NBTTagCompound hexSkills = getHexSkills(player);
        if (hexSkills != null && hexSkills.func_74764_b(TAG_BLACK_COFFIN_THEME)) {
            // Masking with 0xFF turns the signed byte into 0..255, so a stored -1 reads as 255.
            return hexSkills.func_74771_c(TAG_BLACK_COFFIN_THEME) & 0xFF;
        }
        return 0;
    }

    public static int setBlackCoffinTheme(EntityPlayer player, int themeId) {
        NBTTagCompound hexSkills = ensureHexSkills(player);
        if (hexSkills == null) return 0;
        // Input is clamped, not wrapped: 300 becomes 255 and -4 becomes 0.
        int clamped = clampUnsignedByte(themeId);
        // Unlike setBlackCoffinLevel, no level sync packet is sent after this write.
        hexSkills.func_74774_a(TAG_BLACK_COFFIN_THEME, (byte) clamped);
        return clamped;
    }

    public static void clearBlackCoffinTheme(EntityPlayer player) {
        NBTTagCompound hexSkills = getHexSkills(player);
        if (hexSkills != null) {
            hexSkills.func_82580_o(TAG_BLACK_COFFIN_THEME);
        }
    }

    // ===== HexSkills / HitSkills 通用 byte 标记位 =====
    // 这里只封装“玩家本体 HexSkills 下的通用 byte 字段读写”，不感知字段自身的语义。

    public static byte getHitSkillByte(EntityPlayer player, String key) {
        // A null or empty key reads as 0 without touching NBT.
        if (key == null || key.length() == 0) return 0;
        NBTTagCompound hexSkills = getHexSkills(player);
        if (hexSkills != null && hexSkills.func_74764_b(key)) {
            // Returned as a signed byte, so a value stored as 200 comes back as -56.
            return hexSkills.func_74771_c(key);
        }
        return 0;
    }

    public static byte setHitSkillByte(EntityPlayer player, String key, int value) {
        if (key == null || key.length() == 0) return 0;
        NBTTagCompound hexSkills = ensureHexSkills(player);
        if (hexSkills == null) return 0;
        // Clamped to 0..255 and then narrowed. Writing 200 returns (byte) -56, the same value
        // getHitSkillByte will later read.
        int clamped = clampUnsignedByte(value);
        hexSkills.func_74774_a(key, (byte) clamped);
        return (byte) clamped;
    }

    public static void clearHitSkillKey(EntityPlayer player, String key) {
        // Null or empty keys are ignored, so this cannot remove an unnamed tag.
        if (key == null || key.length() == 0) return;
        NBTTagCompound hexSkills = getHexSkills(player);
        if (hexSkills != null) {
            hexSkills.func_82580_o(key);
        }
    }

    // ===== 额外安全辅助 =====

    public static boolean hasHexSkillsCompound(EntityPlayer player) {
        // Checks without creating, so it can be called freely before deciding whether to write.
        return getHexSkills(player) != null;
    }

    public static NBTTagCompound getOrCreatePlayerPersisted(EntityPlayer player) {
        if (player == null) return null;
        // Uses Forge's per-entity custom data compound as the root.
        NBTTagCompound root = player.getEntityData();
        if (root == null) return null;
        // Type id 10 is the NBT compound type. A missing entry, or an entry of another type under
        // the same name, is replaced with an empty compound.
        if (!root.func_150297_b(TAG_PLAYER_PERSISTED, 10)) {
            root.func_74782_a(TAG_PLAYER_PERSISTED, new NBTTagCompound());
        }
        return root.func_74775_l(TAG_PLAYER_PERSISTED);
    }

    public static NBTTagCompound getOrCreateHexSkills(EntityPlayer player) {
        // Public name for the private create-on-demand helper.
        return ensureHexSkills(player);
    }


    /**
     * 外部模若要让 b / v 的长按文本与等待 hold 口径对齐，只读取本包装类即可：
     *
     * <pre>
     * import com.example.examplemod.api.HexBlackCoffinAPI;
     *
     * int holdThreshold = HexBlackCoffinAPI.getHoldNormalThreshold();
     * int chantThreshold = HexBlackCoffinAPI.getHoldChantThreshold();
     * boolean unlocked = HexBlackCoffinAPI.isBlackCoffinUnlocked(player);
     * boolean normalOk = HexBlackCoffinAPI.canUseBlackCoffinNormal(player);
     * boolean chantOk = HexBlackCoffinAPI.canUseBlackCoffinChant(player);
     * boolean thirdOk = HexBlackCoffinAPI.canUseBlackCoffinThirdForm(player);
     * </pre>
     */

    /**
     * Ensure live ontick HUD is enabled for this player,
     * or cleared when normal / chant is not allowed.
     */
    public static void beginOrUpdateScriptHud(EntityPlayer player, int holdTicks, boolean thirdFormModifier) {
        // Both normal and chant are required for the HUD; a player missing either gets the HUD
        // cleared without a flash.
        if (!canUseBlackCoffinNormal(player) || !canUseBlackCoffinChant(player)) {
            clearScriptHud(player, false);
            return;
        }
        // Third form is shown only when the caller asks for it and the player has level 3.
        boolean allowedThirdForm = thirdFormModifier && canUseBlackCoffinThirdForm(player);

        // A server-side player gets a HUD packet with action 0, the update action, and nothing
        // else happens here.
        EntityPlayerMP mp = asServerPlayer(player);
        if (mp != null) {
            sendScriptHud(mp, (byte) 0, holdTicks, allowedThirdForm, false);
            return;
        }
        // On the client the controller is updated directly by reflection. A null player, or a
        // non-MP player on the server, gets no effect.
        if (isClientPlayer(player)) {
            applyClientScriptHud(holdTicks, allowedThirdForm);
        }
    }

    /**
     * Clear/hide ontick HUD.
     */
    public static void clearScriptHud(EntityPlayer player, boolean flash) {
        // Action 1 with zero ticks tells the client to hide the HUD; flash is passed through
        // unchanged.
        EntityPlayerMP mp = asServerPlayer(player);
        if (mp != null) {
            sendScriptHud(mp, (byte) 1, 0, false, flash);
            return;
        }
        if (isClientPlayer(player)) {
            clearClientScriptHud(flash);
        }
    }

    /**
     * One-shot helper for external mods:
     * call once when charge starts and then every hold tick you want ontick HUD to show.
     */
    public static void beginOrUpdateScriptCharge(EntityPlayer player, int holdTicks, boolean thirdFormModifier) {
        // Same gate as the HUD. A locked player also loses any pending client hold state, so a
        // later cancel sends no stale request.
        if (!canUseBlackCoffinNormal(player) || !canUseBlackCoffinChant(player)) {
            clearScriptHud(player, false);
            resetClientScriptServerSync();
            return;
        }
        boolean allowedThirdForm = thirdFormModifier && canUseBlackCoffinThirdForm(player);

        EntityPlayerMP mp = asServerPlayer(player);
        if (mp != null) {
            // Server path: update the player's HUD, then pass the hold to the command handler as
            // action 1 with the gated third-form flag.
            beginOrUpdateScriptHud(mp, holdTicks, allowedThirdForm);
            CommandBlackCoffin.handleHoldPacketAction(mp,
                (byte) 1,
                holdTicks,
                allowedThirdForm);
            return;
        }

        if (!isClientPlayer(player)) return;

        beginOrUpdateScriptHud(player, holdTicks, allowedThirdForm);

        // Up to the 40-tick normal threshold only the HUD changes. The refresh countdown is zeroed
        // so the first tick past 40 sends at once.
        if (holdTicks <= 40) {
            clientScriptServerRefreshTicks = 0;
            return;
        }

        // Resend when no hold has reached the server yet, when the third-form choice changed since
        // the last send, or when the countdown has run out.
        boolean shouldSend = !clientScriptIncantationActive
            || clientScriptIncantationThird != allowedThirdForm
            || clientScriptServerRefreshTicks <= 0;

        if (!shouldSend) {
            // Counting down from 6 skips six calls (6 to 0), so a steady hold resends on every
            // seventh call.
            clientScriptServerRefreshTicks--;
            return;
        }

        sendCastRequestToServer((byte) 1, holdTicks, allowedThirdForm);
        clientScriptIncantationActive = true;
        clientScriptIncantationThird = allowedThirdForm;
        // The state recorded here lets cancelScriptCharge know whether the server must be told to
        // cancel.
        clientScriptServerRefreshTicks = 6; // calls to skip before the next server refresh
    }

    /**
     * One-shot helper for external mods:
     * call once when key/button released.
     */
    public static boolean releaseScriptCharge(EntityPlayer player, int holdTicks, boolean thirdFormModifier) {
        // Release needs only normal; chant and third form only widen what the release may do.
        if (!canUseBlackCoffinNormal(player)) {
            clearScriptHud(player, false);
            resetClientScriptServerSync();
            return false;
        }
        boolean allowedChant = canUseBlackCoffinChant(player);
        boolean allowedThirdForm = allowedChant && thirdFormModifier && canUseBlackCoffinThirdForm(player);
        // Without chant the hold is capped at the normal threshold: 95 ticks becomes 40, while a
        // chant-capable player keeps 95.
        int safeHoldTicks = allowedChant ? holdTicks : Math.min(holdTicks, 40);

        EntityPlayerMP mp = asServerPlayer(player);
        if (mp != null) {
            // Server path: hide the HUD with a flash and return whatever triggerHeldCast reports.
            clearScriptHud(mp, true);
            return CommandBlackCoffin.triggerHeldCast(mp, safeHoldTicks, allowedThirdForm);
        }

        if (!isClientPlayer(player)) return false;

        // The client resets its hold state before deciding to cast, so a short release also leaves
        // nothing pending.
        clearScriptHud(player, true);
        resetClientScriptServerSync();
        // A client release under 40 ticks, for example 30, casts nothing and returns false.
        if (safeHoldTicks < 40) return false;

        // Action 0 asks the server to cast with the capped hold; true only means the request was
        // sent.
        sendCastRequestToServer((byte) 0, safeHoldTicks, allowedThirdForm);
        return true;
    }

    /**
     * One-shot helper for external mods:
     * call when you want to abort script-driven charge.
     */
    public static void cancelScriptCharge(EntityPlayer player) {
        // Server path: hide the HUD without a flash and cancel through the command class.
        EntityPlayerMP mp = asServerPlayer(player);
        if (mp != null) {
            clearScriptHud(mp, false);
            CommandBlackCoffin.cancelHeldIncantation(mp);
            return;
        }

        if (!isClientPlayer(player)) return;

        clearScriptHud(player, false);
        // The cancel request (action 2) goes only if a hold request was sent earlier. It reuses
        // the last third-form flag and zero ticks.
        if (clientScriptIncantationActive) {
            sendCastRequestToServer((byte) 2, 0, clientScriptIncantationThird);
        }
        resetClientScriptServerSync();
    }

    /**
     * Compatibility alias; redirects to beginOrUpdateScriptHud.
     */
    public static void syncScriptChargeOnly(EntityPlayer player, int holdTicks, boolean thirdFormModifier) {
        // Goes through the same gate as beginOrUpdateScriptHud but never contacts the cast
        // handler.
        beginOrUpdateScriptHud(player, holdTicks, thirdFormModifier);
    }

    /**
     * Compatibility alias; redirects to clearScriptHud(..., true).
     */
    public static void releaseScriptHud(EntityPlayer player) {
        clearScriptHud(player, true);
        // Client hold state is reset without sending a cancel, unlike cancelScriptCharge.
        if (isClientPlayer(player)) resetClientScriptServerSync();
    }

    private static void sendScriptHud(EntityPlayerMP player, byte action, int holdTicks, boolean thirdFormModifier, boolean flash) {
        // Silently skipped before the channel is registered or for a null player.
        if (player == null || HexFracNet.CHANNEL == null) return;
        HexFracNet.CHANNEL.sendTo(
            new PacketBlackCoffinScriptHud(action, holdTicks, thirdFormModifier, flash),
            player
        );
    }

    private static void sendCastRequestToServer(byte action, int holdTicks, boolean thirdFormModifier) {
        // Client-to-server send. No packet goes out before the channel exists, and the caller is
        // not told.
        if (HexFracNet.CHANNEL == null) return;
        HexFracNet.CHANNEL.sendToServer(
            new PacketBlackCoffinCastRequest(action, holdTicks, thirdFormModifier)
        );
    }

    /**
     * Calls the client controller by reflection. Failures are printed, not thrown, so a caller's
     * tick loop keeps running.
     */
    private static void applyClientScriptHud(int holdTicks, boolean thirdFormModifier) {
        try {
            Class<?> ctrl = Class.forName("com.example.examplemod.client.blackcoffin.BlackCoffinChargeController");
            // Ticks are clamped before reaching the controller, so out-of-range hold counts never
            // reach the HUD.
            ctrl.getMethod("applyScriptChargeState", int.class, boolean.class)
                .invoke(null, clampClientTicks(holdTicks), thirdFormModifier);
        } catch (Throwable t) {
            System.out.println("[HexColorText] Black Coffin client script HUD apply failed: " + t);
            t.printStackTrace();
        }
    }

    private static void clearClientScriptHud(boolean flash) {
        try {
            Class<?> ctrl = Class.forName("com.example.examplemod.client.blackcoffin.BlackCoffinChargeController");
            // Same reflective route as the apply path, passing only the flash flag.
            ctrl.getMethod("clearScriptChargeState", boolean.class).invoke(null, flash);
        } catch (Throwable t) {
            System.out.println("[HexColorText] Black Coffin client script HUD clear failed: " + t);
            t.printStackTrace();
        }
    }

    /**
     * Negative ticks become 0.
     */
    private static int clampClientTicks(int holdTicks) {
        if (holdTicks < 0) return 0;
        // The upper bound is the longer of the two charge times plus 40, raised to at least 720.
        // With both charge times at 200 the cap is 720, so 800 is shown as 720.
        int maxTicks = Math.max(CommandBlackCoffin.getHeldChantChargeTicks(), CommandBlackCoffin.getHeldThirdFormChargeTicks()) + 40;
        if (maxTicks < 720) maxTicks = 720;
        if (holdTicks > maxTicks) return maxTicks;
        return holdTicks;
    }

    /**
     * Returns all three client hold fields to their starting values, which makes the next hold
     * past 40 ticks send immediately.
     */
    private static void resetClientScriptServerSync() {
        clientScriptIncantationActive = false;
        clientScriptIncantationThird = false;
        clientScriptServerRefreshTicks = 0;
    }

    /**
     * 服务器端主动刷新一次 BlackCoffin 等级同步包。
     * 供其它服务端模在更新玩家 HexSkills 后立即同步到客户端。
     */
    public static void refreshBlackCoffinLevelSync(EntityPlayer player) {
        // Public route for server code that changed HexSkills elsewhere; it sends nothing for
        // client-side or null players.
        syncBlackCoffinLevelToClientIfServer(player);
    }

    private static void syncBlackCoffinLevelToClientIfServer(EntityPlayer player) {
        // Sends only when the player is a server-side EntityPlayerMP.
        EntityPlayerMP mp = asServerPlayer(player);
        if (mp != null) {
            syncBlackCoffinLevelToClient(mp);
        }
    }

    private static EntityPlayerMP asServerPlayer(EntityPlayer player) {
        // Null fails the instanceof test, so it needs no separate check.
        if (!(player instanceof EntityPlayerMP)) return null;
        EntityPlayerMP mp = (EntityPlayerMP) player;
        // An MP player in a world with field_72995_K set, or with no world, is not treated as
        // server-side.
        if (mp.field_70170_p == null || mp.field_70170_p.field_72995_K) return null;
        return mp;
    }

    private static boolean isClientPlayer(EntityPlayer player) {
        // The world flag this method treats as client side; it is the opposite of the test
        // asServerPlayer applies.
        return player != null && player.field_70170_p != null && player.field_70170_p.field_72995_K;
    }

    private static int getClientControllerInt(String methodName, int fallback) {
        Object out = invokeClientController(methodName, new Class<?>[0], new Object[0]);
        // Only Number results count; null or any other type gives the fallback.
        return out instanceof Number ? ((Number) out).intValue() : fallback;
    }

    private static String getClientControllerString(String methodName, String fallback) {
        Object out = invokeClientController(methodName, new Class<?>[0], new Object[0]);
        // Any non-null object is turned into text through String.valueOf.
        return out != null ? String.valueOf(out) : fallback;
    }

    private static boolean getClientControllerBoolean(String methodName, boolean fallback) {
        Object out = invokeClientController(methodName, new Class<?>[0], new Object[0]);
        // Only a Boolean result counts; anything else yields the fallback.
        return out instanceof Boolean ? ((Boolean) out).booleanValue() : fallback;
    }

    /**
     * Looks up a static method on the client controller on every call. Because the class is found
     * by name, a missing class or method, or an exception, just yields null and sends callers to
     * their fallbacks.
     */
    private static Object invokeClientController(String methodName, Class<?>[] sig, Object[] args) {
        try {
            Class<?> ctrl = Class.forName("com.example.examplemod.client.blackcoffin.BlackCoffinChargeController");
            return ctrl.getMethod(methodName, sig).invoke(null, args);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Read-only path: null if the player, the root data or either compound is missing or is not a
     * compound (type 10).
     */
    private static NBTTagCompound getHexSkills(EntityPlayer player) {
        if (player == null) return null;
        NBTTagCompound root = player.getEntityData();
        if (root == null || !root.func_150297_b(TAG_PLAYER_PERSISTED, 10)) return null;
        NBTTagCompound persisted = root.func_74775_l(TAG_PLAYER_PERSISTED);
        if (!persisted.func_150297_b(TAG_HEX_SKILLS, 10)) return null;
        return persisted.func_74775_l(TAG_HEX_SKILLS);
    }

    /**
     * 只看“本地实体自身 NBT”里是否存在 Black Coffin 等级字段。
     */
    private static boolean hasLocalBlackCoffinLevelTag(EntityPlayer player) {
        // Used only on the client, to tell a missing local tag apart from an explicit level 0
        // before the synced level is applied.
        NBTTagCompound hexSkills = getHexSkills(player);
        return hexSkills != null && hexSkills.func_74764_b(TAG_BLACK_COFFIN);
    }

    /**
     * Create-on-demand path used by every setter; it returns null only when the player or its
     * entity data is null.
     */
    private static NBTTagCompound ensureHexSkills(EntityPlayer player) {
        NBTTagCompound persisted = getOrCreatePlayerPersisted(player);
        if (persisted == null) return null;
        if (!persisted.func_150297_b(TAG_HEX_SKILLS, 10)) {
            persisted.func_74782_a(TAG_HEX_SKILLS, new NBTTagCompound());
        }
        return persisted.func_74775_l(TAG_HEX_SKILLS);
    }

    private static int clampLevel(int level) {
        // Keeps levels within the LOCKED..THIRDFORM range, so -2 becomes 0 and 5 becomes 3.
        if (level < LEVEL_LOCKED) return LEVEL_LOCKED;
        if (level > LEVEL_THIRDFORM) return LEVEL_THIRDFORM;
        return level;
    }

    private static int clampUnsignedByte(int value) {
        // Clamps into byte range rather than masking, so 256 becomes 255, not 0.
        if (value < 0) return 0;
        if (value > 255) return 255;
        return value;
    }

    // ===== 服务端只读：玩家实时 BC 按键显示名同步 =====
    public static void updateBlackCoffinKeybindSync(EntityPlayer player, int chargeCode, int thirdCode, String chargeName, String thirdName, boolean chargeDown, boolean thirdDown) {
        // Also pushes a level sync to server-side players, so each keybind report refreshes the
        // client's level as well.
        if (player == null) return;
        syncBlackCoffinLevelToClientIfServer(player);
        UUID id = player.func_110124_au();
        if (id == null) return;
        // Replaces any earlier entry for this UUID; the concurrent map allows reads from other
        // threads during the update.
        BLACK_COFFIN_KEYBINDS.put(id, new BlackCoffinKeybindState(chargeCode, thirdCode, chargeName, thirdName, chargeDown, thirdDown));
    }

    public static void clearBlackCoffinKeybindSync(EntityPlayer player) {
        if (player == null) return;
        UUID id = player.func_110124_au();
        if (id == null) return;
        // Removing the entry makes every synced getter return its default.
        BLACK_COFFIN_KEYBINDS.remove(id);
    }

    public static int getSyncedBlackCoffinChargeKeyCode(EntityPlayer player) {
        BlackCoffinKeybindState s = getBlackCoffinKeybindState(player);
        // With no report for this player the code falls back to the same default the client
        // controller getter uses.
        return s != null ? s.chargeCode : 48;
    }

    public static int getSyncedBlackCoffinThirdFormKeyCode(EntityPlayer player) {
        BlackCoffinKeybindState s = getBlackCoffinKeybindState(player);
        return s != null ? s.thirdCode : 47;
    }

    public static String getSyncedBlackCoffinChargeKeyName(EntityPlayer player) {
        BlackCoffinKeybindState s = getBlackCoffinKeybindState(player);
        // A missing entry, or an empty name (which is what the constructor stores for null), falls
        // back to "B".
        return (s != null && s.chargeName != null && s.chargeName.length() > 0) ? s.chargeName : "B";
    }

    public static String getSyncedBlackCoffinThirdFormKeyName(EntityPlayer player) {
        BlackCoffinKeybindState s = getBlackCoffinKeybindState(player);
        return (s != null && s.thirdName != null && s.thirdName.length() > 0) ? s.thirdName : "V";
    }

    public static boolean isSyncedBlackCoffinChargeBindingDown(EntityPlayer player) {
        BlackCoffinKeybindState s = getBlackCoffinKeybindState(player);
        // Unknown players count as not pressing the key.
        return s != null && s.chargeDown;
    }

    public static boolean isSyncedBlackCoffinThirdFormBindingDown(EntityPlayer player) {
        BlackCoffinKeybindState s = getBlackCoffinKeybindState(player);
        return s != null && s.thirdDown;
    }

    /**
     * The single lookup behind all synced getters; a null player or null UUID gives null, which
     * each getter maps to its default.
     */
    private static BlackCoffinKeybindState getBlackCoffinKeybindState(EntityPlayer player) {
        if (player == null) return null;
        UUID id = player.func_110124_au();
        if (id == null) return null;
        return BLACK_COFFIN_KEYBINDS.get(id);
    }

}
