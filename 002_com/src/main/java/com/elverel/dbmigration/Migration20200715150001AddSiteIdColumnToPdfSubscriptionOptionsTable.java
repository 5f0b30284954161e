/*
 * Adds site_id INTEGER and a column comment to pdf_subscription_options, then a plain,
 * non-concurrent index on site_id. The column and index use IF NOT EXISTS and COMMENT ON simply
 * overwrites, so rerunning does not fail.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

public class Migration20200715150001AddSiteIdColumnToPdfSubscriptionOptionsTable extends AbstractDatabaseMigration
{
  @Override
  protected void migrate(final Statement st) throws SQLException
  {
    st.execute("ALTER TABLE pdf_subscription_options ADD COLUMN IF NOT EXISTS site_id INTEGER");

    st.execute("COMMENT ON COLUMN pdf_subscription_options.site_id IS 'The ID of the site to which this entry belongs.'");

    st.execute("CREATE INDEX IF NOT EXISTS pdf_subscription_options_site_id_index ON public.pdf_subscription_options (site_id)");
  }
  @Override
  protected boolean isRunningInTransaction()
  {
    return false;
  }
}
