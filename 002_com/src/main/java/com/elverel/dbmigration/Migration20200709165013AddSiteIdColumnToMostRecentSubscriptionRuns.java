/*
 * Adds a nullable INTEGER site_id column to most_recent_subscription_runs, documents it, and
 * indexes it concurrently. IF NOT EXISTS makes a rerun harmless, and the transaction is off
 * because CONCURRENTLY forbids one.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

public class Migration20200709165013AddSiteIdColumnToMostRecentSubscriptionRuns extends AbstractDatabaseMigration
{
  @Override
  protected void migrate(final Statement st) throws SQLException
  {
    st.execute("ALTER TABLE public.most_recent_subscription_runs ADD COLUMN IF NOT EXISTS site_id INTEGER");

    st.execute("COMMENT ON COLUMN most_recent_subscription_runs.site_id IS 'The ID of the site the subscription belongs to.'");

    st.execute("CREATE INDEX CONCURRENTLY IF NOT EXISTS most_recent_subscription_runs_site_id_index " +
        "ON public.most_recent_subscription_runs (site_id)");
  }

  @Override
  protected boolean isRunningInTransaction()
  {
    return false;
  }
}
