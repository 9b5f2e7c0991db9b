// Stand-in for NeoForge's RegisterCapabilitiesEvent, holding only what this mod calls.
package net.neoforged.neoforge.capabilities;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

/** Posted on the mod bus once registries are filled: mods attach capability providers to blocks and block entity types. */
public class RegisterCapabilitiesEvent extends Event implements IModBusEvent {
    public <T, C> void registerBlock(BlockCapability<T, C> capability, BlockCapability.BlockProvider<T, C> provider, Block... blocks) {
        for (Block block : blocks) capability.addBlock(block, provider);
    }

    public <T, C, BE extends BlockEntity> void registerBlockEntity(BlockCapability<T, C> capability, BlockEntityType<BE> type,
                                                                   BlockCapability.EntityProvider<? super BE, C, T> provider) {
        capability.addType(type, provider);
    }
}
