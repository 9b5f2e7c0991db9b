/*
 * Connects the machine code to KubeJS. On init it installs the KubeJS-backed hooks so machine
 * callbacks reach script events, and it exposes a machine_core block type and the event group to
 * scripts.
 */
package com.evbenor.alchyx.compat.kubejs;

import com.evbenor.alchyx.AlchyX;
import com.evbenor.alchyx.machine.MachineHooks;

import dev.latvian.mods.kubejs.event.EventGroupRegistry;
import dev.latvian.mods.kubejs.plugin.KubeJSPlugin;
import dev.latvian.mods.kubejs.registry.BuilderTypeRegistry;

import net.minecraft.core.registries.Registries;

public class AlchyXKubeJSPlugin implements KubeJSPlugin {
    @Override
    public void init() {
        MachineHooks.set(new KubeMachineHooks());
    }

    @Override
    public void registerBuilderTypes(BuilderTypeRegistry registry) {
        // Each script builder of this type produces a ScriptedCoreBlock.
        registry.of(Registries.BLOCK, reg ->
                reg.add(AlchyX.id("machine_core"), MachineCoreBlockBuilder.class, MachineCoreBlockBuilder::new)
        );
    }

    @Override
    public void registerEvents(EventGroupRegistry registry) {
        registry.register(AlchyXEvents.GROUP);
    }
}
