/*
 * Makes tags unique per (name, site_id) and taggings unique per (taggable_id, taggable_type,
 * tag_id), and drops index_taggings_tag_id_1 between the two builds. IF EXISTS and IF NOT EXISTS
 * let each statement be rerun.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

public class Migration20190107145910CreateUniqueIndicesToTagsAndTaggings extends AbstractDatabaseMigration {
    @Override
    protected void migrate(final Statement st) throws SQLException {
        // The unique build fails if two tags already share a name within one site.
        st.execute("CREATE UNIQUE INDEX CONCURRENTLY IF NOT EXISTS unique_index_tags_on_name_and_site_id ON public.tags(name, site_id);");
        st.execute("DROP INDEX CONCURRENTLY IF EXISTS public.index_taggings_tag_id_1;");
        // This fails the same way if any taggable already carries the same tag twice.
        st.execute("CREATE UNIQUE INDEX CONCURRENTLY IF NOT EXISTS unique_index_taggings_on_taggable_id_and_type_and_tag_id ON public.taggings(taggable_id, taggable_type, tag_id);");
    }

    @Override
    protected boolean isRunningInTransaction() {
        return false;
    }
}
