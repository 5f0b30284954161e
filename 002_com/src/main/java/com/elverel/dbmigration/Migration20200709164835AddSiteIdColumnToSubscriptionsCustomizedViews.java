/*
 * Adds a nullable INTEGER site_id column to subscriptions_customized_views, documents it with a
 * column comment, and indexes it concurrently. The IF NOT EXISTS clauses let a rerun pass without
 * error, and the concurrent build needs the transaction off.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

public class Migration20200709164835AddSiteIdColumnToSubscriptionsCustomizedViews extends AbstractDatabaseMigration
{
  @Override
  protected void migrate(final Statement st) throws SQLException
  {
    st.execute("ALTER TABLE public.subscriptions_customized_views ADD COLUMN IF NOT EXISTS site_id INTEGER");

    st.execute("COMMENT ON COLUMN subscriptions_customized_views.site_id IS 'The ID of the site the subscription belongs to.'");

    st.execute("CREATE INDEX CONCURRENTLY IF NOT EXISTS subscriptions_customized_views_site_id_index " +
        "ON public.subscriptions_customized_views (site_id)");
  }

  @Override
  protected boolean isRunningInTransaction()
  {
    return false;
  }
}
