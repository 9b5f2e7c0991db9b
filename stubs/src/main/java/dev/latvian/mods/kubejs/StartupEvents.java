// Stand-in for KubeJS's startup script events: what a startup script's StartupEvents.registry does.
package dev.latvian.mods.kubejs;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import dev.latvian.mods.kubejs.registry.BuilderBase;
import dev.latvian.mods.kubejs.registry.RegistryKubeEvent;

import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/** Startup script events; a script (or a test playing one) calls them before the mods load. */
public final class StartupEvents {
    private static final Map<Identifier, List<Consumer<RegistryKubeEvent<?>>>> REGISTRY = new LinkedHashMap<>();
    private static final Set<Identifier> FILLED = new HashSet<>();

    private StartupEvents() {
    }

    /**
     * As {@code StartupEvents.registry('block', event => ...)}: the handler runs when the registry is
     * filled, and the builders its {@code event.create(id, type)} makes are registered then.
     */
    @SuppressWarnings("unchecked")
    public static synchronized <T> void registry(ResourceKey<? extends Registry<T>> registry, Consumer<RegistryKubeEvent<T>> handler) {
        if (FILLED.contains(registry.location())) throw new IllegalStateException("Registry " + registry.location() + " is already filled");
        REGISTRY.computeIfAbsent(registry.location(), k -> new ArrayList<>()).add((Consumer<RegistryKubeEvent<?>>) (Consumer<?>) handler);
    }

    /** Runs the handlers of a registry being filled and gives the builders they made. */
    static synchronized <T> List<BuilderBase<? extends T>> post(ResourceKey<? extends Registry<T>> registry) {
        FILLED.add(registry.location());
        RegistryKubeEvent<T> event = new RegistryKubeEvent<>(registry);
        for (Consumer<RegistryKubeEvent<?>> handler : REGISTRY.getOrDefault(registry.location(), List.of())) handler.accept(event);
        return event.builders();
    }
}
