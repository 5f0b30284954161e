/*
 * Pairs an extract creation job id with a private workbook id, both held in public, reassignable
 * int fields.
 */
package com.elverel.model.vizql.service.extract;

public class ExtractResponse {
  public int extractCreationJobId;
  public int privateWorkbookId;

  public ExtractResponse(int extractCreationJobId, int privateWorkbookId) {
    this.extractCreationJobId = extractCreationJobId;
    this.privateWorkbookId = privateWorkbookId;
  }
}
