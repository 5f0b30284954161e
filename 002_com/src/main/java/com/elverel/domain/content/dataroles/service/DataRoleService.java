/*
 * Manages data roles, each made of a database entity (name, owner, project, site, description) and
 * a field concept held by a remote field concept service, with value concepts and value matching
 * served by two more remote services. Most operations follow one path: check the caller's rights,
 * load the entity through the DAO scoped to the caller's site, call the remote services inside an
 * actor context built from the user, then write an audit record and schedule the data role for
 * search reindexing. Creation writes the entity before the field concept. Update and owner change
 * alter the entity and then the remote concept. Deletion removes the entity, its permissions and
 * any published datasource, and only then deletes the remote concept. A static map shared by every
 * instance caches each field concept key's data role id and URI per site for value matching;
 * deleting by key removes the entry.
 */
package com.elverel.domain.content.dataroles.service;

import static com.elverel.domain.exceptions.errorcodes.CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.vallalor.grpc.clientbuilder.ProxyClientFactory;
import com.vallalor.grpc.context.v1.ActorV1Context;
import com.vallalor.grpc.context.v1.ProtobufActor;
import com.vallalor.microservices.status.client.RemoteResourceExhaustedException;
import com.vallalor.microservices.status.client.RemoteResourceNotFoundException;
import com.vallalor.microservices.status.service.ServiceUnknownErrorException;
import com.vallalor.semantics.FieldConceptOuterClass;
import com.vallalor.siteisolation.ISingleSiteQueryHandler;
import com.elverel.auditing.events.AuditHistoryEventWrapper;
import com.elverel.auditing.events.BaseContentMovedAuditEventDataBuilder;
import com.elverel.auditing.events.BaseOwnerChangeAuditEventDataBuilder;
import com.elverel.core.basedao.IPersistenceContextDao;
import com.elverel.core.search.IPendingItemsTrackerFactory;
import com.elverel.domain.FacetResult;
import com.elverel.domain.FilterParams;
import com.elverel.domain.PageOfItems;
import com.elverel.domain.PagingParams;
import com.elverel.domain.PagingParamsWithToken;
import com.elverel.domain.SortOrderClause;
import com.elverel.domain.authorization.AuthorizableType;
import com.elverel.domain.authorization.Cap;
import com.elverel.domain.authorization.ContainerType;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.authorization.PermissionData;
import com.elverel.domain.containerservice.IContainer;
import com.elverel.domain.content.ContentAction;
import com.elverel.domain.content.ContentParams;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.IContentItem;
import com.elverel.domain.content.IContentProvider;
import com.elverel.domain.content.UpdateContentParams;
import com.elverel.domain.content.dataroles.DataRoleImpl;
import com.elverel.domain.content.dataroles.IDataRole;
import com.elverel.domain.content.dataroles.auditevent.DataroleMovedAuditHistoryEventHelpers;
import com.elverel.domain.content.dataroles.auditevent.DataroleOwnerChangeAuditEventHelpers;
import com.elverel.domain.content.dataroles.dao.IDataRoleDao;
import com.elverel.domain.content.dataroles.entity.DataRoleEntity;
import com.elverel.domain.content.dataroles.exceptions.errorcodes.DataRoleErrorCode;
import com.elverel.domain.content.dataroles.grpc.FieldConceptConverter;
import com.elverel.domain.content.dataroles.grpc.IFieldConceptService;
import com.elverel.domain.content.dataroles.grpc.IMatchService;
import com.elverel.domain.content.dataroles.grpc.IValueConceptService;
import com.elverel.domain.content.dataroles.grpc.MessageBusConverter;
import com.elverel.domain.content.dataroles.grpc.ValueConceptConverter;
import com.elverel.domain.content.dataroles.model.CreateOrUpdateDataRoleParams;
import com.elverel.domain.content.dataroles.model.FieldConcept;
import com.elverel.domain.content.dataroles.model.FieldConceptFilter;
import com.elverel.domain.content.dataroles.model.IndexingStatusResponseModel;
import com.elverel.domain.content.dataroles.model.ListDataRolesResponseModel;
import com.elverel.domain.content.dataroles.model.ListFieldConceptsResponseModel;
import com.elverel.domain.content.dataroles.model.ListValueConceptsResponseModel;
import com.elverel.domain.content.dataroles.model.MatchValuesRequestParams;
import com.elverel.domain.content.dataroles.model.MatchValuesResponse;
import com.elverel.domain.content.dataroles.model.Value;
import com.elverel.domain.content.dataroles.model.ValueConceptFilter;
import com.elverel.domain.content.dataroles.model.ValueConceptIncludes;
import com.elverel.domain.content.dataroles.permissions.DataRoleActionsPermissionsHelper;
import com.elverel.domain.content.datasources.IDatasourceService;
import com.elverel.domain.content.permissions.IContentPermissionProvider;
import com.elverel.domain.content.permissions.PermissionDataParams;
import com.elverel.domain.content.projects.ILocationService;
import com.elverel.domain.content.projects.IProject;
import com.elverel.domain.content.projects.IProjectService;
import com.elverel.domain.content.util.PermissionsUtils;
import com.elverel.domain.exceptions.ChangeOwnerPermissionDeniedException;
import com.elverel.domain.exceptions.FeatureNotEnabledException;
import com.elverel.domain.exceptions.GuestCannotBeOwnerException;
import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.exceptions.MoveResourceNoProjectPermissionsException;
import com.elverel.domain.exceptions.MoveResourceNoResourcePermissionsException;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.ResourceWithNameExistsException;
import com.elverel.domain.exceptions.SiteNotFoundException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.features.activation.IFeatureActivationService;
import com.elverel.domain.search.IPendingItemsTracker;
import com.elverel.domain.search.IPendingSearchUpdate;
import com.elverel.domain.search.SearchIndexEntityType;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IFavoritesService;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.user.exceptions.CheckedExceptionHandler;
import com.elverel.model.auditing.IAuditService;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;

import io.grpc.StatusRuntimeException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.apache.commons.lang.NotImplementedException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Spring bean serving the data role API plus the generic content and permission provider
 * contracts; it holds no per-request state apart from the static cache.
 */
@Component
public class DataRoleService implements IDataRoleService, IContentPermissionProvider, IContentProvider {
    /**
     * Keyed by getDataRoleCacheKey ("siteId/fieldConceptKey"); each value holds the data role id
     * and field concept URI. matchValues fills it on a miss and deleteDataRoleByFieldConceptKey
     * removes entries. Because the field is static, each constructor run replaces it with a new
     * empty map.
     */
    private static ConcurrentHashMap<String, DataRoleMetadata> s_dataRoleMetadataCache;
    private final IAuditService m_auditService;
    private final IAuthorizationService m_authorizationService;
    private final IDataRoleDao m_dataRoleDao;
    private final IFavoritesService m_favoritesService;
    private final IFeatureActivationService m_featureActivationService;
    private final IPersistenceContextDao m_persistenceContextDao;
    private final IProjectService m_projectService;
    private final IUserService m_userService;
    /**
     * Each create, update, move, owner change and delete gets a tracker from this factory and
     * schedules the data role id for reindexing.
     */
    private IPendingItemsTrackerFactory m_trackerFactory;
    private final DataRoleActionsPermissionsHelper m_dataRoleActionsPermissionsHelper;
    /**
     * This and the next two clients are built by ProxyClientFactory in the constructor rather than
     * injected; every call on them goes through ActorV1Context so the remote side sees the calling
     * user.
     */
    private final IFieldConceptService m_fieldConceptService;
    private final IMatchService m_matchService;
    private final IValueConceptService m_valueConceptService;
    private final IDatasourceService m_datasourceService;
    /**
     * Supplies the actor for remote calls, persists new entities, lists the field concept URIs the
     * caller may see, and publishes data role events to the message bus.
     */
    private final DataRoleHelpers m_dataRoleHelpers;
    private final ILocationService m_locationService;
    private final ISingleSiteQueryHandler m_singleSiteQueryHandler;

    private final DataroleOwnerChangeAuditEventHelpers m_dataroleOwnerChangeAuditEventHelpers;
    private final DataroleMovedAuditHistoryEventHelpers m_dataroleMovedAuditHistoryEventHelpers;

    protected static final Logger LOGGER = LoggerFactory.getLogger(DataRoleService.class);

    @Autowired
    public DataRoleService(IAuditService auditService, IUserService userService,
                           IAuthorizationService authorizationService, IDataRoleDao dataRoleDao,
                           IFavoritesService favoritesService, IFeatureActivationService featureActivationService,
                           IPersistenceContextDao persistenceContextDao, IProjectService projectService,
                           IPendingItemsTrackerFactory trackerFactory,
                           @Lazy DataRoleActionsPermissionsHelper dataRoleActionsPermissionsHelper,
                           ProxyClientFactory clientFactory, IDatasourceService datasourceService,
                           DataRoleHelpers dataRoleHelper, @Lazy ILocationService locationService,
                           ISingleSiteQueryHandler singleSiteQueryHandler,
                           DataroleOwnerChangeAuditEventHelpers dataroleOwnerChangeAuditEventHelpers,
                           DataroleMovedAuditHistoryEventHelpers dataroleMovedAuditHistoryEventHelpers) {
        m_auditService = auditService;
        m_authorizationService = authorizationService;
        m_dataRoleDao = dataRoleDao;
        m_favoritesService = favoritesService;
        m_featureActivationService = featureActivationService;
        m_persistenceContextDao = persistenceContextDao;
        m_projectService = projectService;
        m_userService = userService;
        m_trackerFactory = trackerFactory;
        m_dataRoleActionsPermissionsHelper = dataRoleActionsPermissionsHelper;
        m_fieldConceptService = clientFactory.createClient(IFieldConceptService.class);
        m_matchService = clientFactory.createClient(IMatchService.class);
        m_valueConceptService = clientFactory.createClient(IValueConceptService.class);
        m_datasourceService = datasourceService;
        // Assigning the static cache here empties it for every instance each time a
        // DataRoleService is constructed.
        s_dataRoleMetadataCache = new ConcurrentHashMap<>();
        m_dataRoleHelpers = dataRoleHelper;
        m_locationService = locationService;
        m_singleSiteQueryHandler = singleSiteQueryHandler;
        m_dataroleOwnerChangeAuditEventHelpers = dataroleOwnerChangeAuditEventHelpers;
        m_dataroleMovedAuditHistoryEventHelpers = dataroleMovedAuditHistoryEventHelpers;
    }

    /**
     * Returns the entity alone: not-found is decided before the read check, and no remote call is
     * made, so the result has no field concept or values.
     */
    @Override
    public IDataRole getDataRoleMetadata(IAuthenticatedUser user, int dataRoleId) {
        // The lookup is scoped to the caller's site, so an id that belongs to another site reads
        // as not found.
        DataRoleEntity dataRole = (DataRoleEntity) m_dataRoleDao.findBySiteIdAndId(user.getSiteId(), dataRoleId);
        if (dataRole == null) {
            throw new NotFoundException(CommonErrorCode.DATA_ROLE_NOT_FOUND,
                    "Data role with id " + dataRoleId + " could not be found.");
        }
        verifyPermissions(user, AuthorizableType.DATAROLE, dataRoleId, Cap.read);

        // The trailing null, null, 0 mean no field concept, no value list and a value count of
        // zero.
        return new DataRoleImpl(dataRole, null, null, 0);
    }

    /**
     * Math.toIntExact throws ArithmeticException if the DAO count exceeds the int range instead of
     * silently wrapping.
     */
    @Override
    public int getDataRolesCountAcrossSites(IAuthenticatedUser user) {
        assertUserIsServiceProcessUserOrSystemAdmin(user);
        return Math.toIntExact(m_dataRoleDao.getAllCount());
    }

    /**
     * Counts the site passed in, not the caller's site, which is why only admins and the service
     * process user may call it.
     */
    @Override
    public int getDataRolesCount(IAuthenticatedUser user, int siteId) {
        assertUserIsServiceProcessUserOrSystemAdmin(user);
        return Math.toIntExact(m_dataRoleDao.getCountBySiteId(siteId));
    }

    @Override
    public PageOfItems<IDataRole> getDataRolesForUser(IAuthenticatedUser user, FilterParams filterParams,
                                                      List<SortOrderClause> sortOrderClauses, PagingParams pagingParams) {

        // Filtering, sorting and paging are done entirely by the helper.
        return m_dataRoleHelpers.getDataRoles(user, filterParams, sortOrderClauses, pagingParams);
    }

    @Override
    public List<IDataRole> getDataRolesForIds(IAuthenticatedUser user, Collection<Integer> dataRoleIds) {
        // The DAO lookup is not scoped by site, so ids from other sites are dropped here without
        // error; the service process user (no site: the search indexers' cross-site lookups) reads every site's.
        List<DataRoleEntity> entities = m_dataRoleDao.findByIds(dataRoleIds).stream()
                .filter(entity -> user.isServiceProcessUser() || Objects.equals(entity.getSiteId(), user.getSiteId()))
                .collect(Collectors.toList());
        // Each kept entity is wrapped without a field concept; ids that match no row are simply
        // absent from the result.
        return convertToIDataRoles(entities);
    }

    /**
     * Allowed for system admins and the service process user; siteId, startId and maxItems go to
     * the DAO unchanged.
     */
    @Override
    public List<IDataRole> getDataRolesPaged(IAuthenticatedUser user, Integer siteId, int startId, int maxItems) {
        if (!(user.isSystemAdmin() || user.isServiceProcessUser())) {
            throw new PermissionDeniedException(CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "Calling user does not have permissions for this method.");
        }

        List<DataRoleEntity> entities = m_dataRoleDao.findBySitePaged(siteId, startId, maxItems);
        return convertToIDataRoles(entities);
    }

    /**
     * Returns the subset of the given ids that the DAO still finds in the caller's site; only a
     * caller the authorization service recognises as the service process user may ask.
     */
    @Override
    public List<Integer> getExistingDataRoleIds(IAuthenticatedUser user, List<Integer> dataRoleIds) {
        assertUserIsServiceProcessUser(user);
        return m_dataRoleDao.getExistingResourceIds(user.getSiteId(), dataRoleIds);
    }

    @Override
    public PageOfItems<FacetResult> getDataRoleOwnerNamesWithCounts(IAuthenticatedUser user, FilterParams filterParams,
                                                                    List<SortOrderClause> sortOrderClauses,
                                                                    PagingParams pagingParams) {
        return m_dataRoleHelpers.getOwnerNamesWithCounts(user, filterParams, sortOrderClauses, pagingParams);
    }

    @Override
    public Set<Integer> getFavoriteDataRoleIds(IAuthenticatedUser user) {
        // Favorites are stored by content type, so this returns only ids marked for DATAROLE.
        return m_favoritesService.getTargetIdsByUserAndType(user, ContentType.DATAROLE);
    }

    /**
     * No capability check is made here beyond finding the entity in the caller's site; the helper
     * computes, per content action, whether this user may perform it.
     */
    @Override
    public Map<ContentAction, Boolean> getDataRoleActions(IAuthenticatedUser user, int dataRoleId) {

        DataRoleEntity entity = (DataRoleEntity) m_dataRoleDao.findBySiteIdAndId(user.getSiteId(), dataRoleId);

        if (entity == null) {
            throw new NotFoundException(CommonErrorCode.DATA_ROLE_NOT_FOUND,
                    "Data role with id " + dataRoleId + " could not be found in site " + user.getSiteId() + ".");
        }

        return m_dataRoleActionsPermissionsHelper.getActionsMap(user, entity);
    }

    /**
     * Only system admins pass; unlike the count methods above, the service process user is refused
     * here.
     */
    @Override
    public int getDataRolesCountInProjects(IAuthenticatedUser user, List<Integer> projectIds) {
        if (!user.isSystemAdmin()) {
            throw new PermissionDeniedException(CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "Calling user does not have permissions for this method.");
        }

        return m_dataRoleDao.getCountByProjects(projectIds);
    }

    @Override
    public List<IDataRole> getDataRolesForProject(IAuthenticatedUser user, int projectId, int startId, int maxItems) {
        if (!user.isSystemAdmin()) {
            throw new PermissionDeniedException(CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "User " + user.getName() + " is not a system admin.");
        }

        // The single project id is wrapped in a one-element list to reuse the multi-project paged
        // query.
        List<DataRoleEntity> entities = m_dataRoleDao
                .findByProjectsPaged(Collections.singletonList(projectId), startId, maxItems);
        return convertToIDataRoles(entities);
    }

    /**
     * Decided by the authorization service rather than the user's own isServiceProcessUser flag.
     */
    private void assertUserIsServiceProcessUser(IAuthenticatedUser user) {
        if (!m_authorizationService.isAuthenticatedServiceProcessUser(user)) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "User must be a service process user");
        }
    }

    /**
     * Either flag is enough; a site admin without them is refused.
     */
    private void assertUserIsServiceProcessUserOrSystemAdmin(IAuthenticatedUser user) {
        if (!user.isSystemAdmin() && !user.isServiceProcessUser()) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "User must be a service process user or system admin");
        }
    }

    /**
     * Order matters: project write access, site-role publish capability, name uniqueness in the
     * project, then the entity is persisted so its generated id can be written into the new field
     * concept. Any exception rolls back the database transaction, but a field concept already
     * inserted remotely is not undone by that rollback.
     */
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    @Override
    public IDataRole createDataRole(IAuthenticatedUser user, CreateOrUpdateDataRoleParams params) throws Exception {
        // A service process user skips this check inside verifyPermissions but still has to pass
        // the site-role publish check below.
        verifyPermissions(user, AuthorizableType.PROJECT, params.getProjectId(), Cap.write);

        // check the user has publish capabilities on site
        if (!m_authorizationService.userSiteRoleAllowsCapability(user, Cap.publish)) {
            throw new PermissionDeniedException(CALLING_USER_INSUFFICIENT_PERMISSIONS, "Insufficient permissions.");
        }

        // Ensure we don't create data roles with the same name in the same project
        validateNewDataRole(params.getProjectId(), params.getName());

        LOGGER.info("Creating data role {}", params.getName());

        DataRoleEntity dataRoleEntity = m_dataRoleHelpers.persistNewDataRole(user, params.getName(), params.getProjectId(), params.getDescription());
        FieldConceptOuterClass.FieldConcept insertedFieldConcept;
        try {
            // The concept is built with an empty URI and the freshly generated entity id; the URI
            // used from here on comes from the concept the service returns.
            FieldConceptOuterClass.FieldConcept fieldConcept = FieldConceptConverter.convertFieldConceptModelToProto(params.getFieldConcept(), "", dataRoleEntity.getId());
            ProtobufActor actor = m_dataRoleHelpers.buildActor(user);
            // The cast selects the Callable overload so the returned concept comes back; the actor
            // ties the remote call to this user.
            insertedFieldConcept = ActorV1Context.with(actor).call((Callable<FieldConceptOuterClass.FieldConcept>) () -> m_fieldConceptService.insertFieldConcept(fieldConcept));
        } catch (ServiceUnknownErrorException e) {
            LOGGER.error("CreateDataRole Exception: " + e.toString());
            throw e;
        }

        // Audit and index scheduling run only after the remote insert succeeded, so a failed
        // insert leaves neither behind.
        m_auditService.auditPublishDataRole(user.getUserId(), new DataRoleImpl(dataRoleEntity, null, null, 0));

        IPendingItemsTracker tracker = m_trackerFactory.getPendingItemsTracker();
        tracker.scheduleForIndexing(SearchIndexEntityType.DATA_ROLE, IPendingSearchUpdate.IndexOperation.UPDATE, dataRoleEntity.getId());

        // TODO: read the saved entity back into an IDataRole
        return new DataRoleImpl(dataRoleEntity, FieldConceptConverter.convertFieldConceptProtoToModel(insertedFieldConcept), null, 0);
    }

    /**
     * The data role is found through its field concept key, not an id: read the concept, take its
     * data role id and URI, check write access, reload the entity in the caller's site, validate
     * name and project, change the entity, update the remote concept, copy its update time back,
     * then audit, reindex and publish an UPDATE event.
     */
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    @Override
    public IDataRole updateDataRole(IAuthenticatedUser user, CreateOrUpdateDataRoleParams params, String fieldConceptKey)
            throws Exception {

        ProtobufActor actor = m_dataRoleHelpers.buildActor(user);
        // Get field concept information needed to verify permission and get data role ID
        FieldConceptOuterClass.FieldConcept oldFieldConcept;
        try {
            // A missing concept becomes a NotFoundException; the message quotes the URI from the
            // request's concept, not the key that was looked up.
            oldFieldConcept = ActorV1Context.with(actor).call((Callable<FieldConceptOuterClass.FieldConcept>) () -> m_fieldConceptService.getFieldConceptByKey(fieldConceptKey));
        } catch (RemoteResourceNotFoundException e) {
            LOGGER.error("getFieldConceptByKey failed with RemoteResourceNotFoundException: " + e.toString());
            throw new NotFoundException(CommonErrorCode.DATA_ROLE_NOT_FOUND,
                    "The field concept with URI " + params.getFieldConcept().getUri() + " cannot be found.");
        }
        // The concept stores the data role id as a long; it is narrowed to int to match entity
        // ids.
        int dataRoleId = (int) oldFieldConcept.getDataRoleId();
        String fieldConceptUri = oldFieldConcept.getUri();

        // The write check comes before the entity is loaded, so a caller without access is refused
        // before any not-found answer.
        verifyPermissions(user, AuthorizableType.DATAROLE, dataRoleId, Cap.write);
        DataRoleEntity dataRole = (DataRoleEntity) m_dataRoleDao.findBySiteIdAndId(user.getSiteId(), dataRoleId);

        if (dataRole == null) {
            throw new NotFoundException(CommonErrorCode.DATA_ROLE_NOT_FOUND,
                    "DataRole with id " + dataRoleId + " could not be found.");
        }

        // The project currently holding the entity, compared with the requested project to decide
        // whether name validation is needed.
        IProject project = m_projectService.getParentProjectForContentItem(user, new DataRoleImpl(dataRole, null, null, 0));
        // Fails with ResourceWithNameExistsException when the new name is taken in the destination
        // project; nothing has been changed yet at this point.
        validateUpdateDataRole(params.getProjectId(), params.getName(), dataRole.getName(), project.getId());

        LOGGER.info("Updating data role {}", params.getName());

        // The owner stays as it is; only updateDataRoleOwner changes it.
        DataRoleEntity newDataRole = updateDataRoleInDB(user, dataRole, dataRole.getOwnerId(), params.getName(),
                params.getProjectId(), user.getSiteId(), params.getDescription());

        FieldConceptOuterClass.FieldConcept updatedFieldConcept;
        try {
            // Built from the request's concept but with the existing URI and data role id, so the
            // update targets the same remote concept.
            FieldConceptOuterClass.FieldConcept fieldConcept = FieldConceptConverter.convertFieldConceptModelToProto(params.getFieldConcept(), fieldConceptUri, dataRoleId);
            updatedFieldConcept = ActorV1Context.with(actor).call((Callable<FieldConceptOuterClass.FieldConcept>) () -> m_fieldConceptService.updateFieldConcept(fieldConcept));
        } catch (RemoteResourceNotFoundException e) {
            // Thrown after the entity was already changed; the exception rolls the transaction
            // back so those changes are discarded.
            LOGGER.error("updateFieldConcept failed with RemoteResourceNotFoundException: " + e.toString());
            throw new NotFoundException(CommonErrorCode.DATA_ROLE_NOT_FOUND,
                    "The field concept with URI " + params.getFieldConcept().getUri() + " cannot be found.");
        }

        FieldConcept updatedFCModel = FieldConceptConverter.convertFieldConceptProtoToModel(updatedFieldConcept);

        // Keep the entity's update time in step with the field concept
        Date fcUpdatedAt = updatedFCModel.getUpdatedAt();
        // The entity takes the remote concept's update time rather than a local clock, keeping
        // both timestamps equal.
        newDataRole.setUpdatedAt(fcUpdatedAt);

        m_auditService.auditUpdateDataRole(user.getUserId(), new DataRoleImpl(newDataRole, null, null, 0));

        IPendingItemsTracker tracker = m_trackerFactory.getPendingItemsTracker();
        tracker.scheduleForIndexing(SearchIndexEntityType.DATA_ROLE, IPendingSearchUpdate.IndexOperation.UPDATE, newDataRole.getId());
        // Published with the concept key only after the audit and index steps, so subscribers hear
        // of changes that have been recorded.
        m_dataRoleHelpers.publishDREventToMessageBusAync(user, updatedFieldConcept.getKey(),
                                com.elverel.domain.content.dataroles.grpc.MessageBusConverter.DataRoleEventType.UPDATE);

        // TODO: read the saved entity back into an IDataRole
        return new DataRoleImpl(newDataRole, updatedFCModel, null, 0);
    }

    /**
     * Notifies the location service of the (possibly unchanged) name first, then sets all five
     * fields on the given entity and returns that same instance; no DAO save call is made here,
     * the caller's managed entity is changed in place.
     */
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    private DataRoleEntity updateDataRoleInDB(IAuthenticatedUser user, DataRoleEntity dataRole, int ownerId,
                                              String name, int projectId, int siteId, String description) {
        ContentParams contentParams = new ContentParams(dataRole.getId(), ContentType.DATAROLE);
        // Called with the new name even when only the owner changes, in which case the current
        // name is passed.
        m_locationService.notifyOfNameChange(user, contentParams, name);

        dataRole.setName(name);
        dataRole.setOwnerId(ownerId);
        dataRole.setProjectId(projectId);
        dataRole.setSiteId(siteId);
        dataRole.setDescription(description);

        return dataRole;
    }

    /**
     * Any existing data role with this name in the project, as returned by the DAO, blocks
     * creation.
     */
    private void validateNewDataRole(Integer projectId, String dataRoleName) {
        // Check that we don't already have a data role with the same name in the
        // destination project.
        DataRoleEntity existingDataRole = m_dataRoleDao.findByProjectIdAndName(projectId, dataRoleName);
        if (existingDataRole != null) {
            throw new ResourceWithNameExistsException(DataRoleErrorCode.DATA_ROLE_WITH_SAME_NAME_IN_DESTINATION_PROJECT,
                    "Data role '" + dataRoleName + "' already exists in project. '" + projectId + "'.");
        }
    }

    /**
     * newProjectId must be non-null because equals is called on it.
     */
    private void validateUpdateDataRole(Integer newProjectId, String newDataRoleName,
                                        String oldDataRoleName, Integer oldProjectId) {
        LOGGER.info("Validating update data role params: newProjectId {}, newDataRoleName {},"
                + "oldProjectId {}, oldDataRoleName {}", newProjectId, newDataRoleName, oldProjectId, oldDataRoleName);
        // Same project and same name (ignoring case): nothing to validate
        if (newProjectId.equals(oldProjectId) &&
                newDataRoleName.equalsIgnoreCase(oldDataRoleName)) {
            return;
        }

        // Check that we don't already have a data role with the same name in the
        // destination project.
        DataRoleEntity existingDataRole = m_dataRoleDao.findByProjectIdAndName(newProjectId, newDataRoleName);
        if (existingDataRole != null) {
            throw new ResourceWithNameExistsException(DataRoleErrorCode.DATA_ROLE_WITH_SAME_NAME_IN_DESTINATION_PROJECT,
                    "Data role '" + newDataRoleName + "' already exists in project. '" + newProjectId + "'.");
        }
    }

    /**
     * Resolves the field concept from the data role id, then hands both to deleteDataRole, which
     * holds the permission checks.
     */
    @Override
    public void deleteDataRoleById(IAuthenticatedUser user, int dataRoleId) throws Exception {

        // if we can't find the uri, we can't delete the data role

        try {
            ProtobufActor actor = m_dataRoleHelpers.buildActor(user);
            // If the remote service cannot find the concept, the remote exception propagates and
            // nothing is deleted.
            FieldConceptOuterClass.FieldConcept fieldConcept =  ActorV1Context.with(actor).call((Callable<FieldConceptOuterClass.FieldConcept>) () -> m_fieldConceptService.getFieldConceptById(dataRoleId));

            deleteDataRole(user, actor, dataRoleId, fieldConcept);

        } catch (ServiceUnknownErrorException e) {
            LOGGER.error("GetFieldConceptURI Exception: " + e.toString());
            throw e;
        }
    }

    /**
     * Same as deleteDataRoleById but starting from the concept key; the data role id comes from
     * the concept.
     */
    @Override
    public void deleteDataRoleByFieldConceptKey(IAuthenticatedUser user, String fieldConceptKey) throws Exception {
        ProtobufActor actor = m_dataRoleHelpers.buildActor(user);

        try {
            FieldConceptOuterClass.FieldConcept fc = ActorV1Context.with(actor).call((Callable<FieldConceptOuterClass.FieldConcept>) () -> m_fieldConceptService.getFieldConceptByKey(fieldConceptKey));
            deleteDataRole(user, actor, (int)fc.getDataRoleId(), fc);

            // Removing the cached "siteId/key" entry stops matchValues from resolving this key to
            // the deleted role's id and URI.
            String datarolecachekey = getDataRoleCacheKey(user.getSiteId(), fieldConceptKey);
            s_dataRoleMetadataCache.remove(datarolecachekey);
        } catch (ServiceUnknownErrorException e) {
            LOGGER.error("GetFieldConcept Exception: " + e.toString());
            throw e;
        }
    }

    /**
     * Deletion order: site-scoped entity lookup, DELETE action check, datasource id from the
     * concept, database-side deletion, then the remote concept, then the DELETE message bus event.
     */
    private void deleteDataRole(IAuthenticatedUser user, ProtobufActor actor, int dataRoleId, FieldConceptOuterClass.FieldConcept fieldConcept) throws Exception {
        DataRoleEntity dataRole = (DataRoleEntity) m_dataRoleDao.findBySiteIdAndId(user.getSiteId(), dataRoleId);
        if(dataRole == null)
        {
            throw new NotFoundException(CommonErrorCode.DATA_ROLE_NOT_FOUND,
                                          "DataRole with id " + dataRoleId + " could not be found.");
        }

        if (!m_dataRoleActionsPermissionsHelper.canPerformAction(ContentAction.DELETE, user, dataRole)) {
            throw new PermissionDeniedException(CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "User " + user.getName() + " does not have delete permissions for data role " + dataRole.getId());
        }

        // Zero when the concept has no value source with a data source, in which case no
        // datasource is deleted.
        int datasourceId = retrievePublishedDatasourceId(fieldConcept);
        // transaction also affects remote resources
        boolean dataRoleDeleted = deleteDataRoleEntity(user, dataRole, datasourceId);
        // bail if the above transaction didn't actually delete the data role entity
        // we shouldn't be deleting the field concept without a entity backing it
        if (!dataRoleDeleted) {
            LOGGER.error("data role entity with Id {} is not found and deleted, skip deleting its field concept", dataRoleId);
            // Raising here keeps the field concept in place when no entity row was removed, so a
            // concept is never deleted without its entity.
            throw new TableauRuntimeException("data role entity was not found and deleted",
                    new ServerStatusInfo(new TableauErrorCode(1264775794), TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN));
        }
        try {
            // The lambda returns null so a void remote call fits the Callable the actor context
            // expects.
            ActorV1Context.with(actor).call(() -> {m_fieldConceptService.deleteFieldConcept(fieldConcept.getUri()); return null;});
        } catch (ServiceUnknownErrorException e) {
            LOGGER.error("DeleteFieldConcept Exception: " + e.toString());
            throw e;
        }

        LOGGER.info("DataRole {} and its field concept successfully deleted", dataRole.getId());
        // The event is sent only after both the entity and the concept are gone.
        m_dataRoleHelpers.publishDREventToMessageBusAync(user, fieldConcept.getKey(), MessageBusConverter.DataRoleEventType.DELETE);
    }

    /**
     * Permissions are removed as the site's service process user rather than the caller, so the
     * caller need not hold permission-administration rights; the return value is the DAO's report
     * of whether a row was removed.
     */
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public boolean deleteDataRoleEntity(IAuthenticatedUser user, DataRoleEntity dataRole, Integer datasourceId) {
        LOGGER.info("Deleting DataRole {}", dataRole.getId());
        IAuthenticatedUser serviceProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser(dataRole.getSiteId());
        // Permissions, the audit record and the index job come before the row delete, all inside
        // one transaction with rollback on any exception.
        m_authorizationService.deletePermissionsForContent(serviceProcessUser, AuthorizableType.DATAROLE, dataRole.getId());

        m_auditService.auditDeleteDataRole(user.getUserId(), new DataRoleImpl(dataRole, null, null, 0));

        IPendingItemsTracker tracker = m_trackerFactory.getPendingItemsTracker();
        tracker.scheduleForIndexing(SearchIndexEntityType.DATA_ROLE,
                IPendingSearchUpdate.IndexOperation.DELETE, dataRole.getId());

        // Any nonzero id triggers deletion here, while move and owner change only act on ids above
        // zero.
        if (datasourceId != 0)
            m_datasourceService.deleteDatasource(user, datasourceId);

        boolean dataRoleDeleted = m_dataRoleDao.deleteById(dataRole.getId());

        return dataRoleDeleted;
    }

    /**
     * A service process user lists with the filter unchanged and no actor context. Other callers
     * are limited to the URIs the helper permits: an empty request is replaced by the permitted
     * list, a request naming any URI outside it is refused, and a fully permitted request passes
     * as given.
     */
    @Override
    public ListDataRolesResponseModel listDataRoles(IAuthenticatedUser user, FieldConceptFilter filter, PagingParamsWithToken params)
            throws Exception {
        LOGGER.info("List DataRoles");

        ListFieldConceptsResponseModel response;

        if (user.isServiceProcessUser()) {
            // The service process user's results are still joined with entities from its own site
            // id in getDataRolesFromFieldConcepts.
            response = m_fieldConceptService.listFieldConcepts(filter, params);
            return new ListDataRolesResponseModel(
                    getDataRolesFromFieldConcepts(user, response.getFieldConcepts()),
                    response.getNextPageToken());
        }

        List<String> permittedFieldConceptURIs = m_dataRoleHelpers.getPermittedFieldConceptURIs(user);

        try {
            ProtobufActor actor = m_dataRoleHelpers.buildActor(user);

            if (filter.getFieldConceptUris() == null || filter.getFieldConceptUris().isEmpty()) {
                if (permittedFieldConceptURIs.size() == 0) {
                    // The code above treats an empty URI list as "none requested", so an empty
                    // permitted list is answered locally with an empty page and an empty token
                    // instead of being sent as a filter.
                    return new ListDataRolesResponseModel(new ArrayList<>(), "");
                }
                FieldConceptFilter validFilter = new FieldConceptFilter(filter.getDataType(), 
                                                                        filter.getFieldRole(),
                                                                        permittedFieldConceptURIs);
                response = ActorV1Context.with(actor).call((Callable<ListFieldConceptsResponseModel>) () -> m_fieldConceptService.listFieldConcepts(validFilter, params));
                
            } else if (!permittedFieldConceptURIs.containsAll(filter.getFieldConceptUris())) {
                Set<String> requestedFCURIs = Sets.newConcurrentHashSet(filter.getFieldConceptUris());
                Set<String> permittedFCURIs = Sets.newConcurrentHashSet(permittedFieldConceptURIs);
                // Sets.difference gives the requested URIs not permitted; requested {a, b} with
                // permitted {a, c} yields {b}, which is named in the exception.
                Set<String> deniedFCURIs = Sets.difference(requestedFCURIs, permittedFCURIs);
                throw new IllegalAccessException(
                        "Invalid FieldConceptFilter due to denied access to a subset of requested FieldConceptURIs: " +
                                deniedFCURIs);
            } else {
                // filter is valid

                response = ActorV1Context.with(actor).call((Callable<ListFieldConceptsResponseModel>) () -> m_fieldConceptService.listFieldConcepts(filter, params));
            }

            // The next-page token comes from the remote page, even when some concepts on it are
            // dropped for lacking an entity.
            return new ListDataRolesResponseModel(
                    getDataRolesFromFieldConcepts(user, response.getFieldConcepts()),
                    response.getNextPageToken());
        } catch (ServiceUnknownErrorException e) {
            LOGGER.error("ListFieldConcepts Exception: " + e.toString());
            throw e;
        }
    }

    /**
     * Joins each concept with its entity in the caller's site; concepts with no matching entity
     * are logged and skipped, so the list can be shorter than the remote page.
     */
    private List<IDataRole> getDataRolesFromFieldConcepts(IAuthenticatedUser user, List<FieldConcept> fcList) {
        List<IDataRole> dataRoles = new ArrayList<IDataRole>();

        for (FieldConcept fc : fcList) {
            int dataRoleId = fc.getDataRoleId();
            DataRoleEntity entity = (DataRoleEntity) m_dataRoleDao.findBySiteIdAndId(user.getSiteId(), dataRoleId);
            if (entity == null) {
                LOGGER.error("Cannot find matching data role with Id `{}` for given field concept with URI `{}` under site `{}`",
                        dataRoleId, fc.getUri(), user.getSiteId());
                continue;
            }
            dataRoles.add(new DataRoleImpl(entity, fc, null, 0));
        }
        return dataRoles;
    }

    /**
     * Resolves the key to a data role id and URI, from the cache or the remote service, checks
     * read access on that data role, then forwards the values to the match service with the URI.
     */
    @Override
    public MatchValuesResponse matchValues(IAuthenticatedUser user, MatchValuesRequestParams params) throws Exception {
        LOGGER.info("Match values to FieldConcept {}", params.getFieldConceptKey());

        MatchValuesResponse response;
        try {
            ProtobufActor actor = m_dataRoleHelpers.buildActor(user);
            // For site 7 and key "k1" the cache key is "7/k1", so equal keys in different sites
            // never share an entry.
            String cacheKey = getDataRoleCacheKey(user.getSiteId(), params.getFieldConceptKey());

            DataRoleMetadata dataRoleMetadata;
            if (s_dataRoleMetadataCache.containsKey(cacheKey)) {
                dataRoleMetadata = s_dataRoleMetadataCache.get(cacheKey);
            } else {
                FieldConceptOuterClass.FieldConcept fieldConcept = ActorV1Context.with(actor).call((Callable<FieldConceptOuterClass.FieldConcept>) () -> m_fieldConceptService.getFieldConceptByKey(params.getFieldConceptKey()));
                dataRoleMetadata = new DataRoleMetadata(fieldConcept.getDataRoleId(), fieldConcept.getUri());
                // The entry is stored before the permission check below, so a refused caller still
                // leaves it cached for later callers.
                s_dataRoleMetadataCache.put(cacheKey, dataRoleMetadata);
            }

            // Verify user has read access to DataRole
            verifyPermissions(user, AuthorizableType.DATAROLE, (int) dataRoleMetadata.getDataRoleId(), Cap.read);

            // Forward request to MatchService using corresponding FieldConcept URI
            response = ActorV1Context.with(actor).call((Callable<MatchValuesResponse>) () -> m_matchService.matchValues(params, dataRoleMetadata.getFieldConceptURI()));
        } catch (RemoteResourceNotFoundException e) {
            LOGGER.error("getFieldConceptByKey failed with RemoteResourceNotFoundException: " + e.toString());
            throw new NotFoundException(CommonErrorCode.DATA_ROLE_NOT_FOUND,
                    "The field concept with key " + params.getFieldConceptKey() + " cannot be found.");
        }

        // The average match weight is logged as a percentage value for the key.
        LOGGER.info("Average match weight for FieldConcept {} is {}%",
                params.getFieldConceptKey(), response.getAverageMatchWeight());

        return response;
    }

    /**
     * Same rule as listDataRoles: with no URIs requested, the permitted list is used, even when
     * empty; naming any URI outside it is refused without saying which.
     */
    @Override
    public long countValueConcepts(IAuthenticatedUser user, ValueConceptFilter filter) throws Exception {
        LOGGER.info("Count ValueConcepts");

        List<String> permittedFieldConceptURIs = m_dataRoleHelpers.getPermittedFieldConceptURIs(user);
        ProtobufActor actor = m_dataRoleHelpers.buildActor(user);

        if (filter.getFieldConceptUris() == null || filter.getFieldConceptUris().isEmpty()) {
            ValueConceptFilter validFilter = new ValueConceptFilter(permittedFieldConceptURIs,
                    filter.getValuesConceptUris(), filter.getName());
            return countValueConceptsHelper(actor, validFilter);
        } else if (!permittedFieldConceptURIs.containsAll(filter.getFieldConceptUris())) {
            throw new IllegalAccessException("Invalid ValueConceptFilter");
        } else {
            return countValueConceptsHelper(actor, filter);
        }
    }

    /**
     * Runs the remote count under the actor; unknown service errors are logged and rethrown
     * unchanged.
     */
    private long countValueConceptsHelper(ProtobufActor actor, ValueConceptFilter filter) throws Exception {
        long response;

        try {
            response = ActorV1Context.with(actor).call((Callable<Long>) () -> m_valueConceptService.countValueConcepts(filter));
        } catch (ServiceUnknownErrorException e) {
            LOGGER.error("CountValueConcepts Exception: " + e.toString());
            throw e;
        }

        return response;
    }

    /**
     * Same permission rule as countValueConcepts; here remote errors propagate without logging.
     */
    @Override
    public ListValueConceptsResponseModel listValueConcepts(IAuthenticatedUser user, ValueConceptFilter filter,
                                                            PagingParamsWithToken params, ValueConceptIncludes vcIncludes) throws Exception {
        LOGGER.info("List ValueConcepts");

        List<String> permittedFieldConceptURIs = m_dataRoleHelpers.getPermittedFieldConceptURIs(user);
        ProtobufActor actor = m_dataRoleHelpers.buildActor(user);

        if (filter.getFieldConceptUris() == null || filter.getFieldConceptUris().isEmpty()) {
            ValueConceptFilter validFilter = new ValueConceptFilter(permittedFieldConceptURIs,
                    filter.getValuesConceptUris(), filter.getName());
            ListValueConceptsResponseModel vc = ActorV1Context.with(actor).call((Callable<ListValueConceptsResponseModel>) () -> m_valueConceptService.listValueConcepts(validFilter, params, vcIncludes));
            return vc;
        } else if (!permittedFieldConceptURIs.containsAll(filter.getFieldConceptUris())) {
            throw new IllegalAccessException("Invalid ValueConceptFilter");
        } else {
            return ActorV1Context.with(actor).call((Callable<ListValueConceptsResponseModel>) () -> m_valueConceptService.listValueConcepts(filter, params, vcIncludes));
        }
    }

    /**
     * Collects values page by page, 5000 per request, until a page is empty, the token runs out or
     * at least 10000 values are held. The filter must carry at least one URI, since the first is
     * read for logging. The limit is checked before each request, so with 4000-value pages the
     * counts go 4000, 8000, 12000 and stop above the limit.
     */
    private List<Value> getValues(IAuthenticatedUser user, ValueConceptFilter filter) {
        LOGGER.info("Getting values for field concept {}", filter.getFieldConceptUris().get(0));

        List<Value> values = new ArrayList<>();
        int maxPageSize = 5000;
        int maxValues = 10000;
        ProtobufActor actor = m_dataRoleHelpers.buildActor(user);
        // An empty token asks for the first page.
        String token = "";

        while (values.size() < maxValues) {
            ListValueConceptsResponseModel response;
            try {
                PagingParamsWithToken param = new PagingParamsWithToken(maxPageSize, token);
                response = ActorV1Context.with(actor).call((Callable<ListValueConceptsResponseModel>) () -> m_valueConceptService.listValueConcepts(filter, param, new ValueConceptIncludes(null)));

                token = response.getNextPageToken();
            } catch (StatusRuntimeException | RemoteResourceExhaustedException e) {
                throw e;
            } catch (Exception e) {
                // Wrap any other exception; the service errors above are rethrown as they are.
                throw new TableauRuntimeException(new ServerStatusInfo(
                        new TableauErrorCode(449972060),
                        TableauErrorSource.NeedsClassification,
                        TableauStatusCode.UNKNOWN), e);
            }

            // stop when a page comes back empty
            if (response.getValueConceptList().size() == 0)
                break;

            // Each value concept on the page is converted to Value objects and appended in page
            // order.
            List<Value> pageOfValues = ValueConceptConverter.getValuesFromValueConcepts(response.getValueConceptList());
            values.addAll(pageOfValues);

            // an empty next-page token marks the last page; sent again it would ask for the first
            if (token.isEmpty())
                break;
        }

        LOGGER.info("{} values retrieved for field concept {}", values.size(), filter.getFieldConceptUris().get(0));

        return values;
    }

    /**
     * Runs inside the audit history wrapper, which receives the builder filled below. Checks run
     * in order: destination exists, caller may write to it, entity exists, not already there,
     * caller may move it, no name clash. Then the project is set, any published datasource is
     * moved, default permissions applied when leaving a controlled-permissions project, and the
     * move is audited and reindexed.
     */
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    @Override
    public void moveDataRole(IAuthenticatedUser user, int dataRoleId, int projectId) throws Exception {

        BaseContentMovedAuditEventDataBuilder auditEventDataBuilder = m_dataroleMovedAuditHistoryEventHelpers.getDataroleMovedAuditEventDataBuilder();
        AuditHistoryEventWrapper auditHistoryEvent = new AuditHistoryEventWrapper(user, auditEventDataBuilder, m_dataroleMovedAuditHistoryEventHelpers);
        auditHistoryEvent.audit(() ->
        {
            int siteId = user.getSiteId();

            // make sure the destination project is valid and the user has permissions
            IAuthenticatedUser serviceProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser(siteId);
            // Looked up as the service process user so existence is decided independently of what
            // the caller can see; access is checked separately next.
            IProject destinationProject = m_projectService.getProject(serviceProcessUser, projectId);
            if (destinationProject == null) {
                throw new NotFoundException(DataRoleErrorCode.DATA_ROLE_DESTINATION_PROJECT_NOT_FOUND,
                        "The project " + projectId + " could not be found.");
            }

            // Checked directly against the authorization service, so the service process user gets
            // no bypass here.
            if (!m_authorizationService.userHasCapabilityForContent(user.getUserId(), AuthorizableType.PROJECT, projectId, Cap.write)) {
                throw new MoveResourceNoProjectPermissionsException(DataRoleErrorCode.DATA_ROLE_MOVE_INSUFFICIENT_PERMISSIONS_ON_DESTINATION_PROJECT,
                        "User " + user.getUserId() + " does not have 'write' permissions for project " + projectId);
            }

            DataRoleEntity dataRoleEntity = (DataRoleEntity) m_dataRoleDao.findBySiteIdAndId(user.getSiteId(), dataRoleId);
            if (dataRoleEntity == null) {
                throw new NotFoundException(CommonErrorCode.DATA_ROLE_NOT_FOUND,
                        "Data role with id " + dataRoleId + " could not be found.");
            }

            // Also read as the service process user, giving the project the entity sits in now,
            // used both for the no-op check and for reverting.
            IProject sourceProject = m_projectService.getParentProjectForContentItem(serviceProcessUser, new DataRoleImpl(dataRoleEntity, null, null, 0));

            // already in the final destination project?
            if (sourceProject.getId() == projectId) {
                // Moving into the current project returns before the move permission check and
                // without audit or reindex.
                return null;
            }

            // CHANGE_PROJECT is decided by the helper from the caller and the entity.
            if (!m_dataRoleActionsPermissionsHelper.canPerformAction(ContentAction.CHANGE_PROJECT, user, dataRoleEntity)) {
                throw new MoveResourceNoResourcePermissionsException(CALLING_USER_INSUFFICIENT_PERMISSIONS,
                        "User " + user.getUserId() + " does not have 'move' permissions for data role " + dataRoleId);
            }

            // audit log
            auditEventDataBuilder.withContentType("Datarole");
            // Filled before the name check, so the builder already carries both containers if that
            // check fails.
            auditEventDataBuilder.withContentIds(ImmutableList.of(dataRoleId));
            auditEventDataBuilder.withNewContainerId(projectId);
            auditEventDataBuilder.withNewContainerType("Project");
            auditEventDataBuilder.withOldContainerId(sourceProject.getId());
            auditEventDataBuilder.withOldContainerType("Project");

            // Check that we don't already have a data role with the same name in the
            // destination project.
            DataRoleEntity dataRoleInTargetProject = m_dataRoleDao.findByProjectIdAndName(projectId, dataRoleEntity.getName());
            if (dataRoleInTargetProject != null) {
                throw new ResourceWithNameExistsException(DataRoleErrorCode.DATA_ROLE_WITH_SAME_NAME_IN_DESTINATION_PROJECT,
                        "Data role '" + dataRoleEntity.getName() + "' already exists in project. '" + projectId + "'.");
            }

            //Update project before moving the datasource
            dataRoleEntity.setProjectId(projectId);

            //Move the data role's published datasource, if it has one, along with it
            try {
                ProtobufActor actor = m_dataRoleHelpers.buildActor(user);
                FieldConceptOuterClass.FieldConcept fieldConcept = ActorV1Context.with(actor).call((Callable<FieldConceptOuterClass.FieldConcept>) () -> m_fieldConceptService.getFieldConceptById(dataRoleId));
                int datasourceId = retrievePublishedDatasourceId(fieldConcept);

                // Only positive ids are moved; a data role without a published datasource moves
                // alone.
                if (datasourceId > 0) {
                    m_datasourceService.moveDatasource(user, datasourceId, projectId);
                    LOGGER.info("Moved datasource {} to project {}", datasourceId, projectId);
                }

            } catch (ServiceUnknownErrorException e) {
                LOGGER.error("Failed to get FieldConcept by dataRoleId {} ", dataRoleId);
                // revert the project change
                dataRoleEntity.setProjectId(sourceProject.getId());
                // Rethrown unchanged after the project id is restored on the entity.
                throw e;
            } catch (Exception e) {
                LOGGER.error("Failed to move embedded datasource.");
                // if we fail to move the datasource, move the dataRole back to the original container
                dataRoleEntity.setProjectId(sourceProject.getId());
                // Any other failure, including the datasource move, is wrapped after the project
                // id is restored, so the entity keeps its old project.
                throw new TableauRuntimeException(new ServerStatusInfo(
                        new TableauErrorCode(1137833016),
                        TableauErrorSource.NeedsClassification,
                        TableauStatusCode.UNKNOWN), e);
            }


            // In the case that we are moving from a controlled permissions project to a non-controlled
            // one, we have to apply the project default permissions to the data role.
            if (sourceProject.isControlledPermissionsEnabled() && !destinationProject.isControlledPermissionsEnabled()) {
                // Applied as the service process user for the caller's site and this data role id.
                m_authorizationService.setDefaultPermissions(serviceProcessUser, siteId, AuthorizableType.DATAROLE, dataRoleEntity.getId());
            }

            // Records the source and destination project ids for the move.
            m_auditService.auditMoveDataRole(user.getUserId(), new DataRoleImpl(dataRoleEntity, null, null, 0), sourceProject.getId(), projectId);

            m_trackerFactory.getPendingItemsTracker().scheduleForIndexing(SearchIndexEntityType.DATA_ROLE, IPendingSearchUpdate.IndexOperation.UPDATE, dataRoleId);
            return null;
        });
    }

    /**
     * Presized to the input; each entity becomes a metadata-only role in the same order.
     */
    private List<IDataRole> convertToIDataRoles(List<DataRoleEntity> entities) {
        List<IDataRole> dataRoles = Lists.newArrayListWithExpectedSize(entities.size());
        for (DataRoleEntity entity : entities) {
            dataRoles.add(new DataRoleImpl(entity, null, null, 0));
        }
        return dataRoles;
    }

    /**
     * Loads the entity, checks read access, fetches the concept by id, then gathers up to about
     * 10000 values plus the full value count; with 25000 values the role holds 10000 values and a
     * count of 25000.
     */
    @Override
    public IDataRole getDataRoleWithValues(IAuthenticatedUser user, int dataRoleId) throws Exception {
        DataRoleEntity dataRole = (DataRoleEntity) m_dataRoleDao.findBySiteIdAndId(user.getSiteId(), dataRoleId);

        if (dataRole == null) {
            throw new NotFoundException(CommonErrorCode.DATA_ROLE_NOT_FOUND, "DataRole with id " + dataRoleId + " could not be found.");
        }

        verifyPermissions(user, AuthorizableType.DATAROLE, dataRoleId, Cap.read);

        FieldConceptOuterClass.FieldConcept fieldConceptReturned;
        try {
            ProtobufActor actor = m_dataRoleHelpers.buildActor(user);
            fieldConceptReturned = ActorV1Context.with(actor).call((Callable<FieldConceptOuterClass.FieldConcept>) () -> m_fieldConceptService.getFieldConceptById(dataRoleId));

            // The filter is limited to this concept's URI, so values and count cover only this
            // data role.
            ValueConceptFilter filter = new ValueConceptFilter(fieldConceptReturned.getUri());
            List<Value> valueList = new ArrayList<>();
            try {
                // A failure while paging values is logged and the role is returned with an empty
                // value list; a failing count still propagates.
                valueList = getValues(user, filter);
            } catch (Exception e) {
                LOGGER.error("GetValues Exception: " + e.toString());
            }
            // Counts across the whole concept, independent of the value cap in getValues.
            long valueCount = countValueConceptsHelper(actor, filter);

            return new DataRoleImpl(dataRole, FieldConceptConverter.convertFieldConceptProtoToModel(fieldConceptReturned), valueList, valueCount);
        } catch (Exception e) {
            LOGGER.error("GetDataRole Exception: " + e.toString());
            throw e;
        }
    }

    /**
     * Runs inside auditThrows so checked exceptions reach the caller, with the builder pre-filled
     * with this id and the new owner. Same owner returns early. Otherwise the feature flag, the
     * caller's right, the new owner's existence and non-guest status are checked, the entity takes
     * the new owner, any published datasource and the remote concept get the same owner, and the
     * change is audited and reindexed.
     */
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    @Override
    public void updateDataRoleOwner(IAuthenticatedUser user, int dataRoleId, int ownerId) throws Exception {
        BaseOwnerChangeAuditEventDataBuilder auditEventDataBuilder =
                m_dataroleOwnerChangeAuditEventHelpers.getOwnerChangeEventDataBuilder()
                        .withContentIds(Collections.singletonList(dataRoleId))
                        .withNewOwnerId(ownerId);
        AuditHistoryEventWrapper auditHistoryEvent = new AuditHistoryEventWrapper(user, auditEventDataBuilder, m_dataroleOwnerChangeAuditEventHelpers);
        auditHistoryEvent.auditThrows(() -> {

            DataRoleEntity dataRole = (DataRoleEntity) m_dataRoleDao.findBySiteIdAndId(user.getSiteId(), dataRoleId);
            if (dataRole == null) {
                throw new NotFoundException(CommonErrorCode.DATA_ROLE_NOT_FOUND,
                        "DataRole with id " + dataRoleId + " could not be found.");
            }

            // if the data role is already owned by ownerId, bail because there is nothing to do
            final int oldOwnerId = dataRole.getOwnerId();
            // Recorded before the early return, so the audit event carries the old owner even when
            // nothing changes.
            auditEventDataBuilder.withOldOwnerId(oldOwnerId);
            // The no-op return comes before the feature and permission checks, so an unchanged
            // owner never fails on them.
            if (oldOwnerId == ownerId) {
                return null;
            }

            if (!m_dataRoleActionsPermissionsHelper.isActionEnabled(ContentAction.CHANGE_OWNER)) {
                throw new FeatureNotEnabledException(DataRoleErrorCode.DATAROLE_CHANGE_OWNER_DISABLED,
                        "Changing data role owner is not enabled");
            }

            if (!m_dataRoleActionsPermissionsHelper.canPerformAction(ContentAction.CHANGE_OWNER, user, dataRole)) {
                throw new ChangeOwnerPermissionDeniedException(CALLING_USER_INSUFFICIENT_PERMISSIONS,
                        "Calling user does not have permissions for this method.");
            }

            // Looked up with the caller's user context, so a user invisible to the caller comes
            // back empty and is reported as not found.
            List<IUser> users = m_userService.getUsers(user, Lists.newArrayList(ownerId));
            if (users.size() == 0) {
                throw new NotFoundException(CommonErrorCode.SITE_USER_NOT_FOUND,
                        "User with id " + ownerId + " could not be found.");
            }

            IUser newOwner = users.get(0);
            if (newOwner.isGuest()) {
                throw new GuestCannotBeOwnerException(DataRoleErrorCode.DATAROLE_CHANGE_OWNER_TO_GUEST,
                        "New owner cannot be guest.");
            }

            IProject project = m_projectService.getParentProjectForContentItem(user, new DataRoleImpl(dataRole, null, null, 0));

            // Keeps name, description and site; the project comes from the parent project lookup.
            updateDataRoleInDB(user, dataRole, newOwner.getId(), dataRole.getName(), project.getId(),
                    dataRole.getSiteId(), dataRole.getDescription());

            try {
                ProtobufActor actor = m_dataRoleHelpers.buildActor(user);
                FieldConceptOuterClass.FieldConcept fieldConcept = ActorV1Context.with(actor).call((Callable<FieldConceptOuterClass.FieldConcept>) () -> m_fieldConceptService.getFieldConceptById(dataRoleId));
                int datasourceId = retrievePublishedDatasourceId(fieldConcept);
                if (datasourceId > 0) {
                    // Only positive datasource ids get the new owner, matching the rule in
                    // moveDataRole.
                    m_datasourceService.setDatasourceOwner(user, datasourceId, ownerId);
                }

                // Optional sub-messages are copied only when present, so fields absent on the old
                // concept stay absent on the new one instead of being set to empty defaults.
                final FieldConceptOuterClass.FieldConcept.Builder fieldConceptBuilder = FieldConceptOuterClass.FieldConcept.newBuilder();
                if (fieldConcept.hasNameCharacteristics()) {
                    fieldConceptBuilder.setNameCharacteristics(fieldConcept.getNameCharacteristics());
                }

                if (fieldConcept.hasValueCharacteristics()) {
                    fieldConceptBuilder.setValueCharacteristics(fieldConcept.getValueCharacteristics());
                }

                if (fieldConcept.hasValueSource()) {
                    fieldConceptBuilder.setValueSource(fieldConcept.getValueSource());
                }

                // Rebuilt field by field from the fetched concept; the owner id becomes its
                // decimal string, so owner 42 is sent as "42". Fields not copied here are not sent
                // in the update.
                final FieldConceptOuterClass.FieldConcept newFieldConcept = fieldConceptBuilder
                        .setUri(fieldConcept.getUri())
                        .setUri(fieldConcept.getUri())
                        .setObjectConceptUri(fieldConcept.getObjectConceptUri())
                        .setDescription(fieldConcept.getDescription())
                        .setParentFieldConceptUri(fieldConcept.getParentFieldConceptUri())
                        .setOwnerId(Integer.toString(ownerId))
                        .setCreatedAt(fieldConcept.getCreatedAt())
                        .setUpdatedAt(fieldConcept.getUpdatedAt())
                        .addAllDataTypes(fieldConcept.getDataTypesList())
                        .addAllFieldRoles(fieldConcept.getFieldRolesList())
                        .addAllDefaultFormats(fieldConcept.getDefaultFormatsList())
                        .addAllNames(fieldConcept.getNamesList())
                        .build();
                ActorV1Context.with(actor).call((Callable<FieldConceptOuterClass.FieldConcept>) () -> m_fieldConceptService.updateFieldConcept(newFieldConcept));

            } catch (Exception e) {
                LOGGER.error("UpdateDataRole Exception: " + e.toString());
                throw e;
            }


            // The old owner is fetched only now, for the audit record after the change went
            // through.
            IUser oldOwner = m_userService.getUserForId(user, oldOwnerId);

            m_auditService.auditSetDataRoleOwner(user.getUserId(),
                    new DataRoleImpl(dataRole, null, null, 0), oldOwner, newOwner);
            m_trackerFactory.getPendingItemsTracker().scheduleForIndexing(SearchIndexEntityType.DATA_ROLE, IPendingSearchUpdate.IndexOperation.UPDATE, dataRoleId);

            return null;
        });
    }

    /**
     * Queries by URI directly, with no data role permission check here.
     */
    @Override
    public IndexingStatusResponseModel getFieldConceptIndexingStatus(IAuthenticatedUser user, String fieldConceptURI) throws Exception {
        ProtobufActor actor = m_dataRoleHelpers.buildActor(user);

        return ActorV1Context.with(actor).call((Callable<IndexingStatusResponseModel>) () -> m_fieldConceptService.getIndexingStatus(fieldConceptURI));
    }

    /**
     * Two remote calls: resolve the key to a concept, then query indexing status by its URI.
     */
    @Override
    public IndexingStatusResponseModel getFieldConceptIndexingStatusREST(IAuthenticatedUser user, String fieldConceptKey) throws Exception {
        ProtobufActor actor = m_dataRoleHelpers.buildActor(user);

        FieldConceptOuterClass.FieldConcept fc = ActorV1Context.with(actor).call((Callable<FieldConceptOuterClass.FieldConcept>) () -> m_fieldConceptService.getFieldConceptByKey(fieldConceptKey));
        return ActorV1Context.with(actor).call((Callable<IndexingStatusResponseModel>) () -> m_fieldConceptService.getIndexingStatus(fc.getUri()));
    }

    /**
     * The service process user bypasses every capability check; others are checked by user id,
     * content type, content id and capability.
     */
    private void verifyPermissions(IAuthenticatedUser user, AuthorizableType type, int contentId, Cap cap) {
        if (user.isServiceProcessUser()) {
            return;
        }
        if (!m_authorizationService.userHasCapabilityForContent(user.getUserId(), type, contentId, cap)) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "Insufficient permissions.");
        }
    }

    /**
     * Ids owned by the old user are gathered with 0 and Integer.MAX_VALUE as the DAO's paging
     * bounds, then each goes through updateDataRoleOwner with all its checks.
     */
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    @Override
    public void updateDataRolesOwner(IAuthenticatedUser user, int oldUserId, int newUserId) {
        List<Integer> dataRoleIds = m_dataRoleDao.findIdsOwnedByUserIds(Lists.newArrayList(oldUserId), 0, Integer.MAX_VALUE);
        for (final int dataRoleId : dataRoleIds) {
            try {
                updateDataRoleOwner(user, dataRoleId, newUserId);
            } catch (Exception e) {
                // A failure on one data role is logged and the loop goes on, so the others still
                // change owner.
                LOGGER.error("Update data role owner exception: " + e.toString());
            }
        }
    }

    /**
     * System admins, the service process user and site admins may ask. The first two get
     * NotFoundException for a missing user; a site admin who cannot see the user gets false
     * instead. Otherwise one owned id from the DAO is enough to answer true.
     */
    @Override
    public boolean isUserOwnerOfAnyDataRoles(IAuthenticatedUser authUser, int userId) {
        if (!(authUser.isSystemAdmin() || authUser.isServiceProcessUser() || authUser.isSiteAdmin())) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "Calling user does not have permissions for this method.");
        }

        if (authUser.isSystemAdmin() || authUser.isServiceProcessUser()) {
            // Verify that the user exists
            IUser user = CheckedExceptionHandler.wrapUserVisibilityException(() ->
                    m_userService.getUserForId(authUser, userId));
            if (user == null) {
                throw new NotFoundException(CommonErrorCode.SITE_USER_NOT_FOUND, String.format("User not found, id = %d", userId));
            }
        } else {
            // Look the user up among the users visible to the caller
            List<IUser> users = CheckedExceptionHandler.wrapUserVisibilityException(() ->
                    m_userService.getUsers(authUser, Lists.newArrayList(userId)));
            if (users.isEmpty()) {
                return false;
            }
        }
        // The DAO is given -1 and 1 as paging bounds; only an empty or non-empty result matters.
        List<Integer> foundDataRoleIdsOwnedByUserId = m_dataRoleDao.findIdsOwnedByUserIds(Lists.newArrayList(userId), -1, 1);
        return !foundDataRoleIdsOwnedByUserId.isEmpty();
    }

    /**
     * Site 3 with key "k1" gives "3/k1".
     */
    private String getDataRoleCacheKey(int siteId, String fieldConceptKey) {
        return String.format("%d/%s", siteId, fieldConceptKey);
    }

    /**
     * Reads the published datasource id from the concept's value source; returns 0 when there is
     * no value source or it has no data source.
     */
    private int retrievePublishedDatasourceId(FieldConceptOuterClass.FieldConcept fc) {
        int datasourceId = 0;

        if (fc.hasValueSource() && fc.getValueSource().hasDataSource()) {
            datasourceId = fc.getValueSource().getDataSource().getPublishedDatasourceId();
        }

        return datasourceId;
    }

    @Override
    public List<ContentType> handledContentTypes() {
        // getItemById checks requests against this list; only DATAROLE passes.
        return ImmutableList.of(ContentType.DATAROLE);
    }

    // IContentProvider implementation

    @Override
    public IContentItem getItemById(IAuthenticatedUser authUser, ContentType contentType, int contentId) {
        // Any other content type is rejected before any lookup.
        if (!handledContentTypes().contains(contentType)) {
            throw new IllegalArgumentException("Datarole Service does not handle content type " + contentType);
        }
        // Reuses the site filter of getDataRolesForIds, so an id from another site reads as not
        // found.
        List<IDataRole> iDataRoles = getDataRolesForIds(authUser, ImmutableList.of(contentId));
        if (iDataRoles == null || iDataRoles.size() == 0) {
            throw new NotFoundException(CommonErrorCode.DATA_ROLE_NOT_FOUND);
        }
        return iDataRoles.get(0);
    }

    @Override
    public IContentItem getByLuid(IAuthenticatedUser authUser, ContentType contentType, UUID luid) {
        assertUserIsServiceProcessUser(authUser);

        // Looked up by LUID string within the caller's site and wrapped as a metadata-only role.
        DataRoleEntity dataRoleEntity = (DataRoleEntity) m_dataRoleDao.findByLuid(authUser.getSiteId(), luid.toString());
        IDataRole dataRole = new DataRoleImpl(dataRoleEntity, null, null, 0);

        return dataRole;
    }

    @Override
    public IContentItem createContent(IAuthenticatedUser authUser, String name, IContentItem container, UUID contentLuid) {
        // This operation and the three like it below throw NotImplementedException on every call.
        throw new NotImplementedException("createContent method is not implemented");
    }

    @Override
    public Collection<IContentItem> getContentItems(IAuthenticatedUser user, ContentType contentType, Collection<UUID> luids) {
        throw new NotImplementedException("getContentItems method is not implemented");
    }

    @Override
    public void deleteContent(IAuthenticatedUser authUser, UUID luid) {
        throw new NotImplementedException("deleteContent method is not implemented");
    }

    @Override
    public List<Integer> getContentIdsForProjects(IAuthenticatedUser user, Collection<Integer> projectIds, int siteId,
                                                  int startId, int maxItems) {
        //Only service process user is allowed to call the method
        if (!m_authorizationService.isAuthenticatedServiceProcessUser(user)) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "User " + user.getUserId() + " is not a service process user.");
        }

        // An empty project set returns an empty list without querying the DAO.
        if (projectIds.isEmpty()) {
            return Collections.emptyList();
        }
        // Ids are taken from the paged entities in the DAO's order.
        return m_dataRoleDao
                .findByProjectsPaged(new ArrayList<>(projectIds), startId, maxItems)
                .stream().map(DataRoleEntity::getId).collect(Collectors.toList());
    }

    @Override
    public void transferOwnership(IAuthenticatedUser authenticatedUser, int oldUserId, int newUserId) {
        // Same per-item behaviour as updateDataRolesOwner, so one failing transfer does not stop
        // the rest.
        updateDataRolesOwner(authenticatedUser, oldUserId, newUserId);
    }

    @Override
    public boolean isUserOwner(IAuthenticatedUser authUser, int userId) {
        return isUserOwnerOfAnyDataRoles(authUser, userId);
    }

    @Override
    public IContentItem updateContent(IAuthenticatedUser authUser, UUID luid, UpdateContentParams updateContentParams) {
        throw new NotImplementedException("updateContent not implemented");
    }

    @Override
    public PermissionData getPermissionDataByLuid(IAuthenticatedUser authUser, ContentType contentType, UUID contentLuid, PermissionDataParams optionalParams) {
        // getByLuid enforces the service process user, so other callers fail here.
        IContentItem dataRole = getByLuid(authUser, ContentType.DATAROLE, contentLuid);
        IContainer container = m_locationService.getContainerForContent(authUser, new ContentParams(dataRole.getId(), ContentType.DATAROLE));
        // The container's own type is mapped to the type the authorization service expects.
        ContainerType containerType = m_locationService.getAuthorizationContainerType(container.getContainerType());

        Set<Integer> directPermissionSetIds = m_authorizationService.getPermissionSetIdsForAuthorizables(
                authUser, PermissionsUtils.getPermissionSetParamsForContentAndContainer(AuthorizableType.DATAROLE,
                        dataRole.getId(), container.getId(), containerType));

        PermissionData permissionData = new PermissionData();
        // Only direct permission set ids are filled in; other PermissionData fields keep their
        // defaults.
        permissionData.setDirectPermissionIds(directPermissionSetIds);

        return permissionData;
    }

    @Override
    public Map<String, PermissionData> getPermissionDataByLuids(IAuthenticatedUser authUser, ContentType contentType,
                                                                List<UUID> contentLuids, PermissionDataParams optionalParams) {
        // An empty or null list returns an empty map before the type and caller checks, so any
        // caller gets that result.
        if (contentLuids == null || contentLuids.size() == 0) {
            return new HashMap<>();
        }

        if (contentType != ContentType.DATAROLE) {
            throw new InvalidParameterException(CommonErrorCode.UNEXPECTED_PARAMETER_VALUE, "Cannot handle content type :" + contentType.toString());
        }

        if (!authUser.isServiceProcessUser()) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS, "Only the Service Process User is allowed to access this data.");
        }

        // A service process user with site id 0 has no site to scope the LUID lookup, so it is
        // refused.
        if (authUser.getSiteId() == 0) {
            throw new SiteNotFoundException("No site id was provided for the service process user");
        }

        // LUIDs not found in the site get no row and so no map entry.
        List<DataRoleEntity> dataRoleEntities = m_dataRoleDao.findBySiteIdAndLuids(authUser.getSiteId(), contentLuids);
        Map<String, PermissionData> permissionData = PermissionsUtils.getPermissionsDataForSimpleAuthorizables(
                authUser, m_authorizationService, m_locationService,
                dataRoleEntities, AuthorizableType.DATAROLE, optionalParams);

        return permissionData;
    }

    @Override
    public List<IContentItem> getDataRolesForInternalOperation(IAuthenticatedUser user, Collection<Integer> projectIds,
                                                               int startId, int maxItems) {
        //Only service process user is allowed to call the method
        if (!m_authorizationService.isAuthenticatedServiceProcessUser(user)) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "User id " + user.getUserId() + " is not a service process user.");
        }

        if (!projectIds.isEmpty()) {
            // Run through the single-site query handler with the site-scoped DAO overload, so only
            // the caller's site is read.
            List<DataRoleEntity> entities = m_singleSiteQueryHandler.makeSingleSiteQuery(user.getSiteId(),
                    () -> m_dataRoleDao.findByProjectsPaged(user.getSiteId(), new ArrayList<>(projectIds), startId, maxItems));
            return entities.stream()
                    .map(dataRole -> (IContentItem) new DataRoleImpl(dataRole, null, null, 0))
                    .collect(Collectors.toList());
        }
        return new ArrayList<>();
    }

    @Override
    public List<Integer> getDataRoleIdsForInternalOperation(IAuthenticatedUser user, Collection<Integer> projectIds,
                                                            int startId, int maxItems) {
        //Only service process user is allowed to call the method
        if (!m_authorizationService.isAuthenticatedServiceProcessUser(user)) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "User id " + user.getUserId() + " is not a service process user.");
        }

        if (!projectIds.isEmpty()) {
            // This query takes no site argument and is not run through the single-site handler,
            // unlike the entity query above.
            List<Integer> ids = m_dataRoleDao.findIdsByProjectsPaged(
                    new ArrayList<>(projectIds), startId,
                    maxItems);
            return ids;
        }
        return new ArrayList<>();
    }
}
