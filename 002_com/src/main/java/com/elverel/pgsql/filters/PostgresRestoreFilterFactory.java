package com.elverel.pgsql.filters;

import com.elverel.pgsql.PgsqlBackupMetadata;
import com.elverel.pgsql.filters.postgres13.SkipPgPlTemplateTOCFilter;
import com.elverel.pgsql.filters.source.AzurePostgresRestoreTOCFilter;
import com.elverel.pgsql.filters.source.NoPGCatalogTOCFilter;
import com.elverel.pgsql.filters.target.AzureTargetTOCFilter;
import com.elverel.pgsql.filters.target.ExternalRepositoryRestoreTOCFilter;
import com.elverel.service.repository.RepositoryFlavor;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PostgresRestoreFilterFactory {
  public static final Logger LOGGER = org.slf4j.LoggerFactory.getLogger(PostgresRestoreFilterFactory.class);

  /**
   * Return the list of postgres restore filters necessary for a pgsql restore,
   * based on the target flavor and the source flavor read from the backup metadata.
   * 
   * @param targetFlavor targetFlavor we are restoring into
   * @param metadata the metadata of the backup
   * @return the list of filters
   */
  public List<IPostgresRestoreTOCFilter> getRestoreTOCFilters(RepositoryFlavor targetFlavor, PgsqlBackupMetadata metadata) {
    // Both flavors must be non-null, since equals and the switches below throw
    // NullPointerException on null.
    RepositoryFlavor sourceFlavor = metadata.getSourceRepositoryFlavor();
    LOGGER.info("Getting TOC filters for target flavor {}, source flavor {}", targetFlavor, sourceFlavor);
    // Each filter here only removes lines, so their relative order does not change which lines
    // survive when they are chained.
    List<IPostgresRestoreTOCFilter> filterList = new ArrayList<>();

    // add filters common to all targets
    filterList.add(new PublicSchemaRestoreTOCFilter());
    filterList.add(new SkipPgPlTemplateTOCFilter());

    // add target filters common to all non-PACKAGED flavors
    if (!targetFlavor.equals(RepositoryFlavor.PACKAGED)) {
      filterList.add(new ExternalRepositoryRestoreTOCFilter());
    }

    // add target filters for this particular flavor
    switch (targetFlavor) {
      case AZURE:
        filterList.add(new AzureTargetTOCFilter());
        break;
      default:
        LOGGER.info("Adding no target-flavor-specific TOC filters");
        break;
    }

    // add source filters for this particular flavor
    switch (sourceFlavor) {
      // A backup taken from Azure also loses its azure extension entries and every line mentioning
      // pg_catalog.
      case AZURE:
        filterList.add(new AzurePostgresRestoreTOCFilter());
        filterList.add(new NoPGCatalogTOCFilter());
        break;
      default:
        LOGGER.info("Adding no source-flavor-specific TOC filters");
    }

    return filterList;
  }
}
