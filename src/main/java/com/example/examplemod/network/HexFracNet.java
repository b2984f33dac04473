/*
 * Builds one shared SimpleNetworkWrapper channel and registers the whole packet table on it, each
 * packet with a fixed discriminator and a receiving side. The channel stays in a local variable
 * until every registration has returned, and only then is it assigned to CHANNEL. Three static
 * fields carry state between calls: CHANNEL marks success, initFailure keeps the first error, and
 * initializing marks a registration that is still running. requireChannel initializes on demand,
 * while isReady only reports the current state and never triggers registration.
 */
package com.example.examplemod.network;

import cpw.mods.fml.common.network.NetworkRegistry;
import cpw.mods.fml.common.network.simpleimpl.SimpleNetworkWrapper;
import cpw.mods.fml.relauncher.Side;

import java.lang.reflect.InvocationTargetException;

/**
 * Centralized HexFrac network channel.
 *
 * <p>{@code init} is idempotent and publishes {@link #CHANNEL} only after the
 * full packet table has been registered successfully.  If any registration
 * fails, the failure is cached and subsequent calls have an identical outcome;
 * a partially initialized channel is never externally observable.</p>
 */
public final class HexFracNet {
    private static final String MODID = "hexcolortext";
    /**
     * Volatile because isReady and requireChannel read it without taking the class lock, so an
     * unlocked reader sees either null or the channel with all its packets registered.
     */
    public static volatile SimpleNetworkWrapper CHANNEL;
    /**
     * The synchronized lock is reentrant, so a call that reaches init again on the same thread
     * during registration would get past the lock; this flag catches that case instead.
     */
    private static boolean initializing;
    /**
     * Set only in the catch block and never cleared, so after one failure every later init call
     * throws IllegalStateException with this cause rather than trying again.
     */
    private static Throwable initFailure;

    private HexFracNet() {}

    public static synchronized void init() {
        // The checks run in this order: success returns at once, then a cached failure throws,
        // then re-entry throws.
        if (CHANNEL != null) return;
        if (initFailure != null) throw new IllegalStateException(
                "HexFracNet previously failed to initialize; restart after fixing the first registration error.",
                initFailure);
        if (initializing) throw new IllegalStateException("Recursive HexFracNet initialization detected.");

        // Set before the first registration and cleared in finally, so the flag is true only while
        // a registration pass is running.
        initializing = true;
        try {
            // The new channel is kept local so that a failure partway through the table leaves
            // CHANNEL null.
            SimpleNetworkWrapper channel = NetworkRegistry.INSTANCE.newSimpleChannel(MODID + "_frac");

            // Discriminators must be unique within the channel, and client and server must
            // register the same numbers for the same classes because the number is what goes on
            // the wire. SERVER means the handler runs on the server for packets that clients send.
            channel.registerMessage(PacketFracturedAction.Handler.class, PacketFracturedAction.class, 0, Side.SERVER);
            channel.registerMessage(PacketShadowBurnSync.Handler.class, PacketShadowBurnSync.class, 1, Side.CLIENT);
            channel.registerMessage(PacketBlackflameSprayFX.Handler.class, PacketBlackflameSprayFX.class, 2, Side.CLIENT);
            channel.registerMessage(PacketOrbSelect.Handler.class, PacketOrbSelect.class, 3, Side.SERVER);
            channel.registerMessage(PacketBlackCoffinFX.Handler.class, PacketBlackCoffinFX.class, 4, Side.CLIENT);
            channel.registerMessage(PacketSolarBeamFX.Handler.class, PacketSolarBeamFX.class, 5, Side.CLIENT);
            channel.registerMessage(PacketBlackCoffinChargeFX.Handler.class, PacketBlackCoffinChargeFX.class, 6, Side.CLIENT);
            channel.registerMessage(PacketBlackCoffinCastRequest.Handler.class, PacketBlackCoffinCastRequest.class, 7, Side.SERVER);
            channel.registerMessage(PacketBlackCoffinScriptHud.Handler.class, PacketBlackCoffinScriptHud.class, 8, Side.CLIENT);
            channel.registerMessage(PacketBlackCoffinKeybindSync.Handler.class, PacketBlackCoffinKeybindSync.class, 9, Side.SERVER);
            channel.registerMessage(PacketBlackCoffinCooldownSync.Handler.class, PacketBlackCoffinCooldownSync.class, 10, Side.CLIENT);
            channel.registerMessage(PacketBlackCoffinLevelSync.Handler.class, PacketBlackCoffinLevelSync.class, 11, Side.CLIENT);
            channel.registerMessage(PacketHexHairSync.Handler.class, PacketHexHairSync.class, 12, Side.CLIENT);
            channel.registerMessage(PacketHexHairGuiOpen.Handler.class, PacketHexHairGuiOpen.class, 13, Side.CLIENT);
            channel.registerMessage(PacketHexHairColorApply.Handler.class, PacketHexHairColorApply.class, 14, Side.SERVER);
            channel.registerMessage(PacketHexTailSync.Handler.class, PacketHexTailSync.class, 15, Side.CLIENT);
            channel.registerMessage(PacketInventorySort.Handler.class, PacketInventorySort.class, 16, Side.SERVER);
            channel.registerMessage(PacketGrappleRequest.Handler.class, PacketGrappleRequest.class, 17, Side.SERVER);
            channel.registerMessage(PacketDragonFistCooldownSync.Handler.class, PacketDragonFistCooldownSync.class, 18, Side.CLIENT);
            channel.registerMessage(PacketDragonFistRushWindowSync.Handler.class, PacketDragonFistRushWindowSync.class, 19, Side.CLIENT);
            channel.registerMessage(PacketGrappleHudSync.Handler.class, PacketGrappleHudSync.class, 20, Side.CLIENT);
            channel.registerMessage(PacketHexMasterOpenGui.Handler.class, PacketHexMasterOpenGui.class, 21, Side.CLIENT);
            channel.registerMessage(PacketHexMasterSelectRequest.Handler.class, PacketHexMasterSelectRequest.class, 22, Side.SERVER);
            channel.registerMessage(PacketHexMasterDeleteRequest.Handler.class, PacketHexMasterDeleteRequest.class, 23, Side.SERVER);
            channel.registerMessage(PacketCursedBladeReachAttack.Handler.class, PacketCursedBladeReachAttack.class, 24, Side.SERVER);
            channel.registerMessage(PacketWeaponHakiToggle.Handler.class, PacketWeaponHakiToggle.class, 25, Side.SERVER);
            channel.registerMessage(PacketHakiSlashCooldownSync.Handler.class, PacketHakiSlashCooldownSync.class, 26, Side.CLIENT);
            channel.registerMessage(PacketWeaponHakiSlash.Handler.class, PacketWeaponHakiSlash.class, 27, Side.SERVER);
            channel.registerMessage(PacketHexModernParticleFX.Handler.class, PacketHexModernParticleFX.class, 28, Side.CLIENT);
            channel.registerMessage(PacketWeaponHakiModeSync.Handler.class, PacketWeaponHakiModeSync.class, 29, Side.CLIENT);
            channel.registerMessage(PacketDreamResonanceHudSync.Handler.class, PacketDreamResonanceHudSync.class, 30, Side.CLIENT);
            // Discriminator 31 is intentionally left unassigned.
            channel.registerMessage(PacketHexModernParticleLineFX.Handler.class, PacketHexModernParticleLineFX.class, 32, Side.CLIENT);

            channel.registerMessage(PacketTrichiliocosmWeaponOrbitFX.Handler.class, PacketTrichiliocosmWeaponOrbitFX.class, 33, Side.CLIENT);
            channel.registerMessage(PacketSwordSkillImpactFX.Handler.class, PacketSwordSkillImpactFX.class, 34, Side.CLIENT);
            channel.registerMessage(PacketAsuraModeSync.Handler.class, PacketAsuraModeSync.class, 35, Side.CLIENT);
            channel.registerMessage(PacketHakiProgressOpen.Handler.class, PacketHakiProgressOpen.class, 36, Side.CLIENT);
            channel.registerMessage(PacketHakiProgressToast.Handler.class, PacketHakiProgressToast.class, 37, Side.CLIENT);
            channel.registerMessage(PacketHakiPurchaseRequest.Handler.class, PacketHakiPurchaseRequest.class, 38, Side.SERVER);

            channel.registerMessage(PacketDragonWishBuffSync.Handler.class,
                    PacketDragonWishBuffSync.class, 39, Side.CLIENT);
            channel.registerMessage(PacketHakiProgressSync.Handler.class,
                    PacketHakiProgressSync.class, 40, Side.CLIENT);

            channel.registerMessage(PacketLegacyTotemActivation.Handler.class,
                    PacketLegacyTotemActivation.class, 41, Side.CLIENT);
            channel.registerMessage(PacketLegacyTotemBuffSync.Handler.class,
                    PacketLegacyTotemBuffSync.class, 42, Side.CLIENT);
            channel.registerMessage(PacketGemUpgradeResult.Handler.class,
                    PacketGemUpgradeResult.class, 43, Side.CLIENT);
            channel.registerMessage(PacketHexStyleSync.Handler.class, PacketHexStyleSync.class, 44, Side.CLIENT);

            // This line runs only if all the registerMessage calls above returned normally.
            CHANNEL = channel;
            // The packet range in this message is fixed text and is not computed from the table
            // above.
            System.out.println("[HexColorText] HexFracNet ready (packets 0-44; discriminator 31 reserved).");
        } catch (Throwable t) {
            // The stored cause has its reflective and static-initializer wrappers stripped, so
            // later IllegalStateExceptions point at the underlying error.
            initFailure = unwrap(t);
            System.err.println("[HexColorText] HexFracNet initialization failed. The shared channel was not published, so HexMasters and other packet features are disabled.");
            initFailure.printStackTrace();
            // Only the first failing caller gets this RuntimeException; later callers get the
            // IllegalStateException from the cached-failure check.
            throw new RuntimeException("HexFracNet initialization failed", initFailure);
        } finally {
            // Cleared on both success and failure so that a later call is decided by CHANNEL or
            // initFailure, not by the recursion check.
            initializing = false;
        }
    }

    /**
     * Performs no initialization, so it returns false until some caller has run init.
     */
    public static boolean isReady() {
        return CHANNEL != null;
    }

    /** Returns the shared channel, initializing it first if needed. */
    public static SimpleNetworkWrapper requireChannel() {
        // The unlocked null check skips the lock once the channel exists; init checks again under
        // the lock, so concurrent first callers register the table only once.
        if (CHANNEL == null) init();
        if (CHANNEL == null) throw new IllegalStateException("HexFracNet is unavailable after initialization.");
        return CHANNEL;
    }

    /**
     * Unwraps only InvocationTargetException and ExceptionInInitializerError layers that have a
     * cause. For example, an ExceptionInInitializerError around an InvocationTargetException
     * around an IllegalArgumentException yields the IllegalArgumentException, while any other
     * top-level type is returned unchanged.
     */
    private static Throwable unwrap(Throwable t) {
        Throwable cur = t;
        while (cur != null && cur.getCause() != null &&
                (cur instanceof InvocationTargetException || cur instanceof ExceptionInInitializerError)) {
            cur = cur.getCause();
        }
        return cur == null ? t : cur;
    }
}
