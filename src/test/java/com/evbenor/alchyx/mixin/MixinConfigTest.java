/*
 * Checks the mixin wiring without a mixin runtime. listed parses the mod manifest, opens the first
 * mixin config it names, and builds the fully qualified name of the first class in a named list.
 * The first test expects FurnaceRiftMixin in the mixins list. The second expects HumanoidPoseMixin
 * in the client list, then reads its class file with ASM. It checks that the class targets
 * HumanoidModel, injects at the tail of setupAnim, and that the handler only loads this and the
 * render state and passes them to HumanoidPoses.apply.
 */
package com.evbenor.alchyx.mixin;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;
import com.evbenor.alchyx.client.HumanoidPoses;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;

import org.junit.jupiter.api.Test;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.VarInsnNode;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * JOBS.md 12, the furnace half: the mod's manifest names a mixin config that names FurnaceRiftMixin.
 * Issue 14: it names HumanoidPoseMixin for the client too. No mixin runtime runs here, so what the
 * mixin would do is read from its class file.
 */
class MixinConfigTest {
    private final ClassLoader loader = getClass().getClassLoader();

    @Test
    void theManifestsMixinConfigNamesTheFurnaceMixin() throws Exception {
        assertEquals(FurnaceRiftMixin.class, listed("mixins"));
    }

    @Test
    void theClientMixinHandsEachPosedHumanoidToThePoseHooks() throws Exception {
        assertEquals(HumanoidPoseMixin.class, listed("client"));
        ClassNode mixin = new ClassNode();
        // The class file is read as a resource through its internal name, so ASM sees the
        // annotations as compiled.
        try (InputStream in = loader.getResourceAsStream(Type.getInternalName(HumanoidPoseMixin.class) + ".class")) {
            new ClassReader(in).accept(mixin, 0);
        }
        // The Mixin annotation is not kept at runtime, so it shows up among the invisible
        // annotations instead of through reflection.
        AnnotationNode target = mixin.invisibleAnnotations.getFirst();
        assertEquals(Type.getDescriptor(Mixin.class), target.desc);
        // ASM stores annotation values as a flat list that alternates names and values, so the
        // single target is given as a list of types.
        assertEquals(List.of("value", List.of(Type.getType(HumanoidModel.class))), target.values);
        // The Inject annotation is readable through reflection, unlike Mixin, so its method and
        // injection point are checked directly.
        Inject inject = HumanoidPoseMixin.class.getDeclaredMethod("alchyx$poses", HumanoidRenderState.class, CallbackInfo.class)
                .getAnnotation(Inject.class);
        assertEquals(List.of("setupAnim"), List.of(inject.method()));
        assertEquals("TAIL", inject.at()[0].value());
        MethodNode handler = mixin.methods.stream().filter(m -> m.name.equals("alchyx$poses")).findFirst().orElseThrow();
        // The body loads the model (this) and the state (its first argument) and calls apply with them.
        MethodInsnNode call = null;
        List<Integer> loads = new ArrayList<>();
        // Every local-variable load is recorded in order. Only the last method call is kept, so
        // the assertion below concerns the final call in the handler.
        for (var insn : handler.instructions) {
            if (insn instanceof VarInsnNode load) loads.add(load.var);
            if (insn instanceof MethodInsnNode invoke) call = invoke;
        }
        // Slot 0 is this, the model, and slot 1 is the first argument, the render state; no other
        // local is loaded.
        assertEquals(List.of(0, 1), loads);
        assertEquals(Type.getInternalName(HumanoidPoses.class) + ".apply" + Type.getMethodDescriptor(Type.VOID_TYPE,
                Type.getType(HumanoidModel.class), Type.getType(HumanoidRenderState.class)), call.owner + "." + call.name + call.desc);
    }

    /** The first class of a list in the mixin config that the manifest names. */
    private Class<?> listed(String list) throws Exception {
        // Reads META-INF/neoforge.mods.toml, takes the config file of its first mixins entry, and
        // joins that JSON's package with the first name in the requested array.
        Config manifest;
        try (Reader reader = new InputStreamReader(loader.getResourceAsStream("META-INF/neoforge.mods.toml"), StandardCharsets.UTF_8)) {
            manifest = new TomlParser().parse(reader);
        }
        List<Config> mixins = manifest.get("mixins");
        String file = mixins.get(0).get("config");
        JsonObject config;
        try (Reader reader = new InputStreamReader(loader.getResourceAsStream(file), StandardCharsets.UTF_8)) {
            config = JsonParser.parseReader(reader).getAsJsonObject();
        }
        String name = config.get("package").getAsString() + "." + config.getAsJsonArray(list).get(0).getAsString();
        // Passing false loads the class without running its static initializers.
        return Class.forName(name, false, loader);
    }
}
