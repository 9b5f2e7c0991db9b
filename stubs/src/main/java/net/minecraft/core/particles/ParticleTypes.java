// Stand-in for the game's ParticleTypes, holding only what this mod calls.
package net.minecraft.core.particles;

import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.level.block.state.BlockState;

/** The vanilla particle kinds the mod uses. */
public final class ParticleTypes {
    public static final SimpleParticleType REVERSE_PORTAL = register("reverse_portal", new SimpleParticleType());
    public static final SimpleParticleType END_ROD = register("end_rod", new SimpleParticleType());
    public static final ParticleType<ColorParticleOption> FLASH = register("flash", new ParticleType<>());
    public static final ParticleType<BlockParticleOption> BLOCK = register("block", new ParticleType<>());
    public static final ParticleType<ItemParticleOption> ITEM = register("item", new ParticleType<>());
    public static final ParticleType<DustParticleOptions> DUST = register("dust", new ParticleType<>());

    /** {"type": id, ...settings}: a simple particle has none, the others one field named as in their record. */
    public static final Codec<ParticleOptions> CODEC = BuiltInRegistries.PARTICLE_TYPE.byNameCodec()
            .partialDispatch("type", options -> DataResult.success(options.getType()), ParticleTypes::settings);

    private ParticleTypes() {
    }

    private static <T extends ParticleType<?>> T register(String name, T type) {
        return BuiltInRegistries.PARTICLE_TYPE.register(Identifier.withDefaultNamespace(name), type);
    }

    private static DataResult<MapCodec<? extends ParticleOptions>> settings(ParticleType<?> type) {
        if (type instanceof SimpleParticleType simple) return DataResult.success(new MapCodec<SimpleParticleType>() {
            @Override
            public DataResult<SimpleParticleType> decode(JsonObject map) {
                return DataResult.success(simple);
            }

            @Override
            public DataResult<JsonObject> encode(SimpleParticleType value, JsonObject map) {
                return DataResult.success(map);
            }
        });
        if (type == FLASH) return DataResult.success(Codec.INT.fieldOf("argb")
                .xmap(argb -> new ColorParticleOption(FLASH, argb), ColorParticleOption::argb));
        if (type == BLOCK) return DataResult.success(BlockState.CODEC.fieldOf("state")
                .xmap(state -> new BlockParticleOption(BLOCK, state), BlockParticleOption::state));
        if (type == ITEM) return DataResult.success(BuiltInRegistries.ITEM.byNameCodec().fieldOf("item")
                .xmap(item -> new ItemParticleOption(ITEM, new ItemStackTemplate(item)), option -> option.item().item()));
        // Dust falls through to this error, so this codec can neither read nor write a dust
        // particle, unlike the game, whose dust options have their own codec of colour and scale.
        return DataResult.error(() -> "particle " + BuiltInRegistries.PARTICLE_TYPE.getKey(type) + " has no settings codec");
    }
}
