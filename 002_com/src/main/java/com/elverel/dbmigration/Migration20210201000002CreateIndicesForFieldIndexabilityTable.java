/*
 * Builds an index on field_indexability concurrently, so that it can be built without holding a
 * lock that blocks writes for the whole build.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

public class Migration20210201000002CreateIndicesForFieldIndexabilityTable extends AbstractDatabaseMigration
{
    @Override
    protected void migrate(Statement st) throws SQLException
    {
        // published_datasource_id leads, so this index also serves lookups by datasource alone.
        st.execute("CREATE INDEX CONCURRENTLY IF NOT EXISTS field_indexability_published_datasource_id_site_id_idx ON field_indexability(published_datasource_id, site_id)");
    }

    @Override
    protected boolean isRunningInTransaction() {
        return false;
    }
}
