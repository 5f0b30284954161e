package com.elverel.domain.content.recommendations.workbooks;

import com.elverel.domain.content.recommendations.datasources.IParsedField;

import java.util.Collection;

/**
 * General interface for parsed worksheet datasource.
 */
public interface IParsedWorksheetDatasource {

  /**
   * Get the datasource's name.
   * @return the datasource's name.
   */
  String getName();

  /**
   * Get the fields referenced by the datasource.
   * @return a collection of fields referenced by datasource.
   */
  Collection<IParsedField> getFields();
}
