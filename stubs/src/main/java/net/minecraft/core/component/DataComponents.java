// Stand-in for the game's DataComponents, holding only what this mod calls.
package net.minecraft.core.component;

import com.mojang.serialization.Codec;

import java.util.function.UnaryOperator;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.component.CustomData;

/** The vanilla component types, registered under minecraft ids. */
public final class DataComponents {
    public static final DataComponentType<CustomData> CUSTOM_DATA = register("custom_data",
            b -> b.persistent(CustomData.CODEC).networkSynchronized(CustomData.STREAM_CODEC));
    public static final DataComponentType<Boolean> ENCHANTMENT_GLINT_OVERRIDE = register("enchantment_glint_override",
            b -> b.persistent(Codec.BOOL).networkSynchronized(ByteBufCodecs.BOOL));
    /** The stand-in's text has no JSON form, so a name is kept as its shown text. */
    public static final DataComponentType<Component> ITEM_NAME = register("item_name",
            b -> b.persistent(Codec.STRING.xmap(Component::literal, Component::getString))
                    .networkSynchronized(ByteBufCodecs.STRING_UTF8.map(Component::literal, Component::getString)));

    private DataComponents() {
    }

    private static <T> DataComponentType<T> register(String name, UnaryOperator<DataComponentType.Builder<T>> builder) {
        return BuiltInRegistries.DATA_COMPONENT_TYPE.register(Identifier.withDefaultNamespace(name),
                builder.apply(DataComponentType.builder()).build());
    }
}
