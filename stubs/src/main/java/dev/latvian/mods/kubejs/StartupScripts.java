// Stand-in for KubeJS's script engine: reads only the startup script form a pack uses to make machines.
package dev.latvian.mods.kubejs;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import dev.latvian.mods.kubejs.registry.RegistryKubeEvent;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/**
 * Reads {@code StartupEvents.registry('<registry>', event => { event.create('<id>', '<type>').method(args)... })}
 * with literal arguments; each method is called on the builder by name and arity.
 */
final class StartupScripts {
    // Groups: 1 and 2 strings, 3 number, 4 word, 5 punctuation; spaces and comments are skipped.
    private static final Pattern TOKEN = Pattern.compile(
            "\\s+|//[^\\n]*|/\\*[\\s\\S]*?\\*/|'([^'\\n]*)'|\"([^\"\\n]*)\"|(-?\\d+(?:\\.\\d+)?)|([A-Za-z_$][\\w$]*)|(=>|[(){}.,;])");
    private static final int STRING = 1, NUMBER = 3, WORD = 4;

    private record Token(int kind, String text, int line) {
    }

    private record Call(String method, List<Object> args, int line) {
    }

    private final String script;
    private final List<Token> tokens = new ArrayList<>();
    private int pos;

    static void load(Path dir) {
        if (!Files.isDirectory(dir)) return;
        try (Stream<Path> files = Files.list(dir)) {
            for (Path file : files.filter(f -> f.toString().endsWith(".js")).sorted().toList()) {
                new StartupScripts(file.getFileName().toString(), Files.readString(file)).run();
            }
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot read the startup scripts in " + dir, e);
        }
    }

    private StartupScripts(String script, String text) {
        this.script = script;
        Matcher m = TOKEN.matcher(text);
        int line = 1;
        for (int at = 0; at < text.length(); at = m.end()) {
            // A character that no token matches, such as a backtick, a square bracket or an
            // operator, stops the whole file with a script:line error in this stub, whereas KubeJS
            // would evaluate it as JavaScript.
            if (!m.region(at, text.length()).lookingAt()) throw error(line, "unexpected '" + text.charAt(at) + "'");
            for (int g = 1; g <= 5; g++) {
                if (m.group(g) != null) {
                    tokens.add(new Token(g == 2 ? STRING : g, m.group(g), line));
                    break;
                }
            }
            line += (int) m.group().chars().filter(c -> c == '\n').count();
        }
    }

    /** Parses the whole script first, so a bad line fails before anything is kept. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private void run() {
        // This stub accepts only top-level StartupEvents.registry calls whose handler body is a
        // run of event.create chains with literal arguments. Any other statement, such as a
        // variable, a loop, an expression or another event, fails here, whereas KubeJS runs the
        // file as full JavaScript.
        while (pos < tokens.size()) {
            int line = tokens.get(pos).line;
            List.of("StartupEvents", ".", "registry", "(").forEach(this::expect);
            String name = next(STRING, "a registry name").text;
            expect(",");
            boolean paren = accept("(");
            String param = next(WORD, "a parameter name").text;
            if (paren) expect(")");
            expect("=>");
            expect("{");
            List<List<Call>> chains = new ArrayList<>();
            while (!accept("}")) {
                expect(param);
                expect(".");
                List<Call> chain = new ArrayList<>();
                do chain.add(call()); while (accept("."));
                if (!chain.get(0).method.equals("create")) throw error(chain.get(0).line, "expected " + param + ".create(...)");
                accept(";");
                chains.add(chain);
            }
            expect(")");
            accept(";");
            ResourceKey key = registry(name, line);
            StartupEvents.registry(key, event -> chains.forEach(chain -> play((RegistryKubeEvent<?>) event, chain)));
        }
    }

    private ResourceKey<?> registry(String name, int line) {
        Identifier id = Identifier.tryParse(name);
        for (Registry<?> registry : BuiltInRegistries.all()) if (registry.key().location().equals(id)) return registry.key();
        throw error(line, "unknown registry '" + name + "'");
    }

    private Call call() {
        Token method = next(WORD, "a method name");
        expect("(");
        List<Object> args = new ArrayList<>();
        if (!accept(")")) {
            do args.add(literal()); while (accept(","));
            expect(")");
        }
        return new Call(method.text, args, method.line);
    }

    private Object literal() {
        Token t = next(0, "a value");
        if (t.kind == STRING) return t.text;
        if (t.kind == NUMBER) return t.text.contains(".") ? (Object) Double.parseDouble(t.text) : (Object) Long.parseLong(t.text);
        if (t.text.equals("true") || t.text.equals("false")) return Boolean.parseBoolean(t.text);
        throw error(t.line, "expected a string, number or boolean, found '" + t.text + "'");
    }

    private Token next(int kind, String what) {
        if (pos >= tokens.size()) throw error(tokens.isEmpty() ? 1 : tokens.getLast().line, "expected " + what + " before the end");
        Token t = tokens.get(pos++);
        if (kind != 0 && t.kind != kind) throw error(t.line, "expected " + what + ", found '" + t.text + "'");
        return t;
    }

    private void expect(String text) {
        Token t = next(0, "'" + text + "'");
        if (t.kind == STRING || !t.text.equals(text)) throw error(t.line, "expected '" + text + "', found '" + t.text + "'");
    }

    private boolean accept(String text) {
        boolean found = pos < tokens.size() && tokens.get(pos).kind != STRING && tokens.get(pos).text.equals(text);
        if (found) pos++;
        return found;
    }

    private void play(RegistryKubeEvent<?> event, List<Call> chain) {
        Call create = chain.getFirst();
        Object builder;
        try {
            if (create.args.size() != 2 || !(create.args.get(0) instanceof String id) || !(create.args.get(1) instanceof String type)) {
                throw new IllegalArgumentException("create takes an id and a builder type");
            }
            builder = event.create(id, type);
        } catch (IllegalArgumentException e) {
            throw error(create.line, e.getMessage());
        }
        for (Call call : chain.subList(1, chain.size())) {
            Object result = invoke(builder, call);
            if (result != null) builder = result;
        }
    }

    private Object invoke(Object target, Call call) {
        for (Method method : target.getClass().getMethods()) {
            if (!method.getName().equals(call.method) || method.getParameterCount() != call.args.size()) continue;
            Object[] args = new Object[call.args.size()];
            boolean fits = true;
            for (int i = 0; i < args.length; i++) fits &= (args[i] = convert(call.args.get(i), method.getParameterTypes()[i])) != null;
            if (!fits) continue;
            try {
                return method.invoke(target, args);
            } catch (ReflectiveOperationException e) {
                throw error(call.line, call.method + " failed: " + (e.getCause() != null ? e.getCause() : e));
            }
        }
        throw error(call.line, "no method " + call.method + " taking " + call.args + " on " + target.getClass().getSimpleName());
    }

    /** The argument as the parameter type wants it, or null when it does not fit (strings become ids, as KubeJS wraps them). */
    private static Object convert(Object arg, Class<?> type) {
        if (arg instanceof String s) return type == String.class || type == Object.class ? s : type == Identifier.class ? Identifier.tryParse(s) : null;
        if (arg instanceof Boolean) return type == boolean.class || type == Boolean.class ? arg : null;
        Number n = (Number) arg;
        boolean whole = n instanceof Long;
        if ((type == int.class || type == Integer.class) && whole && n.longValue() == n.intValue()) return n.intValue();
        if ((type == long.class || type == Long.class) && whole) return n.longValue();
        if (type == float.class || type == Float.class) return n.floatValue();
        if (type == double.class || type == Double.class) return n.doubleValue();
        return null;
    }

    private IllegalArgumentException error(int line, String message) {
        return new IllegalArgumentException(script + ":" + line + ": " + message);
    }
}
