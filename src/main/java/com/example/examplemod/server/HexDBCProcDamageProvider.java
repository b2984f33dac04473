package com.example.examplemod.server;

import net.minecraft.entity.player.EntityPlayer;

/**
 * Effective DBC attributes that skill damage scales from (Black Coffin: Constitution + WillPower).
 */
public final class HexDBCProcDamageProvider {

    private HexDBCProcDamageProvider() {}

    public static double getConstitutionEffective(EntityPlayer player) {
        return player == null ? 0.0D : HexPlayerStats.snapshot(player).getStatEffective("con");
    }

    public static double getWillPowerEffective(EntityPlayer player) {
        return player == null ? 0.0D : HexPlayerStats.snapshot(player).getStatEffective("wil");
    }
}
