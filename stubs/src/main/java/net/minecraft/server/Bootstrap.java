// Stand-in for the game's Bootstrap: fills the vanilla registries before mods add to them.
package net.minecraft.server;

/** Loads the vanilla content classes, which register themselves. */
public final class Bootstrap {
    private Bootstrap() {
    }

    public static void bootStrap() {
        for (String name : new String[]{"net.minecraft.world.level.block.Blocks", "net.minecraft.world.level.material.Fluids",
                "net.minecraft.world.item.Items", "net.minecraft.core.particles.ParticleTypes",
                "net.minecraft.world.entity.EntityType", "net.minecraft.core.component.DataComponents",
                "net.neoforged.neoforge.registries.NeoForgeRegistries"}) {
            try {
                Class.forName(name);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
