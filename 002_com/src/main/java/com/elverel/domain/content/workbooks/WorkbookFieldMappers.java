/*
 * Builds the field-name table for workbook searches, pairing workbook field names with search
 * field names. The table is wrapped in a FieldMapper and tagged with ContentType.WORKBOOK to form
 * the shared MAPPER. The search service uses it for workbook listings, publisher lookups, tag
 * counts, max stats and owner facets.
 */
package com.elverel.domain.content.workbooks;

import com.elverel.domain.content.ContentType;
import com.elverel.search.ContentTypeFieldMapper;
import com.elverel.search.FieldMapper;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds field mapper for the workbook search.
 */
public class WorkbookFieldMappers {
  public static final ContentTypeFieldMapper MAPPER =
      new ContentTypeFieldMapper(ContentType.WORKBOOK, new FieldMapper(buildWorkbookFieldNamesMap()));

  private static Map<String, String> buildWorkbookFieldNamesMap() {
    Map<String, String> workbookDomainToContentExplorationFieldNames = new HashMap<>();

    workbookDomainToContentExplorationFieldNames.put("name", "title");
    // The three hit totals map by span length: one month to small, three months to medium and
    // twelve months to large.
    workbookDomainToContentExplorationFieldNames.put("hitsLastOneMonthTotal", "hitsSmallSpanTotal");
    workbookDomainToContentExplorationFieldNames.put("hitsLastThreeMonthsTotal", "hitsMediumSpanTotal");
    workbookDomainToContentExplorationFieldNames.put("hitsLastTwelveMonthsTotal", "hitsLargeSpanTotal");
    workbookDomainToContentExplorationFieldNames.put("projectName", "containerName");
    workbookDomainToContentExplorationFieldNames.put("numSheets", "sheetCount");
    workbookDomainToContentExplorationFieldNames.put("updatedAt", "modifiedTime");
    workbookDomainToContentExplorationFieldNames.put("createdAt", "createdTime");
    workbookDomainToContentExplorationFieldNames.put("owner", "ownerId");
    workbookDomainToContentExplorationFieldNames.put("project", "projectId");
    // This is an identity entry: the name is the same on both sides but is still listed in the
    // table.
    workbookDomainToContentExplorationFieldNames.put("tags", "tags");
    // The single datasourceId name maps to the plural datasourceIds field.
    workbookDomainToContentExplorationFieldNames.put("datasourceId", "datasourceIds");

    return workbookDomainToContentExplorationFieldNames;
  }
}
