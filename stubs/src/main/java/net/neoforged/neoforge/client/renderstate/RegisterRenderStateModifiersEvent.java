// Stand-in for NeoForge's RegisterRenderStateModifiersEvent, holding only what this mod calls.
package net.neoforged.neoforge.client.renderstate;

import java.util.List;

import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

/** Mods add what fills their data into render states. */
public class RegisterRenderStateModifiersEvent extends Event implements IModBusEvent {
    private final List<AvatarRenderStateModifier> avatarModifiers;

    public RegisterRenderStateModifiersEvent(List<AvatarRenderStateModifier> avatarModifiers) {
        this.avatarModifiers = avatarModifiers;
    }

    public void registerAvatarEntityModifier(AvatarRenderStateModifier modifier) {
        avatarModifiers.add(modifier);
    }
}
