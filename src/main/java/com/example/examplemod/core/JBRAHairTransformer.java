/*
 * Rewrites the bytecode of two target classes as they load, inserting static calls into one hook
 * class around hair, tail and model-part rendering. transform picks a class by name and hands it
 * to patchModel or patchRender. Each of those reads the class into an ASM tree, runs the matching
 * patch method over its methods, and writes the class back only when that method returns true.
 * Most injections first check alreadyPatched, which looks for an existing call to the named hook
 * so that a repeated pass adds no duplicates. The injected code reads fixed local-variable slots
 * of the target methods, so it depends on their exact layout.
 */
package com.example.examplemod.core;

import net.minecraft.launchwrapper.IClassTransformer;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FieldInsnNode;
import org.objectweb.asm.tree.InsnList;
import org.objectweb.asm.tree.InsnNode;
import org.objectweb.asm.tree.LdcInsnNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.VarInsnNode;

public class JBRAHairTransformer implements IClassTransformer {
    /**
     * Both target names are in dotted form because transform compares them against the class names
     * it receives, not against internal slash-separated names.
     */
    private static final String TARGET_MODEL = "JinRyuu.JBRA.ModelBipedDBC";
    private static final String TARGET_RENDER = "JinRyuu.JBRA.RenderPlayerJBRA";
    /**
     * HOOK_OWNER is in internal slash form because it becomes the owner of every injected
     * INVOKESTATIC and is also the owner that alreadyPatched matches on.
     */
    private static final String HOOK_OWNER = "com/example/examplemod/client/HexHairHooks";
    /**
     * This is a field-type descriptor, not a method descriptor, so it is matched as a substring of
     * method descriptors to find overloads that take this player type.
     */
    private static final String PLAYER_DESC = "Lnet/minecraft/client/entity/AbstractClientPlayer;";

    @Override
    public byte[] transform(String name, String transformedName, byte[] basicClass) {
        // A null input has nothing to parse, so it is passed straight back.
        if (basicClass == null) return null;
        try {
            // Both name forms are checked, so the class matches whichever of the two carries the
            // target name.
            if (TARGET_MODEL.equals(transformedName) || TARGET_MODEL.equals(name)) {
                return patchModel(basicClass);
            }
            if (TARGET_RENDER.equals(transformedName) || TARGET_RENDER.equals(name)) {
                return patchRender(basicClass);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return basicClass;
    }

    private byte[] patchModel(byte[] basicClass) {
        try {
            ClassNode cn = new ClassNode();
            // Flag 0 keeps the existing frames and debug information in the tree.
            new ClassReader(basicClass).accept(cn, 0);
            boolean patched = patchModelClass(cn);
            // When nothing was injected, the untouched input is returned and no re-serialization
            // takes place.
            if (!patched) return basicClass;
            // The inserted calls change stack depth and frames, so ASM recomputes both.
            // COMPUTE_FRAMES can load classes to find common supertypes, and a failure there is
            // caught below, which returns the unpatched bytes.
            ClassWriter cw = new ClassWriter(ClassWriter.COMPUTE_MAXS | ClassWriter.COMPUTE_FRAMES);
            cn.accept(cw);
            System.out.println("[HexColorText] Patched JBRA hair code bridge.");
            return cw.toByteArray();
        } catch (Throwable t) {
            t.printStackTrace();
            return basicClass;
        }
    }

    /**
     * Works like patchModel and differs only in the patch method it runs and the message it logs.
     */
    private byte[] patchRender(byte[] basicClass) {
        try {
            ClassNode cn = new ClassNode();
            new ClassReader(basicClass).accept(cn, 0);
            boolean patched = patchRenderClass(cn);
            if (!patched) return basicClass;
            ClassWriter cw = new ClassWriter(ClassWriter.COMPUTE_MAXS | ClassWriter.COMPUTE_FRAMES);
            cn.accept(cw);
            System.out.println("[HexColorText] Patched JBRA hair color bridge.");
            return cw.toByteArray();
        } catch (Throwable t) {
            t.printStackTrace();
            return basicClass;
        }
    }

    /**
     * Visits every method. It reports true if any injection was made into a renderHairsV2 overload
     * that takes the player type or into a renderHairs overload that takes a String.
     */
    private static boolean patchModelClass(ClassNode cn) {
        boolean patchedAny = false;
        for (int i = 0; i < cn.methods.size(); i++) {
            MethodNode mn = cn.methods.get(i);
            if ("renderHairsV2".equals(mn.name) && mn.desc != null && mn.desc.indexOf(PLAYER_DESC) >= 0) {
                if (!alreadyPatched(mn, "resolveHairCode")) {
                    InsnList inject = new InsnList();
                    // Slots 9, 2, 4 and 5 must hold a player, a String and two ints, as the hook
                    // descriptor requires. If the method's locals are laid out differently, the
                    // arguments no longer line up.
                    inject.add(new VarInsnNode(Opcodes.ALOAD, 9));                         // entity
                    inject.add(new VarInsnNode(Opcodes.ALOAD, 2));                         // hair code
                    inject.add(new VarInsnNode(Opcodes.ILOAD, 4));
                    inject.add(new VarInsnNode(Opcodes.ILOAD, 5));
                    inject.add(new MethodInsnNode(Opcodes.INVOKESTATIC, HOOK_OWNER, "resolveHairCode",
                            "(Lnet/minecraft/client/entity/AbstractClientPlayer;Ljava/lang/String;II)Ljava/lang/String;", false));
                    // The hook's returned String overwrites slot 2, so the rest of the method uses
                    // the resolved code in place of its parameter.
                    inject.add(new VarInsnNode(Opcodes.ASTORE, 2));                        // hair code
                    // Inserting before the first instruction runs the hook on entry, before any
                    // other code reads slot 2.
                    mn.instructions.insertBefore(mn.instructions.getFirst(), inject);
                    patchedAny = true;
                }
                // Wraps each matching model-part render call in this method with before and after
                // callbacks.
                if (injectNodeCallbacks(mn)) patchedAny = true;
            } else if ("renderHairs".equals(mn.name) && mn.desc != null && mn.desc.indexOf("Ljava/lang/String;") >= 0) {
                // injectBuiltInHairBranch returns false unless the descriptor matches exactly, so
                // other renderHairs overloads only get the later injections.
                if (!alreadyPatched(mn, "beginBuiltInHairRenderPass")) {
                    if (injectBuiltInHairBranch(mn)) {
                        patchedAny = true;
                    }
                }
                // Each block here goes in at the head, so the one inserted last runs first. On a
                // fresh method the runtime order is beginDirectTailBranch, then this remap, then
                // beginBuiltInHairRenderPass. As a result the built-in pass sees the remapped slot
                // 2, while the direct-tail hook sees the original.
                if (!alreadyPatched(mn, "remapTailRenderTokenForActiveRender")) {
                    InsnList inject = new InsnList();
                    inject.add(new VarInsnNode(Opcodes.ALOAD, 2));                       // render token
                    inject.add(new MethodInsnNode(Opcodes.INVOKESTATIC, HOOK_OWNER, "remapTailRenderTokenForActiveRender",
                            "(Ljava/lang/String;)Ljava/lang/String;", false));
                    inject.add(new VarInsnNode(Opcodes.ASTORE, 2));
                    mn.instructions.insertBefore(mn.instructions.getFirst(), inject);
                    patchedAny = true;
                }
                if (!alreadyPatched(mn, "beginDirectTailBranch")) {
                    if (injectDirectTailBranch(mn)) {
                        patchedAny = true;
                    }
                }
                // Node callbacks are skipped once a before-render call is present, which keeps a
                // repeated pass from wrapping the draw calls twice.
                if (!alreadyPatched(mn, "beforeModelRendererRender") && injectNodeCallbacks(mn)) patchedAny = true;
            }
        }
        return patchedAny;
    }

    /**
     * Targets only renderEquippedItemsJBRA overloads whose descriptor starts with (player,
     * float)V.
     */
    private static boolean patchRenderClass(ClassNode cn) {
        boolean patchedAny = false;
        for (int i = 0; i < cn.methods.size(); i++) {
            MethodNode mn = cn.methods.get(i);
            if ("renderEquippedItemsJBRA".equals(mn.name)
                    && mn.desc != null
                    && mn.desc.startsWith("(" + PLAYER_DESC + "F)V")) {
                // If either hook is already present, the color and overlay injection is skipped.
                // That case still sets patchedAny, so patchRender rewrites the class even when
                // this pass adds nothing.
                if (!alreadyPatched(mn, "applyHairRenderColor")
                        && !alreadyPatched(mn, "renderHairOverlayPass")) {
                    if (injectColorAndOverlayBeforeHairDraw(mn)) patchedAny = true;
                } else {
                    patchedAny = true;
                }
                // Callbacks are injected again unless both the before hook and the after hook
                // already appear.
                boolean hasNodeCallbacks = alreadyPatched(mn, "beforeModelRendererRender")
                        && alreadyPatched(mn, "afterModelRendererRender");
                if (!hasNodeCallbacks && injectNodeCallbacks(mn)) patchedAny = true;
                if (!alreadyPatched(mn, "resolveSsj4FurColor")) {
                    if (injectSsj4FurColorOverride(mn)) patchedAny = true;
                }
            }
        }
        return patchedAny;
    }

    /**
     * Scans the method for two model calls. A renderHairs call that takes a String is wrapped in
     * context and tail-pass hooks. A renderHairsV2 call that takes the player is wrapped in color,
     * tail, hair and overlay hooks.
     */
    private static boolean injectColorAndOverlayBeforeHairDraw(MethodNode mn) {
        boolean patchedAny = false;
        AbstractInsnNode insn = mn.instructions.getFirst();
        while (insn != null) {
            // next is saved before inserting. Nodes added after insn therefore sit between insn
            // and next, and the loop never visits or re-wraps them.
            AbstractInsnNode next = insn.getNext();
            if (insn instanceof MethodInsnNode) {
                MethodInsnNode mi = (MethodInsnNode) insn;
                if ("JinRyuu/JBRA/ModelBipedDBC".equals(mi.owner)
                        && "renderHairs".equals(mi.name)
                        && mi.desc != null
                        && mi.desc.indexOf("Ljava/lang/String;") >= 0) {
                    // This list goes in just before the call, after its arguments are already
                    // pushed. Each hook is a static void method that consumes only what it pushes,
                    // so the pending call arguments stay intact.
                    InsnList beforeTail = new InsnList();
                    beforeTail.add(new VarInsnNode(Opcodes.ALOAD, 0));
                    beforeTail.add(new FieldInsnNode(Opcodes.GETFIELD, "JinRyuu/JBRA/RenderPlayerJBRA",
                            "modelMain", "LJinRyuu/JBRA/ModelBipedDBC;"));
                    // Slots 20, 13 and 24 are read as ints and slot 1 as the player, following the
                    // target method's local layout.
                    beforeTail.add(new VarInsnNode(Opcodes.ILOAD, 20));
                    beforeTail.add(new VarInsnNode(Opcodes.ILOAD, 13));
                    beforeTail.add(new VarInsnNode(Opcodes.ALOAD, 1));                  // entity
                    beforeTail.add(new VarInsnNode(Opcodes.ILOAD, 24));
                    beforeTail.add(new MethodInsnNode(Opcodes.INVOKESTATIC, HOOK_OWNER,
                            "beginBuiltInHairRenderContext",
                            "(Ljava/lang/Object;IILnet/minecraft/client/entity/AbstractClientPlayer;I)V", false));
                    beforeTail.add(new VarInsnNode(Opcodes.ALOAD, 0));
                    beforeTail.add(new FieldInsnNode(Opcodes.GETFIELD, "JinRyuu/JBRA/RenderPlayerJBRA",
                            "modelMain", "LJinRyuu/JBRA/ModelBipedDBC;"));
                    beforeTail.add(new LdcInsnNode(0.0625F));
                    beforeTail.add(new VarInsnNode(Opcodes.ILOAD, 20));
                    beforeTail.add(new VarInsnNode(Opcodes.ILOAD, 13));
                    beforeTail.add(new VarInsnNode(Opcodes.ALOAD, 1));                  // entity
                    beforeTail.add(new VarInsnNode(Opcodes.ILOAD, 24));
                    beforeTail.add(new MethodInsnNode(Opcodes.INVOKESTATIC, HOOK_OWNER,
                            "beginLiveTailRenderPass",
                            "(Ljava/lang/Object;FIILnet/minecraft/client/entity/AbstractClientPlayer;I)V", false));
                    mn.instructions.insertBefore(insn, beforeTail);

                    // The void, no-argument end hooks leave the stack untouched, so any value the
                    // call returns is still on top for the original code that follows.
                    InsnList afterTail = new InsnList();
                    afterTail.add(new MethodInsnNode(Opcodes.INVOKESTATIC, HOOK_OWNER,
                            "endBuiltInHairRenderContext", "()V", false));
                    afterTail.add(new MethodInsnNode(Opcodes.INVOKESTATIC, HOOK_OWNER,
                            "endLiveTailRenderPass", "()V", false));
                    mn.instructions.insert(insn, afterTail);
                    patchedAny = true;
                }
                // This is a separate if rather than an else-if, but the two name checks exclude
                // each other, so each call matches at most one branch.
                if ("JinRyuu/JBRA/ModelBipedDBC".equals(mi.owner)
                        && "renderHairsV2".equals(mi.name)
                        && mi.desc != null
                        && mi.desc.indexOf(PLAYER_DESC) >= 0) {
                    InsnList before = new InsnList();
                    before.add(new VarInsnNode(Opcodes.ALOAD, 1));                  // entity
                    before.add(new VarInsnNode(Opcodes.ILOAD, 24));
                    before.add(new VarInsnNode(Opcodes.ILOAD, 20));
                    before.add(new VarInsnNode(Opcodes.ILOAD, 13));
                    before.add(new MethodInsnNode(Opcodes.INVOKESTATIC, HOOK_OWNER,
                            "applyHairRenderColor",
                            "(Lnet/minecraft/client/entity/AbstractClientPlayer;III)V", false));
                    before.add(new VarInsnNode(Opcodes.ALOAD, 0));
                    before.add(new FieldInsnNode(Opcodes.GETFIELD, "JinRyuu/JBRA/RenderPlayerJBRA",
                            "modelMain", "LJinRyuu/JBRA/ModelBipedDBC;"));
                    before.add(new LdcInsnNode(0.0625F));
                    before.add(new VarInsnNode(Opcodes.ILOAD, 20));
                    before.add(new VarInsnNode(Opcodes.ILOAD, 13));
                    before.add(new VarInsnNode(Opcodes.ALOAD, 1));                  // entity
                    before.add(new VarInsnNode(Opcodes.ILOAD, 24));
                    before.add(new MethodInsnNode(Opcodes.INVOKESTATIC, HOOK_OWNER,
                            "beginLiveTailRenderPass",
                            "(Ljava/lang/Object;FIILnet/minecraft/client/entity/AbstractClientPlayer;I)V", false));
                    before.add(new VarInsnNode(Opcodes.ALOAD, 0));
                    before.add(new FieldInsnNode(Opcodes.GETFIELD, "JinRyuu/JBRA/RenderPlayerJBRA",
                            "modelMain", "LJinRyuu/JBRA/ModelBipedDBC;"));
                    // Slot 57 is read as the hair code String passed to the live hair pass.
                    before.add(new VarInsnNode(Opcodes.ALOAD, 57));                 // hair code
                    before.add(new VarInsnNode(Opcodes.ILOAD, 20));
                    before.add(new VarInsnNode(Opcodes.ILOAD, 13));
                    before.add(new VarInsnNode(Opcodes.ALOAD, 1));                  // entity
                    before.add(new VarInsnNode(Opcodes.ILOAD, 24));
                    before.add(new MethodInsnNode(Opcodes.INVOKESTATIC, HOOK_OWNER,
                            "beginLiveHairRenderPass",
                            "(Ljava/lang/Object;Ljava/lang/String;IILnet/minecraft/client/entity/AbstractClientPlayer;I)V", false));
                    mn.instructions.insertBefore(insn, before);

                    // The after sequence ends the hair pass, draws the hair overlay and then the
                    // tail overlay, ends the tail pass, and finally resets the color that
                    // applyHairRenderColor set before the call.
                    InsnList after = new InsnList();
                    after.add(new MethodInsnNode(Opcodes.INVOKESTATIC, HOOK_OWNER,
                            "endLiveHairRenderPass", "()V", false));
                    after.add(new VarInsnNode(Opcodes.ALOAD, 0));
                    after.add(new FieldInsnNode(Opcodes.GETFIELD, "JinRyuu/JBRA/RenderPlayerJBRA",
                            "modelMain", "LJinRyuu/JBRA/ModelBipedDBC;"));
                    after.add(new LdcInsnNode(0.0625F));
                    after.add(new VarInsnNode(Opcodes.ALOAD, 57));                  // hair code
                    // FCONST_0 supplies 0.0F for the float parameter that comes right after the
                    // hair code in the overlay descriptor.
                    after.add(new InsnNode(Opcodes.FCONST_0));
                    after.add(new VarInsnNode(Opcodes.ILOAD, 20));
                    after.add(new VarInsnNode(Opcodes.ILOAD, 13));
                    after.add(new VarInsnNode(Opcodes.ILOAD, 10));
                    after.add(new VarInsnNode(Opcodes.ILOAD, 17));
                    // Slot 0, the renderer itself, is passed in as the Object argument.
                    after.add(new VarInsnNode(Opcodes.ALOAD, 0));
                    after.add(new VarInsnNode(Opcodes.ALOAD, 1));
                    after.add(new VarInsnNode(Opcodes.ILOAD, 24));
                    after.add(new MethodInsnNode(Opcodes.INVOKESTATIC, HOOK_OWNER,
                            "renderHairOverlayPass",
                            "(Ljava/lang/Object;FLjava/lang/String;FIIIILjava/lang/Object;Lnet/minecraft/client/entity/AbstractClientPlayer;I)V", false));
                    after.add(new VarInsnNode(Opcodes.ALOAD, 0));
                    after.add(new FieldInsnNode(Opcodes.GETFIELD, "JinRyuu/JBRA/RenderPlayerJBRA",
                            "modelMain", "LJinRyuu/JBRA/ModelBipedDBC;"));
                    after.add(new LdcInsnNode(0.0625F));
                    after.add(new VarInsnNode(Opcodes.ILOAD, 20));
                    after.add(new VarInsnNode(Opcodes.ILOAD, 13));
                    after.add(new VarInsnNode(Opcodes.ALOAD, 1));                  // entity
                    after.add(new VarInsnNode(Opcodes.ILOAD, 24));
                    after.add(new MethodInsnNode(Opcodes.INVOKESTATIC, HOOK_OWNER,
                            "renderTailOverlayPass",
                            "(Ljava/lang/Object;FIILnet/minecraft/client/entity/AbstractClientPlayer;I)V", false));
                    after.add(new MethodInsnNode(Opcodes.INVOKESTATIC, HOOK_OWNER,
                            "endLiveTailRenderPass", "()V", false));
                    after.add(new MethodInsnNode(Opcodes.INVOKESTATIC, HOOK_OWNER,
                            "resetHairRenderColor", "()V", false));
                    mn.instructions.insert(insn, after);
                    patchedAny = true;
                }
            }
            insn = next;
        }
        return patchedAny;
    }

    /**
     * Finds glColor3f(int) calls that isSsj4FurColorCall accepts and filters their int argument
     * through resolveSsj4FurColor.
     */
    private static boolean injectSsj4FurColorOverride(MethodNode mn) {
        boolean patchedAny = false;
        AbstractInsnNode insn = mn.instructions.getFirst();
        while (insn != null) {
            AbstractInsnNode next = insn.getNext();
            if (insn instanceof MethodInsnNode) {
                MethodInsnNode mi = (MethodInsnNode) insn;
                if ("JinRyuu/JBRA/RenderPlayerJBRA".equals(mi.owner)
                        && "glColor3f".equals(mi.name)
                        && "(I)V".equals(mi.desc)
                        && isSsj4FurColorCall(insn)) {
                    // Just before the call, the original color int is on top of the stack. The
                    // hook takes that int plus the player and slot 20, then leaves its returned
                    // int in the same place, so the call receives the replacement color.
                    InsnList inject = new InsnList();
                    inject.add(new VarInsnNode(Opcodes.ALOAD, 1));                 // entity
                    inject.add(new VarInsnNode(Opcodes.ILOAD, 20));
                    inject.add(new MethodInsnNode(Opcodes.INVOKESTATIC, HOOK_OWNER,
                            "resolveSsj4FurColor",
                            "(ILnet/minecraft/client/entity/AbstractClientPlayer;I)I", false));
                    mn.instructions.insertBefore(insn, inject);
                    patchedAny = true;
                }
            }
            insn = next;
        }
        return patchedAny;
    }

    /**
     * A color call qualifies only if it meets two conditions. A renderBody(float) call on the
     * model must appear within the next 10 nodes. A string constant containing the fixed marker
     * must appear within the previous 90 nodes.
     */
    private static boolean isSsj4FurColorCall(AbstractInsnNode colorCall) {
        boolean followedByRenderBody = false;
        AbstractInsnNode next = colorCall.getNext();
        // i++ < 10 lets nodes i = 0..9 through, so at most 10 nodes are examined. Labels and
        // line-number nodes count toward that limit.
        for (int i = 0; next != null && i++ < 10; next = next.getNext()) {
            if (next instanceof MethodInsnNode) {
                MethodInsnNode mi = (MethodInsnNode) next;
                if ("JinRyuu/JBRA/ModelBipedDBC".equals(mi.owner)
                        && "renderBody".equals(mi.name)
                        && "(F)V".equals(mi.desc)) {
                    followedByRenderBody = true;
                    break;
                }
            }
        }
        if (!followedByRenderBody) return false;

        AbstractInsnNode prev = colorCall.getPrevious();
        // The same limit pattern allows up to 90 earlier nodes, again counting non-instruction
        // nodes.
        for (int i = 0; prev != null && i++ < 90; prev = prev.getPrevious()) {
            if (prev instanceof LdcInsnNode) {
                Object cst = ((LdcInsnNode) prev).cst;
                if (cst instanceof String && ((String) cst).indexOf("jinryuudragonbc:cc/ss4") >= 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Brackets the (float, String, String) -> String overload with begin and end hooks. In that
     * instance method slot 0 is this, slot 1 the float and slot 2 the first String, and the begin
     * hook receives slots 0 and 2.
     */
    private static boolean injectBuiltInHairBranch(MethodNode mn) {
        if (!"(FLjava/lang/String;Ljava/lang/String;)Ljava/lang/String;".equals(mn.desc)) {
            return false;
        }
        boolean patchedAny = false;
        InsnList before = new InsnList();
        before.add(new VarInsnNode(Opcodes.ALOAD, 0));
        before.add(new VarInsnNode(Opcodes.ALOAD, 2));
        before.add(new MethodInsnNode(Opcodes.INVOKESTATIC, HOOK_OWNER,
                "beginBuiltInHairRenderPass", "(Ljava/lang/Object;Ljava/lang/String;)V", false));
        mn.instructions.insertBefore(mn.instructions.getFirst(), before);
        // Once the descriptor matches, the method always reports a patch, even if no return
        // instruction is found.
        patchedAny = true;

        AbstractInsnNode insn = mn.instructions.getFirst();
        while (insn != null) {
            AbstractInsnNode next = insn.getNext();
            int opcode = insn.getOpcode();
            // End hooks go before every return opcode, so each normal exit is paired with the
            // begin call. Paths that leave by a thrown exception get no end call.
            if (opcode == Opcodes.ARETURN || opcode == Opcodes.RETURN) {
                InsnList after = new InsnList();
                after.add(new MethodInsnNode(Opcodes.INVOKESTATIC, HOOK_OWNER,
                        "endBuiltInHairRenderPass", "()V", false));
                mn.instructions.insertBefore(insn, after);
                patchedAny = true;
            }
            insn = next;
        }
        return patchedAny;
    }

    /**
     * Brackets the whole method with begin and end calls, as injectBuiltInHairBranch does, but
     * without checking the descriptor. It relies on slot 2 holding a String.
     */
    private static boolean injectDirectTailBranch(MethodNode mn) {
        boolean patchedAny = false;
        InsnList before = new InsnList();
        before.add(new VarInsnNode(Opcodes.ALOAD, 0));
        before.add(new VarInsnNode(Opcodes.ALOAD, 2));
        before.add(new MethodInsnNode(Opcodes.INVOKESTATIC, HOOK_OWNER,
                "beginDirectTailBranch", "(Ljava/lang/Object;Ljava/lang/String;)V", false));
        mn.instructions.insertBefore(mn.instructions.getFirst(), before);
        patchedAny = true;

        AbstractInsnNode insn = mn.instructions.getFirst();
        while (insn != null) {
            AbstractInsnNode next = insn.getNext();
            if (insn.getOpcode() == Opcodes.ARETURN || insn.getOpcode() == Opcodes.RETURN) {
                InsnList after = new InsnList();
                after.add(new MethodInsnNode(Opcodes.INVOKESTATIC, HOOK_OWNER,
                        "endDirectTailBranch", "()V", false));
                mn.instructions.insertBefore(insn, after);
                patchedAny = true;
            }
            insn = next;
        }
        return patchedAny;
    }

    /**
     * Wraps every render or renderWithRotation call taking a single float, under either of two
     * method names, on either renderer owner. The before hook receives the renderer instance, and
     * the after hook takes no arguments.
     */
    private static boolean injectNodeCallbacks(MethodNode mn) {
        boolean patchedAny = false;
        AbstractInsnNode insn = mn.instructions.getFirst();
        while (insn != null) {
            AbstractInsnNode next = insn.getNext();
            if (insn instanceof MethodInsnNode) {
                MethodInsnNode mi = (MethodInsnNode) insn;
                boolean rendererOwnerMatch = "JinRyuu/JBRA/ModelRendererJBRA".equals(mi.owner)
                        || "net/minecraft/client/model/ModelRenderer".equals(mi.owner);
                if (rendererOwnerMatch
                        && mi.desc != null
                        && "(F)V".equals(mi.desc)
                        && ("render".equals(mi.name)
                        || "func_78785_a".equals(mi.name)
                        || "renderWithRotation".equals(mi.name)
                        || "func_78791_b".equals(mi.name))) {
                    InsnList before = new InsnList();
                    // With the stack as [renderer, scale], DUP2 gives [renderer, scale, renderer,
                    // scale]. POP leaves [renderer, scale, renderer], and the hook then consumes
                    // the top renderer. This works because a float takes one stack slot, so DUP2
                    // copies exactly those two values.
                    before.add(new InsnNode(Opcodes.DUP2));                         // copy renderer and scale
                    before.add(new InsnNode(Opcodes.POP));                          // drop copied scale
                    before.add(new MethodInsnNode(Opcodes.INVOKESTATIC, HOOK_OWNER,
                            "beforeModelRendererRender", "(Ljava/lang/Object;)V", false));
                    mn.instructions.insertBefore(insn, before);

                    InsnList after = new InsnList();
                    after.add(new MethodInsnNode(Opcodes.INVOKESTATIC, HOOK_OWNER,
                            "afterModelRendererRender", "()V", false));
                    // The after hook goes right after the void render call, so the stack is as the
                    // original code left it.
                    mn.instructions.insert(insn, after);
                    patchedAny = true;
                }
            }
            insn = next;
        }
        return patchedAny;
    }

    /**
     * Matches on owner and method name only, ignoring the descriptor, so any call to a hook with
     * that name counts as a prior patch.
     */
    private static boolean alreadyPatched(MethodNode mn, String hookName) {
        AbstractInsnNode insn = mn.instructions.getFirst();
        while (insn != null) {
            if (insn instanceof MethodInsnNode) {
                MethodInsnNode mi = (MethodInsnNode) insn;
                if (HOOK_OWNER.equals(mi.owner) && hookName.equals(mi.name)) return true;
            }
            insn = insn.getNext();
        }
        return false;
    }
}
