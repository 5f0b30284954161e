package com.elverel.domain.content.recommendations.workbooks;

import java.util.Collection;

/**
 * General interface for parsed workbook worksheets.
 */
public interface IParsedWorksheet {

  /**
   * Get the worksheet's name.
   * @return the worksheet's name.
   */
  String getName();

  /**
   * Get the datasource objects the worksheet depend on.
   *
   * @return a collection of objects that represent the parsed datasource object the worksheet dependes on.
   */
  Collection<IParsedWorksheetDatasource> getDatasourceDependencies();
}
