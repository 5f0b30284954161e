package com.elverel.domain.content.dataconnections;

import com.google.common.collect.Maps;
import com.vallalor.core.config.IAppConfig;
import com.elverel.domain.FacetResult;
import com.elverel.domain.FilterParams;
import com.elverel.domain.PageOfItems;
import com.elverel.domain.PagingParams;
import com.elverel.domain.SortOrderClause;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.content.ContentAction;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.dataconnections.dao.IDataConnectionDao;
import com.elverel.domain.content.datasources.IDatasource;
import com.elverel.domain.content.datasources.IDatasourceService;
import com.elverel.domain.content.datasources.IUnifiedDataConnection;
import com.elverel.domain.content.datasources.UnifiedDataConnection;
import com.elverel.domain.content.datasources.exceptions.errorcodes.UnifiedDataConnectionErrorCode;
import com.elverel.domain.content.datasources.permissions.DatasourceActionsPermissionsHelper;
import com.elverel.domain.content.datasources.search.IDataConnectionSearchService;
import com.elverel.domain.content.exceptions.errorcodes.DataConnectionErrorCode;
import com.elverel.domain.content.permissions.IContentPermissionProvider;
import com.elverel.domain.content.projects.IProject;
import com.elverel.domain.content.projects.IProjectService;
import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.search.IPendingItemsTracker;
import com.elverel.domain.search.IPendingSearchUpdate;
import com.elverel.domain.search.SearchIndexEntityType;
import com.elverel.domain.user.IAuthenticatedUser;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;
import org.springframework.transaction.aspectj.AnnotationTransactionAspect;

/**
 * Registered under an explicit bean name. It serves both as the data connection service and as a
 * content permission provider.
 */
@Component("VizPortalDataConnectionService")
public class DataConnectionService implements IDataConnectionService, IContentPermissionProvider
{

    private final IDataConnectionDao m_dataConnectionDao;
    private final IAuthorizationService m_authorizationService;
    private final IDatasourceService m_datasourceService;
    private final DatasourceActionsPermissionsHelper m_datasourceActionsPermissionsHelper;
    private final IProjectService m_projectService;

    /**
     * Injected by field rather than held final like the other collaborators. The qualifier selects
     * the facade bean.
     */
    @Autowired
    @Qualifier("DataConnectionSearchServiceFacade")
    private IDataConnectionSearchService m_dataConnectionSearchService;

    private Logger m_logger = LoggerFactory.getLogger(DataConnectionService.class);
    private final IAppConfig m_app;

    /**
     * Static join point parts, one per transactional method. Each is passed to the transaction
     * aspect's around advice to identify the method being run.
     */
    private static JoinPoint.StaticPart ajc$tjp_0;
    private static JoinPoint.StaticPart ajc$tjp_1;
    private static JoinPoint.StaticPart ajc$tjp_2;
    private static JoinPoint.StaticPart ajc$tjp_6;
    private static JoinPoint.StaticPart ajc$tjp_7;
    private static JoinPoint.StaticPart ajc$tjp_8;
    private static JoinPoint.StaticPart ajc$tjp_9;
    private static JoinPoint.StaticPart ajc$tjp_10;
    private static JoinPoint.StaticPart ajc$tjp_11;
    private static JoinPoint.StaticPart ajc$tjp_60;
    private static JoinPoint.StaticPart ajc$tjp_61;

    @Override
    public Collection<IUnifiedDataConnection> getUnifiedDataConnectionsByIds(IAuthenticatedUser user, Collection<Integer> unifiedDataconnectionIds)
    {
        if (unifiedDataconnectionIds == null)
        {
            // Only null is rejected. An empty collection passes on to the lookups.
            throw new InvalidParameterException(UnifiedDataConnectionErrorCode.UNIFIED_DATACONNECTION_NULL_OR_EMPTY_DATASOURCE_IDS);
        }

        Collection<Integer> dataconnectionIds = getDataConnectionIdsFromUnifiedDataConnectionIds(unifiedDataconnectionIds);
        // Connections are loaded with no permission check here; the caller is only passed on to
        // the datasource and project lookups that follow.
        Collection<IDataConnection> dataconnections = findDataConnectionsForIdsWithoutPermissionCheck(user, dataconnectionIds);
        // The set removes duplicate owner ids so each datasource is fetched once. For example,
        // connections 5 and 6 both owned by datasource 12 give the single id 12.
        Set<Integer> datasourceIdSet = new HashSet<>();
        for (IDataConnection dataConnection : dataconnections)
        {
            // A null entry fails the whole call with NotFoundException, so no partial list is ever
            // returned.
            if (dataConnection == null)
            {
                throw new NotFoundException(CommonErrorCode.DATA_CONNECTION_NOT_FOUND, "Corresponding Dataconnection for UnifiedDataConnection list could not be found.");
            }
            // Only connections owned by a datasource can be unified. Any other owner type aborts
            // the call with a NotFoundException that carries no error code.
            if (dataConnection.getOwnerType() != IDataConnection.OwnerType.Datasource)
            {
                throw new NotFoundException();
            }
            datasourceIdSet.add(dataConnection.getOwnerId());
        }

        List<Integer> datasourceIds = new ArrayList<>();
        datasourceIds.addAll(datasourceIdSet);

        Collection<IDatasource> datasources = m_datasourceService.getDatasourcesForIds(user, datasourceIds);
        Map<Integer, IDatasource> datasourceIdsToDatasourceMap = Maps.newHashMap();

        for (IDatasource datasource : datasources)
        {
            datasourceIdsToDatasourceMap.put(datasource.getId(), datasource);
        }

        Collection<IUnifiedDataConnection> unifiedDataConnections = new ArrayList<>();
        Map<Integer, IProject> projects = m_projectService.getContentIdToProjectMap(user, ContentType.DATASOURCE, datasourceIds);
        // The result follows the order of the connection collection, one entry per connection.
        // Connections that share a datasource each get their own entry.
        for (IDataConnection dataConnection : dataconnections)
        {
            IDatasource datasourcePovidingDataConnAccess = datasourceIdsToDatasourceMap.get(dataConnection.getOwnerId());
            IProject project = projects.getOrDefault(datasourcePovidingDataConnAccess.getId(), null);
            // The project id is null when the project map has no entry for the datasource.
            Integer projectId = project != null ? project.getId() : null;
            unifiedDataConnections.add(new UnifiedDataConnection(datasourcePovidingDataConnAccess, dataConnection, dataConnection.getAuthentication(), m_app, projectId));
        }
        return unifiedDataConnections;
    }

    @Override
    public PageOfItems<FacetResult> getUnifiedDataConnectionOwnerNamesWithCounts(IAuthenticatedUser user, FilterParams filterParams,
                                                                                 List<SortOrderClause> sortParams, PagingParams pagingParams)
    {
        // Facet counts of owner names come from the DATA_CONNECTION search index, not from the
        // DAO.
        return m_dataConnectionSearchService.getOwnerNamesWithCounts(user, SearchIndexEntityType.DATA_CONNECTION, filterParams, sortParams, pagingParams);
    }

    @Override
    public Map<ContentAction, Boolean> getUnifiedDataConnectionActions(IAuthenticatedUser user, int id)
    {
        // The lookup runs as the service process user, not the caller. The caller's access is
        // decided below by site and by datasource actions.
        IDataConnection dataConnection = getDataConnection(m_authorizationService.getAuthenticatedServiceProcessUser(), id);

        // A connection from another site is reported the same way as a missing one.
        if (dataConnection == null || dataConnection.getSiteId() != user.getSiteId())
        {
            throw new NotFoundException(CommonErrorCode.DATASOURCE_NOT_FOUND, "Datasource with id " + id + " could not be found in site " + user.getSiteId() + ".");
        }

        if (dataConnection.getOwnerType() == IDataConnection.OwnerType.Datasource)
        {
            return m_datasourceService.getDatasourceActions(user, dataConnection.getOwnerId());
        }
        else
        {
            // A connection not owned by a datasource gets the no-permission actions map rather
            // than an error.
            return m_datasourceActionsPermissionsHelper.getNoPermissionActionsMap();
        }
    }

    /**
     * Persists the cleared flag, then queues an UPDATE of this connection's search index entry so
     * search results match the stored flag.
     */
    private void clearExtractFlag(IPendingItemsTracker pendingSearchUpdatesHolder, com.elverel.domain.content.dataconnections.entity.DataConnection dataconnection)
    {
        dataconnection.setHasExtract(false);
        m_dataConnectionDao.persist(dataconnection);
        pendingSearchUpdatesHolder.scheduleForIndexing(SearchIndexEntityType.DATA_CONNECTION, IPendingSearchUpdate.IndexOperation.UPDATE, dataconnection.getId());
        m_logger.debug("Set 'has_extract' to false for '" + dataconnection.getName() + "' data connection.");
    }

    static final List findByWorkbookId_aroundBody0(DataConnectionService service, IAuthenticatedUser user, int workbookId, JoinPoint point)
    {
        // Only service process users may call this, so no further permission check is done
        if (!user.isServiceProcessUser())
        {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS, "User " + user.getUserId() + " is not a service process user.");
        }

        List<com.elverel.domain.content.dataconnections.entity.DataConnection> foundConnections = service.m_dataConnectionDao.findByWorkbookId(workbookId);
        // A null from the DAO is returned as null here. The datasource and flow lookups turn null
        // into an empty list instead, so callers of this one must handle null.
        return foundConnections == null ? null : foundConnections.stream().map(con -> new DataConnection(con)).collect(Collectors.toList());
    }

    // Runs the body above inside the Spring transaction aspect
    static final List findByWorkbookId_aroundBody2(DataConnectionService service, IAuthenticatedUser user, int i, JoinPoint point)
    {
        return (List) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(service, new DataConnectionService$AjcClosure1(new Object[]{service, user, Conversions.intObject(i), point}), ajc$tjp_0);
    }

    static final List findByDatasourceId_aroundBody4(DataConnectionService service, IAuthenticatedUser user, int origDataSourceId, JoinPoint point)
    {
        // Only service process users may call this, so no further permission check is done
        if (!user.isServiceProcessUser())
        {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS);
        }
        List<com.elverel.domain.content.dataconnections.entity.DataConnection> flowIndependentConnections = service.m_dataConnectionDao.findByDatasourceId(origDataSourceId);
        // A null from the DAO becomes an empty, mutable list.
        return flowIndependentConnections == null ? new ArrayList<>() : flowIndependentConnections.stream().map(con -> new DataConnection(con)).collect(Collectors.toList());
    }

    static final List findByDatasourceId_aroundBody6(DataConnectionService service, IAuthenticatedUser user, int i, JoinPoint point)
    {
        return (List) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(service, new DataConnectionService$AjcClosure5(new Object[]{service, user, Conversions.intObject(i), point}), ajc$tjp_1);
    }

    static final List findByFlowId_aroundBody8(DataConnectionService service, IAuthenticatedUser user, int flowId, JoinPoint point)
    {
        // Only service process users may call this, so no further permission check is done
        if (!user.isServiceProcessUser())
        {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS);
        }
        List<com.elverel.domain.content.dataconnections.entity.DataConnection> flowIndependentConnections = service.m_dataConnectionDao.findByFlowId(flowId);
        return flowIndependentConnections == null ? new ArrayList<>() : flowIndependentConnections.stream().map(con -> new DataConnection(con)).collect(Collectors.toList());
    }

    static final List findByFlowId_aroundBody10(DataConnectionService service, IAuthenticatedUser user, int i, JoinPoint point)
    {
        return (List) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(service, new DataConnectionService$AjcClosure9(new Object[]{service, user, Conversions.intObject(i), point}), ajc$tjp_2);
    }

    static final List findByWorkbookId_aroundBody12(DataConnectionService caller, DataConnectionService target, IAuthenticatedUser user, int i, JoinPoint point)
    {
        // Goes through the public method on the target rather than the body, so its transaction
        // handling and service-process check still apply.
        return target.findByWorkbookId(user, i);
    }

    static final List findByFlowId_aroundBody14(DataConnectionService caller, DataConnectionService target, IAuthenticatedUser user, int i, JoinPoint point)
    {
        // Goes through the public method so the transaction handling and the service-process check
        // are kept.
        return target.findByFlowId(user, i);
    }

    static final List findByDatasourceId_aroundBody16(DataConnectionService caller, DataConnectionService target, IAuthenticatedUser user, int i, JoinPoint point)
    {
        // Goes through the public method so the transaction handling and the service-process check
        // are kept.
        return target.findByDatasourceId(user, i);
    }

    static final IDataConnection findByOwnerAndName_aroundBody18(DataConnectionService service, int ownerId, String name, IDataConnection.OwnerType ownerType, JoinPoint point)
    {
        com.elverel.domain.content.dataconnections.entity.DataConnection dbConnection = service.m_dataConnectionDao.findByOwnerAndName(ownerType, ownerId, name);
        // Returns null when nothing matches, rather than throwing as getDataConnection does.
        return dbConnection == null ? null : new DataConnection(dbConnection);
    }

    static final IDataConnection findByOwnerAndName_aroundBody20(DataConnectionService service, int ownerId, String name, IDataConnection.OwnerType ownerType, JoinPoint point)
    {
        return (IDataConnection) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(service, new DataConnectionService$AjcClosure19(new Object[]{service, Conversions.intObject(ownerId), name, ownerType, point}), ajc$tjp_6);
    }

    static final boolean verifyDatasourceHasEmbeddedCredentials_aroundBody22(DataConnectionService service, int datasourceId, JoinPoint point)
    {
        List<com.elverel.domain.content.dataconnections.entity.DataConnection> connections = service.m_dataConnectionDao.findByDatasourceId(datasourceId);
        // allMatch on an empty list is true, so a datasource with no connections counts as having
        // embedded credentials. A null list gives false. The method reference is used as a
        // Predicate, so getPassword must return a boolean.
        return connections != null && connections.stream().allMatch(com.elverel.domain.content.dataconnections.entity.DataConnection::getPassword);
    }

    static final boolean verifyDatasourceHasEmbeddedCredentials_aroundBody24(DataConnectionService service, int i, JoinPoint point)
    {
        return Conversions.booleanValue(AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(service, new DataConnectionService$AjcClosure23(new Object[]{service, Conversions.intObject(i), point}), ajc$tjp_7));
    }

    static final IDataConnection getDataConnection_aroundBody26(DataConnectionService service, IAuthenticatedUser user, int dataConnectionId, JoinPoint point)
    {
        // Only system admins pass. The connection's site is not compared with the user's site
        // here.
        if (!user.isSystemAdmin())
        {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS, "User " + user.getUserId() + " is not a system admin.");
        }

        com.elverel.domain.content.dataconnections.entity.DataConnection dataconnection = (com.elverel.domain.content.dataconnections.entity.DataConnection) service.m_dataConnectionDao.findById(dataConnectionId);
        if (dataconnection == null)
        {
            throw new NotFoundException(CommonErrorCode.DATASOURCE_NOT_FOUND, "Datasource with id " + dataConnectionId + " could not be found.");
        }

        return new DataConnection(dataconnection);
    }

    static final IDataConnection getDataConnection_aroundBody28(DataConnectionService service, IAuthenticatedUser user, int dataConnectionId, JoinPoint point)
    {
        return (IDataConnection) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(service, new DataConnectionService$AjcClosure27(new Object[]{service, user, Conversions.intObject(dataConnectionId), point}), ajc$tjp_8);
    }

    static final IDataConnection getDataConnectionByDataSourceIdAndName_aroundBody30(DataConnectionService service, IAuthenticatedUser user, int dataSourceId, String connectionName, JoinPoint point)
    {
        // Same system-admin gate as getDataConnection. A missing connection throws, it is never
        // returned as null.
        if (!user.isSystemAdmin())
        {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS, "User " + user.getUserId() + " is not a system admin.");
        }

        com.elverel.domain.content.dataconnections.entity.DataConnection dataconnection = service.m_dataConnectionDao.findByDatasourceIdAndName(dataSourceId, connectionName);
        if (dataconnection == null)
        {
            throw new NotFoundException(CommonErrorCode.DATASOURCE_NOT_FOUND, "DataConnection with datasourceId " + dataSourceId + " and connection name " + connectionName + " could not be found.");
        }

        return new DataConnection(dataconnection);
    }

    static final IDataConnection getDataConnectionByDataSourceIdAndName_aroundBody32(DataConnectionService service, IAuthenticatedUser user, int dataSourceId, String connectionName, JoinPoint point)
    {
        return (IDataConnection) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(service, new DataConnectionService$AjcClosure31(new Object[]{service, user, Conversions.intObject(dataSourceId), connectionName, point}), ajc$tjp_9);
    }

    static final Collection getDataConnectionsForIds_aroundBody34(DataConnectionService service, IAuthenticatedUser user, Collection<Integer> dataConnectionIds, JoinPoint point)
    {
        if (dataConnectionIds == null)
        {
            throw new InvalidParameterException(DataConnectionErrorCode.DATA_CONNECTION_NULL_OR_EMPTY_DATA_CONNECTION_IDS);
        }
        // Service process users skip the ownership check. All other users must own every requested
        // id. The null check runs first so the DAO never receives null. An empty collection still
        // reaches this ownership query.
        if (!user.isServiceProcessUser() && !service.m_dataConnectionDao.allConnectionsOwnedByUser(user.getUserId(), dataConnectionIds))
        {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS, "User " + user.getUserId() + " is not a service process user or the user does not own all of the dataconnections.");
        }

        List<IDataConnection> dataConnections = new ArrayList<>();
        // An empty id collection skips the DAO query and returns an empty list. The result order
        // follows the DAO's result.
        if (!dataConnectionIds.isEmpty())
        {
            // Each entity is wrapped in a new DataConnection before it is returned.
            List<com.elverel.domain.content.dataconnections.entity.DataConnection> entities = service.m_dataConnectionDao.findByIds(dataConnectionIds);
            for (com.elverel.domain.content.dataconnections.entity.DataConnection dc : entities)
            {
                dataConnections.add(new DataConnection(dc));
            }
        }
        return dataConnections;
    }

    static final Collection getDataConnectionsForIds_aroundBody36(DataConnectionService service, IAuthenticatedUser user, Collection<Integer> dataConnectionIds, JoinPoint point)
    {
        return (Collection) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(service, new DataConnectionService$AjcClosure35(new Object[]{service, user, dataConnectionIds, point}), ajc$tjp_10);
    }

    static final Map getDatasourceIdToDataConnectionIdMap_aroundBody38(DataConnectionService service, IAuthenticatedUser authenticatedServiceProcessUser, Collection<Integer> publishedDatasourceIds, JoinPoint point)
    {
        // Only service process users may build this map.
        if (!authenticatedServiceProcessUser.isServiceProcessUser())
        {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS);
        }
        return service.m_dataConnectionDao.getDatasourceIdToDataConnectionIdMap(publishedDatasourceIds, 0, Integer.MAX_VALUE);
    }

    static final Map getDatasourceIdToDataConnectionIdMap_aroundBody40(DataConnectionService service, IAuthenticatedUser user, Collection<Integer> publishedDatasourceIds, JoinPoint point)
    {
        return (Map) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(service, new DataConnectionService$AjcClosure39(new Object[]{service, user, publishedDatasourceIds, point}), ajc$tjp_11);
    }

}
