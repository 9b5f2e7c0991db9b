// Stand-in for NeoForge's DeferredRegister: entries are added when their registry's RegisterEvent runs.
package net.neoforged.neoforge.registries;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.function.UnaryOperator;

import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.bus.api.IEventBus;

/** A mod's entries of one registry. */
public class DeferredRegister<T> {
    private final ResourceKey<? extends Registry<T>> registry;
    private final String namespace;
    private final Map<Identifier, Supplier<? extends T>> entries = new LinkedHashMap<>();

    protected DeferredRegister(ResourceKey<? extends Registry<T>> registry, String namespace) {
        this.registry = registry;
        this.namespace = namespace;
    }

    public static <T> DeferredRegister<T> create(ResourceKey<? extends Registry<T>> registry, String namespace) {
        return new DeferredRegister<>(registry, namespace);
    }

    public static Blocks createBlocks(String namespace) {
        return new Blocks(namespace);
    }

    public static Items createItems(String namespace) {
        return new Items(namespace);
    }

    public static DataComponents createDataComponents(ResourceKey<? extends Registry<DataComponentType<?>>> registry, String namespace) {
        return new DataComponents(registry, namespace);
    }

    public <I extends T> DeferredHolder<T, I> register(String name, Supplier<? extends I> factory) {
        return register(name, id -> factory.get());
    }

    public <I extends T> DeferredHolder<T, I> register(String name, Function<Identifier, ? extends I> factory) {
        Identifier id = Identifier.fromNamespaceAndPath(namespace, name);
        add(id, () -> factory.apply(id));
        return new DeferredHolder<>(registry, id);
    }

    protected void add(Identifier id, Supplier<? extends T> factory) {
        // Duplicates throw as in NeoForge, but an entry added after RegisterEvent has run is
        // accepted silently here, where NeoForge throws.
        if (entries.putIfAbsent(id, factory) != null) throw new IllegalArgumentException("Duplicate registration " + id);
    }

    /** Attaches the register to the mod bus, so its entries are added when the registry is filled. */
    public void register(IEventBus bus) {
        // A second call here just adds another listener, while NeoForge throws when a register is
        // attached to more than one bus.
        bus.addListener(RegisterEvent.class, event -> entries.forEach((id, factory) -> event.register(registry, id, factory::get)));
    }

    /** Blocks, made from properties that already carry their id. */
    public static class Blocks extends DeferredRegister<Block> {
        protected Blocks(String namespace) {
            super(Registries.BLOCK, namespace);
        }

        public <B extends Block> DeferredBlock<B> registerBlock(String name, Function<BlockBehaviour.Properties, ? extends B> factory,
                                                               UnaryOperator<BlockBehaviour.Properties> properties) {
            Identifier id = Identifier.fromNamespaceAndPath(namespace(), name);
            add(id, () -> factory.apply(properties.apply(BlockBehaviour.Properties.of().setId(ResourceKey.create(Registries.BLOCK, id)))));
            return new DeferredBlock<>(id);
        }
    }

    /** Items, made from properties that already carry their id. */
    public static class Items extends DeferredRegister<Item> {
        protected Items(String namespace) {
            super(Registries.ITEM, namespace);
        }

        public <I extends Item> DeferredItem<I> registerItem(String name, Function<Item.Properties, ? extends I> factory,
                                                            UnaryOperator<Item.Properties> properties) {
            Identifier id = Identifier.fromNamespaceAndPath(namespace(), name);
            add(id, () -> factory.apply(properties.apply(new Item.Properties().setId(ResourceKey.create(Registries.ITEM, id)))));
            return new DeferredItem<>(id);
        }
    }

    /** Data component types, made from a builder. */
    public static class DataComponents extends DeferredRegister<DataComponentType<?>> {
        protected DataComponents(ResourceKey<? extends Registry<DataComponentType<?>>> registry, String namespace) {
            super(registry, namespace);
        }

        public <D> DeferredHolder<DataComponentType<?>, DataComponentType<D>> registerComponentType(
                String name, UnaryOperator<DataComponentType.Builder<D>> builder) {
            return register(name, () -> builder.apply(DataComponentType.builder()).build());
        }
    }

    protected String namespace() {
        return namespace;
    }
}
