/*
 * Request fields for an export-info lookup of a workbook view: size, language and locale, output
 * type, data refresh, query parameters and watermark options. toString reports only the view,
 * workbook and cv names.
 */
package com.elverel.model.vizql.service.vizexport;

public class GetExportInfoParams {
  public String workbookName;
  public String viewName;
  public int width;
  public int height;
  public String language;
  public String locale;
  public String type;
  public boolean refreshData;
  public String queryParams;
  public boolean showOverlay;
  public boolean watermarkUnavailable;
  public Integer watermarkMargin;
  public String cvName;
  public String cvParam;

  @Override
  public String toString() {
    return "GetExportInfoParams: {" + "viewName: " + viewName + ", workbookName: "
        + workbookName + ", cvName: " + cvName + "}";
  }
}
