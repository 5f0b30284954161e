package com.elverel.domain.content.recommendations.workbooks;

/**
 * General interface for workbook dashboard parsers.
 */
public interface IDashboardParser {

  /**
   * Returns the parsed <dashboard> element.
   * @return Parsed dashboard.
   */
  public IParsedDashboard getParsedDashboard();
}
