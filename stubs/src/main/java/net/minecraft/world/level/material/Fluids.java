// Stand-in for the game's Fluids, holding only what this mod calls.
package net.minecraft.world.level.material;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Items;

/** The vanilla fluids, registered under minecraft ids. */
public final class Fluids {
    public static final Fluid EMPTY = register("empty", new Fluid(() -> Items.AIR));
    public static final Fluid WATER = register("water", new Fluid(() -> Items.WATER_BUCKET));
    public static final Fluid LAVA = register("lava", new Fluid(() -> Items.LAVA_BUCKET));

    private Fluids() {
    }

    private static Fluid register(String name, Fluid fluid) {
        return BuiltInRegistries.FLUID.register(Identifier.withDefaultNamespace(name), fluid);
    }
}
