package com.elverel.domain.content.datasources;
import com.elverel.core.spring.UseDelayedInstantiationProxy;
import com.elverel.domain.authorization.AuthorizableType;
import com.elverel.domain.authorization.Cap;
import com.elverel.domain.content.IContentProvider;
import com.elverel.domain.content.PublishedResourceService;
import com.elverel.domain.content.dataconnections.IDataConnection;
import com.elverel.domain.content.dataconnections.dao.IDataConnectionDao;
import com.elverel.domain.content.dataconnections.entity.DataConnection;
import com.elverel.domain.content.datasources.dao.IDatasourceDao;
import com.elverel.domain.content.datasources.exceptions.errorcodes.DatasourceErrorCode;
import com.elverel.domain.content.datasources.metadata.DatasourceChangeMetadata;
import com.elverel.domain.content.datasources.metadata.DatasourceLifeCycleEventType;
import com.elverel.domain.content.datasources.metadata.IDatasourceChangeMetadata;
import com.elverel.domain.content.extracts.ExtractRefreshType;
import com.elverel.domain.content.permissions.IContentPermissionProvider;
import com.elverel.domain.content.publishing.DatasourceFileStoringHandler;
import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.UserCannotSeeException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.model.auditing.IAuditService;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Optional;

import javax.persistence.LockModeType;
import javax.persistence.OptimisticLockException;
import lombok.SneakyThrows;
import org.apache.commons.lang3.tuple.Pair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.orm.jpa.JpaOptimisticLockingFailureException;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

/**
 * Spring bean under the name "VizPortalDatasourceService", created behind a delayed-instantiation
 * proxy. Several methods here accept only service process users.
 */
@Component("VizPortalDatasourceService")
@UseDelayedInstantiationProxy(justification = "circular dependencies, what else")
public class DatasourceService extends PublishedResourceService<com.elverel.domain.content.datasources.entity.Datasource> implements IDatasourceService, IContentPermissionProvider,
        IContentProvider {

    private static final Logger LOGGER = LoggerFactory.getLogger(DatasourceService.class);
    private final IDatasourceDao m_datasourceDao;
    private final IDataConnectionDao m_dataConnectionDao;
    private final IAuditService m_auditService;
    private final DatasourceFileStoringHandler m_datasourceFileStoringHandler;

    @Transactional
    private void recordDownloadDatasource(final IAuthenticatedUser user, final com.elverel.domain.content.datasources.entity.Datasource entity) {
        // Failures are logged and then rethrown.
        try {
            // The rethrow below needs no throws clause because the try body throws only unchecked
            // exceptions. The log line keeps only the exception's toString, without the stack
            // trace.
            m_auditService.auditDownloadDatasource(user.getUserId(), convertToIDatasource(user, entity, true, false));
        } catch (Exception e) {
            LOGGER.error("recordDownloadDatasource failed with " + e.toString());
            throw e;
        }
    }

    @Override
    @Transactional
    @SneakyThrows
    public Pair<File, Optional<ExtractStorageItemSet>> getDatasourceFileForDataserver(IAuthenticatedUser user, String datasourceUrl, int viewerId) {
        // Only a service process user may call this.
        if (!user.isServiceProcessUser()) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS);
        }
        // The datasource URL is looked up within the caller's own site.
        int siteId = user.getSiteId();

        // Get the datasource entity
        Pair<com.elverel.domain.content.datasources.entity.Datasource, Optional<ExtractStorageItemSet>> entityAndExtracts = getEntityAndAssociatedExtracts(datasourceUrl, siteId);
        com.elverel.domain.content.datasources.entity.Datasource entity = entityAndExtracts.getLeft();

        File datasourceFile = m_datasourceFileStoringHandler.getPublishedResourceFile(user, entity, false);

        if (datasourceFile == null) {
            // Not found, throw exception
            throw new NotFoundException(DatasourceErrorCode.DATASOURCE_REPOSITORY_FILE_NOT_FOUND, "The repository file for datasource with url "
                    + entity.getRepositoryUrl() + " could not be found.");
        }

        // The access audit comes after the file check, so a missing file leaves no audit entry and
        // sends no observer notice. The entry is recorded against viewerId, not the service user.
        m_auditService.auditAccessDatasource(viewerId, convertToIDatasource(user, entity, true, false));

        // Notify observers
        final IDatasourceChangeMetadata changeMetadata = new DatasourceChangeMetadata.DatasourceChangeMetadataBuilder()
            .setChangeEventType(DatasourceLifeCycleEventType.DataserverLoad)
            .setDatasource(convertToIDatasource(user,  entity, true, false))
            .setAuthenticatedUser(user)
            .setSiteLuid(m_siteService.getSiteLuidOrEmptyStringForUser(user))
            .build();
        // Observers are notified only after the audit succeeds. An exception from the audit means
        // they are never notified.
        notifyObservers(changeMetadata);

        return Pair.of(datasourceFile, entityAndExtracts.getRight());
    }

    @Override
    @Transactional
    public com.elverel.domain.content.datasources.entity.Datasource getByIdOrFail(int id) {
        // This method takes no caller, so no capability check is applied. A missing id throws from
        // verifyDatasourceFound.
        com.elverel.domain.content.datasources.entity.Datasource entity = getDatasourceEntityById(id);
        verifyDatasourceFound(entity, id);
        return entity;
    }

    @Override
    @Transactional
    public List<IDataConnection> getDataConnectionsForDatasource(final IAuthenticatedUser caller, final int datasourceId) {

        // Service process users skip the capability check. Every other caller needs Cap.read on
        // the datasource.
        if (!caller.isServiceProcessUser()) {
            if (!m_authorizationService.userHasCapabilityForContent(caller.getUserId(), AuthorizableType.DATASOURCE, datasourceId, Cap.read)) {
                throw new UserCannotSeeException(CommonErrorCode.DATASOURCE_NOT_FOUND, String.format(
                        "User [%s] does not have permission to see datasource with id [%s].", caller.getUserId(), datasourceId));
            }
        }

        List<DataConnection> connections = m_dataConnectionDao.findByDatasourceId(datasourceId);

        // An empty or null connection list is reported with DATASOURCE_NOT_FOUND, the same code
        // used when read permission is missing.
        if (connections == null || connections.isEmpty()) {
            throw new NotFoundException(CommonErrorCode.DATASOURCE_NOT_FOUND, "Datasource with id " + datasourceId + " could not be found.");
        }

        List<IDataConnection> dataConnections = new ArrayList<IDataConnection>();
        for (final DataConnection connection : connections) {
            dataConnections.add(new com.elverel.domain.content.dataconnections.DataConnection(connection));
        }
        return dataConnections;
    }

    @Override
    @Transactional
    public IDataConnection getDataConnectionForDatasource(final IAuthenticatedUser caller, final int datasourceId, final String connectionLuid) {
        // Unlike the list lookup above, every caller needs Cap.read here, including service
        // process users.
        if (!m_authorizationService.userHasCapabilityForContent(caller.getUserId(), AuthorizableType.DATASOURCE, datasourceId, Cap.read)) {
            throw new UserCannotSeeException(CommonErrorCode.DATASOURCE_NOT_FOUND, String.format(
                    "User [%s] does not have permission to see datasource with id [%s].", caller.getUserId(), datasourceId));
        }

        DataConnection connection = m_dataConnectionDao.findByDatasourceIdAndConnectionLuid(datasourceId, connectionLuid);

        // An unknown connection LUID, or one that belongs to another datasource, gives
        // DATA_CONNECTION_NOT_FOUND.
        if (connection == null) {
            throw new NotFoundException(CommonErrorCode.DATA_CONNECTION_NOT_FOUND, "Connection Luid " + connectionLuid
                    + " could not be found for datasource id" + datasourceId + ".");
        }
        return new com.elverel.domain.content.dataconnections.DataConnection(connection);
    }

    @Override
    @Transactional
    public IDatasource obtainLockAndUpdateDatasource(final IAuthenticatedUser caller, final IDatasource datasource) {
        if (caller.isServiceProcessUser()) {
            // Locks the row with PESSIMISTIC_WRITE, so a concurrent update of the same datasource
            // waits until this transaction ends. A null result means no row has that id.
            com.elverel.domain.content.datasources.entity.Datasource datasourceEntity = m_datasourceDao.findById(datasource.getId(), LockModeType.PESSIMISTIC_WRITE);

            if (datasourceEntity == null) {
                throw new NotFoundException();
            }

            // The incoming datasource's structural object must be the datasource entity type, or
            // this cast throws ClassCastException.
            com.elverel.domain.content.datasources.entity.Datasource oldDatasourceEntity = (com.elverel.domain.content.datasources.entity.Datasource) datasource.getStructuralObject();

            // Keep the embedded and asset key flag from DB
            oldDatasourceEntity.setEmbeddedAndAssetKey(datasourceEntity.getEmbeddedAndAssetKey());

            // A JPA OptimisticLockException from merge is rethrown as Spring's
            // JpaOptimisticLockingFailureException, so callers only ever see the Spring type.
            try {
                // merge returns the managed instance, which replaces the local reference so the
                // conversion below reads that instance.
                datasourceEntity = m_datasourceDao.merge(datasourceEntity);
            } catch (OptimisticLockException exc) {
                // convert back to Spring's exception
                throw new JpaOptimisticLockingFailureException(exc);
            }

            return convertToIDatasource(caller, datasourceEntity, true, false);
        } else {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "Only a service process user can update a datasource after" + " extract");
        }
    }

    @Override
    @Transactional
    public void updateWorkbookDatasourceRefreshTimestamps(final IAuthenticatedUser serviceProcessUser, final Integer workbookId,
            final ExtractRefreshType refreshType, final Date refreshTimestamp) {

        // Only a service process user may call this.
        if (!serviceProcessUser.isServiceProcessUser()) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS);
        }

        // If the workbook has no datasources, the loop does nothing and no error is raised.
        Collection<com.elverel.domain.content.datasources.entity.Datasource> datasourceEntities = m_datasourceDao.findByParentWorkbookId(workbookId);

        // A full refresh sets only the refreshed-at time. Any other refresh type sets only the
        // incremented-at time, and only on datasources with incrementable extracts. For example,
        // an incremental refresh of a datasource without incrementable extracts changes nothing.
        for (com.elverel.domain.content.datasources.entity.Datasource ds : datasourceEntities) {
            // Only datasources with refreshable extracts are updated
            if (ds.getRefreshableExtracts()) {
                if (refreshType == ExtractRefreshType.FullRefresh) {
                    ds.setExtractsRefreshedAt(refreshTimestamp);
                } else if (ds.getIncrementableExtracts()) {
                    ds.setExtractsIncrementedAt(refreshTimestamp);
                } else {
                    // Not a full refresh and no incrementable extracts: nothing to update.
                    continue;
                }

                // Runs only when a timestamp was set; skipped datasources are never written.
                m_datasourceDao.persist(ds);
            }
        }
    }

    @Override
    @Transactional
    public Collection<IDatasource> getDatasourcesForIds(final IAuthenticatedUser caller, final Collection<Integer> datasourceIds) {
        // A null id collection is rejected before the permission check. An empty one is accepted
        // and yields an empty result.
        if (datasourceIds == null) {
            throw new InvalidParameterException(DatasourceErrorCode.DATASOURCE_NULL_OR_EMPTY_DATASOURCE_IDS);
        }

        if (!m_authorizationService.isAuthenticatedServiceProcessUser(caller)) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS, "User " + caller.getUserId()
                    + " is not a service process user.");
        }

        List<com.elverel.domain.content.datasources.entity.Datasource> datasourceEntities = new ArrayList<com.elverel.domain.content.datasources.entity.Datasource>();

        // The DAO is not queried when there are no ids.
        if (!datasourceIds.isEmpty()) {
            datasourceEntities = m_datasourceDao.findByIds(datasourceIds);
        }

        Collection<IDatasource> datasources = convertToIDatasources(caller, datasourceEntities, false, true);

        return datasources;
    }
}
