/*
 * Builds a fixed table that renames datasource field names used on the caller side into the field
 * names of the content exploration service, and wraps it in a mapper tagged with the datasource
 * content type, built when the class initializes MAPPER.
 */
package com.elverel.domain.content.datasources.search;

import com.elverel.domain.content.ContentType;
import com.elverel.search.ContentTypeFieldMapper;
import com.elverel.search.FieldMapper;

import java.util.HashMap;
import java.util.Map;

/**
 * Defines mappers for Datasource entity fields between
 * Vizportal and Content Exploration services.
 */
public class DatasourceFieldMappers
{
  /**
   * Shared constant that DatasourceSearchService hands to its query builder and to the max-stats
   * and tag-count helpers.
   */
  public static final ContentTypeFieldMapper MAPPER = new ContentTypeFieldMapper(ContentType.DATASOURCE,
      new FieldMapper(buildDatasourceFieldNamesMap()));

  /**
   * Returns a new mutable HashMap on each call, keyed by the caller-side name; a name with no
   * entry here has no mapping, and a second put with the same key would replace the earlier
   * target.
   */
  static Map<String, String> buildDatasourceFieldNamesMap()
  {
    Map<String, String> datasourceDomainToContentExplorationFieldNames = new HashMap<>();

    datasourceDomainToContentExplorationFieldNames.put("name", "title");

    datasourceDomainToContentExplorationFieldNames.put("project", "projectId");

    // The three hit-count windows map by length: one month to small span, three months to medium,
    // twelve months to large.
    datasourceDomainToContentExplorationFieldNames.put("hitsLastOneMonthTotal", "hitsSmallSpanTotal");
    datasourceDomainToContentExplorationFieldNames.put("hitsLastThreeMonthsTotal", "hitsMediumSpanTotal");
    datasourceDomainToContentExplorationFieldNames.put("hitsLastTwelveMonthsTotal", "hitsLargeSpanTotal");

    datasourceDomainToContentExplorationFieldNames.put("updatedAt", "modifiedTime");
    datasourceDomainToContentExplorationFieldNames.put("createdAt", "createdTime");
    datasourceDomainToContentExplorationFieldNames.put("lastRefreshedAt", "extractUpdatedAt");

    datasourceDomainToContentExplorationFieldNames.put("modifiedBy", "modifiedByUserId");

    return datasourceDomainToContentExplorationFieldNames;
  }
}
