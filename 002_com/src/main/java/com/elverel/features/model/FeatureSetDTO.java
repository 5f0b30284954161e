/*
 * Groups the per-universe variants of one named feature, keyed by universe, with an active flag,
 * tags, a segmentBySite flag, a comment and audit fields. setFeatures rebuilds that map from a
 * collection, relying on FeatureDTO.getUniverse for the keys. The two timestamps are hidden on
 * their fields and serialized through annotated accessors using the InstantFormatterUtils
 * converters. equals and hashCode cover the same seven fields and leave out m_lastModified and
 * m_lastModifiedBy, so audit changes alone do not change equality.
 */
package com.elverel.features.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.elverel.features.client.JacksonParsingUtility;
import com.elverel.features.shared.InstantFormatterUtils;

import java.time.Instant;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * Container for a named feature, holding its variants keyed by universe name.
 */
public class FeatureSetDTO {
  @JsonProperty("isActive") public boolean m_active = false;
  @JsonProperty("name") public String m_name;
  @JsonProperty("tags") public List<String> m_tags;
  @JsonProperty("segmentBySite") public boolean m_segmentBySite = false;

  @JsonProperty("features")
  public Map<String, FeatureDTO> m_features = new HashMap<String, FeatureDTO>();

  /**
   * Private, but the annotation still lets Jackson map it; the getComment and setComment accessors
   * share its property name.
   */
  @JsonProperty("comment")
  private String m_comment;

  @JsonProperty("lastModifiedBy")
  private String m_lastModifiedBy;

  // Serialized through the annotated accessors rather than the fields.
  @JsonIgnore public Instant m_lastModified;
  @JsonIgnore public Instant m_validUntil;

  public FeatureSetDTO() {
  }

  /**
   * Replace the features with a new map keyed by universe name. NOTE: this method also updates the
   * name property to be the name of the last item in the collection.
   *
   * @param features the collection of features in the collection.
   */
  @JsonIgnore
  public void setFeatures(Collection<FeatureDTO> features) {
    // A fresh map is made on each call, so earlier entries are dropped. A feature with a null
    // universe is stored under production, and a later feature with the same universe replaces an
    // earlier one. For universes null and staging the keys are production and staging; an empty
    // collection leaves the map empty and the name unchanged.
    this.m_features = new HashMap<>();
    for (FeatureDTO feature : features) {
      this.m_name = feature.getName();
      m_features.put(feature.getUniverse(), feature);
    }
  }

  @JsonIgnore
  public void setName(String featureName) {
    this.m_name = featureName;
  }

  @JsonIgnore
  public Map<String, FeatureDTO> getFeatures() {
    // Returns the live map rather than a copy.
    return m_features;
  }

  @JsonSerialize(using = InstantFormatterUtils.InstantSerializer.class)
  public Instant getLastModified() {
    return this.m_lastModified;
  }

  @JsonDeserialize(using = InstantFormatterUtils.InstantDeserializer.class)
  public void setLastModified(Instant lastModified) {
    this.m_lastModified = lastModified;
  }

  @JsonSerialize(using = InstantFormatterUtils.InstantSerializer.class)
  public Instant getValidUntil() {
    return this.m_validUntil;
  }

  @JsonDeserialize(using = InstantFormatterUtils.InstantDeserializer.class)
  public void setValidUntil(Instant lastModified) {
    this.m_validUntil = lastModified;
  }

  @JsonIgnore
  public String getName() {
    return m_name;
  }

  @Override
  public String toString() {
    try {
      // Returns the exception message rather than throwing when serialization fails.
      return JacksonParsingUtility.stringify(this);
    } catch (JsonProcessingException e) {
      return e.getLocalizedMessage();
    }
  }

  public String getComment() {
    return m_comment;
  }

  public void setComment(String comment) {
    this.m_comment = comment;
  }

  public String getLastModifiedBy() {
    return m_lastModifiedBy;
  }

  public void setLastModifiedBy(String lastModifiedBy) {
    this.m_lastModifiedBy = lastModifiedBy;
  }

  @Override
  public int hashCode() {
    // Hashes the fields that equals compares, so equal sets hash alike.
    return new HashCodeBuilder()
        .append(m_active)
        .append(m_active)
        .append(m_name)
        .append(m_tags)
        .append(m_segmentBySite)
        .append(m_validUntil)
        .append(m_features)
        .append(m_comment)
        .hashCode();
  }

  @Override
  public boolean equals(final Object obj) {
    if (obj == null) {
      return false;
    }
    if (obj == this) {
      return true;
    }
    if (obj.getClass() != getClass()) {
      return false;
    }
    final FeatureSetDTO other = (FeatureSetDTO) obj;
    // Feature maps compare entry by entry through FeatureDTO.equals.
    return new EqualsBuilder()
        .append(m_active, other.m_active)
        .append(m_name, other.m_name)
        .append(m_tags, other.m_tags)
        .append(m_segmentBySite, other.m_segmentBySite)
        .append(m_validUntil, other.m_validUntil)
        .append(m_features, other.m_features)
        .append(m_comment, other.m_comment)
        .isEquals();
  }
}
