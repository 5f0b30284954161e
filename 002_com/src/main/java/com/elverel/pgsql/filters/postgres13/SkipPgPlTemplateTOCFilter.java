/*
 * Removes every TOC entry line that mentions pg_pltemplate, using a plain substring test on the
 * stream.
 */
package com.elverel.pgsql.filters.postgres13;

import com.elverel.pgsql.filters.IPostgresRestoreTOCFilter;

import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Filters out ACL changes to the removed pg_pltemplate catalog.
 */
public class SkipPgPlTemplateTOCFilter implements IPostgresRestoreTOCFilter {
  public static final Logger LOGGER = LoggerFactory.getLogger(SkipPgPlTemplateTOCFilter.class);

  @Override
  public Stream<String> filterTOC(Stream<String> entryStream) {
    LOGGER.info("Filtering ACL changes to the removed catalog pg_pltemplate");
    // The match is case-sensitive and may fall anywhere in the line, so any entry naming
    // pg_pltemplate is dropped.
    return entryStream.filter(s -> {
      return !s.contains("pg_pltemplate");
    });
  }
}
