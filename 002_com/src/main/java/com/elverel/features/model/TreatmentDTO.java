/*
 * One treatment of a feature: a description, the value a user receives, a non-negative percentage
 * and a control flag. The public fields carry the JSON names, and the @JsonIgnore accessors add no
 * properties. The four-argument constructor and setPercentage reject negative percentages with
 * IllegalArgumentException through Preconditions; no upper bound is checked. Treatments order by
 * value alone, while equals and hashCode use all four fields.
 */
package com.elverel.features.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.google.common.base.Preconditions;
import com.elverel.features.client.JacksonParsingUtility;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class TreatmentDTO implements Comparable<TreatmentDTO> {
  @JsonProperty("description") public String m_description;

  @JsonProperty("value") public String m_value;

  @JsonProperty("percentage") public int m_percentage;

  @JsonProperty("isControl") public boolean m_control;

  /**
   * Runs no check and leaves value and description null, percentage 0 and control false.
   */
  public TreatmentDTO() {

  }

  public TreatmentDTO(String description, String value, int percentage) {
    // Delegates with isControl false, so the same negative-percentage check applies.
    this(description, value, percentage, false);
  }

  public TreatmentDTO(String description, String value, int percentage, boolean isControl) {
    //percentage must be >= 0
    Preconditions.checkArgument(percentage >= 0, "Percentage must be >= 0");
    this.m_description = description;
    this.m_value = value;
    this.m_percentage = percentage;
    this.m_control = isControl;
  }

  @JsonIgnore
  public boolean getControl() {
    return this.m_control;
  }

  @JsonIgnore
  public void setControl(boolean isControl) {
    this.m_control = isControl;
  }

  @JsonIgnore
  public String getDescription() {
    return this.m_description;
  }

  @JsonIgnore
  public void setDescription(String description) {
    this.m_description = description;
  }

  @JsonIgnore
  public String getValue() {
    return this.m_value;
  }

  @JsonIgnore
  public void setValue(String value) {
    this.m_value = value;
  }

  @JsonIgnore
  public int getPercentage() {
    return this.m_percentage;
  }

  @JsonIgnore
  public void setPercentage(int percentage) {
    Preconditions.checkArgument(percentage >= 0, "Percentage must be >= 0.");
    this.m_percentage = percentage;
  }

  @Override
  public boolean equals(final Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    final TreatmentDTO treatment = (TreatmentDTO) o;
    return new EqualsBuilder().append(m_description, treatment.m_description)
						      .append(m_value, treatment.m_value)
						      .append(m_percentage, treatment.m_percentage)
						      .append(m_control, treatment.m_control)
						      .isEquals();
  }

  @Override
  public int hashCode() {
    return new HashCodeBuilder().append(m_description)
                                .append(m_value)
                                .append(m_percentage)
                                .append(m_control)
                                .hashCode();
  }

  @Override
  public int compareTo(final TreatmentDTO o) {
    // Orders by value with nulls after all non-null values, so values B, null and A sort as A, B,
    // null. Only the sign of the result is meaningful, since the null cases return
    // Integer.MAX_VALUE or MIN_VALUE. This returns 0 for treatments with the same value that
    // equals may still tell apart.
    if (m_value == null && o.m_value == null) {
      return 0;
    } else if (m_value == null) {
      return Integer.MAX_VALUE;
    } else if (o.m_value == null) {
      return Integer.MIN_VALUE;
    }

    return m_value.compareTo(o.m_value);
  }


  @Override
  public String toString() {
    try {
      // Returns the exception message instead of throwing when serialization fails.
      return JacksonParsingUtility.stringify(this);
    } catch (JsonProcessingException e) {
      return e.getLocalizedMessage();
    }
  }

}
