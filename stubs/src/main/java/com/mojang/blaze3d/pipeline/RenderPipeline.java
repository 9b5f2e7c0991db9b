// Stand-in for the game's RenderPipeline, holding only what this mod calls.
package com.mojang.blaze3d.pipeline;

import net.minecraft.resources.Identifier;

/** How something is drawn: shaders and blending, named by an id. */
public record RenderPipeline(Identifier location) {
}
