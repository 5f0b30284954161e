/*
 * Export operations for crosstab text and view files; both may throw any exception.
 */
package com.elverel.model.vizql.service.vizexport;

public interface IExportingService {
  ExportCrossTabResponse exportCrossTab(ExportCrossTabParams params)
    throws Exception;

  ExportViewResponse export(ExportViewParams params)
    throws Exception;
}
