/*
 * Fills any closed, one-block-thick vertical cavity that is bounded only by the frame block with
 * portal blocks, and removes those portal blocks once the cavity is no longer closed. A
 * server-side right click with the checked item picks the cell in front of the clicked face and
 * flood-fills passable blocks, first in the YZ plane and then in the XY plane. It then writes
 * portal blocks whose metadata records that plane. Block breaks and onPortalNeighborChanged
 * re-collect the connected portal component in its plane and clear it. Cells are packed long keys
 * in hash sets, and each flood stops once it passes MAX_REGION_CELLS.
 */
package com.example.examplemod.server;

import cpw.mods.fml.common.eventhandler.Event;
import cpw.mods.fml.common.eventhandler.EventPriority;
import cpw.mods.fml.common.eventhandler.SubscribeEvent;

import java.util.ArrayDeque;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import net.minecraft.block.Block;
import net.minecraft.init.Blocks;
import net.minecraft.init.Items;
import net.minecraft.item.ItemStack;
import net.minecraft.world.World;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.world.BlockEvent;

/**
 * Allows lighting any fully enclosed 1-layer portal-like cavity, not just the
 * standard 4x5 obsidian frame.
 *
 * Supported:
 * - any closed interior cavity in the XY plane (like a standard wall portal)
 * - any closed interior cavity in the YZ plane
 *
 * Not supported:
 * - XZ floor/ceiling planes
 */
public class AnyShapeVerticalPortalIgniteHandler {
    /**
     * Cap on the cells any flood may visit. A larger region counts as not enclosed during
     * detection and as too big to trace during collection.
     */
    private static final int MAX_REGION_CELLS = 4096;
    /**
     * Plane tags stored as portal metadata. Any other value is treated as unknown and resolved
     * through guessPortalMeta.
     */
    private static final int META_XY = 1;
    private static final int META_YZ = 2;

    /**
     * Acts only when field_72995_K is false, for RIGHT_CLICK_BLOCK with the one item checked
     * below. The cell in front of the face must be in the height range and passable, or the click
     * falls through untouched.
     */
    @SubscribeEvent
    public void onRightClickBlock(PlayerInteractEvent e) {
        if (e == null || e.entityPlayer == null || e.world == null) return;
        if (e.world.field_72995_K) return;
        if (e.action != PlayerInteractEvent.Action.RIGHT_CLICK_BLOCK) return;

        ItemStack held = e.entityPlayer.func_71045_bC();
        if (held == null || held.func_77973_b() != Items.field_151033_d) return;

        int[] target = getIgniteTarget(e.x, e.y, e.z, e.face);
        if (target == null) return;

        World w = e.world;
        int tx = target[0];
        int ty = target[1];
        int tz = target[2];
        if (ty < 0 || ty >= w.func_72800_K()) return;
        if (!isInteriorPassable(w.func_147439_a(tx, ty, tz))) return;

        DetectResult found = tryDetectVertical(w, tx, ty, tz);
        if (found == null || found.cells == null || found.cells.isEmpty()) return;

        fillPortal(w, found);

        // Damage and sound come after the fill, and their failures are swallowed, so neither can
        // block a portal that was already written.
        try { held.func_77972_a(1, e.entityPlayer); } catch (Throwable ignored) {}
        try { w.func_72908_a(tx + 0.5D, ty + 0.5D, tz + 0.5D, "portal.trigger", 1.0F, 1.0F); }
        catch (Throwable ignored) {}

        // Cancelling and denying both results keeps the clicked block and the held item from
        // running their own interaction as well.
        e.setCanceled(true);
        e.useBlock = Event.Result.DENY;
        e.useItem = Event.Result.DENY;
    }

    /**
     * LOWEST priority plus the cancelled check means portals are cleared only for breaks that
     * other handlers let through.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public void onBlockBreak(BlockEvent.BreakEvent e) {
        if (e == null || e.world == null) return;
        if (e.isCanceled() || e.world.field_72995_K) return;

        Block broken = e.block;
        if (broken == null) broken = e.world.func_147439_a(e.x, e.y, e.z);
        if (broken == Blocks.field_150427_aO) {
            clearPortalComponentAt(e.world, e.x, e.y, e.z);
            return;
        }
        if (broken == Blocks.field_150343_Z) {
            clearAdjacentPortalComponents(e.world, e.x, e.y, e.z);
        }
    }

    /**
     * Entry point for re-checking a portal block after a neighbour changes. If the component is
     * too big to trace, only this block goes; otherwise the whole component goes once any cell
     * lacks a full frame.
     */
    public static void onPortalNeighborChanged(World w, int x, int y, int z) {
        if (w == null || w.field_72995_K) return;
        if (y < 0 || y >= w.func_72800_K()) return;
        if (w.func_147439_a(x, y, z) != Blocks.field_150427_aO) return;

        int meta = w.func_72805_g(x, y, z);
        if (meta != META_XY && meta != META_YZ) meta = guessPortalMeta(w, x, y, z);

        Set<Long> cells = collectPortalComponent(w, x, y, z, meta);
        if (cells == null || cells.isEmpty()) {
            clearPortalComponentAt(w, x, y, z);
            return;
        }
        if (!isPortalComponentStillFramed(w, cells, meta)) {
            clearPortalCells(w, cells);
        }
    }

    /**
     * Maps face 0–5 to the adjacent cell: 0/1 along y, 2/3 along z, 4/5 along x. For example, face
     * 5 on (10, 64, 3) gives (11, 64, 3). Any other face gives null.
     */
    private static int[] getIgniteTarget(int x, int y, int z, int side) {
        switch (side) {
            case 0: return new int[]{x, y - 1, z};
            case 1: return new int[]{x, y + 1, z};
            case 2: return new int[]{x, y, z - 1};
            case 3: return new int[]{x, y, z + 1};
            case 4: return new int[]{x - 1, y, z};
            case 5: return new int[]{x + 1, y, z};
            default: return null;
        }
    }

    /**
     * YZ is tried first, so a cavity closed in both planes becomes a YZ portal.
     */
    private static DetectResult tryDetectVertical(World w, int sx, int sy, int sz) {
        DetectResult yz = floodDetect(w, sx, sy, sz, false);
        if (yz != null) return yz;
        return floodDetect(w, sx, sy, sz, true);
    }

    /**
     * Breadth-first search through passable blocks in one plane. It returns null as soon as an
     * in-plane neighbour is neither passable nor a frame block, a neighbour leaves the height
     * range, or the set passes MAX_REGION_CELLS. Success therefore means the region is closed off
     * by frame blocks alone, and the visited set becomes the cell list.
     */
    private static DetectResult floodDetect(World w, int sx, int sy, int sz, boolean xyPlane) {
        ArrayDeque<Cell> queue = new ArrayDeque<Cell>();
        Set<Long> visited = new HashSet<Long>();

        queue.add(new Cell(sx, sy, sz));
        visited.add(pack(sx, sy, sz));

        int[][] dirs;
        int meta;
        if (xyPlane) {
            dirs = new int[][]{
                {1, 0, 0}, {-1, 0, 0},
                {0, 1, 0}, {0, -1, 0}
            };
            meta = META_XY;
        } else {
            dirs = new int[][]{
                {0, 0, 1}, {0, 0, -1},
                {0, 1, 0}, {0, -1, 0}
            };
            meta = META_YZ;
        }

        boolean touchedFrame = false;
        while (!queue.isEmpty()) {
            Cell c = queue.removeFirst();
            // The cap is checked once per dequeued cell, so a returned set can hold a few cells
            // more than MAX_REGION_CELLS.
            if (visited.size() > MAX_REGION_CELLS) return null;

            for (int i = 0; i < dirs.length; i++) {
                int nx = c.x + dirs[i][0];
                int ny = c.y + dirs[i][1];
                int nz = c.z + dirs[i][2];
                if (ny < 0 || ny >= w.func_72800_K()) return null;

                Block b = w.func_147439_a(nx, ny, nz);
                if (isInteriorPassable(b)) {
                    long key = pack(nx, ny, nz);
                    if (visited.contains(key)) continue;
                    visited.add(key);
                    queue.addLast(new Cell(nx, ny, nz));
                    continue;
                }

                if (!isFrameBlock(b)) return null;
                touchedFrame = true;
            }
        }

        if (!touchedFrame || visited.isEmpty()) return null;
        return new DetectResult(meta, visited);
    }

    private static void fillPortal(World w, DetectResult found) {
        Iterator<Long> it = found.cells.iterator();
        while (it.hasNext()) {
            long key = it.next();
            int x = unpackX(key);
            int y = unpackY(key);
            int z = unpackZ(key);
            w.func_147465_d(x, y, z, Blocks.field_150427_aO, found.meta, 2);
        }
    }

    private static void clearAdjacentPortalComponents(final World w, final int x, final int y, final int z) {
        clearPortalComponentAt(w, x + 1, y, z);
        clearPortalComponentAt(w, x - 1, y, z);
        clearPortalComponentAt(w, x, y + 1, z);
        clearPortalComponentAt(w, x, y - 1, z);
        clearPortalComponentAt(w, x, y, z + 1);
        clearPortalComponentAt(w, x, y, z - 1);
    }

    /**
     * When collection returns null, as it does for a component over MAX_REGION_CELLS, only this
     * one block is replaced with field_150350_a.
     */
    private static void clearPortalComponentAt(final World w, final int x, final int y, final int z) {
        if (w == null) return;
        if (y < 0 || y >= w.func_72800_K()) return;
        if (w.func_147439_a(x, y, z) != Blocks.field_150427_aO) return;

        int meta = w.func_72805_g(x, y, z);
        if (meta != META_XY && meta != META_YZ) meta = guessPortalMeta(w, x, y, z);

        Set<Long> cells = collectPortalComponent(w, x, y, z, meta);
        if (cells == null || cells.isEmpty()) {
            w.func_147465_d(x, y, z, Blocks.field_150350_a, 0, 2);
            return;
        }

        clearPortalCells(w, cells);
    }

    /**
     * Cells outside the height range or no longer holding a portal block are skipped, so a set
     * collected earlier can be applied after the world has changed.
     */
    private static void clearPortalCells(World w, Set<Long> cells) {
        Iterator<Long> it = cells.iterator();
        while (it.hasNext()) {
            long key = it.next();
            int x = unpackX(key);
            int y = unpackY(key);
            int z = unpackZ(key);
            if (y < 0 || y >= w.func_72800_K()) continue;
            if (w.func_147439_a(x, y, z) != Blocks.field_150427_aO) continue;
            w.func_147465_d(x, y, z, Blocks.field_150350_a, 0, 2);
        }
    }

    /**
     * Gathers connected portal blocks in the plane given by meta. Neighbours tagged with the other
     * plane are left out, so touching portals in different planes stay separate, but neighbours
     * with unknown metadata are taken in.
     */
    private static Set<Long> collectPortalComponent(World w, int sx, int sy, int sz, int meta) {
        if (w == null) return null;
        if (sy < 0 || sy >= w.func_72800_K()) return null;
        if (w.func_147439_a(sx, sy, sz) != Blocks.field_150427_aO) return null;

        ArrayDeque<Cell> queue = new ArrayDeque<Cell>();
        Set<Long> visited = new HashSet<Long>();
        queue.add(new Cell(sx, sy, sz));
        visited.add(pack(sx, sy, sz));

        int[][] dirs = getPlaneDirs(meta);
        while (!queue.isEmpty()) {
            Cell c = queue.removeFirst();
            if (visited.size() > MAX_REGION_CELLS) return null;
            for (int i = 0; i < dirs.length; i++) {
                int nx = c.x + dirs[i][0];
                int ny = c.y + dirs[i][1];
                int nz = c.z + dirs[i][2];
                if (ny < 0 || ny >= w.func_72800_K()) continue;
                if (w.func_147439_a(nx, ny, nz) != Blocks.field_150427_aO) continue;
                int nMeta = w.func_72805_g(nx, ny, nz);
                if (nMeta != meta && (nMeta == META_XY || nMeta == META_YZ)) continue;
                long key = pack(nx, ny, nz);
                if (visited.contains(key)) continue;
                visited.add(key);
                queue.addLast(new Cell(nx, ny, nz));
            }
        }
        return visited;
    }

    /**
     * Returns true only if every cell is still a portal block and every in-plane neighbour outside
     * the set is an in-range frame block. An empty set gives false.
     */
    private static boolean isPortalComponentStillFramed(World w, Set<Long> cells, int meta) {
        int[][] dirs = getPlaneDirs(meta);
        boolean touchedFrame = false;
        Iterator<Long> it = cells.iterator();
        while (it.hasNext()) {
            long key = it.next();
            int x = unpackX(key);
            int y = unpackY(key);
            int z = unpackZ(key);
            if (y < 0 || y >= w.func_72800_K()) return false;
            if (w.func_147439_a(x, y, z) != Blocks.field_150427_aO) return false;
            for (int i = 0; i < dirs.length; i++) {
                int nx = x + dirs[i][0];
                int ny = y + dirs[i][1];
                int nz = z + dirs[i][2];
                if (ny < 0 || ny >= w.func_72800_K()) return false;
                long nKey = pack(nx, ny, nz);
                if (cells.contains(nKey)) continue;
                Block b = w.func_147439_a(nx, ny, nz);
                if (!isFrameBlock(b)) return false;
                touchedFrame = true;
            }
        }
        return touchedFrame;
    }

    /**
     * Any meta other than META_XY, unknown values included, selects the YZ offsets.
     */
    private static int[][] getPlaneDirs(int meta) {
        if (meta == META_XY) {
            return new int[][]{
                {1, 0, 0}, {-1, 0, 0},
                {0, 1, 0}, {0, -1, 0}
            };
        }
        return new int[][]{
            {0, 0, 1}, {0, 0, -1},
            {0, 1, 0}, {0, -1, 0}
        };
    }

    /**
     * Checks in order: a portal neighbour along x gives XY, one along z gives YZ, then a frame
     * block along x gives YZ. Otherwise it defaults to XY.
     */
    private static int guessPortalMeta(World w, int x, int y, int z) {
        if (w.func_147439_a(x + 1, y, z) == Blocks.field_150427_aO || w.func_147439_a(x - 1, y, z) == Blocks.field_150427_aO) return META_XY;
        if (w.func_147439_a(x, y, z + 1) == Blocks.field_150427_aO || w.func_147439_a(x, y, z - 1) == Blocks.field_150427_aO) return META_YZ;
        if (isFrameBlock(w.func_147439_a(x + 1, y, z)) || isFrameBlock(w.func_147439_a(x - 1, y, z))) return META_YZ;
        return META_XY;
    }

    private static boolean isFrameBlock(Block b) {
        return b == Blocks.field_150343_Z;
    }

    /**
     * Portal blocks count as passable, so relighting over an existing portal succeeds.
     */
    private static boolean isInteriorPassable(Block b) {
        return b == Blocks.field_150350_a || b == Blocks.field_150480_ab || b == Blocks.field_150427_aO;
    }

    /**
     * Puts x in the top 26 bits, z in the next 26 and y in the low 12. For example, (-1, 64, 5)
     * stores x as all ones, z as 5 << 12 = 20480 and y as 64. Unpacking gives x = -1 from the
     * arithmetic shift, z = 5 and y = 64.
     */
    private static long pack(int x, int y, int z) {
        return ((long) (x & 0x3FFFFFF) << 38) | ((long) (z & 0x3FFFFFF) << 12) | (y & 0xFFF);
    }

    private static int unpackX(long packed) {
        int x = (int) (packed >> 38);
        if (x >= (1 << 25)) x -= (1 << 26);
        return x;
    }

    /**
     * y is stored unsigned; every packed y has first passed a range check starting at 0.
     */
    private static int unpackY(long packed) {
        return (int) (packed & 0xFFF);
    }

    /**
     * Sign-extends the 26 z bits: -1 is stored as 67108863, which is at least 2^25, so subtracting
     * 2^26 restores -1.
     */
    private static int unpackZ(long packed) {
        int z = (int) ((packed >> 12) & 0x3FFFFFF);
        if (z >= (1 << 25)) z -= (1 << 26);
        return z;
    }

    private static final class Cell {
        final int x;
        final int y;
        final int z;

        Cell(int x, int y, int z) {
            this.x = x;
            this.y = y;
            this.z = z;
        }
    }

    private static final class DetectResult {
        final int meta;
        final Set<Long> cells;

        DetectResult(int meta, Set<Long> cells) {
            this.meta = meta;
            this.cells = cells;
        }
    }
}
