/*
 * Identifies what a metric hangs off: a view or customized view by id, or a MISSING marker with id
 * 0. The factory methods pick the type, and equality and hashing use both type and id.
 */
package com.elverel.domain.content.metrics;

import java.util.Objects;

public final class MetricParent {
  public enum Type {
    VIEW,
    CUSTOMIZED_VIEW,
    MISSING;
  }

  public static MetricParent view(int id) {
    return new MetricParent(Type.VIEW, id);
  }

  public static MetricParent customizedView(int id) {
    return new MetricParent(Type.CUSTOMIZED_VIEW, id);
  }

  public static MetricParent missing() {
    return new MetricParent(Type.MISSING, 0);
  }

  public MetricParent(Type type, int id) {
    m_type = type;
    m_id = id;
  }

  public Type getType() {
    return m_type;
  }

  public int getId() {
    return m_id;
  }

  @Override
  public int hashCode() {
    return Objects.hash(m_type, m_id);
  }

  /**
   * Uses getClass rather than instanceof, and needs both type and id to match, so view(5) and
   * customizedView(5) are unequal.
   */
  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }

    if (obj == null || getClass() != obj.getClass()) {
      return false;
    }

    MetricParent other = (MetricParent)obj;
    return m_id == other.m_id && m_type == other.m_type;
  }

  @Override
  public String toString() {
    return getType() + " " + getId();
  }

  private Type m_type;
  private int m_id;
}
