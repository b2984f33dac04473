// Stand-in for Minecraft 1.7.10, not the real class: only what HexColorText uses.
package net.minecraft.util;

public class Vec3 {
    public double field_72450_a, field_72448_b, field_72449_c;

    protected Vec3(double x, double y, double z) {
        if (x == -0.0D) x = 0.0D;
        if (y == -0.0D) y = 0.0D;
        if (z == -0.0D) z = 0.0D;
        field_72450_a = x; field_72448_b = y; field_72449_c = z;
    }

    public static Vec3 func_72443_a(double x, double y, double z) { return new Vec3(x, y, z); }

    public Vec3 func_72441_c(double x, double y, double z) { return func_72443_a(field_72450_a + x, field_72448_b + y, field_72449_c + z); }

    public double func_72436_e(Vec3 v) {
        double dx = v.field_72450_a - field_72450_a, dy = v.field_72448_b - field_72448_b, dz = v.field_72449_c - field_72449_c;
        return dx * dx + dy * dy + dz * dz;
    }

    public double func_72438_d(Vec3 v) { return Math.sqrt(func_72436_e(v)); }

    // Point on the segment this->to where x (resp. y, z) equals the value, or null.
    public Vec3 func_72429_b(Vec3 to, double x) { return along(to, to.field_72450_a - field_72450_a, x - field_72450_a); }
    public Vec3 func_72435_c(Vec3 to, double y) { return along(to, to.field_72448_b - field_72448_b, y - field_72448_b); }
    public Vec3 func_72434_d(Vec3 to, double z) { return along(to, to.field_72449_c - field_72449_c, z - field_72449_c); }

    private Vec3 along(Vec3 to, double span, double dist) {
        if (span * span < 1.0000000116860974E-7D) return null;
        double t = dist / span;
        if (t < 0.0D || t > 1.0D) return null;
        return func_72443_a(field_72450_a + (to.field_72450_a - field_72450_a) * t, field_72448_b + (to.field_72448_b - field_72448_b) * t, field_72449_c + (to.field_72449_c - field_72449_c) * t);
    }

    public String toString() { return "(" + field_72450_a + ", " + field_72448_b + ", " + field_72449_c + ")"; }
}
