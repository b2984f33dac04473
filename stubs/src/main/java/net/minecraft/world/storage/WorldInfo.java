// Stand-in for Minecraft 1.7.10, not the real class: only what HexColorText uses.
package net.minecraft.world.storage;

public class WorldInfo {
    private final String levelName;
    private long totalTime;

    public WorldInfo(String levelName) { this.levelName = levelName; }

    public String func_76065_j() { return levelName; }
    public long func_82573_f() { return totalTime; }
    public void func_82572_b(long time) { totalTime = time; }
}
