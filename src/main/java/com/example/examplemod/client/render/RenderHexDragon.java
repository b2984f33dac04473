/*
 * Draws the hex dragon as untextured, flat-coloured model pieces strung along positions that
 * EntityHexDragon samples from its own path, plus textured billboard effects in fist mode.
 * func_76986_a works out a fade alpha and an interpolated base position, sets up the GL state and
 * calls renderDragon. renderDragon draws the head, neck, body, arms and effects in that order.
 * Each piece turns a pair of path samples into yaw and pitch, offsets the sample sideways and up
 * with a sine wave, and draws at that pose. The shared model is posed by animateHead before the
 * head parts are drawn.
 */
package com.example.examplemod.client.render;

import com.example.examplemod.client.fxrender.HexFxTextureHelper;
import com.example.examplemod.entity.EntityHexDragon;

import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.OpenGlHelper;
import net.minecraft.client.renderer.entity.Render;
import net.minecraft.entity.Entity;
import net.minecraft.util.ResourceLocation;

import org.lwjgl.opengl.GL11;

@SideOnly(Side.CLIENT)
public class RenderHexDragon extends Render {

    /**
     * Returned as the entity texture only to satisfy Render; setupRenderState turns GL_TEXTURE_2D
     * off, so every piece shows just the colour given by setColor.
     */
    private static final ResourceLocation BLANK =
            new ResourceLocation("hexcolortext", "textures/misc/blank.png");

    private static final ResourceLocation TEX_SONIC_BOOM =
            new ResourceLocation("hexcolortext", "textures/effects/dragonfist_sonic_boom_anim.png");
    private static final ResourceLocation TEX_GUST =
            new ResourceLocation("hexcolortext", "textures/effects/dragonfist_gust_anim.png");
    private static final ResourceLocation TEX_SMALL_GUST =
            new ResourceLocation("hexcolortext", "textures/effects/dragonfist_small_gust_anim.png");
    private static final ResourceLocation TEX_EXPLOSION =
            new ResourceLocation("hexcolortext", "textures/effects/dragonfist_explosion_anim.png");
    private static final ResourceLocation TEX_FLASH =
            new ResourceLocation("hexcolortext", "textures/effects/dragonfist_flash.png");
    private static final ResourceLocation TEX_GLOW =
            new ResourceLocation("hexcolortext", "textures/effects/dragonfist_glow.png");

    /**
     * Squared, so it can be compared directly with the squared value from func_70068_e; a
     * 144-block cutoff becomes 20736.
     */
    private static final double MAX_RENDER_DISTANCE_SQ = 144.0D * 144.0D;

    /*
     * =========================
     * 颜色：整条龙的色板
     * =========================
     */
    private static final int COLOR_BODY = 0xF2B322;
    /**
     * Palette values are plain 0xRRGGBB with no alpha byte; setColor and mixColor split them into
     * channels.
     */
    private static final int COLOR_BODY_DARK = 0xB86A10;
    private static final int COLOR_BELLY = 0xFFF0A8;
    private static final int COLOR_BELLY_LIGHT = 0xFFF8D6;
    private static final int COLOR_FIN = 0xD47A00;
    private static final int COLOR_HORN = 0xFFE7A0;
    private static final int COLOR_EYE = 0xFFFFFF;
    private static final int COLOR_WHISKER = 0xFFF4B8;

    /**
     * 身体部件绕 Y 轴的修正角，使模型局部轴对齐路径方向。
     */
    private static final float BODY_AXIS_CORRECTION_DEGREES = 90.0F;

    /**
     * 绕 Z 轴的 180 度 roll，把模型上下翻转到正面显示。
     */
    private static final float DRAGON_UPRIGHT_ROLL_DEGREES = 180.0F;

    /**
     * One model instance serves every dragon, so animateHead must run before the head parts are
     * drawn each frame.
     */
    private final ModelHexDragon model = new ModelHexDragon();

    @Override
    protected ResourceLocation func_110775_a(Entity entity) {
        return BLANK;
    }

    @Override
    public void func_76986_a(Entity entity, double x, double y, double z, float yaw, float partialTicks) {
        if (!(entity instanceof EntityHexDragon)) {
            return;
        }

        EntityHexDragon dragon = (EntityHexDragon) entity;
        Entity camera = Minecraft.func_71410_x().field_71451_h;
        if (camera != null && dragon.func_70068_e(camera) > MAX_RENDER_DISTANCE_SQ) {
            return;
        }

        // Fractional age, so the fade and waves move smoothly between ticks.
        float age = dragon.getAge() + partialTicks;
        // The floor of 1 prevents division by zero when life is 0.
        float life = Math.max(1.0F, dragon.getLife());
        float t = age / life;
        // Normal dragons fade in over the first quarter of life and out over the last; for example
        // life 20 and age 2 give t 0.1 and min(0.4, 3.6) = 0.4. Fist dragons start opaque and only
        // drop to 0.45 at t = 1.
        float alpha = dragon.isFistFx()
                ? 1.0F - t * 0.55F
                : Math.min(t * 4.0F, (1.0F - t) * 4.0F);
        // Clamping handles age past life, where the normal formula goes negative.
        alpha = clamp(alpha, 0.0F, 1.0F);

        // The base is the interpolated entity position. Path samples minus this base give offsets
        // around the origin that glTranslated(x, y, z) has already set.
        double interpX = dragon.field_70142_S + (dragon.field_70165_t - dragon.field_70142_S) * partialTicks;
        double interpY = dragon.field_70137_T + (dragon.field_70163_u - dragon.field_70137_T) * partialTicks;
        double interpZ = dragon.field_70136_U + (dragon.field_70161_v - dragon.field_70136_U) * partialTicks;

        GL11.glPushMatrix();
        try {
            GL11.glTranslated(x, y, z);
            setupRenderState(alpha);

            int bodySegments = getBodySegmentCount(dragon);
            renderDragon(dragon, age, partialTicks, interpX, interpY, interpZ, bodySegments, alpha);
            restoreRenderState();
        } finally {
            GL11.glPopMatrix();
        }
    }

    private void renderDragon(EntityHexDragon dragon,
                              float age,
                              float partialTicks,
                              double baseX,
                              double baseY,
                              double baseZ,
                              int bodySegments,
                              float alpha) {
        // 0.0625 is one sixteenth, turning model units into blocks before the dragon's own scale
        // is applied.
        float scale = 0.0625F * dragon.getDragonScale();

        // 拳头特效时身体波动更快，头部随命中次数脉动。
        float speedWave = dragon.isFistFx() ? 0.46F : 0.30F;
        // In fist mode the head scale swings between 1.14 and 1.26 times, with the phase advanced
        // by each hit.
        float hitPulse = dragon.isFistFx()
                ? (float) Math.sin((dragon.getHitCount() + age * 0.28F) * 1.6F) * 0.06F
                : 0.0F;

        // The head sits at lag 0, and a sample 1.6 ticks back sets which way it faces.
        PathPoint head = pointFromPath(dragon, 0.0F, baseX, baseY, baseZ);
        PathPoint neckAim = pointFromPath(dragon, 1.6F, baseX, baseY, baseZ);
        applyWave(head, dragon, age, 0, 0.08F, 0.04F);
        renderHead(dragon, head, neckAim, age, scale * (1.20F + hitPulse), alpha);

        renderNeck(dragon, age, baseX, baseY, baseZ, scale, alpha);
        renderBody(dragon, age, baseX, baseY, baseZ, bodySegments, scale, speedWave, alpha);
        renderArms(dragon, age, baseX, baseY, baseZ, scale, alpha);

        renderDragonFistModernFx(dragon, age, baseX, baseY, baseZ, alpha);
    }

    private void renderDragonFistModernFx(EntityHexDragon dragon,
                                          float age,
                                          double baseX,
                                          double baseY,
                                          double baseZ,
                                          float alpha) {
        if (!dragon.isFistFx()) {
            return;
        }

        float life = Math.max(1.0F, dragon.getLife());
        // A progress value clamped to 0..1, so the effect sizes and alphas below stay in range
        // after life ends.
        float lifeP = clamp(age / life, 0.0F, 1.0F);
        float scale = dragon.getDragonScale();
        int color = colorForDragonMethod(dragon.getAttackMethod());

        PathPoint head = pointFromPath(dragon, 0.0F, baseX, baseY, baseZ);
        PathPoint chest = pointFromPath(dragon, 5.5F, baseX, baseY, baseZ);

        float headPulse = 0.88F + 0.12F * (float) Math.sin(age * 0.74F);
        float ringSize = 1.10F + scale * 0.08F;
        // Example: dragon scale 2 gives 1.10 + 0.16 = 1.26, and attack method 3 raises that to
        // 1.5624.
        ringSize *= dragon.getAttackMethod() == 3 ? 1.24F : 1.0F;
        HexFxTextureHelper.drawBillboard(TEX_SONIC_BOOM,
                head.x, head.y, head.z,
                ringSize * headPulse,
                alpha * (0.34F + 0.18F * (1.0F - lifeP)),
                color,
                (int) (age * 0.72F),
                16,
                age * 9.0F,
                true);

        HexFxTextureHelper.drawBillboard(TEX_GLOW,
                chest.x, chest.y, chest.z,
                0.85F + scale * 0.035F,
                alpha * 0.22F,
                COLOR_BELLY_LIGHT,
                0,
                1,
                -age * 7.0F,
                true);

        // 尾迹
        for (int i = 0; i < 6; i++) {
            // Lags run 2, 4.35, 6.7, ... for attack method 2 and 2, 5.15, 8.3, ... otherwise, so
            // method 2 packs its trail closer to the head.
            float lag = 2.0F + i * (dragon.getAttackMethod() == 2 ? 2.35F : 3.15F);
            PathPoint p = pointFromPath(dragon, lag, baseX, baseY, baseZ);
            applyWave(p, dragon, age * 0.62F, i + 13, 0.08F, 0.04F);
            // Each puff loses 0.028 of alpha, so index 5 has 0.14 before the life fade, which
            // removes at most 30 percent.
            float trailAlpha = alpha * (0.28F - i * 0.028F) * (1.0F - lifeP * 0.30F);
            if (trailAlpha <= 0.0F) {
                continue;
            }
            // The three nearest puffs use the large gust texture with 12 frames. Even indices take
            // the belly colour and odd ones the method colour.
            HexFxTextureHelper.drawBillboard(i < 3 ? TEX_GUST : TEX_SMALL_GUST,
                    p.x, p.y, p.z,
                    i < 3 ? 0.62F : 0.38F,
                    trailAlpha,
                    i % 2 == 0 ? COLOR_BELLY : color,
                    (int) (age * 0.55F) + i,
                    i < 3 ? 12 : 7,
                    age * (8.0F + i),
                    true);
        }

        if (dragon.getAttackMethod() == 3 || dragon.getHitCount() > 0) {
            // Saturates at four hits; for example two hits give impactP 0.5 and impact alpha 0.4
            // times the base alpha.
            float impactP = clamp(dragon.getHitCount() / 4.0F, 0.0F, 1.0F);
            float impactA = alpha * (0.22F + impactP * 0.36F);
            HexFxTextureHelper.drawBillboard(TEX_EXPLOSION,
                    head.x, head.y, head.z,
                    1.25F + impactP * 0.65F,
                    impactA,
                    COLOR_EYE,
                    (int) (age * 0.90F),
                    16,
                    age * 14.0F,
                    true);
            HexFxTextureHelper.drawBillboard(TEX_FLASH,
                    head.x, head.y, head.z,
                    1.05F + impactP * 0.35F,
                    impactA * 0.70F,
                    COLOR_BELLY_LIGHT,
                    0,
                    1,
                    -age * 18.0F,
                    true);
        }
    }

    private void renderHead(EntityHexDragon dragon, PathPoint head, PathPoint neckAim, float age, float scale, float alpha) {
        // Yaw and pitch point from the neck sample toward the head. The entity's field_70177_z is
        // used when the two are nearly level on top of each other.
        SegmentAngles a = anglesBetween(head, neckAim, dragon.field_70177_z);

        // The mouth opens between 0 and 0.36, and fist mode adds a faster swing of up to 0.16
        // either way.
        float mouth = 0.18F + 0.18F * (float) Math.sin(age * 0.40F);
        if (dragon.isFistFx()) {
            mouth += 0.16F * (float) Math.sin(age * 0.92F);
        }
        float whisker = (float) Math.sin(age * 0.34F) * 0.12F;
        model.animateHead(mouth, whisker);

        GL11.glPushMatrix();
        try {
            GL11.glTranslated(head.x, head.y, head.z);
            rotateTo(a.yaw, a.pitch);
            applyUprightRollCorrection();
            // The head is stretched 8 percent along local Z after orientation, so it lengthens
            // along the facing direction.
            GL11.glScalef(1.0F, 1.0F, 1.08F);

            setColor(COLOR_BODY, alpha);
            model.renderHeadCore(scale);

            setColor(COLOR_BELLY_LIGHT, alpha);
            model.renderSnout(scale);

            setColor(0x5B2A00, alpha);
            model.renderJaw(scale);

            setColor(COLOR_HORN, alpha);
            model.renderHorns(scale);

            setColor(COLOR_EYE, alpha);
            model.renderEyes(scale);

            setColor(COLOR_WHISKER, alpha * 0.95F);
            model.renderWhiskers(scale);
        } finally {
            GL11.glPopMatrix();
        }
    }

    private void renderNeck(EntityHexDragon dragon, float age, double baseX, double baseY, double baseZ, float scale, float alpha) {
        // Four segments at lags 1.4, 2.65, 3.9 and 5.15, shrinking from 0.92 to 0.74, with fins on
        // the first and third.
        for (int i = 0; i < 4; i++) {
            float lag = 1.4F + i * 1.25F;
            PathPoint p = pointFromPath(dragon, lag, baseX, baseY, baseZ);
            PathPoint n = pointFromPath(dragon, lag + 0.80F, baseX, baseY, baseZ);
            applyWave(p, dragon, age, i, 0.12F, 0.05F);
            float s = 0.92F - i * 0.06F;
            renderOrientedPiece(p, n, dragon.field_70177_z, scale, s, COLOR_BODY, alpha, 0);
            renderOrientedPiece(p, n, dragon.field_70177_z, scale, s * 0.94F, COLOR_BELLY, alpha, 1);
            if (i % 2 == 0) {
                renderOrientedPiece(p, n, dragon.field_70177_z, scale, s * 0.92F, COLOR_FIN, alpha, 2);
            }
        }
    }

    private void renderBody(EntityHexDragon dragon,
                            float age,
                            double baseX,
                            double baseY,
                            double baseZ,
                            int count,
                            float scale,
                            float speedWave,
                            float alpha) {
        float spacing = getBodySegmentSpacing(dragon);
        for (int i = 0; i < count; i++) {
            // f runs from 0 at the neck end to 1 at the tail tip; max(1, count - 1) avoids
            // dividing by zero when count is 1.
            float f = (float) i / (float) Math.max(1, count - 1);
            // The body starts at lag 6, just past the last neck segment at 5.15.
            float lag = 6.0F + i * spacing;
            PathPoint p = pointFromPath(dragon, lag, baseX, baseY, baseZ);
            PathPoint n = pointFromPath(dragon, lag + 0.75F, baseX, baseY, baseZ);
            // Sway is strongest near the neck (0.52) and eases to 0.20 at the tail, and is cut 18
            // percent in fist mode.
            float sideAmp = (0.20F + (1.0F - f) * 0.32F) * (dragon.isFistFx() ? 0.82F : 1.0F);
            float upAmp = 0.08F + (1.0F - f) * 0.12F;
            applyWave(p, dragon, age * speedWave, i + 4, sideAmp, upAmp);

            // Width narrows linearly, then faster past f 0.70; at f = 1 it is 1.06 - 0.58 - 0.195
            // = 0.285.
            float taper = 1.06F - f * 0.58F;
            if (f > 0.70F) {
                taper -= (f - 0.70F) * 0.65F;
            }
            if (taper < 0.25F) {
                taper = 0.25F;
            }

            // Toward the tail the body darkens by up to 45 percent and the belly moves 70 percent
            // toward COLOR_BELLY.
            int bodyColor = mixColor(COLOR_BODY, COLOR_BODY_DARK, f * 0.45F);
            int bellyColor = mixColor(COLOR_BELLY_LIGHT, COLOR_BELLY, f * 0.70F);
            float partAlpha = alpha * (0.98F - f * 0.18F);
            // Roughly the last quarter of the segments switches to the tail model.
            int type = f > 0.74F ? 3 : 4; // 4=body segment, 3=tail segment
            renderOrientedPiece(p, n, dragon.field_70177_z, scale, taper, bodyColor, partAlpha, type);
            renderOrientedPiece(p, n, dragon.field_70177_z, scale, taper * 0.92F, bellyColor, partAlpha, 1);

            // Dorsal fins go on every even segment and on every segment in the front 35 percent.
            if (i % 2 == 0 || f < 0.35F) {
                renderOrientedPiece(p, n, dragon.field_70177_z, scale, taper * 0.90F, COLOR_FIN, partAlpha, 2);
            }
            // Tail fins go only on odd segments past f 0.78.
            if (f > 0.78F && i % 2 == 1) {
                renderOrientedPiece(p, n, dragon.field_70177_z, scale, taper * 0.75F, COLOR_FIN, partAlpha, 5);
            }
        }
    }

    private void renderArms(EntityHexDragon dragon, float age, double baseX, double baseY, double baseZ, float scale, float alpha) {
        // Both arms hang from the chest sample at lag 5.5 and are aimed at the sample at 6.3.
        PathPoint chest = pointFromPath(dragon, 5.5F, baseX, baseY, baseZ);
        PathPoint next = pointFromPath(dragon, 6.3F, baseX, baseY, baseZ);
        applyWave(chest, dragon, age, 5, 0.08F, 0.02F);
        SegmentAngles a = anglesBetween(chest, next, dragon.field_70177_z);

        float swing = (float) Math.sin(age * 0.38F) * 0.65F;
        // Arms sit on opposite sides with opposite swing, so they move in alternation.
        renderArmAt(chest, a, scale, -1.0F, swing, alpha);
        renderArmAt(chest, a, scale, 1.0F, -swing, alpha);
    }

    private void renderArmAt(PathPoint p, SegmentAngles a, float scale, float side, float swing, float alpha) {
        GL11.glPushMatrix();
        try {
            GL11.glTranslated(p.x, p.y, p.z);
            rotateTo(a.yaw, a.pitch);
            applyUprightRollCorrection();
            // The sideways offset and 34-degree roll are multiplied by side, so -1 and 1 mirror
            // the arm.
            GL11.glTranslatef(side * 0.38F, 0.18F, -0.05F);
            GL11.glRotatef(side * 34.0F, 0.0F, 0.0F, 1.0F);
            GL11.glRotatef(18.0F + swing * 6.0F, 1.0F, 0.0F, 0.0F);
            setColor(COLOR_BODY_DARK, alpha * 0.92F);
            model.renderArm(scale, side, swing);
        } finally {
            GL11.glPopMatrix();
        }
    }

    /**
     * piece:
     * 0 = neck segment
     * 1 = belly plate
     * 2 = dorsal fin
     * 3 = tail segment
     * 5 = tail fin
     * 其他 = body segment
     */
    private void renderOrientedPiece(PathPoint p, PathPoint n, float fallbackYaw, float scale, float bodyScale, int color, float alpha, int piece) {
        // The transform order matters: translate to the sample, face the path, flip upright, turn
        // the model axis, then scale. The scale is applied in the piece's own axes, and Z grows by
        // an extra 10 percent of bodyScale.
        SegmentAngles a = anglesBetween(p, n, fallbackYaw);
        GL11.glPushMatrix();
        try {
            GL11.glTranslated(p.x, p.y, p.z);
            rotateTo(a.yaw, a.pitch);
            applyUprightRollCorrection();
            applyBodyAxisCorrection();
            GL11.glScalef(bodyScale, bodyScale, 1.0F + bodyScale * 0.10F);
            setColor(color, alpha);
            if (piece == 0) {
                model.renderNeckSegment(scale);
            } else if (piece == 1) {
                model.renderBellyPlate(scale);
            } else if (piece == 2) {
                model.renderDorsalFin(scale);
            } else if (piece == 3) {
                model.renderTailSegment(scale);
            } else if (piece == 5) {
                model.renderTailFin(scale);
            } else {
                model.renderBodySegment(scale);
            }
        } finally {
            GL11.glPopMatrix();
        }
    }

    private void applyUprightRollCorrection() {
        GL11.glRotatef(DRAGON_UPRIGHT_ROLL_DEGREES, 0.0F, 0.0F, 1.0F);
    }

    private void applyBodyAxisCorrection() {
        GL11.glRotatef(BODY_AXIS_CORRECTION_DEGREES, 0.0F, 1.0F, 0.0F);
    }

    /**
     * A new point is built on every call, because applyWave changes it in place.
     */
    private PathPoint pointFromPath(EntityHexDragon dragon, float behindTicks, double baseX, double baseY, double baseZ) {
        PathPoint p = new PathPoint();
        p.x = dragon.getPathSampleX(behindTicks) - baseX;
        p.y = dragon.getPathSampleY(behindTicks) - baseY;
        p.z = dragon.getPathSampleZ(behindTicks) - baseZ;
        return p;
    }

    private void applyWave(PathPoint p, EntityHexDragon dragon, float age, int index, float sideAmp, float upAmp) {
        double dx = dragon.getDirX();
        double dz = dragon.getDirZ();
        // (dz, -dx) is perpendicular to the heading in the horizontal plane. It is normalised, and
        // falls back to +X when the heading has no horizontal part.
        double sideX = dz;
        double sideZ = -dx;
        double len = Math.sqrt(sideX * sideX + sideZ * sideZ);
        double wave;
        double bob;
        if (len < 0.0001D) {
            sideX = 1.0D;
            sideZ = 0.0D;
        } else {
            sideX /= len;
            sideZ /= len;
        }
        // Each index shifts the phase by 0.74 radians for sway and 0.52 for bob, so successive
        // segments lag and the body ripples like a travelling wave.
        wave = Math.sin(age * 0.95D - index * 0.74D);
        bob = Math.sin(age * 0.55D - index * 0.52D);
        p.x += sideX * wave * sideAmp;
        p.z += sideZ * wave * sideAmp;
        p.y += bob * upAmp;
    }

    private SegmentAngles anglesBetween(PathPoint a, PathPoint b, float fallbackYaw) {
        // The vector runs from the trailing point b toward a; for example dx 0 and dz 1 give yaw
        // 0, and dy 1 with horiz 1 gives pitch -45.
        double dx = a.x - b.x;
        double dy = a.y - b.y;
        double dz = a.z - b.z;
        double horiz = Math.sqrt(dx * dx + dz * dz);
        SegmentAngles out = new SegmentAngles();
        if (horiz > 0.0001D) {
            out.yaw = (float) (Math.atan2(dx, dz) * 180.0D / Math.PI);
        } else {
            out.yaw = fallbackYaw;
        }
        out.pitch = (float) (-Math.atan2(dy, Math.max(0.0001D, horiz)) * 180.0D / Math.PI);
        return out;
    }

    private void rotateTo(float yaw, float pitch) {
        // Entity yaw convention is opposite of model local Z.
        GL11.glRotatef(180.0F - yaw, 0.0F, 1.0F, 0.0F);
        // Pitch is applied about the local X axis after the yaw turn, so it tilts along the facing
        // direction.
        GL11.glRotatef(pitch, 1.0F, 0.0F, 0.0F);
    }

    private int getBodySegmentCount(EntityHexDragon dragon) {
        Entity camera = Minecraft.func_71410_x().field_71451_h;
        // With no view entity the distance counts as 0, which selects full detail.
        double distSq = camera == null ? 0.0D : dragon.func_70068_e(camera);
        boolean loopFist = dragon.isFistFx() && dragon.getAttackMethod() == 2;
        // Three detail levels, split at 100 and 52 blocks. Attack method 2 in fist mode uses the
        // most segments, matching its tighter spacing.
        if (distSq > 100.0D * 100.0D) {
            return loopFist ? 18 : dragon.isFistFx() ? 12 : 10;
        }
        if (distSq > 52.0D * 52.0D) {
            return loopFist ? 30 : dragon.isFistFx() ? 20 : 16;
        }
        return loopFist ? 46 : dragon.isFistFx() ? 32 : 22;
    }

    /**
     * Count and spacing together keep the length similar: close up, 22 × 1.08 reaches lag 28.68,
     * 32 × 0.68 reaches 27.08, and 46 × 0.52 reaches 29.4.
     */
    private float getBodySegmentSpacing(EntityHexDragon dragon) {
        if (!dragon.isFistFx()) {
            return 1.08F;
        }
        return dragon.getAttackMethod() == 2 ? 0.52F : 0.68F;
    }

    private void setupRenderState(float alpha) {
        GL11.glDisable(GL11.GL_LIGHTING);
        GL11.glDisable(GL11.GL_TEXTURE_2D);
        GL11.glEnable(GL11.GL_BLEND);
        GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
        // Depth writes are off, so the overlapping translucent pieces do not hide each other
        // through the depth buffer.
        GL11.glDepthMask(false);
        int light = 0x00F000F0;
        // Both halves of 0x00F000F0 are 240, which sets the lightmap to full brightness whatever
        // the light level around the dragon.
        OpenGlHelper.func_77475_a(OpenGlHelper.field_77476_b, light & 0xFFFF, light >> 16);
        GL11.glColor4f(1.0F, 1.0F, 1.0F, alpha);
    }

    /**
     * Sets fixed values rather than saved ones, matching what setupRenderState changed.
     */
    private void restoreRenderState() {
        GL11.glDepthMask(true);
        GL11.glDisable(GL11.GL_BLEND);
        GL11.glEnable(GL11.GL_TEXTURE_2D);
        GL11.glEnable(GL11.GL_LIGHTING);
    }

    private static void setColor(int rgb, float alpha) {
        // Example: COLOR_BODY 0xF2B322 gives roughly r 0.949, g 0.702 and b 0.133.
        float r = ((rgb >> 16) & 255) / 255.0F;
        float g = ((rgb >> 8) & 255) / 255.0F;
        float b = (rgb & 255) / 255.0F;
        GL11.glColor4f(r, g, b, clamp(alpha, 0.0F, 1.0F));
    }

    /**
     * Attack methods 1 to 3 get their own tint, and any other value uses the body colour.
     */
    private static int colorForDragonMethod(byte method) {
        if (method == 1) {
            return 0xFFF0A8;
        }
        if (method == 2) {
            return 0xFFB83D;
        }
        if (method == 3) {
            return 0xFF7A1A;
        }
        return COLOR_BODY;
    }

    /**
     * Mixes each channel linearly and truncates; for example COLOR_BODY and COLOR_BODY_DARK at t
     * 0.5 give red 213, green 142 and blue 25.
     */
    private static int mixColor(int a, int b, float t) {
        t = clamp(t, 0.0F, 1.0F);
        int ar = (a >> 16) & 255;
        int ag = (a >> 8) & 255;
        int ab = a & 255;
        int br = (b >> 16) & 255;
        int bg = (b >> 8) & 255;
        int bb = b & 255;
        int rr = (int) (ar + (br - ar) * t);
        int rg = (int) (ag + (bg - ag) * t);
        int rb = (int) (ab + (bb - ab) * t);
        return (rr << 16) | (rg << 8) | rb;
    }

    private static float clamp(float v, float min, float max) {
        return v < min ? min : (v > max ? max : v);
    }

    /**
     * A mutable offset from the interpolated entity position, edited in place by applyWave.
     */
    private static final class PathPoint {
        private double x;
        private double y;
        private double z;
    }

    /**
     * Both angles are in degrees, as rotateTo passes them straight to glRotatef.
     */
    private static final class SegmentAngles {
        private float yaw;
        private float pitch;
    }
}
