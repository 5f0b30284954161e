/*
 * Collects named values in a key-sorted map and turns them into a JSON string key or an int hash.
 * Because the map is a TreeMap, insertion order does not matter: add("b", 2) then add("a", 1)
 * yields {"a":1,"b":2}, the same as the reverse order. add returns this, so calls can be chained.
 */
package com.elverel.model.vizql.service.viewer.workbookpayload;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.collect.Maps;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * Generates String keys for caching. Takes add()-able elements, which are
 * arbitrary key-value pairs. The final key output is generated repeatably and
 * deterministically.
 */
public class CacheKeyGenerator<T>
{
  private final Map<String, T> m_map = Maps.newTreeMap();
  private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();

  static
  {
    // The NON_NULL content setting leaves null map values out of the JSON, so adding a key with a
    // null value gives the same key as not adding it.
    OBJECT_MAPPER.setDefaultPropertyInclusion(
        JsonInclude.Value.construct(JsonInclude.Include.ALWAYS, JsonInclude.Include.NON_NULL));
  }

  public CacheKeyGenerator<T> add(final String key, final T value)
  {
    m_map.put(key, value);
    return this;
  }

  public static <K> CacheKeyGenerator<K> newGenerator()
  {
    return new CacheKeyGenerator<K>();
  }

  public String toKey()
  {
    try
    {
      return OBJECT_MAPPER.writeValueAsString(m_map);
    }
    catch (final Exception e)
    {
      // A serialization failure surfaces as an unchecked runtime exception carrying a status info,
      // so callers handle no checked exception.
      throw new TableauRuntimeException(new ServerStatusInfo(
          new TableauErrorCode(2001925322),
          TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN), e);
    }
  }

  public int toHashCode()
  {
    final HashCodeBuilder builder = new HashCodeBuilder(17,37);
    Set<String> keys = new TreeSet<>(m_map.keySet());

    for (String key: keys)
    {
      // Only the values, taken in sorted key order, feed the hash; the key names themselves are
      // not appended.
      builder.append(m_map.get(key));
    }
    return builder.toHashCode();
  }
}
