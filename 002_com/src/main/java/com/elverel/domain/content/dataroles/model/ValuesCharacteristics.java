/*
 * Holds one text pattern in a public final field, set once at construction.
 */
package com.elverel.domain.content.dataroles.model;

public class ValuesCharacteristics {

  public final TextPattern pattern;

  public ValuesCharacteristics(TextPattern pattern) {
    this.pattern = pattern;
  }
}
