/*
 * Runs the start-up work common to client and server in three steps meant for preInit, init and
 * postInit, in that order. preInit publishes the gem icon item, starts the two network channels
 * and registers four entities. init creates the achievements and puts one instance of each event
 * handler on the Forge bus, the FML bus or both. postInit patches the durability of known weapons.
 * Handlers are created once here and live on as bus subscribers.
 */
package com.example.examplemod;

import com.example.examplemod.achievement.ModAchievements;
import com.example.examplemod.achievement.OrbAchievementHandler;
import com.example.examplemod.entity.EntityDreamFracturePotion;
import com.example.examplemod.entity.EntityHakiSlashWave;
import com.example.examplemod.entity.EntityHexBlast;
import com.example.examplemod.entity.EntityHexDragon;
import com.example.examplemod.item.ItemGemIcons;
import com.example.examplemod.network.HexFracNet;
import com.example.examplemod.network.HexHubNet;
import com.example.examplemod.server.AnyShapeVerticalPortalIgniteHandler;
import com.example.examplemod.server.DbcNativeMeleeKiReductionHandler;
import com.example.examplemod.server.DragonBcWeaponDurabilityFix;
import com.example.examplemod.server.DragonFistRushController;
import com.example.examplemod.server.DreamFracturePotionHandler;
import com.example.examplemod.server.HakiBleedController;
import com.example.examplemod.server.HakiCombatProgression;
import com.example.examplemod.server.HexGrappleController;
import com.example.examplemod.server.HexHairSyncHandler;
import com.example.examplemod.server.HexMasterIdleRewardHandler;
import com.example.examplemod.server.HexNextGenOrbRegenHandler;
import com.example.examplemod.server.HexOrbEffectsController;
import com.example.examplemod.server.HexPlayerDataCleanupHandler;
import com.example.examplemod.server.LegacyTotemHandler;
import com.example.examplemod.server.WeaponHakiEventHandler;

import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.common.registry.EntityRegistry;

import net.minecraftforge.common.MinecraftForge;

/** The start-up both sides share; the client proxy adds its renderers and HUDs on top. */
public class CommonProxy {
    /**
     * Copied from ExampleMod.GEM_ICONS in preInit and null before that, so readers must run
     * afterwards.
     */
    public static ItemGemIcons HEX_GEM_ICONS;

    public void preInit() {
        HEX_GEM_ICONS = ExampleMod.GEM_ICONS;
        HexFracNet.init();
        HexHubNet.init();
        // After the name come the per-mod entity id (0 to 3 here, unique within the mod), tracking
        // range 64, update interval in ticks and velocity sending; only the potion updates every
        // 10 ticks.
        EntityRegistry.registerModEntity(EntityHakiSlashWave.class, "HakiSlashWave", 0, ExampleMod.INSTANCE, 64, 1, true);
        EntityRegistry.registerModEntity(EntityHexDragon.class, "HexDragon", 1, ExampleMod.INSTANCE, 64, 1, true);
        EntityRegistry.registerModEntity(EntityDreamFracturePotion.class, "DreamFracturePotion", 2, ExampleMod.INSTANCE, 64, 10, true);
        EntityRegistry.registerModEntity(EntityHexBlast.class, "HexBlast", 3, ExampleMod.INSTANCE, 64, 1, true);
    }

    public void init() {
        // Achievements are created before OrbAchievementHandler is registered below.
        ModAchievements.init();
        // Forge bus: living/player events; FML bus: tick and login events.
        MinecraftForge.EVENT_BUS.register(new DreamFracturePotionHandler());
        MinecraftForge.EVENT_BUS.register(new AnyShapeVerticalPortalIgniteHandler());
        MinecraftForge.EVENT_BUS.register(new DragonFistRushController());
        MinecraftForge.EVENT_BUS.register(new HakiBleedController());
        MinecraftForge.EVENT_BUS.register(new HexGrappleController());
        MinecraftForge.EVENT_BUS.register(new HakiCombatProgression());
        FMLCommonHandler.instance().bus().register(new HexMasterIdleRewardHandler());
        FMLCommonHandler.instance().bus().register(new HexPlayerDataCleanupHandler());
        FMLCommonHandler.instance().bus().register(new HexNextGenOrbRegenHandler());
        // Handlers given to register listen on both buses, so one object can take Forge events and
        // FML tick or login events alike.
        register(new LegacyTotemHandler());
        register(new WeaponHakiEventHandler());
        register(new HexHairSyncHandler());
        register(new DbcNativeMeleeKiReductionHandler());
        register(new OrbAchievementHandler());
        register(new HexOrbEffectsController());
    }

    public void postInit() {
        // postInit follows every mod's preInit, so items other mods registered there exist when
        // this runs.
        DragonBcWeaponDurabilityFix.patchKnownWeapons();
    }

    private static void register(Object handler) {
        MinecraftForge.EVENT_BUS.register(handler);
        FMLCommonHandler.instance().bus().register(handler);
    }
}
