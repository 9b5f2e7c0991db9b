// Stand-in for NeoForge's ModConfigSpec: typed values that read a loaded TOML config.
package net.neoforged.neoforge.common;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.UnmodifiableConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;

import org.jspecify.annotations.Nullable;

/** The entries of a config file, each with its default, its check and its comment. */
public final class ModConfigSpec {
    private final List<ConfigValue<?>> values;

    private ModConfigSpec(List<ConfigValue<?>> values) {
        this.values = values;
    }

    /** Puts each entry's default where the file lacks it or holds a value that fails the check. */
    public void correct(CommentedConfig config) {
        for (ConfigValue<?> value : values) correct(config, value);
    }

    private static <T> void correct(CommentedConfig config, ConfigValue<T> value) {
        Object raw = config.get(value.path);
        // Numbers outside the range are replaced by the default here, while NeoForge clamps them
        // to the nearest bound.
        if (raw == null || value.read.apply(raw) == null) config.set(value.path, value.write(value.defaultValue));
        if (value.comment != null) config.setComment(value.path, value.comment);
    }

    /** Makes every value read from this loaded config. */
    public void acceptConfig(UnmodifiableConfig config) {
        for (ConfigValue<?> value : values) value.source = config;
    }

    /** Builds a spec: push/pop walk into sections, comment applies to the next entry. */
    public static class Builder {
        private final List<String> section = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private @Nullable String comment;

        public Builder comment(String... lines) {
            this.comment = String.join("\n", lines);
            return this;
        }

        public Builder push(String name) {
            section.add(name);
            // A comment still waiting when a section is pushed is dropped here, while NeoForge
            // attaches it to that section.
            comment = null;
            return this;
        }

        public Builder pop() {
            section.removeLast();
            return this;
        }

        private <T, V extends ConfigValue<T>> V add(V value) {
            values.add(value);
            comment = null;
            return value;
        }

        private List<String> path(String name) {
            List<String> path = new ArrayList<>(section);
            path.add(name);
            return path;
        }

        public BooleanValue define(String name, boolean defaultValue) {
            return add(new BooleanValue(path(name), defaultValue, comment));
        }

        public DoubleValue defineInRange(String name, double defaultValue, double min, double max) {
            return add(new DoubleValue(path(name), defaultValue, comment, min, max));
        }

        public IntValue defineInRange(String name, int defaultValue, int min, int max) {
            return add(new IntValue(path(name), defaultValue, comment, min, max));
        }

        public <E extends Enum<E>> EnumValue<E> defineEnum(String name, E defaultValue) {
            return add(new EnumValue<>(path(name), defaultValue, comment));
        }

        public ModConfigSpec build() {
            return new ModConfigSpec(List.copyOf(values));
        }
    }

    /** One entry; reading it before its config is loaded throws IllegalStateException. */
    public static class ConfigValue<T> {
        final List<String> path;
        final T defaultValue;
        final @Nullable String comment;
        final Function<Object, @Nullable T> read;
        @Nullable UnmodifiableConfig source;

        ConfigValue(List<String> path, T defaultValue, @Nullable String comment, Function<Object, @Nullable T> read) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.comment = comment;
            this.read = read;
        }

        /**
         * This reads the loaded config again on each call, while NeoForge caches the value until
         * the config reloads. A number outside the range gives the default here.
         */
        public T get() {
            if (source == null) throw new IllegalStateException("Cannot get config value before config is loaded.");
            Object raw = source.get(path);
            T value = raw == null ? null : read.apply(raw);
            return value != null ? value : defaultValue;
        }

        Object write(T value) {
            return value;
        }
    }

    /** A true/false entry. */
    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> path, boolean defaultValue, @Nullable String comment) {
            super(path, defaultValue, comment, raw -> raw instanceof Boolean b ? b : null);
        }
    }

    /** A number within a range. */
    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(List<String> path, double defaultValue, @Nullable String comment, double min, double max) {
            super(path, defaultValue, comment, inRange(Number::doubleValue, v -> v >= min && v <= max));
        }
    }

    /** A whole number within a range. */
    public static class IntValue extends ConfigValue<Integer> {
        IntValue(List<String> path, int defaultValue, @Nullable String comment, int min, int max) {
            super(path, defaultValue, comment, inRange(Number::intValue, v -> v >= min && v <= max));
        }
    }

    /** One of an enum's names. */
    public static class EnumValue<E extends Enum<E>> extends ConfigValue<E> {
        EnumValue(List<String> path, E defaultValue, @Nullable String comment) {
            super(path, defaultValue, comment, raw -> {
                for (E constant : defaultValue.getDeclaringClass().getEnumConstants()) {
                    if (constant.name().equalsIgnoreCase(String.valueOf(raw))) return constant;
                }
                return null;
            });
        }

        @Override
        Object write(E value) {
            return value.name();
        }
    }

    private static <N> Function<Object, @Nullable N> inRange(Function<Number, N> convert, Predicate<N> check) {
        return raw -> raw instanceof Number n && check.test(convert.apply(n)) ? convert.apply(n) : null;
    }
}
