/*
 * Wires up the client side at startup. It runs the shared CommonProxy setup first, then attaches
 * client-only handlers, renderers, HUD overlays, keybinds, a client command and entity renderers.
 * These go to Forge's MinecraftForge.EVENT_BUS, to FML's bus from FMLCommonHandler, or to the
 * rendering registries. Most steps sit in their own try/catch on Throwable, so a step that throws
 * is logged or silently dropped and later steps still run. Several steps have no guard, and a
 * throw from any of them ends init early, skipping everything after it. The two block renderers
 * also copy their render IDs into static fields on the block classes.
 */
package com.example.examplemod.client;

import com.example.examplemod.CommonProxy;
import com.example.examplemod.ExampleMod;
import com.example.examplemod.block.BlockHexPortalDecor;
import com.example.examplemod.block.BlockHexPortalFlat;
import com.example.examplemod.block.UselessMaterial2Blocks;
import com.example.examplemod.client.blackcoffin.BlackCoffinChargeController;
import com.example.examplemod.client.command.CommandHexSignFps;
import com.example.examplemod.client.fractured.FracturedClientBootstrap;
import com.example.examplemod.client.fx.BlackblazeKatanaParticleHandler;
import com.example.examplemod.client.fx.LegacyTotemClientEffects;
import com.example.examplemod.client.fx.ScytheSweepParticleHandler;
import com.example.examplemod.client.fx.ShadowBurnClientFX;
import com.example.examplemod.client.fxrender.BlackCoffinRenderer;
import com.example.examplemod.client.fxrender.HexModernParticleRenderer;
import com.example.examplemod.client.fxrender.SwordSkillImpactFX;
import com.example.examplemod.client.grapple.GrappleInputController;
import com.example.examplemod.client.haki.AsuraWeaponRenderer;
import com.example.examplemod.client.hud.AsuraModeHudOverlay;
import com.example.examplemod.client.haki.TrichiliocosmWeaponOrbitRenderer;
import com.example.examplemod.client.haki.VanillaHakiInventoryIconRenderer;
import com.example.examplemod.client.haki.VanillaHakiTextureStitcher;
import com.example.examplemod.client.haki.WeaponHakiKeyHandler;
import com.example.examplemod.client.hud.BlackCoffinChargeHud;
import com.example.examplemod.client.hud.BlackCoffinCooldownOverlay;
import com.example.examplemod.client.hud.DarkfirePillHudOverlay;
import com.example.examplemod.client.hud.DragonFistCooldownOverlay;
import com.example.examplemod.client.hud.DragonWishBuffHudOverlay;
import com.example.examplemod.client.hud.DreamResonanceHudOverlay;
import com.example.examplemod.client.hud.FirePillHudOverlay;
import com.example.examplemod.client.hud.GrappleCooldownOverlay;
import com.example.examplemod.client.hud.HakiMasteryExpOverlay;
import com.example.examplemod.client.hud.HakiSlashCooldownOverlay;
import com.example.examplemod.client.hud.HexChaoticHudOverlay;
import com.example.examplemod.client.hud.HexLightHudOverlay;
import com.example.examplemod.client.hud.LegacyTotemBuffHudOverlay;
import com.example.examplemod.client.hud.PerfectCoreHudOverlay;
import com.example.examplemod.client.hud.SwirlyOrbHudOverlay;
import com.example.examplemod.client.hud.SwordSkillChargeOverlay;
import com.example.examplemod.client.hud.VoidOrbHudOverlay;
import com.example.examplemod.client.inventory.GemUpgradeCraftingOverlay;
import com.example.examplemod.client.inventory.InventorySortButtonClient;
import com.example.examplemod.client.item.CursedBladeReachClient;
import com.example.examplemod.client.jrmc.HexJrmcTechChargeController;
import com.example.examplemod.client.render.FastSignRenderer;
import com.example.examplemod.client.render.ItemCursedDiamondFoodRenderer;
import com.example.examplemod.client.render.RenderBlackblazeKatana;
import com.example.examplemod.client.render.RenderCursedBlade;
import com.example.examplemod.client.render.RenderEnergyScythe;
import com.example.examplemod.client.render.RenderFlatPortal;
import com.example.examplemod.client.render.RenderHakiSlashWave;
import com.example.examplemod.client.render.RenderHexBlast;
import com.example.examplemod.client.render.RenderHexDragon;
import com.example.examplemod.client.render.RenderHexPortalDecor;
import com.example.examplemod.client.render.RenderPhoenixNodachi;
import com.example.examplemod.client.render.RenderSpiralGuardKatana;
import com.example.examplemod.entity.EntityDreamFracturePotion;
import com.example.examplemod.entity.EntityHakiSlashWave;
import com.example.examplemod.entity.EntityHexBlast;
import com.example.examplemod.entity.EntityHexDragon;

import cpw.mods.fml.client.registry.RenderingRegistry;
import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import net.minecraft.client.renderer.entity.RenderSnowball;
import net.minecraftforge.client.ClientCommandHandler;
import net.minecraftforge.common.MinecraftForge;

/**
 * SideOnly(CLIENT) strips this class from the dedicated server, so its many references to
 * client-only classes can only load on a client.
 */
@SideOnly(Side.CLIENT)
public class ClientProxy extends CommonProxy {

    /**
     * Runs once as a single ordered sequence. Later steps depend only on earlier ones finishing
     * without throwing out of the method, and each guarded step is independent of the others.
     */
    @Override
    public void init() {
        // Common setup runs before any client hook, so static item and block fields read further
        // down, such as ExampleMod.CURSED_BLADE, have already been through the shared init.
        super.init();

        // Register Legacy Totem client effect handlers
        try {
            // Catching Throwable rather than Exception also catches Errors such as
            // NoClassDefFoundError or ExceptionInInitializerError. A handler class that fails to
            // load therefore only prints a line to stdout, and init continues.
            LegacyTotemClientEffects.register();
        } catch (Throwable t) {
            System.out.println("[LegacyTotemClientEffects] Registration skipped: " + t);
        }

        try {
            // Unlike most guarded steps, this failure goes to stderr with a full stack trace
            // instead of a single stdout line.
            HexMasterGuiHooks.register();
        } catch (Throwable t) {
            System.err.println("[HexColorText] HexMasterGuiHooks registration failed: " + t);
            t.printStackTrace();
        }

        // Register the handler to interpret hex color codes in chat
        ChatHexHandler handler = new ChatHexHandler();
        // One handler instance goes on both buses, so subscriptions for Forge events and for FML
        // events reach the same object and share any state it holds.
        MinecraftForge.EVENT_BUS.register(handler);
        // This registration, like the lore keybinds, the Haki key handler and the lore tooltip
        // pager below it, has no try/catch. A throw here propagates out of init and skips every
        // later registration.
        FMLCommonHandler.instance().bus().register(handler);

        // Register lore keybinds
        LoreKeybinds.init();

        // Haki weapon key handler
        WeaponHakiKeyHandler.register();

        // Register vanilla Haki texture stitching
        try {
            // The stitcher is registered as an event object rather than through a static helper,
            // so the instance created here is the one that receives texture events.
            MinecraftForge.EVENT_BUS.register(new VanillaHakiTextureStitcher());
        } catch (Throwable t) {
            System.out.println("[VanillaHakiTextureStitcher] Registration skipped: " + t);
        }

        // Render inventory icons for Haki items directly from item textures.
        try {
            // Follows the pattern of VanillaHakiTextureStitcher above, but registers through a
            // static method. Whatever register subscribes is invisible from here.
            VanillaHakiInventoryIconRenderer.register();
        } catch (Throwable t) {
            System.out.println("[VanillaHakiInventoryIconRenderer] Registration skipped: " + t);
        }

        // Fast sign renderer and its FPS client command
        try {
            // Renderer and command share one try. If register throws, the CommandHexSignFps call
            // never runs, so the command is missing too.
            FastSignRenderer.register();
            // Adding the command to ClientCommandHandler.instance makes it handled on the client
            // itself rather than sent to a server.
            ClientCommandHandler.instance
                    .func_71560_a(new CommandHexSignFps());
        } catch (Throwable t) {
            System.out.println("[FastSignRenderer] Registration skipped: " + t);
        }

        // Font guard for the CustomNPC script GUI
        try {
            // The guard object is registered on the Forge bus only, not on the FML bus.
            MinecraftForge.EVENT_BUS.register(new CustomNpcScriptGuiFontGuard());
        } catch (Throwable t) {
            System.out.println("[CustomNpcScriptGuiFontGuard] Registration skipped: " + t);
        }

        // DBC wish client hooks
        try {
            // Like the other guarded hooks, a failure while constructing or registering
            // DbcWishClientHooks only prints one line.
            MinecraftForge.EVENT_BUS.register(new DbcWishClientHooks());
        } catch (Throwable t) {
            System.out.println("[DbcWishClientHooks] Registration skipped: " + t);
        }

        // Register the lore tooltip pager
        MinecraftForge.EVENT_BUS.register(new LoreTooltipPager());

        // Client config reload and Hex Hub client hooks
        FMLCommonHandler.instance().bus().register(new ClientConfigReload());
        // Both objects on these lines go onto the FML bus only, with no guard, so a throw here
        // ends init.
        FMLCommonHandler.instance().bus().register(new HexHubClientHooks());

        // Hex portal decor block renderer
        try {
            RenderHexPortalDecor.register();
            // The ID is copied only after register returns. The block therefore gets the value
            // register set, and if register throws, the block's RENDER_ID keeps whatever it held
            // before.
            BlockHexPortalDecor.RENDER_ID = RenderHexPortalDecor.RENDER_ID;
        } catch (Throwable t) {
            System.out.println("[RenderHexPortalDecor] Registration skipped: " + t);
        }


        // Flat portal block renderer
        try {
            RenderFlatPortal.register();
            // Same handoff as the portal decor. BlockHexPortalFlat.RENDER_ID is written only when
            // RenderFlatPortal.register completes without throwing.
            BlockHexPortalFlat.RENDER_ID = RenderFlatPortal.RENDER_ID;
        } catch (Throwable t) {
            System.out.println("[RenderFlatPortal] Registration skipped: " + t);
        }

        // Cursed Diamond Food item renderer
        try {
            // The item object is passed in, so this step reads
            // UselessMaterial2Blocks.CURSED_DIAMOND_FOOD as it stands after common init.
            ItemCursedDiamondFoodRenderer
                .register(UselessMaterial2Blocks.CURSED_DIAMOND_FOOD);
        } catch (Throwable t) {
            System.out.println("[CursedDiamondFoodRenderer] Registration skipped: " + t);
        }

        // Cursed Blade item renderer
        try {
            // This catch and the next few are empty. A failure here prints nothing and leaves the
            // item with whatever rendering it had.
            RenderCursedBlade.register(ExampleMod.CURSED_BLADE);
        } catch (Throwable t) {}

        // Blackblaze Katana item renderer
        try {
            // Same silent guard as the Cursed Blade step. Only this item's registration is skipped
            // if it throws.
            RenderBlackblazeKatana.register(ExampleMod.BLACKBLAZE_KATANA);
        } catch (Throwable t) {}

        // Phoenix Nodachi item renderer
        try {
            // Independent try, so a failure for Phoenix Nodachi does not affect the Spiral Guard
            // Katana below.
            RenderPhoenixNodachi.register(ExampleMod.PHOENIX_NODACHI);
        } catch (Throwable t) {}

        // Spiral Guard Katana item renderer
        try {
            // Passes ExampleMod.SPIRAL_GUARD_KATANA to its renderer's register method, with
            // failures silently dropped.
            RenderSpiralGuardKatana.register(ExampleMod.SPIRAL_GUARD_KATANA);
        } catch (Throwable t) {}

        // Energy Scythe item renderers for every stage
        try {
            // All four stages share one try. If stage 1 throws, stages 2 and 3 and the final
            // scythe are not registered either. A throw at stage 3 still leaves stages 1 and 2
            // registered.
            RenderEnergyScythe.register(ExampleMod.ENERGY_SCYTHE_STAGE1);
            RenderEnergyScythe.register(ExampleMod.ENERGY_SCYTHE_STAGE2);
            RenderEnergyScythe.register(ExampleMod.ENERGY_SCYTHE_STAGE3);
            // The final, unstaged scythe item uses the same RenderEnergyScythe as the three
            // stages.
            RenderEnergyScythe.register(ExampleMod.ENERGY_SCYTHE);
        } catch (Throwable t) {}

        // 2 Sword Style second sword, drawn through the item renderers above
        HexTwoSwordRenderHooks.register();

        // Scythe sweep particles
        try { ScytheSweepParticleHandler.register(); } catch (Throwable t) {}

        // Blackblaze Katana particles
        try { BlackblazeKatanaParticleHandler.register(); } catch (Throwable t) {}

        // Energy-beam item renderer
        try {
            // Takes no item argument, unlike the per-item renderers above.
            ItemBeamRenderer.register();
        } catch (Throwable t) {
            System.out.println("[ItemBeamRenderer] Registration skipped: " + t);
        }

        // Black Coffin renderer
        try {
            // Failure here is logged and does not stop the charge controller or HUD registered
            // later for the same feature.
            BlackCoffinRenderer.register();
        } catch (Throwable t) {
            System.out.println("[BlackCoffinRenderer] Registration skipped: " + t);
        }

        // Hex modern particle renderer
        try {
            // Guarded the same way as the other effect renderers: one stdout line on failure.
            HexModernParticleRenderer.register();
        } catch (Throwable t) {
            System.out.println("[HexModernParticleRenderer] Registration skipped: " + t);
        }

        // Sword skill impact effects
        try { SwordSkillImpactFX.register(); } catch (Throwable t) {
            // The try opens on the line above. A throw from SwordSkillImpactFX.register lands
            // here.
            System.out.println("[SwordSkillImpactFX] Registration skipped: " + t);
        }

        // Black Coffin charge controller
        try {
            // Registered as its own step, apart from BlackCoffinRenderer above and
            // BlackCoffinChargeHud below, so any one of the three can fail alone.
            BlackCoffinChargeController.register();
        } catch (Throwable t) {
            System.out.println("[BlackCoffinChargeController] Registration skipped: " + t);
        }

        // HEX JRMC tech charge controller
        try {
            // Guarded like the other charge and input controllers: one stdout line on failure.
            HexJrmcTechChargeController.register();
        } catch (Throwable t) {
            System.out.println("[HexJrmcTechChargeController] Registration skipped: " + t);
        }

        // Grapple input controller
        try {
            // A failure here leaves GrappleCooldownOverlay, registered later, unaffected because
            // it has its own try.
            GrappleInputController.register();
        } catch (Throwable t) {
            System.out.println("[GrappleInputController] Registration skipped: " + t);
        }

        // Black Coffin charge HUD
        try {
            // The HUD is an event object on the Forge bus. The new instance is kept only by the
            // bus registration.
            MinecraftForge.EVENT_BUS.register(new BlackCoffinChargeHud());
        } catch (Throwable t) {
            System.out.println("[BlackCoffinChargeHud] Registration skipped: " + t);
        }

        // Skill cooldown overlays
        try { MinecraftForge.EVENT_BUS.register(new BlackCoffinCooldownOverlay()); }
        catch (Throwable t) { System.out.println("[BlackCoffinCooldownOverlay] Registration skipped: " + t); }
        // Each overlay has a one-line try of its own, so a failing overlay does not stop the ones
        // after it.
        try { MinecraftForge.EVENT_BUS.register(new DragonFistCooldownOverlay()); }
        catch (Throwable t) { System.out.println("[DragonFistCooldownOverlay] Registration skipped: " + t); }
        // Same one-line guard as the other cooldown overlays, registered on the Forge bus.
        try { MinecraftForge.EVENT_BUS.register(new GrappleCooldownOverlay()); }
        catch (Throwable t) { System.out.println("[GrappleCooldownOverlay] Registration skipped: " + t); }
        // Last of the four cooldown overlays, each with its own independent try.
        try { MinecraftForge.EVENT_BUS.register(new HakiSlashCooldownOverlay()); }
        catch (Throwable t) { System.out.println("[HakiSlashCooldownOverlay] Registration skipped: " + t); }

        // Buff overlays follow the same one-line guard pattern as the cooldown overlays.
        try { MinecraftForge.EVENT_BUS.register(new DragonWishBuffHudOverlay()); }
        catch (Throwable t) { System.out.println("[DragonWishBuffHudOverlay] Registration skipped: " + t); }

        // Same pattern. A failure prints the class name and the throwable, then moves on.
        try { MinecraftForge.EVENT_BUS.register(new LegacyTotemBuffHudOverlay()); }
        catch (Throwable t) { System.out.println("[LegacyTotemBuffHudOverlay] Registration skipped: " + t); }

        // Haki mastery progress overlay
        try { MinecraftForge.EVENT_BUS.register(new HakiMasteryExpOverlay()); }
        catch (Throwable t) { System.out.println("[HakiMasteryExpOverlay] Registration skipped: " + t); }

        // Sword skill charge overlay
        try { MinecraftForge.EVENT_BUS.register(new SwordSkillChargeOverlay()); }
        catch (Throwable t) { System.out.println("[SwordSkillChargeOverlay] Registration skipped: " + t); }

        // Registered on the Forge bus with its own guard, like the overlays around it.
        try { MinecraftForge.EVENT_BUS.register(new TrichiliocosmWeaponOrbitRenderer()); }
        catch (Throwable t) { System.out.println("[TrichiliocosmWeaponOrbitRenderer] Registration skipped: " + t); }

        // Asura weapon renderer
        try { MinecraftForge.EVENT_BUS.register(new AsuraWeaponRenderer()); }
        catch (Throwable t) { System.out.println("[AsuraWeaponRenderer] Registration skipped: " + t); }
        // The Asura weapon renderer and this HUD are separate steps, so either one can register
        // without the other.
        try { MinecraftForge.EVENT_BUS.register(new AsuraModeHudOverlay()); }
        catch (Throwable t) { System.out.println("[AsuraModeHudOverlay] Registration skipped: " + t); }

        // Last guarded overlay before the unguarded HexSlotOverlay.register call that follows.
        try { MinecraftForge.EVENT_BUS.register(new DreamResonanceHudOverlay()); }
        catch (Throwable t) { System.out.println("[DreamResonanceHudOverlay] Registration skipped: " + t); }

        // Hex slot overlay
        HexSlotOverlay.register();

        // Sort button on inventory screens
        try {
            // The sort button is an event object on the Forge bus, so it can act only through the
            // events that bus delivers.
            MinecraftForge.EVENT_BUS.register(new InventorySortButtonClient());
        } catch (Throwable t) {
            System.out.println("[InventorySortButton] Registration skipped: " + t);
        }

        // Gem Upgrade crafting UI overlay (client-side rendering)
        try {
            // Failure is logged with the InventorySortButton-style one-line message and does not
            // block later steps.
            MinecraftForge.EVENT_BUS.register(new GemUpgradeCraftingOverlay());
        } catch (Throwable t) {
            System.out.println("[GemUpgradeCraftingOverlay] Registration skipped: " + t);
        }

        // Cursed Blade reach on the client
        MinecraftForge.EVENT_BUS.register(new CursedBladeReachClient());

        // Hex Light buff HUD overlay
        MinecraftForge.EVENT_BUS.register(new HexLightHudOverlay());

        // Hex Chaotic buff HUD overlay
        MinecraftForge.EVENT_BUS.register(new HexChaoticHudOverlay());

        // From the Cursed Blade reach handler through FirePillHudOverlay, registrations have no
        // try/catch. A throw in any constructor here skips the remaining overlays and every entity
        // renderer below.
        MinecraftForge.EVENT_BUS.register(new VoidOrbHudOverlay());

        // Unguarded, like its neighbours. Each overlay gets a fresh instance that only the bus
        // keeps.
        MinecraftForge.EVENT_BUS.register(new DarkfirePillHudOverlay());

        // Unguarded Forge bus registration, same as the lines around it.
        MinecraftForge.EVENT_BUS.register(new SwirlyOrbHudOverlay());

        // Unguarded. A failure here would also skip FirePillHudOverlay and everything after it.
        MinecraftForge.EVENT_BUS.register(new PerfectCoreHudOverlay());

        // Last unguarded overlay before the Shadow Burn block.
        MinecraftForge.EVENT_BUS.register(new FirePillHudOverlay());

        // Empty catch. A failure anywhere in this block prints nothing.
        try {
            // The effect object is built before anything is registered. If its constructor throws,
            // neither ShadowFireStitch nor the effect is registered.
            ShadowBurnClientFX fx = new ShadowBurnClientFX();
            // ShadowFireStitch goes on the Forge bus before the effect object. If this line
            // throws, the effect is never registered on either bus.
            MinecraftForge.EVENT_BUS.register(new ShadowFireStitch());
            // One ShadowBurnClientFX instance is registered on both buses, so Forge and FML events
            // reach the same object and its shared state.
            MinecraftForge.EVENT_BUS.register(fx); FMLCommonHandler.instance().bus().register(fx);
        } catch (Throwable t) {}

        // Unguarded. A throw from FracturedClientBootstrap.init prevents all four entity renderer
        // registrations below.
        FracturedClientBootstrap.init();

        // RenderingRegistry maps the entity class to one renderer instance, which then draws every
        // entity of that class.
        RenderingRegistry.registerEntityRenderingHandler(
                EntityHexBlast.class,
                new RenderHexBlast()
        );

        // Same mapping for the dragon entity, with its own single RenderHexDragon instance.
        RenderingRegistry.registerEntityRenderingHandler(
                EntityHexDragon.class,
                new RenderHexDragon()
        );

        // Maps the slash-wave entity to its renderer, after the two Hex entities.
        RenderingRegistry.registerEntityRenderingHandler(
                EntityHakiSlashWave.class,
                new RenderHakiSlashWave()
        );

        // RenderSnowball draws the potion entity as a flat sprite facing the camera, using the
        // icon of the item passed in, here ExampleMod.DREAM_FRACTURE_POTION.
        RenderingRegistry.registerEntityRenderingHandler(
                EntityDreamFracturePotion.class,
                new RenderSnowball(ExampleMod.DREAM_FRACTURE_POTION)
        );
    }
}
