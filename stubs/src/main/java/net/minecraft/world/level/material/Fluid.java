// Stand-in for the game's Fluid, holding only what this mod calls.
package net.minecraft.world.level.material;

import java.util.function.Supplier;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;

/** A kind of fluid, with the bucket that holds one block of it. */
public class Fluid {
    private final Supplier<Item> bucket;
    private final FluidState defaultState = new FluidState(this);

    /** The bucket is looked up late, as fluids are made before items. */
    public Fluid(Supplier<Item> bucket) {
        this.bucket = bucket;
    }

    /** The filled bucket; air when there is none. */
    public Item getBucket() {
        return bucket.get();
    }

    public FluidState defaultFluidState() {
        return defaultState;
    }

    @Override
    public String toString() {
        return String.valueOf(BuiltInRegistries.FLUID.getKey(this));
    }
}
