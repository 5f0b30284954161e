/*
 * Describes notification content as typed key-value maps, with one map per value kind for single
 * values and one for lists. It adds lookups that fetch a single key from the map of the requested
 * kind. The immutable UserNotificationContent type built from this definition holds the maps.
 */
package com.elverel.domain.usernotifications.models;

import com.elverel.domain.usernotifications.internals.ImmutablesStyle;

import java.time.Instant;
import java.util.List;
import java.util.Map;

import org.immutables.value.Value;

@Value.Immutable
@ImmutablesStyle
abstract class UserNotificationContentDefn {
  abstract Map<String, Integer> getIntFields();

  abstract Map<String, Long> getLongFields();

  abstract Map<String, Double> getDoubleFields();

  abstract Map<String, Boolean> getBooleanFields();

  abstract Map<String, String> getStringFields();

  abstract Map<String, TableauEntity> getTableauEntityFields();

  abstract Map<String, Instant> getInstantFields();

  abstract Map<String, List<Integer>> getIntLists();

  abstract Map<String, List<Long>> getLongLists();

  abstract Map<String, List<Double>> getDoubleLists();

  abstract Map<String, List<String>> getStringLists();

  abstract Map<String, List<TableauEntity>> getTableauEntityLists();

  /**
   * Each lookup reads only its own map, so a key stored as a Long is not found by getInt. An
   * absent key yields null, not an exception or an empty list.
   */
  public Integer getInt(String key) {
    return getIntFields().get(key);
  }

  public List<Integer> getInts(String key) {
    return getIntLists().get(key);
  }

  public Long getLong(String key) {
    return getLongFields().get(key);
  }

  public List<Long> getLongs(String key) {
    return getLongLists().get(key);
  }

  public Double getDouble(String key) {
    return getDoubleFields().get(key);
  }

  public List<Double> getDoubles(String key) {
    return getDoubleLists().get(key);
  }

  public Boolean getBoolean(String key) {
    return getBooleanFields().get(key);
  }

  public String getString(String key) {
    return getStringFields().get(key);
  }

  public List<String> getStrings(String key) {
    return getStringLists().get(key);
  }

  public TableauEntity getTableauEntity(String key) {
    return getTableauEntityFields().get(key);
  }

  public List<TableauEntity> getTableauEntities(String key) {
    return getTableauEntityLists().get(key);
  }

  public Instant getInstant(String key) {
    return getInstantFields().get(key);
  }

  /**
   * Prints only the hash code, so no field value appears in the result, and two contents with
   * equal hash codes print identically.
   */
  @Override
  public String toString() {
    return "UserNotificationContent{hashCode:" + hashCode() + "}";
  }
}
