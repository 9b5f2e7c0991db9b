// Stand-in for KubeJS's builder of blocks that face a horizontal direction, holding only what this mod calls.
package dev.latvian.mods.kubejs.block.custom;

import dev.latvian.mods.kubejs.block.BlockBuilder;

import net.minecraft.resources.Identifier;

/** A block builder for blocks turned toward one of the four horizontal directions. */
public abstract class CardinalBlockBuilder extends BlockBuilder {
    protected CardinalBlockBuilder(Identifier id) {
        super(id);
    }
}
