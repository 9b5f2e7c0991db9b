package com.evbenor.alchyx.machine;

import net.minecraft.resources.Identifier;

/**
 * The seam between {@link ScriptedCoreBlockEntity} and the scripting layer.
 * Data-driven machines notify the active hooks on lifecycle events —
 * forming, breaking, a recipe starting or finishing — and a registered hook can
 * veto the start of a recipe.
 *
 * <p>Until an implementation is installed the {@link #NONE} defaults apply.
 */
public interface MachineHooks {
    /**
     * The installed implementation. A live holder — never a snapshot — so that
     * hooks installed after a machine loads still reach machines already in the world.
     */
    static MachineHooks get() {
        return Holder.hooks;
    }

    static void set(MachineHooks hooks) {
        // Replaces the hooks for every machine at once. The volatile field makes the new value
        // visible to threads that read it afterwards.
        Holder.hooks = hooks;
    }

    default void formed(ScriptedCoreBlockEntity machine) {}

    default void broken(ScriptedCoreBlockEntity machine) {}

    /** Called before each recipe actuates. Return {@code false} to cancel it. */
    default boolean starting(ScriptedCoreBlockEntity machine, Identifier recipe) {
        // The default never vetoes, so a recipe starts unless an installed hook returns false.
        return true;
    }

    default void finished(ScriptedCoreBlockEntity machine, Identifier recipe) {}

    default void tick(ScriptedCoreBlockEntity machine) {}

    /**
     * Overrides nothing, so every event is a no-op and every recipe is allowed to start.
     */
    MachineHooks NONE = new MachineHooks() {};

    /** Mutable holder for the installed hooks, since interface fields are final. */
    final class Holder {
        private static volatile MachineHooks hooks = NONE;

        private Holder() {}
    }
}
