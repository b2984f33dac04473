// Stand-in for Minecraft 1.7.10, not the real class: only what HexColorText uses.
package net.minecraft.entity.player;

import cpw.mods.fml.client.FMLClientHandler;
import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.common.gameevent.TickEvent;
import cpw.mods.fml.common.network.NetworkRegistry;
import cpw.mods.fml.relauncher.Side;
import net.minecraft.command.ICommandSender;
import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.SharedMonsterAttributes;
import net.minecraft.entity.item.EntityItem;
import net.minecraft.inventory.Container;
import net.minecraft.inventory.Slot;
import net.minecraft.item.EnumAction;
import net.minecraft.item.ItemStack;
import net.minecraft.item.ItemSword;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.stats.StatBase;
import net.minecraft.util.DamageSource;
import net.minecraft.util.FoodStats;
import net.minecraft.world.World;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.AttackEntityEvent;

public abstract class EntityPlayer extends EntityLivingBase implements ICommandSender {
    public static final String PERSISTED_NBT_TAG = "PlayerPersisted";
    public InventoryPlayer field_71071_by = new InventoryPlayer(this);
    public Container field_71069_bz;
    public Container field_71070_bA;
    protected FoodStats field_71100_bB = new FoodStats();
    public PlayerCapabilities field_71075_bZ = new PlayerCapabilities();
    private ItemStack field_71074_e;
    private int field_71072_f;
    private int windowId;
    private final String username;

    // The real constructor takes a GameProfile; the stand-in takes the player's name.
    public EntityPlayer(World world, String name) {
        super(world);
        this.username = name;
        // ContainerPlayer's slots but the crafting grid: the armour (helmet first), the main inventory, the hotbar.
        this.field_71069_bz = new Container() {
            {
                for (int i = 0; i < 4; i++) func_75146_a(new Slot(field_71071_by, 39 - i, 8, 8 + i * 18));
                for (int i = 0; i < 27; i++) func_75146_a(new Slot(field_71071_by, 9 + i, 8 + i % 9 * 18, 84 + i / 9 * 18));
                for (int i = 0; i < 9; i++) func_75146_a(new Slot(field_71071_by, i, 8 + i * 18, 142));
            }

            public boolean func_75145_c(EntityPlayer player) { return true; }
        };
        this.field_71070_bA = this.field_71069_bz;
        this.field_70129_M = 1.62F;
    }

    protected void func_110147_ax() {
        super.func_110147_ax();
        func_110140_aT().func_111150_b(SharedMonsterAttributes.field_111264_e).func_111128_a(1.0D);
        func_110148_a(SharedMonsterAttributes.field_111263_d).func_111128_a(0.10000000149011612D);
    }

    public String func_70005_c_() { return username; }
    public float func_70047_e() { return 0.12F; }
    public ItemStack func_70694_bm() { return field_71071_by.func_70448_g(); }
    /**
     * Always true; Minecraft refuses when the player's abilities forbid editing, unless the held
     * stack allows it.
     */
    public boolean func_82247_a(int x, int y, int z, int side, ItemStack stack) { return true; }
    public ItemStack func_71045_bC() { return field_71071_by.func_70448_g(); }
    public FoodStats func_71024_bL() { return field_71100_bB; }

    public void func_70071_h_() {
        FMLCommonHandler.instance().bus().post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, this));
        if (field_71074_e != null) {
            // Forge's per-tick using hook on the item is not called here, unlike in Minecraft.
            if (field_71074_e == field_71071_by.func_70448_g()) { if (--field_71072_f == 0 && !field_70170_p.field_72995_K) func_71036_o(); }
            else func_71041_bz();
        }
        super.func_70071_h_();
        field_71071_by.func_70429_k();
        FMLCommonHandler.instance().bus().post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, this));
    }

    // Creative players take no damage.
    public boolean func_70097_a(DamageSource source, float amount) {
        // All sources are blocked; Minecraft lets through those that can harm creative players,
        // such as the void.
        return !field_71075_bZ.field_75102_a && super.func_70097_a(source, amount);
    }

    // FML's openGui. On the server the handler's container opens under the next window id and (single player) the client
    // player of that name opens the gui too, its container taking that id; on the client the handler's screen opens.
    public void openGui(Object mod, int modGuiId, World world, int x, int y, int z) {
        if (!(this instanceof EntityPlayerMP)) {
            FMLClientHandler.instance().showGuiScreen(NetworkRegistry.INSTANCE.getLocalGuiContainer(mod, this, modGuiId, world, x, y, z));
            return;
        }
        Container container = NetworkRegistry.INSTANCE.getRemoteGuiContainer(mod, (EntityPlayerMP) this, modGuiId, world, x, y, z);
        if (container == null) return;
        container.field_75152_c = windowId = windowId % 100 + 1;
        field_71070_bA = container;
        EntityPlayer client = FMLCommonHandler.instance().getSide() == Side.CLIENT ? FMLClientHandler.instance().getClient().field_71439_g : null;
        if (client == null || !client.func_70005_c_().equals(func_70005_c_())) return;
        client.openGui(mod, modGuiId, client.field_70170_p, x, y, z);
        if (client.field_71070_bA != client.field_71069_bz) client.field_71070_bA.field_75152_c = windowId;
    }

    public void func_71008_a(ItemStack stack, int duration) {
        // Unlike Forge, no item-use start event is posted, so the duration cannot be changed or
        // cancelled.
        if (stack != field_71074_e) { field_71074_e = stack; field_71072_f = duration; }
    }

    public ItemStack func_71011_bu() { return field_71074_e; }
    public boolean func_71039_bw() { return field_71074_e != null; }
    public int func_71057_bx() { return field_71074_e == null ? 0 : field_71074_e.func_77973_b().func_77626_a(field_71074_e) - field_71072_f; }
    public boolean func_70632_aY() { return func_71039_bw() && field_71074_e.func_77973_b().func_77661_b(field_71074_e) == EnumAction.block; }
    /**
     * Only clears the use; Minecraft also lets the item react, as a bow does by shooting.
     */
    public void func_71034_by() { func_71041_bz(); }
    public void func_71041_bz() { field_71074_e = null; field_71072_f = 0; }

    protected void func_71036_o() {
        ItemStack result = field_71074_e.func_77973_b().func_77654_b(field_71074_e, field_70170_p, this);
        if (result != field_71074_e || result != null && result.field_77994_a <= 0)
            field_71071_by.field_70462_a[field_71071_by.field_70461_c] = result != null && result.field_77994_a <= 0 ? null : result;
        func_71041_bz();
    }

    public void func_71059_n(Entity target) {
        if (MinecraftForge.EVENT_BUS.post(new AttackEntityEvent(this, target))) return;
        if (!target.func_70075_an()) return;
        ItemStack stack = func_71045_bC();
        // Only the damage attribute and a sword's damage count; there are no critical hits,
        // enchantments, knockback or hunger cost.
        float damage = (float) func_110148_a(SharedMonsterAttributes.field_111264_e).func_111126_e();
        if (stack != null && stack.func_77973_b() instanceof ItemSword) damage += ((ItemSword) stack.func_77973_b()).func_150931_i();
        if (damage <= 0.0F || !target.func_70097_a(DamageSource.func_76365_a(this), damage)) return;
        if (stack != null && target instanceof EntityLivingBase) {
            stack.func_77973_b().func_77644_a(stack, (EntityLivingBase) target, this);
            if (stack.field_77994_a <= 0) field_71071_by.func_70299_a(field_71071_by.field_70461_c, null);
        }
    }

    public EntityItem func_71019_a(ItemStack stack, boolean dropAround) {
        // dropAround is ignored and the item gets no throw motion, unlike in Minecraft.
        if (stack == null || stack.field_77994_a == 0) return null;
        EntityItem item = new EntityItem(field_70170_p, field_70165_t, field_70163_u - 0.30000001192092896D + func_70047_e(), field_70161_v, stack);
        item.field_145804_b = 40;
        field_70170_p.func_72838_d(item);
        return item;
    }

    public void func_71029_a(StatBase stat) { func_71064_a(stat, 1); }
    public void func_71064_a(StatBase stat, int amount) {}

    /**
     * Only the inventory and selected slot are saved; Minecraft also saves food, experience and
     * abilities.
     */
    public void func_70014_b(NBTTagCompound tag) {
        super.func_70014_b(tag);
        tag.func_74782_a("Inventory", field_71071_by.func_70442_a(new net.minecraft.nbt.NBTTagList()));
        tag.func_74768_a("SelectedItemSlot", field_71071_by.field_70461_c);
    }

    public void func_70037_a(NBTTagCompound tag) {
        super.func_70037_a(tag);
        field_71071_by.func_70443_b(tag.func_150295_c("Inventory", 10));
        field_71071_by.field_70461_c = tag.func_74762_e("SelectedItemSlot");
    }
}
