/*
 * Carries a player's weapon request to the server: one action byte and, for the charge-based
 * actions, a second byte of charge ticks. Every stored, written or returned action is one of the
 * codes 0..19, and any other code becomes ACTION_NORMAL_SLASH. Fourteen actions carry a charge
 * byte: Tiger Hunt, Lion's Requiem, Six Paths, Trichiliocosm, Silver Mist, Dead Man's Game and
 * Dragon Twister, each with its charge FX variant. toBytes and fromBytes must test the same set,
 * or the reader and the writer disagree on the packet length. Handler maps each action to one call
 * on WeaponHakiSlashController or AsuraModeController for the sending player.
 */
package com.example.examplemod.network;

import com.example.examplemod.server.AsuraModeController;
import com.example.examplemod.server.WeaponHakiSlashController;

import cpw.mods.fml.common.network.simpleimpl.IMessage;
import cpw.mods.fml.common.network.simpleimpl.IMessageHandler;
import cpw.mods.fml.common.network.simpleimpl.MessageContext;

import io.netty.buffer.ByteBuf;

import net.minecraft.entity.player.EntityPlayerMP;

public class PacketWeaponHakiSlash implements IMessage {

    /**
     * Action codes, sent as the first byte. A new action needs a constant, a line in
     * sanitizeAction, a predicate and a Handler branch. If it carries a charge, it also needs
     * entries in the charge lists of both fromBytes and toBytes.
     */
    public static final byte ACTION_NORMAL_SLASH = 0;
    public static final byte ACTION_MULTI_SLASH = 1;

    public static final byte ACTION_PHOENIX_REND = 2;

    public static final byte ACTION_DRAGON_RISING = 3;

    /**
     * A charge-carrying action, so its charge is sent as a second byte.
     */
    public static final byte ACTION_TIGER_HUNT = 4;

    /** Server request: spawn Tiger Hunt charge FX. */
    public static final byte ACTION_TIGER_HUNT_CHARGE_FX = 5;

    public static final byte ACTION_LIONS_REQUIEM = 6;

    /** Server request: spawn Lion's Requiem charge FX. */
    public static final byte ACTION_LIONS_REQUIEM_CHARGE_FX = 7;

    public static final byte ACTION_SIX_PATHS = 8;

    /** Server request: spawn Six Paths charge FX. */
    public static final byte ACTION_SIX_PATHS_CHARGE_FX = 9;

    public static final byte ACTION_TRICHILIOCOSM = 10;

    /** Server request: spawn Trichiliocosm charge FX. */
    public static final byte ACTION_TRICHILIOCOSM_CHARGE_FX = 11;

    /** Asura toggle. */
    public static final byte ACTION_ASURA_TOGGLE = 12;

    /** Asura Silver Mist. */
    public static final byte ACTION_ASURA_SILVER_MIST = 13;

    /** Server request: spawn Asura Silver Mist charge FX. */
    public static final byte ACTION_ASURA_SILVER_MIST_CHARGE_FX = 14;

    /** Asura Dead Man's Game. */
    public static final byte ACTION_ASURA_DEAD_MANS_GAME = 15;

    /** Server request: spawn Dead Man's Game charge FX. */
    public static final byte ACTION_ASURA_DEAD_MANS_GAME_CHARGE_FX = 16;

    public static final byte ACTION_DRAGON_TWISTER = 17;

    /** Server request: spawn Dragon Twister charge FX. */
    public static final byte ACTION_DRAGON_TWISTER_CHARGE_FX = 18;

    /**
     * Carries no charge byte, like codes 0 through 3 and 12.
     */
    public static final byte ACTION_POUND_PHOENIX = 19;

    /**
     * 127 is the largest value a signed Java byte can hold, so the byte field chargeTicks never
     * becomes negative after clamping.
     */
    public static final int MAX_NETWORK_CHARGE_TICKS = 127;

    /**
     * Set only by sanitizeAction, the boolean constructor or fromBytes, each of which leaves a
     * code in 0..19.
     */
    private byte action;
    /**
     * Held as a byte within 0..127. It is written only for charge-carrying actions, and it is 0
     * after decoding any other action.
     */
    private byte chargeTicks;

    /**
     * Empty constructor used when decoding. It leaves action 0, a normal slash, until fromBytes
     * runs.
     */
    public PacketWeaponHakiSlash() {
    }

    /**
     * true selects ACTION_MULTI_SLASH and false selects ACTION_NORMAL_SLASH; the charge stays 0.
     */
    public PacketWeaponHakiSlash(boolean multiSlash) {
        this.action = multiSlash ? ACTION_MULTI_SLASH : ACTION_NORMAL_SLASH;
    }

    public PacketWeaponHakiSlash(byte action) {
        // Sends no charge, so it delegates with 0 ticks.
        this(action, 0);
    }

    /**
     * For example, (ACTION_TIGER_HUNT, 300) stores action 4 and charge 127. (99, 10) stores
     * ACTION_NORMAL_SLASH, and its charge is never written because that action carries none.
     */
    public PacketWeaponHakiSlash(byte action, int chargeTicks) {
        this.action = sanitizeAction(action);
        this.chargeTicks = (byte) clampChargeTicks(chargeTicks);
    }

    @Override
    public void fromBytes(ByteBuf buf) {
        // A null or empty buffer decodes as a normal slash with no charge, instead of throwing.
        if (buf == null || buf.readableBytes() <= 0) {
            this.action = ACTION_NORMAL_SLASH;
            this.chargeTicks = 0;
            return;
        }

        // Codes 0 and 1 are taken as they are. Any other byte goes through sanitizeAction, so an
        // unknown code such as 42 becomes ACTION_NORMAL_SLASH.
        byte actionByte = buf.readByte();
        if (actionByte == ACTION_NORMAL_SLASH) {
            this.action = ACTION_NORMAL_SLASH;
        } else if (actionByte == ACTION_MULTI_SLASH) {
            this.action = ACTION_MULTI_SLASH;
        } else {
            this.action = sanitizeAction(actionByte);
        }

        // The charge defaults to 0. It is read only for the fourteen charge-carrying actions and
        // only if a byte remains, so a short packet still decodes.
        this.chargeTicks = 0;
        if ((this.action == ACTION_TIGER_HUNT || this.action == ACTION_TIGER_HUNT_CHARGE_FX
                || this.action == ACTION_LIONS_REQUIEM || this.action == ACTION_LIONS_REQUIEM_CHARGE_FX
                || this.action == ACTION_SIX_PATHS || this.action == ACTION_SIX_PATHS_CHARGE_FX
                || this.action == ACTION_TRICHILIOCOSM || this.action == ACTION_TRICHILIOCOSM_CHARGE_FX
                || this.action == ACTION_ASURA_SILVER_MIST || this.action == ACTION_ASURA_SILVER_MIST_CHARGE_FX
                || this.action == ACTION_ASURA_DEAD_MANS_GAME || this.action == ACTION_ASURA_DEAD_MANS_GAME_CHARGE_FX
                || this.action == ACTION_DRAGON_TWISTER || this.action == ACTION_DRAGON_TWISTER_CHARGE_FX)
                && buf.readableBytes() > 0) {
            // readUnsignedByte returns 0..255 and clampChargeTicks then caps it, so a received 200
            // becomes 127.
            this.chargeTicks = (byte) clampChargeTicks(buf.readUnsignedByte());
        }
    }

    @Override
    public void toBytes(ByteBuf buf) {
        // A null buffer writes nothing.
        if (buf == null) return;
        // The action is sanitized again at write time, so the written code is always one that
        // fromBytes recognises.
        byte safeAction = sanitizeAction(action);
        buf.writeByte(safeAction);
        if (safeAction == ACTION_TIGER_HUNT || safeAction == ACTION_TIGER_HUNT_CHARGE_FX
                || safeAction == ACTION_LIONS_REQUIEM || safeAction == ACTION_LIONS_REQUIEM_CHARGE_FX
                || safeAction == ACTION_SIX_PATHS || safeAction == ACTION_SIX_PATHS_CHARGE_FX
                || safeAction == ACTION_TRICHILIOCOSM || safeAction == ACTION_TRICHILIOCOSM_CHARGE_FX
                || safeAction == ACTION_ASURA_SILVER_MIST || safeAction == ACTION_ASURA_SILVER_MIST_CHARGE_FX
                || safeAction == ACTION_ASURA_DEAD_MANS_GAME || safeAction == ACTION_ASURA_DEAD_MANS_GAME_CHARGE_FX
                || safeAction == ACTION_DRAGON_TWISTER || safeAction == ACTION_DRAGON_TWISTER_CHARGE_FX) {
            // The mask reads the stored byte as 0..255 before clamping, so the written charge byte
            // is 0..127 and falls within the range fromBytes keeps.
            buf.writeByte(clampChargeTicks(chargeTicks & 0xFF));
        }
    }

    /**
     * Each is... predicate below compares against this sanitized value, so at most one of them is
     * true for a given message.
     */
    public byte getAction() {
        return sanitizeAction(action);
    }

    /**
     * The mask gives the unsigned value. Because the field holds 0..127, the result is that same
     * 0..127.
     */
    public int getChargeTicks() {
        return chargeTicks & 0xFF;
    }

    public boolean isMultiSlash() {
        return getAction() == ACTION_MULTI_SLASH;
    }

    public boolean isPhoenixRend() {
        return getAction() == ACTION_PHOENIX_REND;
    }

    public boolean isDragonRising() {
        return getAction() == ACTION_DRAGON_RISING;
    }

    public boolean isTigerHunt() {
        return getAction() == ACTION_TIGER_HUNT;
    }

    public boolean isTigerHuntChargeFx() {
        return getAction() == ACTION_TIGER_HUNT_CHARGE_FX;
    }

    public boolean isLionsRequiem() {
        return getAction() == ACTION_LIONS_REQUIEM;
    }

    public boolean isLionsRequiemChargeFx() {
        return getAction() == ACTION_LIONS_REQUIEM_CHARGE_FX;
    }

    public boolean isSixPaths() {
        return getAction() == ACTION_SIX_PATHS;
    }

    public boolean isSixPathsChargeFx() {
        return getAction() == ACTION_SIX_PATHS_CHARGE_FX;
    }

    public boolean isTrichiliocosm() {
        return getAction() == ACTION_TRICHILIOCOSM;
    }

    public boolean isTrichiliocosmChargeFx() {
        return getAction() == ACTION_TRICHILIOCOSM_CHARGE_FX;
    }

    public boolean isAsuraToggle() {
        return getAction() == ACTION_ASURA_TOGGLE;
    }

    public boolean isAsuraSilverMist() {
        return getAction() == ACTION_ASURA_SILVER_MIST;
    }

    public boolean isAsuraSilverMistChargeFx() {
        return getAction() == ACTION_ASURA_SILVER_MIST_CHARGE_FX;
    }

    public boolean isAsuraDeadMansGame() {
        return getAction() == ACTION_ASURA_DEAD_MANS_GAME;
    }

    public boolean isAsuraDeadMansGameChargeFx() {
        return getAction() == ACTION_ASURA_DEAD_MANS_GAME_CHARGE_FX;
    }

    public boolean isDragonTwister() {
        return getAction() == ACTION_DRAGON_TWISTER;
    }

    public boolean isDragonTwisterChargeFx() {
        return getAction() == ACTION_DRAGON_TWISTER_CHARGE_FX;
    }

    public boolean isPoundPhoenix() {
        return getAction() == ACTION_POUND_PHOENIX;
    }

    /**
     * Bounds the charge to 0..MAX_NETWORK_CHARGE_TICKS: -3 gives 0, 127 stays 127 and 128 gives
     * 127.
     */
    private static int clampChargeTicks(int ticks) {
        if (ticks < 0) return 0;
        if (ticks > MAX_NETWORK_CHARGE_TICKS) return MAX_NETWORK_CHARGE_TICKS;
        return ticks;
    }

    /**
     * Maps each known code to itself and every other value, including negative bytes, to
     * ACTION_NORMAL_SLASH. Code 0 falls through to that same default.
     */
    private static byte sanitizeAction(byte action) {
        if (action == ACTION_MULTI_SLASH) return ACTION_MULTI_SLASH;
        if (action == ACTION_PHOENIX_REND) return ACTION_PHOENIX_REND;
        if (action == ACTION_DRAGON_RISING) return ACTION_DRAGON_RISING;
        if (action == ACTION_TIGER_HUNT) return ACTION_TIGER_HUNT;
        if (action == ACTION_TIGER_HUNT_CHARGE_FX) return ACTION_TIGER_HUNT_CHARGE_FX;
        if (action == ACTION_LIONS_REQUIEM) return ACTION_LIONS_REQUIEM;
        if (action == ACTION_LIONS_REQUIEM_CHARGE_FX) return ACTION_LIONS_REQUIEM_CHARGE_FX;
        if (action == ACTION_SIX_PATHS) return ACTION_SIX_PATHS;
        if (action == ACTION_SIX_PATHS_CHARGE_FX) return ACTION_SIX_PATHS_CHARGE_FX;
        if (action == ACTION_TRICHILIOCOSM) return ACTION_TRICHILIOCOSM;
        if (action == ACTION_TRICHILIOCOSM_CHARGE_FX) return ACTION_TRICHILIOCOSM_CHARGE_FX;
        if (action == ACTION_ASURA_TOGGLE) return ACTION_ASURA_TOGGLE;
        if (action == ACTION_ASURA_SILVER_MIST) return ACTION_ASURA_SILVER_MIST;
        if (action == ACTION_ASURA_SILVER_MIST_CHARGE_FX) return ACTION_ASURA_SILVER_MIST_CHARGE_FX;
        if (action == ACTION_ASURA_DEAD_MANS_GAME) return ACTION_ASURA_DEAD_MANS_GAME;
        if (action == ACTION_ASURA_DEAD_MANS_GAME_CHARGE_FX) return ACTION_ASURA_DEAD_MANS_GAME_CHARGE_FX;
        if (action == ACTION_DRAGON_TWISTER) return ACTION_DRAGON_TWISTER;
        if (action == ACTION_DRAGON_TWISTER_CHARGE_FX) return ACTION_DRAGON_TWISTER_CHARGE_FX;
        if (action == ACTION_POUND_PHOENIX) return ACTION_POUND_PHOENIX;
        return ACTION_NORMAL_SLASH;
    }

    /**
     * Server-side handler. It acts for the player who sent the packet and always returns null, so
     * no reply is sent.
     */
    public static class Handler implements IMessageHandler<PacketWeaponHakiSlash, IMessage> {

        @Override
        public IMessage onMessage(PacketWeaponHakiSlash message, MessageContext ctx) {
            // Without a server handler, the message is ignored.
            if (ctx == null || ctx.getServerHandler() == null) return null;

            // The sending player, read from the server handler's field_147369_b.
            EntityPlayerMP player = ctx.getServerHandler().field_147369_b;
            if (player == null) return null;

            // Each branch tests one sanitized action, so the order of the branches does not change
            // which one runs. The charge-based actions pass getChargeTicks, which is 0..127.
            if (message != null && message.isDragonTwisterChargeFx()) {
                WeaponHakiSlashController.spawnDragonTwisterChargeFx(player, message.getChargeTicks());
            } else if (message != null && message.isDragonTwister()) {
                WeaponHakiSlashController.tryDragonTwister(player, message.getChargeTicks());
            } else if (message != null && message.isAsuraToggle()) {
                AsuraModeController.toggle(player);
            } else if (message != null && message.isAsuraSilverMistChargeFx()) {
                AsuraModeController.spawnSilverMistChargeFx(player, message.getChargeTicks());
            } else if (message != null && message.isAsuraSilverMist()) {
                AsuraModeController.trySilverMist(player, message.getChargeTicks());
            } else if (message != null && message.isAsuraDeadMansGameChargeFx()) {
                AsuraModeController.spawnDeadMansGameChargeFx(player, message.getChargeTicks());
            } else if (message != null && message.isAsuraDeadMansGame()) {
                AsuraModeController.tryDeadMansGame(player, message.getChargeTicks());
            } else if (message != null && message.isTigerHuntChargeFx()) {
                WeaponHakiSlashController.spawnTigerHuntChargeFx(player, message.getChargeTicks());
            } else if (message != null && message.isTigerHunt()) {
                WeaponHakiSlashController.tryTigerHunt(player, message.getChargeTicks());
            } else if (message != null && message.isLionsRequiemChargeFx()) {
                WeaponHakiSlashController.spawnLionsRequiemChargeFx(player, message.getChargeTicks());
            } else if (message != null && message.isLionsRequiem()) {
                WeaponHakiSlashController.tryLionsRequiem(player, message.getChargeTicks());
            } else if (message != null && message.isSixPathsChargeFx()) {
                WeaponHakiSlashController.spawnSixPathsChargeFx(player, message.getChargeTicks());
            } else if (message != null && message.isSixPaths()) {
                WeaponHakiSlashController.trySixPathsSeverance(player, message.getChargeTicks());
            } else if (message != null && message.isTrichiliocosmChargeFx()) {
                WeaponHakiSlashController.spawnTrichiliocosmChargeFx(player, message.getChargeTicks());
            } else if (message != null && message.isTrichiliocosm()) {
                WeaponHakiSlashController.tryTrichiliocosm(player, message.getChargeTicks());
            } else if (message != null && message.isDragonRising()) {
                WeaponHakiSlashController.tryDragonRising(player);
            } else if (message != null && message.isPoundPhoenix()) {
                WeaponHakiSlashController.tryPoundPhoenix(player);
            } else if (message != null && message.isPhoenixRend()) {
                WeaponHakiSlashController.tryPhoenixRend(player);
            } else if (message != null && message.isMultiSlash()) {
                WeaponHakiSlashController.tryMultiSlash(player);
            } else {
                // Reached for ACTION_NORMAL_SLASH, for any code that sanitizeAction mapped to it,
                // and for a null message.
                WeaponHakiSlashController.trySlash(player);
            }
            return null;
        }
    }
}
