/*
 * Swaps the renderer of a fixed set of items for one shared renderer, which draws a mode-specific
 * atlas icon while a haki mode is active on the stack and otherwise defers to the renderer the
 * item had before. register() resolves items, either directly or by registry names built from key
 * lists in VanillaHakiTextureBank. For each item it stores the current renderer in
 * PREVIOUS_RENDERERS before installing INSTANCE. At render time, handleRenderType,
 * shouldUseRenderHelper and renderItem each use getActiveMode or getActiveIcon to pick between the
 * replacement icon and that stored renderer. Only renderers already registered when register()
 * runs can be stored.
 */
package com.example.examplemod.client.haki;

import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.ItemRenderer;
import net.minecraft.client.renderer.Tessellator;
import net.minecraft.client.renderer.texture.TextureMap;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.init.Items;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.util.IIcon;
import net.minecraftforge.client.IItemRenderer;
import net.minecraftforge.client.MinecraftForgeClient;

import org.lwjgl.opengl.GL11;

@SideOnly(Side.CLIENT)
public final class VanillaHakiInventoryIconRenderer implements IItemRenderer
{
    private static final VanillaHakiInventoryIconRenderer INSTANCE = new VanillaHakiInventoryIconRenderer();
    /**
     * Holds each item's renderer from before INSTANCE took over, keyed by item. Items that had no
     * renderer get no entry, so the fallback path draws nothing for them.
     */
    private static final Map<Item, IItemRenderer> PREVIOUS_RENDERERS = new HashMap<Item, IItemRenderer>();

    private VanillaHakiInventoryIconRenderer() {}

    public static void register()
    {
        // These items are referenced directly, while the calls below resolve items by registry
        // name and skip any name that does not resolve.
        registerItem(Items.field_151041_m);
        registerItem(Items.field_151052_q);
        registerItem(Items.field_151040_l);
        registerItem(Items.field_151010_B);
        registerItem(Items.field_151048_u);
        registerItem(Items.field_151053_p);
        registerItem(Items.field_151049_t);
        registerItem(Items.field_151036_c);
        registerItem(Items.field_151006_E);
        registerItem(Items.field_151056_x);

        registerCustomNpcWeaponItems();
        registerDragonBcWeaponItems();
        registerChocolateQuestWeaponItems();
        registerMrCrayfishWeaponItems();
        registerPluginWeaponItems();
    }

    private static void registerCustomNpcWeaponItems()
    {
        String[] keys = VanillaHakiTextureBank.getCustomNpcWeaponKeys();
        for (int i = 0; i < keys.length; i++)
        {
            registerItemByName("customnpcs:" + keys[i]);
        }
    }

    private static void registerDragonBcWeaponItems()
    {
        String[] keys = VanillaHakiTextureBank.getDragonBcWeaponKeys();
        for (int i = 0; i < keys.length; i++)
        {
            // Both namespace spellings are tried so the item is found under whichever one is
            // registered. Names that don't resolve to an Item are skipped.
            registerItemByName("jinryuudragonblockc:" + keys[i]);
            registerItemByName("jinryuudragonbc:" + keys[i]);
        }
    }

    private static void registerChocolateQuestWeaponItems()
    {
        String[] keys = VanillaHakiTextureBank.getChocolateQuestWeaponKeys();
        for (int i = 0; i < keys.length; i++)
        {
            registerItemByName("chocolateQuest:" + keys[i]);
            registerItemByName("chocolatequest:" + keys[i]);
        }
    }

    private static void registerMrCrayfishWeaponItems()
    {
        String[] keys = VanillaHakiTextureBank.getMrCrayfishWeaponRegistryKeys();
        for (int i = 0; i < keys.length; i++)
        {
            registerItemByName("cfm:" + keys[i]);
        }
    }

    private static void registerPluginWeaponItems()
    {
        String[] keys = VanillaHakiTextureBank.getPluginWeaponKeys();
        for (int i = 0; i < keys.length; i++)
        {
            registerItemByName("plug:" + keys[i]);
        }
    }

    private static void registerItemByName(String registryName)
    {
        try
        {
            Object obj = Item.field_150901_e.func_82594_a(registryName);
            // The instanceof check also rejects a null lookup result, and the catch below swallows
            // any lookup failure, so one bad name never stops the remaining registrations.
            if (obj instanceof Item)
            {
                registerItem((Item) obj);
            }
        }
        catch (Throwable ignored)
        {
        }
    }

    private static void registerItem(Item item)
    {
        if (item == null)
        {
            return;
        }

        // Capturing must come before registering INSTANCE, or the lookup would find INSTANCE
        // itself and the original renderer would be lost.
        capturePreviousRenderer(item);
        MinecraftForgeClient.registerItemRenderer(item, INSTANCE);
    }

    private static void capturePreviousRenderer(Item item)
    {
        if (item == null)
        {
            return;
        }
        // A repeat registration, such as the same item reached through both namespace spellings or
        // a second register() call, keeps the first captured renderer instead of overwriting it.
        if (PREVIOUS_RENDERERS.containsKey(item))
        {
            return;
        }

        try
        {
            IItemRenderer previous = MinecraftForgeClient.getItemRenderer(new ItemStack(item), ItemRenderType.EQUIPPED);
            // Excluding INSTANCE stops the fallback from calling back into this class and
            // recursing forever.
            if (previous != null && previous != INSTANCE)
            {
                PREVIOUS_RENDERERS.put(item, previous);
            }
        }
        catch (Throwable ignored)
        {
        }
    }

    /**
     * Claims the render type when a usable icon exists. Otherwise it answers as the stored
     * renderer would, so items without an active mode behave as before, and an exception from that
     * renderer counts as not handled.
     */
    public boolean handleRenderType(ItemStack item, ItemRenderType type)
    {
        if (hasUsableActiveIcon(item) && isHandledType(type))
        {
            return true;
        }

        IItemRenderer previous = getPreviousRenderer(item);
        try
        {
            return previous != null && previous.handleRenderType(item, type);
        }
        catch (Throwable ignored)
        {
            return false;
        }
    }

    public boolean shouldUseRenderHelper(ItemRenderType type, ItemStack item, ItemRendererHelper helper)
    {
        if (hasUsableActiveIcon(item) && isHandledType(type))
        {
            // Returning false for every helper means renderItem gets untransformed state and
            // applies its own transforms.
            return false;
        }

        IItemRenderer previous = getPreviousRenderer(item);
        try
        {
            return previous != null && previous.shouldUseRenderHelper(type, item, helper);
        }
        catch (Throwable ignored)
        {
            return false;
        }
    }

    public void renderItem(ItemRenderType type, ItemStack item, Object... data)
    {
        // getActiveMode returns 0 for a null stack, an unsupported item, or no active mode, and
        // all of these use the stored renderer.
        int mode = getActiveMode(item);
        if (mode <= 0 || !isHandledType(type))
        {
            renderPrevious(type, item, data);
            return;
        }

        boolean hardening = isHardeningMode(mode);
        IIcon icon = VanillaHakiTextureBank.getAtlasIcon(item, mode, hardening);
        // Dragon BC model weapons continue without a renderable icon because
        // DragonBcHakiModelRenderer may draw them below.
        if (!hasRenderableIcon(icon) && !VanillaHakiTextureBank.isDragonBcModelWeapon(item))
        {
            renderPrevious(type, item, data);
            return;
        }
        if (icon == null && !VanillaHakiTextureBank.isDragonBcModelWeapon(item))
        {
            renderPrevious(type, item, data);
            return;
        }

        Minecraft mc = Minecraft.func_71410_x();
        // With no texture manager nothing is drawn at all, not even the fallback.
        if (mc == null || mc.func_110434_K() == null)
        {
            return;
        }

        // The state pushed here is restored in the finally block, which also runs on the early
        // returns inside the try.
        GL11.glPushAttrib(291136);
        GL11.glPushMatrix();
        try
        {
            GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
            GL11.glEnable(3553);
            GL11.glEnable(32826);
            GL11.glEnable(3042);
            GL11.glBlendFunc(770, 771);

            // When the model renderer reports that it drew the item, nothing else is drawn for
            // this pass.
            if (DragonBcHakiModelRenderer.render(type, item, mode, hardening))
            {
                return;
            }
            if (icon == null)
            {
                renderPrevious(type, item, data);
                return;
            }

            mc.func_110434_K().func_110577_a(TextureMap.field_110576_c);
            // Inventory slots get a flat 16x16 quad with lighting disabled. Held and dropped views
            // get the extruded icon, with extra transforms for some weapon families.
            if (type == ItemRenderType.INVENTORY)
            {
                GL11.glDisable(2896);
                drawIconQuad16(icon);
            }
            else if (VanillaHakiTextureBank.isCustomNpcWeapon(item) || VanillaHakiTextureBank.isPluginWeapon(item))
            {
                renderCustomNpcHeldIcon(item, icon);
            }
            else if (VanillaHakiTextureBank.isChocolateQuestWeapon(item))
            {
                renderChocolateQuestHeldIcon(type, item, icon);
            }
            else
            {
                renderHeldIcon(icon);
            }
        }
        finally
        {
            GL11.glPopMatrix();
            GL11.glPopAttrib();
            GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
        }
    }

    /**
     * Runs the stored renderer under its own saved GL state, so it cannot leak state into later
     * drawing. Any exception it throws is swallowed, and the item is simply not drawn for that
     * call.
     */
    private static void renderPrevious(ItemRenderType type, ItemStack item, Object... data)
    {
        IItemRenderer previous = getPreviousRenderer(item);
        if (previous == null)
        {
            return;
        }

        GL11.glPushAttrib(291136);
        GL11.glPushMatrix();
        try
        {
            GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
            GL11.glEnable(3553);
            GL11.glEnable(32826);
            GL11.glBlendFunc(770, 771);
            final Minecraft mc = Minecraft.func_71410_x();
            if (mc != null && mc.func_110434_K() != null)
            {
                mc.func_110434_K().func_110577_a(TextureMap.field_110576_c);
            }
            // This is checked again because the stored renderer may not support every type this
            // class routes here.
            if (previous.handleRenderType(item, type))
            {
                previous.renderItem(type, item, data);
            }
        }
        catch (Throwable ignored)
        {
        }
        finally
        {
            GL11.glPopMatrix();
            GL11.glPopAttrib();
            GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
        }
    }

    private static IItemRenderer getPreviousRenderer(ItemStack stack)
    {
        if (stack == null || stack.func_77973_b() == null)
        {
            return null;
        }
        return PREVIOUS_RENDERERS.get(stack.func_77973_b());
    }

    /**
     * Returns null when no mode is active or when the bank's icon fails hasRenderableIcon. Either
     * result means the caller should not draw a haki icon.
     */
    public static IIcon getActiveIcon(ItemStack stack)
    {
        int mode = getActiveMode(stack);
        if (mode <= 0)
        {
            return null;
        }

        IIcon icon = VanillaHakiTextureBank.getAtlasIcon(stack, mode, isHardeningMode(mode));
        return hasRenderableIcon(icon) ? icon : null;
    }

    private static boolean hasUsableActiveIcon(ItemStack stack)
    {
        return getActiveIcon(stack) != null;
    }

    /**
     * Rejects icons with a zero width or height, or with a U or V span of 0.00001 or less. For
     * example, an icon whose minimum and maximum U are both 0 is rejected.
     */
    private static boolean hasRenderableIcon(IIcon icon)
    {
        if (icon == null)
        {
            return false;
        }
        try
        {
            return icon.func_94211_a() > 0
                    && icon.func_94216_b() > 0
                    && Math.abs(icon.func_94212_f() - icon.func_94209_e()) > 0.00001F
                    && Math.abs(icon.func_94210_h() - icon.func_94206_g()) > 0.00001F;
        }
        catch (Throwable ignored)
        {
            return false;
        }
    }

    private static int getActiveMode(ItemStack stack)
    {
        if (stack == null || !VanillaHakiTextureBank.isSupported(stack))
        {
            return 0;
        }

        int mode = VanillaHakiClientState.getModeForStack(stack);
        // Negative modes clamp to 0, so callers only need the mode <= 0 test.
        return mode <= 0 ? 0 : mode;
    }

    /**
     * Only mode 1 can be hardening, and only when the local player's synced level is 2 or more.
     * For example, mode 1 at level 1 gives false and mode 2 at any level gives false. If Minecraft
     * is unavailable, player stays null and is passed on as null.
     */
    private static boolean isHardeningMode(int mode)
    {
        if (mode != 1)
        {
            return false;
        }

        EntityPlayer player = null;
        try
        {
            final Minecraft mc = Minecraft.func_71410_x();
            if (mc != null)
            {
                player = mc.field_71439_g;
            }
        }
        catch (Throwable ignored)
        {
        }
        int level = VanillaHakiClientState.getSyncedLevel(player);
        return level >= 2;
    }

    /**
     * Any other render type always goes to the stored renderer, even while a mode is active.
     */
    private static boolean isHandledType(ItemRenderType type)
    {
        return type == ItemRenderType.INVENTORY
                || type == ItemRenderType.EQUIPPED
                || type == ItemRenderType.EQUIPPED_FIRST_PERSON
                || type == ItemRenderType.ENTITY;
    }

    /**
     * Moves into the item's own frame and runs its renderSpecial hook, then re-orients, scales by
     * 1.5 and reverses the first translation before drawing the icon. The order of these
     * transforms matters because each one applies in the frame left by the previous one.
     */
    private static void renderCustomNpcHeldIcon(ItemStack stack, IIcon icon)
    {
        GL11.glTranslatef(0.9375F, 0.0625F, 0.0F);
        GL11.glRotatef(-315.0F, 0.0F, 0.0F, 1.0F);

        tryRenderSpecial(stack);

        GL11.glRotatef(-20.0F, 0.0F, 0.0F, 1.0F);
        GL11.glRotatef(-50.0F, 0.0F, 1.0F, 0.0F);
        GL11.glTranslatef(-0.09375F, 0.0625F, 0.0F);
        GL11.glEnable(32826);

        GL11.glTranslatef(0.0F, -0.3F, 0.0F);
        GL11.glScalef(1.5F, 1.5F, 1.5F);
        GL11.glRotatef(50.0F, 0.0F, 1.0F, 0.0F);
        GL11.glRotatef(335.0F, 0.0F, 0.0F, 1.0F);
        GL11.glTranslatef(-0.9375F, -0.0625F, 0.0F);

        renderHeldIcon(icon);
    }

    /**
     * Big swords and spears get view-specific offsets and a scale of 2 or 2.5, applied only for
     * EQUIPPED and EQUIPPED_FIRST_PERSON. Other Chocolate Quest weapons, and the ENTITY type, go
     * straight to renderHeldIcon.
     */
    private static void renderChocolateQuestHeldIcon(ItemRenderType type, ItemStack stack, IIcon icon)
    {
        if (VanillaHakiTextureBank.isChocolateQuestBigSword(stack))
        {
            if (type == ItemRenderType.EQUIPPED_FIRST_PERSON)
            {
                GL11.glTranslatef(0.0F, -0.3F, 0.6F);
                GL11.glRotatef(-8.0F, 1.0F, 0.0F, 0.0F);
                GL11.glScalef(2.0F, 2.0F, 2.0F);
            }
            else if (type == ItemRenderType.EQUIPPED)
            {
                GL11.glTranslatef(-0.9F, -0.08F, 0.14F);
                GL11.glScalef(2.0F, 2.0F, 2.0F);
            }
        }
        else if (VanillaHakiTextureBank.isChocolateQuestSpear(stack))
        {
            if (type == ItemRenderType.EQUIPPED_FIRST_PERSON)
            {
                GL11.glScalef(2.5F, 2.5F, 2.5F);
                GL11.glTranslatef(0.12F, 0.05F, 0.8F);
                GL11.glRotatef(-48.0F, 1.0F, 0.0F, 0.0F);
                GL11.glRotatef(30.0F, 1.0F, 1.0F, 0.0F);
            }
            else if (type == ItemRenderType.EQUIPPED)
            {
                GL11.glTranslatef(-0.6F, -0.2F, 0.0F);
                GL11.glScalef(2.0F, 2.0F, 2.0F);
            }
        }

        renderHeldIcon(icon);
    }

    /**
     * Calls a public no-argument renderSpecial method on the item's class by reflection if one
     * exists. A missing method or a failed call is ignored.
     */
    private static void tryRenderSpecial(ItemStack stack)
    {
        if (stack == null || stack.func_77973_b() == null)
        {
            return;
        }
        try
        {
            Method method = stack.func_77973_b().getClass().getMethod("renderSpecial");
            method.invoke(stack.func_77973_b());
        }
        catch (Throwable ignored)
        {
        }
    }

    private static void renderHeldIcon(IIcon icon)
    {
        // The coordinates are passed as max U, min V, min U, max V, followed by the icon's pixel
        // width and height. The last argument, 0.0625, is 1/16.
        ItemRenderer.func_78439_a(Tessellator.field_78398_a,
                icon.func_94212_f(),
                icon.func_94206_g(),
                icon.func_94209_e(),
                icon.func_94210_h(),
                icon.func_94211_a(),
                icon.func_94216_b(),
                0.0625F);
    }

    /**
     * Draws a quad spanning 0 to 16 on both axes, with min V at y=0 and max V at y=16.
     */
    private static void drawIconQuad16(IIcon icon)
    {
        Tessellator t = Tessellator.field_78398_a;
        t.func_78382_b();
        t.func_78374_a(0.0D, 16.0D, 0.0D, icon.func_94209_e(), icon.func_94210_h());
        t.func_78374_a(16.0D, 16.0D, 0.0D, icon.func_94212_f(), icon.func_94210_h());
        t.func_78374_a(16.0D, 0.0D, 0.0D, icon.func_94212_f(), icon.func_94206_g());
        t.func_78374_a(0.0D, 0.0D, 0.0D, icon.func_94209_e(), icon.func_94206_g());
        t.func_78381_a();
    }
}
