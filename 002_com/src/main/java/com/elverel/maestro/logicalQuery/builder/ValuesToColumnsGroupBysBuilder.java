/*
 * Accumulates field names, either as a whole list or one at a time, and builds a
 * ValuesToColumnsGroupBys whose hash covers the class and the list.
 */
package com.elverel.maestro.logicalQuery.builder;

import com.elverel.maestro.logicalQuery.instance.ValuesToColumnsGroupBys;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ValuesToColumnsGroupBysBuilder {
  private List<String> m_field;

  public ValuesToColumnsGroupBysBuilder setField(List<String> field) {
    this.m_field = field;
    return this;
  }

  public ValuesToColumnsGroupBysBuilder addField(String field) {
    if (m_field == null) {
      // The list is created lazily, so addField after setField appends to the caller's own list.
      m_field = new ArrayList<String>(); }
    m_field.add(field);
    return this;
  }


  public ValuesToColumnsGroupBys build() {
    int hashCode = Objects.hash(ValuesToColumnsGroupBys.class, m_field);
    return new ValuesToColumnsGroupBys(hashCode, m_field);
  }
}
