package com.elverel.domain.content.recommendations.workbooks;

import com.elverel.domain.content.recommendations.datasources.IDatasourceParser;

import java.util.Collection;

/**
 * General interface for workbook parsers.
 */
public interface IWorkbookParser  {

  /**
   * Returns the dependencies for all worksheets in the workbook.
   * Preferred over parseWorkbook().
   *
   * @return a collection of the worksheets that are build from given workbook.
   */
  IParsedWorkbook getParsedWorkbook();

  /**
   * Parses and returns the dependencies for all worksheets in the workbook.
   * This is legacy. Use getParsedWorkbook above whenever possible.
   *
   * @return a collection of the worksheets that are build from given workbook.
   */
  @Deprecated
  IParsedWorkbook parseWorkbook();

  /**
   * Returns all of the datasource parsers in this workbook.
   *
   * @return a collection datasource parsers.
   */
  Collection<IDatasourceParser> getDatasourceParsers();
}
