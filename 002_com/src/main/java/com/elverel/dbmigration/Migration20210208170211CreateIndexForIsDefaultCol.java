/*
 * Adds two indexes on lenses that lead with site_id and end with is_default_lens. One is keyed by
 * id and the other by luid, and both are built concurrently.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

public class Migration20210208170211CreateIndexForIsDefaultCol extends AbstractDatabaseMigration
{
    @Override
    protected void migrate(Statement st) throws SQLException
    {
        // With is_default_lens in the key, a query filtering on site, id and that flag can be
        // answered from the index.
        st.execute(
            "CREATE INDEX CONCURRENTLY IF NOT EXISTS " +
            "lenses_id_site_id_is_default_lens_idx " +
            "ON lenses(site_id, id, is_default_lens)"
        );

        st.execute(
            "CREATE INDEX CONCURRENTLY IF NOT EXISTS " +
            "lenses_luid_site_id_is_default_lens_idx " +
            "ON lenses(site_id, luid, is_default_lens)"
        );
    }
    /**
     * Answers false because CONCURRENTLY index builds need to run outside a transaction block.
     */
    @Override
    protected boolean isRunningInTransaction() {
        return false;
    }
}
