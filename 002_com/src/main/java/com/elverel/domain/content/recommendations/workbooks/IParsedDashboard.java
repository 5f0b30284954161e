package com.elverel.domain.content.recommendations.workbooks;

/**
 * General interface for parsed workbook dashboards.
 */
public interface IParsedDashboard {

  /**
   * Get the dashboard's name.
   *
   * @return the dashboard's name.
   */
  String getName();
}
