package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

public class Migration20160713181535FixDuplicateCustomizedViewsThumbnailRepoItems extends AbstractWithConfigDatabaseMigration {
    /**
     * Privileged because the large-object copy below writes pg_largeobject and
     * pg_largeobject_metadata directly, which PostgreSQL allows only to a superuser.
     */
    @Override
    public boolean isRunningPrivileged() {
        return true;
    }

    /**
     * Gives every affected customized view its own thumbnail repository_data row, then registers
     * the thumbnail column as an implicit foreign key to repository_data.
     */
    @Override
    protected void migrate(Statement st) throws SQLException {
        // The script opens and commits its own transaction, and both temp tables are created ON
        // COMMIT DROP, so they vanish at COMMIT and never carry over between runs.
        st.execute("BEGIN TRANSACTION;"
                   + "---- Step 0"
                   + "---- Helper table for Step 1:"
                   + "---- Build a list of all repository_data items referenced by values other than customized_views.repository_thumbnail_data_id"
                   + "---- (This encludes references from customized_views.repository__data_id, as these IDs should not be shares with thumbnails)"
                   + "---- (Simply reusing garbage collector scrpt here)"

                   + "-- To hold all foreign key references to repository_data"
                   + "CREATE TEMP TABLE temp_used_repo_data_ids (" +
                "  repo_id bigint CONSTRAINT pk_temp_used_repo_data_ids PRIMARY KEY" +
                ")" +
                "ON COMMIT DROP;" +

                "INSERT INTO temp_used_repo_data_ids" +
                "SELECT repository_data_id FROM workbooks" +
                "WHERE repository_data_id IS NOT NULL;" +

                "-- Insert repository_extract_data_id values from workbooks table into temp_used_repo_data_ids, avoiding duplicates (that shouldn't exist)" +
                "INSERT INTO temp_used_repo_data_ids" +
                "SELECT w.repository_extract_data_id FROM workbooks AS w" +
                "LEFT OUTER JOIN temp_used_repo_data_ids AS tur" +
                "  ON tur.repo_id = w.repository_extract_data_id" +
                "WHERE tur.repo_id IS NULL" +
                "AND w.repository_extract_data_id IS NOT NULL;" +

                "-- Insert repository_data_id values from views table into temp_used_repo_data_ids, avoiding duplicates (that shouldn't exist)" +
                "INSERT INTO temp_used_repo_data_ids" +
                "SELECT v.repository_data_id FROM views AS v" +
                "LEFT OUTER JOIN temp_used_repo_data_ids AS tur" +
                "  ON tur.repo_id = v.repository_data_id" +
                "WHERE tur.repo_id IS NULL" +
                "AND v.repository_data_id IS NOT NULL;" +

                "-- Insert repository_data_id values from datasources table into temp_used_repo_data_ids, avoiding duplicates (that shouldn't exist)" +
                "INSERT INTO temp_used_repo_data_ids" +
                "SELECT ds.repository_data_id" +
                "FROM datasources AS ds" +
                "LEFT OUTER JOIN temp_used_repo_data_ids AS tur" +
                "  ON tur.repo_id = ds.repository_data_id" +
                "WHERE tur.repo_id IS NULL" +
                "AND ds.repository_data_id IS NOT NULL;" +

                "-- Insert repository_extract_data_id values from datasources table into temp_used_repo_data_ids, avoiding duplicates (that shouldn't exist)" +
                "INSERT INTO temp_used_repo_data_ids" +
                "SELECT ds.repository_extract_data_id FROM datasources AS ds" +
                "LEFT OUTER JOIN temp_used_repo_data_ids AS tur" +
                "  ON tur.repo_id = ds.repository_extract_data_id" +
                "WHERE tur.repo_id IS NULL" +
                "AND ds.repository_extract_data_id IS NOT NULL;" +

                "-- Insert repository_data_id values from customized_views table into temp_used_repo_data_ids, avoiding duplicates (that shouldn't exist)" +
                "INSERT INTO temp_used_repo_data_ids" +
                "SELECT cv.repository_data_id" +
                "FROM customized_views AS cv" +
                "LEFT OUTER JOIN temp_used_repo_data_ids AS tur" +
                "  ON tur.repo_id = cv.repository_data_id" +
                "WHERE tur.repo_id IS NULL" +
                "AND cv.repository_data_id IS NOT NULL;" +

                "-- Insert repository_data_id values from metrics_data table into temp_used_repo_data_ids, avoiding duplicates (that shouldn't exist)" +
                "INSERT INTO temp_used_repo_data_ids" +
                "SELECT md.repository_data_id FROM metrics_data AS md" +
                "LEFT OUTER JOIN temp_used_repo_data_ids AS tur" +
                "  ON tur.repo_id = md.repository_data_id" +
                "WHERE tur.repo_id IS NULL" +
                "AND md.repository_data_id IS NOT NULL;" +

                "-- Insert data_storage_id values from sheet_images table into temp_used_repo_data_ids, avoiding duplicates (that shouldn't exist)" +
                "INSERT INTO temp_used_repo_data_ids" +
                "SELECT si.data_storage_id" +
                "FROM sheet_images AS si" +
                "LEFT OUTER JOIN temp_used_repo_data_ids AS tur" +
                "  ON tur.repo_id = si.data_storage_id" +
                "WHERE tur.repo_id IS NULL" +
                "AND si.data_storage_id IS NOT NULL;" +

                "" +
                "-------- Step 1"
                   + "---- Build a list of all affected records"

                   + "CREATE TEMP TABLE temp_all_affected_ids (" +
                "  cv_id bigint CONSTRAINT pk_temp_affected_ids PRIMARY KEY" +
                ")" +
                "ON COMMIT DROP;" +

                "WITH " +
                "--build a list of thumbnail IDs used more than once" +
                "  all_thumbnail_dupe_ids AS (" +
                "  SELECT repository_thumbnail_data_id" +
                "  FROM customized_views" +
                "  GROUP BY repository_thumbnail_data_id" +
                "  HAVING count(*) > 1" +
                ")," +
                "-- build a list of customized_views using dupes" +
                "  all_dupes AS (" +
                "  SELECT id" +
                "  FROM customized_views" +
                "  WHERE repository_thumbnail_data_id IN (SELECT * FROM all_thumbnail_dupe_ids)" +
                "  )," +
                "-- build a list of all records with broken references" +
                "  all_broken_references AS (" +
                "  SELECT id " +
                "  FROM customized_views" +
                "    WHERE repository_thumbnail_data_id NOT IN (" +
                "      SELECT id FROM repository_data" +
                "    )" +
                "  )," +
                "-- build a list of customized views who point to the repo item which belong to something else" +
                "  all_incorrect_references AS (" +
                "  SELECT id" +
                "  FROM customized_views" +
                "    WHERE repository_thumbnail_data_id IN (" +
                "      SELECT repo_id FROM temp_used_repo_data_ids" +
                "    )" +
                "  )" +
                "-- build list of all affected IDs" +
                "INSERT INTO temp_all_affected_ids" +
                "  SELECT id" +
                "  FROM customized_views" +
                "  WHERE id IN (SELECT * FROM all_dupes UNION" +
                "    SELECT * FROM all_broken_references UNION" +
                "    SELECT * FROM all_incorrect_references);" +
                "---- Step 2" +
                "---- Loop through all affected IDs and recreate thumbnail from them using copy of the parent's thumbnail" +
                "DO $$" +
                "DECLARE" +
                "    r record;" +
                "    source_cv record;" +
                "    source_view record;" +
                "    source_oid record;" +
                "    destination_oid record;" +
                "    destination_repo record;" +
                "BEGIN" +
                "    FOR r IN SELECT cv_id FROM temp_all_affected_ids" +
                "    LOOP" +
                "        SELECT view_id FROM customized_views WHERE id = r.cv_id INTO source_cv;" +
                "        SELECT repository_data_id FROM views WHERE id = source_cv.view_id INTO source_view;" +
                "        SELECT content FROM repository_data WHERE id = source_view.repository_data_id INTO source_oid;" +
                "    INSERT INTO pg_largeobject_metadata (lomowner, lomacl) " +
                "    SELECT lomowner, lomacl FROM pg_largeobject_metadata WHERE oid = source_oid.content " +
                "RETURNING oid INTO destination_oid;" +
                "    INSERT INTO pg_largeobject (loid, pageno, data)" +
                "    SELECT destination_oid.oid, pageno, data FROM pg_largeobject WHERE loid = source_oid.content;" +
                "    INSERT INTO repository_data (content) VALUES (destination_oid.oid) RETURNING id INTO destination_repo;" +
                "    UPDATE customized_views SET repository_thumbnail_data_id = destination_repo.id WHERE id = r.cv_id;" +
                "    END LOOP;" +
                "END $$ language plpgsql;" +
                "COMMIT;"
        );

        // Runs after the COMMIT above. It inserts the implicit foreign key only when
        // repository_data is listed in importable_tables; otherwise the block does nothing.
        st.execute("        DO $$" +
                    "        BEGIN" +
                    "            IF EXISTS ( SELECT id FROM importable_tables WHERE name = 'repository_data' ) THEN" +
                    "                INSERT INTO importable_table_implicit_fks (table_name, column_name, discriminator_column_name, discriminator_column_value, importable_table_id)" +
                    "                    VALUES (" +
                    "                            'customized_views'," +
                    "                            'repository_thumbnail_data_id'," +
                    "                            ''," +
                    "                            ''," +
                    "                   (SELECT id FROM importable_tables WHERE name = 'repository_data')" +
                    "                            );" +
                    "            END IF;" +
                    "        END $$ language plpgsql;"
        );

    }
}
