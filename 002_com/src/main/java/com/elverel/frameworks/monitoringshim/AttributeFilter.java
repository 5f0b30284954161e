package com.elverel.frameworks.monitoringshim;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * Wrapper for IMonitoringShim that filters attributes by key using supplied predicates.
 * <p>
 * Filters exclude an attribute when they return false.
 */
public class AttributeFilter implements IMonitoringShim {
  /**
   * Both references are kept exactly as passed, so later changes the caller makes to the filter
   * list change which keys pass.
   */
  private IMonitoringShim m_shim;
  private List<Predicate<String>> m_filters;

  /**
   * Construct an AttributeFilter
   *
   * @param shim The shim to pass filtered attributes to
   * @param filters The filters to apply.Expcludes attributes when any filter returns false
   */
  public AttributeFilter(IMonitoringShim shim, List<Predicate<String>> filters) {
    if (shim == null) {
      throw new NullPointerException("Supplied shim must not be null");
    }
    if (filters == null) {
      throw new NullPointerException("Supplied list of filters must not be null");
    }
    m_shim = shim;
    m_filters = filters;
  }

  @Override
  public void updateName(String name) {
    // Names and exceptions are passed on unfiltered; only attribute keys go through the filters.
    m_shim.updateName(name);
  }

  @Override
  public void setAttribute(String key, String value) {
    if (shouldAllow(key)) {
      m_shim.setAttribute(key, value);
    }
  }

  @Override
  public void setAttribute(String key, long value) {
    if (shouldAllow(key)) {
      m_shim.setAttribute(key, value);
    }
  }

  @Override
  public void setAttribute(String key, double value) {
    if (shouldAllow(key)) {
      m_shim.setAttribute(key, value);
    }
  }

  @Override
  public void setAttribute(String key, boolean value) {
    if (shouldAllow(key)) {
      m_shim.setAttribute(key, value);
    }
  }

  @Override
  public void setAttributes(Map<String, Object> map) {
    // The delegate always receives a map here, never null, because filterMap turns null into an
    // empty map.
    m_shim.setAttributes(filterMap(map));
  }

  @Override
  public void recordException(Throwable throwable) {
    m_shim.recordException(throwable);
  }

  @Override
  public void recordException(Throwable throwable, Map<String, Object> map) {
    m_shim.recordException(throwable, filterMap(map));
  }

  @Override
  public void addEvent(String name, Map<String, Object> map) {
    m_shim.addEvent(name, filterMap(map));
  }

  /**
   * Check whether an attribute should be allowed by applying all stored filters.
   *
   * @param key The key of the attribute to check
   * @return a boolean representing whether the attribute should be allowed
   */
  private boolean shouldAllow(String key) {
    // A null key never passes, so null-keyed map entries and null-key setAttribute calls are
    // dropped.
    if (key == null) {
      return false;
    }
    // Every filter must accept the key, and the loop stops at the first rejection, so later
    // filters are not called. An empty filter list allows every non-null key.
    for (Predicate<String> filter : m_filters) {
      if (!filter.test(key)) {
        return false;
      }
    }
    return true;
  }

  /**
   * Create a copy of a map, excluding keys as determined by applying all stored filters.
   *
   * @param map The map to filter.
   *
   * @return The copied map with filtered keys removed.
   */
  private Map<String, Object> filterMap(Map<String, Object> map) {
    // A new map is always returned and the caller's map is never changed. Entry order is not
    // preserved.
    Map<String, Object> results = new HashMap<>();
    if (map == null) {
      return results;
    }
    for (Map.Entry<String, Object> entry : map.entrySet()) {
      if (shouldAllow(entry.getKey())) {
        results.put(entry.getKey(), entry.getValue());
      }
    }

    return results;
  }
}
