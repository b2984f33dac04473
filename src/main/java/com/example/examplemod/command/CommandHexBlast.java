/*
 * Operator command that spawns a projectile-shaped EntityHexBlast from the player. It aims at the
 * living entity found along the player's look within 24 blocks, or along the look direction if
 * there is none. The projectile's range is sized from that distance, and the target and damage are
 * passed as the payload. The entity is synced before it is added to the world, and the sound and
 * chat confirmation follow only if adding succeeds.
 */
package com.example.examplemod.command;

import com.example.examplemod.api.HexScriptEntity;
import com.example.examplemod.entity.EntityHexBlast;

import net.minecraft.command.CommandBase;
import net.minecraft.command.ICommandSender;
import net.minecraft.command.NumberInvalidException;
import net.minecraft.command.PlayerNotFoundException;
import net.minecraft.command.WrongUsageException;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.util.ChatComponentText;
import net.minecraft.util.Vec3;
import net.minecraft.world.World;

/**
 * Fires a Dragon Fist blast projectile (EntityHexBlast shape 2) from the player at the entity they look at,
 * or straight ahead, built as EntityHexDragon builds its blast projectile.
 */
public class CommandHexBlast extends CommandBase {

    private static final float PROJECTILE_SPEED = 2.35F;
    private static final float PROJECTILE_RADIUS = 0.78F;
    private static final float PROJECTILE_SPLASH = 2.25F;
    private static final int PROJECTILE_LIFE = 30;
    private static final float DEFAULT_DAMAGE = 260.0F;
    private static final double AIM_RANGE = 24.0D;

    @Override
    public String func_71517_b() {
        return "hexblast";
    }

    @Override
    public String func_71518_a(ICommandSender sender) {
        return "/hexblast [damage]";
    }

    @Override
    public int func_82362_a() {
        return 2;
    }

    @Override
    public void func_71515_b(ICommandSender sender, String[] args) {
        if (!(sender instanceof EntityPlayerMP)) throw new PlayerNotFoundException();
        if (args.length > 1) throw new WrongUsageException(func_71518_a(sender));
        EntityPlayerMP player = (EntityPlayerMP) sender;
        // Damage defaults to 260; a given value must be a finite, non-negative decimal.
        float damage = args.length > 0 ? parseDamage(args[0]) : DEFAULT_DAMAGE;
        World world = player.field_70170_p;

        double sx = player.field_70165_t;
        double sy = player.field_70163_u + player.func_70047_e() * 0.82D;
        double sz = player.field_70161_v;
        EntityLivingBase target = HexScriptEntity.findLookTarget(player, AIM_RANGE);
        Vec3 look = HexScriptEntity.look(player);
        double dx = look.field_72450_a;
        double dy = look.field_72448_b;
        double dz = look.field_72449_c;
        double len = AIM_RANGE;
        if (target != null) {
            double tx = target.field_70165_t - sx;
            // Aims at 58% of the target's height above its feet, from a start at 82% of the
            // player's eye height.
            double ty = target.field_70163_u + target.field_70131_O * 0.58D - sy;
            double tz = target.field_70161_v - sz;
            double dist = Math.sqrt(tx * tx + ty * ty + tz * tz);
            // A target almost at the start point would give a zero-length vector, so the look
            // direction and the 24-block length are kept instead.
            if (dist > 0.0001D) {
                dx = tx / dist;
                dy = ty / dist;
                dz = tz / dist;
                len = dist;
            }
        }

        EntityHexBlast projectile = new EntityHexBlast(world);
        projectile.ownerId = player.func_145782_y();
        projectile.shape = 2;
        projectile.lifeTicks = PROJECTILE_LIFE;
        // Range is the aim distance plus 8, at least 10: a target 6 blocks away gives 14, and no
        // target gives 24 + 8 = 32.
        projectile.beamRange = (float) Math.max(10.0D, len + 8.0D);
        projectile.colorMode = 1;
        projectile.color = 0xFFF2A6;
        projectile.color1 = 0xFFB52A;
        projectile.color2 = 0xFF6A00;
        projectile.color3 = 0xFFFFFF;
        projectile.setProjectileParams(PROJECTILE_SPEED, PROJECTILE_RADIUS);
        projectile.setDirection((float) dx, (float) dy, (float) dz);
        // Starts 1.25 blocks along the aim direction from the start point.
        projectile.func_70107_b(sx + dx * 1.25D, sy + dy * 1.25D, sz + dz * 1.25D);
        projectile.setDragonFistPayload(target, damage, PROJECTILE_SPLASH);
        projectile.syncToClients();
        // A failed add ends the command with an error message and no sound.
        if (!world.func_72838_d(projectile)) {
            player.func_145747_a(new ChatComponentText("§c[HexBlast] Could not spawn the blast."));
            return;
        }
        try {
            world.func_72956_a(player, "mob.ghast.fireball", 0.82F, 1.38F);
        } catch (Throwable ignored) {
        }
        player.func_145747_a(new ChatComponentText("§6[HexBlast] §aFired a blast §7(damage §f" + damage
                + (target != null ? "§7, at §f" + target.func_70005_c_() : "") + "§7)."));
    }

    private static float parseDamage(String s) {
        try {
            float f = Float.parseFloat(s);
            // Negative, NaN and infinite values go through the same catch, so they report as an
            // invalid number.
            if (f < 0.0F || Float.isNaN(f) || Float.isInfinite(f)) throw new NumberFormatException();
            return f;
        } catch (NumberFormatException e) {
            throw new NumberInvalidException("commands.generic.num.invalid", s);
        }
    }
}
