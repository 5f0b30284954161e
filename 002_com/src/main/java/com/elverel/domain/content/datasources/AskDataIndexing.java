package com.elverel.domain.content.datasources;

/**
 * Enum for keeping track of Ask Data indexing options available for datasources.
 */
public enum AskDataIndexing {

  /**
   * AskData indexing will occur only on user request. Indexing for this kind of datasource will be shown in the side panel of Ask Data.
   */
  MANUAL,

  /**
   * AskData indexing will occur when server decides so. If AskData is enabled for these kind of datasources, they will automatically be indexed.
   */
  AUTOMATIC,

  /**
   * AskData indexing is disabled for this kind of datasource. They won't be shown in the side panel of Ask Data.
   */
  DISABLED
}
