/*
 * Stores, for each resource type, the set of field names to include; the fields resolver fills it
 * and then validates it. A set is created the first time a field is added for a resource, and
 * containsResource only checks for a key, so it is true even when the set is empty.
 */
package com.elverel.api.rest.util;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * A convenience wrapper around a Map<RestApiResourceType, Set<String>
 * to simplify usage
 *
 */
public class RestApiFieldsList {

  private Map<RestApiResourceType, Set<String>> m_resourceFieldsMap;

  public RestApiFieldsList() {
    m_resourceFieldsMap = new HashMap<RestApiResourceType, Set<String>>();
  }

  /**
   * Copies every set into a new HashSet, so later adds do not change the caller's map; a null set
   * in the source map throws.
   */
  public RestApiFieldsList(final Map<RestApiResourceType, Set<String>> resourceFieldsMap) {
    m_resourceFieldsMap = new HashMap<RestApiResourceType, Set<String>>();
    Set<String> fieldsCopy;

    for (final RestApiResourceType resourceType : resourceFieldsMap.keySet()) {
      fieldsCopy = new HashSet<String>(resourceFieldsMap.get(resourceType));
      m_resourceFieldsMap.put(resourceType, fieldsCopy);
    }
  }

  /**
   * Returns null, not an empty set, for a resource that was never added.
   */
  public Set<String> getFieldsForResource(final RestApiResourceType resourceType) {
    return m_resourceFieldsMap.get(resourceType);
  }

  /**
   * Duplicates merge in the set; a null fields argument throws from addAll, after the empty entry
   * has already been created.
   */
  public void addFieldsForResource(final RestApiResourceType resourceType, final Set<String> fields) {
    if (!m_resourceFieldsMap.containsKey(resourceType)) {
      final Set<String> emptyFieldsSet = new HashSet<String>();
      m_resourceFieldsMap.put(resourceType, emptyFieldsSet);
    }

    m_resourceFieldsMap.get(resourceType).addAll(fields);
  }

  public void addFieldForResource(final RestApiResourceType resourceType, final String field) {
    if (!m_resourceFieldsMap.containsKey(resourceType)) {
      final Set<String> emptyFieldsSet = new HashSet<String>();
      m_resourceFieldsMap.put(resourceType, emptyFieldsSet);
    }

    m_resourceFieldsMap.get(resourceType).add(field);
  }

  public boolean containsResource(final RestApiResourceType resourceType) {
    return m_resourceFieldsMap.containsKey(resourceType);
  }
}
