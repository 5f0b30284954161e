/*
 * Stores view identifiers in the datamonitoring_data.views table and looks up their primary keys
 * over a JDBC connection the caller supplies. writeView inserts the row, or does nothing if the
 * unique constraint on view LUID, site LUID and worksheet id already matches a row. It then reads
 * the pkey back through getViewPrimaryKey, so a new view and an existing view both yield their
 * key. Statements and result sets are closed here, while the connection and its transaction stay
 * with the caller.
 */
package com.elverel.recommendations.datamonitoring.db;

import com.elverel.recommendations.datamonitoring.ViewIdentifier;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * Manager for the persistence of datamonitoring views.
 */
@Component
public class ViewsSerializer {
    private static final Logger LOGGER = LoggerFactory.getLogger(ViewsSerializer.class);

    /**
     * Matches on the same three columns that the unique constraint in UPSERT_VIEW covers, so at
     * most one row is expected.
     */
    private static final String GET_VIEW_PKEY_BY_VIEW_SITE_LUID_WORKSHEET_ID
            = "SELECT views.pkey FROM datamonitoring_data.views as views"
              + " WHERE views.site_luid = ? AND views.view_luid = ? AND views.worksheet_id = ?;";

    /**
     * Because of the conflict clause, repeated writes of the same view do nothing, and DO NOTHING
     * returns no row, so the key is fetched by a separate query afterward.
     */
    private static final String UPSERT_VIEW
            = "INSERT INTO datamonitoring_data.views"
              + " (view_luid, view_id, site_luid, site_id, worksheet_id)"
              + " VALUES(?, ?, ?, ?, ?)"
              + " ON CONFLICT ON CONSTRAINT unq_views_view_luid_site_luid_worksheet_id"
              // Don't update anything if the record already exists.
              + " DO NOTHING;";

    // Write a view identifier to 'views' table and return a primary key of this considered stored view.
    public UUID writeView(Connection connection, ViewIdentifier view) throws SQLException {
        try (PreparedStatement upsertStmt = connection.prepareStatement(UPSERT_VIEW)) {
            // Parameters follow the column list: view LUID, view id, site LUID, site id, worksheet
            // id, with the two ids bound as plain ints.
            upsertStmt.setObject(1, view.getServerViewLuid(), Types.OTHER);
            upsertStmt.setInt(2, view.getServerViewId());
            upsertStmt.setObject(3, view.getSiteLuid(), Types.OTHER);
            upsertStmt.setInt(4, view.getSiteId());
            upsertStmt.setObject(5, view.getWorksheetId(), Types.OTHER);
            upsertStmt.executeUpdate();
        }
        try {
            // Runs on the same connection after the insert, so the lookup sees the row whether
            // this call inserted it or it already existed.
            return getViewPrimaryKey(connection, view);
        } catch (RuntimeException e) {
            // Only RuntimeExceptions from the lookup, for no row or several rows, get this
            // message; SQLExceptions pass through unchanged.
            String msg = String.format("Unexpected error trying to insert a row for %s", view.toString());
            LOGGER.warn(msg);
            throw new RuntimeException(msg);
        }

    }

    /**
     * Returns the pkey of the single row that matches the view's site LUID, view LUID and
     * worksheet id; zero matches or more than one logs a warning and throws a RuntimeException.
     */
    public UUID getViewPrimaryKey(Connection connection, ViewIdentifier viewIdentifier) throws SQLException {
        try (final PreparedStatement stmt = connection.prepareStatement(GET_VIEW_PKEY_BY_VIEW_SITE_LUID_WORKSHEET_ID)) {
            // Binding order follows the WHERE clause (site LUID, view LUID, worksheet id), not the
            // column order used by the insert.
            stmt.setObject(1, viewIdentifier.getSiteLuid(), Types.OTHER);
            stmt.setObject(2, viewIdentifier.getServerViewLuid(), Types.OTHER);
            stmt.setObject(3, viewIdentifier.getWorksheetId(), Types.OTHER);
            try (ResultSet resultSet = stmt.executeQuery()) {
                if (!resultSet.next()) {
                    String msg = String.format("No view primary keys found for %s", viewIdentifier);
                    LOGGER.warn(msg);
                    throw new RuntimeException(msg);
                }
                UUID viewPrimaryKey = resultSet.getObject("pkey", UUID.class);
                // A second row means the three-column match was not unique, so the key read above
                // is discarded and the call fails.
                if (resultSet.next()) {
                    String msg = String.format("More than one view primary key found for the same view identifier (%s).", viewIdentifier);
                    LOGGER.warn(msg);
                    throw new RuntimeException(msg);
                }
                return viewPrimaryKey;
            }
        }
    }

}
