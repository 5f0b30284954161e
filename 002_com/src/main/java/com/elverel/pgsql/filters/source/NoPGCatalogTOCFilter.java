package com.elverel.pgsql.filters.source;

import com.elverel.pgsql.filters.IPostgresRestoreTOCFilter;

import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Filters out references to the pg_catalog schema from the backup TOC.
 */
public class NoPGCatalogTOCFilter implements IPostgresRestoreTOCFilter {

  public static final Logger LOGGER = LoggerFactory.getLogger(NoPGCatalogTOCFilter.class); 

  /**
   * Filter out every TOC entry that mentions pg_catalog.
   */
  @Override
  public Stream<String> filterTOC(Stream<String> entryStream) {
    LOGGER.info("Filtering references to pg_catalog");
    // This is a substring test, so an entry of any object type whose line contains pg_catalog is
    // dropped.
    return entryStream.filter(s -> {
      return !s.contains("pg_catalog");
    });
  }
}
