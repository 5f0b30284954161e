package com.elverel.domain.broadcast.vizhub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

/**
 * Utility methods for parsing JSON objects to and from maps/lists.
 */
class VizhubJsonUtils {

  /**
   * Deserializes content using the given map from a JSON content: keys correspond to the attribute
   * names in the string. Key types are string, value types may vary
   */
  public static Map<String, Object> getMapFromJsonString(String content) {
    Gson gson = newGson();
    // Any valid string passes through unchanged. An unpaired surrogate is replaced by '?'.
    content = getUtf8JsonString(content);

    Type type = new TypeToken<Map<String, Object>>() {}.getType();
    // An empty string returns null. Numbers become Double and nested objects become maps.
    return gson.fromJson(content, type);
  }

  private static Gson newGson() {
    // serializeNulls makes output write null map values as JSON null instead of dropping the key.
    // It has no effect on parsing.
    return new GsonBuilder().serializeNulls().create();
  }

  /**
   * Deserializes content using the given list from a JSON content: List entries correspond to the
   * array items in the string. Entry types may vary
   */
  static List<Map<String, Object>> getListFromJsonString(String content) {
    Type type = new TypeToken<List<Map<String, Object>>>() {}.getType();
    return getListFromJsonString(content, type);
  }

  /**
   * Deserializes content using the given list from a JSON content: List entries correspond to the
   * array items in the string. Entry types may vary
   */
  static <T> List<T> getListFromJsonString(String content, Type type) {
    Gson gson = newGson();
    content = getUtf8JsonString(content);

    // Same rules as the map overload: empty input returns null and numbers become Double.
    return gson.fromJson(content, type);
  }

  /** Round-trips the content through its UTF-8 encoding. */
  private static String getUtf8JsonString(String content) {
    byte[] contentBytes = content.getBytes(StandardCharsets.UTF_8);
    return new String(contentBytes, StandardCharsets.UTF_8);
  }

  static String getJsonStringFromMap(Map<String, ? extends Object> map) {
    Gson gson = newGson();
    return gson.toJson(map);
  }

  static String getJsonStringFromList(List<?> list) {
    Gson gson = newGson();
    return gson.toJson(list);
  }

}
