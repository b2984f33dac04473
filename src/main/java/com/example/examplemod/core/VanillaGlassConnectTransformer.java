/*
 * Launch-time transformer that patches net.minecraft.block.BlockBreakable so its side-culling
 * check first asks GlassConnectHooks whether the side should be hidden. If the hook says yes, the
 * method returns false; otherwise the original logic runs unchanged. Methods are matched by exact
 * descriptor and any of three names, and the class is re-serialised only if at least one method
 * matched.
 */
package com.example.examplemod.core;

import net.minecraft.launchwrapper.IClassTransformer;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.InsnList;
import org.objectweb.asm.tree.InsnNode;
import org.objectweb.asm.tree.JumpInsnNode;
import org.objectweb.asm.tree.LabelNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.VarInsnNode;

public class VanillaGlassConnectTransformer implements IClassTransformer {
    private static final String TARGET_CLASS = "net.minecraft.block.BlockBreakable";

    @Override
    public byte[] transform(String name, String transformedName, byte[] basicClass) {
        if (basicClass == null) {
            return null;
        }
        // Only the transformed, dotted name is compared. The raw name is ignored.
        if (!TARGET_CLASS.equals(transformedName)) {
            return basicClass;
        }

        try {
            ClassNode cn = new ClassNode();
            new ClassReader(basicClass).accept(cn, 0);

            boolean changed = false;
            for (int i = 0; i < cn.methods.size(); i++) {
                MethodNode mn = cn.methods.get(i);
                if (isShouldSideBeRenderedMethod(mn)) {
                    injectHook(mn);
                    changed = true;
                }
            }

            if (!changed) {
                return basicClass;
            }

            ClassWriter cw = new ClassWriter(ClassWriter.COMPUTE_MAXS | ClassWriter.COMPUTE_FRAMES);
            cn.accept(cw);
            return cw.toByteArray();
        } catch (Throwable ignored) {
            return basicClass;
        }
    }

    private static boolean isShouldSideBeRenderedMethod(MethodNode mn) {
        if (mn == null || mn.desc == null) {
            return false;
        }
        // The descriptor is (IBlockAccess, int, int, int, int) returning boolean, which narrows
        // the short name check below.
        if (!"(Lnet/minecraft/world/IBlockAccess;IIII)Z".equals(mn.desc)) {
            return false;
        }
        // Accepts any of three method names, provided the descriptor above already matched.
        return "shouldSideBeRendered".equals(mn.name)
                || "func_149646_a".equals(mn.name)
                || "a".equals(mn.name);
    }

    // Prepends: if (GlassConnectHooks.shouldHideVanillaGlassSide(...)) return false;
    private static void injectHook(MethodNode mn) {
        LabelNode continueLabel = new LabelNode();

        InsnList insns = new InsnList();
        // The receiver is passed where the hook's descriptor expects a Block.
        insns.add(new VarInsnNode(Opcodes.ALOAD, 0)); // this
        insns.add(new VarInsnNode(Opcodes.ALOAD, 1)); // world
        insns.add(new VarInsnNode(Opcodes.ILOAD, 2)); // x
        insns.add(new VarInsnNode(Opcodes.ILOAD, 3)); // y
        insns.add(new VarInsnNode(Opcodes.ILOAD, 4)); // z
        insns.add(new VarInsnNode(Opcodes.ILOAD, 5)); // side

        insns.add(new MethodInsnNode(
                Opcodes.INVOKESTATIC,
                "com/example/examplemod/core/GlassConnectHooks",
                "shouldHideVanillaGlassSide",
                "(Lnet/minecraft/block/Block;Lnet/minecraft/world/IBlockAccess;IIII)Z",
                false));

        // IFEQ branches to the original code when the hook returns 0 (false). A nonzero result
        // falls through and returns false.
        insns.add(new JumpInsnNode(Opcodes.IFEQ, continueLabel));
        insns.add(new InsnNode(Opcodes.ICONST_0));
        insns.add(new InsnNode(Opcodes.IRETURN));
        insns.add(continueLabel);

        // insert with no anchor puts the block before every original instruction, so it runs
        // first.
        mn.instructions.insert(insns);
    }
}
