package com.evbenor.alchyx.multiblock;

import com.evbenor.alchyx.AlchyXApi;
import com.evbenor.alchyx.registry.AlchyXRegistries;

import net.minecraft.world.level.block.state.BlockState;

/**
 * What counts as part of a chamber: chamber shells, plus legacy parts.
 */
public final class ShellParts {

    private ShellParts() {
    }

    /** Whether the state is a chamber shell. */
    public static boolean isShell(BlockState state) {
        return state.is(AlchyXRegistries.CHAMBER_SHELL.get());
    }

    /** A shell, or a legacy part. */
    public static boolean isPart(BlockState state) {
        // Legacy parts count as chamber parts but never as shells. Callers needing the shell block
        // itself use isShell.
        return isShell(state) || AlchyXApi.isLegacyPart(state);
    }
}
