package com.elverel.model.vizql.service.session.materializedview;

import com.elverel.domain.content.workbooks.entity.Workbook;
import com.elverel.domain.user.IAuthenticatedUser;

/**
 * Entry point for warming the VizQL cache from a workbook's materialized views. The return value
 * only reports whether materialized views exist, never whether warming succeeded.
 */
public interface IMaterializedViewVizqlSessionService {

  /**
   * Complete WarmCache parameters from materialized view entities and call into VizQL Worker to complete the job.
   * 
   * @param user The authenticated user.
   * @param workbook The workbook.
   * @param xmlKeychain XML Keychain for the private data sources in the workbook.
   * @param viewIndex The view index that user was actively on in a tabbed view.
   * @param viewName The current view name.
   * @param isTabWorkbook Whether the workbook is rendered as tabbed view.
   * @param lastUpdated millis since epoch UTC.
   * @return false if the workbook has no materialized views, otherwise true.
   */
  public boolean warmCacheUsingMaterializedViews(IAuthenticatedUser user, Workbook workbook, String xmlKeychain,
      int viewIndex, String viewName, boolean isTabWorkbook, long lastUpdated);

}
