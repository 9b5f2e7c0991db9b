// Stand-in for the game's BlockStateModelPart, holding only what this mod calls.
package net.minecraft.client.renderer.block.dispatch;

import java.util.List;

import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.core.Direction;

import org.jspecify.annotations.Nullable;

/** One piece of geometry a block state model puts into a block's mesh. */
public interface BlockStateModelPart {
    /** The faces culled against {@code side}, or those never culled for null. */
    List<BakedQuad> getQuads(@Nullable Direction side);
}
