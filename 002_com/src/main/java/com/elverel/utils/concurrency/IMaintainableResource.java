package com.elverel.utils.concurrency;

import java.util.function.Function;

/**
 * A shared resource that callers use and that can be replaced while the program runs.
 *
 * @param <T> the resource; null until the first update
 */
public interface IMaintainableResource<T> {

    /**
     * Applies the function to the current resource and returns its result.
     */
    <R> R useResource(Function<T, R> user);

    /**
     * Replaces the resource with what the function makes of the current one (null the first time).
     */
    void updateResource(Function<T, T> updater);

    /**
     * Whether a resource has been set, i.e. an update has made a non-null one.
     */
    default boolean hasResource() {
        return useResource(resource -> resource != null);
    }
}
