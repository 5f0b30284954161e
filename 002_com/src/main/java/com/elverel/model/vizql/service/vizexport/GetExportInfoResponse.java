/*
 * Wraps a single file reference that is fixed at construction.
 */
package com.elverel.model.vizql.service.vizexport;

import java.io.File;

public class GetExportInfoResponse {
  public final File file;

  public GetExportInfoResponse(File file) {
    this.file = file;
  }
}
