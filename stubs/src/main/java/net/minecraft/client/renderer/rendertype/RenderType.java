// Stand-in for the game's RenderType, holding only what this mod calls.
package net.minecraft.client.renderer.rendertype;

import net.minecraft.resources.Identifier;

import org.jspecify.annotations.Nullable;

/** How submitted vertices are drawn: a named setup and its texture, if any. */
public record RenderType(String name, @Nullable Identifier texture) {
}
