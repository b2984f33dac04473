// Stand-in for Forge/FML and Minecraft: the launcher's verbs for blocks, crafting, containers and enchanting, not a real class.
package standin;

import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.common.eventhandler.Event;
import cpw.mods.fml.common.gameevent.PlayerEvent;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.block.Block;
import net.minecraft.enchantment.Enchantment;
import net.minecraft.enchantment.EnchantmentHelper;
import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.entity.player.InventoryPlayer;
import net.minecraft.inventory.Container;
import net.minecraft.inventory.InventoryCrafting;
import net.minecraft.inventory.Slot;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.item.crafting.CraftingManager;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagList;
import net.minecraft.world.World;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;

// What a player (an operator) does with blocks, the crafting grid, an open container and the held item.
final class PlayerVerbs {
    static final String HELP = " | setblock <x> <y> <z> <block> | useon <x> <y> <z> [side] | enchant <id or name> [level] | craft <item[@meta] or -> (up to 9)"
            + " | slot <n> <item> [count] [meta] | button <id> | close | inspect | script <api class>.<method> [@p, numbers, words]";

    private PlayerVerbs() { }

    // False if the line is none of these verbs.
    static boolean run(Launcher l, String[] a) {
        EntityPlayerMP player = l.player;
        World world = l.world;
        ItemStack held = player.func_70694_bm();
        if (a[0].equals("setblock") && a.length > 4) {
            Block block = Block.field_149771_c.func_148741_d(a[4]) ? (Block) Block.field_149771_c.func_82594_a(a[4]) : null;
            if (block == null) { System.out.println("Unknown block: " + a[4]); return true; }
            int x = Integer.parseInt(a[1]), y = Integer.parseInt(a[2]), z = Integer.parseInt(a[3]);
            world.func_147465_d(x, y, z, block, 0, 3);
            System.out.println("Block at " + x + " " + y + " " + z + " is now " + blockAt(world, x, y, z));
        } else if (a[0].equals("useon") && a.length > 3) {
            // As the server handles a right click on a block: Forge's interact event, the block, then the held item.
            int x = Integer.parseInt(a[1]), y = Integer.parseInt(a[2]), z = Integer.parseInt(a[3]), side = a.length > 4 ? Integer.parseInt(a[4]) : 1;
            String used = Launcher.describe(held);
            PlayerInteractEvent event = new PlayerInteractEvent(player, PlayerInteractEvent.Action.RIGHT_CLICK_BLOCK, x, y, z, side, world);
            boolean done = MinecraftForge.EVENT_BUS.post(event);
            // The hit point is fixed at the block's centre (0.5 on each axis), whereas a real
            // client sends the point its ray hit. The server's use of the item's onItemUseFirst
            // before the block is not done here, nor is its sneaking check before activating the
            // block.
            if (!done && event.useBlock != Event.Result.DENY) done = world.func_147439_a(x, y, z).func_149727_a(world, x, y, z, player, side, 0.5F, 0.5F, 0.5F);
            if (!done && held != null && event.useItem != Event.Result.DENY) done = held.func_77973_b().func_77648_a(held, player, world, x, y, z, side, 0.5F, 0.5F, 0.5F);
            if (held != null && held.field_77994_a <= 0) player.field_71071_by.field_70462_a[player.field_71071_by.field_70461_c] = null;
            int[] at = { x + (side == 4 ? -1 : side == 5 ? 1 : 0), y + (side == 0 ? -1 : side == 1 ? 1 : 0), z + (side == 2 ? -1 : side == 3 ? 1 : 0) };
            System.out.println("Right-clicked " + blockAt(world, x, y, z) + " at " + x + " " + y + " " + z + " side " + side + " with " + used + (done ? "" : " (nothing happened)")
                    + "; block at " + at[0] + " " + at[1] + " " + at[2] + " is now " + blockAt(world, at[0], at[1], at[2]) + "; now holding " + Launcher.describe(player.func_70694_bm()));
        } else if (a[0].equals("enchant") && a.length > 1) {
            Enchantment ench = null;
            for (Enchantment e : Enchantment.field_77331_b) {
                if (e != null && (a[1].equals(String.valueOf(e.field_77352_x)) || ("." + key(e.func_77320_a())).endsWith("." + key(a[1])))) { ench = e; break; }
            }
            int level = a.length > 2 ? Integer.parseInt(a[2]) : 1;
            if (ench == null) System.out.println("Unknown enchantment: " + a[1]);
            else if (held == null) System.out.println("Nothing held.");
            else if (!ench.func_92089_a(held)) System.out.println(ench.func_77320_a() + " cannot be applied to " + Launcher.describe(held));
            else if (level < 1 || level > ench.func_77325_b()) System.out.println("Level " + level + " is out of range 1.." + ench.func_77325_b());
            else if (EnchantmentHelper.func_77506_a(ench.field_77352_x, held) > 0) System.out.println(Launcher.describe(held) + " already has " + ench.func_77320_a());
            else {
                held.func_77966_a(ench, level);
                System.out.println("Enchanted " + Launcher.describe(held) + " with " + ench.func_77320_a() + " " + level + " (id " + ench.field_77352_x + "); enchantments: " + held.func_77978_p().func_74781_a("ench"));
            }
        } else if (a[0].equals("craft") && a.length > 1) {
            craft(l, a);
        } else if (a[0].equals("slot") && a.length > 2) {
            Container open = player.field_71070_bA;
            int n = Integer.parseInt(a[1]);
            Item item = (Item) Item.field_150901_e.func_82594_a(a[2]);
            if (open == player.field_71069_bz || n < 0 || n >= open.field_75151_b.size()) { System.out.println(open == player.field_71069_bz ? "No container open." : "No slot " + n + " (the open container has " + open.field_75151_b.size() + ")"); return true; }
            if (item == null) { System.out.println("Unknown item: " + a[2]); return true; }
            Slot slot = open.func_75139_a(n);
            ItemStack stack = new ItemStack(item, a.length > 3 ? Integer.parseInt(a[3]) : 1, a.length > 4 ? Integer.parseInt(a[4]) : 0);
            stack.field_77994_a = Math.min(stack.field_77994_a, slot.func_75219_a());
            if (!slot.func_75214_a(stack)) { System.out.println("Slot " + n + " does not take " + Launcher.describe(stack)); return true; }
            slot.func_75215_d(stack);
            System.out.println("Slot " + n + ": " + Launcher.describe(slot.func_75211_c()) + "; " + containerSlots(player));
        } else if (a[0].equals("button") && a.length > 1) {
            if (player.field_71070_bA == player.field_71069_bz) { System.out.println("No container open."); return true; }
            player.field_71070_bA.func_75140_a(player, Integer.parseInt(a[1]));
            System.out.println("Pressed button " + a[1] + "; " + containerSlots(player));
        } else if (a[0].equals("close")) {
            // As Escape does: the container gives back what it holds, the player's own container is open again.
            if (player.field_71070_bA == player.field_71069_bz) { System.out.println("No container open."); return true; }
            player.field_71070_bA.func_75134_a(player);
            player.field_71070_bA = player.field_71069_bz;
            System.out.println("Closed the container; inventory: " + l.inventory());
        } else if (a[0].equals("inspect")) {
            inspect(held);
        } else if (a[0].equals("script") && a.length > 1 && a[1].contains(".")) {
            script(l, a);
        } else {
            return false;
        }
        return true;
    }

    // Fills the 3x3 grid row by row with one item each from the inventory (NBT kept), crafts the first matching recipe,
    // posts ItemCraftedEvent as the crafting slot does, uses up the grid and puts the result in the inventory.
    private static void craft(Launcher l, String[] a) {
        EntityPlayerMP player = l.player;
        InventoryCrafting grid = new InventoryCrafting(player.field_71069_bz, 3, 3);
        ItemStack[] main = player.field_71071_by.field_70462_a;
        List<String> missing = new ArrayList<String>();
        for (int i = 0; i < 9 && i + 1 < a.length; i++) {
            if (a[i + 1].equals("-")) continue;
            String[] name = a[i + 1].split("@");
            Item item = (Item) Item.field_150901_e.func_82594_a(name[0]);
            int k = 0;
            while (k < main.length && (main[k] == null || main[k].func_77973_b() != item || name.length > 1 && main[k].func_77960_j() != Integer.parseInt(name[1]))) k++;
            if (item == null || k == main.length) { missing.add(a[i + 1]); continue; }
            ItemStack one = main[k].func_77946_l();
            one.field_77994_a = 1;
            grid.func_70299_a(i, one);
            if (--main[k].field_77994_a <= 0) main[k] = null;
        }
        ItemStack result = missing.isEmpty() ? CraftingManager.func_77594_a().func_82787_a(grid, l.world) : null;
        if (result == null) {
            for (int i = 0; i < 9; i++) player.field_71071_by.func_70441_a(grid.func_70301_a(i));
            System.out.println(missing.isEmpty() ? "No recipe matches." : "Not in the inventory: " + missing);
            return;
        }
        // Unlike the real crafting slot, this code drops the grid whole after the event. An
        // ingredient's container item, such as the empty bucket left by a milk bucket, is not
        // given back, and the result's onCrafting hook (achievements, Item.onCreated) is never
        // called.
        FMLCommonHandler.instance().bus().post(new PlayerEvent.ItemCraftedEvent(player, result, grid));
        String made = Launcher.describe(result);
        player.field_71071_by.func_70441_a(result);
        System.out.println("Crafted " + made + "; inventory: " + l.inventory());
    }

    // As a CustomNPC+ script calls a public static method of com.example.examplemod.api: @p is the player's script wrapper
    // (CustomNPC+'s ScriptPlayer, or the player itself without CustomNPC+), numbers and words are literals. Prints the result.
    private static void script(Launcher l, String[] a) {
        String type = a[1].substring(0, a[1].lastIndexOf('.')), name = a[1].substring(a[1].lastIndexOf('.') + 1);
        Object self = l.player;
        try {
            self = Class.forName("noppes.npcs.scripted.entity.ScriptPlayer").getConstructor(EntityPlayer.class).newInstance(l.player);
        } catch (ClassNotFoundException noCustomNpc) {
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        Class<?> api;
        try {
            api = Class.forName("com.example.examplemod.api." + type);
        } catch (ClassNotFoundException e) {
            System.out.println("No API class " + type);
            return;
        }
        for (Method m : api.getMethods()) {
            Class<?>[] params = m.getParameterTypes();
            if (!Modifier.isStatic(m.getModifiers()) || !m.getName().equals(name) || params.length != a.length - 2) continue;
            Object[] args = new Object[params.length];
            int i = 0;
            while (i < params.length && (args[i] = literal(a[i + 2], params[i], self, l.player)) != NO_LITERAL) i++;
            if (i < params.length) continue;
            try {
                Object result = m.invoke(null, args);
                System.out.println(type + "." + name + " returned " + (m.getReturnType() == void.class ? "nothing" : String.valueOf(result)));
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(e.getCause() != null ? e.getCause() : e);
            }
            return;
        }
        System.out.println("No public static " + type + "." + name + " takes " + Arrays.asList(a).subList(2, a.length));
    }

    private static final Object NO_LITERAL = new Object();

    // A script literal as the parameter's type takes it, or NO_LITERAL.
    private static Object literal(String s, Class<?> t, Object self, EntityPlayer player) {
        if (s.equals("@p")) return t.isInstance(self) ? self : t.isInstance(player) ? player : NO_LITERAL;
        try {
            if (t == int.class || t == Integer.class) return Integer.valueOf(s);
            if (t == long.class || t == Long.class) return Long.valueOf(s);
            if (t == float.class || t == Float.class) return Float.valueOf(s);
            if (t == double.class || t == Double.class) return Double.valueOf(s);
            if (t == byte.class || t == Byte.class) return Byte.valueOf(s);
            if (t == Object.class && s.matches("-?\\d+")) return Integer.valueOf(s);
            if (t == Object.class && s.matches("-?[\\d.]+")) return Double.valueOf(s);
        } catch (NumberFormatException e) {
            return NO_LITERAL;
        }
        if (t == boolean.class || t == Boolean.class) return s.equals("true") || s.equals("false") ? Boolean.valueOf(s) : NO_LITERAL;
        return t == String.class || t == Object.class ? s : NO_LITERAL;
    }

    private static void inspect(ItemStack held) {
        if (held == null) { System.out.println("Nothing held."); return; }
        System.out.println(Item.field_150901_e.func_148750_c(held.func_77973_b()) + " * " + held.field_77994_a + ", damage " + held.func_77960_j() + ": " + plain(held.func_82833_r()));
        NBTTagCompound tag = held.func_77978_p();
        if (tag == null) return;
        NBTTagList lore = tag.func_74775_l("display").func_150295_c("Lore", 8);
        for (int i = 0; i < lore.func_74745_c(); i++) System.out.println("  " + plain(lore.func_150307_f(i)));
        NBTTagCompound rest = (NBTTagCompound) tag.func_74737_b();
        rest.func_82580_o("display");
        if (!rest.func_82582_d()) System.out.println("  NBT " + plain(rest.toString()));
    }

    // Every living entity's health but the player's, so that an attack can tell which others it hurt (a sweep, a splash).
    static Map<Entity, Float> health(World world) {
        Map<Entity, Float> out = new IdentityHashMap<Entity, Float>();
        for (Object o : world.field_72996_f) if (o instanceof EntityLivingBase && !(o instanceof EntityPlayer)) out.put((Entity) o, ((EntityLivingBase) o).func_110143_aJ());
        return out;
    }

    static String othersHurt(Map<Entity, Float> before, Entity target) {
        List<String> out = new ArrayList<String>();
        for (Map.Entry<Entity, Float> e : before.entrySet()) {
            float now = ((EntityLivingBase) e.getKey()).func_110143_aJ();
            if (e.getKey() != target && now < e.getValue()) out.add(e.getKey().func_70005_c_() + " " + e.getKey().func_145782_y() + " health " + now + (e.getKey().field_70128_L ? " (dead)" : ""));
        }
        return out.isEmpty() ? "" : "; also hurt: " + out;
    }

    // The open container's own slots (those that are not the player's inventory).
    private static String containerSlots(EntityPlayerMP player) {
        List<String> out = new ArrayList<String>();
        for (Object o : player.field_71070_bA.field_75151_b) {
            Slot s = (Slot) o;
            if (!(s.field_75224_c instanceof InventoryPlayer)) out.add(s.field_75222_d + "=" + Launcher.describe(s.func_75211_c()));
        }
        return "container slots " + out;
    }

    private static String blockAt(World world, int x, int y, int z) {
        int meta = world.func_72805_g(x, y, z);
        return Block.field_149771_c.func_148750_c(world.func_147439_a(x, y, z)) + (meta != 0 ? "@" + meta : "");
    }

    private static String key(String name) { return name.toLowerCase().replaceAll("[^a-z0-9.]", ""); }
    private static String plain(String text) { return text.replaceAll("(?i)\u00a7[0-9A-FK-OR]", ""); }
}
