package com.example.examplemod.server;

import net.minecraft.entity.player.EntityPlayer;

/**
 * A player's DBC attributes (STR, DEX, CON, WIL, MND, SPI), Release and form multiplier.
 *
 * Read through HexDBCStatsHelper: JRMCore when Dragon Block C is loaded, else the same keys in the player's NBT.
 * The multiplier comes from NPCDBC when present and is 1 otherwise.
 */
public final class HexPlayerStats {

    private static final String[] STR_KEYS = { "jrmcStrI" };
    private static final String[] DEX_KEYS = { "jrmcDexI" };
    private static final String[] CON_KEYS = { "jrmcCnsI" };
    private static final String[] WIL_KEYS = { "jrmcWilI" };
    private static final String[] MND_KEYS = { "jrmcIntI" };
    private static final String[] SPI_KEYS = { "jrmcCncI" };
    private static final String[] RELEASE_KEYS = { "jrmcRelease" };

    private HexPlayerStats() {}

    public static Snapshot snapshot(EntityPlayer player) {
        if (player == null) return new Snapshot(0, 0, 0, 0, 0, 0, 0, 1.0D);
        double multi = HexDBCStatsHelper.getNpcdbcCurrentMulti(player);
        if (Double.isNaN(multi) || Double.isInfinite(multi) || multi < 1.0D) multi = 1.0D;
        return new Snapshot(
                read(player, STR_KEYS), read(player, DEX_KEYS), read(player, CON_KEYS),
                read(player, WIL_KEYS), read(player, MND_KEYS), read(player, SPI_KEYS),
                read(player, RELEASE_KEYS), multi);
    }

    private static int read(EntityPlayer player, String[] keys) {
        return Math.max(0, HexDBCStatsHelper.getPlayerInt(player, keys));
    }

    public static final class Snapshot {
        public final int str;
        public final int dex;
        public final int con;
        public final int wil;
        public final int mnd;
        public final int spi;
        /** Release percent (DBC: 0..100, can go above with overcharge). */
        public final int release;
        public final double currentMulti;

        private Snapshot(int str, int dex, int con, int wil, int mnd, int spi, int release, double currentMulti) {
            this.str = str;
            this.dex = dex;
            this.con = con;
            this.wil = wil;
            this.mnd = mnd;
            this.spi = spi;
            this.release = release;
            this.currentMulti = currentMulti;
        }

        /**
         * The attribute with the form multiplier applied where DBC applies it (STR, DEX, WIL);
         * CON, MND and SPI are returned as they are. Unknown names give 0.
         */
        public double getStatEffective(String stat) {
            String s = stat == null ? "" : stat.trim().toLowerCase();
            if ("str".equals(s)) return str * currentMulti;
            if ("dex".equals(s)) return dex * currentMulti;
            if ("wil".equals(s)) return wil * currentMulti;
            if ("con".equals(s)) return con;
            if ("mnd".equals(s)) return mnd;
            if ("spi".equals(s)) return spi;
            return 0.0D;
        }
    }
}
