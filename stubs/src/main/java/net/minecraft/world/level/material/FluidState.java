// Stand-in for the game's FluidState, holding only what this mod calls.
package net.minecraft.world.level.material;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;

import org.jspecify.annotations.Nullable;

/** The fluid in a block (source blocks only, in the stand-in). */
public final class FluidState {
    /** No fluid. It names no fluid itself, so it can exist before {@link Fluids} does. */
    public static final FluidState EMPTY = new FluidState(null);
    private final @Nullable Fluid fluid;

    FluidState(@Nullable Fluid fluid) {
        this.fluid = fluid;
    }

    public Fluid getType() {
        return fluid == null ? Fluids.EMPTY : fluid;
    }

    public boolean isEmpty() {
        return getType() == Fluids.EMPTY;
    }

    public boolean is(TagKey<Fluid> tag) {
        return BuiltInRegistries.FLUID.isInTag(tag, getType());
    }
}
