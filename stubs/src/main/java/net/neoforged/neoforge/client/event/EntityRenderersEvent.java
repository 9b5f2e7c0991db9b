// Stand-in for NeoForge's EntityRenderersEvent, holding only what this mod calls.
package net.neoforged.neoforge.client.event;

import java.util.Map;
import java.util.Set;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.world.entity.player.PlayerModelType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

import org.jspecify.annotations.Nullable;

/** Events about the entity and block entity renderers. */
public abstract class EntityRenderersEvent extends Event implements IModBusEvent {
    /** Mods name the renderers of their block entity types. */
    public static class RegisterRenderers extends EntityRenderersEvent {
        private final Map<BlockEntityType<?>, BlockEntityRendererProvider<?, ?>> blockEntities;

        public RegisterRenderers(Map<BlockEntityType<?>, BlockEntityRendererProvider<?, ?>> blockEntities) {
            this.blockEntities = blockEntities;
        }

        public <T extends BlockEntity, S extends BlockEntityRenderState> void registerBlockEntityRenderer(
                BlockEntityType<? extends T> type, BlockEntityRendererProvider<T, S> provider) {
            // Writes into the map handed to the constructor, where NeoForge's event registers the
            // provider through the game's BlockEntityRenderers.
            blockEntities.put(type, provider);
        }
    }

    /** Posted once the renderers are built: mods add layers to them. */
    public static class AddLayers extends EntityRenderersEvent {
        private final Map<PlayerModelType, AvatarRenderer<AbstractClientPlayer>> players;

        public AddLayers(Map<PlayerModelType, AvatarRenderer<AbstractClientPlayer>> players) {
            this.players = players;
        }

        public Set<PlayerModelType> getSkins() {
            return players.keySet();
        }

        public @Nullable AvatarRenderer<AbstractClientPlayer> getPlayerRenderer(PlayerModelType skin) {
            return players.get(skin);
        }
    }
}
