/*
 * Builds a composite btree index on linked_task_steps (content_type, content_id) concurrently,
 * outside a transaction, which PostgreSQL requires for CREATE INDEX CONCURRENTLY.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

public class Migration20210706170434AddContentIdIndexToLinkedTaskSteps extends AbstractDatabaseMigration {

  @Override
  protected void migrate(Statement st) throws SQLException {
    // content_type leads, so filters on content_type alone can also use this index.
    st.execute("CREATE INDEX CONCURRENTLY index_linked_task_steps_on_content_type_and_id "+
               "ON public.linked_task_steps USING btree (" +
               "content_type, content_id) TABLESPACE pg_default;");
  }

  @Override
  protected boolean isRunningInTransaction() {
    return false;
  }
}
