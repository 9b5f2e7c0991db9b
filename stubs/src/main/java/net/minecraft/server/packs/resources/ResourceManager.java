// Stand-in for the game's ResourceManager: files of one pack type ("data" or "assets") from the
// classpath and from pack folders.
package net.minecraft.server.packs.resources;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.function.Predicate;
import java.util.stream.Stream;

import net.minecraft.resources.Identifier;

/** Reads {@code <type>/<namespace>/<path>} from every classpath root and every pack folder. */
public class ResourceManager {
    private final String type;
    private final List<Path> packs;

    /**
     * Unlike the game, where ResourceManager is an interface built over the loaded packs, this
     * stub is a plain class over one type folder and a fixed list of pack folders.
     */
    public ResourceManager(String type, List<Path> packs) {
        this.type = type;
        this.packs = List.copyOf(packs);
    }

    /** Opens a file by id, such as {@code alchyx:textures/gui/upgrade_tab.png}; later packs win. */
    public InputStream open(Identifier id) throws IOException {
        String name = type + "/" + id.getNamespace() + "/" + id.getPath();
        for (Path pack : packs.reversed()) {
            Path file = pack.resolve(name);
            if (Files.isRegularFile(file)) return Files.newInputStream(file);
        }
        InputStream in = ResourceManager.class.getClassLoader().getResourceAsStream(name);
        if (in == null) throw new FileNotFoundException(name);
        return in;
    }

    /** Every file under {@code <type>/<ns>/<folder>/} whose name passes, by id; later packs win. */
    public Map<Identifier, Path> listResources(String folder, Predicate<String> name) {
        // The stub maps each id to a file path and filters by file name alone, where the game's
        // listResources gives Resource objects and filters with a predicate on the id.
        Map<Identifier, Path> found = new TreeMap<>();
        List<Path> roots = new ArrayList<>(classpathRoots());
        roots.addAll(packs);
        for (Path root : roots) {
            Path typeDir = root.resolve(type);
            if (!Files.isDirectory(typeDir)) continue;
            try (Stream<Path> namespaces = Files.list(typeDir)) {
                for (Path ns : namespaces.toList()) {
                    Path dir = ns.resolve(folder);
                    if (!Files.isDirectory(dir)) continue;
                    try (Stream<Path> files = Files.walk(dir)) {
                        files.filter(Files::isRegularFile).filter(f -> name.test(f.getFileName().toString()))
                                .forEach(f -> found.put(Identifier.fromNamespaceAndPath(ns.getFileName().toString(),
                                        folder + "/" + dir.relativize(f).toString().replace('\\', '/')), f));
                    }
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return found;
    }

    /** The namespaces with a {@code <type>/<ns>} folder on the classpath. */
    public static List<String> namespaces(String type) {
        TreeSet<String> found = new TreeSet<>();
        for (Path root : classpathRoots()) {
            try (Stream<Path> list = Files.isDirectory(root.resolve(type)) ? Files.list(root.resolve(type)) : Stream.empty()) {
                list.forEach(p -> found.add(p.getFileName().toString().replace("/", "")));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return List.copyOf(found);
    }

    /** Classpath folders and jars (as zip file systems) that hold data or assets. */
    private static List<Path> classpathRoots() {
        List<Path> roots = new ArrayList<>();
        try {
            for (String marker : List.of("data", "assets")) {
                for (URL url : Collections.list(ResourceManager.class.getClassLoader().getResources(marker))) {
                    Path root;
                    if (url.getProtocol().equals("jar")) {
                        var jar = ((JarURLConnection) url.openConnection()).getJarFileURL();
                        var fs = java.nio.file.FileSystems.newFileSystem(Paths.get(jar.toURI()));
                        root = fs.getPath("/");
                    } else {
                        root = Paths.get(url.toURI()).getParent();
                    }
                    if (!roots.contains(root)) roots.add(root);
                }
            }
        } catch (IOException | java.net.URISyntaxException e) {
            throw new IllegalStateException("Cannot scan the classpath", e);
        }
        return roots;
    }
}
