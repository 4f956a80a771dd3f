// Stand-in for Forge 1.20.1 (net.minecraftforge.common.util.LazyOptional): not Forge's code.
package net.minecraftforge.common.util;

import java.util.Optional;

public class LazyOptional<T> {
    private static final LazyOptional<Void> EMPTY = new LazyOptional<>(null);
    private final NonNullSupplier<T> supplier;
    private T resolved;

    private LazyOptional(NonNullSupplier<T> supplier) {
        this.supplier = supplier;
    }

    public static <T> LazyOptional<T> of(NonNullSupplier<T> supplier) {
        return supplier == null ? empty() : new LazyOptional<>(supplier);
    }

    @SuppressWarnings("unchecked")
    public static <T> LazyOptional<T> empty() {
        return (LazyOptional<T>) EMPTY;
    }

    @SuppressWarnings("unchecked")
    public <X> LazyOptional<X> cast() {
        return (LazyOptional<X>) this;
    }

    /**
     * Resolves without any lock; Forge resolves under a lock, so concurrent callers share a single
     * supplier call.
     */
    private T value() {
        if (!isPresent()) return null;
        if (resolved == null) {
            resolved = supplier.get();
            if (resolved == null) throw new IllegalStateException("Supplier should not return null value");
        }
        return resolved;
    }

    /**
     * Stays true for good once non-empty; Forge's also turns false after the optional is
     * invalidated.
     */
    public boolean isPresent() {
        return supplier != null;
    }

    public void ifPresent(NonNullConsumer<? super T> consumer) {
        T v = value();
        if (v != null) consumer.accept(v);
    }

    public <U> LazyOptional<U> map(NonNullFunction<? super T, ? extends U> mapper) {
        return isPresent() ? of(() -> mapper.apply(value())) : empty();
    }

    public T orElse(T other) {
        T v = value();
        return v != null ? v : other;
    }

    public <X extends Throwable> T orElseThrow(NonNullSupplier<? extends X> exceptionSupplier) throws X {
        T v = value();
        if (v != null) return v;
        throw exceptionSupplier.get();
    }

    public Optional<T> resolve() {
        return isPresent() ? Optional.of(value()) : Optional.empty();
    }
}
