package com.elverel.domain.content.dataconnections;
import com.google.common.base.Strings;
import com.google.common.collect.BiMap;
import com.google.common.collect.ImmutableBiMap;
import com.google.common.collect.Lists;
import com.vallalor.core.config.IAppConfig;
import com.vallalor.siteisolation.ICrossSiteQueryHandler;
import com.elverel.domain.FilterParams;
import com.elverel.domain.PageOfItems;
import com.elverel.domain.PagingParams;
import com.elverel.domain.SortOrderClause;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.content.connections.ConnectionHandler;
import com.elverel.domain.content.datasources.IDatasource;
import com.elverel.domain.content.datasources.IDatasourceService;
import com.elverel.domain.content.datasources.IUnifiedDataConnection;
import com.elverel.domain.content.datasources.UnifiedDataConnection;
import com.elverel.domain.content.datasources.exceptions.errorcodes.UnifiedDataConnectionErrorCode;
import com.elverel.domain.content.datasources.search.IDataConnectionSearchService;
import com.elverel.domain.content.permissions.IContentPermissionProvider;
import com.elverel.domain.content.projects.IProject;
import com.elverel.domain.content.projects.IProjectService;
import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.publishing.IPublishedResource;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.model.workgroup.service.VqlServerService;
import com.elverel.nativeapi.connections.DatasourceInfo;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Component("VizPortalDataConnectionService")
public class DataConnectionService implements IDataConnectionService, IContentPermissionProvider {

    private final VqlServerService m_vqlServerService;
    private final ConnectionHandler m_connectionHandler;
    private final IAuthorizationService m_authorizationService;
    private final IDatasourceService m_datasourceService;
    private final ICrossSiteQueryHandler m_crossSiteQueryHandler;
    private final IProjectService m_projectService;
    private final IAppConfig m_app;

    @Autowired
    @Qualifier("DataConnectionSearchServiceFacade")
    private IDataConnectionSearchService m_dataConnectionSearchService;

    /**
     * Read-only, and no exception marks the surrounding transaction for rollback.
     */
    @Transactional(readOnly = true, noRollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public Set<Integer> getPublishedIdsByProject(IAuthenticatedUser user, int projectId) {
        return m_datasourceService.getPublishedIdsByProject(user, projectId);
    }

    /**
     * IllegalArgumentException and UncheckedIOException still propagate to the caller but leave
     * the transaction committable; any other exception marks it for rollback.
     */
    @Transactional(rollbackFor = Exception.class, noRollbackFor = {IllegalArgumentException.class,
            UncheckedIOException.class}, propagation = Propagation.REQUIRED)
    public void designateCustomOauth(int resourceId, IDataConnection.OwnerType ownerType, String dbClass,
            String embeddedUsername) {
        m_connectionHandler.designateCustomOauth(resourceId, ownerType, dbClass, embeddedUsername);
    }

    // Marks the workbook's live (non-extract) connections of the given class for custom OAuth.
    // Returns the input file unchanged when no such connection exists, otherwise a new temp file.
    public File designateCustomOAuth(File wbFile, String dbClass) throws IOException {
        List<String> liveOAuthConnections = new ArrayList<>();
        List<DatasourceInfo> datasourceInfoList = m_vqlServerService.extractDatasourceInfoFromWorkbookFile(wbFile);
        for (DatasourceInfo datasourceInfo : datasourceInfoList) {
            // Datasources with an active extract are left alone; only their live connections
            // count.
            if (!datasourceInfo.hasActiveExtract()) {
                for (com.elverel.nativeapi.connections.ConnectionInfo connectionInfo : datasourceInfo.getConnections()) {
                    if (connectionInfo.getConnectionClass().equals(dbClass)) {
                        // A connection with a null or empty name is identified by its datasource's
                        // name instead.
                        String connectionName = Strings.isNullOrEmpty(connectionInfo.getName())
                                ? datasourceInfo.getName() : connectionInfo.getName();
                        liveOAuthConnections.add(connectionName);
                    }
                }
            }
        }
        if (liveOAuthConnections.isEmpty()) {
            return wbFile;
        }
        // The caller owns this temp file and must delete it; compare the result with wbFile first,
        // since the input is returned as is when nothing matched.
        File outputFile = File.createTempFile("repoItemDCO", ".tmp");
        m_vqlServerService.designateCustomOAuth(wbFile, outputFile, IPublishedResource.Type.Workbook,
                liveOAuthConnections, null);
        return outputFile;
    }

    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void deleteByOwner(IDataConnection.OwnerType ownerType, Integer ownerId) {
        m_connectionHandler.deleteByOwner(ownerType, ownerId);
    }

    /**
     * Exact, case-sensitive match; a null dbClass gives false.
     */
    public boolean isHyperConnection(String dbClass) {
        return "hyper".equals(dbClass);
    }

    /**
     * Exact, case-sensitive match; a null dbClass gives false.
     */
    public boolean isTDEConnection(String dbClass) {
        return "dataengine".equals(dbClass);
    }

    @Override
    public boolean needsAuth(Map<String, String> connectionAttrs) {
        return m_connectionHandler.needsAuth(connectionAttrs);
    }

    public PageOfItems<IUnifiedDataConnection> getDatasourcesAsUnifiedDataConnections(IAuthenticatedUser user,
            FilterParams filterParams, List<SortOrderClause> sortOrderClauses, PagingParams pagingParams) {
        return m_dataConnectionSearchService.getDatasourcesAsUnifiedDataConnections(user, filterParams,
                sortOrderClauses, pagingParams);
    }

    public PageOfItems<IUnifiedDataConnection> getDataConnections(IAuthenticatedUser user, FilterParams filterParams,
            List<SortOrderClause> sortOrderClauses, PagingParams pagingParams) {
        return m_dataConnectionSearchService.getDataConnections(user, filterParams, sortOrderClauses, pagingParams);
    }

    public BiMap<Integer, Integer> getUnifiedDataConnectionIdToPublishedDatasourceIdMap(Collection<Integer> unifiedDataConnectionIds) {
        // Connections are read as the service process user, not as any calling user.
        IAuthenticatedUser actingUser = m_authorizationService.getAuthenticatedServiceProcessUser();

        Collection<IDataConnection> dcs = getDataConnectionsByIds(actingUser, unifiedDataConnectionIds);

        ImmutableBiMap.Builder<Integer, Integer> builder = new ImmutableBiMap.Builder<Integer, Integer>();
        for (IDataConnection dc : dcs) {
            // only connections owned by a published datasource are mapped
            if (dc.getOwnerType() == IDataConnection.OwnerType.Datasource) {
                // Each datasource id may appear only once across the returned connections, because
                // ImmutableBiMap.Builder.build rejects a duplicate key or value with
                // IllegalArgumentException.
                builder.put(dc.getId(), dc.getOwnerId()); // UDC id => datasource id
            }
        }
        return builder.build();
    }

    public Collection<Integer> getPublishedDatasourceIdsFromUnifiedDataConnectionIds(Collection<Integer> unifiedDataConnectionIds) {
        return getUnifiedDataConnectionIdToPublishedDatasourceIdMap(unifiedDataConnectionIds).values();
    }

    public Collection<Integer> getDatasourceIdsFromUnifiedDataConnectionIds(Collection<Integer> unifiedDataConnectionIds) {
        IAuthenticatedUser actingUser = m_authorizationService.getAuthenticatedServiceProcessUser();

        Collection<IDataConnection> dcs = getDataConnectionsByIds(actingUser, unifiedDataConnectionIds);

        // A BiMap builder is used, so two connections with the same datasource id make build throw
        // IllegalArgumentException instead of being merged.
        ImmutableBiMap.Builder<Integer, Integer> builder = new ImmutableBiMap.Builder<Integer, Integer>();
        for (IDataConnection dc : dcs) {
            // A single connection without a datasource id fails the whole batch; such connections
            // are not skipped.
            if (dc.getDatasourceId() == null) {
                throw new NotFoundException(UnifiedDataConnectionErrorCode.UNIFIED_DATACONNECTION_NULL_OR_EMPTY_DATASOURCE_IDS);
            }
            builder.put(dc.getId(), dc.getDatasourceId());
        }

        // A BiMap's values() is a Set, so each datasource id appears once and the order follows
        // the connections.
        return builder.build().values();
    }

    public Integer getPublishedDatasourceIdFromUnifiedDataConnectionId(Integer id) {
        IAuthenticatedUser actingUser = m_authorizationService.getAuthenticatedServiceProcessUser();

        IDataConnection dcs = getUnifiedDataConnectionById(actingUser, id.intValue());
        if (dcs == null) {
            throw new NotFoundException(UnifiedDataConnectionErrorCode.UNIFIED_DATACONNECTION_NULL_OR_EMPTY_DATASOURCE_IDS);
        }
        // only valid for published datasources
        if (dcs.getOwnerType() != IDataConnection.OwnerType.Datasource) {
            // Workbook-owned and other non-datasource connections are rejected here rather than
            // mapped.
            throw new InvalidParameterException(UnifiedDataConnectionErrorCode.OPERATION_ONLY_SUPPORTED_FOR_PUBLISHED_DATASOURCE,
                    "This operation requires that the given id correspond to a published datasource");
        }

        return dcs.getOwnerId();
    }

    public Integer getUnifiedDataConnectionIdFromPublishedDatasourceId(Integer id) {
        Collection<Integer> ids = getUnifiedDataConnectionIdsFromPublishedDatasourceIds(Lists.newArrayList(id));

        if (ids.isEmpty()) {
            throw new NotFoundException(CommonErrorCode.DATA_CONNECTION_NOT_FOUND,
                    "Data connection for published data source with ID " + id + " could not be found.");

        }

        // When several ids come back, only the first in the collection's iteration order is
        // returned.
        return ids.iterator().next();
    }

    /**
     * Unified data connection ids and data connection ids are the same numbers, so the same list
     * instance is returned unchanged.
     */
    public List<Integer> getDataConnectionIdsFromUnifiedDataConnectionIds(List<Integer> unifiedDataConnectionIds) {
        return unifiedDataConnectionIds;
    }

    /**
     * Same identity mapping as the List overload; the input collection itself is returned.
     */
    public Collection<Integer> getDataConnectionIdsFromUnifiedDataConnectionIds(Collection<Integer> unifiedDataConnectionIds) {
        return unifiedDataConnectionIds;
    }

    /**
     * Identity mapping: the id is returned unchanged.
     */
    public int getDataConnectionIdFromUnifiedDataConnectionId(int unifiedDataConnectionId) {
        return unifiedDataConnectionId;
    }

    public Collection<Integer> getUnifiedDataConnectionIdsFromPublishedDatasourceIds(Collection<Integer> datasourceIds) {
        IAuthenticatedUser actingUser = m_authorizationService.getAuthenticatedServiceProcessUser();

        return getDataConnectionIdsFromDatasourceIds(actingUser, datasourceIds);
    }

    public Map<Integer, Collection<Integer>> getPublishedDatasourceIdToUnifiedDataConnectionIdMap(IAuthenticatedUser user, Collection<Integer> publishedDatasourceIds) {
        return getDataConnectionIdsByDatasourceId(user, publishedDatasourceIds);
    }

    /**
     * Identity mapping in the other direction; the input collection itself is returned.
     */
    public Collection<Integer> getUnifiedDataConnectionIdsFromDataConnectionIds(Collection<Integer> dataConnectionIds) {
        return dataConnectionIds;
    }

    public Collection<IUnifiedDataConnection> createUnifiedDataConnectionListByPublishedDatasourceId(final Collection<Integer> datasourceIds) {
        // Datasource ids may belong to different sites, so both the id lookup and the fetch run
        // inside the cross-site query.
        return m_crossSiteQueryHandler.makeCrossSiteQuery("This call accepts datasourceIds across multiple sites", () -> {
            final Collection<Integer> foundDataConnectionIds = getUnifiedDataConnectionIdsFromPublishedDatasourceIds(datasourceIds);
            final IAuthenticatedUser actingUser = m_authorizationService.getAuthenticatedServiceProcessUser();
            return getUnifiedDataConnectionsByIds(actingUser, foundDataConnectionIds);
        });
    }

    public IUnifiedDataConnection getPublishedDatasourceFromUnifiedDataConnectionId(IAuthenticatedUser user, Integer unifiedDataConnectionId) {
        if (unifiedDataConnectionId == null) {
            throw new InvalidParameterException(UnifiedDataConnectionErrorCode.UNIFIED_DATACONNECTION_NULL_OR_EMPTY_DATASOURCE_IDS );
        }
        IAuthenticatedUser svcUser = m_authorizationService.getAuthenticatedServiceProcessUser();
        IDataConnection dc = getUnifiedDataConnectionById(svcUser, unifiedDataConnectionId.intValue());
        if (dc == null) {
            throw new NotFoundException(CommonErrorCode.DATA_CONNECTION_NOT_FOUND, "Dataconnection with id " + unifiedDataConnectionId + " could not be found.");
        }
        if (dc.getOwnerType() != IDataConnection.OwnerType.Datasource) {
            // A connection owned by anything other than a published datasource is reported as not
            // found.
            throw new NotFoundException();
        }
        IDatasource ds = m_datasourceService.getDatasource(user, dc.getOwnerId());
        // Stays null when the datasource has no parent project.
        Integer projectId = null;
        // The project is resolved as the service process user of the caller's site, while the
        // datasource above is fetched as the caller.
        IProject project = m_projectService.getParentProjectForContentItem(m_authorizationService.getAuthenticatedServiceProcessUser(user.getSiteId()), ds);
        if (project != null) {
            projectId = project.getId();
        }
        return new UnifiedDataConnection(ds, dc, dc.getAuthentication(), m_app, projectId);
    }

}
