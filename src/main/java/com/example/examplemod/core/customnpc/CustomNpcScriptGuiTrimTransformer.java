/*
 * Swaps the background texture of one GUI class of another mod as it loads, by replacing the
 * resource domain and path string constants in that class's no-arg constructor with ones naming
 * this mod's texture. transform filters by class name, patches the constructor, and writes new
 * bytes only when both constants were replaced; otherwise, or on any error, the original bytes are
 * returned.
 */
package com.example.examplemod.core.customnpc;

import net.minecraft.launchwrapper.IClassTransformer;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.LdcInsnNode;
import org.objectweb.asm.tree.MethodNode;

public class CustomNpcScriptGuiTrimTransformer implements IClassTransformer, Opcodes {
    private static final String GUI_SCRIPT_GLOBAL = "noppes.npcs.client.gui.script.GuiScriptGlobal";

    /**
     * Both old values are matched with equals against LDC constants, so they must appear as
     * literal strings in the constructor.
     */
    private static final String OLD_DOMAIN = "customnpcs";
    private static final String OLD_PATH = "textures/gui/menubg.png";
    private static final String NEW_DOMAIN = "hexcolortext";
    private static final String NEW_PATH = "textures/gui/customnpc_script_global_menubg.png";

    @Override
    public byte[] transform(String name, String transformedName, byte[] basicClass) {
        if (basicClass == null) return null;
        if (!GUI_SCRIPT_GLOBAL.equals(transformedName)) return basicClass;

        try {
            ClassNode cn = new ClassNode();
            ClassReader cr = new ClassReader(basicClass);
            cr.accept(cn, 0);

            boolean patched = patchConstructorResource(cn);

            if (!patched) {
                System.out.println("[HexColorText] CustomNpcScriptGuiTrimTransformer: no patch applied to " + transformedName);
                return basicClass;
            }

            ClassWriter cw = new ClassWriter(ClassWriter.COMPUTE_FRAMES | ClassWriter.COMPUTE_MAXS);
            cn.accept(cw);
            System.out.println("[HexColorText] CustomNpcScriptGuiTrimTransformer: kept GuiScriptGlobal at 176x222 and redirected menubg texture to fitted HexColorText texture");
            return cw.toByteArray();
        } catch (Throwable t) {
            System.out.println("[HexColorText] CustomNpcScriptGuiTrimTransformer: failed on " + transformedName + ": " + t);
            t.printStackTrace();
            return basicClass;
        }
    }

    // Rewrites the texture domain and path constants in the no-arg constructor; succeeds only if both were found.
    private static boolean patchConstructorResource(ClassNode cn) {
        boolean patchedDomain = false;
        boolean patchedPath = false;
        for (int i = 0; i < cn.methods.size(); i++) {
            MethodNode mn = cn.methods.get(i);
            // Only the no-arg constructor is scanned; other constructors keep the old texture.
            if (!"<init>".equals(mn.name) || !"()V".equals(mn.desc)) continue;

            for (int j = 0; j < mn.instructions.size(); j++) {
                if (mn.instructions.get(j) instanceof LdcInsnNode) {
                    LdcInsnNode ldc = (LdcInsnNode) mn.instructions.get(j);
                    // Every matching constant in the constructor is rewritten, not just the first;
                    // the flags record only that each was seen at least once.
                    if (OLD_DOMAIN.equals(ldc.cst)) {
                        ldc.cst = NEW_DOMAIN;
                        patchedDomain = true;
                    } else if (OLD_PATH.equals(ldc.cst)) {
                        ldc.cst = NEW_PATH;
                        patchedPath = true;
                    }
                }
            }
        }
        // If just one constant was found, false makes transform return the original bytes, so the
        // partly mutated ClassNode, such as new domain with old path, is never written out.
        return patchedDomain && patchedPath;
    }
}
