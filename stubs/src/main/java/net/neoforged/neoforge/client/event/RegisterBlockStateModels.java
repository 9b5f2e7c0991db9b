// Stand-in for NeoForge's RegisterBlockStateModels, holding only what this mod calls.
package net.neoforged.neoforge.client.event;

import com.mojang.serialization.MapCodec;

import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.resources.Identifier;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.client.model.block.CustomUnbakedBlockStateModel;

/** Mods register the model types block state files may name with {@code "type"}. */
public class RegisterBlockStateModels extends Event implements IModBusEvent {
    public void registerModel(Identifier id, MapCodec<? extends CustomUnbakedBlockStateModel> codec) {
        if (BlockStateModel.Unbaked.CUSTOM_TYPES.putIfAbsent(id, codec) != null) {
            throw new IllegalStateException("Block state model type " + id + " registered twice");
        }
    }
}
