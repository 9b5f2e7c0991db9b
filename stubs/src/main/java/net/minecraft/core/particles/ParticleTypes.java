// Stand-in for the game's ParticleTypes, holding only what this mod calls.
package net.minecraft.core.particles;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

/** The vanilla particle kinds the mod uses. */
public final class ParticleTypes {
    public static final SimpleParticleType REVERSE_PORTAL = register("reverse_portal", new SimpleParticleType());
    public static final SimpleParticleType END_ROD = register("end_rod", new SimpleParticleType());
    public static final ParticleType<ColorParticleOption> FLASH = register("flash", new ParticleType<>());
    public static final ParticleType<BlockParticleOption> BLOCK = register("block", new ParticleType<>());
    public static final ParticleType<ItemParticleOption> ITEM = register("item", new ParticleType<>());

    private ParticleTypes() {
    }

    private static <T extends ParticleType<?>> T register(String name, T type) {
        return BuiltInRegistries.PARTICLE_TYPE.register(Identifier.withDefaultNamespace(name), type);
    }
}
