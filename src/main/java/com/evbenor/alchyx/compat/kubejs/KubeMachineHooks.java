/*
 * Turns machine lifecycle callbacks into KubeJS events targeted by the machine block's registry
 * id. Each callback first checks that a listener exists for that id, so no event object is built
 * when no script listens. Only the starting callback sends an answer back to the machine.
 */
package com.evbenor.alchyx.compat.kubejs;

import com.evbenor.alchyx.machine.MachineHooks;
import com.evbenor.alchyx.machine.ScriptedCoreBlockEntity;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

final class KubeMachineHooks implements MachineHooks {
    /**
     * The target id is the registry key of the machine's current block, the same id
     * MachineKubeEvent.getBlock reports.
     */
    private static Identifier id(ScriptedCoreBlockEntity m) {
        return BuiltInRegistries.BLOCK.getKey(m.getBlockState().getBlock());
    }

    @Override
    public void formed(ScriptedCoreBlockEntity machine) {
        var id = id(machine);
        if (AlchyXEvents.FORMED.hasListeners(id))
            AlchyXEvents.FORMED.post(new MachineKubeEvent(machine), id);
    }

    @Override
    public void broken(ScriptedCoreBlockEntity machine) {
        var id = id(machine);
        if (AlchyXEvents.BROKEN.hasListeners(id))
            AlchyXEvents.BROKEN.post(new MachineKubeEvent(machine), id);
    }

    @Override
    public boolean starting(ScriptedCoreBlockEntity machine, Identifier recipe) {
        var id = id(machine);
        // With no listener the operation may start.
        if (!AlchyXEvents.OPERATION_STARTING.hasListeners(id)) return true;
        var e = new MachineOperationKubeEvent(machine, recipe);
        // Returns false only when a listener interrupts the event with a false result; any other
        // outcome lets the operation go ahead.
        return !AlchyXEvents.OPERATION_STARTING.post(e, id).interruptFalse();
    }

    @Override
    public void finished(ScriptedCoreBlockEntity machine, Identifier recipe) {
        var id = id(machine);
        if (AlchyXEvents.OPERATION_FINISHED.hasListeners(id))
            AlchyXEvents.OPERATION_FINISHED.post(new MachineOperationKubeEvent(machine, recipe), id);
    }

    @Override
    public void tick(ScriptedCoreBlockEntity machine) {
        var id = id(machine);
        if (AlchyXEvents.TICK.hasListeners(id))
            AlchyXEvents.TICK.post(new MachineKubeEvent(machine), id);
    }
}
