package com.elverel.domain.content.datasources;
import com.google.common.collect.Lists;
import com.elverel.aspects.search.TransactionLoggerAspect;
import com.elverel.auditing.events.BaseOwnerChangeAuditEventDataBuilder;
import com.elverel.core.encryption.IEncryptedAttributesService;
import com.elverel.core.search.IPendingItemsTrackerFactory;
import com.elverel.core.spring.UseDelayedInstantiationProxy;
import com.elverel.domain.FilterParams;
import com.elverel.domain.authorization.AuthorizableType;
import com.elverel.domain.authorization.Cap;
import com.elverel.domain.backgroundjobs.IBackgroundJob;
import com.elverel.domain.containerservice.ContainerType;
import com.elverel.domain.containerservice.IContainer;
import com.elverel.domain.content.ContentAction;
import com.elverel.domain.content.ContentParams;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.IContentProvider;
import com.elverel.domain.content.PublishedResourceService;
import com.elverel.domain.content.dataconnections.IDataConnectionService;
import com.elverel.domain.content.dataconnections.dao.IDataConnectionDao;
import com.elverel.domain.content.dataconnections.entity.DataConnection;
import com.elverel.domain.content.datasources.dao.IDatasourceDao;
import com.elverel.domain.content.datasources.exceptions.errorcodes.DatasourceErrorCode;
import com.elverel.domain.content.datasources.metadata.DatasourceChangeMetadata;
import com.elverel.domain.content.datasources.metadata.DatasourceLifeCycleEventType;
import com.elverel.domain.content.datasources.metadata.IDatasourceChangeMetadata;
import com.elverel.domain.content.datasources.permissions.DatasourceActionsPermissionsHelper;
import com.elverel.domain.content.datasources.search.IDatasourceSearchService;
import com.elverel.domain.content.extracts.ExtractParams;
import com.elverel.domain.content.permissions.IContentPermissionProvider;
import com.elverel.domain.content.projects.ILocationService;
import com.elverel.domain.exceptions.ChangeDatasourceOwnerDisabledException;
import com.elverel.domain.exceptions.ChangeOwnerPermissionDeniedException;
import com.elverel.domain.exceptions.ForbiddenOperationException;
import com.elverel.domain.exceptions.GuestCannotBeOwnerException;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.features.activation.IFeatureActivationService;
import com.elverel.domain.observation.IVizportalNotificationService;
import com.elverel.domain.observation.Topic;
import com.elverel.domain.search.IPendingItemsTracker;
import com.elverel.domain.search.IPendingSearchUpdate;
import com.elverel.domain.search.SearchIndexEntityType;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.user.auth.UnencryptedAttribute;
import com.elverel.domain.user.exceptions.CheckedExceptionHandler;
import com.elverel.keychain.Keychain;
import com.elverel.model.auditing.IAuditService;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import org.apache.commons.lang3.tuple.Pair;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

/**
 * Datasource service registered under the bean name "VizPortalDatasourceService". It is created
 * behind a delayed-instantiation proxy because of circular dependencies, so constructor-time code
 * must not rely on collaborators being ready.
 */
@Component("VizPortalDatasourceService")
@UseDelayedInstantiationProxy(justification = "circular dependencies, what else")
public class DatasourceService
        extends PublishedResourceService<com.elverel.domain.content.datasources.entity.Datasource>
        implements IDatasourceService, IContentPermissionProvider, IContentProvider {
    private final IDatasourceDao m_datasourceDao;
    private final IDataConnectionDao m_dataConnectionDao;
    private final IAuditService m_auditService;
    private final IUserService m_userService;
    private final DatasourceActionsPermissionsHelper m_datasourceActionsPermissionsHelper;
    private final IDataConnectionService m_dataConnectionService;
    private final IEncryptedAttributesService m_encryptedAttributesService;
    private final IPendingItemsTrackerFactory m_trackerFactory;
    private final IVizportalNotificationService m_vizportalNotificationService;
    private final IFeatureActivationService m_featureActivationService;

    /**
     * These two collaborators are field-injected, unlike the final fields above, so they are not
     * available while the constructor runs.
     */
    @Autowired
    private ILocationService m_locationService;

    @Autowired
    @Qualifier("DatasourceSearchServiceFacade")
    private IDatasourceSearchService m_datasourceSearchService;

    /**
     * Join point descriptors passed with each call routed through
     * TransactionLoggerAspect.trackLongRunningTransaction below.
     */
    private static JoinPoint.StaticPart ajc$tjp_138;
    private static JoinPoint.StaticPart ajc$tjp_139;
    private static JoinPoint.StaticPart ajc$tjp_140;
    private static JoinPoint.StaticPart ajc$tjp_141;
    private static JoinPoint.StaticPart ajc$tjp_142;
    private static JoinPoint.StaticPart ajc$tjp_143;

    private boolean anyDataConnectionUsesRemoteQueryAgent(final IAuthenticatedUser user, final int id) {
        // The tracked call yields the data connections for the datasource id. The result is true
        // if any one of them uses the remote query agent, and false when there are none.
        return ((List<DataConnection>)TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new DatasourceService$AjcClosure461(new Object[]{this, this, user, Conversions.intObject(id), Factory.makeJP(DatasourceService.ajc$tjp_138, (Object)this, (Object)this, (Object)user, Conversions.intObject(id))}).linkClosureAndJoinPoint(4112))).stream().anyMatch(dataConnection -> {
            return dataConnection.isUsingRemoteQueryAgent();
        });
    }

    /**
     * Throws NotFoundException when the datasource is not on the given site, before any connection
     * lookup.
     */
    public boolean isBridgeUsedForRemoteQueryLiveOrExtract(IAuthenticatedUser user, int siteId, int id){
        com.elverel.domain.content.datasources.entity.Datasource datasourceEntity = m_datasourceDao.findBySiteIdAndId(siteId, id);
        if (datasourceEntity == null) {
            throw new NotFoundException(CommonErrorCode.DATASOURCE_NOT_FOUND, "Datasource with id " + id + " could not be found.");
        }
        boolean isDatasourceEntityUsingRemoteQueryAgent = datasourceEntity.isUsingRemoteQueryAgent();
        // The checks short-circuit in order: the datasource's own flag first, then its
        // connections, then the refresh mode for its repository URL. Later lookups run only when
        // earlier ones are false.
        return isDatasourceEntityUsingRemoteQueryAgent
                || anyDataConnectionUsesRemoteQueryAgent(user, id)
                || usesRemoteRefreshMode(user, datasourceEntity.getRepositoryUrl());
    }

    /**
     * The datasource is looked up on the caller's own site, so an id from another site gives
     * NotFoundException. The returned set is empty when the user has neither capability.
     */
    public EnumSet<IDatasourceService.DatasourceEditPermissions> getDatasourceEditPermissionsForUser(IAuthenticatedUser user, int id) {
        com.elverel.domain.content.datasources.entity.Datasource datasourceEntity = m_datasourceDao.findBySiteIdAndId(user.getSiteId(), id);
        if (datasourceEntity == null) {
            throw new NotFoundException(CommonErrorCode.DATASOURCE_NOT_FOUND, "Datasource with id " + id + " could not be found.");
        }
        EnumSet ret = EnumSet.noneOf(IDatasourceService.DatasourceEditPermissions.class);

        // Both capability checks below use the same one-element list holding this datasource id.
        List datasourceIds = new ArrayList(Arrays.asList(new Integer[]{Integer.valueOf(id)}));

        Boolean canOverwrite = Boolean.valueOf(this.m_authorizationService.userHasCapabilityForContents(user, AuthorizableType.DATASOURCE, datasourceIds, Cap.write));
        Boolean canSaveAs = Boolean.valueOf(this.m_authorizationService.userHasCapabilityForContents(user, AuthorizableType.DATASOURCE, datasourceIds, Cap.xml_save_as));
        if (canOverwrite.booleanValue()) {
            ret.add(IDatasourceService.DatasourceEditPermissions.overwrite);
        }
        if (canSaveAs.booleanValue()) {
            ret.add(IDatasourceService.DatasourceEditPermissions.saveAs);
        }
        return ret;
    }

    public Map<String, Integer> getConnectionTypeToDataSourceCountMap(IAuthenticatedUser user, FilterParams filterParams) {
        return m_datasourceSearchService.getConnectionTypeToDataSourceCountMap(user, filterParams);
    }

    /**
     * Always writes EDIT_ALLOWED_PUBLISHED_DATASOURCE into the caller's map. It is false when
     * EDIT_DATASOURCE is missing, null or false, and the connections are only checked when editing
     * is allowed.
     */
    public void handlePublishedDatasourceEditActions(IAuthenticatedUser user, int id, Map<ContentAction, Boolean> permissions) {
        Boolean canEdit = permissions.get(ContentAction.EDIT_DATASOURCE);
        Boolean isEditAllowed = false;
        if (canEdit != null && canEdit) {
            isEditAllowed = allPublishedConnectionsAllowedToEdit(user, id);
        }
        permissions.put(ContentAction.EDIT_ALLOWED_PUBLISHED_DATASOURCE, isEditAllowed);
    }

    public boolean allPublishedConnectionsAllowedToEdit(final IAuthenticatedUser user, final int id) {
        List<DataConnection> dataConnections = (List<DataConnection>)TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new DatasourceService$AjcClosure463(new Object[]{this, this, user, Conversions.intObject(id), Factory.makeJP(DatasourceService.ajc$tjp_139, (Object)this, (Object)this, (Object)user, Conversions.intObject(id))}).linkClosureAndJoinPoint(4112));
        // allMatch gives true for a datasource with no data connections.
        return dataConnections.stream().allMatch((dc) -> {
            return connectionIsAllowedToEditOnWeb(dc.getDBClass(), dc.getAuthentication());
        });
    }

    private Pair _lambda$getDataSourcesAndAskDataAvailability$23(IAuthenticatedUser user, com.elverel.domain.content.datasources.entity.Datasource d) {
        // The same conversion as the next method, but paired with true instead of false.
        return Pair.of(this.convertToIDatasource(user, d, true, false), Boolean.valueOf(true));
    }

    private Pair _lambda$getDataSourcesAndAskDataAvailability$22(IAuthenticatedUser user, com.elverel.domain.content.datasources.entity.Datasource d) {
        return Pair.of(this.convertToIDatasource(user, d, true, false), Boolean.valueOf(false));
    }

    private void _lambda$cancelExtractCreationJob$21(IDatasource datasource, IBackgroundJob job) {
        // Acts only when the job reports progress of exactly -1; any other progress leaves the
        // datasource untouched.
        if(job.getProgress() == -1) {
            Set<Integer> datasourceIds = Collections.singleton(datasource.getId());
            TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new DatasourceService$AjcClosure465(new Object[]{this, this, datasourceIds, Conversions.booleanObject(false), Factory.makeJP(DatasourceService.ajc$tjp_140, (Object)this, (Object)this, (Object)datasourceIds, Conversions.booleanObject(false))}).linkClosureAndJoinPoint(4112));
            IPendingItemsTracker tracker = this.m_trackerFactory.getPendingItemsTracker();
            // The search index update is scheduled after the tracked call, so it follows the
            // change made for this datasource id.
            tracker.scheduleForIndexing(SearchIndexEntityType.DATASOURCE, IPendingSearchUpdate.IndexOperation.UPDATE, datasource.getId());
        }
    }

    private void _lambda$setDatasourceExtractCreationPendingAndUpdateSolr$20(final Integer id) {
        this.m_trackerFactory.getPendingItemsTracker().scheduleForIndexing(SearchIndexEntityType.DATASOURCE, IPendingSearchUpdate.IndexOperation.UPDATE, id);
    }

    private void _lambda$setDatasourceExtractCreationPending$19(final boolean pending, final Integer id) {
        // Throws NotFoundException if no datasource is found for the id. Otherwise the pending
        // flag is stored as 1 for true and 0 for false.
        com.elverel.domain.content.datasources.entity.Datasource ret = (com.elverel.domain.content.datasources.entity.Datasource)TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new DatasourceService$AjcClosure467(new Object[]{this, this, id, Factory.makeJP(DatasourceService.ajc$tjp_141, (Object)this, (Object)this, id)}).linkClosureAndJoinPoint(4112));
        if (ret == null) {
            throw new NotFoundException(CommonErrorCode.DATASOURCE_NOT_FOUND);
        }
        ret.setExtractCreationPending(pending?1:0);
        m_datasourceDao.persist(ret);
    }

    private void _lambda$updateDatasourceWithExtractParams$13(ExtractParams params, DataConnection dataConnection) {
        // Each data connection is marked as having an extract, given the extract's update time,
        // and persisted one at a time.
        dataConnection.setHasExtract(true);
        dataConnection.setUpdatedAt(params.getUpdatedAt());
        m_dataConnectionDao.persist(dataConnection);
    }

    private List _lambda$isUserOwnerOfAnyDatasources$11(IAuthenticatedUser authUser, int userId) throws Exception {
        return this.m_userService.getUsers(authUser, Lists.newArrayList(new Integer[]{Integer.valueOf(userId)}));
    }

    private IUser _lambda$isUserOwnerOfAnyDatasources$10(IAuthenticatedUser authUser, int oldUser) throws Exception {
        return this.m_userService.getUserForId(authUser, oldUser);
    }

    /**
     * Moves every datasource owned by oldUserId to newUserId. Only a service process user may do
     * this; anyone else gets PermissionDeniedException before anything is read.
     */
    private Object _lambda$transferDatasourcesOwnership$9(final IAuthenticatedUser authenticatedUser, final int oldUserId, final BaseOwnerChangeAuditEventDataBuilder auditEventDataBuilder, final int newUserId) {
        if(!authenticatedUser.isServiceProcessUser()) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS, "Only a service process user can transfer datasources ownership");
        } else {
            List datasourceIds = this.m_datasourceDao.findIdsOwnedByUserIds(Lists.newArrayList(new Integer[]{Integer.valueOf(oldUserId)}), 0, Integer.MAX_VALUE);
            // The audit builder gets the full id list before any datasource is changed. It gets an
            // empty list when the old user owns nothing.
            auditEventDataBuilder.withContentIds(datasourceIds);
            IPendingItemsTracker tracker = this.m_trackerFactory.getPendingItemsTracker();
            Iterator iterator = datasourceIds.iterator();

            while(iterator.hasNext()) {
                Integer datasourceId = (Integer)iterator.next();
                final int id = datasourceId.intValue();
                final com.elverel.domain.content.datasources.entity.Datasource dbDatasource = (com.elverel.domain.content.datasources.entity.Datasource)TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new DatasourceService$AjcClosure469(new Object[]{this, this, Conversions.intObject(id), Factory.makeJP(DatasourceService.ajc$tjp_142, (Object)this, (Object)this, Conversions.intObject(id))}).linkClosureAndJoinPoint(4112));
                dbDatasource.setOwnerId(newUserId);
                // The embedded and asset key is cleared outright, not filtered as in
                // setDatasourceOwner, so all saved credentials are dropped on bulk transfer.
                dbDatasource.setEmbeddedAndAssetKey(null);
                tracker.scheduleForIndexing(SearchIndexEntityType.DATASOURCE, IPendingSearchUpdate.IndexOperation.UPDATE_CHILDREN, Integer.valueOf(id));
                tracker.scheduleOwnerChangeNotification(ContentType.DATASOURCE.name(), id);

                // One derived-permissions notification is published per datasource, using that
                // datasource's own site id.
                m_vizportalNotificationService.publish(Topic.DATASOURCE_DERIVED_PERMS_CHANGED,
                        DatasourceEventParams.builder()
                                .setDatasourceId(id)
                                .setSiteId(dbDatasource.getSiteId())
                                .setAffectsDerivedPermissions(true)
                                .build());
            }

            return null;
        }
    }

    /**
     * Order matters here. The old owner id is recorded for the audit first, and then a no-op
     * request returns before any enablement, personal-space or permission check. Only after all
     * checks pass is anything changed.
     */
    private Object _lambda$setDatasourceOwner$8(final IAuthenticatedUser user, final int id, final BaseOwnerChangeAuditEventDataBuilder auditEventDataBuilder, final int targetOwnerId) {
        com.elverel.domain.content.datasources.entity.Datasource dsEntity = (com.elverel.domain.content.datasources.entity.Datasource)TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new DatasourceService$AjcClosure471(new Object[]{this, this, Conversions.intObject(user.getSiteId()), Conversions.intObject(id), Factory.makeJP(DatasourceService.ajc$tjp_143, (Object)this, (Object)this, Conversions.intObject(user.getSiteId()), Conversions.intObject(id))}).linkClosureAndJoinPoint(4112));
        Integer oldOwnerId = dsEntity.getOwnerId();
        auditEventDataBuilder.withOldOwnerId(oldOwnerId);
        if (oldOwnerId.intValue() == targetOwnerId) {
            return null;
        }
        if (!m_datasourceActionsPermissionsHelper.isActionEnabled(ContentAction.CHANGE_OWNER)) {
            throw new ChangeDatasourceOwnerDisabledException(DatasourceErrorCode.DATASOURCE_CHANGE_OWNER_DISABLED,
                    "Changing datasource owner is not enabled");
        }
        // Datasources in a personal space cannot change owner, but this is checked only while the
        // PersonalSpace feature is active for the caller's site.
        if (m_featureActivationService.isFeatureActive("PersonalSpace", user.getSiteId())) {
            ContentParams contentParams = new ContentParams(id, ContentType.DATASOURCE);
            IContainer datasourceContainer = m_locationService.getContainerForContent(user, contentParams);

            if (datasourceContainer.getContainerType() == ContainerType.PERSONAL_SPACE) {
                throw new ForbiddenOperationException(DatasourceErrorCode.DATASOURCE_CHANGE_OWNER_NOT_ALLOWED_IN_PERSONAL_SPACE);
            }
        }
        if (!m_datasourceActionsPermissionsHelper.canPerformAction(ContentAction.CHANGE_OWNER, user, dsEntity)) {
            throw new ChangeOwnerPermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS, "Calling user does not have permissions for this method.");
        }
        List users = CheckedExceptionHandler.wrapUserVisibilityException(() -> {
            return this.m_userService.getUsers(user, Lists.newArrayList(new Integer[]{Integer.valueOf(targetOwnerId)}));
        });

        // An empty result, such as an unknown or unseen user id, becomes SITE_USER_NOT_FOUND. Only
        // the first returned user is used.
        if (users.size() == 0) {
            throw new NotFoundException(CommonErrorCode.SITE_USER_NOT_FOUND, "User with id " + targetOwnerId + " could not be found.");
        }
        IUser newOwner = (IUser)users.get(0);
        // Guests are rejected before the owner id is changed.
        if (newOwner.isGuest()) {
            throw new GuestCannotBeOwnerException(DatasourceErrorCode.DATASOURCE_CHANGE_OWNER_TO_GUEST, "New owner cannot be guest.");
        }
        dsEntity.setOwnerId(newOwner.getId());
        // The keychain is decrypted, stripped of passwords for non-managed OAuth entries, and
        // encrypted again. Other entries carry over to the new owner.
        UnencryptedAttribute datasourceEncryptedAttribute = m_encryptedAttributesService.decryptAttribute(dsEntity.getEmbeddedAndAssetKey());
        Keychain keychain = new Keychain(datasourceEncryptedAttribute.getPlainText());
        keychain.deletePasswordsForNonManagedOAuthKeychain();
        dsEntity.setEmbeddedAndAssetKey(m_encryptedAttributesService.encryptAttribute(keychain.getString()));
        List<DataConnection> dataConnections = m_dataConnectionDao.findByDatasourceId(id);
        List<Integer> dataConnectionIds = dataConnections.stream().map(dataConnection -> dataConnection.getId()).collect(Collectors.toList());
        // Runs as the service process user rather than the caller, for every data connection of
        // this datasource.
        m_dataConnectionService.removeDCPasswordsForNonManagedOAuth(m_authorizationService.getAuthenticatedServiceProcessUser(), dataConnectionIds);

        // The old owner is fetched only now, after the ownership change, for the audit record.
        IUser oldOwner = CheckedExceptionHandler.wrapUserVisibilityException(() -> {
            return this.m_userService.getUserForId(user, oldOwnerId);
        });

        // The datasource is converted after setOwnerId, so the audit and the change metadata below
        // both show the new owner.
        m_auditService.auditSetDatasourceOwner(user.getUserId(), convertToIDatasource(user, dsEntity, true, false), oldOwner, newOwner);
        m_trackerFactory.getPendingItemsTracker().scheduleForIndexing(SearchIndexEntityType.DATASOURCE, IPendingSearchUpdate.IndexOperation.UPDATE_CHILDREN, Integer.valueOf(id));
        m_trackerFactory.getPendingItemsTracker().scheduleOwnerChangeNotification(ContentType.DATASOURCE.name(), id);

        IDatasourceChangeMetadata changeMetadata = new DatasourceChangeMetadata.DatasourceChangeMetadataBuilder()
                .setChangeEventType(DatasourceLifeCycleEventType.Update)
                .setDatasource(convertToIDatasource(user, dsEntity, true, false))
                .setAuthenticatedUser(user)
                .setSiteLuid(m_siteService.getSiteLuidOrEmptyStringForUser(user))
                .build();
        notifyObservers(changeMetadata);

        m_vizportalNotificationService.publish(Topic.DATASOURCE_DERIVED_PERMS_CHANGED,
                DatasourceEventParams.builder()
                        .setDatasourceId(id)
                        .setSiteId(user.getSiteId())
                        .setAffectsDerivedPermissions(true)
                        .build());

        return null;
    }

    private IDatasource _lambda$getPublishedDatasources$1(com.elverel.domain.content.datasources.entity.Datasource datasourceEntity) {
        return datasourceFromEntity(datasourceEntity);
    }

    private IDatasource _lambda$getPublishedDatasources$0(com.elverel.domain.content.datasources.entity.Datasource datasourceEntity) {
        return datasourceFromEntity(datasourceEntity);
    }

    /**
     * Uses the caller's own site id, so only datasources on that site are found.
     */
    static final IDatasource getDatasource_aroundBody0(final DatasourceService service, final IAuthenticatedUser user, final int id, final JoinPoint thisJoinPoint) {
        return service.getDatasource(user, id, user.getSiteId());
    }

    /**
     * Looks the datasource up by LUID and requires the connect capability, not just read access.
     */
    static final IDatasource getConnectableDatasourceByLuid_aroundBody2(final DatasourceService service, final IAuthenticatedUser authUser, final String luid, final JoinPoint thisJoinPoint) {
        return service.getDatasourceByLuidWithCapability(authUser, luid, Cap.connect);
    }
}
