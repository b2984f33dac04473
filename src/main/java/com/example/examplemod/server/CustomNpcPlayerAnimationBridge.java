/*
 * Plays a named animation on a player through the noppes.npcs animation classes, reached by
 * reflection. play reads JSON text through loadJson, which caches it per name, then parses it to
 * an NBT compound and builds an Animation from it. It attaches that Animation to the player's
 * AnimationData and calls updateClient. Once those classes are found missing, the static disabled
 * flag makes every later call return false at once.
 */
package com.example.examplemod.server;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.entity.Entity;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.nbt.JsonToNBT;
import net.minecraft.nbt.NBTBase;
import net.minecraft.nbt.NBTTagCompound;

public final class CustomNpcPlayerAnimationBridge {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final String ROOT = "/assets/hexcolortext/cnpc_animations/";
    private static final Map<String, String> JSON_CACHE = new HashMap<String, String>();

    private static boolean disabled;

    private CustomNpcPlayerAnimationBridge() {}

    /**
     * Returns true only when every reflective step succeeds. Any other exception yields false
     * without disabling later calls.
     */
    public static boolean play(EntityPlayerMP player, String animationName) {
        if (disabled || player == null || animationName == null || animationName.length() == 0) return false;
        try {
            String json = loadJson(animationName);
            if (json == null || json.length() == 0) return false;

            NBTBase parsed = JsonToNBT.func_150315_a(json);
            if (!(parsed instanceof NBTTagCompound)) return false;
            NBTTagCompound tag = (NBTTagCompound) parsed;

            Class<?> animationClass = Class.forName("noppes.npcs.controllers.data.Animation");
            Object animation = animationClass.newInstance();
            animationClass.getMethod("readFromNBT", NBTTagCompound.class).invoke(animation, tag);

            Class<?> animationDataClass = Class.forName("noppes.npcs.controllers.data.AnimationData");
            Object animationData = animationDataClass.getMethod("getData", Entity.class).invoke(null, player);
            if (animationData == null) return false;

            animationDataClass.getMethod("setEnabled", boolean.class).invoke(animationData, Boolean.TRUE);

            // Matched by name and a single parameter because the parameter type is not referenced
            // at compile time; the first match in getMethods order wins.
            Method setAnimation = null;
            Method[] methods = animationDataClass.getMethods();
            for (int i = 0; i < methods.length; i++) {
                Method method = methods[i];
                if (!"setAnimation".equals(method.getName())) continue;
                if (method.getParameterTypes().length != 1) continue;
                setAnimation = method;
                break;
            }
            if (setAnimation == null) return false;

            setAnimation.invoke(animationData, animation);
            animationDataClass.getMethod("updateClient").invoke(animationData);
            return true;
        } catch (ClassNotFoundException missingCustomNpc) {
            disabled = true;
            return false;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * The lock covers only the map access, so two threads can read the same name at once and the
     * later put wins. A missing resource or read error returns null and is not cached, so it is
     * retried next call.
     */
    private static String loadJson(String animationName) {
        synchronized (JSON_CACHE) {
            if (JSON_CACHE.containsKey(animationName)) return JSON_CACHE.get(animationName);
        }

        InputStream in = null;
        BufferedReader reader = null;
        StringBuilder out = new StringBuilder(4096);
        try {
            in = CustomNpcPlayerAnimationBridge.class.getResourceAsStream(ROOT + animationName + ".json");
            if (in == null) return null;
            reader = new BufferedReader(new InputStreamReader(in, UTF8));
            String line;
            while ((line = reader.readLine()) != null) out.append(line).append('\n');
        } catch (Throwable ignored) {
            return null;
        } finally {
            try {
                // Closing the reader also closes the wrapped stream, which is closed directly only
                // if the reader was never built.
                if (reader != null) reader.close();
                else if (in != null) in.close();
            } catch (Throwable ignored) {}
        }

        String json = out.toString();
        synchronized (JSON_CACHE) {
            JSON_CACHE.put(animationName, json);
        }
        return json;
    }
}
