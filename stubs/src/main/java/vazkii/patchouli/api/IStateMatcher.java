// Stand-in for Patchouli's IStateMatcher, holding only what this mod calls.
package vazkii.patchouli.api;

import java.util.function.Predicate;

import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

/** What a multiblock cell shows and accepts. */
public interface IStateMatcher {
    /** The state drawn in the book, or null for air. */
    @Nullable BlockState getDisplayedState();

    Predicate<BlockState> getStatePredicate();
}
