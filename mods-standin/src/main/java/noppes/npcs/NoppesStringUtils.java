// Stand-in for CustomNPC+, not the real class: only what HexColorText reflects on.
package noppes.npcs;

import net.minecraft.entity.player.EntityPlayer;

public class NoppesStringUtils {
    // CustomNPC+'s dialog text: @p and {player} become the player's name.
    public static String formatText(String text, Object... obs) {
        if (text == null || obs == null) return text == null ? "" : text;
        for (Object ob : obs) {
            if (ob instanceof EntityPlayer) text = text.replace("{player}", ((EntityPlayer) ob).func_70005_c_()).replace("@p", ((EntityPlayer) ob).func_70005_c_());
        }
        return text;
    }
}
