/*
 * Implements /voidsphere, which centres a void collapse on the sender's body and draws matching
 * particles. Execute reads an optional radius and damage, then calls
 * HexNpcSkillAPI.voidRelicCollapse for the effect and its hit count. Through HexModernParticleAPI
 * it spawns a sphere and the "void" preset at the same point, and finally reports the count.
 */
package com.example.examplemod.command;

import com.example.examplemod.api.HexModernParticleAPI;
import com.example.examplemod.api.HexNpcSkillAPI;

import net.minecraft.command.CommandBase;
import net.minecraft.command.ICommandSender;
import net.minecraft.command.PlayerNotFoundException;
import net.minecraft.command.WrongUsageException;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.util.ChatComponentText;

/**
 * Casts a void sphere around the player: the VOID family's collapse (a pull with damage toward the
 * sphere's centre) plus the void sphere particles.
 */
public class CommandVoidSphere extends CommandBase {

    /**
     * Used when no radius is typed. A typed radius is bounded from 1 to MAX_RADIUS.
     */
    private static final int DEFAULT_RADIUS = 7;
    private static final int MAX_RADIUS = 32;

    @Override public String func_71517_b() { return "voidsphere"; }
    @Override public String func_71518_a(ICommandSender sender) { return "/voidsphere [radius] [damage]"; }
    @Override public int func_82362_a() { return 2; }

    @Override
    public void func_71515_b(ICommandSender sender, String[] args) {
        if (!(sender instanceof EntityPlayerMP)) throw new PlayerNotFoundException();
        // Null args count as no arguments, and more than two words is a usage error.
        if (args != null && args.length > 2) throw new WrongUsageException(func_71518_a(sender));
        EntityPlayerMP player = (EntityPlayerMP) sender;
        int radius = args != null && args.length >= 1 ? func_71532_a(sender, args[0], 1, MAX_RADIUS) : DEFAULT_RADIUS;
        // Damage is 0 when not typed, while a typed damage must be at least 1.
        int damage = args != null && args.length >= 2 ? func_71532_a(sender, args[1], 1, Integer.MAX_VALUE) : 0;

        double x = player.field_70165_t;
        // y is raised by half of field_70131_O above field_70163_u, so the centre sits above the
        // stored y.
        double y = player.field_70163_u + player.field_70131_O * 0.5D;
        double z = player.field_70161_v;
        // The returned hit count is what the reply reports as targets pulled.
        int hits = HexNpcSkillAPI.voidRelicCollapse(player, x, y, z, radius, 0F, damage);
        // The sphere uses the same centre and radius as the collapse.
        HexModernParticleAPI.spawnSphere(player.field_70170_p, "sculk_soul", x, y, z, radius, 96, 0.06D, 0.02D, 0.62D, 0x7A35FF, 30, true);
        HexModernParticleAPI.spawnPresetAt(player.field_70170_p, "void", x, y, z);

        player.func_145747_a(new ChatComponentText("§5[VoidSphere] §7Radius §f" + radius + " §7pulled §f" + hits + " §7target(s)."));
    }
}
