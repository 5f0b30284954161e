package com.elverel.recommendations.datamonitoring.db;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Utility for JSON serialization of maps.
 */
public final class MapSerializer {

  private MapSerializer() {}

  /**
   * Serializes the map to a JSON string with its keys sorted, so equal maps yield equal strings.
   */
  public static String serializeMap(Map<String, Object> map) throws JsonProcessingException {
    // TreeMap orders keys in natural String order, which makes the JSON text deterministic. A null
    // key would throw NullPointerException here.
    SortedMap<String, Object> sortedMap = new TreeMap<String, Object>(map);
    ObjectMapper objectMapper = new ObjectMapper();
    return objectMapper.writeValueAsString(sortedMap);
  }
}
