// Stand-in for CustomNPC+, not the real class: only what HexColorText reflects on.
package noppes.npcs.controllers.data;

import net.minecraft.nbt.NBTTagCompound;

// An animation as read from its NBT (the stand-in keeps the tag; it plays nothing).
public class Animation {
    public String name = "";
    public NBTTagCompound tag = new NBTTagCompound();

    public void readFromNBT(NBTTagCompound compound) {
        tag = compound;
        name = compound.func_74779_i("Name");
    }
}
