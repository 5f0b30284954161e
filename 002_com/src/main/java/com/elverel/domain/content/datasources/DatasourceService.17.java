package com.elverel.domain.content.datasources;
import com.elverel.core.search.IPendingItemsTrackerFactory;
import com.elverel.core.spring.UseDelayedInstantiationProxy;
import com.elverel.domain.authorization.AuthorizableType;
import com.elverel.domain.authorization.Cap;
import com.elverel.domain.content.ContentParams;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.IContentProvider;
import com.elverel.domain.content.PublishedResourceService;
import com.elverel.domain.content.dataconnections.dao.IDataConnectionDao;
import com.elverel.domain.content.dataconnections.entity.DataConnection;
import com.elverel.domain.content.datasources.dao.IDatasourceDao;
import com.elverel.domain.content.datasources.exceptions.errorcodes.DatasourceErrorCode;
import com.elverel.domain.content.datasources.metadata.DatasourceChangeMetadata;
import com.elverel.domain.content.datasources.metadata.DatasourceLifeCycleEventType;
import com.elverel.domain.content.datasources.metadata.IDatasourceChangeMetadata;
import com.elverel.domain.content.extracts.ExtractParams;
import com.elverel.domain.content.permissions.IContentPermissionProvider;
import com.elverel.domain.content.projects.ILocationService;
import com.elverel.domain.content.util.ContentHelper;
import com.elverel.domain.exceptions.AlreadyExistsException;
import com.elverel.domain.exceptions.DatasourceException;
import com.elverel.domain.exceptions.DatasourceNotFoundException;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.UserCannotSeeException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.extracts.storage.IExtractStorageService;
import com.elverel.domain.features.activation.IFeatureActivationService;
import com.elverel.domain.search.IPendingSearchUpdate;
import com.elverel.domain.search.SearchIndexEntityType;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IFavoritesService;
import com.elverel.model.auditing.IAuditService;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import org.apache.commons.lang3.tuple.Pair;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

/**
 * A service that manages the lifecycle and relationships of datasources
 */
@Component("VizPortalDatasourceService")
@UseDelayedInstantiationProxy(justification = "circular dependencies, what else")
public class DatasourceService extends PublishedResourceService<com.elverel.domain.content.datasources.entity.Datasource> implements IDatasourceService, IContentPermissionProvider, IContentProvider {

    private final IDatasourceDao m_datasourceDao;

    private final IDataConnectionDao m_dataConnectionDao;

    private final IAuditService m_auditService;

    private final IFavoritesService m_favoritesService;

    private final IPendingItemsTrackerFactory m_trackerFactory;

    private final IFeatureActivationService m_featureActivationService;

    private final IExtractStorageService m_extractStorageService;

    @Autowired
    private ILocationService m_locationService;

    @Override
    @Transactional
    public int getDatasourcesInProjectsCount(IAuthenticatedUser user, List<Integer> projectIds) {
        // Only system administrators may count across projects. No per-project read check is made.
        if (!user.isSystemAdmin()) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                                                "Calling user does not have permissions for this method.");
        }
        return m_datasourceDao.getCountByProjects(projectIds);
    }

    /**
     * Delete all the embedded datasources in workbook
     */
    @Transactional
    @Override
    public void deleteEmbeddedDatasources(final IAuthenticatedUser serviceProcessUser, final int workbookId) {
        // Only service process users may delete a workbook's embedded datasources, whatever the
        // workbook's permissions.
        if (!serviceProcessUser.isServiceProcessUser()) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                                                "Only a service process user can delete datasources embedded in a workbook");
        }
        m_datasourceDao.deleteByParentWorkbookId(workbookId);
    }

    /**
     * Sets the name of a datasource
     * 
     * @param user the user that is setting the datasource name
     * @param datasourceId the id of the datasource to set the name on
     * @param name the new name of the datasource
     */
    @Override
    @Transactional
    public void setDatasourceName(final IAuthenticatedUser user, final int datasourceId, String name) {
        // The length limit is checked before trimming, so surrounding whitespace counts toward the
        // 255 characters.
        ContentHelper.checkNameLength(name, 255, DatasourceErrorCode.DATASOURCE_NAME_TOO_LONG);
        name = name.trim();

        // Renaming needs write access on this datasource and a site role that allows adding
        // datasources. Both are checked before the lookup, so a caller without them gets
        // permission denied even for an id that does not exist.
        if (m_authorizationService.userHasCapabilityForContent(user.getUserId(), AuthorizableType.DATASOURCE,
            Integer.valueOf(datasourceId), Cap.write)
            && m_authorizationService.userSiteRoleAllowsCapability(user, Cap.add_new_datasource)) {

            final com.elverel.domain.content.datasources.entity.Datasource datasource =
                m_datasourceDao.findBySiteIdAndId(user.getSiteId(), datasourceId);
            if (null == datasource) {
                throw new DatasourceNotFoundException(CommonErrorCode.DATASOURCE_NOT_FOUND,
                    "Datasource " + datasourceId + " could not be found.");
            }
            // A datasource with a parent workbook is embedded and is renamed only through its
            // workbook.
            if (datasource.getParentWorkbookId() != null) {
                throw new DatasourceException(DatasourceErrorCode.OPERATION_NOT_ALLOWED_ON_EMBEDDED_DATASOURCE,
                    "Cannot set name on embedded datasource");
            }

            final String existingName = datasource.getName();
            // The comparison runs on the trimmed name, so "Sales " over "Sales" is a no-op. No
            // audit, favorites, search or observer update happens then.
            if (existingName.equals(name)) {
                return;
            }

            // With personal spaces the location service decides whether the name is unique
            if (m_featureActivationService.isFeatureActive("PersonalSpace", user.getSiteId())) {
                if (!m_locationService.isContentNameUnique(user, new ContentParams(datasourceId, datasource.getContentType()),
                    name)) {
                    throw new AlreadyExistsException(DatasourceErrorCode.DATASOURCE_NAME_ALREADY_EXISTS, "Datasource " + name
                        + " already exists");
                }

            } else if (!isDatasourceNameUniqueInExistingProject(user, new Datasource(datasource), name)) {
                return;
            }

            // The old name was captured in existingName before this, so the audit entry can record
            // the rename from old to new.
            datasource.setName(name);

            // This re-reads the feature flag and does not reuse the earlier result. It must match
            // the earlier branch so that only the location service that judged uniqueness is told
            // of the change.
            if (m_featureActivationService.isFeatureActive("PersonalSpace", user.getSiteId())) {
                ContentParams contentParams = new ContentParams(datasourceId, ContentType.DATASOURCE);
                m_locationService.notifyOfNameChange(user, contentParams, name);
            }
            m_auditService.auditRenameDatasource(user.getUserId(), new Datasource(datasource), existingName);
            // Favorites store their own copy of the name and would show the old one without this.
            m_favoritesService.setNameByTypeAndUseableId(user, ContentType.DATASOURCE, datasourceId, name);

            // Update any search index entries associated with this datasource
            m_trackerFactory.getPendingItemsTracker().scheduleForIndexing(SearchIndexEntityType.DATASOURCE,
                IPendingSearchUpdate.IndexOperation.UPDATE_CHILDREN, datasourceId);

            // The change time comes from the entity's updatedAt, which this method never sets
            // itself.
            IDatasourceChangeMetadata changeMetadata =
                new DatasourceChangeMetadata.DatasourceChangeMetadataBuilder().setChangeEventType(DatasourceLifeCycleEventType.Update)
                    .setDatasource(new Datasource(datasource))
                    .setAuthenticatedUser(user)
                    .setSiteLuid(m_siteService.getSiteLuidOrEmptyStringForUser(user))
                    .setDatasourceChangedAt(datasource.getUpdatedAt())
                    .build();

            notifyObservers(changeMetadata);
        } else {
            throw new PermissionDeniedException(DatasourceErrorCode.DATASOURCE_SET_NAME_INSUFFICIENT_PERMISSIONS, "User "
                + user.getName() + " does not have permission to rename datasource " + datasourceId);
        }
    }

    @Override
    @Transactional
    public List<ProxyAndPublishedDatasource> getPublishedExtracts(final IAuthenticatedUser authenticatedUser, final int workbookId) {
        // check whether workbook is visible by user first
        if (!authenticatedUser.isServiceProcessUser()
            && !m_authorizationService.userHasCapabilityForContent(authenticatedUser, AuthorizableType.WORKBOOK,
                Integer.valueOf(workbookId), Cap.read)) {
            throw new UserCannotSeeException(CommonErrorCode.WORKBOOK_NOT_FOUND, String.format(
                "UserId=%s does not have permission to see WorkbookId=%d.", authenticatedUser.getUserId(), workbookId));
        }
        List<ProxyAndPublishedDatasource> ret = new ArrayList<>();
        for (final IDatasourceDao.ProxyAndPublishedDatasource proxyAndPublishedDsEntity : m_datasourceDao.findPublishedExtractsByWorkbookId(
            authenticatedUser.getSiteId(), workbookId)) {
            // Each entry is converted in the context of the calling user.
            ret.add(proxyAndPublishedDatasourceFromEntity(authenticatedUser, proxyAndPublishedDsEntity));
        }
        return ret;
    }

    /**
     * Returns a pair consisting of the datasource with the given URL and the extracts that are associated with this
     * datasource. Throws a {@link NotFoundException} if no datasource can be found for the given URL.
     */
    @Override
    @Transactional
    public Pair getEntityAndAssociatedExtracts(final String url, final int siteId) {
        final com.elverel.domain.content.datasources.entity.Datasource datasourceEntity =
            getDatasourceEntityByRepositoryUrl(url, siteId);

        // A missing datasource ends the call before any extract lookup.
        if (datasourceEntity == null) {
            throw new NotFoundException(CommonErrorCode.DATASOURCE_NOT_FOUND, "Datasource with url " + url + " could not be found.");
        }

        // The extracts come back as an Optional next to the entity, so callers must handle the
        // case where it holds nothing.
        final Optional extracts =
            m_extractStorageService.getExtractsForContent(ContentType.DATASOURCE, datasourceEntity.getId());
        return Pair.of(datasourceEntity, extracts);
    }

    /**
     * Updates datasource in the db with the specified extractParams
     * 
     * @param authenticatedUser - the service process user making the request
     * @param datasourceId - id of the datasource with extracts
     * @param extractParams - metadata information about the extracts
     */
    @Override
    @Transactional
    public void updateDatasourceWithExtractParams(final IAuthenticatedUser authenticatedUser, final Integer datasourceId,
        final ExtractParams extractParams) {
        // Only service process users may write extract metadata.
        if (!authenticatedUser.isServiceProcessUser()) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS);
        }

        com.elverel.domain.content.datasources.entity.Datasource datasourceEntity = getDatasourceEntityById(datasourceId);

        // Every extract field is overwritten from extractParams unconditionally, so the params
        // must carry the full current state and not just the changes.
        datasourceEntity.setSize(extractParams.getSize());
        datasourceEntity.setDocumentVersion(extractParams.getDocumentVersion());
        datasourceEntity.setExtractsRefreshedAt(extractParams.getExtractsRefreshedAt());
        datasourceEntity.setExtractsIncrementedAt(extractParams.getExtractsIncrementedAt());
        datasourceEntity.setUpdatedAt(extractParams.getUpdatedAt());
        datasourceEntity.setRepositoryDataId(extractParams.getRepositoryDataId());
        datasourceEntity.setDataId(extractParams.getDataId());
        datasourceEntity.setReducedDataId(extractParams.getReducedDataId());
        datasourceEntity.setRepositoryExtractDataId(extractParams.getRepositoryExtractDataId());
        datasourceEntity.setRepositoryUrl(extractParams.getRepositoryUrl());
        datasourceEntity.setExtractEncryptionState(extractParams.getExtractEncryptionState());
        datasourceEntity.setRefreshableExtracts(extractParams.getRefreshableExtracts());
        datasourceEntity.setIncrementableExtracts(extractParams.getIncrementableExtracts());
        datasourceEntity.setExtractCreationPending(extractParams.getExtractCreationPending());
        // The data-engine flag is taken from hasEncryptableExtracts, not from a same-named getter.
        datasourceEntity.setDataEngineExtracts(extractParams.hasEncryptableExtracts());
        datasourceEntity.setExtractStorageFormat(extractParams.getExtractStorageFormat());

        // Connections are changed only when the params ask for it. Otherwise they keep their
        // previous values.
        if (extractParams.shouldUpdateDataConnection()) {
            // update data connections associated with this datasource
            final List<DataConnection> dataSourceConnections = m_dataConnectionDao.findByDatasourceId(datasourceId);
            dataSourceConnections.forEach(dataConnection -> _lambda$updateDatasourceWithExtractParams$13(extractParams, dataConnection));
        }

        // The TDS luid and separated data id keep their stored values unless this flag is set.
        if (extractParams.getShouldUpdateSeparatedDataIds()) {
            datasourceEntity.setTdsLuid(extractParams.getTdsLuid());
            datasourceEntity.setSeparatedDataId(extractParams.getSeparatedDataId());
        }

        // Persisting comes before the size-change notification, so observers see the stored
        // values.
        m_datasourceDao.persist(datasourceEntity);

        // Notify observers of the changed datasource
        notifyDatasourceSizeChange(datasourceEntity);
    }
}
