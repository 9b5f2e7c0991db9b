// Stand-in for the KubeJS mod: loads the plugins and startup scripts and registers what they build.
package dev.latvian.mods.kubejs;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import dev.latvian.mods.kubejs.event.EventGroupRegistry;
import dev.latvian.mods.kubejs.plugin.KubeJSPlugin;
import dev.latvian.mods.kubejs.registry.BuilderBase;
import dev.latvian.mods.kubejs.registry.BuilderTypeRegistry;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.locale.Language;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.RegisterEvent;

/** The KubeJS mod; the loader calls {@link #load} before the registry events. */
public final class KubeJS {
    private static boolean loaded;
    // The block builders, kept so that the item registry can add their items.
    private static List<? extends BuilderBase<?>> blocks = List.of();

    private KubeJS() {
    }

    /**
     * Builds every plugin named in a {@code kubejs.plugins.txt} on the classpath, runs their steps,
     * reads the startup scripts in {@code <kubejs.dir>/startup_scripts} (default {@code run/kubejs})
     * and registers their builders when the registries are filled.
     */
    public static synchronized void load(IEventBus modBus) {
        if (loaded) return;
        loaded = true;
        List<KubeJSPlugin> plugins = plugins();
        plugins.forEach(KubeJSPlugin::init);
        plugins.forEach(p -> p.registerBuilderTypes(BuilderTypeRegistry.INSTANCE));
        plugins.forEach(p -> p.registerEvents(EventGroupRegistry.INSTANCE));
        StartupScripts.load(Path.of(System.getProperty("kubejs.dir", "run/kubejs"), "startup_scripts"));
        modBus.addListener(RegisterEvent.class, KubeJS::register);
    }

    private static List<KubeJSPlugin> plugins() {
        Set<String> names = new LinkedHashSet<>();
        try {
            for (URL url : Collections.list(KubeJS.class.getClassLoader().getResources("kubejs.plugins.txt"))) {
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(url.openStream(), StandardCharsets.UTF_8))) {
                    reader.lines().map(l -> l.replaceFirst("#.*", "").trim()).filter(l -> !l.isEmpty()).forEach(names::add);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot read kubejs.plugins.txt", e);
        }
        List<KubeJSPlugin> plugins = new ArrayList<>();
        for (String name : names) {
            try {
                Class<?> type = Class.forName(name, true, KubeJS.class.getClassLoader());
                if (!KubeJSPlugin.class.isAssignableFrom(type)) throw new IllegalStateException(name + " is not a KubeJSPlugin");
                plugins.add((KubeJSPlugin) type.getDeclaredConstructor().newInstance());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot build KubeJS plugin " + name, e);
            }
        }
        return plugins;
    }

    private static String displayName(String path) {
        StringBuilder name = new StringBuilder();
        for (String word : path.substring(path.lastIndexOf('/') + 1).split("_")) {
            if (word.isEmpty()) continue;
            if (!name.isEmpty()) name.append(' ');
            name.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return name.toString();
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void register(RegisterEvent event) {
        ResourceKey<? extends Registry<Object>> key = (ResourceKey) event.getRegistryKey();
        List<? extends BuilderBase<?>> builders = StartupEvents.post(key);
        if (key.location().equals(Registries.BLOCK.location())) blocks = builders;
        for (BuilderBase<?> builder : builders) {
            event.register(key, builder.id, () -> builder.createObject());
            // As KubeJS does, a made block is named after its id: example:iron_press is "Iron Press".
            Language.getInstance().addDefault(key.location().getPath() + "." + builder.id.getNamespace() + "."
                    + builder.id.getPath(), displayName(builder.id.getPath()));
        }
        if (!key.location().equals(Registries.ITEM.location())) return;
        // Each block gets an item that places it, under the same id.
        for (BuilderBase<?> builder : blocks) {
            Block block = BuiltInRegistries.BLOCK.getValue(builder.id);
            event.register(Registries.ITEM, builder.id,
                    () -> new BlockItem(block, new Item.Properties().setId(ResourceKey.create(Registries.ITEM, builder.id))));
        }
    }
}
