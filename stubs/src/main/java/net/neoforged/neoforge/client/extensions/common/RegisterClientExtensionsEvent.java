// Stand-in for NeoForge's RegisterClientExtensionsEvent, holding only what this mod calls.
package net.neoforged.neoforge.client.extensions.common;

import java.util.Map;

import net.minecraft.world.level.block.Block;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

/** Mods give their blocks client behaviour. */
public class RegisterClientExtensionsEvent extends Event implements IModBusEvent {
    private final Map<Block, IClientBlockExtensions> blocks;

    public RegisterClientExtensionsEvent(Map<Block, IClientBlockExtensions> blocks) {
        this.blocks = blocks;
    }

    public void registerBlock(IClientBlockExtensions extensions, Block... blocks) {
        for (Block block : blocks) {
            if (this.blocks.putIfAbsent(block, extensions) != null) throw new IllegalStateException("Client extensions for " + block + " registered twice");
        }
    }
}
