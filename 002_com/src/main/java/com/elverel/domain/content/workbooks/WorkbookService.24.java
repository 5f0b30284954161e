package com.elverel.domain.content.workbooks;
import com.google.common.collect.Lists;
import com.vallalor.core.config.IAppConfig;
import com.elverel.core.FeatureFlags;
import com.elverel.core.configuration.GlobalSetting;
import com.elverel.core.configuration.IGlobalSettingService;
import com.elverel.core.encryption.IEncryptedAttributesService;
import com.elverel.domain.FilterParams;
import com.elverel.domain.PageOfItems;
import com.elverel.domain.PagingParams;
import com.elverel.domain.authorization.AuthorizableType;
import com.elverel.domain.authorization.Cap;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.backgroundjobs.ISchedulingService;
import com.elverel.domain.backgroundjobs.ITask;
import com.elverel.domain.content.IContentProvider;
import com.elverel.domain.content.dataconnections.IDataConnection;
import com.elverel.domain.content.dataconnections.IDataConnectionService;
import com.elverel.domain.content.dataconnections.dao.IDataConnectionDao;
import com.elverel.domain.content.dataconnections.entity.DataConnection;
import com.elverel.domain.content.datasources.IDatasource;
import com.elverel.domain.content.datasources.IDatasourceService;
import com.elverel.domain.content.permissions.IContentPermissionProvider;
import com.elverel.domain.content.workbooks.exceptions.errorcodes.WorkbookErrorCode;
import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.UserCannotSeeException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.export.ISiteImportProcessor;
import com.elverel.domain.user.IAuthenticatedUser;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;
import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.commons.lang3.tuple.Pair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component("VizPortalWorkbookService")
@SuppressFBWarnings(value = "NP_NULL_ON_SOME_PATH", justification = "TFS 1198521")
public class WorkbookService implements IWorkbookService, IContentPermissionProvider, IContentProvider, ISiteImportProcessor {

    @Autowired
    private IDataConnectionService m_dataConnectionService;

    @Autowired
    private IDatasourceService m_datasourceService;

    private final IAppConfig m_app;
    private final IGlobalSettingService m_globalSettingService;
    private final IAuthorizationService m_authorizationService;
    private final IDataConnectionDao m_dataConnectionDao;
    private final ISchedulingService m_schedulingService;
    private final IEncryptedAttributesService m_encryptedAttributesService;

    private static final Logger LOGGER = LoggerFactory.getLogger(WorkbookService.class);

    @Override
    @Transactional
    public Pair<List<IDataConnection>, Date> getEffectiveDataConnectionsForWorkbook(IAuthenticatedUser user, int workbookId) {
        // Only service process users may call this. Anyone else gets the same workbook-not-found
        // error code as a missing workbook, so the caller learns nothing about whether the id
        // exists.
        if (!user.isServiceProcessUser()) {
            throw new UserCannotSeeException(CommonErrorCode.WORKBOOK_NOT_FOUND,
                    String.format("User [%s] does not have permission to see workbook with id [%s].",
                            user.getUserId(), workbookId));
        }

        final List<IDataConnection> effectiveDataConnections = Lists.newArrayList();

        // Add all embedded connections to the effective data connections
        List<DataConnection> embeddedConnections = m_dataConnectionDao.findByWorkbookId(workbookId);
        // Dataserver connections point at published data sources. They are left out here, and the
        // published source's own connections are added in their place below.
        effectiveDataConnections.addAll(embeddedConnections.stream()
                .filter(conn -> !conn.isDataserverConnection())
                .map(com.elverel.domain.content.dataconnections.DataConnection::new)
                .collect(Collectors.toList()));

        // Get the time of the last extract refresh in this workbook
        Date lastExtractRefreshedAt = findById(user, workbookId).getExtractsUpdatedAt();
        LOGGER.debug("Found " + effectiveDataConnections.size() + " embedded connections for workbook id " + workbookId +
    		" last extracts updated at " + lastExtractRefreshedAt);

        // Find all published connections referenced by this workbook
        final List<String> publishedDataSourceRepoUrls = embeddedConnections.stream()
                .filter(DataConnection::isDataserverConnection)
                .map(DataConnection::getDBName)
                .collect(Collectors.toList());

        LOGGER.debug("Found " + publishedDataSourceRepoUrls.size() + " published data source connections for workbook id " + workbookId);

        // Get the published data source ids
        final List<Integer> publishedDatasourceIds = Lists.newArrayList();
        
        // For a dataserver connection, the DB name is the published data source's repo URL, and
        // that URL is used to look the source up.
        for (String dbName : publishedDataSourceRepoUrls) {
            IDatasource datasource = m_datasourceService.getDatasource(user, dbName);

            // See if this datasource was extract refreshed after the last extract refresh for this workbook.
            if (datasource.getExtractsUpdatedAt() != null && ((lastExtractRefreshedAt == null) || 
            		datasource.getExtractsUpdatedAt().after(lastExtractRefreshedAt))) {
            	LOGGER.debug("Data source " + dbName + " was updated at " + datasource.getExtractsUpdatedAt() +
            			" after " + lastExtractRefreshedAt);
            	// The returned date is the latest non-null refresh time of the workbook and its
            	// published sources. For example, workbook 10:00, source A 11:00 and source B
            	// 09:00 give 11:00. A null workbook date takes the first non-null source date.
            	// Sources with no date never change the result, and it stays null only if every
            	// date is null.
            	lastExtractRefreshedAt = datasource.getExtractsUpdatedAt();
            }
            publishedDatasourceIds.add(datasource.getId());
        }

        // Add all the subscribed connections to the effective data connections
        for (Integer datasourceId : publishedDatasourceIds) {
            // Published source connections are appended after all embedded ones, in the order
            // their sources were found.
            effectiveDataConnections.addAll(m_dataConnectionDao.findByDatasourceId(datasourceId).stream()
                    .map(com.elverel.domain.content.dataconnections.DataConnection::new)
                    .collect(Collectors.toList()));
        }
        LOGGER.debug("Found " + effectiveDataConnections.size() + " effective connections for workbook id " + workbookId);
        // The left side holds the connections, the right side the refresh time worked out above,
        // which may be null.
        return new ImmutablePair<List<IDataConnection>, Date>(effectiveDataConnections, lastExtractRefreshedAt);
    }

    @Override
    @Transactional
    public IDataConnection getDataConnectionForWorkbookByConnectionLuid(
            IAuthenticatedUser user, int workbookId, String dataConnectionLuid) {
        // Lacking read on the workbook gives a workbook-not-found error rather than a permission
        // error.
        if (!m_authorizationService.userHasCapabilityForContent(user.getUserId(),
                                                                AuthorizableType.WORKBOOK,
                                                                workbookId,
                                                                Cap.read)) {

            throw new UserCannotSeeException(
                CommonErrorCode.WORKBOOK_NOT_FOUND,
                String.format("User [%s] does not have permission to see workbook with id [%s].",
                              user.getUserId(), workbookId));
        }

        // The lookup is keyed by both workbook and luid, so a luid belonging to another workbook
        // is reported as not found.
        final DataConnection dataConnection = m_dataConnectionDao.findByWorkbookIdAndConnectionLuid(workbookId, dataConnectionLuid);
        if (dataConnection == null) {
            throw new NotFoundException(CommonErrorCode.DATA_CONNECTION_NOT_FOUND,
                                            "Connection Luid " + dataConnectionLuid +
                                            " could not be found for workbook id" + workbookId + ".");
        }

        return new com.elverel.domain.content.dataconnections.DataConnection(dataConnection);
    }

    @Override
    @Transactional
    public List<Integer> getDataConnectionIdsForWorkbookIndexing(IAuthenticatedUser serviceProcessUser,
            Collection<Integer> workbookIds, int firstResult, int maxResults) {
        // Null is rejected before the caller check, but an empty collection is refused to
        // non-service users just like a full one.
        if (workbookIds == null) {
            throw new InvalidParameterException(WorkbookErrorCode.WORKBOOK_NULL_OR_EMPTY_WORKBOOK_IDS);
        }

        if (!m_authorizationService.isAuthenticatedServiceProcessUser(serviceProcessUser)) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                                                "User " + serviceProcessUser.getName() +
                                                " is not a service process user.");
        }

        // An empty collection returns an empty list without querying the DAO.
        if (workbookIds.isEmpty()) {
            return new ArrayList<>();
        }

        // firstResult and maxResults page the ids in the DAO query. The result is returned as a
        // new ArrayList.
        return new ArrayList<>(m_dataConnectionDao.findIdsByWorkbookIds(workbookIds, firstResult, maxResults));
    }

    @Transactional
    public boolean isEditWorkbookForDataserverOrWdcConnections(
            com.elverel.domain.content.workbooks.entity.Workbook workbookEntity) {
        // This is always false when isPublic() is true. Otherwise it is true if the workbook has
        // at least one dataserver or web data connection.
        return !isPublic() && (m_dataConnectionDao.hasDataserverConnections(workbookEntity)
                || m_dataConnectionDao.hasWebdataConnections(workbookEntity));
    }

    @Transactional
    public boolean isExtractOperationAllowed(IAuthenticatedUser user, int workbookId, ITask.TaskType type) {
        com.elverel.domain.content.workbooks.entity.Workbook workbook = getValidWorkbookEntityById(workbookId);
        // scheduling is checked for every task type except creating extracts
        assertExtractOperationAllowedForUser(user, workbook,
                m_globalSettingService.getBoolean(GlobalSetting.Setting.ALLOW_SCHEDULING),
                type != ITask.TaskType.CreateExtractsTask);
        // The permission check above throws for disallowed users. This switch only reports whether
        // the workbook supports the operation, and task types not listed give false.
        switch (type) {
            case IncrementExtractTask:
                return workbook.getIncrementableExtracts();
            case RefreshExtractTask:
                return workbook.getRefreshableExtracts();
            case CreateExtractsTask:
                // Creating extracts depends only on this feature flag, not on workbook state.
                return FeatureFlags.isFeatureFlagSet(m_app, "ExtractMoveToTheWeb");
            default:
                return false;
        }
    }

    @Transactional
    public boolean canServerRefreshExtract(IAuthenticatedUser user, int workbookId) {
        // The site-scoped lookup keeps a workbook from another site from being used.
        com.elverel.domain.content.workbooks.entity.Workbook workbook =
                getValidWorkbookEntityByIdAndSiteId(workbookId, user.getSiteId());
        // Skips loading data sources when the workbook has no refreshable extracts.
        if (!workbook.getRefreshableExtracts()) {
            return false;
        }
        List<IDatasource> datasources = m_datasourceService.getDatasourcesForWorkbook(user, workbookId);
        // True if at least one data source passes the per-source check. No data sources gives
        // false.
        return datasources.stream()
                .anyMatch(datasource -> _lambda$canServerRefreshExtract$29(user, datasource));
    }

    @Transactional
    public int getAutoRefreshExtractTasksCountForWorkbook(IAuthenticatedUser user, int workbookId) {
        com.elverel.domain.content.workbooks.entity.Workbook workbook =
                getValidWorkbookEntityByIdAndSiteId(workbookId, user.getSiteId());
        // Read is checked against the id of the entity found in the user's site.
        if (!m_authorizationService.userHasCapabilityForContent(user.getUserId(),
                AuthorizableType.WORKBOOK, workbook.getId(), Cap.read)) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "Calling user does not have permissions for this method.");
        }
        // The count is run as the service process user because the caller's read access was
        // checked just above.
        return m_schedulingService.getAutoRefreshExtractTasksCount(
                m_authorizationService.getAuthenticatedServiceProcessUser(), user.getSiteId(), null, workbookId);
    }

    @Transactional
    public PageOfItems getExtractTasksForWorkbook(IAuthenticatedUser user, Integer workbookId,
            FilterParams filterParams, List sortOrderClauses, PagingParams pagingParams) {
        com.elverel.domain.content.workbooks.entity.Workbook workbook =
                getValidWorkbookEntityByIdAndSiteId(workbookId, user.getSiteId());
        if (!m_authorizationService.userHasCapabilityForContent(user.getUserId(),
                AuthorizableType.WORKBOOK, workbook.getId(), Cap.read)) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "Calling user does not have permissions for this method.");
        }
        // Tasks are fetched as the service process user only after the caller passed the read
        // check on this workbook.
        return m_schedulingService.getExtractTasks(m_authorizationService.getAuthenticatedServiceProcessUser(),
                null, workbookId, filterParams, sortOrderClauses, pagingParams);
    }

}
