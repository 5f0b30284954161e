/*
 * Redefines the site_restricted_datasources_stats view. Per datasource, it counts the historical
 * events of type Access Data Source or Download Data Source and takes their latest created_at. It
 * keeps only events whose hist_sites row matches the site id read from the session setting
 * tableau.site_id.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

public class Migration20210623164000OptimizeSiteRestrictedDatasourceStatsView extends AbstractDatabaseMigration {

    @Override
    protected void migrate(Statement st) throws SQLException {
        st.execute(
                "CREATE OR REPLACE VIEW public.site_restricted_datasources_stats AS " +
                        "SELECT count(1) AS nviews, " +
                        "max(he.created_at) AS last_access_time, " +
                        "hd.datasource_id, " +
                        "hs.site_id " +
                        "FROM historical_events he " +
                        "JOIN historical_event_types het ON het.type_id = he.historical_event_type_id AND  " +
                        "het.name = ANY (ARRAY['Access Data Source'::text, 'Download Data Source'::text]) " +
                        "JOIN hist_sites hs ON hs.id = he.hist_target_site_id AND hs.site_id = current_setting('tableau.site_id'::text)::integer " +
                        "JOIN hist_datasources hd ON hd.id = he.hist_datasource_id  " +
                        "GROUP BY hd.datasource_id, hs.site_id;"
        );
    }

    @Override
    public boolean isRunningPrivileged() {
        return true;
    }
}
