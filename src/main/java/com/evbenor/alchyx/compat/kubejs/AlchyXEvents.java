/*
 * Declares the server-side script events a machine core fires, all in one event group that the
 * plugin registers. Every handler is targeted by the machine block's registry id, so a script can
 * listen for one machine type. Only the operation-starting event carries a result, which lets a
 * listener veto an operation.
 */
package com.evbenor.alchyx.compat.kubejs;

import dev.latvian.mods.kubejs.event.EventGroup;
import dev.latvian.mods.kubejs.event.EventTargetType;
import dev.latvian.mods.kubejs.event.TargetedEventHandler;

import net.minecraft.resources.Identifier;

public interface AlchyXEvents {
    EventGroup GROUP = EventGroup.of("AlchyXEvents");

    TargetedEventHandler<Identifier> FORMED = GROUP.server("formed", () -> MachineKubeEvent.class)
            .supportsTarget(EventTargetType.ID);
    TargetedEventHandler<Identifier> BROKEN = GROUP.server("broken", () -> MachineKubeEvent.class)
            .supportsTarget(EventTargetType.ID);
    TargetedEventHandler<Identifier> OPERATION_STARTING = GROUP.server("operationStarting", () -> MachineOperationKubeEvent.class)
            .hasResult().supportsTarget(EventTargetType.ID);
    TargetedEventHandler<Identifier> OPERATION_FINISHED = GROUP.server("operationFinished", () -> MachineOperationKubeEvent.class)
            .supportsTarget(EventTargetType.ID);
    /**
     * Unlike the others, tick needs a target id, so a script cannot listen to it for all machines
     * at once.
     */
    TargetedEventHandler<Identifier> TICK = GROUP.server("tick", () -> MachineKubeEvent.class)
            .requiredTarget(EventTargetType.ID);
}
