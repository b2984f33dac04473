// Stand-in for CustomNPC+, not the real class: only what HexColorText patches.
package noppes.npcs.client;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.util.ChatComponentText;
import net.minecraft.util.ChatStyle;
import net.minecraft.util.IChatComponent;
import noppes.npcs.NoppesStringUtils;

// A dialog's text cut into lines no wider than lineWidth, measured with CustomNPC+'s font (Minecraft's if mcFont).
public class TextBlockClient {
    /**
     * One style object is made per block and set on every line that addLine creates.
     */
    public List<IChatComponent> lines = new ArrayList<IChatComponent>();
    private ChatStyle style;

    public TextBlockClient(String text, int lineWidth, boolean mcFont, Object... obs) {
        style = new ChatStyle();
        String line = "";
        // Padding each newline with spaces turns it into a word of its own: "a\nb" becomes "a \n
        // b" and splits into a, \n and b.
        for (String word : NoppesStringUtils.formatText(text, obs).replace("\n", " \n ").split(" ")) {
            // Double spaces leave empty words, skipped here; "\n\n" still gives two break words,
            // so a blank line survives.
            if (word.isEmpty()) continue;
            if (word.equals("\n")) {
                addLine(line);
                line = "";
                continue;
            }
            String longer = line.isEmpty() ? word : line + " " + word;
            int width = mcFont ? Minecraft.func_71410_x().field_71466_p.func_78256_a(longer) : ClientProxy.Font.width(longer);
            // Only a line that already holds text is flushed, so a first word wider than lineWidth
            // stays alone on an overlong line.
            if (width > lineWidth && !line.isEmpty()) {
                addLine(line);
                line = word;
            } else {
                line = longer;
            }
        }
        // Flushes the last line; empty text yields one empty line.
        addLine(line);
    }

    private void addLine(String text) { lines.add(new ChatComponentText(text).func_150255_a(style)); }
}
