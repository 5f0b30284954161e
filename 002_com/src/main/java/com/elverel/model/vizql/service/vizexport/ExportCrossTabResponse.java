/*
 * Crosstab export result: the exported text and its download filename.
 */
package com.elverel.model.vizql.service.vizexport;

public class ExportCrossTabResponse {
  public String filename;
  public String text;
}
