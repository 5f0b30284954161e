package com.elverel.recommendations.datamonitoring;

import com.elverel.recommendations.datamonitoring.db.MonitoredSheetsSerializer;
import com.elverel.recommendations.remote.interfaces.authorization.IRemoteAuthorizationService;
import com.elverel.recommendations.remote.interfaces.content.IRemoteWorkbookService;
import com.elverel.recommendations.remote.interfaces.user.IRemoteAuthenticatedUser;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Deletes rows of views from the Data Monitoring DB if those views no longer exist on the instance, along with
 * their monitored sheets.
 */
@Component
public class ViewReaper {

    private static final Logger LOGGER = LoggerFactory.getLogger(ViewReaper.class);
    /**
     * This lists sites from the active_sites table only. Sites missing there are never reaped by
     * reapAllSites.
     */
    private static final String SELECT_ALL_SITE_IDS_QUERY = "SELECT site_id FROM datamonitoring_data.active_sites;";
    private static final String SELECT_ALL_VIEW_IDS_FROM_SITE_QUERY = "SELECT view_id FROM datamonitoring_data.views " +
            "WHERE site_id = ?;";
    private static final String DELETE_VIEW_FROM_SITE_QUERY = "DELETE FROM datamonitoring_data.views " +
            "WHERE views.view_id = ? AND views.site_id = ?;";

    private final IRemoteAuthorizationService m_authorizationService;
    private final IDatabaseConnectionPool m_dbConnectionPool;
    private final IRemoteWorkbookService m_workbookService;
    private final MonitoredSheetsSerializer m_monitoredSheetsSerializer;

    @Autowired
    public ViewReaper(final IRemoteAuthorizationService authorizationService,
                      final IDatabaseConnectionPool dbConnectionPool,
                      final IRemoteWorkbookService workbookService,
                      final MonitoredSheetsSerializer monitoredSheetsSerializer) {
        m_authorizationService = authorizationService;
        m_dbConnectionPool = dbConnectionPool;
        m_workbookService = workbookService;
        m_monitoredSheetsSerializer = monitoredSheetsSerializer;
    }

    /**
     * This method removes all views in sites from the Data Monitoring DB if the corresponding views
     * no longer exist on the instance.
     * @param siteIds the ids corresponding to sites that we will try to reap views from.
     * @return the total number of views deleted.
     */
    public int reap(final Collection<Integer> siteIds) {
        // A site whose reap fails with an SQLException adds 0 to the total. An empty collection
        // gives 0.
        int nViewsRemoved = siteIds.stream()
                .map(this::reapSite)
                .reduce(0, Integer::sum);
        return nViewsRemoved;
    }

    /**
     * This wrapper method will grab all the active site ids from the Data Monitoring DB,
     * and use the `reap` method to delete references to deleted views.
     */
    public int reapAllSites() throws SQLException {
        final List<Integer> siteIds = new ArrayList<>();

        // This uses a siteless connection because no site id is known yet. It is closed before any
        // site is reaped.
        try (final Connection connection = m_dbConnectionPool.getSitelessConnection();
             final Statement stmt = connection.createStatement();
             final ResultSet resultSet = stmt.executeQuery(SELECT_ALL_SITE_IDS_QUERY);) {
            while (resultSet.next()) {
                siteIds.add(resultSet.getInt("site_id"));
            }
        }

        return reap(siteIds);
    }

    /**
     * This method reaps deleted views from a site in the Data Monitoring DB and delete entries from monitored_sheets.
     * @param siteId We are removing from the data monitoring database the rows which reference this site.
     * @return the number of views deleted from this site.
     */
    private int reapSite(int siteId) {
        int nViewsDeleted = 0;
        try {
            // Dead ids are fully computed before the delete connection is opened. An exception
            // other than SQLException is not caught here and stops the reap of the remaining
            // sites.
            final Set<Integer> deadViews = getDeadViewIdsFromSite(siteId);
            final int[] updateCounts;
            try (final Connection connection = m_dbConnectionPool.getConnection(siteId);
                 final PreparedStatement stmt = connection.prepareStatement(DELETE_VIEW_FROM_SITE_QUERY);) {
                // With no dead views the batch is empty, so executeBatch returns an empty array
                // and the count is 0.
                for (Integer deadViewId : deadViews) {
                    stmt.setInt(1, deadViewId);
                    // site_id is bound too, so a matching view id under another site is not
                    // deleted.
                    stmt.setInt(2, siteId);
                    stmt.addBatch();
                }
                updateCounts = stmt.executeBatch();
            }
            // Sheets are deleted only after the view batch succeeds. If the batch throws, sheets
            // are kept and the site counts 0. This call still runs with an empty set.
            m_monitoredSheetsSerializer.deleteSheets(siteId, deadViews);
            // Only counts above zero are counted. A driver that returns Statement.SUCCESS_NO_INFO,
            // which is negative, adds nothing, even though the row may be gone.
            nViewsDeleted = Math.toIntExact(Arrays.stream(updateCounts).filter(count -> count > 0).count());
            LOGGER.info("{} views were removed from site {} because they no longer exist.", nViewsDeleted, siteId);
        } catch (SQLException e) {
            LOGGER.warn("Failed to reap deleted views from site {}.", siteId, e);
        }
        return nViewsDeleted;
    }

    /**
     * Queries tableau server to return all of the dead view ids for a given site.
     */
    private Set<Integer> getDeadViewIdsFromSite(int siteId) throws SQLException {
        final IRemoteAuthenticatedUser processUser =
                m_authorizationService.getAuthenticatedServiceProcessUser(siteId);
        final Set<Integer> viewIds = getAllViewIdsFromSite(siteId);
        final List<Integer> liveViewIds = m_workbookService.getExistingViewIds(processUser, viewIds);

        // This changes the set in place. What remains is the ids stored for the site that the
        // workbook service did not report as existing. Live ids that are not in the set have no
        // effect.
        viewIds.removeAll(liveViewIds);
        return viewIds;
    }

    /**
     * Queries the Data Monitoring DB for all view ids of the given site in the `views` table.
     */
    private Set<Integer> getAllViewIdsFromSite(int siteId) throws SQLException {
        // A HashSet removes duplicate view ids, so each dead view is batched once.
        final Set<Integer> viewIds = new HashSet<>();

        try (final Connection connection = m_dbConnectionPool.getConnection(siteId);
             final PreparedStatement stmt = connection.prepareStatement(SELECT_ALL_VIEW_IDS_FROM_SITE_QUERY);) {
            stmt.setInt(1, siteId);
            try (final ResultSet resultSet = stmt.executeQuery();) {
                while (resultSet.next()) {
                    viewIds.add(resultSet.getInt("view_id"));
                }
            }
        }
        return viewIds;
    }
}
