/*
 * Rebuilds two unique indexes on flow_drafts, one over document_data_id and one over
 * packaged_files_data_id. Each index is dropped if present and then created again with
 * CONCURRENTLY. A create fails if its column already holds duplicate values.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

public class Migration20200420094639FlowDraftsTableUniqueIndexes extends AbstractDatabaseMigration
{
  @Override
  protected void migrate(final Statement st) throws SQLException
  {
    st.execute(
        "DROP INDEX CONCURRENTLY IF EXISTS index_flow_drafts_on_document_data_id_unique;");

    st.execute(
        "CREATE UNIQUE INDEX CONCURRENTLY index_flow_drafts_on_document_data_id_unique"
            + " ON public.flow_drafts (document_data_id)");

    st.execute(
        "DROP INDEX CONCURRENTLY IF EXISTS index_flow_drafts_on_packaged_files_data_id_unique;");

    st.execute(
        "CREATE UNIQUE INDEX CONCURRENTLY index_flow_drafts_on_packaged_files_data_id_unique"
            + " ON public.flow_drafts (packaged_files_data_id)");

  }

  /**
   * CONCURRENTLY cannot run inside a transaction block, so this migration reports that it runs
   * outside one.
   */
  @Override
  protected boolean isRunningInTransaction()
  {
    return false;
  }
}
