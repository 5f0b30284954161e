package com.elverel.domain.content.recommendations.workbooks;

import java.util.Collection;

/**
 * General interface for parsed workbooks.
 */
public interface IParsedWorkbook {

  /**
   * Get the dependencies for all worksheets in the workbook.
   *
   * @return a collection of the worksheets that are build from the workbook.
   */
  Collection<IParsedWorksheet> getWorksheets();
}
