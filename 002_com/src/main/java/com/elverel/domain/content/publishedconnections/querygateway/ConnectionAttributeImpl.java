/*
 * Immutable name/value pair for one connection attribute, flagged as secure or not, and built only
 * through the nested Builder. The constructor rejects a missing name or value. Both toString and
 * cloneWithSecureAttributeRedacted replace a secure value with a fixed marker, so the real value
 * of a secure attribute is returned only by getAttributeValue. Equality covers the name, the value
 * and the flag, while ordering uses the name alone.
 */
package com.elverel.domain.content.publishedconnections.querygateway;

import com.google.common.base.Preconditions;

import java.util.Objects;

public final class ConnectionAttributeImpl
    implements
        IConnectionAttribute,
        Comparable<ConnectionAttributeImpl> {
  private static final String REDACTED_VALUE = "<<REDACTED>>";

  private final String m_name;
  private final String m_value;
  private final boolean m_hasSecureValue;

  /**
   * Throws NullPointerException if the builder's name or value was never set; the secure flag
   * defaults to false when it was not set.
   */
  private ConnectionAttributeImpl(Builder builder) {
    m_name = Preconditions.checkNotNull(builder.m_name);
    m_value = Preconditions.checkNotNull(builder.m_value);
    m_hasSecureValue = builder.m_hasSecureValue;
  }

  public static Builder newBuilder() {
    return new Builder();
  }

  @Override
  public String getAttributeName() {
    return m_name;
  }

  @Override
  public String getAttributeValue() {
    return m_value;
  }

  @Override
  public boolean isSecure() {
    return m_hasSecureValue;
  }

  @Override
  public IConnectionAttribute cloneWithSecureAttributeRedacted() {
    // The copy keeps the name and the flag, and only a secure attribute's value becomes the
    // marker: password=p with the flag set becomes password=<<REDACTED>>, while host=h without the
    // flag is copied unchanged.
    return newBuilder().cloneWithSecureValueRedacted(this).build();
  }

  @Override
  public String toString() {
    return String.format("%s=%s", m_name, m_hasSecureValue ? REDACTED_VALUE : m_value);
  }

  @Override
  public int compareTo(ConnectionAttributeImpl o) {
    // Only names are compared, so two attributes with the same name but different values or flags
    // compare as 0 here while equals returns false.
    return m_name.compareTo(o.m_name);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    ConnectionAttributeImpl that = (ConnectionAttributeImpl) o;
    return m_hasSecureValue == that.m_hasSecureValue &&
        m_name.equals(that.m_name) &&
        m_value.equals(that.m_value);
  }

  @Override
  public int hashCode() {
    return Objects.hash(m_name, m_value, m_hasSecureValue);
  }

  public static final class Builder {
    private String m_name;
    private String m_value;
    private boolean m_hasSecureValue;

    private Builder() {}

    public Builder setName(String val) {
      m_name = val;
      return this;
    }

    public Builder setValue(String val) {
      m_value = val;
      return this;
    }

    public Builder setHasSecureValue(boolean val) {
      m_hasSecureValue = val;
      return this;
    }

    /**
     * Fills the builder from an existing attribute, so build() can follow directly; a later setter
     * call still overrides these values.
     */
    public Builder cloneWithSecureValueRedacted(ConnectionAttributeImpl other) {
      m_name = other.m_name;
      m_hasSecureValue = other.m_hasSecureValue;
      m_value = m_hasSecureValue ? REDACTED_VALUE : other.m_value;
      return this;
    }

    public ConnectionAttributeImpl build() {
      return new ConnectionAttributeImpl(this);
    }
  }
}
