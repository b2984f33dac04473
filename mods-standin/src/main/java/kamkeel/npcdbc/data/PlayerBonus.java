// Stand-in for NPC-DBC, not the real class: only what HexColorText reflects on.
package kamkeel.npcdbc.data;

// A named bonus to STR, DEX, WIL, CON and SPI.
public class PlayerBonus {
    public final String name;
    public final byte type;
    public final float strength, dexterity, willpower, constitution, spirit;

    public PlayerBonus(String name, byte type, float strength, float dexterity, float willpower, float constitution, float spirit) {
        this.name = name;
        this.type = type;
        this.strength = strength;
        this.dexterity = dexterity;
        this.willpower = willpower;
        this.constitution = constitution;
        this.spirit = spirit;
    }
}
