/*
 * Rewrites the custom_sql text stored in public.exportable_tables for the
 * custom_views_metrics_aggregations and workbook_versions rows, so each becomes an insert into
 * #target_schema# fed by a SELECT limited to one site. The private methods nest SQL strings:
 * workbook ids with a project feed the datasource ids, both feed the view ids, those feed the
 * customized view ids, and those restrict the aggregations. Workbook_versions is restricted by the
 * workbook ids alone. The #site_id# and #target_schema# markers go into the stored text unchanged.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

public class Migration20210512151957ExcludePersonalSpaceContentFromSiteExportPart6 extends AbstractDatabaseMigration {

  @Override
  protected void migrate(Statement st) throws SQLException {
    // The generated SELECT sits inside a single-quoted SQL literal, so none of the subqueries may
    // contain a single quote or the UPDATE text breaks.
    st.execute(
        "UPDATE public.exportable_tables " +
            "SET custom_sql = 'insert into #target_schema#." +
            "custom_views_metrics_aggregations" + "(" +
            getCustomViewsMetricsAggregationsQuery() + ")' " +
            "WHERE name = '" + "custom_views_metrics_aggregations" + "'");
    st.execute(
        "UPDATE public.exportable_tables " +
            "SET custom_sql = 'insert into #target_schema#." +
            "workbook_versions" + "(" +
            getWorkbookVersionsQuery() + ")' " +
            "WHERE name = '" + "workbook_versions" + "'");
  }

  @Override
  protected boolean isRunningInTransaction() {
    return false;
  }

  /**
   * Base set for every other query here: the site's workbooks that have a project.
   */
  private String getWorkbookIdsQuery() {
    return "select distinct id from workbooks where site_id = #site_id# and project_id is not null";
  }

  private String getDatasourceIdsQuery() {
    // datasources without a project whose parent workbook is exported
    String datasourcesAttachedToWorkbooksQuery = "select d.id from datasources as d " +
        "join workbooks as w on d.site_id = w.site_id and d.parent_workbook_id = w.id " +
        "where d.site_id = #site_id# and d.project_id is null and w.id in (" +
        getWorkbookIdsQuery() + ")";

    // datasources that belong to a project
    String extensionDatasourcesAndEmbeddedDatasourcesQuery = "select distinct id from datasources where site_id = #site_id# and project_id is not null";

    // UNION drops duplicates, so a datasource matched by both branches appears once.
    return extensionDatasourcesAndEmbeddedDatasourcesQuery + " union " + datasourcesAttachedToWorkbooksQuery;
  }

  private String getViewIdsQuery() {
    String viewQueryPart1 = "select distinct v.id from views as v " +
        "join workbooks as w on v.site_id = w.site_id and v.workbook_id = w.id " +
        "where v.site_id = #site_id# and w.id in (" + getWorkbookIdsQuery() + ")";

    // Views reached through an exported datasource rather than through their workbook.
    String viewQueryPart2 = "select v.id from views as v " +
        "join datasources as d on v.site_id = d.site_id and v.datasource_id = d.id " +
        "where v.site_id = #site_id# and d.id in (" + getDatasourceIdsQuery() + ")";

    return viewQueryPart1 + " union " + viewQueryPart2;
  }

  private String getCustomizedViewIdsQuery() {
    return "select distinct id from customized_views where site_id = #site_id# and view_id in (" +
        getViewIdsQuery() + ")";
  }

  private String getCustomViewsMetricsAggregationsQuery() {
    return "select * from custom_views_metrics_aggregations " +
        "where site_id = #site_id# and custom_view_id in (" + getCustomizedViewIdsQuery() + ")";
  }

  private String getWorkbookVersionsQuery() {
    return "select * from workbook_versions where site_id = #site_id# and workbook_id in (" +
        getWorkbookIdsQuery() + ")";
  }

}
