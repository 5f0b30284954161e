/*
 * Rewrites the custom_sql text of six exportable_tables rows. Each row then holds an insert into
 * #target_schema#.<table> fed by a select limited to #site_id# and to content reachable from
 * workbooks that have a project. The query builders nest: workbooks feed datasources, both feed
 * views, datasources feed data connections, and those feed flow input and output steps. The idOnly
 * flag picks between an id column for use inside IN lists and the full row for the top-level
 * select.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

public class Migration20210210163819ExcludePersonalSpaceContentFromSiteExport extends AbstractDatabaseMigration
{
    @Override
    protected boolean isRunningInTransaction()
    {
        return false;
    }

    @Override
    protected void migrate(Statement st) throws SQLException
    {
        // The generated SQL sits inside a single-quoted literal, and none of these queries
        // contains a quote, so no doubling is needed; a name missing from the table just updates
        // no row.
        st.execute("UPDATE public.exportable_tables SET custom_sql = 'insert into #target_schema#.workbooks(" +
            getWorkbookQuery(false) + ")' WHERE name = 'workbooks'");
        st.execute("UPDATE public.exportable_tables SET custom_sql = 'insert into #target_schema#.datasources(" +
            getDatasourceQuery(false) + ")' WHERE name = 'datasources'");
        st.execute("UPDATE public.exportable_tables SET custom_sql = 'insert into #target_schema#.views(" +
            getViewQuery() + ")' WHERE name = 'views'");
        st.execute("UPDATE public.exportable_tables SET custom_sql = 'insert into #target_schema#.data_connections(" +
            getDataConnectionQuery(false) + ")'" + "WHERE name = 'data_connections'");
        st.execute("UPDATE public.exportable_tables SET custom_sql = 'insert into #target_schema#.flow_input_steps(" +
            getFlowInputStepQuery() + ")' WHERE name = 'flow_input_steps'");
        st.execute("UPDATE public.exportable_tables SET custom_sql = 'insert into #target_schema#.flow_output_steps(" +
            getFlowOutputStepQuery() + ")' WHERE name = 'flow_output_steps'");
    }

    private String getWorkbookQuery(boolean idOnly)
    {
        return "select " + (idOnly ? "id " : "* ") +
            "from workbooks where site_id = #site_id# and project_id is not null";
    }

    private String getDatasourceQuery(boolean idOnly)
    {
        // Datasources qualify either by having a project or, when project_id is null, by belonging
        // to a parent workbook that is itself exported.
        return "select " + (idOnly ? "id " : "* ") +
            "from datasources where site_id = #site_id# and project_id is not null " +
            "union " +
            "select d." + (idOnly ? "id " : "* ") +
            "from datasources as d " +
            "join workbooks as w " +
            "on d.site_id = w.site_id and d.parent_workbook_id = w.id " +
            "where d.site_id = #site_id# and d.project_id is null " +
            "and w.id in (" + getWorkbookQuery(true) + ")";
    }

    private String getViewQuery()
    {
        // A view is kept if its workbook or its datasource is in the exported id set; union
        // removes rows found both ways.
        return "select v.* " +
            "from views as v " +
            "join workbooks as w on v.site_id = w.site_id and v.workbook_id = w.id " +
            "where v.site_id = #site_id# and w.id in (" + getWorkbookQuery(true) + ") " +
            "union " +
            "select v.* " +
            "from views as v " +
            "join datasources as d on v.site_id = d.site_id and v.datasource_id = d.id " +
            "where v.site_id = #site_id# and d.id in (" + getDatasourceQuery(true) + ")";
    }

    private String getDataConnectionQuery(boolean idOnly)
    {
        return "select " + (idOnly ? "id " : "* ") +
               "from data_connections where site_id = #site_id# " +
               "and datasource_id in (" + getDatasourceQuery(true) + ")";
    }

    private String getFlowInputStepQuery()
    {
        // Flow steps follow their data connection, so a step tied to the connection of an excluded
        // datasource is dropped.
        return "select * from flow_input_steps where site_id = #site_id# " +
                "and data_connection_id in (" + getDataConnectionQuery(true) + ")";
    }

    private String getFlowOutputStepQuery()
    {
        return "select * from flow_output_steps where site_id = #site_id# " +
                "and data_connection_id in (" + getDataConnectionQuery(true) + ")";
    }
}
