package com.example.examplemod.client;

import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

/**
 * What the item renderers are drawing right now: the second sword of the 2 Sword Style (HexStyleClientState), and how.
 * The flags are raised only around an off-hand sword draw; no such draw exists in this client, so they stay false
 * and the renderers take their main-hand paths.
 */
@SideOnly(Side.CLIENT)
public final class HexTwoSwordRenderHooks {

    private static boolean renderingHexOffhand;
    private static boolean renderingHexOffhandFirstPerson;
    private static boolean renderingHexOffhandCameraSpace;
    private static boolean renderingHexBattlegearExactOffhand;
    private static boolean renderingHexOffhandSwordMirror;

    private HexTwoSwordRenderHooks() {
    }

    /** The stack being rendered is the 2 Sword Style off-hand sword. */
    public static boolean isRenderingHexOffhand() {
        return renderingHexOffhand;
    }

    /** The off-hand sword is drawn in the first-person hand. */
    public static boolean isRenderingHexOffhandFirstPerson() {
        return renderingHexOffhandFirstPerson;
    }

    /** The first-person off-hand sword is placed directly in camera space rather than on the arm. */
    public static boolean isRenderingHexOffhandCameraSpace() {
        return renderingHexOffhandCameraSpace;
    }

    /** The off-hand is drawn through Battlegear's own off-hand transform, so the main-hand pose applies as is. */
    public static boolean isRenderingHexBattlegearExactOffhand() {
        return renderingHexBattlegearExactOffhand;
    }

    /** The off-hand is drawn as a mirror of the main-hand sword, so the main-hand pose applies as is. */
    public static boolean isRenderingHexOffhandSwordMirror() {
        return renderingHexOffhandSwordMirror;
    }
}
