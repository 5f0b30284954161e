/*
 * Pairs a file, handled by FileData, with the workbook it was produced from, as returned for
 * workbook downloads.
 */
package com.elverel.domain.content;

import com.elverel.domain.FileData;

import java.io.File;

public class WorkbookFileData extends FileData {
  private final IWorkbook m_workbook;

  public WorkbookFileData(File file, IWorkbook workbook) {
    super(file);
    m_workbook = workbook;
  }

  public IWorkbook getWorkbook() {
    return m_workbook;
  }
}
