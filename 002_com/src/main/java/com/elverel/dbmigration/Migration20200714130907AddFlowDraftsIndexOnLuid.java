/*
 * Recreates the non-unique luid index on flow_drafts. Any existing index is dropped and a new one
 * is built concurrently, which is why isRunningInTransaction returns false.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

public class Migration20200714130907AddFlowDraftsIndexOnLuid extends AbstractDatabaseMigration
{
  @Override
  protected void migrate(final Statement st) throws SQLException
  {
    st.execute(
        "DROP INDEX CONCURRENTLY IF EXISTS index_flow_drafts_on_luid;");

    st.execute(
        "CREATE INDEX CONCURRENTLY index_flow_drafts_on_luid"
            + " ON public.flow_drafts (luid);");

  }

  @Override
  protected boolean isRunningInTransaction()
  {
    return false;
  }
}
