// Stand-in for Forge 1.20.1 (net.minecraftforge.common.ForgeConfigSpec): not Forge's code.
package net.minecraftforge.common;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import net.minecraftforge.fml.config.IConfigSpec;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

public class ForgeConfigSpec implements IConfigSpec<ForgeConfigSpec> {
    private final List<ConfigValue<?>> values;
    private final Map<List<String>, String> tableComments;
    private CommentedFileConfig config;

    private ForgeConfigSpec(List<ConfigValue<?>> values, Map<List<String>, String> tableComments) {
        this.values = values;
        this.tableComments = tableComments;
    }

    /**
     * Forge's spec has no such method: its config tracker opens the file and runs the spec's own
     * correction, where here this one method reads, corrects, rewrites the comments and saves.
     */
    @Override
    public void standInLoad(Path file) {
        try {
            Files.createDirectories(file.toAbsolutePath().getParent());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        boolean changed = !Files.exists(file);
        CommentedFileConfig cfg = CommentedFileConfig.builder(file).sync().preserveInsertionOrder().build();
        cfg.load();
        Map<List<String>, Object> loaded = new LinkedHashMap<>();
        for (ConfigValue<?> v : values) {
            Object raw = cfg.get(v.path);
            Object fixed = v.correct(raw);
            changed |= fixed != raw || v.comment != null && !v.comment.equals(cfg.getComment(v.path));
            loaded.put(v.path, fixed);
        }
        for (Map.Entry<List<String>, String> e : tableComments.entrySet())
            changed |= !e.getValue().equals(cfg.getComment(e.getKey()));
        cfg.clear();
        for (ConfigValue<?> v : values) {
            cfg.set(v.path, loaded.get(v.path));
            if (v.comment != null) cfg.setComment(v.path, v.comment);
        }
        tableComments.forEach(cfg::setComment);
        if (changed) cfg.save();
        cfg.close();
        config = cfg;
        values.forEach(v -> v.cached = null);
    }

    public boolean isLoaded() {
        return config != null;
    }

    public static class Builder {
        private final List<String> current = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final Map<List<String>, String> tableComments = new LinkedHashMap<>();
        private String comment;

        public Builder comment(String comment) {
            this.comment = comment;
            return this;
        }

        public Builder comment(String... comment) {
            return comment(String.join("\n", comment));
        }

        public Builder push(String path) {
            current.addAll(Arrays.asList(path.split("\\.")));
            if (comment != null) tableComments.put(List.copyOf(current), comment);
            comment = null;
            return this;
        }

        public Builder pop() {
            current.remove(current.size() - 1);
            return this;
        }

        private <V extends ConfigValue<?>> V add(V value) {
            values.add(value);
            comment = null;
            return value;
        }

        private List<String> path(String path) {
            List<String> p = new ArrayList<>(current);
            p.addAll(Arrays.asList(path.split("\\.")));
            return p;
        }

        public BooleanValue define(String path, boolean defaultValue) {
            return add(new BooleanValue(this, path(path), defaultValue));
        }

        public <T> ConfigValue<T> define(String path, T defaultValue, Predicate<Object> validator) {
            return add(new ConfigValue<>(this, path(path), defaultValue, validator, o -> o, o -> o));
        }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            return add(new IntValue(this, path(path), defaultValue, min, max));
        }

        public DoubleValue defineInRange(String path, double defaultValue, double min, double max) {
            return add(new DoubleValue(this, path(path), defaultValue, min, max));
        }

        @SuppressWarnings("unchecked")
        public <T> ConfigValue<List<? extends T>> defineList(String path, List<? extends T> defaultValue, Predicate<Object> elementValidator) {
            // Keeps whatever elements pass elementValidator, even when none do; Forge's defineList
            // returns the default instead when the stored list is empty or filtering empties it.
            return add(new ConfigValue<>(this, path(path), defaultValue, o -> o instanceof List, o -> o,
                    o -> new ArrayList<>(((List<Object>) o).stream().filter(elementValidator).toList())));
        }

        public <V extends Enum<V>> EnumValue<V> defineEnum(String path, V defaultValue) {
            return add(new EnumValue<>(this, path(path), defaultValue));
        }

        public ForgeConfigSpec build() {
            ForgeConfigSpec spec = new ForgeConfigSpec(List.copyOf(values), Map.copyOf(tableComments));
            values.forEach(v -> v.spec = spec);
            return spec;
        }
    }

    public static class ConfigValue<T> implements Supplier<T> {
        final List<String> path;
        final String comment;
        private final T defaultValue;
        private final Predicate<Object> valid;
        private final Function<Object, Object> read;
        private final Function<Object, Object> fix;
        ForgeConfigSpec spec;
        T cached;

        /** valid: the raw value is usable; read: raw value to T; fix: a usable raw value to the stored one (same object if fine). */
        ConfigValue(Builder builder, List<String> path, T defaultValue, Predicate<Object> valid, Function<Object, Object> read, Function<Object, Object> fix) {
            this.path = path;
            this.comment = builder.comment;
            this.defaultValue = defaultValue;
            this.valid = valid;
            this.read = read;
            this.fix = fix;
        }

        Object correct(Object raw) {
            if (raw == null || !valid.test(raw)) return store(defaultValue);
            Object fixed = fix.apply(raw);
            return Objects.equals(fixed, raw) ? raw : fixed;
        }

        Object store(T value) {
            return value;
        }

        @SuppressWarnings("unchecked")
        @Override
        public T get() {
            if (spec == null || spec.config == null) throw new IllegalStateException("Cannot get config value before config is loaded");
            if (cached == null) {
                Object raw = spec.config.get(path);
                cached = raw == null ? defaultValue : (T) read.apply(raw);
            }
            return cached;
        }

        public void set(T value) {
            spec.config.set(path, store(value));
            cached = value;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(Builder builder, List<String> path, boolean defaultValue) {
            super(builder, path, defaultValue, o -> o instanceof Boolean, o -> o, o -> o);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(Builder builder, List<String> path, int defaultValue, int min, int max) {
            super(builder, path, defaultValue, o -> o instanceof Integer || o instanceof Long, o -> ((Number) o).intValue(),
                    o -> (int) Math.max(min, Math.min(max, ((Number) o).longValue())));
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(Builder builder, List<String> path, double defaultValue, double min, double max) {
            super(builder, path, defaultValue, o -> o instanceof Number, o -> ((Number) o).doubleValue(),
                    o -> Math.max(min, Math.min(max, ((Number) o).doubleValue())));
        }
    }

    public static class EnumValue<T extends Enum<T>> extends ConfigValue<T> {
        EnumValue(Builder builder, List<String> path, T defaultValue) {
            // Only exact constant names are accepted; Forge's two-argument defineEnum matches
            // names ignoring case.
            super(builder, path, defaultValue, o -> Arrays.stream(defaultValue.getDeclaringClass().getEnumConstants()).anyMatch(e -> e.name().equals(String.valueOf(o))),
                    o -> Enum.valueOf(defaultValue.getDeclaringClass(), String.valueOf(o)), String::valueOf);
        }

        @Override
        Object store(T value) {
            return value.name();
        }
    }
}
