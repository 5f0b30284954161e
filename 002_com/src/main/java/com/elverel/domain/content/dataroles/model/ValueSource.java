/*
 * Holds a datasource id and a field name in public final fields, set once by the constructor
 * without null checks.
 */
package com.elverel.domain.content.dataroles.model;

public class ValueSource {

  public final Integer datasourceId;
  public final String fieldName;

  public ValueSource(Integer datasourceId, String fieldName) {
    this.datasourceId = datasourceId;
    this.fieldName = fieldName;
  }
}
