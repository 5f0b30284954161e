/*
 * Builds an index on datasource_remote_query_agent.site_id concurrently. PostgreSQL rejects that
 * inside a transaction block, so isRunningInTransaction returns false, and IF NOT EXISTS lets
 * reruns pass.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

public class Migration20201116170515AddIndexOnSiteIdForDatasourceRemoteQueryAgentTable extends AbstractDatabaseMigration {

  @Override
  protected void migrate(Statement st) throws SQLException {
    final String query = "CREATE INDEX CONCURRENTLY IF NOT EXISTS datasource_remote_query_agent_site_id_idx ON datasource_remote_query_agent (site_id)";

    st.execute(query);
  }

  @Override
  protected boolean isRunningInTransaction() {
    return false;
  }
}
