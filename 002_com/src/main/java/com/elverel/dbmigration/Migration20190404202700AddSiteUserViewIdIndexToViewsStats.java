/*
 * Adds a composite index on views_stats (site_id, user_id, view_id), which also serves lookups on
 * site_id alone or on site_id with user_id.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

public class Migration20190404202700AddSiteUserViewIdIndexToViewsStats extends AbstractDatabaseMigration {
    @Override
    protected void migrate(final Statement st) throws SQLException {
        st.execute("CREATE INDEX CONCURRENTLY IF NOT EXISTS index_views_stats_on_site_user_view_id ON public.views_stats(site_id, user_id, view_id);");
    }

    @Override
    protected boolean isRunningInTransaction() {
        // False, because the concurrent build is refused inside a transaction block.
        return false;
    }
}
