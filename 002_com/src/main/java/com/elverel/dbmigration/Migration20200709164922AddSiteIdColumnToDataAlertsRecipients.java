/*
 * Gives data_alerts_recipients a nullable INTEGER site_id column with a column comment and a
 * concurrently built index. The IF NOT EXISTS clauses let a rerun pass, and CONCURRENTLY requires
 * running outside a transaction.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

public class Migration20200709164922AddSiteIdColumnToDataAlertsRecipients extends AbstractDatabaseMigration
{
  @Override
  protected void migrate(final Statement st) throws SQLException
  {
    st.execute("ALTER TABLE public.data_alerts_recipients ADD COLUMN IF NOT EXISTS site_id INTEGER");

    st.execute("COMMENT ON COLUMN data_alerts_recipients.site_id IS 'The ID of the site the data alert recipient belongs to.'");

    st.execute("CREATE INDEX CONCURRENTLY IF NOT EXISTS data_alerts_recipients_site_id_index " +
        "ON public.data_alerts_recipients (site_id)");
  }

  @Override
  protected boolean isRunningInTransaction()
  {
    return false;
  }
}
