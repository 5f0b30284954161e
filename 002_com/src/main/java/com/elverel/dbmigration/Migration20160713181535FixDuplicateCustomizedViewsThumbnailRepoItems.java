/*
 * Repairs customized_views whose thumbnail reference is shared, dangling or pointing at a
 * repository_data row used elsewhere, by giving each such view a fresh copy of its parent view's
 * image. It then records that thumbnail column as an implicit reference to repository_data.
 * migrate sends two statements in order: a multi-statement script wrapped in its own BEGIN and
 * COMMIT that does the repair in three steps, and an anonymous block that adds the reference
 * entry. The repair steps share two temporary tables that exist only until that COMMIT.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

/**
 * Step 0 fills temp_used_repo_data_ids with the non-null repository_data ids that workbooks,
 * views, datasources, customized_views.repository_data_id, metrics_data and sheet_images point at.
 * Each INSERT after the first left-joins the temp table and keeps only the rows that found no
 * match. An id already collected from an earlier table is therefore skipped instead of breaking
 * the temp table's primary key.
 */
public class Migration20160713181535FixDuplicateCustomizedViewsThumbnailRepoItems extends AbstractWithConfigDatabaseMigration {
    /**
     * Reports true because Step 2 writes pg_largeobject_metadata and pg_largeobject directly, and
     * PostgreSQL restricts direct changes to these system catalogs to highly privileged roles.
     */
    @Override
    public boolean isRunningPrivileged() {
        return true;
    }

    /**
     * Step 1 stores in temp_all_affected_ids the union of three sets of customized view ids: views
     * whose thumbnail id is shared by more than one view, views whose thumbnail id is absent from
     * repository_data, and views whose thumbnail id is in temp_used_repo_data_ids. Rows with a
     * null thumbnail id fall in none of these sets, since IN and NOT IN never match a null.
     * Example: views 1 and 2 share thumbnail 50, view 3 points at missing row 60, and view 4
     * points at 70, which a workbook uses. Ids 1, 2, 3 and 4 are each stored once, because UNION
     * removes repeats.
     */
    @Override
    protected void migrate(Statement st) throws SQLException {
        // Step 2 takes each affected id and follows it from the customized view to its view_id,
        // then to that view's repository_data_id, then to that row's content large-object oid.
        // lo_create(0) runs once per matching pg_largeobject_metadata row, so a new object is made
        // only when the source object exists. The new object gets the source's owner and ACL, then
        // a copy of all its pages. A new repository_data row holds the new oid, and the view is
        // repointed to it, so views 1 and 2 end on separate rows. Each SQL comment ends in \n, or
        // it would swallow the SQL after it.
        st.execute("BEGIN TRANSACTION;\n"
                   + "---- Step 0\n"
                   + "---- Helper table for Step 1:\n"
                   + "---- Build a list of all repository_data items referenced by values other than customized_views.repository_thumbnail_data_id\n"
                   + "---- (This encludes references from customized_views.repository__data_id, as these IDs should not be shares with thumbnails)\n"
                   + "---- (Simply reusing garbage collector scrpt here)\n"

                   + "-- To hold all foreign key references to repository_data\n"
                   + "CREATE TEMP TABLE temp_used_repo_data_ids (\n" +
                "  repo_id bigint CONSTRAINT pk_temp_used_repo_data_ids PRIMARY KEY\n" +
                ")\n" +
                "ON COMMIT DROP;\n" +

                "INSERT INTO temp_used_repo_data_ids\n" +
                "SELECT repository_data_id FROM workbooks\n" +
                "WHERE repository_data_id IS NOT NULL;\n" +

                "-- Insert repository_extract_data_id values from workbooks table into temp_used_repo_data_ids, avoiding duplicates (that shouldn't exist)\n" +
                "INSERT INTO temp_used_repo_data_ids\n" +
                "SELECT w.repository_extract_data_id FROM workbooks AS w\n" +
                "LEFT OUTER JOIN temp_used_repo_data_ids AS tur\n" +
                "  ON tur.repo_id = w.repository_extract_data_id\n" +
                "WHERE tur.repo_id IS NULL\n" +
                "AND w.repository_extract_data_id IS NOT NULL;\n" +

                "-- Insert repository_data_id values from views table into temp_used_repo_data_ids, avoiding duplicates (that shouldn't exist)\n" +
                "INSERT INTO temp_used_repo_data_ids\n" +
                "SELECT v.repository_data_id FROM views AS v\n" +
                "LEFT OUTER JOIN temp_used_repo_data_ids AS tur\n" +
                "  ON tur.repo_id = v.repository_data_id\n" +
                "WHERE tur.repo_id IS NULL\n" +
                "AND v.repository_data_id IS NOT NULL;\n" +

                "-- Insert repository_data_id values from datasources table into temp_used_repo_data_ids, avoiding duplicates (that shouldn't exist)\n" +
                "INSERT INTO temp_used_repo_data_ids\n" +
                "SELECT ds.repository_data_id\n" +
                "FROM datasources AS ds\n" +
                "LEFT OUTER JOIN temp_used_repo_data_ids AS tur\n" +
                "  ON tur.repo_id = ds.repository_data_id\n" +
                "WHERE tur.repo_id IS NULL\n" +
                "AND ds.repository_data_id IS NOT NULL;\n" +

                "-- Insert repository_extract_data_id values from datasources table into temp_used_repo_data_ids, avoiding duplicates (that shouldn't exist)\n" +
                "INSERT INTO temp_used_repo_data_ids\n" +
                "SELECT ds.repository_extract_data_id FROM datasources AS ds\n" +
                "LEFT OUTER JOIN temp_used_repo_data_ids AS tur\n" +
                "  ON tur.repo_id = ds.repository_extract_data_id\n" +
                "WHERE tur.repo_id IS NULL\n" +
                "AND ds.repository_extract_data_id IS NOT NULL;\n" +

                "-- Insert repository_data_id values from customized_views table into temp_used_repo_data_ids, avoiding duplicates (that shouldn't exist)\n" +
                "INSERT INTO temp_used_repo_data_ids\n" +
                "SELECT cv.repository_data_id\n" +
                "FROM customized_views AS cv\n" +
                "LEFT OUTER JOIN temp_used_repo_data_ids AS tur\n" +
                "  ON tur.repo_id = cv.repository_data_id\n" +
                "WHERE tur.repo_id IS NULL\n" +
                "AND cv.repository_data_id IS NOT NULL;\n" +

                "-- Insert repository_data_id values from metrics_data table into temp_used_repo_data_ids, avoiding duplicates (that shouldn't exist)\n" +
                "INSERT INTO temp_used_repo_data_ids\n" +
                "SELECT md.repository_data_id FROM metrics_data AS md\n" +
                "LEFT OUTER JOIN temp_used_repo_data_ids AS tur\n" +
                "  ON tur.repo_id = md.repository_data_id\n" +
                "WHERE tur.repo_id IS NULL\n" +
                "AND md.repository_data_id IS NOT NULL;\n" +

                "-- Insert data_storage_id values from sheet_images table into temp_used_repo_data_ids, avoiding duplicates (that shouldn't exist)\n" +
                "INSERT INTO temp_used_repo_data_ids\n" +
                "SELECT si.data_storage_id\n" +
                "FROM sheet_images AS si\n" +
                "LEFT OUTER JOIN temp_used_repo_data_ids AS tur\n" +
                "  ON tur.repo_id = si.data_storage_id\n" +
                "WHERE tur.repo_id IS NULL\n" +
                "AND si.data_storage_id IS NOT NULL;\n" +

                "\n" +
                "-------- Step 1\n"
                   + "---- Build a list of all affected records\n"

                   + "CREATE TEMP TABLE temp_all_affected_ids (\n" +
                "  cv_id bigint CONSTRAINT pk_temp_affected_ids PRIMARY KEY\n" +
                ")\n" +
                "ON COMMIT DROP;\n" +

                "WITH \n" +
                "--build a list of thumbnail IDs used more than once\n" +
                "  all_thumbnail_dupe_ids AS (\n" +
                "  SELECT repository_thumbnail_data_id\n" +
                "  FROM customized_views\n" +
                "  GROUP BY repository_thumbnail_data_id\n" +
                "  HAVING count(*) > 1\n" +
                "),\n" +
                "-- build a list of customized_views using dupes\n" +
                "  all_dupes AS (\n" +
                "  SELECT id\n" +
                "  FROM customized_views\n" +
                "  WHERE repository_thumbnail_data_id IN (SELECT * FROM all_thumbnail_dupe_ids)\n" +
                "  ),\n" +
                "-- build a list of all records with broken references\n" +
                "  all_broken_references AS (\n" +
                "  SELECT id \n" +
                "  FROM customized_views\n" +
                "    WHERE repository_thumbnail_data_id NOT IN (\n" +
                "      SELECT id FROM repository_data\n" +
                "    )\n" +
                "  ),\n" +
                "-- build a list of customized views who point to the repo item which belong to something else\n" +
                "  all_incorrect_references AS (\n" +
                "  SELECT id\n" +
                "  FROM customized_views\n" +
                "    WHERE repository_thumbnail_data_id IN (\n" +
                "      SELECT repo_id FROM temp_used_repo_data_ids\n" +
                "    )\n" +
                "  )\n" +
                "-- build list of all affected IDs\n" +
                "INSERT INTO temp_all_affected_ids\n" +
                "  SELECT id\n" +
                "  FROM customized_views\n" +
                "  WHERE id IN (SELECT * FROM all_dupes UNION\n" +
                "    SELECT * FROM all_broken_references UNION\n" +
                "    SELECT * FROM all_incorrect_references);\n" +
                "---- Step 2\n" +
                "---- Loop through all affected IDs and recreate thumbnail from them using copy of the parent's thumbnail\n" +
                "DO $$\n" +
                "DECLARE\n" +
                "    r record;\n" +
                "    source_cv record;\n" +
                "    source_view record;\n" +
                "    source_oid record;\n" +
                "    destination_oid record;\n" +
                "    destination_repo record;\n" +
                "BEGIN\n" +
                "    FOR r IN SELECT cv_id FROM temp_all_affected_ids\n" +
                "    LOOP\n" +
                "        SELECT view_id FROM customized_views WHERE id = r.cv_id INTO source_cv;\n" +
                "        SELECT repository_data_id FROM views WHERE id = source_cv.view_id INTO source_view;\n" +
                "        SELECT content FROM repository_data WHERE id = source_view.repository_data_id INTO source_oid;\n" +
                "    SELECT lo_create(0) AS oid FROM pg_largeobject_metadata WHERE oid = source_oid.content INTO destination_oid;\n" +
                "    UPDATE pg_largeobject_metadata AS d SET lomowner = s.lomowner, lomacl = s.lomacl \n" +
                "    FROM pg_largeobject_metadata AS s WHERE s.oid = source_oid.content AND d.oid = destination_oid.oid;\n" +
                "    INSERT INTO pg_largeobject (loid, pageno, data)\n" +
                "    SELECT destination_oid.oid, pageno, data FROM pg_largeobject WHERE loid = source_oid.content;\n" +
                "    INSERT INTO repository_data (content) VALUES (destination_oid.oid) RETURNING id INTO destination_repo;\n" +
                "    UPDATE customized_views SET repository_thumbnail_data_id = destination_repo.id WHERE id = r.cv_id;\n" +
                "    END LOOP;\n" +
                "END $$ language plpgsql;\n" +
                "COMMIT;\n"
        );

        // Runs after the script's COMMIT, so the temp tables are already gone and this entry is
        // not part of the repair transaction. It adds a row to importable_table_implicit_fks
        // naming customized_views.repository_thumbnail_data_id as pointing at repository_data,
        // with an empty discriminator column and value. The row is added only when
        // importable_tables has a repository_data row; without that check the subquery would give
        // null for importable_table_id.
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
