/*
 * Replaces two unique indexes on public.flow_output_steps_data_connections, one on
 * data_connection_id and one on datasource_id. Each drops any same-named index, valid or not,
 * concurrently, then rebuilds it concurrently. Afterwards each non-null value may appear in at
 * most one row. Existing duplicates make the create fail.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

public class Migration20211027152938FlowOutputStepsDataConnectionsUniqueIndex extends AbstractDatabaseMigration
{
    @Override
    protected void migrate(Statement st) throws SQLException {
        // Dropping unconditionally clears an invalid index left by a failed unique build, so the
        // plain CREATE below cannot collide with it.
        st.execute("DROP INDEX CONCURRENTLY IF EXISTS index_fos_data_connections_on_data_connection_id_unique;");
        st.execute("CREATE UNIQUE INDEX CONCURRENTLY index_fos_data_connections_on_data_connection_id_unique ON public.flow_output_steps_data_connections (data_connection_id);");

        st.execute("DROP INDEX CONCURRENTLY IF EXISTS index_fos_data_connections_on_datasource_id_unique;");
        st.execute("CREATE UNIQUE INDEX CONCURRENTLY index_fos_data_connections_on_datasource_id_unique ON public.flow_output_steps_data_connections (datasource_id);");
    }

    @Override
    protected boolean isRunningInTransaction()
    {
        // cannot run index commands in a transaction
        return false;
    }
}
