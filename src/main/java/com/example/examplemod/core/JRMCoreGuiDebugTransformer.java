/*
 * Launch-time bytecode transformer that rewrites selected JRMCore GUI classes in two independent
 * passes. One pass wraps specific GUI methods with enter and exit calls to a debug hook class. The
 * other follows each FontRenderer field read with a call whose result replaces the loaded font.
 * transform picks which passes apply by looking the class name up in two sets, parses the class
 * into an ASM tree and runs the passes on every method. It re-serialises only when a pass reports
 * a match, and any failure leaves the original bytes in place.
 */
package com.example.examplemod.core;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.launchwrapper.IClassTransformer;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FieldInsnNode;
import org.objectweb.asm.tree.InsnList;
import org.objectweb.asm.tree.LabelNode;
import org.objectweb.asm.tree.LdcInsnNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.VarInsnNode;

public class JRMCoreGuiDebugTransformer implements IClassTransformer {
    private static final String HOOK_OWNER = "com/example/examplemod/client/JRMGuiDebugHooks";
    private static final String PICKER_FONT_HOOK_OWNER = "com/example/examplemod/client/JRMCoreColorPickerFontHooks";
    /**
     * Keys are dotted class names, matched against transformedName in transform. Classes that are
     * only in this set get only the debug enter/exit wrapping.
     */
    private static final Set<String> TARGETS = new HashSet<>();
    /**
     * Overlaps TARGETS. JRMCoreGuiSCM and JRMCoreGuiButtonsA3 appear only here, so those two
     * classes get only the font-read rewrite.
     */
    private static final Set<String> PICKER_FONT_TARGETS = new HashSet<>();

    static {
        TARGETS.add("JinRyuu.JRMCore.JRMCoreGui");
        TARGETS.add("JinRyuu.JRMCore.JRMCoreGuiScreen");
        TARGETS.add("JinRyuu.JRMCore.JRMCoreGuiScreen2");
        TARGETS.add("JinRyuu.JRMCore.JRMCoreGuiButtons00");
        TARGETS.add("JinRyuu.JRMCore.JRMCoreGuiButtons01");
        TARGETS.add("JinRyuu.JRMCore.JRMCoreGuiButtons02");
        TARGETS.add("JinRyuu.JRMCore.JRMCoreGuiButtons03");
        TARGETS.add("JinRyuu.JRMCore.JRMCoreGuiButtonC");
        TARGETS.add("JinRyuu.JRMCore.JRMCoreGuiButtonC1");

        PICKER_FONT_TARGETS.add("JinRyuu.JRMCore.JRMCoreGui");
        PICKER_FONT_TARGETS.add("JinRyuu.JRMCore.JRMCoreGuiScreen");
        PICKER_FONT_TARGETS.add("JinRyuu.JRMCore.JRMCoreGuiScreen2");
        PICKER_FONT_TARGETS.add("JinRyuu.JRMCore.JRMCoreGuiSCM");
        PICKER_FONT_TARGETS.add("JinRyuu.JRMCore.JRMCoreGuiButtons00");
        PICKER_FONT_TARGETS.add("JinRyuu.JRMCore.JRMCoreGuiButtons01");
        PICKER_FONT_TARGETS.add("JinRyuu.JRMCore.JRMCoreGuiButtons02");
        PICKER_FONT_TARGETS.add("JinRyuu.JRMCore.JRMCoreGuiButtons03");
        PICKER_FONT_TARGETS.add("JinRyuu.JRMCore.JRMCoreGuiButtonsA3");
        PICKER_FONT_TARGETS.add("JinRyuu.JRMCore.JRMCoreGuiButtonC");
        PICKER_FONT_TARGETS.add("JinRyuu.JRMCore.JRMCoreGuiButtonC1");
    }

    @Override
    public byte[] transform(String name, String transformedName, byte[] basicClass) {
        if (basicClass == null) {
            return null;
        }

        // Falls back to the raw name when no transformed name is supplied.
        String key = transformedName != null ? transformedName : name;
        boolean debugTarget = TARGETS.contains(key);
        boolean pickerFontTarget = PICKER_FONT_TARGETS.contains(key);
        if (!debugTarget && !pickerFontTarget) {
            return basicClass;
        }

        try {
            ClassNode cn = new ClassNode();
            // Flags 0 keep the existing frames and debug info. The writer below recomputes frames
            // anyway.
            new ClassReader(basicClass).accept(cn, 0);

            boolean patched = false;
            for (int i = 0; i < cn.methods.size(); i++) {
                MethodNode mn = cn.methods.get(i);
                // cn.name is the slash-separated internal name, not the dotted key, so patchMethod
                // compares against "JinRyuu/JRMCore/..." strings.
                if (debugTarget && patchMethod(cn.name, mn)) {
                    patched = true;
                }
                if (pickerFontTarget && patchColorPickerFontReads(mn)) {
                    patched = true;
                }
            }

            // Unmatched classes are handed back byte-for-byte, with no reparse cost for later
            // transformers.
            if (!patched) {
                return basicClass;
            }

            // COMPUTE_FRAMES is needed because injected code changes stack use and the frames
            // around it. It can load classes to find common supertypes, and a failure there is
            // caught below.
            ClassWriter cw = new ClassWriter(ClassWriter.COMPUTE_MAXS | ClassWriter.COMPUTE_FRAMES);
            cn.accept(cw);
            System.out.println("[HexColorText] JRMCoreGuiDebugTransformer patched " + key);
            return cw.toByteArray();
        } catch (Throwable t) {
            System.out.println("[HexColorText] JRMCoreGuiDebugTransformer failed for " + key + ": " + t);
            t.printStackTrace();
            return basicClass;
        }
    }

    // Routes every FontRenderer field read through the picker font hook.
    private static boolean patchColorPickerFontReads(MethodNode mn) {
        boolean changed = false;

        // Walks the live instruction list while inserting into it. This is why the successor is
        // read before any insert.
        AbstractInsnNode insn = mn.instructions.getFirst();
        while (insn != null) {
            // next is taken from the original sequence, so a hook inserted after insn is skipped
            // on the next step, not rescanned.
            AbstractInsnNode next = insn.getNext();
            if (insn instanceof FieldInsnNode) {
                FieldInsnNode fi = (FieldInsnNode) insn;
                // Only instance reads whose declared type is exactly FontRenderer match. GETSTATIC
                // and fields typed as a subclass are left alone.
                if (fi.getOpcode() == Opcodes.GETFIELD
                        && "Lnet/minecraft/client/gui/FontRenderer;".equals(fi.desc)
                        && !isPickerFontHook(next)) {
                    MethodInsnNode hook = new MethodInsnNode(
                            Opcodes.INVOKESTATIC,
                            PICKER_FONT_HOOK_OWNER,
                            "select",
                            "(Lnet/minecraft/client/gui/FontRenderer;)Lnet/minecraft/client/gui/FontRenderer;",
                            false);
                    // The hook goes right after the GETFIELD. It pops the loaded font and pushes
                    // its replacement, so stack depth is unchanged and every later use sees the
                    // selected font. Example: GETFIELD fontRendererObj, INVOKESTATIC select, then
                    // the original drawString call.
                    mn.instructions.insert(insn, hook);
                    changed = true;
                }
            }
            insn = next;
        }

        return changed;
    }

    /**
     * Prevents a second select call when the class has already been through this pass.
     */
    private static boolean isPickerFontHook(AbstractInsnNode insn) {
        if (!(insn instanceof MethodInsnNode)) {
            return false;
        }
        MethodInsnNode mi = (MethodInsnNode) insn;
        return PICKER_FONT_HOOK_OWNER.equals(mi.owner) && "select".equals(mi.name);
    }

    /**
     * Returns true whenever a method matches a hook point, including when alreadyPatched finds the
     * hook already there.
     */
    private static boolean patchMethod(String owner, MethodNode mn) {
        if ("JinRyuu/JRMCore/JRMCoreGui".equals(owner)) {
            if (("renderActionMenu".equals(mn.name) && "()V".equals(mn.desc))) {
                if (alreadyPatched(mn, "onActionMenu")) {
                    return true;
                }
                injectActionMenu(mn);
                return true;
            }
            return false;
        }

        if ("JinRyuu/JRMCore/JRMCoreGuiScreen".equals(owner) || "JinRyuu/JRMCore/JRMCoreGuiScreen2".equals(owner)) {
            // Both the SRG name and the readable name are accepted. The descriptor check keeps out
            // overloads.
            if (("func_73866_w_".equals(mn.name) || "initGui".equals(mn.name)) && "()V".equals(mn.desc)) {
                if (alreadyPatched(mn, "onGui")) {
                    return true;
                }
                injectGuiPhase(mn, "initGui");
                return true;
            }
            if (("func_73863_a".equals(mn.name) || "drawScreen".equals(mn.name)) && "(IIF)V".equals(mn.desc)) {
                if (alreadyPatched(mn, "onGuiMouse")) {
                    return true;
                }
                injectGuiMousePhase(mn, "drawScreen");
                return true;
            }
            if (("func_146284_a".equals(mn.name) || "actionPerformed".equals(mn.name)) && "(Lnet/minecraft/client/gui/GuiButton;)V".equals(mn.desc)) {
                // actionPerformed shares the onGui hook with initGui. alreadyPatched scans one
                // method at a time, so patching initGui does not block this method.
                if (alreadyPatched(mn, "onGui")) {
                    return true;
                }
                injectGuiPhase(mn, "actionPerformed");
                return true;
            }
            return false;
        }

        // Every other TARGETS class, the button classes, reaches here. drawButton is matched by
        // name and descriptor only, with no owner check.
        if (("func_146112_a".equals(mn.name) || "drawButton".equals(mn.name))
                && "(Lnet/minecraft/client/Minecraft;II)V".equals(mn.desc)) {
            if (alreadyPatched(mn, "onButtonDraw")) {
                return true;
            }
            injectButtonDraw(mn);
            return true;
        }
        return false;
    }

    private static void injectActionMenu(MethodNode mn) {
        InsnList head = new InsnList();
        // Slot 0 is the receiver, since every matched method is an instance method.
        head.add(new VarInsnNode(Opcodes.ALOAD, 0));
        head.add(new LdcInsnNode("enter"));
        head.add(new MethodInsnNode(
                Opcodes.INVOKESTATIC,
                HOOK_OWNER,
                "onActionMenu",
                "(Ljava/lang/Object;Ljava/lang/String;)V",
                false));
        // Inserting before the first instruction runs the hook before any of the original body.
        mn.instructions.insertBefore(mn.instructions.getFirst(), head);

        // Exit calls go only before normal returns. A method that ends by throwing skips the exit
        // hook.
        injectBeforeReturns(mn, buildOwnerPhaseCall("onActionMenu", "exit"));
    }

    private static void injectGuiPhase(MethodNode mn, String phaseBase) {
        // The phase string is built from the base, e.g. "initGui.enter" and "initGui.exit".
        InsnList head = buildOwnerPhaseCall("onGui", phaseBase + ".enter");
        mn.instructions.insertBefore(mn.instructions.getFirst(), head);
        injectBeforeReturns(mn, buildOwnerPhaseCall("onGui", phaseBase + ".exit"));
    }

    private static void injectGuiMousePhase(MethodNode mn, String phaseBase) {
        // For drawScreen this passes "drawScreen.enter" plus the first two int arguments.
        InsnList head = buildOwnerPhaseMouseCall("onGuiMouse", phaseBase + ".enter");
        mn.instructions.insertBefore(mn.instructions.getFirst(), head);
        injectBeforeReturns(mn, buildOwnerPhaseMouseCall("onGuiMouse", phaseBase + ".exit"));
    }

    private static void injectButtonDraw(MethodNode mn) {
        InsnList head = new InsnList();
        head.add(new VarInsnNode(Opcodes.ALOAD, 0));
        head.add(new LdcInsnNode("enter"));
        // For drawButton(Minecraft, int, int), slot 1 holds the Minecraft, so slots 2 and 3 are
        // the two int arguments.
        head.add(new VarInsnNode(Opcodes.ILOAD, 2));
        head.add(new VarInsnNode(Opcodes.ILOAD, 3));
        head.add(new MethodInsnNode(
                Opcodes.INVOKESTATIC,
                HOOK_OWNER,
                "onButtonDraw",
                "(Ljava/lang/Object;Ljava/lang/String;II)V",
                false));
        mn.instructions.insertBefore(mn.instructions.getFirst(), head);

        // A new list is built because the insertBefore above moved head's nodes into the method,
        // leaving head empty.
        InsnList tail = new InsnList();
        tail.add(new VarInsnNode(Opcodes.ALOAD, 0));
        tail.add(new LdcInsnNode("exit"));
        tail.add(new VarInsnNode(Opcodes.ILOAD, 2));
        tail.add(new VarInsnNode(Opcodes.ILOAD, 3));
        tail.add(new MethodInsnNode(
                Opcodes.INVOKESTATIC,
                HOOK_OWNER,
                "onButtonDraw",
                "(Ljava/lang/Object;Ljava/lang/String;II)V",
                false));
        injectBeforeReturns(mn, tail);
    }

    /**
     * Emits this, the phase string and a static call to the named hook taking (Object, String).
     */
    private static InsnList buildOwnerPhaseCall(String hook, String phase) {
        InsnList list = new InsnList();
        list.add(new VarInsnNode(Opcodes.ALOAD, 0));
        list.add(new LdcInsnNode(phase));
        list.add(new MethodInsnNode(
                Opcodes.INVOKESTATIC,
                HOOK_OWNER,
                hook,
                "(Ljava/lang/Object;Ljava/lang/String;)V",
                false));
        return list;
    }

    private static InsnList buildOwnerPhaseMouseCall(String hook, String phase) {
        InsnList list = new InsnList();
        list.add(new VarInsnNode(Opcodes.ALOAD, 0));
        list.add(new LdcInsnNode(phase));
        // drawScreen(IIF) keeps its two ints in slots 1 and 2. The float in slot 3 is not passed.
        list.add(new VarInsnNode(Opcodes.ILOAD, 1));
        list.add(new VarInsnNode(Opcodes.ILOAD, 2));
        list.add(new MethodInsnNode(
                Opcodes.INVOKESTATIC,
                HOOK_OWNER,
                hook,
                "(Ljava/lang/Object;Ljava/lang/String;II)V",
                false));
        return list;
    }

    // Inserts a copy of the template before every return instruction (IRETURN..RETURN).
    private static void injectBeforeReturns(MethodNode mn, InsnList template) {
        AbstractInsnNode insn = mn.instructions.getFirst();
        while (insn != null) {
            // Reading next first means the cloned code inserted before insn is never revisited.
            AbstractInsnNode next = insn.getNext();
            int op = insn.getOpcode();
            // The range IRETURN..RETURN covers all six return opcodes: IRETURN, LRETURN, FRETURN,
            // DRETURN, ARETURN and RETURN.
            if ((op >= Opcodes.IRETURN && op <= Opcodes.RETURN)) {
                // Each return site gets its own clone, since an instruction node can belong to
                // only one list.
                mn.instructions.insertBefore(insn, cloneInsnList(template));
            }
            insn = next;
        }
    }

    /**
     * Matches any call to HOOK_OWNER with this method name, whatever its descriptor or phase
     * argument.
     */
    private static boolean alreadyPatched(MethodNode mn, String hookName) {
        AbstractInsnNode insn = mn.instructions.getFirst();
        while (insn != null) {
            if (insn instanceof MethodInsnNode) {
                MethodInsnNode mi = (MethodInsnNode) insn;
                if (HOOK_OWNER.equals(mi.owner) && hookName.equals(mi.name)) {
                    return true;
                }
            }
            insn = insn.getNext();
        }
        return false;
    }

    private static InsnList cloneInsnList(InsnList src) {
        InsnList out = new InsnList();
        // The shared map lets clone resolve label references. The templates built here hold no
        // labels, so it stays empty.
        Map<LabelNode, LabelNode> labels = new HashMap<>();
        for (AbstractInsnNode cur = src.getFirst(); cur != null; cur = cur.getNext()) {
            out.add(cur.clone(labels));
        }
        return out;
    }
}
