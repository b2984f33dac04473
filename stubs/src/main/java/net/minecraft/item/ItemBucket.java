// Stand-in for Minecraft 1.7.10, not the real class: only what HexColorText uses.
package net.minecraft.item;

import net.minecraft.block.Block;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.init.Items;
import net.minecraft.util.MovingObjectPosition;
import net.minecraft.util.Vec3;
import net.minecraft.world.World;

public class ItemBucket extends Item {
    private final Block contents;

    public ItemBucket(Block contents) { this.contents = contents; func_77625_d(1); }

    // Right-click: the block the player looks at (5 blocks reach); its fluid goes on the clicked face if that is air or
    // not solid, and the player gets the empty bucket back (an empty bucket picks nothing up here).
    public ItemStack func_77659_a(ItemStack stack, World world, EntityPlayer player) {
        Vec3 eye = Vec3.func_72443_a(player.field_70165_t, player.field_70163_u + player.func_70047_e(), player.field_70161_v);
        Vec3 look = player.func_70040_Z();
        MovingObjectPosition hit = world.func_72933_a(eye, eye.func_72441_c(look.field_72450_a * 5.0D, look.field_72448_b * 5.0D, look.field_72449_c * 5.0D));
        if (contents == null || hit == null) return stack;
        int side = hit.field_72310_e;
        int x = hit.field_72311_b + (side == 4 ? -1 : side == 5 ? 1 : 0), y = hit.field_72312_c + (side == 0 ? -1 : side == 1 ? 1 : 0), z = hit.field_72309_d + (side == 2 ? -1 : side == 3 ? 1 : 0);
        if (!world.func_147437_c(x, y, z) && world.func_147439_a(x, y, z).func_149688_o().func_76230_c()) return stack;
        world.func_147465_d(x, y, z, contents, 0, 3);
        return player.field_71075_bZ.field_75098_d ? stack : new ItemStack(Items.field_151133_ar);
    }
}
