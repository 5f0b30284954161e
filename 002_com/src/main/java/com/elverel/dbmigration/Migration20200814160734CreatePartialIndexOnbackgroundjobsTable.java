package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

// Partial index covering only the sos_reconcile and sos_reap background jobs

public class Migration20200814160734CreatePartialIndexOnbackgroundjobsTable extends AbstractDatabaseMigration {

    @Override
    protected void migrate(Statement st) throws SQLException {

        // The WHERE values must equal job_type text exactly, including the '--- :' prefix and
        // trailing CR LF; only queries filtering on these values can use this partial index.
        String createIndex = "CREATE INDEX CONCURRENTLY IF NOT EXISTS  partial_idx_background_jobs_job_type_args_created_at " + 
                "ON public.background_jobs USING btree (job_type ASC, args ASC , created_at DESC ) TABLESPACE pg_default " +
                "WHERE job_type COLLATE pg_catalog.\"default\" =  '--- :sos_reconcile\r\n'  OR job_type COLLATE pg_catalog.\"default\" =  '--- :sos_reap\r\n' ;";

        st.execute(createIndex);
    }

    @Override
    protected boolean isRunningInTransaction() {

        /* Creating index concurrently can't be run within a transaction */

        return false;
                
    }

}
