/*
 * Builds an index on oauth_service_code_verifiers.site_id concurrently. PostgreSQL rejects that
 * inside a transaction block, so isRunningInTransaction returns false, and IF NOT EXISTS lets
 * reruns pass.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

public class Migration20201112102652AddSiteIndexOAuthServiceCodeVerifiers extends AbstractDatabaseMigration {

  @Override
  protected void migrate(Statement st) throws SQLException {
    final String query = "CREATE INDEX CONCURRENTLY IF NOT EXISTS oauth_service_code_verifiers_site_id_idx ON oauth_service_code_verifiers (site_id)";
    st.execute(query);
  }

  @Override
  protected boolean isRunningInTransaction() {
    return false;
  }
}
