/*
 * Persists fetched view data, view changes, view layouts and run-history entries to the database.
 * Each public method opens a connection scoped to the view's site id from IDatabaseConnectionPool
 * and gets the view's UUID key through ViewsSerializer. It then passes that key to one
 * table-specific serializer. The view-data and run-history paths get the key from writeView, while
 * changes and layouts use getViewPrimaryKey. The listed checked exceptions, database and JSON
 * failures, are logged as warnings or errors and not rethrown. Callers do not see them, and that
 * view's write is skipped.
 */
package com.elverel.recommendations.datamonitoring;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.elverel.recommendations.datamonitoring.db.MarkValuesSerializer;
import com.elverel.recommendations.datamonitoring.db.MarksSerializer;
import com.elverel.recommendations.datamonitoring.db.RunHistorySerializer;
import com.elverel.recommendations.datamonitoring.db.ViewChangesSerializer;
import com.elverel.recommendations.datamonitoring.db.ViewLayoutsSerializer;
import com.elverel.recommendations.datamonitoring.db.ViewsSerializer;
import com.elverel.recommendations.datamonitoring.entities.Mark;
import com.elverel.recommendations.datamonitoring.interfaces.IViewChange;
import com.elverel.recommendations.datamonitoring.interfaces.IViewData;
import com.elverel.recommendations.datamonitoring.interfaces.IViewLayout;
import com.elverel.recommendations.exceptions.MalformedDataException;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Set;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class DataMonitoringSerializer {

    private final Logger m_logger = LoggerFactory.getLogger(DataMonitoringSerializer.class);
    private final IDatabaseConnectionPool m_connectionPool;
    private final ViewsSerializer m_viewsSerializer;
    private final MarksSerializer m_marksSerializer;
    private final MarkValuesSerializer m_markValuesSerializer;
    private final ViewChangesSerializer m_viewChangesSerializer;
    private final ViewLayoutsSerializer m_viewLayoutsSerializer;
    private final RunHistorySerializer m_runHistorySerializer;

    @Autowired
     public DataMonitoringSerializer(
             final IDatabaseConnectionPool databaseConnection,
             final ViewsSerializer viewsSerializer,
             final MarksSerializer marksSerializer,
             final MarkValuesSerializer markValuesSerializer,
             final ViewChangesSerializer viewChangesSerializer,
             final ViewLayoutsSerializer viewLayoutsSerializer,
             final RunHistorySerializer runHistorySerializer
    ) {
         m_connectionPool = databaseConnection;
         m_viewsSerializer = viewsSerializer;
         m_marksSerializer = marksSerializer;
         m_markValuesSerializer = markValuesSerializer;
         m_viewChangesSerializer = viewChangesSerializer;
         m_viewLayoutsSerializer = viewLayoutsSerializer;
         m_runHistorySerializer = runHistorySerializer;
    }

    /**
     * Order matters: the view key is needed to write marks, and the Set<Mark> returned by
     * writeAndReadMarks is what writeMarkValues uses together with viewData and the timestamp.
     */
    public void serializeViewData(
            final ViewIdentifier view,
            final IViewData viewData,
            final Timestamp processingTimestamp) {
        // Try-with-resources closes the connection on every path. When the pool is
        // DatabaseConnectionPool, closing also resets the connection's site id.
        try (
                Connection connection = m_connectionPool.getConnection(view.getSiteId())) {
            final UUID viewKey = m_viewsSerializer.writeView(connection, view);
            final Set<Mark> marks = m_marksSerializer.writeAndReadMarks(
                    connection, viewData, viewKey);
            m_markValuesSerializer.writeMarkValues(
                    connection, viewKey, marks, viewData, processingTimestamp);

        } catch (JsonProcessingException e) {
            m_logger.warn(String.format("Failed to create a Json blob for"
                + " the dimensions of a mark in %s."
                + " This view will be skipped.", view), e);
        } catch (SQLException e) {
            m_logger.warn(String.format("Failed to interact with the database"
                    + " when persisting mark values of %s. This view will be skipped.", view), e);
        } catch (MalformedDataException e) {
            m_logger.warn(String.format("The pres model for %s is malformed." +
                    " This view will be skipped.", view), e);
        }
    }

    public void serializeViewChanges(
            final ViewIdentifier viewIdentifier,
            final Set<IViewChange> viewChanges,
            final Timestamp processingTimestamp) {

        try (
                Connection connection = m_connectionPool.getConnection(viewIdentifier.getSiteId())) {

            // The key is looked up, not written, so the view row must already exist for the
            // changes to attach to it.
            final UUID viewKey
                    = m_viewsSerializer.getViewPrimaryKey(connection, viewIdentifier);
            m_viewChangesSerializer.writeViewChanges(
                    connection, viewKey, viewChanges, processingTimestamp);
        } catch (SQLException e) {
            m_logger.warn(String.format("Failed to interact with the database"
                    + " when persisting view changes of %s. This view will be skipped.",
                    viewIdentifier.toString()), e);
        }
    }

    public void serializeViewLayout(
            final IViewLayout viewLayout,
            final Timestamp processingTimestamp) {
        // The view identity comes from the layout itself, not a separate argument. That identity
        // supplies both the site id for the connection and the lookup key.
        final ViewIdentifier viewIdentifier = viewLayout.getViewIdentifier();

        try (
                Connection connection
                        = m_connectionPool.getConnection(viewIdentifier.getSiteId())) {
            final UUID viewKey = m_viewsSerializer.getViewPrimaryKey(connection, viewIdentifier);
            // Only the layout's encoded fields are stored, stamped with the processing timestamp;
            // JSON encoding failures surface as JsonProcessingException.
            m_viewLayoutsSerializer.writeViewLayout(
                    connection, viewKey, viewLayout.getEncodedFields(), processingTimestamp);
        } catch (SQLException e) {
                m_logger.warn(String.format(
                        "Failed to interact with the database when persisting view layout of %s." +
                        " This view's layout will be skipped.", viewIdentifier), e);
        } catch (JsonProcessingException e) {
            m_logger.warn(String.format(
                    "Failed to create a Json blob for the layout of %s." +
                    " This view's layout will be skipped.", viewIdentifier), e);
        }
    }

    public void serializeRunHistory(
            final ViewIdentifier view,
            final Timestamp processingTimestamp) {
        try (
                Connection connection = m_connectionPool.getConnection(view.getSiteId())) {
            // Uses writeView, as serializeViewData does, rather than the key lookup used for
            // changes and layouts.
            final UUID viewKey = m_viewsSerializer.writeView(connection, view);
            m_runHistorySerializer.writeRunHistory(connection, viewKey, processingTimestamp);
        } catch (SQLException e) {
            // Logged at error level, unlike the other methods, but the failure is still not
            // rethrown.
            m_logger.error(String.format("Failed to record a run history entry for view %s",
                    view.toString()), e);
        }
    }

}
