// Stand-in for Minecraft 1.7.10, not the real class: only what HexColorText uses.
package net.minecraft.util;

public class ChatComponentText implements IChatComponent {
    private final String text;
    private ChatStyle style;

    public ChatComponentText(String text) { this.text = text; }

    public IChatComponent func_150255_a(ChatStyle style) { this.style = style; return this; }
    public ChatStyle func_150256_b() { if (style == null) style = new ChatStyle(); return style; }
    public String func_150260_c() { return text; }
    /**
     * Gives only the text, while Minecraft's toString also prints the siblings and style.
     */
    public String toString() { return "TextComponent{text='" + text + "'}"; }
}
