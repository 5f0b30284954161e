/*
 * Declares the data-access operations for DataConnection entities on top of a site-specific base
 * DAO. Lookups find connections by their owner (a workbook, flow or datasource, given directly or
 * as OwnerType plus owner id), by luid or name within an owner, by dbclass, or by sets of ids. The
 * bulk methods that take a siteId and a limit return ids, counts or id-to-id maps instead of
 * loaded entities.
 */
package com.elverel.domain.content.dataconnections.dao;

import com.elverel.core.basedao.IBaseSiteSpecificDao;
import com.elverel.domain.content.dataconnections.IDataConnection.OwnerType;
import com.elverel.domain.content.dataconnections.entity.DataConnection;
import com.elverel.domain.content.workbooks.WorkbookConnectionFlags;
import com.elverel.domain.content.workbooks.entity.Workbook;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

public interface IDataConnectionDao extends IBaseSiteSpecificDao<DataConnection>
{
   List<DataConnection> findByWorkbookId(int workbookId);
   List<DataConnection> findByFlowId(int flowId);
   /**
    * Single-result lookups return one DataConnection rather than a list. Here the luid is passed
    * as a String, whereas findBySiteIdAndLuid takes a UUID.
    */
   DataConnection findByWorkbookIdAndConnectionLuid(int workbookId, String luid);
   List<DataConnection> findByDatasourceId(int datasourceId);
   DataConnection findByDatasourceIdAndConnectionLuid(int datasourceId, String luid);
   boolean hasDataserverConnections(Workbook workbook);
   boolean hasWebdataConnections(Workbook workbook);
   boolean allConnectionsOwnedByUser(int workbookId, Collection<Integer> userIds);
   List<DataConnection> findByDatasourceConnection(DataConnection connection);
   List<DataConnection> findByDatasource(int datasourceId, int siteId);
   DataConnection findByOwnerAndName(OwnerType ownerType, int ownerId, String name);
   DataConnection findByDatasourceIdAndName(int datasourceId, String name);
   List<DataConnection> findByOwnerAndClass(OwnerType ownerType, int ownerId, String dBClass);
   void deleteByOwner(OwnerType ownerType, int ownerId);
   /**
    * The id-only bulk queries take the owner ids as a collection, plus a siteId and a limit, and
    * return connection ids rather than entities.
    */
   Collection<Integer> findIdsByWorkbookIds(Collection<Integer> workbookIds, int siteId, int limit);
   Map<Integer, WorkbookConnectionFlags> findConnectionFlagsForWorkbookIds(int siteId, Collection<Integer> workbookIds);
   Collection<Integer> findIdsByDatasourceIds(Collection<Integer> datasourceIds, int siteId, int limit);
   Collection<Integer> findIdsByFlowIds(Collection<Integer> flowIds, int siteId, int limit);
   /**
    * Two overloads share this name. This one takes connection ids, a siteId and a limit, and maps
    * to Collection values. The one below covers a whole site and maps to Set values.
    */
   Map<Integer, Collection<Integer>> getDatasourceIdToDataConnectionIdMap(Collection<Integer> dataConnectionIds, int siteId, int limit);
   Set<Integer> getPublishedIdsByProject(int projectId, int siteId);
   Map<Integer, Set<Integer>> getDatasourceIdToDataConnectionIdMap(int siteId);
   List<DataConnection> findDCForEmbeddedDatasources(Integer projectId, Collection<Integer> datasourceIds);
   List<DataConnection> findByIds(Collection<Integer> dataConnectionIds);
   List<DataConnection> findByOwner(OwnerType ownerType, int ownerId);
   List<DataConnection> findByClass(String dbClass);
   List<DataConnection> findByClassAndSiteId(String dbClass, int siteId);
   List<Integer> getExistingDataConnectionIds(Collection<Integer> dataConnectionIds, int limit);
   Set<Integer> findIdsOwnedByUser(int userId);
   Map<Integer, Integer> getDatasourceIdToDataConnectionCountMap(List<Integer> datasourceIds);
   DataConnection findBySiteIdAndLuid(int siteId, java.util.UUID luid);
}
