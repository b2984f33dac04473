// Stand-in for Minecraft 1.7.10, not the real class: only what HexColorText uses.
package net.minecraft.entity;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import net.minecraft.entity.ai.attributes.BaseAttributeMap;
import net.minecraft.entity.ai.attributes.IAttribute;
import net.minecraft.entity.ai.attributes.IAttributeInstance;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagList;
import net.minecraft.potion.PotionEffect;
import net.minecraft.util.DamageSource;
import net.minecraft.util.MathHelper;
import net.minecraft.util.Vec3;
import net.minecraft.world.World;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;

// Health, attributes, potion effects and damage (with the Forge events). No AI, armour or movement.
public abstract class EntityLivingBase extends Entity {
    private BaseAttributeMap attributeMap;
    private final HashMap<Integer, PotionEffect> activePotionsMap = new HashMap<Integer, PotionEffect>();
    public boolean field_82175_bq;
    public int field_110158_av;
    public int field_70737_aN;
    public int field_70738_aO;
    public int field_70725_aQ;
    public float field_70732_aI;
    public float field_70733_aJ;
    public int field_70771_an = 20;
    public float field_70722_aY;
    public float field_70721_aZ;
    public float field_70754_ba;
    public float field_70761_aq;
    public float field_70760_ar;
    public float field_70759_as;
    public float field_70758_at;
    protected float field_110153_bc;
    private EntityLivingBase field_110150_bn;

    public EntityLivingBase(World world) {
        super(world);
        this.func_110147_ax();
        this.func_70606_j(this.func_110138_aP());
    }

    /**
     * Only the health value is registered; Minecraft also registers watcher ids 7, 8 and 9 here.
     */
    protected void func_70088_a() {
        this.field_70180_af.func_75682_a(6, Float.valueOf(1.0F));
    }

    /**
     * Knockback resistance is not registered, unlike in Minecraft.
     */
    protected void func_110147_ax() {
        this.func_110140_aT().func_111150_b(SharedMonsterAttributes.field_111267_a);
        this.func_110140_aT().func_111150_b(SharedMonsterAttributes.field_111263_d);
    }

    public BaseAttributeMap func_110140_aT() {
        if (attributeMap == null) attributeMap = new BaseAttributeMap();
        return attributeMap;
    }

    public IAttributeInstance func_110148_a(IAttribute attribute) { return func_110140_aT().func_111151_a(attribute); }

    public final float func_110143_aJ() { return field_70180_af.func_111145_d(6); }
    public void func_70606_j(float health) { field_70180_af.func_75692_b(6, Float.valueOf(Math.max(0.0F, Math.min(health, func_110138_aP())))); }
    public final float func_110138_aP() { return (float) func_110148_a(SharedMonsterAttributes.field_111267_a).func_111126_e(); }
    public EntityLivingBase func_110144_aD() { return field_110150_bn; }
    public abstract ItemStack func_70694_bm();
    public int func_70658_aO() { return 0; }
    public float func_70047_e() { return field_70131_O * 0.85F; }
    public boolean func_70067_L() { return !field_70128_L; }

    public void func_70071_h_() {
        if (MinecraftForge.EVENT_BUS.post(new LivingEvent.LivingUpdateEvent(this))) return;
        super.func_70071_h_();
        field_70732_aI = field_70733_aJ;
        if (field_70737_aN > 0) --field_70737_aN;
        if (field_70172_ad > 0) --field_70172_ad;
        if (func_110143_aJ() <= 0.0F && ++field_70725_aQ >= 20) func_70106_y();
        for (Iterator<PotionEffect> it = activePotionsMap.values().iterator(); it.hasNext();) if (!it.next().func_76455_a(this)) it.remove();
        // The swing always lasts 6 ticks here; Minecraft shortens or lengthens it with haste and
        // mining fatigue.
        if (field_82175_bq) { if (++field_110158_av >= 6) { field_110158_av = 0; field_82175_bq = false; } } else field_110158_av = 0;
        field_70733_aJ = field_110158_av / 6.0F;
        field_70760_ar = field_70761_aq;
        field_70758_at = field_70759_as;
        field_70722_aY = field_70721_aZ;
    }

    public boolean func_70097_a(DamageSource source, float amount) {
        if (MinecraftForge.EVENT_BUS.post(new LivingAttackEvent(this, source, amount))) return false;
        if (func_85032_ar() || (field_70170_p != null && field_70170_p.field_72995_K) || func_110143_aJ() <= 0.0F) return false;
        field_70721_aZ = 1.5F;
        if (field_70172_ad > field_70771_an / 2.0F) {
            if (amount <= field_110153_bc) return false;
            func_70665_d(source, amount - field_110153_bc);
            field_110153_bc = amount;
        } else {
            field_110153_bc = amount;
            field_70172_ad = field_70771_an;
            func_70665_d(source, amount);
            field_70737_aN = field_70738_aO = 10;
        }
        Entity attacker = source.func_76346_g();
        if (attacker instanceof EntityLivingBase) field_110150_bn = (EntityLivingBase) attacker;
        if (func_110143_aJ() <= 0.0F) func_70645_a(source);
        return true;
    }

    /**
     * Minecraft also reduces the amount by armour, the resistance effect and absorption; none of
     * these apply here.
     */
    protected void func_70665_d(DamageSource source, float amount) {
        if (func_85032_ar()) return;
        LivingHurtEvent event = new LivingHurtEvent(this, source, amount);
        if (MinecraftForge.EVENT_BUS.post(event)) return;
        if (event.ammount <= 0.0F) return;
        func_70606_j(func_110143_aJ() - event.ammount);
    }

    /**
     * Unlike Minecraft, which leaves the entity alive for its death animation, this sets it dead
     * at once.
     */
    public void func_70645_a(DamageSource source) {
        if (MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(this, source))) return;
        func_70106_y();
    }

    public Collection func_70651_bq() { return activePotionsMap.values(); }

    /**
     * Minecraft first checks that the effect can apply to the entity; this stub adds any effect.
     */
    public void func_70690_d(PotionEffect effect) {
        PotionEffect old = activePotionsMap.get(effect.func_76456_a());
        if (old != null) old.func_76452_a(effect);
        else activePotionsMap.put(effect.func_76456_a(), effect);
    }

    public void func_82170_o(int id) { activePotionsMap.remove(id); }

    /**
     * Unlike Minecraft, no animation packet is sent to other players when a server entity swings.
     */
    public void func_71038_i() {
        if (!field_82175_bq || field_110158_av >= 3 || field_110158_av < 0) {
            field_110158_av = -1;
            field_82175_bq = true;
        }
    }

    public float func_70678_g(float partialTicks) {
        float f = field_70733_aJ - field_70732_aI;
        if (f < 0.0F) ++f;
        return field_70732_aI + f * partialTicks;
    }

    public Vec3 func_70040_Z() { return func_70676_i(1.0F); }

    public Vec3 func_70676_i(float partialTicks) {
        float yaw = field_70126_B + (field_70177_z - field_70126_B) * partialTicks;
        float pitch = field_70127_C + (field_70125_A - field_70127_C) * partialTicks;
        float c = MathHelper.func_76134_b(-yaw * 0.017453292F - (float) Math.PI);
        float s = MathHelper.func_76126_a(-yaw * 0.017453292F - (float) Math.PI);
        float cp = -MathHelper.func_76134_b(-pitch * 0.017453292F);
        float sp = MathHelper.func_76126_a(-pitch * 0.017453292F);
        return Vec3.func_72443_a(s * cp, sp, c * cp);
    }

    public boolean func_70685_l(Entity e) {
        return field_70170_p.func_72933_a(Vec3.func_72443_a(field_70165_t, field_70163_u + func_70047_e(), field_70161_v),
                Vec3.func_72443_a(e.field_70165_t, e.field_70163_u + e.func_70047_e(), e.field_70161_v)) == null;
    }

    public void func_70634_a(double x, double y, double z) { func_70012_b(x, y, z, field_70177_z, field_70125_A); }

    /**
     * Attributes and absorption are not saved, unlike in Minecraft.
     */
    public void func_70014_b(NBTTagCompound tag) {
        tag.func_74776_a("HealF", func_110143_aJ());
        tag.func_74777_a("Health", (short) Math.ceil(func_110143_aJ()));
        tag.func_74777_a("HurtTime", (short) field_70737_aN);
        tag.func_74777_a("DeathTime", (short) field_70725_aQ);
        if (!activePotionsMap.isEmpty()) {
            NBTTagList list = new NBTTagList();
            for (PotionEffect e : activePotionsMap.values()) list.func_74742_a(e.func_82719_a(new NBTTagCompound()));
            tag.func_74782_a("ActiveEffects", list);
        }
    }

    public void func_70037_a(NBTTagCompound tag) {
        if (tag.func_150297_b("HealF", 99)) func_70606_j(tag.func_74760_g("HealF"));
        field_70737_aN = tag.func_74765_d("HurtTime");
        field_70725_aQ = tag.func_74765_d("DeathTime");
        activePotionsMap.clear();
        NBTTagList list = tag.func_150295_c("ActiveEffects", 10);
        for (int i = 0; i < list.func_74745_c(); i++) {
            PotionEffect e = PotionEffect.func_82722_b(list.func_150305_b(i));
            if (e != null) activePotionsMap.put(e.func_76456_a(), e);
        }
    }
}
