/*
 * Holds one connection attribute: a name, a value and a flag marking the value as secured.
 * Instances are built through newBuilder(), whose setters store values without checks and whose
 * build() passes the builder to the package-private constructor. Equality and hashing use all
 * three fields, while toString hides a secured value.
 */
package com.elverel.domain.content.publishedconnections;

import java.util.Objects;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

public class ConnectionAttributeParams {

  private static final String REDACTED_VALUE = "[REDACTED]";
  private final String m_value;
  private final String m_name;
  private final boolean m_secured;

  public static Builder newBuilder() {
    return new Builder();
  }

  /**
   * Package accessible constructor.
   */
  ConnectionAttributeParams(Builder builder) {
    // No field is checked, so name and value are null when their setters were skipped.
    this.m_value = builder.m_value;
    this.m_name = builder.m_name;
    this.m_secured = builder.m_secured;
  }

  public String getName() {
    return m_name;
  }

  public String getValue() {
    return m_value;
  }

  public boolean isSecured() {
    return m_secured;
  }

  @Override
  public String toString() {
    // When secured, the value is printed as [REDACTED], so logging the object does not expose it;
    // name and flag are always shown.
    return new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE)
        .append("value", m_secured ? REDACTED_VALUE : m_value)
        .append("name", m_name).append("secured", m_secured).toString();
  }

  @Override
  public boolean equals(Object obj) {
    if (obj == this) {
      return true;
    }

    if (!(obj instanceof ConnectionAttributeParams)) {
      return false;
    }

    ConnectionAttributeParams attr = (ConnectionAttributeParams) obj;
    return m_name.equals(attr.getName())
        && m_value.equals(attr.getValue())
        && m_secured == attr.isSecured();
  }

  @Override
  public int hashCode() {
    // Hashes the same three fields that equals compares, so equal objects get equal hash codes.
    return Objects.hash(m_value, m_name, m_secured);
  }

  public static final class Builder {

    private String m_value;
    private String m_name;
    private boolean m_secured;

    /**
     * Private constructor to prevent external instantiation; use
     * {@link ConnectionAttributeParams#newBuilder()} instead.
     */
    private Builder() {
    }

    public Builder withName(String val) {
      m_name = val;
      return this;
    }

    public Builder withValue(String val) {
      m_value = val;
      return this;
    }

    public Builder withSecured(boolean val) {
      m_secured = val;
      return this;
    }

    public ConnectionAttributeParams build() {
      return new ConnectionAttributeParams(this);
    }
  }
}
