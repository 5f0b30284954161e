/*
 * Drops any TOC entry line containing either public-schema marker and returns a lazily filtered
 * stream, so nothing is tested until the caller consumes it.
 */
package com.elverel.pgsql.filters;

import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Filter out "SCHEMA - public" and "SCHEMA public" entries from the TOC.
 */
public class PublicSchemaRestoreTOCFilter implements IPostgresRestoreTOCFilter {

  public static final Logger LOGGER = LoggerFactory.getLogger(PublicSchemaRestoreTOCFilter.class);
  
  @Override
  public Stream<String> filterTOC(Stream<String> entryStream) {
    LOGGER.info("Performing global TOC filtering for restore");

    // This is a substring test, so a line such as "SCHEMA public_data" is also dropped because it
    // contains "SCHEMA public".
    return entryStream.filter(s -> {
      return !s.contains("SCHEMA - public");
    }).filter(s -> {
      return !s.contains("SCHEMA public");
    });
  }
}
