package com.evbenor.alchyx.item;

/**
 * Marker interface for items that build multiblock machine structures, such as
 * {@link StructureBuilderItem}.
 */
public interface MachineTool {
}
