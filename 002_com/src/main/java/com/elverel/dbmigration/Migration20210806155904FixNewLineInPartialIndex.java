package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

public class Migration20210806155904FixNewLineInPartialIndex extends AbstractDatabaseMigration {

  @Override
  protected void migrate(Statement st) throws SQLException {
    // Recreate the partial index so that the job_type values in its WHERE clause end with a newline only,
    // without a carriage return.
    String dropIndex = "DROP INDEX CONCURRENTLY IF EXISTS partial_idx_background_jobs_args_created_at";
    // The drop must come first. IF NOT EXISTS checks only the name and would otherwise keep the
    // old predicate.
    st.execute(dropIndex);

    String createIndex = "CREATE INDEX CONCURRENTLY IF NOT EXISTS  partial_idx_background_jobs_args_created_at " +
                         "ON public.background_jobs USING btree (" +
                         "args ASC , created_at DESC ) TABLESPACE pg_default " +
                         "WHERE job_type COLLATE pg_catalog.\"default\" =  E'--- :sos_reconcile\n'  " +
                         "OR job_type COLLATE pg_catalog.\"default\" =  E'--- :sos_reap\n' ;";

    st.execute(createIndex);
  }

  @Override
  protected boolean isRunningInTransaction() {
    return false;
  }

}
