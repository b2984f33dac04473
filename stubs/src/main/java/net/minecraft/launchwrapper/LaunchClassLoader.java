// Stand-in for LaunchWrapper, not the real class: only what the launcher uses.
package net.minecraft.launchwrapper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;

// Loads the game's classes itself from its class path, passing each class's bytes through the registered transformers in
// turn. It leaves to the loader that made it what LaunchWrapper and FML exclude: the JDK, LWJGL, ASM, Netty and Gson, and
// the LaunchWrapper and FML relauncher classes (the transformers' and core plugins' interfaces).
public class LaunchClassLoader extends URLClassLoader {
    private static final String[] EXCLUDED = { "java.", "org.lwjgl.", "org.objectweb.asm.", "io.netty.", "com.google.gson.",
            "net.minecraft.launchwrapper.", "cpw.mods.fml.relauncher." };
    private final List<IClassTransformer> transformers = new ArrayList<IClassTransformer>();

    public LaunchClassLoader(URL[] sources) { super(sources, LaunchClassLoader.class.getClassLoader()); }

    // A transformer is a class of the game: this loader loads it (through the transformers registered before it).
    public void registerTransformer(String transformerClassName) throws Exception {
        transformers.add((IClassTransformer) loadClass(transformerClassName).newInstance());
    }

    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        for (String prefix : EXCLUDED) if (name.startsWith(prefix)) return super.loadClass(name, resolve);
        synchronized (getClassLoadingLock(name)) {
            Class<?> c = findLoadedClass(name);
            if (c == null) {
                try {
                    c = findClass(name);
                } catch (ClassNotFoundException notOnTheClassPath) {
                    // A class not on the class path comes from the parent here; LaunchWrapper's
                    // loader only delegates its exclusions.
                    return super.loadClass(name, resolve);
                }
            }
            if (resolve) resolveClass(c);
            return c;
        }
    }

    // The stand-in game is not obfuscated: a class's name and its deobfuscated name are the same.
    protected Class<?> findClass(String name) throws ClassNotFoundException {
        URL url = findResource(name.replace('.', '/') + ".class");
        if (url == null) throw new ClassNotFoundException(name);
        byte[] bytes;
        try {
            InputStream in = url.openStream();
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
                bytes = out.toByteArray();
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw new ClassNotFoundException(name, e);
        }
        for (IClassTransformer t : transformers) bytes = t.transform(name, name, bytes);
        return defineClass(name, bytes, 0, bytes.length);
    }
}
