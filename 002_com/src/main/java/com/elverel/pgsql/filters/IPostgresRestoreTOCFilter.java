package com.elverel.pgsql.filters;

import java.util.stream.Stream;

/**
 * The shown implementations drop whole lines and return a lazily filtered stream.
 */
public interface IPostgresRestoreTOCFilter {
  /**
   * filter the TOC for pgsql restore.
   * 
   * @param entry the input stream of TOC entry lines
   * 
   * @return the filtered Stream
   */
  Stream<String> filterTOC(Stream<String> entry);
}
