// Stand-in for FML's mod loading: finds the mods, builds the buses, constructs each @Mod class,
// registers the @EventBusSubscriber classes and runs the registration events.
package net.neoforged.fml.loading;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Stream;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.Bootstrap;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ConfigTracker;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.BlockEntityTypeAddBlocksEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

import org.jspecify.annotations.Nullable;

/** Loads every mod whose {@code META-INF/neoforge.mods.toml} is on the classpath, once per JVM. */
public final class Loader {
    private static @Nullable Loader loaded;
    /** The mod bus; the whole game has one, as every mod here shares it. */
    public final IEventBus modBus = BusBuilder.builder().markerType(IModBusEvent.class).build();
    public final List<ModContainer> mods = new ArrayList<>();
    private final Dist dist;
    private final List<Path> roots = new ArrayList<>();

    private Loader(Dist dist) {
        this.dist = dist;
    }

    /** Loads the mods for a side, or gives the mods already loaded. */
    public static synchronized Loader load(Dist dist) {
        if (loaded == null) {
            loaded = new Loader(dist);
            loaded.run();
        }
        return loaded;
    }

    private void run() {
        Bootstrap.bootStrap();
        // The three other mods are stood in for under stubs/, so they count as present.
        Stream.of("jei", "kubejs", "patchouli").forEach(ModList.get()::add);
        List<String> ids = readModFiles();
        ids.forEach(ModList.get()::add);
        List<Class<?>> classes = scanClasses();
        for (Class<?> type : classes) {
            EventBusSubscriber subscriber = type.getAnnotation(EventBusSubscriber.class);
            if (subscriber != null && Arrays.asList(subscriber.value()).contains(dist)) subscribe(type);
        }
        for (Class<?> type : classes) {
            Mod mod = type.getAnnotation(Mod.class);
            if (mod != null && Arrays.asList(mod.dist()).contains(dist)) construct(type, mod.value());
        }
        // As KubeJS does, its plugins and startup scripts load before the registries are filled.
        if (ModList.get().isLoaded("kubejs")) dev.latvian.mods.kubejs.KubeJS.load(modBus);
        // JEI runs on the client; it builds its plugins now and calls them as the client joins a world.
        if (dist == Dist.CLIENT) mezz.jei.api.Jei.found(classes);
        for (Registry<?> registry : BuiltInRegistries.all()) modBus.post(new RegisterEvent(registry.key()));
        modBus.post(new BlockEntityTypeAddBlocksEvent());
        for (ModConfig.Type type : List.of(ModConfig.Type.STARTUP, ModConfig.Type.COMMON, ModConfig.Type.CLIENT)) {
            if (type != ModConfig.Type.CLIENT || dist == Dist.CLIENT) ConfigTracker.INSTANCE.loadConfigs(type, FMLPaths.CONFIGDIR.get());
        }
        modBus.post(new RegisterCapabilitiesEvent());
        modBus.post(new RegisterPayloadHandlersEvent());
        // The client's own registration events come once the common ones are done, as the game's client starts.
        if (dist == Dist.CLIENT) net.minecraft.client.Minecraft.getInstance().registerClient(modBus);
    }

    /** The mod ids of every mods file; the folder each lies in is scanned for mod classes. */
    private List<String> readModFiles() {
        List<String> ids = new ArrayList<>();
        try {
            for (URL url : Collections.list(Loader.class.getClassLoader().getResources("META-INF/neoforge.mods.toml"))) {
                if (url.getProtocol().equals("file")) roots.add(Paths.get(url.toURI()).getParent().getParent());
                try (var reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    Config toml = new TomlParser().parse(reader);
                    List<Config> mods = toml.get("mods");
                    for (Config mod : mods) ids.add(mod.get("modId"));
                }
            }
        } catch (IOException | java.net.URISyntaxException e) {
            throw new IllegalStateException("Cannot read the mods files", e);
        }
        return ids;
    }

    /** Classes that carry @Mod or @EventBusSubscriber, found by their annotation in the class file. */
    private List<Class<?>> scanClasses() {
        List<Class<?>> found = new ArrayList<>();
        byte[] mod = "Lnet/neoforged/fml/common/Mod;".getBytes(StandardCharsets.UTF_8);
        byte[] subscriber = "Lnet/neoforged/fml/common/EventBusSubscriber;".getBytes(StandardCharsets.UTF_8);
        // Other mods read the scan too: JEI finds its plugins by their annotation.
        byte[] jeiPlugin = "Lmezz/jei/api/JeiPlugin;".getBytes(StandardCharsets.UTF_8);
        for (Path root : roots) {
            try (Stream<Path> files = Files.walk(root)) {
                for (Path file : files.filter(f -> f.toString().endsWith(".class")).sorted().toList()) {
                    byte[] bytes = Files.readAllBytes(file);
                    if (!contains(bytes, mod) && !contains(bytes, subscriber) && !contains(bytes, jeiPlugin)) continue;
                    String name = root.relativize(file).toString().replace(java.io.File.separatorChar, '.');
                    found.add(Class.forName(name.substring(0, name.length() - 6), false, Loader.class.getClassLoader()));
                }
            } catch (IOException | ClassNotFoundException e) {
                throw new IllegalStateException("Cannot scan " + root, e);
            }
        }
        return found;
    }

    private static boolean contains(byte[] bytes, byte[] part) {
        outer:
        for (int i = 0; i <= bytes.length - part.length; i++) {
            for (int j = 0; j < part.length; j++) if (bytes[i + j] != part[j]) continue outer;
            return true;
        }
        return false;
    }

    /** Each static @SubscribeEvent method goes on the bus its event belongs to. */
    @SuppressWarnings("unchecked")
    private void subscribe(Class<?> type) {
        for (Method method : type.getDeclaredMethods()) {
            SubscribeEvent subscribe = method.getAnnotation(SubscribeEvent.class);
            if (subscribe == null || !Modifier.isStatic(method.getModifiers())) continue;
            Class<? extends Event> event = (Class<? extends Event>) method.getParameterTypes()[0];
            IEventBus bus = IModBusEvent.class.isAssignableFrom(event) ? modBus : NeoForge.EVENT_BUS;
            try {
                method.setAccessible(true);
                MethodHandle handle = MethodHandles.lookup().unreflect(method);
                Consumer<Event> call = e -> {
                    try {
                        handle.invoke(e);
                    } catch (RuntimeException | Error thrown) {
                        throw thrown;
                    } catch (Throwable thrown) {
                        throw new IllegalStateException(thrown);
                    }
                };
                bus.addListener(subscribe.priority(), subscribe.receiveCanceled(), (Class<Event>) event, call);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException("Cannot subscribe " + method, e);
            }
        }
    }

    private void construct(Class<?> type, String modId) {
        ModContainer container = new ModContainer(modId, modBus);
        mods.add(container);
        try {
            for (Constructor<?> constructor : type.getConstructors()) {
                Class<?>[] params = constructor.getParameterTypes();
                Object[] args = new Object[params.length];
                for (int i = 0; i < params.length; i++) {
                    args[i] = params[i] == IEventBus.class ? modBus : params[i] == ModContainer.class ? container
                            : params[i] == Dist.class ? dist : null;
                }
                constructor.newInstance(args);
                return;
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot construct mod " + modId, e);
        }
        throw new IllegalStateException("Mod " + modId + " has no public constructor");
    }
}
