/*
 * Export result that pairs the written file with its download name.
 */
package com.elverel.model.vizql.service.vizexport;

import java.io.File;

public class ExportResponse {
  public File file;
  public String name;
}
