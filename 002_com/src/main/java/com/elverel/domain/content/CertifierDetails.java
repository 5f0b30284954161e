/*
 * Holds one certifier's display name; equality and hash code depend only on that name, and
 * Objects.equals and Objects.hash keep both null-safe, so two instances whose names are both null
 * are equal.
 */
package com.elverel.domain.content;

import java.util.Objects;

public class CertifierDetails {
  private String m_displayName;

  public CertifierDetails(){}

  public CertifierDetails(String displayName) {
    m_displayName = displayName;
  }

  public String getDisplayName() { return m_displayName; }
  public void setDisplayName(String displayName) { this.m_displayName = displayName; }

  @Override
  public boolean equals(final Object o) {
    if (this == o) return true;
    if (!(o instanceof CertifierDetails)) return false;

    final CertifierDetails that = (CertifierDetails) o;

    return Objects.equals(m_displayName, that.m_displayName);
  }

  @Override
  public int hashCode() {
    return Objects.hash(m_displayName);
  }
}
