/*
 * Two function-call result shapes, each paired with the lowercase string that fromValue maps back
 * to the constant.
 */
package com.elverel.maestro.logicalQuery.instance;

/**
 * The shape of a function call's result.
 */
public enum ShapeEnum {
  SCALAR("scalar"),
  AGGREGATE("aggregate");

  private final String m_value;

  ShapeEnum(String value) {
    m_value = value;
  }

  public String value() {
    return m_value;
  }

  /**
   * Matching is exact and case-sensitive, so "Scalar" or null throws.
   */
  public static ShapeEnum fromValue(String value) {
    for (ShapeEnum shape : values()) {
      if (shape.m_value.equals(value)) {
        return shape;
      }
    }
    throw new IllegalArgumentException(value);
  }
}
