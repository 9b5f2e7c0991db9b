// Stand-in for KubeJS's block builder, holding only what this mod calls.
package dev.latvian.mods.kubejs.block;

import dev.latvian.mods.kubejs.registry.BuilderBase;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

/** Builds a block from a script; KubeJS registers it with a block item of the same id. */
public abstract class BlockBuilder extends BuilderBase<Block> {
    protected BlockBuilder(Identifier id) {
        super(id);
    }

    /** The block's settings, carrying its id as the game requires. */
    public BlockBehaviour.Properties createProperties() {
        return BlockBehaviour.Properties.of().setId(ResourceKey.create(Registries.BLOCK, id));
    }
}
