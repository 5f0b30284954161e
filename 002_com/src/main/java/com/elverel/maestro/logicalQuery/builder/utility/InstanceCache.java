package com.elverel.maestro.logicalQuery.builder.utility;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Interns built instances: an instance equal to one still in use is replaced by that one.
 */
public final class InstanceCache {
  private static final Map<Object, WeakReference<Object>> CACHE = new WeakHashMap<>();

  private InstanceCache() {
  }

  @SuppressWarnings("unchecked")
  public static <T> T get(T instance) {
    synchronized (CACHE) {
      WeakReference<Object> ref = CACHE.get(instance);
      Object cached = ref == null ? null : ref.get();
      if (cached != null) {
        // equal instances are of the same class
        return (T) cached;
      }
      CACHE.put(instance, new WeakReference<Object>(instance));
      return instance;
    }
  }
}
