// Stand-in for NeoForge's DeferredBlock, holding only what this mod calls.
package net.neoforged.neoforge.registries;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;

/** A block registered later. */
public class DeferredBlock<T extends Block> extends DeferredHolder<Block, T> {
    protected DeferredBlock(Identifier id) {
        super(Registries.BLOCK, id);
    }
}
