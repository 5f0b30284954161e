/*
 * Adds an index on datasources.remote_query_agent_id, built concurrently so that writes to
 * datasources continue during the build.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

public class Migration20160823213059AddIndexOnRemoteQueryAgentIdToDatasources extends AbstractWithConfigDatabaseMigration {

    @Override
    protected boolean isRunningInTransaction() {
        return false;
    }

    @Override
    protected void migrate(Statement st) throws SQLException {
        // No IF NOT EXISTS here, so a rerun fails once this index name exists.
        st.execute("      CREATE INDEX CONCURRENTLY index_datasources_on_remote_query_agent_id ON datasources (remote_query_agent_id);");
    }

}
