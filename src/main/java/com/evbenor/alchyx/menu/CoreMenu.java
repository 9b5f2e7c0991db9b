package com.evbenor.alchyx.menu;

import net.minecraft.core.BlockPos;

import org.jspecify.annotations.Nullable;

/**
 * A menu that belongs to a multiblock core.
 */
public interface CoreMenu {

    /** The core this menu is open against, or {@code null} if it is not anchored to one. */
    @Nullable
    BlockPos getCorePos();
}
