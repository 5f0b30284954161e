/*
 * Serves published connections to callers: it loads entities through the DAOs, checks read, edit,
 * delete and per-action permissions, changes name, description, tags, owner and project, and
 * deletes connections together with their scheduled tasks. Most public methods resolve an entity
 * through one of the private getPublishedConnectionEntity helpers. Those helpers throw a not-found
 * exception, then run a read-permission check, and the entity is turned into a domain object
 * through the impl factories. Every mutating method runs in a transaction, and most of them end by
 * calling updateModifiedPublishedConnection, which publishes an UPDATE message-bus event naming
 * the active revision, and by publishing a notification topic. Observer callbacks are deferred
 * until the transaction commits, and owner changes are also reported to the authorization service.
 */
package com.elverel.domain.content.publishedconnections;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.primitives.Ints;
import com.vallalor.core.config.IAppConfig;
import com.vallalor.siteisolation.ICrossSiteQueryHandler;
import com.elverel.auditing.events.AuditHistoryEventWrapper;
import com.elverel.auditing.events.BaseOwnerChangeAuditEventDataBuilder;
import com.elverel.core.basedao.IPersistenceContextDao;
import com.elverel.core.configuration.GlobalSetting;
import com.elverel.core.configuration.IGlobalSettingService;
import com.elverel.domain.FacetResult;
import com.elverel.domain.FilterParams;
import com.elverel.domain.PageOfItems;
import com.elverel.domain.PagingParams;
import com.elverel.domain.SortOrderClause;
import com.elverel.domain.admin.IAdminService;
import com.elverel.domain.authorization.AuthorizableType;
import com.elverel.domain.authorization.Cap;
import com.elverel.domain.authorization.ContainerType;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.authorization.PermissionData;
import com.elverel.domain.authorization.PermissionSetClass;
import com.elverel.domain.backgroundjobs.ITask;
import com.elverel.domain.containerservice.IContainer;
import com.elverel.domain.content.ContentAction;
import com.elverel.domain.content.ContentParams;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.IContentItem;
import com.elverel.domain.content.IContentProvider;
import com.elverel.domain.content.IResourceVersion;
import com.elverel.domain.content.PublishedResourceService;
import com.elverel.domain.content.PublishedResourceVersion;
import com.elverel.domain.content.UpdateContentParams;
import com.elverel.domain.content.permissions.IContentPermissionProvider;
import com.elverel.domain.content.permissions.PermissionDataParams;
import com.elverel.domain.content.projects.ContainerParams;
import com.elverel.domain.content.projects.IContainerParams;
import com.elverel.domain.content.projects.ILocationService;
import com.elverel.domain.content.projects.IProject;
import com.elverel.domain.content.projects.IProjectService;
import com.elverel.domain.content.publishedconnections.auditevent.PublishedConnectionOwnerChangeAuditEventHelpers;
import com.elverel.domain.content.publishedconnections.dao.IPublishedConnectionDao;
import com.elverel.domain.content.publishedconnections.dao.IPublishedConnectionRevisionDao;
import com.elverel.domain.content.publishedconnections.entity.PublishedConnection;
import com.elverel.domain.content.publishedconnections.entity.Revision;
import com.elverel.domain.content.publishedconnections.entity.RevisionType;
import com.elverel.domain.content.publishedconnections.entity.Table;
import com.elverel.domain.content.publishedconnections.exceptions.PublishedConnectionNotFoundException;
import com.elverel.domain.content.publishedconnections.exceptions.errorcodes.PublishedConnectionErrorCode;
import com.elverel.domain.content.publishedconnections.extracts.ExtractObjectIdParser;
import com.elverel.domain.content.publishedconnections.interfaceadapters.PublishedConnectionAndTablesImpl;
import com.elverel.domain.content.publishedconnections.interfaceadapters.PublishedConnectionAndTablesImplFactory;
import com.elverel.domain.content.publishedconnections.interfaceadapters.PublishedConnectionImpl;
import com.elverel.domain.content.publishedconnections.interfaceadapters.PublishedConnectionImplFactory;
import com.elverel.domain.content.publishedconnections.messagebus.PublishedConnectionEventType;
import com.elverel.domain.content.publishedconnections.messagebus.PublishedConnectionMessageBusPublisher;
import com.elverel.domain.content.publishedconnections.metadata.IPublishedConnectionChangeMetadata;
import com.elverel.domain.content.publishedconnections.metadata.PublishedConnectionLifeCycleEventType;
import com.elverel.domain.content.publishedconnections.observers.PublishedConnectionChangeMetadata;
import com.elverel.domain.content.publishedconnections.observers.PublishedConnectionChangesObservationSupport;
import com.elverel.domain.content.publishedconnections.observers.PublishedConnectionEventParams;
import com.elverel.domain.content.publishedconnections.observers.PublishedConnectionTableEventParams;
import com.elverel.domain.content.publishedconnections.permissions.PermissionsEvaluator;
import com.elverel.domain.content.publishedconnections.permissions.PublishedConnectionActionsPermissionsHelper;
import com.elverel.domain.content.publishedconnections.search.IPublishedConnectionSearchService;
import com.elverel.domain.content.publishedconnections.search.SearchServiceClient;
import com.elverel.domain.content.tags.ITagService;
import com.elverel.domain.content.usage.ContentUsageEventType;
import com.elverel.domain.content.util.PermissionsUtils;
import com.elverel.domain.exceptions.ChangeOwnerPermissionDeniedException;
import com.elverel.domain.exceptions.FeatureNotEnabledException;
import com.elverel.domain.exceptions.GuestCannotBeOwnerException;
import com.elverel.domain.exceptions.IErrorCode;
import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.exceptions.MoveResourceNoProjectPermissionsException;
import com.elverel.domain.exceptions.MoveResourceNoResourcePermissionsException;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.ResourceWithNameExistsException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.features.activation.IFeatureActivationService;
import com.elverel.domain.observation.IVizportalNotificationService;
import com.elverel.domain.observation.Topic;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.site.ISiteSettingsService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IFavoritesService;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.user.exceptions.CheckedExceptionHandler;
import com.elverel.instrumentation.Instrumented;
import com.elverel.model.auditing.IAuditService;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.persistence.NoResultException;

import org.apache.commons.lang3.NotImplementedException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.support.TransactionSynchronization;
import org.springframework.transaction.support.TransactionSynchronizationManager;

/**
 * Spring component that is at once the published-connection service and a content and permission
 * provider for ContentType.VIRTUALCONNECTION; generic behaviour such as version paging comes from
 * PublishedResourceService.
 */
@Component
public class PublishedConnectionService
    extends PublishedResourceService<PublishedConnection> implements IPublishedConnectionService, IContentPermissionProvider, IContentProvider {

    /**
     * Logger keyed on the runtime class, so an instance of a subclass logs under the subclass
     * name.
     */
    protected Logger m_logger = LoggerFactory.getLogger(this.getClass());

    private final IPublishedConnectionDao m_publishedConnectionDao;
    /**
     * Revision DAO, used to list inflight revisions before a delete and to find the single active
     * revision whose luid goes into each published message-bus event.
     */
    private final IPublishedConnectionRevisionDao m_revisionDao;
    private final IPersistenceContextDao m_persistenceContextDao;
    private final IAuthorizationService m_authService;
    private final ILocationService m_locationService;
    private final IFeatureActivationService m_featureActivationService;
    private final IProjectService m_projectService;
    private final ISiteService m_siteService;
    private final ITagService m_tagService;
    private final IAdminService m_adminService;
    private final ISiteSettingsService m_siteSettingService;
    private final PermissionsEvaluator m_permissions;
    private final PublishedConnectionActionsPermissionsHelper m_publishedConnectionActionsPermissionsHelper;
    private final PublishedConnectionImplFactory m_publishedConnectionImplFactory;
    private final PublishedConnectionAndTablesImplFactory m_publishedConnectionAndTablesImplFactory;
    private final IUserService m_userService;
    private final PublishedConnectionMessageBusPublisher m_eventPublisher;
    private final IAuditService m_auditService;
    private final IFavoritesService m_favoritesService;
    private final PublishedConnectionChangesObservationSupport m_publishedConnectionChangeObservers;
    private final IVizportalNotificationService m_vizportalNotificationService;
    /**
     * Wraps a query body so that site scoping is handled when the caller's site may differ from
     * the site of the data; the first argument is a description of the call.
     */
    private final ICrossSiteQueryHandler m_crossSiteQueryHandler;
    private final SearchServiceClient m_searchServiceClient;
    private final PublishedConnectionOwnerChangeAuditEventHelpers m_publishedConnectionOwnerChangeAuditEventHelpers;
    private final IGlobalSettingService m_globalSettingService;
    private final IPublishedConnectionTaskSchedulingService m_publishedConnectionTaskSchedulingService;
    private final IPublishedConnectionSearchService m_publishedConnectionSearchService;
    private final ExtractObjectIdParser m_extractObjectIdParser; // for constructing objectIds for revisions.
    /**
     * Read here only for the saas.enabled flag in isVirtualConnectionsEnabledForSite.
     */
    private final IAppConfig m_appConfig;

    @Autowired
    public PublishedConnectionService(IPublishedConnectionDao publishedConnectionDao,
                                      IPublishedConnectionRevisionDao revisionDao,
                                      IPersistenceContextDao persistenceContextDao,
                                      IAuthorizationService authService,
                                      IProjectService projectService, ISiteService siteService,
                                      ITagService tagService,
                                      PermissionsEvaluator permissions,
                                      PublishedConnectionActionsPermissionsHelper publishedConnectionActionsPermissionsHelper,
                                      PublishedConnectionMessageBusPublisher eventPublisher,
                                      IUserService userService,
                                      IAuditService auditService,
                                      IFavoritesService favoritesService,
                                      IAdminService adminService,
                                      ISiteSettingsService siteSettingService,
                                      @Lazy PublishedConnectionChangesObservationSupport publishedConnectionChangeObservers,
                                      ILocationService locationService,
                                      IFeatureActivationService featureActivationService,
                                      PublishedConnectionImplFactory publishedConnectionImplFactory,
                                      PublishedConnectionAndTablesImplFactory publishedConnectionAndTablesImplFactory,
                                      IVizportalNotificationService vizportalNotificationService,
                                      ICrossSiteQueryHandler crossSiteQueryHandler,
                                      SearchServiceClient searchServiceClient,
                                      PublishedConnectionOwnerChangeAuditEventHelpers publishedConnectionOwnerChangeAuditEventHelpers,
                                      IGlobalSettingService globalSettingService,
                                      IPublishedConnectionTaskSchedulingService publishedConnectionTaskSchedulingService,
                                      IPublishedConnectionSearchService publishedConnectionSearchService,
                                      ExtractObjectIdParser extractObjectIdParser,
                                      IAppConfig appConfig) {
        // The DAOs, authorization service and site service are handed to the base class as well,
        // with null for its other two arguments; each collaborator is then kept in a final field.
        super(publishedConnectionDao, revisionDao, authService, null, siteService, null);
        this.m_publishedConnectionDao = publishedConnectionDao;
        this.m_revisionDao = revisionDao;
        this.m_persistenceContextDao = persistenceContextDao;
        this.m_authService = authService;
        this.m_projectService = projectService;
        this.m_siteService = siteService;
        this.m_tagService = tagService;
        this.m_permissions = permissions;
        this.m_publishedConnectionActionsPermissionsHelper = publishedConnectionActionsPermissionsHelper;
        this.m_eventPublisher = eventPublisher;
        this.m_userService = userService;
        this.m_auditService = auditService;
        this.m_favoritesService = favoritesService;
        this.m_adminService = adminService;
        this.m_siteSettingService = siteSettingService;
        this.m_publishedConnectionChangeObservers = publishedConnectionChangeObservers;
        this.m_locationService = locationService;
        this.m_featureActivationService = featureActivationService;
        this.m_publishedConnectionImplFactory = publishedConnectionImplFactory;
        this.m_publishedConnectionAndTablesImplFactory = publishedConnectionAndTablesImplFactory;
        this.m_vizportalNotificationService = vizportalNotificationService;
        this.m_crossSiteQueryHandler = crossSiteQueryHandler;
        this.m_searchServiceClient = searchServiceClient;
        this.m_publishedConnectionOwnerChangeAuditEventHelpers = publishedConnectionOwnerChangeAuditEventHelpers;
        this.m_globalSettingService = globalSettingService;
        this.m_publishedConnectionTaskSchedulingService = publishedConnectionTaskSchedulingService;
        this.m_publishedConnectionSearchService = publishedConnectionSearchService;
        this.m_extractObjectIdParser = extractObjectIdParser;
        this.m_appConfig = appConfig;
    }

    /**
     * Throws ResourceWithNameExistsException when another activated connection in the same site
     * and project already has the name. The luid comparison lets a connection re-check its own
     * name: renaming connection A to 'Sales' passes if the only activated 'Sales' in the project
     * is A itself, but fails if it belongs to B. A null lookup result means there is no conflict.
     */
    private void validateDistinctPConnName(int siteId, int destinationProjectId, String publishedConnectionName, UUID publishedConnectionLuid) {
        PublishedConnection existing =
            m_publishedConnectionDao.findActivatedByProjectIdSiteIdAndName(siteId, destinationProjectId, publishedConnectionName);
        // if existing pconn exists but with a different luid, then we have a conflicting pconn
        if (existing != null && existing.isActivated() && !publishedConnectionLuid.equals(existing.getLuid())) {
            // The message names the project by its numeric id, not by its name.
            throw new ResourceWithNameExistsException(PublishedConnectionErrorCode.PUBLISHED_CONNECTION_WITH_SAME_NAME_IN_DESTINATION_PROJECT,
                                                      "Virtual Connection '" + publishedConnectionName + "' already exists in project '" + destinationProjectId + "'.");
        }
    }

    /**
     * True only when the VirtualConnections feature is active for the site, flows are enabled on
     * the server, and either saas.enabled is false or cataloging is enabled for the site. The &&
     * chain short-circuits, so the site-settings lookup is made only when the first two checks
     * pass and saas.enabled is true.
     */
    public boolean isVirtualConnectionsEnabledForSite(IAuthenticatedUser user, int siteId) {
        // if VirtualConnections not enabled, return false
        // if Flows not enabled, return false
        // if Flows enabled and this TableauSoftare is not SaaS, return true
        // if Flows enabled, Site's SaaS cataloging enabled, return true
        return m_featureActivationService.isFeatureActive("VirtualConnections", siteId) &&
            m_adminService.isFlowsEnabledOnServer() &&
               (!m_appConfig.getBool("saas.enabled") || m_siteSettingService.isCatalogingEnabled(user, siteId));
    }

    /**
     * Deletes a connection in one transaction that rolls back on any exception. The inflight
     * revision extract ids, the table luids and ids, the active revision and a domain snapshot are
     * all read before deleteById, so each is captured while the entity is still loaded. The method
     * returns true whenever it does not throw.
     */
    @Transactional(rollbackFor = {Exception.class}, propagation = Propagation.REQUIRED)
    @Instrumented("service.publishedConnection.deletePublishedConnection")
    public boolean deletePublishedConnection(final IAuthenticatedUser actor, final UUID publishedConnectionLuid)
    {
        // Delete permission is checked first, before any lookup or side effect.
        m_permissions.checkAuthorizedToDeletePconn(actor, publishedConnectionLuid);

        // Keys are extract ids and values are revision-level object ids built from the connection
        // luid and the revision luid; the map is filled from the inflight revisions now and from
        // the active revision after the delete.
        Map<String, String> objectIdByExtractId = new HashMap<>();
        // gather extract ids for any pending extracts for those revisions and include them in the objectIdByExtractId map.
        List<Revision> inflight = m_revisionDao.listInflightRevisionsByPublishedConnectionLuid(actor.getSiteId(), publishedConnectionLuid);
        // Revisions without an extract id are skipped; when two revisions share an extract id, the
        // object id written last is kept.
        for (Revision rev : inflight) {
            if (rev.getExtractId().isPresent()) {
                String objectId = m_extractObjectIdParser.toRevisionLevelObjectId(publishedConnectionLuid, rev.getLuid());
                objectIdByExtractId.put(rev.getExtractId().get(), objectId);
            }
        }

        // Loading the entity also runs the read-permission check, and it throws the not-found
        // exception if the luid has no row in the actor's site.
        final PublishedConnection publishedConnection = getPublishedConnectionEntityByLuid(actor, publishedConnectionLuid);
        // collect table luids and ids before the pconn is deleted.
        Collection<Table> tables = publishedConnection.getTables();
        // Snapshot of table luids and ids, as sets, taken while the tables are still reachable
        // from the entity; it is published only after the delete.
        PublishedConnectionTableEventParams publishedConnectionTableEventParams =
            new PublishedConnectionTableEventParams.Builder().setSiteId(publishedConnection.getSiteId())
                    .setTableLuids(tables.stream().map(t -> t.getLuid()).collect(Collectors.toSet()))
                    .setTableIds(tables.stream().map(t -> t.getId()).collect(Collectors.toSet()))
                    .build();
        // With no active revision, the DELETE event carries null for both the revision luid and
        // the revision type, and no domain object is built for task cleanup.
        Optional<Revision> activeRevision = findActiveRevision(publishedConnection);
        Optional<UUID> activeRevisionLuid = activeRevision.flatMap(r -> Optional.of(r.getLuid()));
        // Built before the delete so that the scheduling service can still be given a full domain
        // object after the row is gone.
        Optional<IPublishedConnection> activeIPconnToDelete =
                activeRevision.isPresent() ? Optional.of(m_publishedConnectionImplFactory.build(actor, publishedConnection))
                                        : Optional.empty();

        // delete and publish delete event
        m_publishedConnectionDao.deleteById(publishedConnection.getId());
        // The DELETE event is published right after deleteById; when there is an active revision
        // it names that revision with RevisionType.ACTIVE.
        m_eventPublisher.publish(actor, publishedConnectionLuid, activeRevisionLuid.orElse(null),
                activeRevisionLuid.isPresent() ? RevisionType.ACTIVE : null, PublishedConnectionEventType.DELETE);
        // add active revision extract id, if present.
        activeRevision.ifPresent(rev -> rev.getExtractId().ifPresent(extractId -> {
            // The active revision's extract id is added after the inflight ones, so if it shares
            // an extract id with an inflight revision, the active revision's object id wins.
            String objectId = m_extractObjectIdParser.toRevisionLevelObjectId(publishedConnectionLuid, rev.getLuid());
            objectIdByExtractId.put(rev.getExtractId().get(), objectId);
        }));
        // The deletion notification is built from entity fields read before the delete and carries
        // the actor and the accumulated extract map.
        m_vizportalNotificationService.publish(Topic.PUBLISHED_CONNECTION_DELETED,
            new PublishedConnectionEventParams.Builder()
                .setPublishedConnectionLuid(publishedConnection.getLuid().toString())
                .setPublishedConnectionId(publishedConnection.getId())
                .setSiteId(publishedConnection.getSiteId())
                .setActor(actor)
                .setExtractIdByObjectId(objectIdByExtractId)
                .build());

        // A connection with no tables sends no table-deletion notice.
        if(!publishedConnectionTableEventParams.getTableLuids().isEmpty()) {
            m_vizportalNotificationService.publish(Topic.PUBLISHED_CONNECTION_TABLE_DELETED, publishedConnectionTableEventParams);
        }

        // Flush pushes the pending delete to the database inside the transaction, before the log
        // line and task cleanup, so a database error surfaces here and rolls back the whole call.
        // Scheduled-task cleanup runs only when an active revision existed.
        m_persistenceContextDao.flush();
        m_logger.info("Pconn {} deleted by user {}", publishedConnection, actor.getUserId());
        // clean up any leftover scheduled tasks which wont run but are still on the schedule
        activeIPconnToDelete.ifPresent(pconn -> m_publishedConnectionTaskSchedulingService.deleteAllTasks(actor, pconn));

        return true;
    }

    /**
     * Maps each connection found in the actor's site to its luid, with no read-permission check.
     * Collectors.toMap throws IllegalStateException if the DAO returns the same id twice.
     */
    @Instrumented("service.publishedConnection.convertPublishedConnectionIdsToLuids")
    public Map<Integer, UUID> convertPublishedConnectionIdsToLuids(IAuthenticatedUser user, Collection<Integer> ids) {
        Collection<PublishedConnection> result = getPublishedConnectionEntitiesByIds(user.getSiteId(), ids);
        return result
                .stream()
                .collect(Collectors.toMap(x -> x.getId(), x -> x.getLuid()));
    }

    /**
     * Only the service process user may call this; anyone else gets PermissionDeniedException
     * before any lookup. Permission sets are resolved from the connection together with its parent
     * project.
     */
    @Instrumented("service.publishedConnection.getPermissionSetIdsForPublishedConnection")
    public Map<PermissionSetClass, Set<Integer>> getPermissionSetIdsForPublishedConnection(IAuthenticatedUser user, int pconnId) {
        if (!user.isServiceProcessUser()) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS, "Only a service process user may access permission sets");
        }
        IPublishedConnection publishedConnection = this.getPublishedConnectionById(user, pconnId);
        IProject parentProject = m_projectService.getParentProjectForContentItem(user, publishedConnection);
        return m_permissions.getPermissionSetIds(user, parentProject, publishedConnection);
    }

    /**
     * Loads by luid in the actor's site, with the read check, logs at info and returns a new
     * domain object from the impl factory.
     */
    @Instrumented("service.publishedConnection.getPublishedConnectionByLuid")
    @Override
    public IPublishedConnection getPublishedConnectionByLuid(IAuthenticatedUser actor, UUID publishedConnectionLuid)
    {
        final PublishedConnection pconn = getPublishedConnectionEntityByLuid(actor, publishedConnectionLuid);
        m_logger.info("Pconn {} retrieved by user {}", pconn, actor.getUserId());
        return convertToDomainInterface(actor, pconn);
    }

    /**
     * Read-only transaction; noRollbackFor means that a thrown exception does not mark the
     * transaction for rollback. The result also carries the connection's tables, added by the
     * tables factory.
     */
    @Transactional(readOnly = true, noRollbackFor = Exception.class)
    @Instrumented("service.publishedConnection.getPublishedConnectionWithTables")
    public IPublishedConnectionAndTables getPublishedConnectionWithTables (IAuthenticatedUser actor, UUID pconnLuid) {
        final PublishedConnection pconn = getPublishedConnectionEntityByLuid(actor, pconnLuid);
        m_logger.info("getPublishedConnectionWithTables:: Pconn {} retrieved by user {}", pconn, actor.getUserId());
        return convertToDomainInterfaceWithTables(actor, pconn);
    }

    /**
     * Service process users and system admins look the id up with no site scope; other callers are
     * limited to their own site (see getPublishedConnectionEntityById).
     */
    @Instrumented("service.publishedConnection.getPublishedConnectionById")
    @Override
    public IPublishedConnection getPublishedConnectionById(IAuthenticatedUser actor, int publishedConnectionId)
    {
        final PublishedConnection pconn = getPublishedConnectionEntityById(actor, publishedConnectionId);
        return convertToDomainInterface(actor, pconn);
    }

    /**
     * The lookup runs inside the cross-site handler because the actor's site may differ from the
     * data's site; the read check covers every found luid before any conversion starts.
     */
    @Instrumented("service.publishedConnection.getPublishedConnectionWithTablesByIds")
    public List<IPublishedConnectionAndTables> getPublishedConnectionWithTablesByIds(IAuthenticatedUser actor, Collection<Integer> publishedConnectionIds) {
        m_logger.info("getPublishedConnectionWithTablesByIds:: Pconns of numeric ids {} are retrieved by user {}", publishedConnectionIds, actor.getUserId());

        // when a pconn luid query comes, the user's site could be different than the data site, the crossSite query handler will ensure the correct site.
        return m_crossSiteQueryHandler.makeCrossSiteQuery("This call is to find pconn with tables from ids , (single site handler does not work)",
                () -> getPublishedConnectionsEntitiesByIds(actor, publishedConnectionIds)
                        .stream()
                        .map(x -> convertToDomainInterfaceWithTables(actor, x))
                        .collect(Collectors.toList()
                        ));
    }

    /**
     * Same path as getPublishedConnectionWithTablesByIds, but it builds plain domain objects
     * without tables; for system admins the admin DAO query, which takes no site id, is used.
     */
    @Instrumented("service.publishedConnection.getPublishedConnectionByIds")
    @Override
    public List<IPublishedConnection> getPublishedConnectionByIds(IAuthenticatedUser actor, Collection<Integer> publishedConnectionIds)
    {
        m_logger.info("Pconns of numeric ids {} are retrieved by user {}", publishedConnectionIds, actor.getUserId());
        // when a pconn luid query comes, the user's site could be different than the data site, the crossSite query handler will ensure the correct site.
        return m_crossSiteQueryHandler.makeCrossSiteQuery("This call is to find pconn from ids , (single site handler does not work)",
                () -> getPublishedConnectionsEntitiesByIds(actor, publishedConnectionIds)
                        .stream()
                        .map(x -> convertToDomainInterface(actor, x))
                        .collect(Collectors.toList()
                        ));
    }

    /**
     * The input is copied into a list because the entity lookup takes a List; the result order
     * follows the DAO result, not the input.
     */
    @Instrumented("service.publishedConnection.getPublishedConnectionsByLuids")
    public Collection<IPublishedConnection> getPublishedConnectionsByLuids(IAuthenticatedUser actor, Collection<UUID> publishedConnectionLuids)
    {
        m_logger.info("Pconns of luids {} are retrieved by user {}", publishedConnectionLuids, actor.getUserId());

        return getPublishedConnectionsEntitiesByLuids(actor, new ArrayList<>(publishedConnectionLuids))
                .stream()
                .map(entity -> convertToDomainInterface(actor, entity))
                .collect(Collectors.toList());
    }

    /**
     * Delegates to the search client and hands it getFavoritePublishedConnectionIds as a callback,
     * so the client can resolve the actor's favorites itself.
     */
    @Instrumented("service.publishedConnection.getPublishedConnectionsFromContentSearch")
    public PageOfItems<IPublishedConnection> getPublishedConnectionsFromContentSearch(IAuthenticatedUser actor, FilterParams filterParams, List<SortOrderClause> sortOrderClauses, PagingParams pagingParams) {
        return m_searchServiceClient.searchPublishedConnections(
            actor,
            filterParams,
            sortOrderClauses,
            pagingParams,
            this::getFavoritePublishedConnectionIds
        );
    }

    /**
     * Needs the VERSION_MANAGEMENT action on the connection, checked after the by-id load, which
     * already enforces read. Paging is done by the base-class getContentVersions;
     * headVersionCreator tells it how to wrap the current entity as the head version.
     */
    public PageOfItems<IResourceVersion> getPublishedConnectionVersions(final IAuthenticatedUser actor, final int publishedConnectionId, final PagingParams pagingParams) {

        // 1. Check content type permission
        final PublishedConnection publishedConnectionEntity = getPublishedConnectionEntityById(actor, publishedConnectionId);
        if (!m_publishedConnectionActionsPermissionsHelper.canPerformAction(ContentAction.VERSION_MANAGEMENT,
                                                                                     actor,
                                                                                     publishedConnectionEntity)) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                                                String.format("User %s does not have version management permissions for pconn %s",
                                                                  actor.getName(), publishedConnectionEntity.getId()));
        }

        // 2. Perform list versions
        // 2.1 Constructs a Publish Resource Version from a single version (head)
        final Function<PublishedConnection, IResourceVersion> headVersionCreator =
            PublishedResourceVersion::new;
        // 3. Call common versions code
        return getContentVersions(actor, publishedConnectionId, pagingParams, headVersionCreator);
    }

    /**
     * Lists activated connections with the given filter, sort and paging, checks read permission
     * for all returned luids in one call, then converts them and keeps only searchable ones. The
     * searchable filter runs after the DAO has applied paging; the log text treats a
     * non-searchable row from listActivated as inconsistent, so each one is logged at warn and
     * dropped.
     */
    @Instrumented("service.publishedConnection.getPublishedConnections")
    @Override
    public List<IPublishedConnection> getAllSearchablePublishedConnections(IAuthenticatedUser actor, FilterParams filterParams, List<SortOrderClause> sortOrderClauses, PagingParams pagingParams)
    {
        m_logger.info("getPublishedConnections: filterParams {}, sortOrderClauses {}, pagingParams {}",
                      filterParams, sortOrderClauses, pagingParams);
        try {
            List<PublishedConnection> entities =
                m_publishedConnectionDao.listActivated(filterParams, sortOrderClauses, pagingParams);
            List<UUID> luids = entities
                .stream()
                .map(x -> x.getLuid())
                .collect(Collectors.toList());
            m_permissions.checkAuthorizedToReadPconnsWithLuids(actor, luids);
            m_logger.info("Pconns of luids {} are retrieved by user {}", luids, actor.getUserId());

            return entities
                .stream()
                .map(entity -> convertToDomainInterface(actor, entity))
                .filter(p -> {
                    if (!p.isSearchable()) {
                        m_logger.warn("Bug? isSearchable is false, inconsistent with query in listActivated.");
                    }
                    return p.isSearchable();
                })
                .collect(Collectors.toList());
        }
        catch (Exception ex) {
            throw ex;
        }
    }

    /**
     * Passes an empty sort list, so rows come in whatever order listActivated gives without sort
     * clauses, and maps each searchable connection to its luid-based URI.
     */
    @Instrumented("service.publishedConnection.getAllSearchablePublishedConnectionURIs")
    public List<String> getAllSearchablePublishedConnectionURIs(IAuthenticatedUser actor, FilterParams filterParams, PagingParams pagingParams) {
        List<SortOrderClause> sortOrderClauses = new ArrayList<SortOrderClause>();
        List<IPublishedConnection> pconns = getAllSearchablePublishedConnections(actor, filterParams, sortOrderClauses, pagingParams);
        return pconns.stream().map((pconn) -> pconn.getUriWithUuids()).collect(Collectors.toList());
    }

    /**
     * Adds tags after the read check (through the luid load) and the ADD_REMOVE_TAGS action check.
     * It then ensures site membership for the actor, publishes the UPDATE event and sends an
     * update notification. Unlike the owner, name and move paths, this notification leaves
     * affectsDerivedPermissions unset.
     */
    @Transactional(rollbackFor = {Exception.class}, propagation = Propagation.REQUIRED)
    @Instrumented("service.publishedConnection.addPublishedConnectionTags")
    public void addPublishedConnectionTags(IAuthenticatedUser actor, UUID publishedConnectionLuid, Set<String> tags)
    {
        final PublishedConnection publishedConnection = getPublishedConnectionEntityByLuid(actor, publishedConnectionLuid);

        // Only user that can edit content may add tags
        if (!m_publishedConnectionActionsPermissionsHelper.canPerformAction(ContentAction.ADD_REMOVE_TAGS, actor, publishedConnection)) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                                                "User does not have enough permissions to add tags on the virtual connection.");
        }

        // Tags are stored against the numeric connection id, not the luid.
        m_tagService.addTagsForContent(actor, publishedConnection.getId(), tags, ContentType.VIRTUALCONNECTION);

        // Ensure that there's a corresponding UserSiteMembership record.
        m_userService.ensureSiteMembership(actor);

        updateModifiedPublishedConnection(publishedConnection.getId(), actor.getSiteId());

        m_vizportalNotificationService.publish(Topic.PUBLISHED_CONNECTION_UPDATED,
            new PublishedConnectionEventParams.Builder()
                .setPublishedConnectionLuid(publishedConnection.getLuid().toString())
                .setPublishedConnectionId(publishedConnection.getId())
                .setSiteId(publishedConnection.getSiteId())
                .build());
    }

    /**
     * Resolves the luid to an id and delegates to the id overload, which loads the entity again
     * and repeats the read check.
     */
    @Transactional(rollbackFor = {Exception.class}, propagation = Propagation.REQUIRED)
    @Instrumented("service.publishedConnection.removePublishedConnectionTagsByLuid")
    public void removePublishedConnectionTags(IAuthenticatedUser actor, UUID publishedConnectionLuid, Set<String> tags) {
        final PublishedConnection publishedConnection = getPublishedConnectionEntityByLuid(actor, publishedConnectionLuid);
        removePublishedConnectionTags(actor, publishedConnection.getId(), tags);
    }

    /**
     * Mirror of addPublishedConnectionTags, with the same action check, membership step, UPDATE
     * event and notification, but it calls removeTagsForContent.
     */
    @Transactional(rollbackFor = {Exception.class}, propagation = Propagation.REQUIRED)
    @Instrumented("service.publishedConnection.removePublishedConnectionTags")
    public void removePublishedConnectionTags(IAuthenticatedUser actor, int publishedConnectionId, Set<String> tags)
    {
        final PublishedConnection publishedConnection = getPublishedConnectionEntityById(actor, publishedConnectionId);

        // Only user that can edit content may remove tags
        if (!m_publishedConnectionActionsPermissionsHelper.canPerformAction(ContentAction.ADD_REMOVE_TAGS, actor, publishedConnection)) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                                                "User does not have enough permissions to remove tags on the virtual connection.");
        }

        m_tagService.removeTagsForContent(actor, publishedConnection.getId(), tags, ContentType.VIRTUALCONNECTION);

        // Ensure that there's a corresponding UserSiteMembership record.
        m_userService.ensureSiteMembership(actor);

        updateModifiedPublishedConnection(publishedConnection.getId(), actor.getSiteId());

        m_vizportalNotificationService.publish(Topic.PUBLISHED_CONNECTION_UPDATED,
            new PublishedConnectionEventParams.Builder()
                .setPublishedConnectionLuid(publishedConnection.getLuid().toString())
                .setPublishedConnectionId(publishedConnection.getId())
                .setSiteId(publishedConnection.getSiteId())
                .build());
    }

    /**
     * Reading tags needs only read permission, which the luid load enforces.
     */
    @Instrumented("service.publishedConnection.getPublishedConnectionTags")
    public Set<String> getPublishedConnectionTags(IAuthenticatedUser actor, UUID publishedConnectionLuid)
    {
        final PublishedConnection publishedConnection = getPublishedConnectionEntityByLuid(actor, publishedConnectionLuid);
        return m_tagService.getTagsForContent(publishedConnection.getId(), ContentType.VIRTUALCONNECTION);
    }

    /**
     * Favorites are looked up by content type, so the set holds numeric connection ids.
     */
    @Instrumented("service.publishedConnection.getFavoritePublishedConnectionIds")
    public Set<Integer> getFavoritePublishedConnectionIds(IAuthenticatedUser actor) {
        return m_favoritesService.getTargetIdsByUserAndType(actor, ContentType.VIRTUALCONNECTION);
    }

    /**
     * Changes the owner inside an audit wrapper. The builder starts with the new owner id, and the
     * lambda adds the content id and the old owner id as soon as they are known, before any later
     * check can throw. Setting the current owner again returns before the feature and permission
     * checks, so that case never fails on them. The lambda returns null because the wrapper takes
     * a value-returning callback.
     */
    @Transactional(rollbackFor = {Exception.class}, propagation = Propagation.REQUIRED)
    @Instrumented("service.publishedConnection.updatePublishedConnectionOwner")
    public void updatePublishedConnectionOwner(final IAuthenticatedUser actor, final UUID publishedConnectionLuid, final int ownerId) {
        BaseOwnerChangeAuditEventDataBuilder auditEventDataBuilder = m_publishedConnectionOwnerChangeAuditEventHelpers.getOwnerChangeEventDataBuilder().withNewOwnerId(ownerId);
        AuditHistoryEventWrapper wrapper = new AuditHistoryEventWrapper(actor, auditEventDataBuilder, m_publishedConnectionOwnerChangeAuditEventHelpers);
        wrapper.audit(() -> {
            final PublishedConnection publishedConnection = getPublishedConnectionEntityByLuid(actor, publishedConnectionLuid);
            auditEventDataBuilder.withContentIds(Collections.singletonList(publishedConnection.getId()));

            final int oldOwnerId = publishedConnection.getOwnerId();
            auditEventDataBuilder.withOldOwnerId(oldOwnerId);
            if (ownerId == oldOwnerId) {
                return null;
            }

            // The feature switch is checked before the per-connection permission, so when the
            // feature is disabled the caller gets FeatureNotEnabledException even if they could
            // otherwise change the owner.
            if (!m_publishedConnectionActionsPermissionsHelper.isActionEnabled(ContentAction.CHANGE_OWNER)) {
                throw new FeatureNotEnabledException(CommonErrorCode.NONE, "Changing virtual connection owner is not enabled");
            }

            // only a user allowed to change the owner may change pconn owner
            if (!m_publishedConnectionActionsPermissionsHelper.canPerformAction(ContentAction.CHANGE_OWNER, actor, publishedConnection)) {
                throw new ChangeOwnerPermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                                                               "Calling user does not have permissions for this method.");
            }

            // An empty result becomes NotFoundException with SITE_USER_NOT_FOUND; only the first
            // element is read, since a single id was requested.
            final List<IUser> users =
                CheckedExceptionHandler.wrapUserVisibilityException(
                    () -> m_userService.getUsers(actor, Lists.newArrayList(ownerId))
                );
            if (users.isEmpty()) {
                throw new NotFoundException(CommonErrorCode.SITE_USER_NOT_FOUND, "User '" + ownerId + "' could not be found.");
            }
            final IUser newOwner = users.get(0);
            // A guest is rejected after the lookup, so an unknown id and a guest id give different
            // exceptions.
            if (newOwner.isGuest()) {
                throw new GuestCannotBeOwnerException(CommonErrorCode.NONE, "New owner cannot be guest.");
            }

            m_logger.info(String.format("Changing owner of virtual connection '%s' from '%d' to '%d'.", publishedConnectionLuid, oldOwnerId, newOwner.getId()));

            publishedConnection.setOwnerId(newOwner.getId());

            // The domain object is built from the entity after setOwnerId, so the snapshot handed
            // to observers after commit already shows the new owner.
            final IPublishedConnectionChangeMetadata changeMetadata =
                new PublishedConnectionChangeMetadata.PublishedConnectionChangeMetadataBuilder()
                    .setChangeEventType(PublishedConnectionLifeCycleEventType.Update)
                    .setPublishedConnection(convertToDomainInterface(actor, publishedConnection))
                    .setUser(actor)
                    .setSiteLuid(m_siteService.getSiteLuidOrEmptyStringForUser(actor))
                    .setChangeDateTime(new Date())
                    .setPublishedConnectionUsageEventType(ContentUsageEventType.CHANGE_OWNER)
                    .build();

            // The old owner is fetched only for the audit record, using the id captured before
            // setOwnerId.
            final IUser oldOwner =
                CheckedExceptionHandler.wrapUserVisibilityException(
                    () -> m_userService.getUserForId(actor, oldOwnerId)
                );

            m_auditService.auditSetPublishedConnectionOwner(
                actor.getUserId(),
                convertToDomainInterface(actor, publishedConnection), oldOwner, newOwner
            );

            // Observers run only after commit; the UPDATE event and a notification marked as
            // affecting derived permissions follow straight away.
            notifyObservers(changeMetadata);
            updateModifiedPublishedConnection(publishedConnection.getId(), actor.getSiteId());

            m_vizportalNotificationService.publish(Topic.PUBLISHED_CONNECTION_UPDATED,
                new PublishedConnectionEventParams.Builder()
                    .setPublishedConnectionLuid(publishedConnection.getLuid().toString())
                    .setPublishedConnectionId(publishedConnection.getId())
                    .setSiteId(publishedConnection.getSiteId())
                    .setAffectsDerivedPermissions(true)
                    .build());

            // The authorization service is told about the owner change as the site's service
            // process user rather than the actor.
            final IAuthenticatedUser serviceProcessUser = m_authService.getAuthenticatedServiceProcessUser(actor.getSiteId());
            notifyOwnerChangedForPConns(serviceProcessUser, ImmutableList.of(publishedConnection.getId()));
            return null;
        });
    }

    /**
     * Wraps the DAO result into an Optional; the result is null when the connection has no active
     * revision, and the lookup is keyed by site id and numeric id.
     */
    private Optional<Revision> findActiveRevision(final PublishedConnection pconn) {
        // the active revision of the pconn, if there is one.
        Revision active = m_revisionDao.findActiveRevisionForPublishedConnection(pconn.getSiteId(), pconn.getId());
        return Optional.ofNullable(active);
    }

    /**
     * A name equal to the current one returns before the edit-permission check; String.equals is
     * case-sensitive, so 'Sales' to 'sales' counts as a change. Otherwise the new name must be
     * free among activated connections of the parent project, and it is written to both the entity
     * and its active revision, if there is one, before the UPDATE event and notification.
     */
    @Transactional(rollbackFor = {Exception.class}, propagation = Propagation.REQUIRED)
    @Instrumented("service.publishedConnection.updatePublishedConnectionName")
    public void updatePublishedConnectionName(IAuthenticatedUser actor, UUID publishedConnectionLuid, String newName) {
        PublishedConnection pconn = getPublishedConnectionEntityByLuid(actor, publishedConnectionLuid);
        if (pconn.getName().equals(newName)) {
            return;
        }
        m_permissions.checkAuthorizedToEditPconn(actor, publishedConnectionLuid);
        IProject destinationProject = m_projectService.getParentProject(actor, ContentType.VIRTUALCONNECTION, pconn.getId());
        validateDistinctPConnName(actor.getSiteId(), destinationProject.getId(), newName, publishedConnectionLuid);

        pconn.setName(newName);
        findActiveRevision(pconn).ifPresent(r -> r.setName(newName));

        updateModifiedPublishedConnection(pconn.getId(), actor.getSiteId());
        m_vizportalNotificationService.publish(
            Topic.PUBLISHED_CONNECTION_UPDATED,
            new PublishedConnectionEventParams.Builder()
                .setPublishedConnectionLuid(publishedConnectionLuid.toString())
                .setPublishedConnectionId(pconn.getId())
                .setSiteId(pconn.getSiteId())
                .setAffectsDerivedPermissions(true)
                .build()
        );
    }

    /**
     * There is no equality shortcut: even an unchanged description passes the edit check and
     * publishes the UPDATE event and notification. The entity is loaded, with the read check,
     * before the edit check.
     */
    @Transactional(rollbackFor = {Exception.class}, propagation = Propagation.REQUIRED)
    @Instrumented("service.publishedConnection.updatePublishedConnectionDescription")
    public void updatePublishedConnectionDescription(IAuthenticatedUser actor, UUID publishedConnectionLuid, String description) {
        PublishedConnection pconn = getPublishedConnectionEntityByLuid(actor, publishedConnectionLuid);
        m_permissions.checkAuthorizedToEditPconn(actor, publishedConnectionLuid);
        pconn.setDescription(description);
        updateModifiedPublishedConnection(pconn.getId(), actor.getSiteId());
        m_vizportalNotificationService.publish(
            Topic.PUBLISHED_CONNECTION_UPDATED,
            new PublishedConnectionEventParams.Builder()
                .setPublishedConnectionLuid(publishedConnectionLuid.toString())
                .setPublishedConnectionId(pconn.getId())
                .setSiteId(pconn.getSiteId())
                .setAffectsDerivedPermissions(true)
                .build()
        );
    }

    /**
     * Returns the permissions helper's map of actions to allowed flags, after the read check.
     */
    @Instrumented("service.publishedConnection.getPublishedConnectionActions")
    public Map<ContentAction, Boolean> getPublishedConnectionActions(IAuthenticatedUser actor, UUID publishedConnectionLuid) {
        final PublishedConnection publishedConnection = getPublishedConnectionEntityByLuid(actor, publishedConnectionLuid);
        return m_publishedConnectionActionsPermissionsHelper.getActionsMap(actor, publishedConnection);
    }

    /**
     * Moves a connection to another project. The destination is first looked up as the service
     * process user, then the actor needs write on it. An activated connection also needs
     * CHANGE_PROJECT and a free name in the destination; a non-activated one skips those checks
     * and sends no move notifications.
     */
    @Transactional(rollbackFor = {Exception.class}, propagation = Propagation.REQUIRED)
    @Instrumented("service.publishedConnection.movePublishedConnection")
    public void movePublishedConnection(IAuthenticatedUser actor, UUID publishedConnectionLuid, final int destinationProjectId)
    {
        // the destination project is looked up as the service process user
        final IAuthenticatedUser serviceProcessUser = m_authService.getAuthenticatedServiceProcessUser(actor.getSiteId());
        final IProject destinationProject = m_projectService.getProject(serviceProcessUser, destinationProjectId);
        // A destination the service process user cannot find is reported as NotFoundException
        // before any permission check is made on it.
        if (destinationProject == null)
        {
            throw new NotFoundException(PublishedConnectionErrorCode.PUBLISHED_CONNECTION_DESTINATION_PROJECT_NOT_FOUND,
                                        "The project " + destinationProjectId + " could not be found.");
        }

        // check if the calling user has write permission on destination project
        if (!m_authService.userHasCapabilityForContent(actor.getUserId(),
                                                      AuthorizableType.PROJECT,
                                                      destinationProject.getId(),
                                                      Cap.write))
        {
            // The write capability is checked for the actor against the destination project id.
            throw new MoveResourceNoProjectPermissionsException(
                PublishedConnectionErrorCode.PUBLISHED_CONNECTION_MOVE_INSUFFICIENT_PERMISSIONS_ON_DESTINATION_PROJECT,
                "User " + actor.getName() + " does not have 'write' permissions for project " + destinationProject.getId());
        }

        // The connection is loaded after the destination checks, so a missing destination is
        // reported even when the luid is also unknown.
        final PublishedConnection publishedConnection = getPublishedConnectionEntityByLuid(actor, publishedConnectionLuid);

        // The current project is looked up as the service process user, not the actor.
        final IProject currentProject = m_projectService.getParentProject(serviceProcessUser, ContentType.VIRTUALCONNECTION, publishedConnection.getId());

        final Integer sourceProjectId;

        // nothing to do if the current project is the target project
        if (currentProject != null) {
            sourceProjectId = currentProject.getId();
            // sourceProjectId is an Integer; comparing it with the int destination unboxes it, so
            // == compares values. Moving to the current project returns before any further check
            // or write.
            if (sourceProjectId == destinationProjectId) {
                m_logger.debug("current pconn project is the target project - no move necessary");
                return;
            }
        } else {
            // With no current project, the source is null in the log and the audit, and
            // setProjectId adds the content to the container instead of moving it.
            sourceProjectId = null;
        }

        // an activated pconn needs the change_project action
        if (publishedConnection.isActivated() && !m_publishedConnectionActionsPermissionsHelper.canPerformAction(ContentAction.CHANGE_PROJECT, actor, publishedConnection)) {
            throw new MoveResourceNoResourcePermissionsException(
                PublishedConnectionErrorCode.PUBLISHED_CONNECTION_MOVE_INSUFFICIENT_PERMISSIONS_ON_PUBLISHED_CONNECTION,
                "User " + actor.getUserId() + " does not have 'move' permissions for pconn " + publishedConnectionLuid);
        }

        if (publishedConnection.isActivated()) {
            validateDistinctPConnName(actor.getSiteId(), destinationProjectId, publishedConnection.getName(), publishedConnectionLuid);
        }

        // The project id is written for activated and non-activated connections alike.
        setProjectId(actor, publishedConnection, currentProject == null, destinationProjectId);
        m_logger.info("Moving pconn '" + publishedConnectionLuid + "' from '" + sourceProjectId + "' to '" + destinationProjectId + "'.");
        if (publishedConnection.isActivated()) {
            notifyContentMovedToProject(actor, sourceProjectId, destinationProjectId, publishedConnection);
        }
    }

    /**
     * Side effects of moving an activated connection, in order: audit with source and destination
     * ids, permission-set cache refresh as the service process user, deferred observer
     * notification, UPDATE event, a notification marked as affecting derived permissions, and an
     * owner-change notice. Unlike the owner-change path, the change metadata names the service
     * process user, not the actor.
     */
    private void notifyContentMovedToProject(IAuthenticatedUser actor, Integer sourceProjectId, int destinationProjectId, PublishedConnection publishedConnection) {
        final IAuthenticatedUser serviceProcessUser = m_authService.getAuthenticatedServiceProcessUser(actor.getSiteId());
        // audit log
        m_auditService.auditMovePublishedConnection(actor.getUserId(), convertToDomainInterface(actor, publishedConnection), sourceProjectId, destinationProjectId);
        // update permissions
        m_authService.updatePermissionSetCache(serviceProcessUser, actor.getSiteId(), AuthorizableType.VIRTUALCONNECTION, publishedConnection.getId());
        // domain event
        IPublishedConnectionChangeMetadata changeMetadata = new PublishedConnectionChangeMetadata.PublishedConnectionChangeMetadataBuilder()
                                                                .setChangeEventType(PublishedConnectionLifeCycleEventType.Update)
                                                                .setPublishedConnection(convertToDomainInterface(actor, publishedConnection))
                                                                .setUser(serviceProcessUser)
                                                                .setSiteLuid(m_siteService.getSiteLuidOrEmptyStringForUser(actor))
                                                                .setChangeDateTime(new Date())
                                                                .setPublishedConnectionUsageEventType(ContentUsageEventType.MOVE)
                                                                .build();
        notifyObservers(changeMetadata);
        // message bus
        updateModifiedPublishedConnection(publishedConnection.getId(), actor.getSiteId());

        // vizportal notification service
        m_vizportalNotificationService.publish(
            Topic.PUBLISHED_CONNECTION_UPDATED,
            new PublishedConnectionEventParams.Builder()
                .setPublishedConnectionLuid(publishedConnection.getLuid().toString())
                .setPublishedConnectionId(publishedConnection.getId())
                .setSiteId(publishedConnection.getSiteId())
                .setAffectsDerivedPermissions(true)
                .build()
        );

        // notify of owner change
        notifyOwnerChangedForPConns(serviceProcessUser, ImmutableList.of(publishedConnection.getId()));
    }

    /**
     * A null or empty id list makes no call to the authorization service.
     */
    private void notifyOwnerChangedForPConns(IAuthenticatedUser serviceUser, List<Integer> pconnIds) {
        if (pconnIds != null && !pconnIds.isEmpty()) {
            m_authService.notifyOwnerChangedForResources(serviceUser, AuthorizableType.VIRTUALCONNECTION, pconnIds);
        }
    }

    /**
     * Writes the project id on the entity and updates the location service: a connection with no
     * project is added to the destination container, and one that already has a project is moved.
     * The true flag and "EN" passed on add are forwarded as given.
     */
    private void setProjectId(IAuthenticatedUser actor, PublishedConnection publishedConnection, boolean noProjectSet, int destinationProjectId) {
        publishedConnection.setProjectId(destinationProjectId);
        IContainerParams containerParams = ContainerParams.fromProject(destinationProjectId);
        ContentParams params = new ContentParams(publishedConnection.getId(), ContentType.VIRTUALCONNECTION);
        // Ensure we update the location table
        if (noProjectSet)
        {
            //No project yet
            m_locationService.addContentToContainer(actor, containerParams, params, true, "EN");
        }
        else
        {
            //Moving from the existing project
            m_locationService.moveContentToContainer(actor, containerParams, params);
        }
    }

    /**
     * Only ContentType.VIRTUALCONNECTION is accepted; other types throw InvalidParameterException.
     * The luid load enforces read. The container is resolved as the service process user and
     * mapped to its authorization container type, and the permission data is fetched inside the
     * cross-site handler.
     */
    @Instrumented("service.publishedConnection.getPermissionDataByLuid")
    @Transactional(rollbackFor = {Exception.class}, propagation = Propagation.REQUIRED)
    public PermissionData getPermissionDataByLuid(IAuthenticatedUser actor, ContentType contentType, UUID contentLuid, PermissionDataParams optionalParams) {

        if (contentType != ContentType.VIRTUALCONNECTION) {
            throw new InvalidParameterException(CommonErrorCode.UNEXPECTED_PARAMETER_VALUE,
                                                "Cannot handle content type :" + contentType.toString());
        }

        AuthorizableType authorizableType = AuthorizableType.VIRTUALCONNECTION;
        int authorizableId = 0;

        final IAuthenticatedUser serviceUser = m_authService.getAuthenticatedServiceProcessUser(actor.getSiteId());
        final IPublishedConnection publishedConnection = getPublishedConnectionByLuid(actor, contentLuid);
        authorizableId = publishedConnection.getId();
        final IContainer container = m_locationService.getContainerForContent(serviceUser,
                new ContentParams(publishedConnection.getId(), ContentType.VIRTUALCONNECTION));
        final ContainerType containerType = m_locationService.getAuthorizationContainerType(container.getContainerType());

        // Effectively final copies, so the lambda below can capture them.
        final AuthorizableType finalAuthorizableType = authorizableType;
        final int finalAuthorizableId = authorizableId;
        return m_crossSiteQueryHandler.makeCrossSiteQuery(
            "This call is to get permission data",
            () -> m_permissions.getPermissionDataByIds(actor, finalAuthorizableId, container.getId(), finalAuthorizableType, containerType));
    }

    /**
     * Batch form. Null luids give an empty map. Otherwise the connections are loaded, with the
     * read check on all requested luids, each container is resolved as the actor, and one call
     * fetches permission sets for every id. The result is keyed by luid string.
     */
    @Instrumented("service.publishedConnection.getPermissionDataByLuids")
    public Map<String, PermissionData> getPermissionDataByLuids(IAuthenticatedUser actor, ContentType contentType, List<UUID> contentLuids, PermissionDataParams optionalParams) {
        if (contentType != ContentType.VIRTUALCONNECTION) {
            throw new InvalidParameterException(CommonErrorCode.UNEXPECTED_PARAMETER_VALUE,
                                                "Cannot handle content type :" + contentType.toString());
        }

        if (contentLuids == null) {
            return new HashMap<>();
        }

        Map<Integer, String> idToLuidMap = new HashMap<>();
        // Raw Map from connection id to the permission-set params built for that connection and
        // its container.
        Map permissionSetsParams = new HashMap<>();

        Collection<IPublishedConnection> publishedConnections = getPublishedConnectionsByLuids(actor, contentLuids);
        for (IPublishedConnection publishedConnection : publishedConnections)
        {
            idToLuidMap.put(publishedConnection.getId(), String.valueOf(publishedConnection.getLuid()));
            IContainer container = m_locationService.getContainerForContent(actor,
                    new ContentParams(publishedConnection.getId(), ContentType.VIRTUALCONNECTION));
            ContainerType containerType = m_locationService.getAuthorizationContainerType(container.getContainerType());
            permissionSetsParams.put(
                    publishedConnection.getId(),
                    PermissionsUtils.getPermissionSetParamsForContentAndContainer(AuthorizableType.VIRTUALCONNECTION, publishedConnection.getId(), container.getId(), containerType));
        }

        Map permissionSetIds =
                m_authService.getPermissionSetsForAuthorizables(actor,
                                                                AuthorizableType.VIRTUALCONNECTION,
                                                                permissionSetsParams);

        // Built from the id-to-luid pairs and the permission set ids, with an empty map as the
        // third argument.
        Map<String, PermissionData> luidToPermissionData =
                PermissionsUtils.constructPermissionDataForContent(idToLuidMap, permissionSetIds, new HashMap<>());

        return luidToPermissionData;
    }

    /**
     * Only VIRTUALCONNECTION, matching the type checks in the other provider methods.
     */
    public List<ContentType> handledContentTypes() {
        return ImmutableList.of(ContentType.VIRTUALCONNECTION);
    }

    /**
     * Any other content type throws IllegalArgumentException.
     */
    public IContentItem getItemById(IAuthenticatedUser actor, ContentType contentType, int id) {
        if (contentType.equals(ContentType.VIRTUALCONNECTION)) {
            return getPublishedConnectionById(actor, id);
        }
        else {
            throw new IllegalArgumentException("Unrecognized content type: " + contentType);
        }
    }

    public IContentItem getByLuid(IAuthenticatedUser actor, ContentType contentType, UUID luid) {
        return getPublishedConnectionByLuid(actor, luid);
    }

    public IContentItem createContent(IAuthenticatedUser actor, String pconnName, IContentItem container, UUID luid) {
        throw new NotImplementedException("createContent method is not implemented");
    }

    /**
     * Collects into a HashSet, so input order is lost and items that are equal under the domain
     * objects' equals collapse into one.
     */
    public Collection<IContentItem> getContentItems(IAuthenticatedUser user, ContentType contentType, Collection<UUID> luids) {
        return new HashSet<IContentItem>(getPublishedConnectionsByLuids(user, luids));
    }

    public IContentItem updateContent(IAuthenticatedUser actor, UUID luid, UpdateContentParams updateContentParams) {
        throw new NotImplementedException("updateContent not implemented");
    }

    public void deleteContent(IAuthenticatedUser actor, UUID luid) {
        throw new NotImplementedException("deleteContent method is not implemented");
    }

    protected File getResourceFile(IAuthenticatedUser actor, String dataIdReducerName, boolean fullResource, String objectName) throws Exception {
        return null;
    }

    protected void replaceDataIdWithReducedDataId(Integer itemId) {}

    protected void replaceReducedDataIdWithDataId(Integer itemId) {}

    /**
     * Only the service process user may call this. An empty project list returns an empty list
     * without a DAO call; startId and maxNumIds page the id query.
     */
    @Instrumented("service.publishedConnection.getContentIdsForProjects")
    public List<Integer> getContentIdsForProjects(IAuthenticatedUser actor, Collection<Integer> projectIds, int projectSiteId, int startId, int maxNumIds) {
        m_permissions.checkIsServiceProcessUser(actor);
        if (!projectIds.isEmpty()) {
            return m_publishedConnectionDao.findIdsByProjectIds(projectIds, projectSiteId, startId, maxNumIds);
        }
        return Collections.emptyList();
    }

    /**
     * Reassigns every connection owned by oldUserId to newUserId inside an audit wrapper; the
     * builder gets both ids up front and the affected ids once they are found. Only the service
     * process user may call it. The query starts at id 0 and asks for up to Integer.MAX_VALUE ids,
     * so the whole set comes back in one call; an empty set changes nothing and sends no
     * owner-change notice.
     */
    @Transactional(rollbackFor = { Exception.class }, propagation = Propagation.REQUIRED)
    @Instrumented("service.publishedConnection.transferOwnership")
    public void transferOwnership(final IAuthenticatedUser authenticatedUser, final int oldUserId, final int newUserId) {
        BaseOwnerChangeAuditEventDataBuilder auditEventDataBuilder = m_publishedConnectionOwnerChangeAuditEventHelpers.getOwnerChangeEventDataBuilder().withOldOwnerId(oldUserId).withNewOwnerId(newUserId);
        AuditHistoryEventWrapper wrapper = new AuditHistoryEventWrapper(authenticatedUser, auditEventDataBuilder, m_publishedConnectionOwnerChangeAuditEventHelpers);
        wrapper.audit(() -> {
            // only the service process user is able to transfer pconn ownership
            if (!authenticatedUser.isServiceProcessUser()) {
                throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                        "Only a service process user can transfer pconn ownership");
            }

            // Get a list of pconn Ids
            final List<Integer> pconnIds =
                    m_publishedConnectionDao.findIdsOwnedByUserIds(Ints.asList(oldUserId), 0, Integer.MAX_VALUE);
            auditEventDataBuilder.withContentIds(pconnIds);

            for (int pconnId : pconnIds) {
                // Each connection is loaded by id without site scope and its owner is set
                // directly; no UPDATE event or notification is published per connection here.
                final PublishedConnection pconn = m_publishedConnectionDao.findById(pconnId);
                pconn.setOwnerId(newUserId);
            }
            notifyOwnerChangedForPConns(authenticatedUser, pconnIds);
            return null;
        });
    }

    /**
     * System admins, service process users and site admins may call this; anyone else gets
     * PermissionDeniedException. The first two must name an existing user, or they get
     * NotFoundException, while a site admin who names a user not returned for the site simply gets
     * false. The ownership query starts at -1 and asks for at most one id, which is enough to tell
     * whether any exists.
     */
    @Instrumented("service.publishedConnection.isUserOwner")
    public boolean isUserOwner(IAuthenticatedUser actor, int userId) {
        if (!(actor.isSystemAdmin() || actor.isServiceProcessUser() || actor.isSiteAdmin())) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                                                "Calling user does not have permissions for this method.");
        }
        if (actor.isSystemAdmin() || actor.isServiceProcessUser()) {
            // verifies user exists on the site
            final IUser user =
                CheckedExceptionHandler.wrapUserVisibilityException(
                    () -> m_userService.getUserForId(actor, userId)
                );

            // user does not exist on this site
            if (user == null) {
                throw new NotFoundException(CommonErrorCode.SITE_USER_NOT_FOUND,
                                            String.format("User not found, id = %d", userId));
            }
        } else {
            // verifies user exists in the site
            final List<IUser> users =
                CheckedExceptionHandler.wrapUserVisibilityException(
                    () -> m_userService.getUsers(actor, Lists.newArrayList(userId))
                );
            // user does not exist on this site
            if (users.isEmpty()) {
                return false;
            }
        }

        // filter publishedConnections owned by this userId,
        // if non-empty, the user owns some
        final List<Integer> foundPConnIdsOwnedByUserId = m_publishedConnectionDao.findIdsOwnedByUserIds(
                Lists.newArrayList(userId),
                -1, // startId, value of -1 starts from top
                1 // maxNumIds, we are only interested in if anything exists, so limiting this value
        );

        return !foundPConnIdsOwnedByUserId.isEmpty();
    }

    @Instrumented("service.publishedConnection.getTotalPublishedConnectionCount")
    @Override
    public int getCountOfSearchablePublishedConnections(final IAuthenticatedUser actor) {
        // Counts activated connections across all sites; only the service process user may call
        // it.
        m_permissions.checkIsServiceProcessUser(actor);

        int sharedPublishedConnectionCount = m_publishedConnectionDao.getAllActivatedCount();

        return sharedPublishedConnectionCount;
    }

    @Instrumented("service.publishedConnection.getPublishedConnectionCount")
    public int getCountOfSearchablePublishedConnections(final IAuthenticatedUser actor, final int siteId) {
        // Same count limited to one site, again for the service process user only.
        m_permissions.checkIsServiceProcessUser(actor);
        int publishedConnectionCount = m_publishedConnectionDao.getActivatedCount(siteId);
        return publishedConnectionCount;
    }

    @Instrumented("service.publishedConnection.getCountOfPublishedConnectionsWithExtract")
    public int getCountOfPublishedConnectionsWithExtract(final IAuthenticatedUser actor, final int siteId) {
        // Requires the actor to be an admin of the given site.
        m_permissions.checkIsAdminOfSite(actor, siteId);
        return m_publishedConnectionDao.getCountWithExtract(siteId);
    }

    protected ContentType getContentType() {
        // TODO - Should this just return ContentType.VIRTUALCONNECTION
        return null;
    }

    protected CommonErrorCode getContentNotFoundError() {
        // TODO - Should this just return ContentNotFoundError?
        return null;
    }

    protected IErrorCode getVersioningFeatureNotEnabledError() {
        // TODO - Should this just return VersioningFeatureNotEnabledExpception?
        return null;
    }

    protected String getPrettyContentName() {
        // TODO - Should this just return "Published Connections"
        return null;
    }

    /**
     * Site-scoped luid lookup. A NoResultException and a null result both become
     * PublishedConnectionNotFoundException carrying the luid. Existence is checked before read
     * permission, so an unknown luid is reported as not found to any caller.
     */
    private PublishedConnection getPublishedConnectionEntityByLuid(IAuthenticatedUser actor, UUID luid) {
        PublishedConnection publishedConnection = null;
        try {
            publishedConnection = (PublishedConnection) m_publishedConnectionDao.findByLuid(actor.getSiteId(), luid.toString());
        } catch(NoResultException e) {
            // not found is handled below
        }

        if (publishedConnection == null) {
            throw new PublishedConnectionNotFoundException(luid.toString());
        }

        m_permissions.checkAuthorizedToReadPconn(actor, luid);

        return publishedConnection;
    }

    /**
     * Service process users and system admins use findById, with no site id, inside the cross-site
     * handler; other callers are limited to their own site. The read check uses the loaded
     * entity's luid.
     */
    private PublishedConnection getPublishedConnectionEntityById(IAuthenticatedUser actor, int publishedConnectionId) {
        PublishedConnection publishedConnection = null;
        try {
            if (actor.isServiceProcessUser() || actor.isSystemAdmin()) {
                publishedConnection = m_crossSiteQueryHandler.makeCrossSiteQuery("This call is to find pconn by id for service process user that may be siteless",
                        () -> (PublishedConnection)m_publishedConnectionDao.findById(publishedConnectionId) );
            } else {
                publishedConnection = (PublishedConnection) m_publishedConnectionDao.findBySiteIdAndId(actor.getSiteId(), publishedConnectionId);
            }
        } catch(NoResultException e) {
            // not found is handled below
        }

        if (publishedConnection == null) {
            throw new PublishedConnectionNotFoundException(Integer.toString(publishedConnectionId));
        }

        m_permissions.checkAuthorizedToReadPconn(actor, publishedConnection.getLuid());

        return publishedConnection;
    }

    /**
     * System admins use findByIdsForAdmin, which takes no site id; others use the site-scoped
     * query. Only a null result counts as not found, and the read check runs over the luids of the
     * entities actually found.
     */
    private Collection<PublishedConnection> getPublishedConnectionsEntitiesByIds(IAuthenticatedUser actor, Collection<Integer> publishedConnectionIds) {
        Collection<PublishedConnection> publishedConnections = null;
        try {
            if(actor.isSystemAdmin()) {
                publishedConnections = m_publishedConnectionDao.findByIdsForAdmin(publishedConnectionIds);
            } else {
                publishedConnections = m_publishedConnectionDao.findByIds(actor.getSiteId(), publishedConnectionIds);
            }
        } catch(NoResultException e) {
            // not found is handled below
        }

        if (publishedConnections == null) {
            throw new PublishedConnectionNotFoundException(publishedConnectionIds.toString());
        }

        List<UUID> luids = publishedConnections.stream()
            .map(PublishedConnection::getLuid)
            .collect(Collectors.toCollection(LinkedList::new));
        m_permissions.checkAuthorizedToReadPconnsWithLuids(actor, luids);

        return publishedConnections;
    }

    /**
     * The read check is given the requested luids, not the luids of the entities found.
     */
    private Collection<PublishedConnection> getPublishedConnectionsEntitiesByLuids(IAuthenticatedUser actor, List<UUID> publishedConnectionLuids) {
        Collection<PublishedConnection> publishedConnections = null;
        try {
            publishedConnections = m_publishedConnectionDao.findByLuids(actor.getSiteId(), publishedConnectionLuids);
        } catch(NoResultException e) {
            // not found is handled below
        }

        if (publishedConnections == null) {
            throw new PublishedConnectionNotFoundException(publishedConnectionLuids.toString());
        }

        m_permissions.checkAuthorizedToReadPconnsWithLuids(actor, publishedConnectionLuids);

        return publishedConnections;
    }

    // Does not do permissions check
    private Collection<PublishedConnection> getPublishedConnectionEntitiesByIds(int siteId, Collection<Integer> publishedConnectionIds) {
        // Takes a site id instead of a user, so no permission check can be made here;
        // convertPublishedConnectionIdsToLuids relies on it.
        Collection<PublishedConnection> publishedConnections = null;
        try {
            publishedConnections = m_publishedConnectionDao.findByIds(siteId, publishedConnectionIds);
        } catch(NoResultException e) {
            // not found is handled below
        }

        if (publishedConnections == null) {
            throw new PublishedConnectionNotFoundException(publishedConnectionIds.toString());
        }

        return publishedConnections;
    }

    /**
     * Each call builds a new domain object from the entity for the given actor.
     */
    private PublishedConnectionImpl convertToDomainInterface(IAuthenticatedUser actor, PublishedConnection publishedConnection) {
        return m_publishedConnectionImplFactory.build(actor, publishedConnection);
    }

    /**
     * Builds the plain domain object first, then wraps it with table data through the second
     * factory.
     */
    private PublishedConnectionAndTablesImpl convertToDomainInterfaceWithTables(IAuthenticatedUser actor, PublishedConnection publishedConnection) {
        PublishedConnectionImpl publishedConnectionImpl =  m_publishedConnectionImplFactory.build(actor, publishedConnection);

        return m_publishedConnectionAndTablesImplFactory.build(actor, publishedConnectionImpl);
    }

    private void notifyObservers(final IPublishedConnectionChangeMetadata changeMetadata) {
        TransactionSynchronizationManager.registerSynchronization(new TransactionSynchronization() {
            @Override
            public void afterCommit() {
                m_publishedConnectionChangeObservers.notifyObservers(changeMetadata);
            }
        });
    }

    /**
     * A null user or null actions fail with NullPointerException from Preconditions. A missing
     * connection returns false; otherwise the result is true only if every action passes, so an
     * empty action collection returns true. The lookup is findById without a site, and no read
     * check runs first.
     */
    public boolean canPerformAction(final IAuthenticatedUser user,
                                    final Collection<ContentAction> actions,
                                    final int publishedConnectionId) {
        Preconditions.checkNotNull(user);
        Preconditions.checkNotNull(actions);
        PublishedConnection publishedConnection = m_publishedConnectionDao.findById(publishedConnectionId);
        // Do exist-check in DAO layer rather than checking permissions.
        // That way we return false even if the user is an admin
        if (publishedConnection == null) {
            return false;
        }
        for (ContentAction ca : actions) {
            if (!m_publishedConnectionActionsPermissionsHelper.canPerformAction(ca, user, publishedConnection)) {
                return false;
            }
        }
        return true;
    }

    public PageOfItems<ITask> getExtractTasksForPublishedConnection(IAuthenticatedUser user, Integer pconnId, FilterParams filterParams, List<SortOrderClause> sortOrderClauses, PagingParams pagingParams) {
        // Loads by id, with the read check, then lists extract tasks as the service process user
        // obtained through the no-argument form.
        final PublishedConnection publishedConnection = getPublishedConnectionEntityById(user, pconnId);
        return m_publishedConnectionTaskSchedulingService.getExtractTasks(
            m_authorizationService.getAuthenticatedServiceProcessUser(),
            publishedConnection.getId(),
            filterParams, sortOrderClauses, pagingParams);
    }

    public Map<String, Integer> getTagToPublishedConnectionCountMap(IAuthenticatedUser actor, FilterParams filterParams) {
        // Delegates tag counting for the filter to the search service.
        return m_publishedConnectionSearchService.getTagToPublishedConnectionCountMap(actor, filterParams);
    }

    public PageOfItems<FacetResult> getPublishedConnectionOwnerNamesWithCounts(
            IAuthenticatedUser actor,
            FilterParams filterParams,
            List<SortOrderClause> sortOrderClauses,
            PagingParams pagingParams) {
        // Delegates owner facet counts, with filter, sort and paging, to the search service.
        return m_publishedConnectionSearchService.getPublishedConnectionOwnerNamesWithCounts(
                actor,
                filterParams,
                sortOrderClauses,
                pagingParams
        );
    }

    public boolean isExtractOperationAllowed(IAuthenticatedUser user, int pconnId, ITask.TaskType ttype) {
        // assertExtractOperationAllowedForUser runs first, with the ALLOW_SCHEDULING global
        // setting and true. The method returns true only when the active revision has extracts
        // enabled and the task type is ExtractServiceFullRefreshExtractTask; no active revision
        // counts as not enabled, and every other task type returns false.
        final PublishedConnection publishedConnection = getPublishedConnectionEntityById(user, pconnId);
        assertExtractOperationAllowedForUser(user, publishedConnection, m_globalSettingService.getBoolean(GlobalSetting.Setting.ALLOW_SCHEDULING), true);
        Optional<Revision> activeRevisionEntity = findActiveRevision(publishedConnection);
        final boolean extractEnabled = activeRevisionEntity.map(Revision::isExtractEnabled).orElse(false);
        if(extractEnabled) {
            switch (ttype) {
                case ExtractServiceFullRefreshExtractTask:
                    return true;
            }
        }
        return false;
    }

    /**
     * Returns a map from id to domain object for the given ids, with no site scope and no
     * permission check; each object is built for the service process user. Collectors.toMap throws
     * IllegalStateException if the DAO returns the same id twice.
     */
    public Map<Integer, IContentItem> findByIds(Collection<Integer> ids) {
        return m_publishedConnectionDao
          .findByIds(ids)
          .stream()
          .map(this::publishedConnectionToPublishedConnectionImpl)
          .collect(Collectors.toMap(PublishedConnectionImpl::getId, Function.identity()));
    }

    private PublishedConnectionImpl publishedConnectionToPublishedConnectionImpl(final PublishedConnection pconn) {
        // Obtains the service process user anew for each entity converted.
        final IAuthenticatedUser user = m_authorizationService.getAuthenticatedServiceProcessUser();
        return m_publishedConnectionImplFactory.build(user, pconn);
    }

    /**
     * Publishes an update event for the pconn and its active revision, if any.
     */
    @Override
    public void updateModifiedPublishedConnection(int publishedConnectionId, int siteId) {
        // Reloads the entity as the site's service process user, so the lookup takes the findById
        // path and the read check runs for that user whatever the original caller was. Without an
        // active revision the event carries a null revision luid and a null revision type.
        IAuthenticatedUser actor = m_authorizationService.getAuthenticatedServiceProcessUser(siteId);
        PublishedConnection publishedConnection = getPublishedConnectionEntityById(actor, publishedConnectionId);
        Optional<Revision> activeRevision = findActiveRevision(publishedConnection);
        Optional<UUID> activeRevisionLuid = activeRevision.flatMap(r -> Optional.of(r.getLuid()));
        m_eventPublisher.publish(actor, publishedConnection.getLuid(), activeRevisionLuid.orElse(null),
                activeRevisionLuid.isPresent() ? RevisionType.ACTIVE : null, PublishedConnectionEventType.UPDATE);
    }
}
