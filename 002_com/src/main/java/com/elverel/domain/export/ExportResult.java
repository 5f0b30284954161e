/*
 * Result type that exposes the export's output file as a public field.
 */
package com.elverel.domain.export;

import java.io.File;

public class ExportResult extends  AbstractResult implements IExportResult {
  public File m_outputFile;
}
