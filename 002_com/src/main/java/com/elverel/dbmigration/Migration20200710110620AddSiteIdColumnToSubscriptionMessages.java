/*
 * Adds site_id INTEGER to subscription_messages with a column comment and a concurrent index on
 * it. IF NOT EXISTS on the column and the index lets a rerun succeed, and CONCURRENTLY needs no
 * surrounding transaction.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

public class Migration20200710110620AddSiteIdColumnToSubscriptionMessages extends AbstractDatabaseMigration
{
  @Override
  protected void migrate(final Statement st) throws SQLException
  {
    st.execute("ALTER TABLE public.subscription_messages ADD COLUMN IF NOT EXISTS site_id INTEGER");

    st.execute("COMMENT ON COLUMN subscription_messages.site_id IS 'The ID of the site the subscription belongs to.'");

    st.execute("CREATE INDEX CONCURRENTLY IF NOT EXISTS subscription_messages_site_id_index " +
        "ON public.subscription_messages (site_id)");
  }

  @Override
  protected boolean isRunningInTransaction()
  {
    return false;
  }
}
