/*
 * Rewrites three client classes of another mod as they load, so that some text measuring, drawing
 * and wrapping is handed to static methods of a hook class. transform picks a patch routine by the
 * transformed class name, each routine looks for methods by exact name and descriptor, and each
 * inject method splices in a short bytecode guard. The guard calls the hook; if the hook takes
 * over, the method returns at once, otherwise control jumps to a label just before the original
 * code, which then runs unchanged. Each injector first checks for an existing call to its hook, so
 * a second pass does not stack guards.
 */
package com.example.examplemod.core.customnpc;

import net.minecraft.launchwrapper.IClassTransformer;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FieldInsnNode;
import org.objectweb.asm.tree.InsnList;
import org.objectweb.asm.tree.InsnNode;
import org.objectweb.asm.tree.JumpInsnNode;
import org.objectweb.asm.tree.LabelNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.VarInsnNode;

public class CustomNpcHyperTextTransformer implements IClassTransformer, Opcodes {
    /**
     * Target names are in dotted form because they are compared with transformedName; HOOK is in
     * internal slash form because it becomes the owner of injected method instructions.
     */
    private static final String FONT_CONTAINER = "noppes.npcs.client.ClientProxy$FontContainer";
    private static final String TEXT_BLOCK_CLIENT = "noppes.npcs.client.TextBlockClient";
    private static final String GUI_NPC_TEXT_AREA = "noppes.npcs.client.gui.util.GuiNpcTextArea";
    private static final String HOOK = "com/example/examplemod/client/CustomNpcHyperTextHooks";

    @Override
    public byte[] transform(String name, String transformedName, byte[] basicClass) {
        if (basicClass == null) return null;
        // Every other class passes through as is, so only the three targets are parsed.
        if (!FONT_CONTAINER.equals(transformedName)
                && !TEXT_BLOCK_CLIENT.equals(transformedName)
                && !GUI_NPC_TEXT_AREA.equals(transformedName)) return basicClass;
        try {
            ClassNode cn = new ClassNode();
            ClassReader cr = new ClassReader(basicClass);
            cr.accept(cn, 0);
            boolean patched = false;
            if (FONT_CONTAINER.equals(transformedName)) {
                patched |= patchFontContainer(cn);
            } else if (TEXT_BLOCK_CLIENT.equals(transformedName)) {
                patched |= patchTextBlockClient(cn);
            } else if (GUI_NPC_TEXT_AREA.equals(transformedName)) {
                patched |= patchGuiNpcTextArea(cn);
            }
            // When no method matched, the original bytes are returned instead of a re-serialised
            // copy, so the class stays exactly as loaded.
            if (!patched) {
                System.out.println("[HexTextColor] CustomNpcHyperTextTransformer: no patch applied to " + transformedName);
                return basicClass;
            }
            // COMPUTE_FRAMES is needed because each guard adds a jump target, which needs a new
            // stack map frame; COMPUTE_MAXS covers the extra stack slots the hook calls use.
            ClassWriter cw = new ClassWriter(ClassWriter.COMPUTE_FRAMES | ClassWriter.COMPUTE_MAXS);
            cn.accept(cw);
            System.out.println("[HexTextColor] CustomNpcHyperTextTransformer: patched " + transformedName);
            return cw.toByteArray();
        } catch (Throwable t) {
            System.out.println("[HexTextColor] CustomNpcHyperTextTransformer: failed on " + transformedName + ": " + t);
            t.printStackTrace();
            return basicClass;
        }
    }

    /**
     * Matching uses exact name and descriptor, so a method with another signature is skipped and
     * only shows up in the no-patch log.
     */
    private static boolean patchFontContainer(ClassNode cn) {
        boolean patched = false;
        for (int i = 0; i < cn.methods.size(); i++) {
            MethodNode mn = cn.methods.get(i);
            if ("width".equals(mn.name) && "(Ljava/lang/String;)I".equals(mn.desc)) {
                patched |= injectFontWidth(mn);
            } else if ("width".equals(mn.name) && "(Ljava/lang/String;I)I".equals(mn.desc)) {
                patched |= injectFontWidthStyled(mn);
            } else if ("drawString".equals(mn.name) && "(Ljava/lang/String;III)V".equals(mn.desc)) {
                patched |= injectFontDrawString(mn);
            }
        }
        return patched;
    }

    /**
     * For the seven-parameter drawString (String, int, int, int, boolean, int, int), slots 1 to 5
     * are forwarded, so the last two ints do not reach the hook.
     */
    private static boolean patchCustomGuiLabel(ClassNode cn) {
        boolean patched = false;
        for (int i = 0; i < cn.methods.size(); i++) {
            MethodNode mn = cn.methods.get(i);
            if ("drawString".equals(mn.name) && "(Ljava/lang/String;IIIZII)I".equals(mn.desc)) {
                patched |= injectLabelDrawString(mn);
            }
        }
        return patched;
    }

    /**
     * Here the five parameters (String, int, int, int, boolean) map one to one onto the hook
     * descriptor.
     */
    private static boolean patchCustomOverlayLabel(ClassNode cn) {
        boolean patched = false;
        for (int i = 0; i < cn.methods.size(); i++) {
            MethodNode mn = cn.methods.get(i);
            if ("drawString".equals(mn.name) && "(Ljava/lang/String;IIIZ)I".equals(mn.desc)) {
                patched |= injectLabelDrawString(mn);
            }
        }
        return patched;
    }

    private static boolean patchTextBlockClient(ClassNode cn) {
        boolean patched = false;
        for (int i = 0; i < cn.methods.size(); i++) {
            MethodNode mn = cn.methods.get(i);
            if ("<init>".equals(mn.name) && "(Ljava/lang/String;IZ[Ljava/lang/Object;)V".equals(mn.desc)) {
                patched |= injectTextBlockWrap(mn);
            }
        }
        return patched;
    }

    /**
     * The reset goes in on entry to every drawTextBox call, and the segment method gets a
     * take-over guard; func_73731_b is matched by that literal name and its FontRenderer-first
     * descriptor.
     */
    private static boolean patchGuiNpcTextArea(ClassNode cn) {
        boolean patched = false;
        for (int i = 0; i < cn.methods.size(); i++) {
            MethodNode mn = cn.methods.get(i);
            if ("drawTextBox".equals(mn.name) && "(II)V".equals(mn.desc)) {
                patched |= injectTextAreaReset(mn);
            } else if (("func_73731_b".equals(mn.name)
                    && "(Lnet/minecraft/client/gui/FontRenderer;Ljava/lang/String;III)V".equals(mn.desc))) {
                patched |= injectTextAreaSegmentDraw(mn);
            }
        }
        return patched;
    }

    private static boolean injectTextAreaReset(MethodNode mn) {
        // The call is inserted at the very start with no condition, passing this as an Object so
        // the hook needs no compile-time link to the target class.
        if (alreadyHasHook(mn, "resetTextAreaDrawState", "(Ljava/lang/Object;)V")) return false;
        InsnList in = new InsnList();
        in.add(new VarInsnNode(ALOAD, 0));
        in.add(new MethodInsnNode(INVOKESTATIC, HOOK, "resetTextAreaDrawState", "(Ljava/lang/Object;)V", false));
        mn.instructions.insert(in);
        return true;
    }

    private static boolean injectTextAreaSegmentDraw(MethodNode mn) {
        if (alreadyHasHook(mn, "drawTextAreaSegmentIfHex", "(Ljava/lang/Object;Ljava/lang/String;III)Z")) return false;
        // If the hook drew the segment, return early; otherwise fall through to the original code.
        LabelNode vanilla = new LabelNode();
        InsnList in = new InsnList();
        // Slot 0 is this and slot 1 the FontRenderer, which the hook does not receive; slots 2 to
        // 5 are the string and the three ints.
        in.add(new VarInsnNode(ALOAD, 0));
        in.add(new VarInsnNode(ALOAD, 2));
        in.add(new VarInsnNode(ILOAD, 3));
        in.add(new VarInsnNode(ILOAD, 4));
        in.add(new VarInsnNode(ILOAD, 5));
        in.add(new MethodInsnNode(INVOKESTATIC, HOOK, "drawTextAreaSegmentIfHex", "(Ljava/lang/Object;Ljava/lang/String;III)Z", false));
        // IFEQ jumps when the hook returns false (0), which lands on the label placed before the
        // original first instruction.
        in.add(new JumpInsnNode(IFEQ, vanilla));
        in.add(new InsnNode(RETURN));
        in.add(vanilla);
        mn.instructions.insert(in);
        return true;
    }

    private static boolean injectTextBlockWrap(MethodNode mn) {
        if (alreadyHasHook(mn, "fillTextBlockIfHex", "(Ljava/lang/Object;Ljava/lang/String;IZ[Ljava/lang/Object;)Z")) return false;
        // Insert the hook right after the constructor assigns the style field.
        for (int i = 0; i < mn.instructions.size(); i++) {
            if (mn.instructions.get(i) instanceof FieldInsnNode) {
                FieldInsnNode fi = (FieldInsnNode) mn.instructions.get(i);
                if ("noppes/npcs/client/TextBlockClient".equals(fi.owner)
                        && "style".equals(fi.name)
                        && "Lnet/minecraft/util/ChatStyle;".equals(fi.desc)
                        && fi.getOpcode() == PUTFIELD) {
                    // Inserting after the style write rather than at the start keeps the guard
                    // after the super constructor call, since javac emits field writes after it,
                    // so the early RETURN leaves an initialised object whose style is already set.
                    LabelNode vanilla = new LabelNode();
                    InsnList in = new InsnList();
                    // Slots 1 to 4 are the constructor's String, int, boolean and Object[]
                    // parameters in declaration order.
                    in.add(new VarInsnNode(ALOAD, 0));
                    in.add(new VarInsnNode(ALOAD, 1));
                    in.add(new VarInsnNode(ILOAD, 2));
                    in.add(new VarInsnNode(ILOAD, 3));
                    in.add(new VarInsnNode(ALOAD, 4));
                    in.add(new MethodInsnNode(INVOKESTATIC, HOOK, "fillTextBlockIfHex", "(Ljava/lang/Object;Ljava/lang/String;IZ[Ljava/lang/Object;)Z", false));
                    in.add(new JumpInsnNode(IFEQ, vanilla));
                    in.add(new InsnNode(RETURN));
                    in.add(vanilla);
                    mn.instructions.insert(fi, in);
                    return true;
                }
            }
        }
        // With no style write there is no insertion point, so the constructor is left alone.
        return false;
    }

    private static boolean injectFontWidth(MethodNode mn) {
        // The duplicate check looks for the width call rather than hasHex, because hasHex is
        // called by all three font guards.
        if (alreadyHasHook(mn, "width", "(Ljava/lang/String;)I")) return false;
        LabelNode vanilla = new LabelNode();
        InsnList in = new InsnList();
        // The string is loaded twice, once for hasHex and once for the width hook, whose int is
        // returned straight away by IRETURN.
        in.add(new VarInsnNode(ALOAD, 1));
        in.add(new MethodInsnNode(INVOKESTATIC, HOOK, "hasHex", "(Ljava/lang/String;)Z", false));
        in.add(new JumpInsnNode(IFEQ, vanilla));
        in.add(new VarInsnNode(ALOAD, 1));
        in.add(new MethodInsnNode(INVOKESTATIC, HOOK, "width", "(Ljava/lang/String;)I", false));
        in.add(new InsnNode(IRETURN));
        in.add(vanilla);
        mn.instructions.insert(in);
        return true;
    }

    private static boolean injectFontWidthStyled(MethodNode mn) {
        if (alreadyHasHook(mn, "width", "(Ljava/lang/String;I)I")) return false;
        LabelNode vanilla = new LabelNode();
        InsnList in = new InsnList();
        in.add(new VarInsnNode(ALOAD, 1));
        in.add(new MethodInsnNode(INVOKESTATIC, HOOK, "hasHex", "(Ljava/lang/String;)Z", false));
        in.add(new JumpInsnNode(IFEQ, vanilla));
        in.add(new VarInsnNode(ALOAD, 1));
        // The second int parameter in slot 2 is forwarded as the hook's int argument.
        in.add(new VarInsnNode(ILOAD, 2));
        in.add(new MethodInsnNode(INVOKESTATIC, HOOK, "width", "(Ljava/lang/String;I)I", false));
        in.add(new InsnNode(IRETURN));
        in.add(vanilla);
        mn.instructions.insert(in);
        return true;
    }

    private static boolean injectFontDrawString(MethodNode mn) {
        if (alreadyHasHook(mn, "drawString", "(Ljava/lang/String;IIIZ)I")) return false;
        // The target returns void, so the hook's int result is discarded.
        LabelNode vanilla = new LabelNode();
        InsnList in = new InsnList();
        in.add(new VarInsnNode(ALOAD, 1));
        in.add(new MethodInsnNode(INVOKESTATIC, HOOK, "hasHex", "(Ljava/lang/String;)Z", false));
        in.add(new JumpInsnNode(IFEQ, vanilla));
        in.add(new VarInsnNode(ALOAD, 1));
        in.add(new VarInsnNode(ILOAD, 2));
        in.add(new VarInsnNode(ILOAD, 3));
        in.add(new VarInsnNode(ILOAD, 4));
        // ICONST_0 supplies false for the hook's boolean parameter, since this four-parameter
        // target has no boolean to forward.
        in.add(new InsnNode(ICONST_0));
        in.add(new MethodInsnNode(INVOKESTATIC, HOOK, "drawString", "(Ljava/lang/String;IIIZ)I", false));
        in.add(new InsnNode(POP));
        in.add(new InsnNode(RETURN));
        in.add(vanilla);
        mn.instructions.insert(in);
        return true;
    }

    /**
     * Used by both label routines; slot 5 is the boolean in both matched descriptors, and the
     * hook's int becomes the method's own return value.
     */
    private static boolean injectLabelDrawString(MethodNode mn) {
        if (alreadyHasHook(mn, "drawString", "(Ljava/lang/String;IIIZ)I")) return false;
        LabelNode vanilla = new LabelNode();
        InsnList in = new InsnList();
        in.add(new VarInsnNode(ALOAD, 1));
        in.add(new MethodInsnNode(INVOKESTATIC, HOOK, "hasHex", "(Ljava/lang/String;)Z", false));
        in.add(new JumpInsnNode(IFEQ, vanilla));
        in.add(new VarInsnNode(ALOAD, 1));
        in.add(new VarInsnNode(ILOAD, 2));
        in.add(new VarInsnNode(ILOAD, 3));
        in.add(new VarInsnNode(ILOAD, 4));
        in.add(new VarInsnNode(ILOAD, 5));
        in.add(new MethodInsnNode(INVOKESTATIC, HOOK, "drawString", "(Ljava/lang/String;IIIZ)I", false));
        in.add(new InsnNode(IRETURN));
        in.add(vanilla);
        mn.instructions.insert(in);
        return true;
    }

    // Prevents injecting the same hook twice into one method.
    private static boolean alreadyHasHook(MethodNode mn, String hookName, String hookDesc) {
        // Every instruction is scanned, so a matching call anywhere in the body counts, not only
        // one at the start.
        for (int i = 0; i < mn.instructions.size(); i++) {
            if (mn.instructions.get(i) instanceof MethodInsnNode) {
                MethodInsnNode mi = (MethodInsnNode) mn.instructions.get(i);
                if (HOOK.equals(mi.owner) && hookName.equals(mi.name) && hookDesc.equals(mi.desc)) return true;
            }
        }
        return false;
    }
}
