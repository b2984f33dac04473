/*
 * Rewrites the bytecode of net.minecraft.block.BlockPortal as it loads. Any method that takes a
 * World, three ints and a Block, returns void and has one of three accepted names gets a new body.
 * That body is a single static call to AnyShapeVerticalPortalIgniteHandler.onPortalNeighborChanged
 * with the world and the ints. A null input, any other class, no matching method or an error
 * during the rewrite gives back the input bytes unchanged.
 */
package com.example.examplemod.core;

import net.minecraft.launchwrapper.IClassTransformer;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.InsnNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.VarInsnNode;

public class BlockPortalNeighborBypassTransformer implements IClassTransformer {

    private static final String TARGET_CLASS = "net.minecraft.block.BlockPortal";

    @Override
    public byte[] transform(String name, String transformedName, byte[] basicClass) {
        if (basicClass == null) {
            return null;
        }
        // The match is on transformedName, the dotted class name, not on the raw name.
        if (!TARGET_CLASS.equals(transformedName)) {
            return basicClass;
        }
        try {
            ClassNode node = new ClassNode();
            new ClassReader(basicClass).accept(node, 0);
            boolean changed = false;
            for (int i = 0; i < node.methods.size(); i++) {
                MethodNode mn = node.methods.get(i);
                if (!isNeighborChangeMethod(mn)) {
                    continue;
                }
                // The exception ranges and the local variable table both point at labels in the
                // old body, so they are dropped with it.
                mn.instructions.clear();
                mn.tryCatchBlocks.clear();
                mn.localVariables = null;
                // The world is read from slot 1 and the ints from slots 2 to 4, as in an instance
                // method whose slot 0 is this. The Block in slot 5 is not passed on.
                mn.instructions.add(new VarInsnNode(Opcodes.ALOAD, 1));
                mn.instructions.add(new VarInsnNode(Opcodes.ILOAD, 2));
                mn.instructions.add(new VarInsnNode(Opcodes.ILOAD, 3));
                mn.instructions.add(new VarInsnNode(Opcodes.ILOAD, 4));
                mn.instructions.add(new MethodInsnNode(
                        Opcodes.INVOKESTATIC,
                        "com/example/examplemod/server/AnyShapeVerticalPortalIgniteHandler",
                        "onPortalNeighborChanged",
                        "(Lnet/minecraft/world/World;III)V",
                        false));
                mn.instructions.add(new InsnNode(Opcodes.RETURN));
                changed = true;
            }
            if (!changed) {
                return basicClass;
            }
            // The new body pushes four values, so the max stack and the frames are recomputed
            // rather than kept from the old code.
            ClassWriter writer = new ClassWriter(ClassWriter.COMPUTE_MAXS | ClassWriter.COMPUTE_FRAMES);
            node.accept(writer);
            return writer.toByteArray();
        } catch (Throwable t) {
            // Never hard-fail class transformation.
            return basicClass;
        }
    }

    /**
     * The exact descriptor is checked before the names, so a method with an accepted name but
     * another signature is left alone.
     */
    private static boolean isNeighborChangeMethod(MethodNode mn) {
        if (mn == null || mn.desc == null) {
            return false;
        }
        if (!"(Lnet/minecraft/world/World;IIILnet/minecraft/block/Block;)V".equals(mn.desc)) {
            return false;
        }
        // Match mapped, SRG and obfuscated names across environments.
        return "onNeighborBlockChange".equals(mn.name)
                || "func_149695_a".equals(mn.name)
                || "a".equals(mn.name);
    }
}
