package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

/**
 * Enforces that an app name appears at most once per site.
 */
public class Migration20210927103121AddUniqueIndexOnConnectedAppName extends AbstractDatabaseMigration
{
    @Override
    protected void migrate(Statement st) throws SQLException {
        // If duplicate (site_id, name) pairs already exist, the build fails and leaves an invalid
        // index under this name. Any index left under this name by an earlier run is dropped first.
        st.execute("DROP INDEX CONCURRENTLY IF EXISTS public.connected_apps_name_on_site_unique_index;");
        st.execute("CREATE UNIQUE INDEX CONCURRENTLY connected_apps_name_on_site_unique_index " +
		   "ON public.connected_apps (site_id, name);");
    }

    @Override
    protected boolean isRunningInTransaction()
    {
	// Cannot create indexes concurrently in a transaction
        return false;
    }
}
