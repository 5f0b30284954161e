package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

/**
 * The second part of setting a constraint whose asserted uniqueness is checked
 * in order to use the CONCURRENTLY keyword to lock the table for a shorter time by
 * creating a unique index prematurely. This migration must run directly after
 * Migration20210202145735PrepLensFieldImmediateUniqueConstraint which actually creates
 * the necessary unique index.
 */
public class Migration20210202145806AddLensFieldUniqueConstraint extends AbstractDatabaseMigration
{

    @Override
    protected void migrate(Statement st) throws SQLException
    {
        // Adopts the prebuilt unique index without a table scan, renaming it to the constraint
        // name. Fails if the index is missing or partial.
        st.execute("ALTER TABLE lens_fields ADD CONSTRAINT unique_graphid_datasource_site_lens UNIQUE USING INDEX idx_graphid_datasource_site_lens");
    }

    @Override
    protected boolean isRunningInTransaction() {
        return false;
    }
}
