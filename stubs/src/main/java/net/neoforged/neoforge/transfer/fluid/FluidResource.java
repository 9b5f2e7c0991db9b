// Stand-in for NeoForge's FluidResource, holding only what this mod calls.
package net.neoforged.neoforge.transfer.fluid;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;

/** A fluid, without an amount; equal when the fluid is the same. */
public final class FluidResource {
    public static final FluidResource EMPTY = new FluidResource(Fluids.EMPTY);
    private final Fluid fluid;

    private FluidResource(Fluid fluid) {
        this.fluid = fluid;
    }

    public static FluidResource of(Fluid fluid) {
        return fluid == Fluids.EMPTY ? EMPTY : new FluidResource(fluid);
    }

    public boolean isEmpty() {
        return fluid == Fluids.EMPTY;
    }

    public Fluid getFluid() {
        return fluid;
    }

    /** The fluid's name, through the lang key fluid_type.<namespace>.<path>. */
    public Component getHoverName() {
        Identifier id = BuiltInRegistries.FLUID.getKey(fluid);
        return Component.translatable("fluid_type." + id.getNamespace() + "." + id.getPath());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof FluidResource other && fluid == other.fluid;
    }

    @Override
    public int hashCode() {
        return fluid.hashCode();
    }

    @Override
    public String toString() {
        return String.valueOf(fluid);
    }
}
