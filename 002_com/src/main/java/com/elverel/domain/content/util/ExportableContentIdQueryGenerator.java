package com.elverel.domain.content.util;

/**
 * Contains utility methods for handling exportable content.
 *
 */
public class ExportableContentIdQueryGenerator
{
    /**
     * Gets the query for retrieving IDs for workbooks that can be copied or downloaded, i.e. published
     * to a project.
     *
     * Query parameters:
     *   siteId (INT)
     *
     * @return The query for retrieving exportable workbook IDs (assuming the input parameters are valid).
     */
    public static String getExportableWorkbookIdQuery()
    {
        // Workbooks with no project are not exportable. The other queries embed this text, and
        // every copy uses the same named :siteId, so one binding covers them all.
        return "SELECT id FROM workbooks WHERE site_id = :siteId AND " +
               "project_id IS NOT NULL";
    }

    /**
     * Gets the query for retrieving IDs for datasources that can be copied or downloaded, i.e.
     * published or included within an exportable workbook.
     *
     * Query parameters:
     *   siteId (INT)
     *
     * @return The query for retrieving exportable datasource IDs (assuming the input parameters are valid).
     */
    public static String getExportableDatasourceIdQuery()
    {
        // The second branch adds data sources that have no project of their own but are embedded
        // in an exportable workbook. UNION drops duplicate IDs between the branches.
        return "SELECT id FROM datasources WHERE site_id = :siteId AND " +
                "project_id IS NOT NULL " +
               "UNION " +
               "SELECT d.id FROM datasources AS d " +
               "JOIN workbooks AS w ON " +
               "d.site_id = w.site_id AND " +
               "d.parent_workbook_id = w.id " +
               "WHERE d.site_id = :siteId AND " +
               "d.project_id IS NULL AND " +
               "w.id IN (" + getExportableWorkbookIdQuery() + ")";
    }

    /**
     * Gets the query for retrieving IDs for views that can be copied or downloaded, i.e.
     * included in an exportable workbook or connected to an exportable datasource.
     *
     * Query parameters:
     *   siteId (INT)
     *
     * @return The query for retrieving exportable view IDs (assuming the input parameters are valid).
     */
    public static String getExportableViewIdQuery()
    {
        // A view qualifies through its workbook or through its data source. The nested subqueries
        // repeat :siteId, which is still bound once.
        return "SELECT v.id FROM views AS v " +
               "JOIN workbooks AS w ON " +
               "v.site_id = w.site_id and v.workbook_id = w.id " +
               "WHERE v.site_id = :siteId AND " +
               "w.id IN (" + getExportableWorkbookIdQuery() + ") " +
               "UNION " +
               "SELECT v.id FROM views AS v " +
               "JOIN datasources AS d ON " +
               "v.site_id = d.site_id and v.datasource_id = d.id " +
               "WHERE v.site_id = :siteId AND " +
               "d.id IN (" + getExportableDatasourceIdQuery() + ")";
    }
}
