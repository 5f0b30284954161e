/*
 * View export parameters that add an optional select point, data separators and dimension values;
 * the constructor passes a null layout id, and records are separated by newlines unless changed.
 */
package com.elverel.model.vizql.service.vizexport;

public class ExportViewParams extends ExportParams {
  public ExportViewParams(String sessionId, String sheetName) {
    super(sessionId, null, sheetName);
  }

  public Integer selectX;
  public Integer selectY;
  public String dimensions;
  public String fieldSep;
  public String recordSep = "\n";
  public Integer dimensionHeight;
  public Integer dimensionWidth;
}
