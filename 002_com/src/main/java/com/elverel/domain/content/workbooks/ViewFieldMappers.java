/*
 * Builds the field-name table for view searches, pairing view field names with search field names.
 * The table is wrapped in a FieldMapper and tagged with ContentType.VIEW to form the single shared
 * MAPPER that the search service attaches to view queries.
 */
package com.elverel.domain.content.workbooks;

import com.elverel.domain.content.ContentType;
import com.elverel.search.ContentTypeFieldMapper;
import com.elverel.search.FieldMapper;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds field mapper for the view search.
 */
public class ViewFieldMappers {
  /**
   * Static initialization runs buildViewFieldNamesMap before MAPPER is assigned, so the table is
   * complete the first time MAPPER is read.
   */
  public static final ContentTypeFieldMapper MAPPER =
      new ContentTypeFieldMapper(ContentType.VIEW, new FieldMapper(ViewFieldMappers.buildViewFieldNamesMap()));

  private static Map<String, String> buildViewFieldNamesMap() {
    Map<String, String> viewDomainToContentExplorationFieldNames = new HashMap<>();

    viewDomainToContentExplorationFieldNames.put("name", "title");
    viewDomainToContentExplorationFieldNames.put("index", "sheetNumber");
    viewDomainToContentExplorationFieldNames.put("hitsLastOneMonthTotal", "hitsSmallSpanTotal");
    viewDomainToContentExplorationFieldNames.put("hitsLastThreeMonthsTotal", "hitsMediumSpanTotal");
    viewDomainToContentExplorationFieldNames.put("hitsLastTwelveMonthsTotal", "hitsLargeSpanTotal");
    viewDomainToContentExplorationFieldNames.put("updatedAt", "modifiedTime");
    viewDomainToContentExplorationFieldNames.put("createdAt", "createdTime");
    // Here containerName is paired with the workbook name, while the workbook table pairs
    // projectName with the same field.
    viewDomainToContentExplorationFieldNames.put("workbookName", "containerName");
    viewDomainToContentExplorationFieldNames.put("owner", "ownerId");
    viewDomainToContentExplorationFieldNames.put("project", "projectId");

    return viewDomainToContentExplorationFieldNames;
  }
}
