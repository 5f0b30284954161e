/*
 * Reads, counts and deletes DataConnection rows through JPQL and native SQL, scoping them by owner
 * (workbook, datasource or flow), datasource, connection class, site or LUID. Most lookups hand
 * the query to inherited helpers, while batch methods use the entity manager directly to bind
 * collections with IN clauses, page by connection id, or fold result rows into maps keyed by owner
 * or datasource. Methods that take a collection return an empty map or list for null or empty
 * input instead of querying. The ownership checks join connections to the datasources and
 * workbooks tables by owner type and owner id, so the owner type value stored on each row decides
 * which table it matches.
 */
package com.elverel.domain.content.dataconnections.jpa;

import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.elverel.core.basedao.BaseSiteSpecificDaoJpa;
import com.elverel.domain.content.dataconnections.IDataConnection;
import com.elverel.domain.content.dataconnections.dao.IDataConnectionDao;
import com.elverel.domain.content.dataconnections.entity.DataConnection;
import com.elverel.domain.content.workbooks.WorkbookConnectionFlags;
import com.elverel.domain.content.workbooks.entity.Workbook;
import com.elverel.utils.LUIDValidator;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.persistence.Query;
import javax.persistence.TypedQuery;

import org.springframework.stereotype.Repository;

/**
 * Spring repository whose query helpers (queryForSingleResult, queryForMultipleResults,
 * queryForCount) and m_entityManager come from the base DAO, which is given the DataConnection
 * entity class at construction.
 */
@Repository
public class DataConnectionDaoJpa extends BaseSiteSpecificDaoJpa<DataConnection>
                                  implements IDataConnectionDao {

    public DataConnectionDaoJpa () {
        super(DataConnection.class);
    }

    @Override
    public List<DataConnection> findByDatasourceId(int datasourceId) {
        return queryForMultipleResults( "SELECT dc FROM DataConnection dc WHERE dc.datasourceId = ?1", datasourceId);
    }

    @Override
    public DataConnection findByDatasourceIdAndConnectionLuid(int datasourceId, String connectionLuid) {
        // The LUID arrives as a string; when parseLuid gives null the method returns null at once,
        // so a malformed LUID looks the same to callers as a LUID that matches nothing.
        final UUID uuid = LUIDValidator.parseLuid(connectionLuid);
        if (uuid == null) return null;
        return super.queryForSingleResult("SELECT dc FROM DataConnection dc WHERE dc.datasourceId = ?1 AND dc.luidUUID = ?2",
                datasourceId, uuid);
    }

    @Override
    public List<DataConnection> findByWorkbookId(int workbookId) {
        // ownerId alone is ambiguous because workbooks, datasources and flows share that column,
        // so the owner type filter stops a workbook id from also matching a datasource or flow
        // with the same number.
        return queryForMultipleResults("SELECT dc FROM DataConnection dc WHERE dc.ownerId = ?1 AND dc.ownerType = ?2", workbookId, IDataConnection.OwnerType.Workbook);
    }

    @Override
    public List<DataConnection> findByFlowId(final int flowId) {
        return queryForMultipleResults("SELECT dc FROM DataConnection dc WHERE dc.ownerId = ?1 AND dc.ownerType = ?2", flowId, IDataConnection.OwnerType.Flow);
    }

    @Override
    public DataConnection findByWorkbookIdAndConnectionLuid(int workbookId, String connectionLuid) {
        // Same LUID handling as the datasource lookup above: an unparseable string returns null
        // without a query.
        final UUID uuid = LUIDValidator.parseLuid(connectionLuid);
        if (uuid == null) return null;
        return super.queryForSingleResult("SELECT dc FROM DataConnection dc WHERE dc.ownerId = ?1 AND dc.ownerType = ?2 AND dc.luidUUID = ?3",
                workbookId, IDataConnection.OwnerType.Workbook, uuid);
    }
    
    @Override
    public boolean hasDataserverConnections(Workbook workbook) {
        // Only the count matters; a workbook with, say, three connections of class "sqlproxy"
        // gives cnt 3 and true, while one with none gives false.
        final long cnt = queryForCount("SELECT COUNT(dc) FROM DataConnection dc WHERE dc.ownerId = ?1 AND dc.ownerType = ?2 AND dc.DBClass = ?3", workbook.getId(), IDataConnection.OwnerType.Workbook, "sqlproxy");
        return cnt > 0;
    }

    @Override
    public boolean hasWebdataConnections(Workbook workbook) {
        // A row matches if its class is either of the two strings, so one workbook connection of
        // class "webdata" is enough to return true.
        final long cnt = queryForCount("SELECT COUNT(dc) FROM DataConnection dc WHERE dc.ownerId = ?1 AND dc.ownerType = ?2 AND (dc.DBClass = ?3 or dc.DBClass = ?4)", workbook.getId(), IDataConnection.OwnerType.Workbook, "webdata-direct", "webdata");
        return cnt > 0;
    }

    @Override
    public List<DataConnection> findByDatasourceConnection(DataConnection dataConnection) {
        // The argument must be a datasource-owned connection, because its ownerId is then read as
        // a datasource id; any other owner type is rejected instead of quietly searching with a
        // workbook or flow id.
        if (dataConnection == null) {
            throw new IllegalArgumentException("Expecting a datasource connection and found null");
        }
        if (dataConnection.getOwnerType() != IDataConnection.OwnerType.Datasource) {
            throw new IllegalArgumentException("Expecting a datasource connection but data connection "
                    + " had ownerType " + dataConnection.getOwnerType());
        }

        // The site is taken from the passed connection, so only matching connections on that same
        // site come back.
        return findByDatasource(dataConnection.getOwnerId(), dataConnection.getSiteId());
    }

    @Override
    public List<DataConnection> findByDatasource(int datasourceId, int siteId) {
        // Workbook-owned sqlproxy connections that point at the published datasource
        return queryForMultipleResults("SELECT dataConnection " +
                                       "FROM DataConnection dataConnection " +
                                       "WHERE dataConnection.ownerType = ?1 AND " +
                                       "dataConnection.DBClass = ?2 AND " +
                                       "dataConnection.DBName = (SELECT datasource.repositoryUrl " +
                                                                      "FROM Datasource datasource " +
                                                                      "where datasource.id = ?3) " +
                                       "AND dataConnection.siteId = ?4",
                                       IDataConnection.OwnerType.Workbook, "sqlproxy", datasourceId, siteId);
    }

    @Override
    public List<DataConnection> findDCForEmbeddedDatasources(Integer wbId, Collection<Integer> dsIds) {
        final IDataConnection.OwnerType ownerType = IDataConnection.OwnerType.Workbook;
        // Named parameters are used so the dsIds collection can be bound to the IN clause;
        // ordering by id gives callers a stable result order.
        TypedQuery<DataConnection> q = m_entityManager.createQuery(
            " SELECT dc " +
            " FROM DataConnection dc " +
            " WHERE dc.ownerType = :ownerType " +
            " AND dc.ownerId = :ownerId " +
            " AND dc.datasourceId IN (:dsIds) " +
            " ORDER BY dc.id", DataConnection.class);
        q.setParameter("ownerType", ownerType);
        q.setParameter("ownerId", wbId);
        q.setParameter("dsIds", dsIds);
        List<DataConnection> dataConnections = q.getResultList();
        return dataConnections;
    }

    @Override
    public DataConnection findByOwnerAndName(IDataConnection.OwnerType ownerType, int ownerId, String name) {
        // Owner type, owner id and name together pick the single connection; the inherited helper
        // decides what happens when nothing or several rows match.
        return super.queryForSingleResult("SELECT dc FROM DataConnection dc WHERE dc.ownerType = ?1 AND dc.ownerId = ?2 AND dc.name = ?3",
                ownerType, ownerId, name);
    }

    @Override
    public DataConnection findByDatasourceIdAndName(final int datasourceId, final String name) {
        return super.queryForSingleResult("SELECT dc FROM DataConnection dc WHERE dc.datasourceId = ?1 AND dc.name = ?2",
                datasourceId, name);
    }

    @Override
    public List<DataConnection> findByOwnerAndClass(IDataConnection.OwnerType ownerType, int ownerId, String dbClass) {
        return queryForMultipleResults("SELECT dc FROM DataConnection dc WHERE dc.ownerType = ?1 AND dc.ownerId = ?2 AND dbClass = ?3",
                ownerType, ownerId, dbClass);
    }

    @Override
    public List<DataConnection> findByClass(String dbClass) {
        return queryForMultipleResults("SELECT dc FROM DataConnection dc WHERE dbClass = ?1", dbClass);
    }

    @Override
    public List<DataConnection> findByClassAndSiteId(String dbClass, int siteId) {
        return queryForMultipleResults("SELECT dc FROM DataConnection dc WHERE dbClass = ?1 AND dc.siteId = ?2", dbClass, siteId);
    }

    @Override
    public void deleteByOwner(IDataConnection.OwnerType ownerType, int ownerId ) {
        // A JPQL bulk delete runs straight against the database and skips the persistence context,
        // so pending changes are flushed first to keep them from being written after, or in
        // conflict with, the delete.
        m_entityManager.flush();
        final Query query = m_entityManager.createQuery("DELETE FROM DataConnection dataConnection WHERE dataConnection.ownerType = :ownerType AND dataConnection.ownerId = :ownerId");
        query.setParameter("ownerType", ownerType);
        query.setParameter("ownerId", ownerId);
        // Entities for the deleted rows that are already loaded in the persistence context are not
        // detached by executeUpdate.
        query.executeUpdate();
    }

    @Override
    public Collection<Integer> findIdsByWorkbookIds(Collection<Integer> workbookIds, int startId, int maxItems) {
        // The per-owner map is flattened in HashMap iteration order, not id order; for example
        // {5:[12,30], 3:[20]} may come out as 20, 12, 30, so the next page's startId should be the
        // largest id returned, not the last element.
        final Map<Integer, Collection<Integer>> resultMap = findOwnerIdsToDataConnectionIdsImpl(IDataConnection.OwnerType.Workbook, workbookIds, startId, maxItems);
        final Collection<Integer> resultIds = new ArrayList<>();
        resultMap.values().forEach(resultIds::addAll);
        return resultIds;
    }

    @Override
    public Map<Integer, WorkbookConnectionFlags> findConnectionFlagsForWorkbookIds(int siteId, Collection<Integer> workbookIds) {
        // An empty id collection returns an empty mutable map at once, which also keeps an empty
        // list from being bound to the IN clause.
        if (workbookIds == null || workbookIds.size() == 0) {
            return new HashMap<>();
        }

        Query q = m_entityManager.createQuery(
            " SELECT dc.ownerId, dc.hasExtract, dc.DBClass " +
            " FROM DataConnection dc " +
            " WHERE dc.siteId = :siteId" +
            " AND dc.ownerType = :ownerType " +
            " AND dc.ownerId IN (:ownerIds) " +
            " ORDER BY dc.ownerId");
        q.setParameter("siteId", siteId);
        q.setParameter("ownerType", IDataConnection.OwnerType.Workbook);
        q.setParameter("ownerIds", workbookIds);
        // Rows come back sorted by ownerId, so all rows for one workbook are next to each other;
        // the loop below depends on this to build exactly one flags object per workbook.
        List<Object[]> response = q.getResultList();

        Map<Integer, WorkbookConnectionFlags> results = new HashMap<>();
        // -1 is a starting sentinel that no real owner id equals, so the first row always starts a
        // new flags object.
        int currentWorkbookId = -1;
        WorkbookConnectionFlags currentFlags = null;

        for (Object[] row : response) {
            // Reset on change and create the flags object for each workbook
            int ownerId = (Integer) row[0];
            Boolean hasExtract = (Boolean) row[1];
            String dbClass = (String) row[2];

            if (ownerId != currentWorkbookId) {
                currentWorkbookId = ownerId;
                currentFlags = new WorkbookConnectionFlags();
                results.put(currentWorkbookId, currentFlags);
            }

            // A null or false hasExtract both count as live; for example workbook 7 with rows
            // (true, "sqlproxy") and (null, "x") ends with both hasLive and hasPublishedDataSource
            // set.
            if (!Boolean.TRUE.equals(hasExtract)) {
                currentFlags.setHasLive(true);
            }

            if ("sqlproxy".equals(dbClass)) {
                currentFlags.setHasPublishedDataSource(true);
            }
        }

        // Workbooks that have no connections on this site get no entry in the map at all, rather
        // than an entry with flags left unset.
        return results;
    }

    @Override
    public Collection<Integer> findIdsByDatasourceIds(Collection<Integer> datasourceIds, int startId, int maxItems) {
        // Same paging and flattening as findIdsByWorkbookIds, applied to datasource-owned
        // connections.
        final Map<Integer, Collection<Integer>> resultMap = findOwnerIdsToDataConnectionIdsImpl(IDataConnection.OwnerType.Datasource, datasourceIds, startId, maxItems);
        final Collection<Integer> resultIds = new ArrayList<>();
        resultMap.values().forEach(resultIds::addAll);
        return resultIds;
    }

    @Override
    public Collection<Integer> findIdsByFlowIds(Collection<Integer> flowIds, int startId, int maxItems) {
        // Same paging and flattening as findIdsByWorkbookIds, applied to flow-owned connections.
        final Map<Integer, Collection<Integer>> resultMap = findOwnerIdsToDataConnectionIdsImpl(IDataConnection.OwnerType.Flow, flowIds, startId, maxItems);
        final Collection<Integer> resultIds = new ArrayList<>();
        resultMap.values().forEach(resultIds::addAll);
        return resultIds;
    }

    @Override
    public Map<Integer, Collection<Integer>> getDatasourceIdToDataConnectionIdMap(Collection<Integer> datasourceIds, int startId, int maxItems) {
        // Returns the grouped map as built, without flattening, so callers can see which
        // connection ids belong to which datasource within this page.
        return findOwnerIdsToDataConnectionIdsImpl(IDataConnection.OwnerType.Datasource, datasourceIds, startId, maxItems);
    }

    /**
     * Pages by keyset: only ids greater than startId, sorted by id and capped at maxItems. The cap
     * counts connections, not owners, so one owner's connections can be split across pages; with
     * ids 4 (owner 1), 6 (owner 2) and 9 (owner 1), startId 0 and maxItems 2 give {1:[4], 2:[6]},
     * and startId 6 then gives {1:[9]}.
     */
    private Map<Integer, Collection<Integer>> findOwnerIdsToDataConnectionIdsImpl(IDataConnection.OwnerType ownerType, Collection<Integer> ownerIds, int startId, int maxItems) {
        if (ownerIds == null || ownerIds.isEmpty()) {
            return new HashMap<>();
        }

        TypedQuery<DataConnection> q = m_entityManager.createQuery(
            " SELECT dc " +
            " FROM DataConnection dc " +
            " WHERE dc.ownerType = :ownerType " +
            " AND dc.ownerId IN (:ids) " +
            " AND dc.id > :startId " +
            " ORDER BY dc.id", DataConnection.class);
        q.setParameter("ownerType", ownerType);
        q.setParameter("ids", ownerIds);
        q.setParameter("startId", startId);
        q.setMaxResults(maxItems);
        List<DataConnection> dataConnections = q.getResultList();

        // Sized by the number of connections, which is an upper bound on the number of distinct
        // owners.
        Map<Integer, Collection<Integer>> ownerIdsToDataConnectionIds = Maps.newHashMapWithExpectedSize(dataConnections.size());
        for (DataConnection dataConnection : dataConnections) {
            Collection<Integer> connections = ownerIdsToDataConnectionIds.get(dataConnection.getOwnerId());
            if (connections == null) {
                // The assignment inside the put call stores the new list and also keeps a
                // reference to it, so the add below goes into the list now in the map.
                ownerIdsToDataConnectionIds.put(dataConnection.getOwnerId(), connections = new ArrayList<>());
            }
            connections.add(dataConnection.getId());
        }
        return ownerIdsToDataConnectionIds;
    }

    @Override
    public Map<Integer, Set<Integer>> getDatasourceIdToDataConnectionIdMap(int siteId) {
        // The native query only covers datasource-owned connections on the given site and reads
        // the datasource id from the join. Sets drop repeated connection ids, and a datasource
        // with no connections gets no key.
        Map<Integer, Set<Integer>> datasourceIdsToConnectionIds = Maps.newHashMap();

        Query query = m_entityManager
                .createNativeQuery("SELECT ds.id as datasourceId, dc.id as dataConnectionId " +
                                   "FROM data_connections dc " +
                                   "JOIN datasources ds on ds.id = dc.datasource_id " +
                                   "WHERE owner_type = 'Datasource' AND dc.site_id = :siteId " +
                                   "ORDER BY dc.id");

        query.setParameter("siteId", siteId);
        final List<Object[]> queryResult = query.getResultList();

        for (int i = 0; i < queryResult.size(); i++) {
            final Object[] result = queryResult.get(i);
            Integer dataSourceId = (Integer)result[0];
            // The two columns are read with plain casts, so the driver has to return Integer for
            // both.
            int dataConnectionId = (int)result[1];

            // The set is created the first time a datasource id appears; later rows for the same
            // id add to that set.
            if (!datasourceIdsToConnectionIds.containsKey(dataSourceId)) {
                datasourceIdsToConnectionIds.put(dataSourceId, Sets.newHashSet());
            }

            final Set<Integer> connectionIds = datasourceIdsToConnectionIds.get(dataSourceId);
            connectionIds.add(dataConnectionId);
        }

        return datasourceIdsToConnectionIds;
    }

    @Override
    public Set<Integer> getPublishedIdsByProject(int siteId, int projectId) {
        // Returns ids of datasource-owned connections whose datasource is in the given project on
        // the given site; putting them in a HashSet drops both order and duplicates.
        Query query = m_entityManager
                .createNativeQuery("SELECT dc.id " +
                                   "FROM data_connections dc " +
                                   "JOIN datasources ds on ds.id = dc.datasource_id " +
                                   "WHERE owner_type = 'Datasource' AND dc.site_id = :siteId " +
                                   "AND ds.project_id = :projectId");

        query.setParameter("siteId", siteId);
        query.setParameter("projectId", projectId);
        final List<Integer> queryResult = query.getResultList();

        return Sets.newHashSet(queryResult);
    }

    @Override
    public List<DataConnection> findByOwner(IDataConnection.OwnerType ownerType, int ownerId) {
        return queryForMultipleResults( "SELECT dc FROM DataConnection dc WHERE dc.ownerType = ?1 and dc.ownerId = ?2", ownerType, ownerId );
    }

    @Override
    public boolean allConnectionsOwnedByUser(final int userId, final Collection<Integer> dataConnectionIds) {
        // Preconditions throws IllegalArgumentException with this message, which also prevents an
        // empty IN list in the native SQL.
        Preconditions.checkArgument(dataConnectionIds != null && !dataConnectionIds.isEmpty(), "dataConnectionIds must be non-null and not empty");
        // Count connections whose owner (workbook or non-embedded datasource) is not owned by the given user;
        // a count of zero means all given connections belong to the user
        final String queryStr =
                "SELECT COUNT(*) " +
                "FROM " +
                "   data_connections AS dc " +
                "   INNER JOIN ( " +
                "     SELECT :datasource AS owner_type, ds.id AS id, ds.owner_id AS owner_id FROM datasources AS ds " +
                "     WHERE ds.parent_workbook_id IS NULL " +
                "     UNION ALL " +
                "     SELECT :workbook AS owner_type, wb.id AS id, wb.owner_id AS owner_id FROM workbooks AS wb " +
                "   ) AS sources ON dc.owner_id = sources.id AND dc.owner_type = sources.owner_type " +
                " WHERE sources.owner_id <> :userId AND dc.id IN (:ids)";
        // Datasources with a parent workbook are left out of the sources subquery, so connections
        // they own never join and never add to the count. An id that matches no row adds nothing
        // either, so such ids do not make the result false.
        final Query query = m_entityManager.createNativeQuery(queryStr);
        // Owner types are bound as their toString values so they can be compared with the
        // owner_type text column and with the constant owner_type of each UNION branch.
        query.setParameter("datasource", IDataConnection.OwnerType.Datasource.toString());
        query.setParameter("workbook", IDataConnection.OwnerType.Workbook.toString());
        query.setParameter("userId", userId);
        query.setParameter("ids", dataConnectionIds);
        // The native COUNT(*) is read here as a BigInteger; zero foreign-owned rows means every
        // given connection belongs to the user.
        return ((BigInteger)query.getSingleResult()).intValue() == 0;
    }

    @Override
    public List<Integer> getExistingDataConnectionIds(Collection<Integer> dataConnectionIds, int siteId) {
        // An empty or null input returns an empty mutable list at once, so no query runs with an
        // empty IN list.
        if (dataConnectionIds == null || dataConnectionIds.isEmpty()) {
            return new ArrayList<>();
        }

        // Works as a filter: only ids that exist and are on the given site come back, each row at
        // most once, in no guaranteed order.
        return m_entityManager
                .createQuery(" SELECT dc.id " +
                        " FROM DataConnection dc " +
                        " WHERE dc.id IN (:ids) " +
                        " AND dc.siteId = :siteId ", Integer.class)
                .setParameter("ids", dataConnectionIds)
                .setParameter("siteId", siteId)
                .getResultList();
    }

    @Override
    public Set<Integer> findIdsOwnedByUser(final int ownerId) {
        // Find connections where the owner id of the data connection's owner
        // is equal to the current user id.
        final String queryStr =
                        "SELECT dc.id " +
                        "FROM " +
                        "   data_connections AS dc " +
                        "   INNER JOIN ( " +
                        "     SELECT :datasource AS owner_type, ds.id AS id, ds.owner_id AS owner_id FROM datasources AS ds " +
                        "     UNION ALL " +
                        "     SELECT :workbook AS owner_type, wb.id AS id, wb.owner_id AS owner_id FROM workbooks AS wb " +
                        "   ) AS sources ON dc.owner_id = sources.id AND dc.owner_type = sources.owner_type " +
                        " WHERE sources.owner_id = :userId";
        // Unlike allConnectionsOwnedByUser, the datasource branch here has no parent_workbook_id
        // filter, so connections of datasources that belong to a workbook are included when that
        // datasource's owner_id matches.
        final Query query = m_entityManager.createNativeQuery(queryStr);
        query.setParameter("datasource", IDataConnection.OwnerType.Datasource.toString());
        query.setParameter("workbook", IDataConnection.OwnerType.Workbook.toString());
        query.setParameter("userId", ownerId);
        final Set<Integer> dataConnectionIds = new HashSet<>();
        for (final Object item : query.getResultList()) {
            // Each id is read through Number, so whatever numeric type the native driver returns
            // for dc.id is accepted.
            dataConnectionIds.add(((Number)item).intValue());
        }
        return dataConnectionIds;
    }

    @Override
    public Map<Integer, Integer> getDatasourceIdToDataConnectionCountMap(List<Integer> datasourceIds){
        // An empty or null list returns an empty map instead of binding an empty IN clause.
        if (datasourceIds == null || datasourceIds.isEmpty()) {
            return new HashMap<>();
        }

        // JPQL COUNT returns a Long, which the loop below narrows to int.
        Query query = m_entityManager
                .createQuery("SELECT dc.datasourceId, COUNT(DISTINCT dc.id) " +
                             "FROM DataConnection dc " +
                             "WHERE dc.datasourceId IN (:datasourceIds) " +
                             "GROUP BY dc.datasourceId ");

        query.setParameter("datasourceIds", datasourceIds);
        List<Object[]> response = query.getResultList();

        Map<Integer, Integer> result = new HashMap<>();
        // Every requested datasource is set to zero first, and rows from the query then overwrite
        // it; for example [3, 8], where only 3 has two connections, gives {3:2, 8:0}. A duplicate
        // id in the list still gets one entry.
        for (int datasourceId : datasourceIds){
            result.put(datasourceId, 0);
        }

        for (Object[] row : response) {
            result.put((Integer) row[0], ((Long)row[1]).intValue());
        }

        return result;
    }

    @Override
    public DataConnection findBySiteIdAndLuid(final int siteId, final UUID luid) {
        // The LUID is already a UUID here, so unlike the string-based lookups there is no parse
        // step and no early null return.
        return super.queryForSingleResult(" SELECT dc " +
                                          "FROM DataConnection dc " +
                                          "WHERE dc.luidUUID = ?1 " +
                                          "AND dc.siteId = ?2",
                                          luid, siteId);
    }
}
