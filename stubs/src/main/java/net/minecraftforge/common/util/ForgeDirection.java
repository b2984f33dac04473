// Stand-in for Forge/FML, not the real class: only what HexColorText uses.
package net.minecraftforge.common.util;

public enum ForgeDirection {
    DOWN, UP, NORTH, SOUTH, WEST, EAST, UNKNOWN
}
