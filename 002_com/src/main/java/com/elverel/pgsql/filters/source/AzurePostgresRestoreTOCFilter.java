/*
 * Strips Azure extension entries from the TOC by chaining one substring filter per FILTERED marker
 * onto the incoming stream.
 */
package com.elverel.pgsql.filters.source;

import com.google.common.collect.Sets;
import com.elverel.pgsql.filters.IPostgresRestoreTOCFilter;

import java.util.Set;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Filters out the azure extension entries when restoring a pgsql backup taken from Azure.
 */
public class AzurePostgresRestoreTOCFilter implements IPostgresRestoreTOCFilter {
  private static final Logger LOGGER = LoggerFactory.getLogger(AzurePostgresRestoreTOCFilter.class);
  private static final Set<String> FILTERED = Sets.newHashSet(
      "EXTENSION azure",
      "EXTENSION - azure"
      );

  @Override
  public Stream<String> filterTOC(Stream<String> entryStream) {
    LOGGER.info("Performing Azure-source-specific TOC filtering for restore");

    // Each pass adds another filter, so a line survives only if it contains none of the markers,
    // whatever order the set iterates in.
    for (String match : FILTERED) {
      entryStream = entryStream.filter(s -> {
        return !s.contains(match);
      });
    }
    return entryStream;
  }
}
