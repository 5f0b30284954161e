/*
 * Adds a varchar(64) permission_set_key column to permission_sets, comments it and indexes it
 * concurrently, which requires running outside a transaction.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

/**
 * This migration adds a new column 'permission_set_key' to table 'permission_sets'.
 */
public class Migration20200720115959AddPermissionSetKeyColumnToPermissionSetsTable extends AbstractDatabaseMigration {

    @Override
    protected void migrate(Statement st) throws SQLException {
        // varchar(64) caps the stored key at 64 characters, and PostgreSQL rejects longer values
        // on insert. Existing rows get NULL.
        st.execute("ALTER TABLE public.permission_sets ADD COLUMN IF NOT EXISTS permission_set_key varchar(64)");
        st.execute("COMMENT ON COLUMN permission_sets.permission_set_key IS 'Hashcode representation of permission set class and grantees list capabilities.'");
        st.execute("CREATE INDEX CONCURRENTLY IF NOT EXISTS index_permission_sets_on_permission_set_key ON public.permission_sets (permission_set_key)");
    }

    @Override
    protected boolean isRunningInTransaction() {
        return false;
    }
}
