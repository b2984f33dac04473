// Stand-in for Minecraft 1.7.10, not the real class: only what HexColorText uses.
package net.minecraft.potion;

public class Potion {
    public static final Potion[] field_76425_a = new Potion[32];
    public static final Potion field_76421_d = new Potion(2, true, 5926017).func_76390_b("potion.moveSlowdown");
    public static final Potion field_76419_f = new Potion(4, true, 4866583).func_76390_b("potion.digSlowDown");
    public static final Potion field_76431_k = new Potion(9, true, 5578058).func_76390_b("potion.confusion");
    public static final Potion field_76428_l = new Potion(10, false, 13458603).func_76390_b("potion.regeneration");
    public static final Potion field_76429_m = new Potion(11, false, 10044730).func_76390_b("potion.resistance");
    public static final Potion field_76426_n = new Potion(12, false, 14981690).func_76390_b("potion.fireResistance");
    public static final Potion field_76441_p = new Potion(14, false, 8356754).func_76390_b("potion.invisibility");
    public static final Potion field_76437_t = new Potion(18, true, 4738376).func_76390_b("potion.weakness");
    // The other vanilla potions, under their ids (the mod names them by id only).
    static {
        // Heal, harm and saturation are plain potions here, where Minecraft makes them instant. No
        // potion in this stub carries the attribute modifiers Minecraft gives some of them.
        new Potion(1, false, 8171462).func_76390_b("potion.moveSpeed");
        new Potion(3, false, 14270531).func_76390_b("potion.digSpeed");
        new Potion(5, false, 9643043).func_76390_b("potion.damageBoost");
        new Potion(6, false, 16262179).func_76390_b("potion.heal");
        new Potion(7, true, 4393481).func_76390_b("potion.harm");
        new Potion(8, false, 7889559).func_76390_b("potion.jump");
        new Potion(13, false, 3035801).func_76390_b("potion.waterBreathing");
        new Potion(15, true, 2039587).func_76390_b("potion.blindness");
        new Potion(16, false, 2039713).func_76390_b("potion.nightVision");
        new Potion(17, true, 5797459).func_76390_b("potion.hunger");
        new Potion(19, true, 5149489).func_76390_b("potion.poison");
        new Potion(20, true, 3484199).func_76390_b("potion.wither");
        new Potion(21, false, 16284963).func_76390_b("potion.healthBoost");
        new Potion(22, false, 2445989).func_76390_b("potion.absorption");
        new Potion(23, false, 16262179).func_76390_b("potion.saturation");
    }
    public final int field_76415_H;
    private final boolean isBadEffect;
    private String name = "";

    /**
     * The color argument is dropped here, while Minecraft stores it as the potion's liquid color.
     */
    protected Potion(int id, boolean bad, int color) {
        this.field_76415_H = id;
        field_76425_a[id] = this;
        this.isBadEffect = bad;
    }

    public Potion func_76390_b(String name) { this.name = name; return this; }
    public String func_76393_a() { return name; }
    public boolean func_76398_f() { return isBadEffect; }
}
