/*
 * Carries a client's choice of an active orb or gem to the server and keeps it as four keys in the
 * player's entity data. sendToServer packs the choice into a five-byte message. Handler.onMessage
 * hands applySelection to a server scheduling method found by reflection, or runs it inline if
 * none is found. applySelection resolves the chosen stack from the main hand or an armor slot,
 * optionally down to a socketed gem through HexSocketAPI. It stores the family name only if that
 * stack passes the family's NBT or meta checks, and otherwise clears the selection.
 * getSelectedOrbStack later rereads the keys and repeats the same resolution and check.
 */
package com.example.examplemod.network;

import com.example.examplemod.ExampleMod;
import com.example.examplemod.api.HexSocketAPI;

import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.common.network.simpleimpl.IMessage;
import cpw.mods.fml.common.network.simpleimpl.IMessageHandler;
import cpw.mods.fml.common.network.simpleimpl.MessageContext;
import cpw.mods.fml.common.network.simpleimpl.SimpleNetworkWrapper;

import io.netty.buffer.ByteBuf;

import java.lang.reflect.Method;
import java.util.concurrent.Callable;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTBase;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagList;

/**
 * C2S packet: client notifies server which (if any) orb/gem selection is active.
 */
public class PacketOrbSelect implements IMessage {

    /** 0=none, 1=light, 2=void, 3=darkfire, 4=fractured */
    public byte familyId;

    /** 0=main hand, 1=armor slot */
    public byte hostKind;

    /** armor slot index (0..3) */
    public byte hostSlot;

    /** socket index within item, or negative for the whole item */
    public short socketIdx;

    /** Player entity tag keys (kept stable) */
    public static final String SEL_FAMILY = "HexSelFamily";
    /**
     * Host kind, slot and socket index are stored as ints copied from the packet fields, while the
     * family key holds the upper-case name produced by familyName, not the numeric id.
     */
    public static final String SEL_HOST_KIND = "HexSelHostKind";
    public static final String SEL_HOST_SLOT = "HexSelHostSlot";
    public static final String SEL_SOCKET_IDX = "HexSelSocketIdx";

    // DarkFire gem meta ids
    private static final int META_DARKFIRE_FLAT = 24;
    private static final int META_DARKFIRE_ANIM = 25;

    /**
     * The no-argument constructor is the one fromBytes fills in on the receiving side.
     */
    public PacketOrbSelect() {}

    public PacketOrbSelect(byte familyId, byte hostKind, byte hostSlot, short socketIdx) {
        this.familyId = familyId;
        this.hostKind = hostKind;
        this.hostSlot = hostSlot;
        this.socketIdx = socketIdx;
    }

    @Override
    public void fromBytes(ByteBuf buf) {
        this.familyId = buf.readByte();
        this.hostKind = buf.readByte();
        this.hostSlot = buf.readByte();
        this.socketIdx = buf.readShort();
    }

    @Override
    public void toBytes(ByteBuf buf) {
        buf.writeByte(familyId);
        buf.writeByte(hostKind);
        buf.writeByte(hostSlot);
        buf.writeShort(socketIdx);
    }

    /** Helper for client UI to send a selection update to server safely. */
    public static void sendToServer(int familyId, int hostKind, int hostSlot, int socketIdx) {
        try {
            if (FMLCommonHandler.instance().getEffectiveSide().isServer()) return;
            SimpleNetworkWrapper net = PacketFracturedAction.resolveNetWrapperForExternal();
            if (net == null) return;
            net.sendToServer(new PacketOrbSelect((byte) familyId, (byte) hostKind, (byte) hostSlot, (short) socketIdx));
        } catch (Throwable ignored) {
        }
    }

    /** Clear any active selection on this player (safe). */
    public static void clearSelection(EntityPlayer player) {
        if (player == null) return;
        try {
            NBTTagCompound ed = player.getEntityData();
            if (ed == null) return;
            ed.func_82580_o(SEL_FAMILY);
            ed.func_82580_o(SEL_HOST_KIND);
            ed.func_82580_o(SEL_HOST_SLOT);
            ed.func_82580_o(SEL_SOCKET_IDX);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Helper to get the currently-selected orb/gem ItemStack for a given family (e.g. "VOID").
     */
    public static ItemStack getSelectedOrbStack(EntityPlayer player, String expectedFamily) {
        if (player == null) return null;
        try {
            NBTTagCompound ed = player.getEntityData();
            if (ed == null) return null;

            if (!ed.func_74764_b(SEL_FAMILY)) return null;
            String fam = ed.func_74779_i(SEL_FAMILY);
            if (fam == null || fam.length() == 0) return null;

            // A null or empty expectedFamily skips the match and accepts whatever family is
            // stored; matching ignores case, so "void" matches a stored "VOID".
            if (expectedFamily != null && expectedFamily.length() > 0) {
                if (!fam.equalsIgnoreCase(expectedFamily)) return null;
            }

            int hostKind = ed.func_74762_e(SEL_HOST_KIND);
            int hostSlot = ed.func_74762_e(SEL_HOST_SLOT);
            int socketIdx = ed.func_74762_e(SEL_SOCKET_IDX);

            ItemStack sel = resolveSelectedStack(player, hostKind, hostSlot, socketIdx);
            if (isStackValidForFamily(sel, fam)) return sel;
            return null;
        } catch (Throwable ignored) {
            return null;
        }
    }

    /** Quick boolean helper to check whether a valid selection exists for expectedFamily. */
    public static boolean isSelectionValid(EntityPlayer player, String expectedFamily) {
        return getSelectedOrbStack(player, expectedFamily) != null;
    }

    // ---------------------------------------------------------------------
    // SERVER HANDLER
    // ---------------------------------------------------------------------
    public static class Handler implements IMessageHandler<PacketOrbSelect, IMessage> {
        @Override
        public IMessage onMessage(final PacketOrbSelect msg, MessageContext ctx) {
            // Determine the server-side player.
            EntityPlayerMP p = ctx.getServerHandler().field_147369_b;
            if (p == null) return null;

            // Best-effort: schedule onto server thread if possible.
            try {
                Object server = FMLCommonHandler.instance().getMinecraftServerInstance();
                if (server != null) {
                    // MCP: addScheduledTask(Runnable)  SRG: func_152344_a(Runnable)
                    Method m = null;
                    try {
                        m = server.getClass().getMethod("addScheduledTask", Runnable.class);
                    } catch (Throwable ignored) {
                    }
                    if (m == null) {
                        try {
                            m = server.getClass().getMethod("func_152344_a", Runnable.class);
                        } catch (Throwable ignored) {
                        }
                    }
                    if (m != null) {
                        final Method mm = m;
                        mm.invoke(server, new Runnable() {
                            @Override
                            public void run() {
                                applySelection(p, msg);
                            }
                        });
                        return null;
                    }

                    // Alternative signature: addScheduledTask(Callable<?>)
                    try {
                        m = server.getClass().getMethod("addScheduledTask", Callable.class);
                    } catch (Throwable ignored) {
                    }
                    if (m != null) {
                        final Method mm = m;
                        mm.invoke(server, new Callable<Object>() {
                            @Override
                            public Object call() {
                                applySelection(p, msg);
                                return null;
                            }
                        });
                        return null;
                    }
                }
            } catch (Throwable ignored) {
            }

            // If we couldn't schedule, do it inline.
            applySelection(p, msg);
            return null;
        }

        /**
         * Checks the client's claim against the server's view of the inventory, using the same
         * resolve-and-check as getSelectedOrbStack; a failed check clears the selection rather
         * than keeping the previous one.
         */
        private static void applySelection(EntityPlayerMP p, PacketOrbSelect msg) {
            if (p == null) return;
            NBTTagCompound ed = p.getEntityData();
            if (ed == null) return;

            int fid = msg.familyId;
            if (fid <= 0) {
                clearSelection(p);
                return;
            }

            // Ids above 4 map to NONE, which isStackValidForFamily rejects, so for example
            // familyId 7 clears the selection.
            String family = familyName(fid);
            ItemStack sel = resolveSelectedStack(p, msg.hostKind, msg.hostSlot, msg.socketIdx);

            if (!isStackValidForFamily(sel, family)) {
                clearSelection(p);
                return;
            }

            // The family is stored as a name because getSelectedOrbStack compares names, not ids.
            ed.func_74778_a(SEL_FAMILY, family);
            ed.func_74768_a(SEL_HOST_KIND, msg.hostKind);
            ed.func_74768_a(SEL_HOST_SLOT, msg.hostSlot);
            ed.func_74768_a(SEL_SOCKET_IDX, msg.socketIdx);
        }

        private static String familyName(int familyId) {
            switch (familyId) {
                case 1:  return "LIGHT";
                case 2:  return "VOID";
                case 3:  return "DARKFIRE";
                case 4:  return "FRACTURED";
                default: return "NONE";
            }
        }
    }

    // ---------------------------------------------------------------------
    // INTERNAL HELPERS (shared)
    // ---------------------------------------------------------------------

    private static ItemStack resolveSelectedStack(EntityPlayer player, int hostKind, int hostSlot, int socketIdx) {
        if (player == null) return null;
        try {
            ItemStack host = null;
            if (hostKind == 0) {
                host = player.func_71045_bC();
            } else if (hostKind == 1) {
                if (player.field_71071_by != null && player.field_71071_by.field_70460_b != null) {
                    if (hostSlot >= 0 && hostSlot < player.field_71071_by.field_70460_b.length) {
                        host = player.field_71071_by.field_70460_b[hostSlot];
                    }
                }
            }
            if (host == null) return null;

            // Whole-item selection
            if (socketIdx < 0) return host;

            // Socketed selection
            return HexSocketAPI.getGemAt(host, socketIdx);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Dispatches on the family name, ignoring case; an unknown name, including NONE, is rejected.
     */
    private static boolean isStackValidForFamily(ItemStack st, String fam) {
        if (st == null || fam == null) return false;

        if ("LIGHT".equalsIgnoreCase(fam)) {
            // LIGHT needs only a non-blank HexLightType string somewhere in the stack's tag tree.
            return hasStringDeep(st, "HexLightType");
        }

        if ("FRACTURED".equalsIgnoreCase(fam)) {
            return isFractured(st);
        }

        if ("VOID".equalsIgnoreCase(fam)) {
            return isVoid(st);
        }

        if ("DARKFIRE".equalsIgnoreCase(fam)) {
            return isDarkfire(st);
        }

        return false;
    }

    /* --------- Family detection helpers --------- */

    private static boolean isFractured(ItemStack st) {
        NBTTagCompound tag = tagOf(st);
        if (tag == null) return false;
        try {
            if (tag.func_74764_b("HexFracShards")) return true;
            if (tag.func_150297_b("HexOrbProfile", 8)) {
                String prof = tag.func_74779_i("HexOrbProfile");
                return prof != null && prof.toLowerCase().contains("fractured");
            }
        } catch (Throwable ignored) {}
        return keyLooksLike(st, "fractured");
    }

    /**
     * Any of the four type keys at any depth suffices; otherwise a "void" substring in the gem key
     * decides.
     */
    private static boolean isVoid(ItemStack st) {
        if (hasStringDeep(st, "HexVoidType")) return true;
        if (hasStringDeep(st, "HexVoidOrbType")) return true;
        if (hasStringDeep(st, "HexVoidHudType")) return true;
        if (hasStringDeep(st, "VoidType")) return true;
        return keyLooksLike(st, "void");
    }

    private static boolean isDarkfire(ItemStack st) {
        // NBT hints
        if (hasStringDeep(st, "HexDarkFireType")) return true;
        if (hasStringDeep(st, "HexDarkfireType")) return true;
        if (hasStringDeep(st, "HexDarkFireHudType")) return true;
        if (hasStringDeep(st, "HexDarkfireHudType")) return true;
        if (hasStringDeep(st, "DarkFireType")) return true;

        // Meta-based: a gem icon item is decided by its meta alone
        try {
            // For GEM_ICONS items only the two DarkFire metas count, and any other meta returns
            // false without reaching the keyword hints below.
            if (st.func_77973_b() == ExampleMod.GEM_ICONS) {
                int meta = st.func_77960_j();
                return meta == META_DARKFIRE_FLAT || meta == META_DARKFIRE_ANIM;
            }
        } catch (Throwable ignored) {
        }

        // Key-hints last (just keywords)
        return keyLooksLike(st, "darkfire") || keyLooksLike(st, "dark_fire") || keyLooksLike(st, "blackflame");
    }

    /**
     * Only presence with a non-blank value matters; the value itself is discarded.
     */
    private static boolean hasStringDeep(ItemStack st, String key) {
        NBTTagCompound tag = tagOf(st);
        return readStringDeep(tag, key) != null;
    }

    private static NBTTagCompound tagOf(ItemStack st) {
        try {
            return (st == null) ? null : st.func_77978_p();
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * A depth-first search. A non-blank value under key at this level wins and is returned
     * trimmed, so " VOID " gives "VOID". Otherwise every child compound, and every list element
     * read as a compound, is searched in key-set order, and the first hit is returned. A blank
     * value here does not stop the search into children. An error on one list element skips only
     * that element, while any other error ends the search with null.
     */
    private static String readStringDeep(NBTTagCompound root, String key) {
        if (root == null || key == null || key.length() == 0) return null;
        try {
            if (root.func_74764_b(key)) {
                String s = root.func_74779_i(key);
                if (s != null && s.trim().length() > 0) return s.trim();
            }

            for (Object o : root.func_150296_c()) {
                String k = String.valueOf(o);
                NBTBase b = root.func_74781_a(k); // getTag
                if (b instanceof NBTTagCompound) {
                    String r = readStringDeep((NBTTagCompound) b, key);
                    if (r != null) return r;
                } else if (b instanceof NBTTagList) {
                    NBTTagList list = (NBTTagList) b;
                    for (int i = 0; i < list.func_74745_c(); i++) { // tagCount
                        try {
                            NBTTagCompound child = list.func_150305_b(i); // getCompoundTagAt
                            String r = readStringDeep(child, key);
                            if (r != null) return r;
                        } catch (Throwable ignored) {}
                    }
                }
            }
        } catch (Throwable ignored) {}
        return null;
    }

    /**
     * Reads one identifier, taking the first present key among HexGemKey, GemKey, HexGemIcon and
     * HexOrbIcon in that order, then tests for needle as a case-insensitive substring. An earlier
     * key hides later ones even when it lacks the needle. Example: "Gem_DarkFire_Anim" lowers to
     * "gem_darkfire_anim", which matches "darkfire" but not "dark_fire".
     */
    private static boolean keyLooksLike(ItemStack st, String needle) {
        if (st == null || needle == null) return false;
        try {
            NBTTagCompound tag = st.func_77978_p();
            if (tag == null) return false;
            String key = "";
            if (tag.func_150297_b("HexGemKey", 8)) key = tag.func_74779_i("HexGemKey");
            else if (tag.func_150297_b("GemKey", 8)) key = tag.func_74779_i("GemKey");
            else if (tag.func_150297_b("HexGemIcon", 8)) key = tag.func_74779_i("HexGemIcon");
            else if (tag.func_150297_b("HexOrbIcon", 8)) key = tag.func_74779_i("HexOrbIcon");
            key = (key == null) ? "" : key.toLowerCase();
            return key.contains(needle.toLowerCase());
        } catch (Throwable ignored) {
            return false;
        }
    }
}
