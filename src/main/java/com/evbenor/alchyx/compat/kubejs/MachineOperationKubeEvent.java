package com.evbenor.alchyx.compat.kubejs;

import com.evbenor.alchyx.machine.MachineRecipe;
import com.evbenor.alchyx.machine.MachineRecipes;
import com.evbenor.alchyx.machine.ScriptedCoreBlockEntity;

import net.minecraft.resources.Identifier;

import org.jspecify.annotations.Nullable;

/**
 * Carries the id of the recipe whose operation is starting or has finished.
 */
public class MachineOperationKubeEvent extends MachineKubeEvent {
    private final Identifier recipeId;

    public MachineOperationKubeEvent(ScriptedCoreBlockEntity machine, Identifier recipeId) {
        super(machine);
        this.recipeId = recipeId;
    }

    /**
     * Returned as given, even when no recipe is registered under it.
     */
    public Identifier getRecipeId() {
        return recipeId;
    }

    // Looks the recipe up by id when called, null if none is registered under it
    public @Nullable MachineRecipe getRecipe() {
        return MachineRecipes.get(recipeId);
    }
}
