// Stand-in for Forge/FML, not the real class: only what HexColorText uses.
package net.minecraftforge.common;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import net.minecraft.stats.Achievement;

public class AchievementPage {
    private static final List<AchievementPage> PAGES = new ArrayList<AchievementPage>();

    private final String name;
    private final List<Achievement> achievements;

    public AchievementPage(String name, Achievement... achievements) {
        this.name = name;
        this.achievements = new ArrayList<Achievement>(Arrays.asList(achievements));
    }

    public static void registerAchievementPage(AchievementPage page) {
        for (AchievementPage p : PAGES) {
            if (p.name.equals(page.name)) throw new RuntimeException("Duplicate achievement page name \"" + page.name + "\"!");
        }
        PAGES.add(page);
    }
}
