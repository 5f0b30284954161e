/*
 * Sets custom_sql in public.exportable_tables for four connection and flow tables, in the same
 * form as the other site-export migrations. Each stored insert selects only rows linked to
 * datasources that have a project, or that sit in a workbook that has one. Data connections feed
 * flow input and output steps, and output steps feed flow runtime owners. Id-only variants of the
 * builders supply the nested IN lists.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

public class Migration20210326132127ExcludePersonalSpaceContentFromSiteExportPart5 extends AbstractDatabaseMigration {
    @Override
    protected void migrate(Statement st) throws SQLException {
        st.execute("UPDATE public.exportable_tables SET custom_sql = 'insert into #target_schema#.data_connections(" +
                getDataConnectionsQuery(false) + ")'" + "WHERE name = 'data_connections'");
        st.execute("UPDATE public.exportable_tables SET custom_sql = 'insert into #target_schema#.flow_input_steps(" +
                getFlowInputStepsQuery() + ")' WHERE name = 'flow_input_steps'");
        st.execute("UPDATE public.exportable_tables SET custom_sql = 'insert into #target_schema#.flow_output_steps(" +
                getFlowOutputStepsQuery(false) + ")' WHERE name = 'flow_output_steps'");
        st.execute("UPDATE public.exportable_tables SET custom_sql = 'insert into #target_schema#.flow_runtime_owners(" +
                getFlowRuntimeOwnersQuery() + ")' WHERE name = 'flow_runtime_owners'");
    }

    @Override
    protected boolean isRunningInTransaction() {
        return false;
    }

    private String getWorkbookIdsQuery() {
        return "select distinct id from workbooks where site_id = #site_id# and project_id is not null";
    }

    private String getDatasourceIdsQuery() {
        return "select distinct id from datasources where site_id = #site_id# and project_id is not null" +
                " union select d.id from datasources as d join workbooks as w on d.site_id = w.site_id" +
                " and d.parent_workbook_id = w.id where d.site_id = #site_id#" +
                " and d.project_id is null and w.id in (" + getWorkbookIdsQuery() + ")";
    }

    /**
     * Keeps connections of selected datasources, and also every connection on the site whose
     * datasource_id is null.
     */
    private String getDataConnectionsQuery(boolean idOnly) {
        return "select " +  (idOnly ? "id " : "* ") + "from data_connections where " +
                "site_id = #site_id# and (datasource_id in (" + getDatasourceIdsQuery() + ") or datasource_id is null)";
    }

    /**
     * Input steps whose data connection is in the id-only connections list, so steps using
     * connections without a datasource still qualify.
     */
    private String getFlowInputStepsQuery() {
        return "select * from flow_input_steps where " +
                "site_id = #site_id# and data_connection_id in (" + getDataConnectionsQuery(true) + ")";
    }

    /**
     * An output step qualifies through either its data connection or its datasource; idOnly works
     * as in getDataConnectionsQuery.
     */
    private String getFlowOutputStepsQuery(boolean idOnly) {
        return "select " + (idOnly ? "id ": "* ") + "from flow_output_steps where " +
                "site_id = #site_id# and (data_connection_id in (" + getDataConnectionsQuery(true) + ") or datasource_id in (" + getDatasourceIdsQuery() + "))";
    }

    /**
     * Runtime owners of qualifying output steps, matched through the id-only output step list.
     */
    private String getFlowRuntimeOwnersQuery() {
        return "select * from flow_runtime_owners where " +
                "site_id = #site_id# and flow_output_step_id in (" + getFlowOutputStepsQuery(true) + ")";
    }
}
