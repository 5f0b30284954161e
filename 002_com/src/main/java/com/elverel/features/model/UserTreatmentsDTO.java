/*
 * Flat map of a user's treatment values, which Jackson writes and reads as top-level JSON
 * properties through the any-getter and any-setter, alongside the _createTime and _hash entries.
 */
package com.elverel.features.model;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.elverel.features.client.JacksonParsingUtility;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds a user's treatment values keyed by feature name.
 */
public class UserTreatmentsDTO {
  private final Map<String, String> m_treatmentValues = new HashMap<>();

  public UserTreatmentsDTO() {
    // Stamps the creation time in epoch milliseconds; a _createTime in deserialized JSON
    // overwrites it.
    m_treatmentValues.put("_createTime", String.valueOf(System.currentTimeMillis()));
  }

  public String getTreatmentString(String featureName) {
    String value = m_treatmentValues.get(featureName);
    return value;
  }

  @JsonAnyGetter
  public Map<String, String> any() {
    return m_treatmentValues;
  }

  @JsonAnySetter
  public void set(String name, String value) {
    m_treatmentValues.put(name, value);
  }

  @Override
  public String toString() {
    try {
      return JacksonParsingUtility.stringify(this);
    } catch (JsonProcessingException e) {
      return e.getLocalizedMessage();
    }
  }

  public Integer getHash() {
    // A missing _hash gives 0; a value that is not an integer throws NumberFormatException.
    final String value = m_treatmentValues.get("_hash");
    if (null == value) {
      return new Integer(0);
    }
    return new Integer(value);
  }

}
