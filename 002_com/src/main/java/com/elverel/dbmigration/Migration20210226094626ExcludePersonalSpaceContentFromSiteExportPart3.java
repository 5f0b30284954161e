/*
 * Overwrites custom_sql for the flow_output_steps and flow_runtime_owners rows of
 * exportable_tables, replacing the flow_output_steps text stored by
 * Migration20210210163819ExcludePersonalSpaceContentFromSiteExport. The builders repeat the
 * workbook and datasource id sets of the other export migrations and add the data connections of
 * exported datasources. Flow runtime owners then follow the exported flow output steps.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

public class Migration20210226094626ExcludePersonalSpaceContentFromSiteExportPart3 extends AbstractDatabaseMigration
{
    @Override
    protected boolean isRunningInTransaction()
    {
        return false;
    }

    @Override
    protected void migrate(Statement st) throws SQLException
    {
        st.execute("UPDATE public.exportable_tables SET custom_sql = 'insert into #target_schema#.flow_output_steps(" +
                getFlowOutputStepsQuery(false) + ")' WHERE name = 'flow_output_steps'");
        st.execute("UPDATE public.exportable_tables SET custom_sql = 'insert into #target_schema#.flow_runtime_owners(" +
                getFlowRuntimeOwnersQuery() + ")' WHERE name = 'flow_runtime_owners'");
    }

    private String getWorkbookIdsQuery()
    {
        return "select id from workbooks where site_id = #site_id# and project_id is not null";
    }

    private String getDatasourceIdsQuery()
    {
        return "select id from datasources where site_id = #site_id# and project_id is not null " +
                "union " +
                "select d.id " +
                "from datasources as d " +
                "join workbooks as w " +
                "on d.site_id = w.site_id and d.parent_workbook_id = w.id " +
                "where d.site_id = #site_id# and d.project_id is null " +
                "and w.id in (" + getWorkbookIdsQuery() + ")";
    }

    private String getDataConnectionIdsQuery() {
        return "select id from data_connections where site_id = #site_id# " +
                "and datasource_id in (" + getDatasourceIdsQuery() + ")";
    }

    private String getFlowOutputStepsQuery(boolean idOnly)
    {
        // A step is exported when either its data connection or its datasource is exported, so a
        // step with only a datasource_id can qualify.
        return "select " + (idOnly? "id " : "* ") +
                "from flow_output_steps where site_id = #site_id# " +
                "and (data_connection_id in (" + getDataConnectionIdsQuery() + ") " +
                "or datasource_id in (" + getDatasourceIdsQuery() + "))";

    }

    private String getFlowRuntimeOwnersQuery() {
        // Owners are kept only for output steps in the id form of the same filter, so an owner of
        // an excluded step is dropped.
        return "select * from flow_runtime_owners where site_id = #site_id# " +
                "and flow_output_step_id in (" + getFlowOutputStepsQuery(true) + ")";
    }
}
