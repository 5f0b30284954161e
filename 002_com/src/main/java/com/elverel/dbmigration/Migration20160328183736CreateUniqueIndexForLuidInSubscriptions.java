package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

public class Migration20160328183736CreateUniqueIndexForLuidInSubscriptions
        extends AbstractWithConfigDatabaseMigration {

    @Override
    protected boolean isRunningInTransaction() {
        return false;
    }

    @Override
    protected void migrate(Statement st) throws SQLException {
        // The build fails if duplicate (site_id, luid) pairs exist. Rows with a NULL luid never
        // conflict with each other.
        // Any index left under this name by an earlier run is dropped first.
        st.execute("DROP INDEX CONCURRENTLY IF EXISTS index_subscriptions_on_site_id_luid;");
        st.execute("        CREATE UNIQUE INDEX CONCURRENTLY index_subscriptions_on_site_id_luid        ON subscriptions(site_id, luid);");
    }
}
