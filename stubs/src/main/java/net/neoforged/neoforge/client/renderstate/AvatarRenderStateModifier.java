// Stand-in for NeoForge's AvatarRenderStateModifier, holding only what this mod calls.
package net.neoforged.neoforge.client.renderstate;

import net.minecraft.client.entity.ClientAvatarEntity;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.world.entity.Avatar;

/** Adds to an avatar's render state after the game filled it, each frame. */
public interface AvatarRenderStateModifier {
    <T extends Avatar & ClientAvatarEntity> void accept(T entity, AvatarRenderState state);
}
