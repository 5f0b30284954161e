/*
 * Drops partial_idx_background_jobs_job_type_args_created_at if present and concurrently builds
 * two partial indexes on public.background_jobs. The first covers args and created_at for two
 * job_type values, and the second covers created_at for rows whose overflow is true. Each
 * statement runs separately, outside a transaction.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

public class Migration20210720160734CreateNewPartialIndexOnbackgroundjobs extends AbstractDatabaseMigration {

  @Override
  protected void migrate(Statement st) throws SQLException {
    String dropIndex = "DROP INDEX CONCURRENTLY IF EXISTS partial_idx_background_jobs_job_type_args_created_at";
    st.execute(dropIndex);

    String createIndex = "CREATE INDEX CONCURRENTLY IF NOT EXISTS  partial_idx_background_jobs_args_created_at " +
                         "ON public.background_jobs USING btree (" +
                         "args ASC , created_at DESC ) TABLESPACE pg_default " +
                         "WHERE job_type COLLATE pg_catalog.\"default\" =  '--- :sos_reconcile\r\n'  " +
                         "OR job_type COLLATE pg_catalog.\"default\" =  '--- :sos_reap\r\n' ;";

    st.execute(createIndex);

    createIndex =  "CREATE INDEX CONCURRENTLY IF NOT EXISTS  partial_idx_background_jobs_on_created_at_overflow " +
                   "ON public.background_jobs USING btree (" +
                   "created_at ASC) TABLESPACE pg_default " +
                   "WHERE overflow = true ;";
    st.execute(createIndex);
  }

  @Override
  protected boolean isRunningInTransaction() {
    return false;
  }

}
