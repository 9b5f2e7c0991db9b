// Stand-in for the game's EntityRenderState, holding only what this mod calls.
package net.minecraft.client.renderer.entity.state;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

import org.jspecify.annotations.Nullable;

/** What an entity is drawn from in one frame: here its shadow and name tag. */
public class EntityRenderState {
    /** The pieces of ground the shadow falls on; the stand-in casts no shadows, so none are ever added. */
    public final List<Object> shadowPieces = new ArrayList<>();
    public float shadowRadius;
    public @Nullable Component nameTag;
}
