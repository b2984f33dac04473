// Stand-in for Minecraft 1.7.10, not the real class: only what HexColorText uses.
package net.minecraft.world;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import net.minecraft.block.Block;
import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.init.Blocks;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.AxisAlignedBB;
import net.minecraft.util.MathHelper;
import net.minecraft.util.MovingObjectPosition;
import net.minecraft.util.Vec3;
import net.minecraft.world.chunk.IChunkProvider;
import net.minecraft.world.storage.MapStorage;
import net.minecraft.world.storage.WorldInfo;

// Keeps its entities, a map of blocks + metadata, tile entities and its time. No chunks, lighting or physics.
public abstract class World implements IBlockAccess {
    public List field_72996_f = new ArrayList();
    public List field_147482_g = new ArrayList();
    public List field_73010_i = new ArrayList();
    public Random field_73012_v = new Random();
    public final WorldProvider field_73011_w;
    public boolean field_72995_K;
    public MapStorage field_72988_C;
    public MapStorage perWorldStorage;
    protected WorldInfo field_72986_A;
    private final Map<Long, Block> blocks = new HashMap<Long, Block>();
    private final Map<Long, Integer> metadata = new HashMap<Long, Integer>();
    private final Map<Long, TileEntity> tileEntities = new HashMap<Long, TileEntity>();
    private final IChunkProvider chunkProvider = new IChunkProvider() {
        public boolean func_73149_a(int chunkX, int chunkZ) { return true; }
    };

    public World(String worldName, WorldProvider provider) {
        this.field_73011_w = provider;
        this.field_72986_A = new WorldInfo(worldName);
        this.field_72988_C = new MapStorage();
        this.perWorldStorage = new MapStorage();
    }

    private static long key(int x, int y, int z) { return ((long) x & 0x3FFFFFFL) << 38 | ((long) z & 0x3FFFFFFL) << 12 | (y & 0xFFF); }

    public Block func_147439_a(int x, int y, int z) {
        Block b = blocks.get(key(x, y, z));
        return b == null ? Blocks.field_150350_a : b;
    }

    public int func_72805_g(int x, int y, int z) {
        Integer m = metadata.get(key(x, y, z));
        return m == null ? 0 : m.intValue();
    }

    public boolean func_147437_c(int x, int y, int z) { return func_147439_a(x, y, z) == Blocks.field_150350_a; }
    public int func_72800_K() { return 256; }

    /**
     * Unlike Minecraft, this never calls the old block's breakBlock or the new one's onBlockAdded
     * and never creates a tile entity. It also returns true when block and metadata are unchanged,
     * where Minecraft returns false.
     */
    public boolean func_147465_d(int x, int y, int z, Block block, int meta, int flags) {
        if (y < 0 || y >= 256) return false;
        long k = key(x, y, z);
        Block old = func_147439_a(x, y, z);
        tileEntities.remove(k);
        if (block == null || block == Blocks.field_150350_a) { blocks.remove(k); metadata.remove(k); }
        else { blocks.put(k, block); metadata.put(k, meta & 15); }
        // Flag 1 (a server world): the six neighbours hear of the change (Block.onNeighborBlockChange).
        if ((flags & 1) != 0 && !field_72995_K) {
            int[][] sides = { { -1, 0, 0 }, { 1, 0, 0 }, { 0, -1, 0 }, { 0, 1, 0 }, { 0, 0, -1 }, { 0, 0, 1 } };
            for (int[] d : sides) func_147439_a(x + d[0], y + d[1], z + d[2]).func_149695_a(this, x + d[0], y + d[1], z + d[2], old);
        }
        return true;
    }

    public boolean func_147468_f(int x, int y, int z) { return func_147465_d(x, y, z, Blocks.field_150350_a, 0, 3); }

    /**
     * Flags are ignored and no neighbour hears of the change. Minecraft also returns false when
     * the metadata is unchanged.
     */
    public boolean func_72921_c(int x, int y, int z, int meta, int flags) {
        long k = key(x, y, z);
        if (!blocks.containsKey(k)) return false;
        metadata.put(k, meta & 15);
        return true;
    }

    /**
     * Nothing in this stub fills this map, so this always gives null. Minecraft returns the
     * block's tile entity and creates it where the block has one.
     */
    public TileEntity func_147438_o(int x, int y, int z) { return tileEntities.get(key(x, y, z)); }


    public IChunkProvider func_72863_F() { return chunkProvider; }
    public WorldInfo func_72912_H() { return field_72986_A; }
    public long func_82737_E() { return field_72986_A.func_82573_f(); }

    /**
     * This always succeeds, while Minecraft refuses an entity whose chunk is not loaded.
     */
    public boolean func_72838_d(Entity entity) {
        entity.field_70170_p = this;
        if (entity instanceof EntityPlayer && !field_73010_i.contains(entity)) field_73010_i.add(entity);
        if (!field_72996_f.contains(entity)) field_72996_f.add(entity);
        return true;
    }

    public Entity func_73045_a(int id) {
        for (Object o : field_72996_f) if (((Entity) o).func_145782_y() == id) return (Entity) o;
        return null;
    }

    public EntityPlayer func_72924_a(String name) {
        for (Object o : field_73010_i) if (name.equals(((EntityPlayer) o).func_70005_c_())) return (EntityPlayer) o;
        return null;
    }

    public List func_72839_b(Entity except, AxisAlignedBB box) {
        List out = new ArrayList();
        for (Object o : field_72996_f) if (o != except && ((Entity) o).field_70121_D.func_72326_a(box)) out.add(o);
        return out;
    }

    public List func_72872_a(Class type, AxisAlignedBB box) {
        List out = new ArrayList();
        for (Object o : field_72996_f) if (type.isInstance(o) && ((Entity) o).field_70121_D.func_72326_a(box)) out.add(o);
        return out;
    }

    /**
     * Only block boxes are gathered here, while Minecraft also adds the boxes of nearby entities.
     */
    public List func_72945_a(Entity entity, AxisAlignedBB box) {
        List out = new ArrayList();
        for (int x = MathHelper.func_76128_c(box.field_72340_a); x < MathHelper.func_76128_c(box.field_72336_d + 1.0D); x++)
            for (int z = MathHelper.func_76128_c(box.field_72339_c); z < MathHelper.func_76128_c(box.field_72334_f + 1.0D); z++)
                for (int y = MathHelper.func_76128_c(box.field_72338_b - 1.0D); y < MathHelper.func_76128_c(box.field_72337_e + 1.0D); y++) {
                    Block b = blocks.get(key(x, y, z));
                    if (b != null) b.func_149743_a(this, x, y, z, box, out, entity);
                }
        return out;
    }

    // Walks the blocks on the segment; the first block whose box the segment crosses is the hit.
    public MovingObjectPosition func_72933_a(Vec3 from, Vec3 to) {
        int x = MathHelper.func_76128_c(from.field_72450_a), y = MathHelper.func_76128_c(from.field_72448_b), z = MathHelper.func_76128_c(from.field_72449_c);
        int ex = MathHelper.func_76128_c(to.field_72450_a), ey = MathHelper.func_76128_c(to.field_72448_b), ez = MathHelper.func_76128_c(to.field_72449_c);
        double dx = to.field_72450_a - from.field_72450_a, dy = to.field_72448_b - from.field_72448_b, dz = to.field_72449_c - from.field_72449_c;
        int sx = dx > 0 ? 1 : -1, sy = dy > 0 ? 1 : -1, sz = dz > 0 ? 1 : -1;
        double tdx = dx == 0 ? Double.MAX_VALUE : Math.abs(1.0D / dx), tdy = dy == 0 ? Double.MAX_VALUE : Math.abs(1.0D / dy), tdz = dz == 0 ? Double.MAX_VALUE : Math.abs(1.0D / dz);
        double tx = dx == 0 ? Double.MAX_VALUE : ((sx > 0 ? x + 1 - from.field_72450_a : from.field_72450_a - x) * tdx);
        double ty = dy == 0 ? Double.MAX_VALUE : ((sy > 0 ? y + 1 - from.field_72448_b : from.field_72448_b - y) * tdy);
        double tz = dz == 0 ? Double.MAX_VALUE : ((sz > 0 ? z + 1 - from.field_72449_c : from.field_72449_c - z) * tdz);
        for (int steps = 0; steps <= 200; steps++) {
            Block b = blocks.get(key(x, y, z));
            if (b != null && b.func_149678_a(func_72805_g(x, y, z), false)) {
                // The collision box is tested, so a block without one is passed through. Minecraft
                // traces against the block's own bounds with collisionRayTrace.
                AxisAlignedBB box = b.func_149668_a(this, x, y, z);
                MovingObjectPosition hit = box == null ? null : box.func_72327_a(from, to);
                if (hit != null) return new MovingObjectPosition(x, y, z, hit.field_72310_e, hit.field_72307_f);
            }
            if (x == ex && y == ey && z == ez) return null;
            if (tx <= ty && tx <= tz) { x += sx; tx += tdx; }
            else if (ty <= tz) { y += sy; ty += tdy; }
            else { z += sz; tz += tdz; }
        }
        return null;
    }

    public void func_72908_a(double x, double y, double z, String sound, float volume, float pitch) {}
    public void func_72956_a(Entity entity, String sound, float volume, float pitch) {}
    public void func_72980_b(double x, double y, double z, String sound, float volume, float pitch, boolean distanceDelay) {}
    public void func_72869_a(String particle, double x, double y, double z, double vx, double vy, double vz) {}

    // One world tick (the launcher calls it): time advances, then every entity updates.
    public void func_72835_b() {
        // Minecraft's server calls tick and updateEntities separately, and its tick also advances
        // the day time. Here only the total time moves.
        field_72986_A.func_82572_b(field_72986_A.func_82573_f() + 1L);
        func_72939_s();
    }

    public void func_72939_s() {
        for (Object o : new ArrayList(field_72996_f)) {
            Entity e = (Entity) o;
            if (e.field_70128_L) continue;
            e.field_70142_S = e.field_70165_t;
            e.field_70137_T = e.field_70163_u;
            e.field_70136_U = e.field_70161_v;
            e.field_70173_aa++;
            e.func_70071_h_();
            // As a living entity's move ends in Minecraft: each block its box is in hears of it (Block.onEntityCollidedWithBlock).
            AxisAlignedBB b = e.field_70121_D;
            if (e instanceof EntityLivingBase && !e.field_70128_L)
                for (int x = MathHelper.func_76128_c(b.field_72340_a + 0.001D); x <= MathHelper.func_76128_c(b.field_72336_d - 0.001D); x++)
                    for (int y = MathHelper.func_76128_c(b.field_72338_b + 0.001D); y <= MathHelper.func_76128_c(b.field_72337_e - 0.001D); y++)
                        for (int z = MathHelper.func_76128_c(b.field_72339_c + 0.001D); z <= MathHelper.func_76128_c(b.field_72334_f - 0.001D); z++)
                            if (blocks.containsKey(key(x, y, z))) blocks.get(key(x, y, z)).func_149670_a(this, x, y, z, e);
        }
        for (Iterator it = field_72996_f.iterator(); it.hasNext();) {
            Entity e = (Entity) it.next();
            if (e.field_70128_L && !(e instanceof EntityPlayer)) it.remove();
        }
    }
}
