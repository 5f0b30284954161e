/*
 * Adds site_id INTEGER to subscriptions_views, attaches a column comment, and builds an index on
 * it concurrently. The IF NOT EXISTS clauses keep a rerun from failing, and the transaction is off
 * for CONCURRENTLY.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

public class Migration20200709164940AddSiteIdColumnToSubscriptionsViews extends AbstractDatabaseMigration
{
  @Override
  protected void migrate(final Statement st) throws SQLException
  {
    st.execute("ALTER TABLE public.subscriptions_views ADD COLUMN IF NOT EXISTS site_id INTEGER");

    st.execute("COMMENT ON COLUMN subscriptions_views.site_id IS 'The ID of the site the subscription belongs to.'");

    st.execute("CREATE INDEX CONCURRENTLY IF NOT EXISTS subscriptions_views_site_id_index " +
        "ON public.subscriptions_views (site_id)");
  }

  @Override
  protected boolean isRunningInTransaction()
  {
    return false;
  }
}
