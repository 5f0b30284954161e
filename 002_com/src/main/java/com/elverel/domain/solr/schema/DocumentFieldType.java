/*
 * Kinds of value a DocumentFieldProperty records for its field.
 */
package com.elverel.domain.solr.schema;

public enum DocumentFieldType {
  String,
  Integer,
  Date,
  Boolean;
}
