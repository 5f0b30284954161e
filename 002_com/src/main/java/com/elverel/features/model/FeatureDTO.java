/*
 * Jackson-mapped record of one feature in one universe. It holds an active flag, descriptive and
 * ownership fields, an expiration, a list of treatments, and per-site and per-user string override
 * maps. The public fields carry the JSON property names, so Jackson reads and writes them
 * directly, while most accessors are marked @JsonIgnore so they add no properties of their own.
 * Expiration is the exception: its field and accessors share the name expiration, so the
 * InstantFormatterUtils serializer and deserializer apply to it. toString renders the same JSON
 * through JacksonParsingUtility.
 */
package com.elverel.features.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.google.common.base.Objects;
import com.elverel.features.client.JacksonParsingUtility;
import com.elverel.features.shared.InstantFormatterUtils;

import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FeatureDTO {
  @JsonProperty("isActive") public boolean m_active;
  @JsonProperty("name") public String m_name;
  @JsonProperty("universe") public String m_universe;
  @JsonProperty("creator") public String m_creator;
  @JsonProperty("team") public String m_team;
  @JsonProperty("expiration") public Instant m_expiration;

  @JsonProperty("treatments") public List<TreatmentDTO> m_treatments =
      new ArrayList<>();

  public FeatureDTO() {}

  @JsonIgnore
  public String getName() {
    return m_name;
  }

  @JsonIgnore
  public String getUniverse() {
    // A null universe reads as production here, but equals and hashCode use the raw field, so a
    // feature with a null universe does not equal one whose universe is set to production.
    if (null == m_universe) {
      return "production";
    }
    return m_universe;
  }

  @JsonIgnore
  public void setUniverse(String universe) {
    this.m_universe = universe;
  }

  @JsonIgnore
  public void setName(String featureName) {
    this.m_name = featureName;
  }

  @JsonIgnore
  public String getCreator() {
    return m_creator;
  }

  @JsonIgnore
  public void setCreator(String creator) {
    this.m_creator = creator;
  }

  /**
   * Returns the primitive flag boxed; the setter unboxes its argument, so setActive(null) throws
   * NullPointerException.
   */
  @JsonIgnore
  public Boolean getActive() {
    return m_active;
  }

  @JsonIgnore
  public void setActive(Boolean active) {
    this.m_active = active;
  }

  @JsonIgnore
  public String getOwner() {
    return m_team;
  }

  @JsonIgnore
  public void setOwner(String owner) {
    this.m_team = owner;
  }

  @JsonIgnore
  public Map<String, String> getSiteOverrides() {
    return m_siteOverrides;
  }

  // Replaces the map reference as given; no validation is done here.
  @JsonIgnore
  public void setSiteOverrides(Map<String, String> siteOverrides) {
    this.m_siteOverrides = siteOverrides;
  }

  @JsonIgnore
  public String getDescription() {
    return m_description;
  }

  @JsonIgnore
  public void setDescription(String description) {
    this.m_description = description;
  }

  @JsonSerialize(using = InstantFormatterUtils.InstantSerializer.class)
  public Instant getExpiration() {
    return this.m_expiration;
  }

  @JsonDeserialize(using = InstantFormatterUtils.InstantDeserializer.class)
  public void setExpiration(Instant expiration) {
    this.m_expiration = expiration;
  }

  /**
   * Builds a feature with the given name and a single treatment whose description is
   * defaultTreatmentName; every other field keeps its default, so the universe reads as
   * production.
   */
  public FeatureDTO(String featureName, String defaultTreatmentName) {
    this();
    this.m_name = featureName;

    // default treatment is always just 100% A.
    m_treatments.add(new TreatmentDTO(defaultTreatmentName, "A", 100));
  }

  @Override
  public boolean equals(final Object o) {
    if (this == o) {
      return true;
    }

    if (o == null || getClass() != o.getClass()) {
      return false;
    }

    final FeatureDTO feature = (FeatureDTO) o;

    // Compares every mapped field except m_userOverrides, which hashCode also leaves out, so the
    // two stay consistent.
    return m_active == feature.m_active
        && Objects.equal(m_universe, feature.m_universe)
        && Objects.equal(m_name, feature.getName())
        && Objects.equal(m_description, feature.getDescription())
        && Objects.equal(m_creator, feature.getCreator())
        && Objects.equal(m_team, feature.getOwner())
        && Objects.equal(m_expiration, feature.getExpiration())
        && Objects.equal(m_treatments, feature.m_treatments)
        && Objects.equal(m_siteOverrides, feature.getSiteOverrides());
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(
        m_active,
        m_name,
        m_universe,
        m_description,
        m_creator,
        m_team,
        m_expiration,
        m_treatments,
        m_siteOverrides);
  }

  /**
   * Returns the live list, so changes made through it alter this object's equality and hash.
   */
  public List<TreatmentDTO> getTreatments() {
    return m_treatments;
  }

  /**
   * Stores the given list itself rather than a copy.
   */
  public void setTreatments(ArrayList<TreatmentDTO> treatments) {
    this.m_treatments = treatments;
  }

  @Override
  public String toString() {
    // Falls back to the exception message instead of throwing when serialization fails.
    try {
      return JacksonParsingUtility.stringify(this);
    } catch (JsonProcessingException e) {
      return e.getLocalizedMessage();
    }
  }

  public Map<String, String> getUserOverrides() {
    return m_userOverrides;
  }

  @JsonProperty("siteOverrides") public Map<String, String> m_siteOverrides = new HashMap<>();

  @JsonProperty("userOverrides") public Map<String, String> m_userOverrides = new HashMap<>();

  @JsonProperty("description") public String m_description;
}
