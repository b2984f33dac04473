/*
 * Server command that spawns a beam-shaped EntityHexBlast at the calling player, aimed along their
 * look direction with a fixed range, width, lifetime and colours, and carrying an optional damage
 * payload. It rejects non-player senders and more than one argument, then configures the entity
 * field by field. Direction is set before position because the spawn offset reads the direction
 * fields that setDirection fills. The entity is then synced and added to the world before a sound
 * plays and chat confirms.
 */
package com.example.examplemod.command;

import com.example.examplemod.entity.EntityHexBlast;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.command.CommandBase;
import net.minecraft.command.ICommandSender;
import net.minecraft.command.PlayerNotFoundException;
import net.minecraft.command.WrongUsageException;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.util.ChatComponentText;
import net.minecraft.util.Vec3;

/**
 * Fires the Hex Dragon's blast beam (EntityHexBlast shape 1) from the player's eyes along the look direction,
 * built the way EntityHexDragon builds it. Damage is 0 (visual only) unless given.
 */
public class BeamTestCommand extends CommandBase {

    private static final int BEAM_LIFE = 20;
    private static final float BEAM_WIDTH = 1.05F;
    private static final float BEAM_RANGE = 20.0F;
    private static final float BEAM_SPLASH = 2.25F;

    @Override public String func_71517_b() { return "dragon"; }

    @Override
    public List<String> func_71514_a() {
        List<String> aliases = new ArrayList<String>();
        aliases.add("dragonloot");
        return aliases;
    }

    @Override public String func_71518_a(ICommandSender sender) { return "/dragon [damage]"; }
    @Override public int func_82362_a() { return 2; }

    @Override
    public void func_71515_b(ICommandSender sender, String[] args) {
        if (!(sender instanceof EntityPlayerMP)) throw new PlayerNotFoundException();
        if (args != null && args.length > 1) throw new WrongUsageException(func_71518_a(sender));
        EntityPlayerMP player = (EntityPlayerMP) sender;
        // One argument is parsed as a whole number from 0 up to Integer.MAX_VALUE; with none the
        // damage is 0.
        int damage = args != null && args.length == 1 ? func_71532_a(sender, args[0], 0, Integer.MAX_VALUE) : 0;

        Vec3 look = player.func_70040_Z();
        // A missing look vector falls back to pointing straight along +z.
        double dx = look == null ? 0.0D : look.field_72450_a;
        double dy = look == null ? 0.0D : look.field_72448_b;
        double dz = look == null ? 1.0D : look.field_72449_c;
        double sx = player.field_70165_t;
        // Start height is 82% of the eye height above the feet, so a little below the eyes.
        double sy = player.field_70163_u + player.func_70047_e() * 0.82D;
        double sz = player.field_70161_v;

        EntityHexBlast beam = new EntityHexBlast(player.field_70170_p);
        beam.ownerId = player.func_145782_y();
        beam.shape = 1;
        beam.lifeTicks = BEAM_LIFE;
        beam.beamRange = BEAM_RANGE;
        beam.beamWidth = BEAM_WIDTH;
        beam.beamDamageInterval = 2;
        beam.colorMode = 1;
        beam.color = 0xFFF2A6;
        beam.color1 = 0xFFB52A;
        beam.color2 = 0xFF6A00;
        beam.color3 = 0xFFFFFF;
        beam.setDirection((float) dx, (float) dy, (float) dz);
        // Spawns 0.70 blocks ahead along the beam direction from the start point.
        beam.func_70107_b(sx + beam.dirX * 0.70D, sy + beam.dirY * 0.70D, sz + beam.dirZ * 0.70D);
        beam.setDragonFistPayload(null, damage, BEAM_SPLASH);
        beam.syncToClients();
        player.field_70170_p.func_72838_d(beam);

        // The sound is wrapped so a failure there cannot stop the chat confirmation; the beam is
        // already in the world by then.
        try {
            player.field_70170_p.func_72956_a(player, "mob.ghast.fireball", 0.92F, 1.18F);
        } catch (Throwable ignored) {
        }
        player.func_145747_a(new ChatComponentText("§6[Dragon] §7Beam fired §8(range §f" + (int) BEAM_RANGE + "§8, damage §f" + damage + "§8)§7."));
    }
}
