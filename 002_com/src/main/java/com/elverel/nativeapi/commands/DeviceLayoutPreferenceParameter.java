/*
 * Converts device layout preferences between the integer numbers of the worker bootstrap proto
 * enum and the string names used in JSON. Both lookups are built lazily on first use. The
 * int-to-string BiMap holds four entries, and the string-to-int map is its inverse view, so
 * parsing and serializing always agree on the same pairs. Parsing rejects an unknown name with an
 * exception, while serializing falls back to "default" for an unknown number.
 */
package com.elverel.nativeapi.commands;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;
import com.vallalor.vizqlworkerservice.proto.v1.VizqlWorkerBootstrap;
import com.elverel.nativeapi.util.Parameter;

public class DeviceLayoutPreferenceParameter extends Parameter<Integer>
{
  public DeviceLayoutPreferenceParameter(boolean m_defaultIsError)
  {
    super();
    this.m_defaultIsError = m_defaultIsError;
  }
  
  private void initLayoutPreferenceIntToStringLookup()
  {
    // Returns early once the map exists, so later calls neither rebuild nor reset it.
    if (m_layoutPreferenceIntToStringLookup != null)
    {
      return;
    }
    
    // A BiMap refuses a value already bound to another key, so the four names must stay distinct.
    // A preference added here becomes both parseable and serializable.
    m_layoutPreferenceIntToStringLookup = HashBiMap.create();
    m_layoutPreferenceIntToStringLookup.put(VizqlWorkerBootstrap.DeviceLayoutPreference.DEVICE_LAYOUT_PREFERENCE_DESKTOP.getNumber(), "desktop");
    m_layoutPreferenceIntToStringLookup.put(VizqlWorkerBootstrap.DeviceLayoutPreference.DEVICE_LAYOUT_PREFERENCE_TABLET.getNumber(), "tablet");
    m_layoutPreferenceIntToStringLookup.put(VizqlWorkerBootstrap.DeviceLayoutPreference.DEVICE_LAYOUT_PREFERENCE_PHONE.getNumber(), "phone");
    m_layoutPreferenceIntToStringLookup.put(VizqlWorkerBootstrap.DeviceLayoutPreference.DEVICE_LAYOUT_PREFERENCE_PHONE_AUTOGEN.getNumber(), "phoneAutogen");
  }

  private void initLayoutPreferenceStringToIntLookup()
  {
    if (m_layoutPreferenceStringToIntLookup != null)
    {
      return;
    }

    // The forward map is built first because the reverse lookup is only a view of it.
    if (m_layoutPreferenceIntToStringLookup == null)
    {
      initLayoutPreferenceIntToStringLookup();
    }

    // inverse() gives a view backed by the forward map, not a separate copy, so the two directions
    // cannot drift apart.
    m_layoutPreferenceStringToIntLookup = m_layoutPreferenceIntToStringLookup.inverse();
  }

  @Override
  public Integer parsedValue(JsonNode jsonValueNode)
  {
    initLayoutPreferenceStringToIntLookup();
    // Matching is exact and case-sensitive: "tablet" yields the tablet enum number, but "Tablet"
    // or a numeric node such as 1 (text "1") finds no entry and throws below.
    String layoutPreference = jsonValueNode.asText();
    Integer preference = m_layoutPreferenceStringToIntLookup.get(layoutPreference);
    if(preference != null)
    {
      return preference;
    }
    throw new IllegalArgumentException("Unknown DeviceLayoutPreference type:" + layoutPreference);
  }

  public String serializationOf(int layoutPreference)
  {
    initLayoutPreferenceIntToStringLookup();
    String serialization = m_layoutPreferenceIntToStringLookup.get(layoutPreference);
    // Any number outside the four registered enum numbers serializes as "default" instead of null.
    return serialization != null ? serialization : "default";
  }

  private BiMap<Integer, String> m_layoutPreferenceIntToStringLookup;
  private BiMap<String, Integer> m_layoutPreferenceStringToIntLookup;
}
