/*
 * Manages the lifecycle of published-connection revisions: creating a connection with its first
 * inflight revision, cloning the active revision into a new inflight one, editing inflight
 * revisions (name, policy, connection attributes, tables, columns, metadata sync), activating them
 * and deleting them. Nearly every public operation first loads the revision within the actor's
 * site and runs a read or edit permission check. It then changes the entity, merges or persists it
 * through the DAOs, flushes, refreshes and publishes message-bus or notification events. Edit
 * paths require an INFLIGHT revision, and changes to attributes, table sources or columns can mark
 * table extracts invalid.
 */
package com.elverel.domain.content.publishedconnections;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.elverel.core.basedao.IPersistenceContextDao;
import com.elverel.core.entity.BaseEntity;
import com.elverel.domain.authorization.AuthorizableType;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.projects.IProject;
import com.elverel.domain.content.projects.IProjectService;
import com.elverel.domain.content.publishedconnections.crypto.EncryptedAttributeCodec;
import com.elverel.domain.content.publishedconnections.dao.IPublishedConnectionDao;
import com.elverel.domain.content.publishedconnections.dao.IPublishedConnectionRevisionDao;
import com.elverel.domain.content.publishedconnections.entity.PublishedConnection;
import com.elverel.domain.content.publishedconnections.entity.Revision;
import com.elverel.domain.content.publishedconnections.entity.RevisionTable;
import com.elverel.domain.content.publishedconnections.entity.RevisionType;
import com.elverel.domain.content.publishedconnections.entity.Table;
import com.elverel.domain.content.publishedconnections.entity.doc.ColumnRevisableProperties;
import com.elverel.domain.content.publishedconnections.entity.doc.ColumnSystemProperties;
import com.elverel.domain.content.publishedconnections.entity.doc.ITablePhysicalSource;
import com.elverel.domain.content.publishedconnections.entity.doc.RevisionTableColumn;
import com.elverel.domain.content.publishedconnections.entity.doc.TableCustomSql;
import com.elverel.domain.content.publishedconnections.entity.doc.TablePhysicalIdentifier;
import com.elverel.domain.content.publishedconnections.entity.metadata.ColumnMetadata;
import com.elverel.domain.content.publishedconnections.entity.metadata.ColumnSyncStatus;
import com.elverel.domain.content.publishedconnections.entity.metadata.DataType;
import com.elverel.domain.content.publishedconnections.exceptions.PublishedConnectionRevisionNotFoundException;
import com.elverel.domain.content.publishedconnections.exceptions.WrongPublishedConnectionRevisionType;
import com.elverel.domain.content.publishedconnections.exceptions.errorcodes.PublishedConnectionErrorCode;
import com.elverel.domain.content.publishedconnections.interfaceadapters.PublishedConnectionRevisionImpl;
import com.elverel.domain.content.publishedconnections.interfaceadapters.PublishedConnectionRevisionTableColumnImpl;
import com.elverel.domain.content.publishedconnections.messagebus.PublishedConnectionEventType;
import com.elverel.domain.content.publishedconnections.messagebus.PublishedConnectionMessageBusPublisher;
import com.elverel.domain.content.publishedconnections.observers.PublishedConnectionEventParams;
import com.elverel.domain.content.publishedconnections.observers.PublishedConnectionTableEventParams;
import com.elverel.domain.content.publishedconnections.permissions.PermissionsEvaluator;
import com.elverel.domain.content.publishedconnections.transitions.ActiveToHistoricalTransitionMaker;
import com.elverel.domain.content.publishedconnections.transitions.CloneActiveToInflightTransitionMaker;
import com.elverel.domain.content.publishedconnections.transitions.InflightToActiveTransitionMaker;
import com.elverel.domain.content.util.ContentHelper;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.ResourceWithNameExistsException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.observation.IVizportalNotificationService;
import com.elverel.domain.observation.Topic;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.auth.EncryptedAttribute;
import com.elverel.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.persistence.NoResultException;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Spring service bean whose collaborators are all constructor-injected into final fields, so the
 * service itself keeps no per-request state between calls.
 */
@Service
public class PublishedConnectionRevisionService implements IPublishedConnectionRevisionService {

    /**
     * Logger keyed by the runtime class, so a subclass logs under its own name.
     */
    private final Logger m_logger =
            LoggerFactory.getLogger(this.getClass());

    /**
     * Used here only to flush pending changes, so that the refresh calls after each flush reload
     * rows the database has already written.
     */
    private final IPersistenceContextDao m_persistenceContextDao;
    private final IPublishedConnectionDao m_pconnDao;
    private final IPublishedConnectionRevisionDao m_revisionDao;
    private final ActiveToHistoricalTransitionMaker m_activeToHistoricalTransitionMaker;
    private final CloneActiveToInflightTransitionMaker m_cloneActiveToInflightTransitionMaker;
    private final InflightToActiveTransitionMaker m_inflightToActiveTransitionMaker;
    /**
     * Encrypts secured connection attributes when they are set and decrypts them again for
     * service-process callers in getRevisionSecuredAttributes.
     */
    private final EncryptedAttributeCodec m_encryptedAttributeCodec;
    /**
     * Central permission checks for reading, editing and creating connections, plus the
     * service-process-user check.
     */
    private final PermissionsEvaluator m_permissions;
    private final PublishedConnectionMessageBusPublisher m_messageBusPublisher;
    private final IAuthorizationService m_authorizationService;
    private final IProjectService m_projectService;
    private final IVizportalNotificationService m_vizportalNotificationService;
    /**
     * Called only during activation, to update extract tasks when checkIfNeedUpdateExtractTasks
     * reports that the table set or name changed.
     */
    private final IPublishedConnectionTaskSchedulingService m_publishedConnectionTaskSchedulingService;
    /**
     * Supplies the set of supported database classes and column metadata for revision tables, both
     * with and without the db-sync variant.
     */
    private final MetadataFetcher m_metadataFetcher;

    public PublishedConnectionRevisionService(final IPersistenceContextDao persistenceContextDao,
                                              final IPublishedConnectionDao publishedConnectionDao,
                                              final IPublishedConnectionRevisionDao publishedConnectionRevisionDao,
                                              final ActiveToHistoricalTransitionMaker activeToHistoricalTransitionMaker,
                                              final CloneActiveToInflightTransitionMaker cloneActiveToInflightTransitionMaker,
                                              final InflightToActiveTransitionMaker inflightToActiveTransitionMaker,
                                              final EncryptedAttributeCodec encryptedAttributeCodec,
                                              final PermissionsEvaluator permissions,
                                              final PublishedConnectionMessageBusPublisher messageBusPublisher,
                                              final IAuthorizationService authorizationService,
                                              final IProjectService projectService,
                                              final IVizportalNotificationService vizportalNotificationService,
                                              final IPublishedConnectionTaskSchedulingService publishedConnectionTaskSchedulingService,
                                              final MetadataFetcher metadataFetcher) {
        m_persistenceContextDao = persistenceContextDao;
        m_pconnDao = publishedConnectionDao;
        m_revisionDao = publishedConnectionRevisionDao;
        m_activeToHistoricalTransitionMaker = activeToHistoricalTransitionMaker;
        m_cloneActiveToInflightTransitionMaker = cloneActiveToInflightTransitionMaker;
        m_inflightToActiveTransitionMaker = inflightToActiveTransitionMaker;
        m_encryptedAttributeCodec = encryptedAttributeCodec;
        m_permissions = permissions;
        m_messageBusPublisher = messageBusPublisher;
        m_authorizationService = authorizationService;
        m_projectService = projectService;
        m_vizportalNotificationService = vizportalNotificationService;
        m_publishedConnectionTaskSchedulingService = publishedConnectionTaskSchedulingService;
        m_metadataFetcher = metadataFetcher;
    }

    /**
     * Reuses the full edit check (lookup, INFLIGHT type check, read and owner rules) and turns its
     * two expected failure types into false. Any other exception, including the not-found
     * exception thrown by the lookup, is not in the catch list and propagates to the caller.
     */
    @Instrumented("service.publishedConnectionRevision.canEditRevision")
    @Override
    public boolean canEditRevision(final IAuthenticatedUser actor, final UUID revisionLuid) {
        try {
            getAndCheckEditPermissionOnRevision(actor, revisionLuid);
            return true;
        } catch (final PermissionDeniedException | WrongPublishedConnectionRevisionType e) {
            // The denial is logged at info level so the reason behind a false result can still be
            // traced.
            m_logger.info("canEditRevision: not allowed because: " + e.getMessage());
            return false;
        }
    }

    /**
     * Get a published connection revision.
     *
     * @param actor
     *        the user requesting revision.
     * @param revisionLuid
     *        the revision LUID.
     * @return the revision if it was found and the actor is
     *         authorized to view it.
     * @throws com.elverel.domain.content.publishedconnections.exceptions.PublishedConnectionRevisionNotFoundException
     *         if the revision was not found.
     * @throws com.elverel.domain.exceptions.PermissionDeniedException
     *         if the actor is not allowed to view the revision.
     */
    @Override
    @Transactional(readOnly = true, noRollbackFor = Exception.class)
    @Instrumented("service.publishedConnection.getPublishedConnectionByRevisionLuid")
    public IPublishedConnectionRevision getRevisionByLuid(final IAuthenticatedUser actor, final UUID revisionLuid) {
        // Access the tables while the revision's session is still open, before converting it
        final Revision revision = getAndCheckReadPermissionOnRevision(actor, revisionLuid);
        revision.getTables();
        return new PublishedConnectionRevisionImpl(revision);
    }

    /**
     * Get a published connection revision.
     *
     * @param actor
     * @param id
     *        the revision's id
     * @return the revision if it was found and the actor is authorized to view it.
     * @throws PublishedConnectionRevisionNotFoundException
     *         if the revision was not found.
     * @throws PermissionDeniedException
     *         if the actor is not allowed to view the revision.
     */
    @Override
    public IPublishedConnectionRevision getRevisionById(final IAuthenticatedUser actor, final int id) {
        // Access the tables while the revision's session is still open, before converting it
        final Revision revision = getAndCheckReadPermissionOnRevision(actor, id);
        revision.getTables();
        return new PublishedConnectionRevisionImpl(revision);
    }

    /**
     * Get an inflight revision ID that belongs to the actor.
     * If multiple inflight revisions exist for this actor and this
     * published connection, returns the one with the most recent
     * update time.
     *
     * @param actor
     *        the user who owns the returned inflight revision.
     * @param pconnLuid
     *        the published connection's unique ID.
     * @return the LUID of the actor's latest inflight revision for the
     *         given pconn, if it exists; otherwise returns the empty-Optional.
     */
    @Transactional(readOnly = true, noRollbackFor = Exception.class)
    @Instrumented("service.publishedConnectionRevision.getPublishedConnectionByRevisionLuid")
    @Override
    public Optional<UUID> getInflightRevisionLuidOwnedByActor(final IAuthenticatedUser actor, final UUID pconnLuid) {
        // The DAO narrows the list to the actor's site, the given connection and revisions owned
        // by the actor's user id.
        final List<Revision> revisions =
                m_revisionDao.listInflightRevisionsByPublishedConnectionLuidForUser(actor.getSiteId(), pconnLuid, actor.getUserId());

        if (revisions.isEmpty()) {
            return Optional.empty();
        }

        // Sorts newest first by update time so index 0 is the latest; e.g. revisions updated at
        // 10:00 and 11:00 end up with the 11:00 one first. The sort works in place, so this relies
        // on the DAO returning a modifiable list.
        revisions.sort(Comparator.comparing(BaseEntity::getUpdatedAt).reversed());
        final UUID revisionLuid = revisions.get(0).getLuid();
        return Optional.of(revisionLuid);
    }

    /**
     * Get the currently published connection revision for the specified pconn
     * LUID.
     *
     * This performs a permissions check, see
     * {@link PermissionsEvaluator#checkAuthorizedToReadPconn}.
     *
     * @param actor
     * @param pconnLuid
     *        the publushed connection's LUID.
     * @return the current Revision if there is one.
     */
    @Transactional(readOnly = true, noRollbackFor = Exception.class)
    @Override
    public Optional<IPublishedConnectionRevision> getPublishedConnectionActiveRevision(
            final IAuthenticatedUser actor,
            final UUID pconnLuid
    ) {
        // The read check runs before the lookup, so it applies whether or not an active revision
        // exists.
        m_permissions.checkAuthorizedToReadPconn(actor, pconnLuid);
        // The DAO returns null when the connection has no active revision, which maps to an empty
        // Optional rather than an exception.
        final Revision activeRevision = m_revisionDao.findActiveRevisionForPublishedConnection(actor.getSiteId(), pconnLuid);
        if (activeRevision == null) {
            return Optional.empty();
        }
        return Optional.of(new PublishedConnectionRevisionImpl(activeRevision));
    }

    @Transactional(
            rollbackFor = Exception.class,
            propagation = Propagation.REQUIRED
    )
    @Override
    @Instrumented("service.publishedConnectionRevision.createNewPublishedConnectionWithInflightRevision")
    public IPublishedConnectionRevision createNewPublishedConnectionWithInflightRevision(final IAuthenticatedUser actor, final CreatePublishedConnectionRevisionParams params) {
        // Creation rights are checked for the VIRTUALCONNECTION content type before any entity is
        // built, so a refused caller leaves nothing behind.
        m_permissions.checkAuthorizedToCreatePconn(actor, ContentType.VIRTUALCONNECTION);

        // create a pconn
        final PublishedConnection pconn = new PublishedConnection("", actor.getUserId(), actor.getSiteId());
        // A caller-supplied LUID overrides the entity's own; without one the LUID the entity
        // already has is kept. The connection starts with an empty name and only gets a real one
        // if the params carry a name.
        params.getPconnLuid().ifPresent(pconn::setLuid);

        // create an inflight revision
        final Revision inflightRevision = new Revision(actor.getUserId(),
                actor.getSiteId(),
                RevisionType.INFLIGHT);

        // The revision is linked to its new connection before attributes and tables are set, so
        // later steps see a fully wired revision.
        inflightRevision.setPublishedConnection(pconn);

        // The same name is written to both the revision and the connection so they agree at
        // creation; with no name both keep their defaults.
        params.getName().ifPresent(name -> {
            inflightRevision.setName(name);
            pconn.setName(name);
        });
        // Absent optionals leave the revision's defaults untouched; only supplied values are
        // applied.
        params.getExtractEnabled().ifPresent(inflightRevision::setExtractEnabled);
        params.getPolicyLuid().ifPresent(inflightRevision::setPolicyLuid);

        // In case of update of connection attributes, first check if connection is properly supported.
        // If this update is associated to connection class which requires schema in the parameters, add it to the parameters passed if relevant
        final Collection<ConnectionAttributeParams> attrs = computeConnectionAttributes(params);
        // computeConnectionAttributes returns null when the params carry no attributes, and the
        // setter then returns early, leaving the new revision without connection attributes.
        setConnectionAttributesFromParams(actor, inflightRevision, attrs);

        // A null table list leaves the new revision with no tables; otherwise every table in the
        // params is created with the given or a random LUID.
        reconcileRevisionTablesWithParams(inflightRevision, params.getTableParams());

        // The connection is persisted first, then the revision that refers to it, within the same
        // transaction.
        m_pconnDao.persist(pconn);
        m_revisionDao.persist(inflightRevision);

        // Flushing before refresh writes both rows so the refreshed entities, and the adapter
        // built from the revision, carry database-generated values such as ids.
        m_persistenceContextDao.flush();
        m_pconnDao.refresh(pconn);
        m_revisionDao.refresh(inflightRevision);

        // lastly, return the new inflight revision
        m_logger.info("Created new pconn: {} with revision: {}", pconn, inflightRevision);
        return new PublishedConnectionRevisionImpl(inflightRevision);
    }

    @Transactional(
            rollbackFor = Exception.class,
            propagation = Propagation.REQUIRED
    )
    @Instrumented("service.publishedConnectionRevision.cloneToInflightRevision")
    @Override
    public IPublishedConnectionRevision cloneToInflightRevision(final IAuthenticatedUser actor, final UUID pconnLuid) {
        // Edit rights on the connection are required before its active revision is cloned.
        m_permissions.checkAuthorizedToEditPconn(actor, pconnLuid);

        // Looks the connection up by site and LUID string; the active revision is then found
        // through the connection's numeric id.
        final PublishedConnection pconn = m_pconnDao.findByLuid(actor.getSiteId(), pconnLuid.toString());
        final Revision activeRevision = getActiveRevision(pconn);

        // The transition maker builds the new inflight revision, owned by the actor's user id,
        // from the active one.
        final Revision inflightRevision =
                m_cloneActiveToInflightTransitionMaker.execute(actor.getUserId(), activeRevision);

        // The active revision is merged as well, so whatever state the transition left on it is
        // written in the same transaction as the new inflight row.
        m_revisionDao.merge(activeRevision);
        m_revisionDao.persist(inflightRevision);
        // Flush then refresh both revisions so the returned adapter reflects stored values.
        m_persistenceContextDao.flush();
        m_revisionDao.refresh(inflightRevision);
        m_revisionDao.refresh(activeRevision);

        // lastly, return the new inflight revision
        m_logger.info("Cloned active revision {} to inflight revision {} (pconn {})",
                activeRevision.getLuid(),
                inflightRevision.getLuid(),
                pconn.getLuid());
        return new PublishedConnectionRevisionImpl(inflightRevision);
    }

    /**
     * Update an inflight revision.
     *
     * @return the same revision as a new object.
     * @throws com.elverel.domain.exceptions.PermissionDeniedException
     *         if the user does not have permission to edit the inflight revision.
     * @throws com.elverel.domain.content.publishedconnections.exceptions.WrongPublishedConnectionRevisionType
     *         if the revision is not an inflight revision.
     */
    @Transactional(
            rollbackFor = Exception.class,
            propagation = Propagation.REQUIRED
    )
    @Instrumented("service.publishedConnectionRevision.updateInflightRevision")
    @Override
    public IPublishedConnectionRevision updateInflightRevision(
            final IAuthenticatedUser actor,
            final String requestChangeId,
            final UUID revisionLuid,
            final UpdatePublishedConnectionRevisionParams params
    ) {
        // Loads the revision, enforces that it is INFLIGHT and applies the read, editor and owner
        // rules before anything is changed.
        final Revision inflightRevision = getAndCheckEditPermissionOnRevision(actor, revisionLuid);
        // The connection LUID is captured up front for the UPDATE event published at the end.
        final UUID pconnLuid = inflightRevision.getPublishedConnection().getLuid();

        // The stored change id is compared with the one from the request before any field is
        // modified.
        ChangeIds.verifyChangeIdsMatch(inflightRevision.getChangeId(), requestChangeId);

        // Each optional field follows partial-update rules: an absent value keeps the current one.
        params.getName().ifPresent(inflightRevision::setName);

        params.getExtractEnabled().ifPresent(inflightRevision::setExtractEnabled);

        // The explicit clear flag wins over a supplied policy LUID; e.g. cleared = true together
        // with a policy LUID still leaves the policy null.
        if (params.isPolicyLuidCleared()) {
            inflightRevision.setPolicyLuid(null);
        } else {
            params.getPolicyLuid().ifPresent(inflightRevision::setPolicyLuid);
        }

        // In case of update of connection attributes, first check if connection is properly supported.
        // If this update is associated to connection class which requires schema in the parameters, add it to the parameters passed if relevant
        final Collection<ConnectionAttributeParams> attrs = computeConnectionAttributes(params);
        // A null attribute collection skips attribute handling entirely; a non-null one replaces
        // the unsecured attributes and may trigger extract invalidation.
        setConnectionAttributesFromParams(actor, inflightRevision, attrs);

        // A null table list keeps the current tables; a non-null list is the full desired set, so
        // tables missing from it are removed.
        reconcileRevisionTablesWithParams(inflightRevision, params.getTableParams());

        // check table names are unique
        validateTableNamesAreUnique(inflightRevision);

        // Merge, flush and refresh so the event and the returned adapter see the stored state.
        m_revisionDao.merge(inflightRevision);
        m_persistenceContextDao.flush();
        m_revisionDao.refresh(inflightRevision);

        m_logger.info("Updated inflight revision: {}", inflightRevision);

        // The UPDATE event is published only after the flush succeeded, so a failing write raises
        // before any event goes out.
        m_messageBusPublisher.publish(actor, pconnLuid, revisionLuid, inflightRevision.getRevisionType(), PublishedConnectionEventType.UPDATE);
        return new PublishedConnectionRevisionImpl(inflightRevision);
    }

    /**
     * Validate that all tables in a given revision have unique names.
     *
     * Throws an exception if multiple tables have the same name.
     *
     * @param inflightRevision
     *        the inflight revision with a list of previously persisted tables and new, uncommitted modifications
     */
    private void validateTableNamesAreUnique(final Revision inflightRevision) {
        // Validates in one pass over the tables, including those just added or renamed by
        // reconciliation.
        final Collection<RevisionTable> tables = inflightRevision.getTables();
        // Presized to the table count since at most that many names are stored.
        final Set<String> names = new HashSet<>(tables.size());
        for (final RevisionTable table : tables) {
            // The first repeated name throws; e.g. names A, B, A pass A and B and fail on the
            // second A. Two null names also count as a duplicate, since HashSet accepts null.
            if (names.contains(table.getName())) {
                throw new ResourceWithNameExistsException(
                        PublishedConnectionErrorCode.PUBLISHED_CONNECTION_WITH_SAME_TABLE_NAME,
                        String.format(
                                "Table named '%s' already exists in revision %s",
                                table.getName(),
                                inflightRevision.getLuid()
                        )
                );
            }
            names.add(table.getName());
        }
    }

    /**
     * Rejects a name clash only when another activated connection in the same site and project has
     * that name; re-activating a connection under its own name passes because its LUID equals
     * pconnLuid, and Objects.equals copes with null LUIDs.
     */
    private void validateDistinctPConnName(final int siteId,
                                           final int projectId,
                                           final String pconnName,
                                           final UUID pconnLuid) {
        final PublishedConnection entity = m_pconnDao.findActivatedByProjectIdSiteIdAndName(siteId, projectId, pconnName);
        // The isActivated test is repeated on the result, so a returned but inactive connection
        // does not count as a clash.
        if (entity != null && entity.isActivated() && !Objects.equals(entity.getLuid(), pconnLuid)) {
            throw new ResourceWithNameExistsException(
                    PublishedConnectionErrorCode.PUBLISHED_CONNECTION_WITH_SAME_NAME_IN_DESTINATION_PROJECT,
                    "Published Connection '" + pconnName + "' already exists in project '" + projectId + "'."
            );
        }
    }

    /**
     * Activate an inflight revision.
     *
     * Upon success, the inflight revision will be activated.
     *
     * @param actor
     * @param revisionLuid
     *        the inflight revision LUID.
     * @return a representation of the activated revision.
     * @throws PermissionDeniedException
     *         if the given actor is not allowed to edit the revision.
     * @throws WrongPublishedConnectionRevisionType
     *         if the resolved revision is not inflight.
     */
    @Transactional(
            rollbackFor = Exception.class,
            propagation = Propagation.REQUIRED
    )
    @Instrumented("service.publishedConnectionRevision.activateInflightRevision")
    @Override
    public IPublishedConnectionRevision activateInflightRevision(final IAuthenticatedUser actor,
                                                                 final UUID revisionLuid) {
        // The edit check guarantees the revision is INFLIGHT before it can be activated.
        final Revision revisionToActivate = getAndCheckEditPermissionOnRevision(actor, revisionLuid);
        final PublishedConnection pconn = revisionToActivate.getPublishedConnection();
        // A null result means the connection has never been activated, which selects creation
        // events and connection-level default permissions further down.
        final Revision revisionToArchive = getActiveRevision(pconn);
        // Kept in a flag because revisionToArchive is also used later to decide on extract task
        // updates.
        final boolean isFirstActivation = (revisionToArchive == null);

        // final connection check: ensure there is not already an activated revision by the same name
        validateDistinctPConnName(pconn.getSiteId(), pconn.getProjectId(), revisionToActivate.getName(), pconn.getLuid());

        // make the inflight revision active
        final InflightToActiveTransitionMaker.ActivationResult activationResult = m_inflightToActiveTransitionMaker.execute(actor, revisionToActivate);

        // archive the previously active revision, if there were any
        if (revisionToArchive != null) {
            // Only an existing active revision is moved to historical; on first activation there
            // is nothing to archive.
            m_activeToHistoricalTransitionMaker.execute(revisionToArchive);
            m_revisionDao.merge(revisionToArchive);
        }
        // The activated revision is merged after the archived one, all in one transaction.
        m_revisionDao.merge(revisionToActivate);

        // The flush writes both state changes before they are refreshed; the archived revision is
        // refreshed only when one exists.
        m_persistenceContextDao.flush();
        if (revisionToArchive != null) {
            m_revisionDao.refresh(revisionToArchive);
        }
        m_revisionDao.refresh(revisionToActivate);

        // check the parent project, then set default permissions on the pconn and its added tables
        final IProject project = m_projectService.getParentProject(actor, ContentType.VIRTUALCONNECTION, pconn.getId());
        // The container check runs after the state changes are flushed but inside the same
        // transaction; with rollbackFor = Exception.class an exception here rolls the activation
        // back.
        m_permissions.checkAuthorizedToCreatePconnInContainer(actor, ContentType.VIRTUALCONNECTION, project);
        // Default permissions are set with the table LUIDs the transition reported as added, so
        // only new tables get defaults.
        setDefaultPermissions(pconn, isFirstActivation, activationResult.getAddedTableLuids());

        // publish events
        if (isFirstActivation) {
            // First activation publishes creation events; later activations publish update events
            // together with the tables the transition deleted.
            publishPconnCreationEvents(actor, pconn, revisionLuid, revisionToActivate.getRevisionType());
        } else {
            publishPconnUpdateEvents(actor, pconn.getLuid(), revisionLuid, revisionToActivate.getRevisionType(), pconn, activationResult);
        }

        // Check if we have to trigger extract tasks update on activation
        if (checkIfNeedUpdateExtractTasks(revisionToActivate, revisionToArchive)) {
            // The scheduling service takes table LUIDs as strings and runs as the site's service
            // process user rather than the actor.
            final List<String> tableLuids = revisionToActivate.getTables().stream()
                    .map((t) -> t.getPublishedConnectionTableLuid().toString()).collect(Collectors.toList());
            final IAuthenticatedUser serviceProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser(actor.getSiteId());
            m_publishedConnectionTaskSchedulingService.updateExtractTasksIfRequired(serviceProcessUser,
                    pconn.getId(), revisionToActivate.getName(), tableLuids);
        }

        // log
        m_logger.info("Changed active revision to historical: {}", revisionToArchive);
        // The archived revision is logged even when it is null on first activation.
        m_logger.info("Activated inflight revision: {} for pconn {}", revisionToActivate, pconn);
        return new PublishedConnectionRevisionImpl(revisionToActivate);
    }

    /**
     * Runs as the site's service process user. Connection-level defaults are set only on first
     * activation, while every added table gets defaults each time; an added LUID that the
     * connection does not contain throws IllegalStateException inside the activation transaction.
     */
    private void setDefaultPermissions(final PublishedConnection pconn,
                                       final boolean isFirstActivation,
                                       final Set<UUID> addedTableContentLuids) {
        final IAuthenticatedUser serviceProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser(pconn.getSiteId());

        if (isFirstActivation) {
            m_logger.info("Setting default permissions for pconn " + pconn.getId());
            m_authorizationService.setDefaultPermissions(serviceProcessUser, pconn.getSiteId(),
                    ContentHelper.getAuthorizableType(ContentType.VIRTUALCONNECTION), pconn.getId());
        }

        // set permissions on tables
        for (final UUID tableContentLuid : addedTableContentLuids) {
            // The revision-side LUID is resolved to the connection's content table so its numeric
            // id can be passed to the authorization service.
            final int tableContentId = pconn.getTableForLuid(tableContentLuid)
                    .orElseThrow(() -> new IllegalStateException("Expected " + pconn + " to contain table " + tableContentLuid))
                    .getId();
            m_logger.info("Content table " + tableContentId);
            m_authorizationService.setDefaultPermissions(serviceProcessUser, pconn.getSiteId(),
                    ContentHelper.getAuthorizableType(ContentType.VIRTUALCONNECTIONTABLE), tableContentId);
        }
    }

    /**
     * Decides whether extract tasks must follow the newly active revision. Examples: no previous
     * revision or no extract gives false; two tables against three gives true; a renamed revision
     * gives true; archived tables {A, B} and new {A, C} give true because C is new; {B, A} against
     * {A, B} gives false because order is ignored.
     */
    @VisibleForTesting
    public static boolean checkIfNeedUpdateExtractTasks(final Revision revisionToActivate, final Revision revisionToArchive) {
        // nothing to update when there is no previously active revision with an extract
        if (null == revisionToArchive || !revisionToArchive.getExtractId().isPresent()) {
            // Without a previous active revision that has an extract there are no tasks to update.
            return false;
        }

        // StringUtils.equals is null-safe, so two null names count as equal and one null name
        // against a value counts as a change.
        if (revisionToActivate.getTables().size() != revisionToArchive.getTables().size() ||
                !StringUtils.equals(revisionToActivate.getName(), revisionToArchive.getName())) {
            // table count or name changed
            return true;
        }

        // same number of tables: update if any table is not in the previously active revision
        Set<UUID> tableLuidsRevisionToArchive =
                revisionToArchive.getTables().stream().map(t -> t.getPublishedConnectionTableLuid()).collect(Collectors.toSet());
        // With equal counts, any LUID missing from the archived set means the table set changed.
        for (final RevisionTable table : revisionToActivate.getTables()) {
            if (!tableLuidsRevisionToArchive.contains(table.getPublishedConnectionTableLuid())) {
                return true;
            }
        }
        // Same count, same name and every table already present: the existing extract tasks still
        // match.
        return false;
    }

    /**
     * Publishes the update fan-out: a connection-updated notification, an upsert notification
     * naming all current tables of the connection (not only the added ones), a delete notification
     * only when the activation removed tables, and finally the message-bus UPDATE event.
     */
    private void publishPconnUpdateEvents(final IAuthenticatedUser actor,
                                          final UUID pconnLuid,
                                          final UUID revisionLuid,
                                          final RevisionType revisionType,
                                          final PublishedConnection pconn,
                                          final InflightToActiveTransitionMaker.ActivationResult activationResult
    ) {
        m_vizportalNotificationService.publish(
                Topic.PUBLISHED_CONNECTION_UPDATED,
                new PublishedConnectionEventParams.Builder()
                        .setPublishedConnectionLuid(pconn.getLuid().toString())
                        .setPublishedConnectionId(pconn.getId())
                        .setSiteId(pconn.getSiteId())
                        .build()
        );

        // Uses the connection's content tables, so unchanged tables are included in the upsert
        // too.
        final Set<UUID> tableLuids = pconn.getTables().stream().map(Table::getLuid).collect(Collectors.toSet());
        m_vizportalNotificationService.publish(Topic.PUBLISHED_CONNECTION_TABLE_UPSERTED,
                new PublishedConnectionTableEventParams.Builder()
                        .setSiteId(pconn.getSiteId())
                        .setTableLuids(tableLuids)
                        .build()
        );

        // An empty delete notification is skipped; when tables were deleted both their LUIDs and
        // ids are sent.
        if (!activationResult.getDeletedTableLuids().isEmpty()) {
            m_vizportalNotificationService.publish(
                    Topic.PUBLISHED_CONNECTION_TABLE_DELETED,
                    new PublishedConnectionTableEventParams.Builder()
                            .setSiteId(pconn.getSiteId())
                            .setTableLuids(activationResult.getDeletedTableLuids())
                            .setTableIds(activationResult.getDeletedTableIds())
                            .build()
            );
        }

        // The message-bus event comes last, after all notifications have been published.
        m_messageBusPublisher.publish(actor, pconnLuid, revisionLuid, revisionType,
                PublishedConnectionEventType.UPDATE);
    }

    /**
     * Publishes the creation fan-out in order: owner-changed notification as the service process
     * user, connection-created with its name, upsert of all tables, then the message-bus CREATE
     * event.
     */
    private void publishPconnCreationEvents(final IAuthenticatedUser actor,
                                            final PublishedConnection pconn,
                                            final UUID revisionLuid,
                                            final RevisionType revisionType) {
        //Publish Authz events
        final IAuthenticatedUser serviceProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser(actor.getSiteId());
        //Notify that the owner of the pconn changed
        m_authorizationService.notifyOwnerChangedForResources(
                serviceProcessUser,
                AuthorizableType.VIRTUALCONNECTION,
                ImmutableList.of(pconn.getId()));

        m_vizportalNotificationService.publish(
                Topic.PUBLISHED_CONNECTION_CREATED,
                new PublishedConnectionEventParams.Builder()
                        .setPublishedConnectionLuid(pconn.getLuid().toString())
                        .setPublishedConnectionId(pconn.getId())
                        .setSiteId(pconn.getSiteId())
                        .setName(pconn.getName())
                        .build()
        );

        m_vizportalNotificationService.publish(Topic.PUBLISHED_CONNECTION_TABLE_UPSERTED,
                new PublishedConnectionTableEventParams.Builder()
                        .setSiteId(pconn.getSiteId())
                        .setTableLuids(pconn.getTables().stream().map(Table::getLuid).collect(Collectors.toSet()))
                        .build()
        );

        m_messageBusPublisher.publish(actor, pconn.getLuid(), revisionLuid, revisionType,
                PublishedConnectionEventType.CREATE);
    }


    /**
     * Delete an inflight revision.
     *
     * @param actor
     * @param revisionLuid
     *        the inflight revision's LUID.
     * @throws PermissionDeniedException
     *         if the given actor is not allowed to edit the revision.
     */
    @Transactional(
            rollbackFor = Exception.class,
            propagation = Propagation.REQUIRED
    )
    @Instrumented("service.publishedConnectionRevision.deleteRevision")
    @Override
    public void deleteRevision(final IAuthenticatedUser actor, final UUID revisionLuid) {
        // The edit check means only INFLIGHT revisions can be deleted, and only by a caller who
        // passes the read, editor and owner rules.
        final Revision inflightRevision = getAndCheckEditPermissionOnRevision(actor, revisionLuid);
        // The connection LUID and revision type are read before deletion, since the event needs
        // them after the row is gone.
        final UUID pconnLuid = inflightRevision.getPublishedConnection().getLuid();
        // Deletes by numeric id and flushes at once, so a failing delete raises before the DELETE
        // event is published.
        m_revisionDao.deleteById(inflightRevision.getId());
        m_persistenceContextDao.flush();
        m_messageBusPublisher.publish(actor, pconnLuid, revisionLuid, inflightRevision.getRevisionType(),
                PublishedConnectionEventType.DELETE);
    }

    @Transactional(readOnly = true, noRollbackFor = Exception.class)
    @Instrumented("service.publishedConnectionRevision.getRevisionSecuredAttributes")
    @Override
    public Map<String, String> getRevisionSecuredAttributes(final IAuthenticatedUser actor, final UUID revisionLuid) {
        // Only the service process user may read decrypted secrets; no per-revision read rules are
        // applied on this path.
        final Revision revision = getRevisionForSystemProcessUser(actor, revisionLuid);
        // When the revision holds no encrypted value, null is passed to the codec.
        return m_encryptedAttributeCodec.decrypt(revision.getEncryptedValueAndAssetKey().orElse(null));
    }

    /**
     * Looks up by site and the connection's numeric id; callers treat a null result as "no active
     * revision".
     */
    private Revision getActiveRevision(final PublishedConnection pconn) {
        return m_revisionDao.findActiveRevisionForPublishedConnection(pconn.getSiteId(), pconn.getId());
    }

    /**
     * NoResultException is swallowed so that a DAO throwing and a DAO returning null both end in
     * PublishedConnectionRevisionNotFoundException.
     */
    private Revision getAndCheckEditPermissionOnRevision(final IAuthenticatedUser actor, final UUID revisionLuid) {
        Revision revision = null;

        try {
            revision = m_revisionDao.findByLuid(actor.getSiteId(), revisionLuid.toString());
        } catch (final NoResultException ignored) {
        }

        if (null == revision) {
            // Not-found is raised before any permission check.
            throw new PublishedConnectionRevisionNotFoundException("revision " + revisionLuid);
        }

        // Edit checks add the INFLIGHT type requirement on top of the read rules.
        checkAuthorizedToEditPconnRevision(actor, revision.getPublishedConnection().getLuid(), revision);

        return revision;
    }

    /**
     * Same lookup and not-found handling as the edit variant, but only the read rules are applied,
     * so any revision type can be read.
     */
    private Revision getAndCheckReadPermissionOnRevision(final IAuthenticatedUser actor, final UUID revisionLuid) {
        Revision revision = null;
        try {
            revision = m_revisionDao.findByLuid(actor.getSiteId(), revisionLuid.toString());
        } catch (final NoResultException ignored) {
        }

        if (null == revision) {
            throw new PublishedConnectionRevisionNotFoundException("revision " + revisionLuid);
        }

        checkAuthorizedToReadPconnRevision(actor, revision.getPublishedConnection().getLuid(), revision);

        return revision;
    }

    /**
     * Variant keyed by the revision's numeric id within the actor's site, used by getRevisionById.
     */
    private Revision getAndCheckReadPermissionOnRevision(final IAuthenticatedUser actor, final int id) {
        Revision revision = null;
        try {
            revision = m_revisionDao.findBySiteIdAndId(actor.getSiteId(), id);
        } catch (final NoResultException ignored) {
        }

        if (null == revision) {
            throw new PublishedConnectionRevisionNotFoundException("revision " + id);
        }

        checkAuthorizedToReadPconnRevision(actor, revision.getPublishedConnection().getLuid(), revision);

        return revision;
    }

    /**
     * The service-process check comes before the lookup, so other callers are refused whether or
     * not the revision exists.
     */
    private Revision getRevisionForSystemProcessUser(final IAuthenticatedUser actor, final UUID revisionLuid) {
        m_permissions.checkIsServiceProcessUser(actor);

        Revision revision = null;

        try {
            revision = m_revisionDao.findByLuid(actor.getSiteId(), revisionLuid.toString());
        } catch (final NoResultException ignored) {
        }

        if (null == revision) {
            throw new PublishedConnectionRevisionNotFoundException("revision " + revisionLuid);
        }

        return revision;
    }

    /**
     * The type check runs first, so a non-inflight revision raises
     * WrongPublishedConnectionRevisionType even if the actor also lacks permissions.
     */
    private void checkAuthorizedToEditPconnRevision(final IAuthenticatedUser actor, final UUID pconnLuid, final Revision revision) {
        revision.validateRevisionTypeIs(RevisionType.INFLIGHT);

        checkAuthorizedToReadPconnRevision(actor, pconnLuid, revision);
    }

    /**
     * Service process users skip every check. Other actors need edit rights when the revision is
     * only viewable by editors, read rights otherwise, plus ownership when it is only viewable by
     * owners; e.g. a revision with both flags requires edit rights and being its owner.
     */
    private void checkAuthorizedToReadPconnRevision(final IAuthenticatedUser actor, final UUID pconnLuid, final Revision revision) {
        if (actor.isServiceProcessUser()) {
            return;
        }

        if (revision.isOnlyViewableByEditors()) {
            m_permissions.checkAuthorizedToEditPconn(actor, pconnLuid);
        } else {
            m_permissions.checkAuthorizedToReadPconn(actor, pconnLuid);
        }

        if (revision.isOnlyViewableByOwners()) {
            checkIsOwnerOfRevision(actor, revision);
        }
    }

    /**
     * Ownership is a plain user-id comparison, so any non-owner is refused whatever rights they
     * hold on the connection.
     */
    private void checkIsOwnerOfRevision(final IAuthenticatedUser actor, final Revision revision) {
        if (actor.getUserId() != revision.getOwnerId()) {
            throw new PermissionDeniedException(
                    CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    String.format(
                            "Insufficient permissions: user %d is not the owner of revision %s",
                            actor.getUserId(), revision.getLuid())
            );
        }
    }

    /**
     * The supported set is fetched on every call; a blank class or one outside the set raises
     * IllegalStateException.
     */
    private void validateConnectionIsSupported(final String dbClass) {
        final Set<String> supportedClasses = m_metadataFetcher.fetchSupportedDbClasses();
        if (StringUtils.isBlank(dbClass) || !supportedClasses.contains(dbClass)) {
            throw new IllegalStateException(String.format("Connector is not supported: %s", dbClass));
        }
    }

    /**
     * The create path passes its params here too, so that params type is assignable to this update
     * params type.
     */
    private Collection<ConnectionAttributeParams> computeConnectionAttributes(final UpdatePublishedConnectionRevisionParams params) {
        return getAttributesWithSchema(params.getConnectionAttributesParams(), params.getTableParams());
    }

    /**
     * Add 'schema' -> 'schemaName' to a `Set` of ConnectionAttributeParams.
     * This is only done for connection classes where the 'schema' attribute is needed.
     *
     * @param attrs  Attributes supplied by caller
     * @param tables Table params from the request, which is where schema information comes in
     * @return the attributes, with a 'schema' attribute added when relevant
     */
    private Collection<ConnectionAttributeParams> getAttributesWithSchema(final Collection<ConnectionAttributeParams> attrs, final Collection<TableParams> tables) {
        // Null means the request carries no attributes, and the null is passed on so the setter
        // leaves attributes untouched.
        if (attrs == null) {
            return null;
        }

        // connection classes that need the schema injected
        final HashSet<String> connClassesThatNeedAttrSchema = new HashSet<>(Arrays.asList("snowflake", "bigquery"));
        // Takes the first attribute named "class" that has a non-null value; with no such
        // attribute nothing is added.
        Optional<String> connClass = attrs.stream().filter(el -> el.getName().equals("class")).map(el -> el.getValue()).filter(el -> el != null).findFirst();

        // The caller's collection is returned as is unless a schema attribute has to be added.
        Collection<ConnectionAttributeParams> modifiedAttrSet = attrs;
        if (connClass.isPresent() && connClassesThatNeedAttrSchema.contains(connClass.get())) {
            // Make sure that no schema attribute param has been provided by the caller already.
            final boolean schemaDoesNotAlreadyExist = modifiedAttrSet.stream().noneMatch(el -> el.getName().equals("schema"));
            if (schemaDoesNotAlreadyExist) {
                // pick the first non-empty physical schema of the tables in the request
                final Optional<String> schemaFromTables = tables == null ? Optional.empty() : tables.stream()
                        .filter(Objects::nonNull)
                        .map(TableParams::getPhysicalSchemaName)
                        .filter(schema -> schema != null && !schema.isEmpty())
                        .sorted()
                        .findFirst();
                // The schema chosen is the alphabetically first non-empty one after sorting, not
                // the first in request order; e.g. table schemas "sales", null, "" and "archive"
                // yield "archive".
                if (schemaFromTables.isPresent() && !schemaFromTables.get().isEmpty()) {
                    // The attributes are copied into a new set before adding, so the caller's
                    // collection is not modified.
                    modifiedAttrSet = new HashSet<>(modifiedAttrSet);
                    modifiedAttrSet.add(
                            ConnectionAttributeParams.newBuilder()
                                    .withName("schema")
                                    .withValue(schemaFromTables.get())
                                    .withSecured(false)
                                    .build()
                    );
                }
            }
        }

        return modifiedAttrSet;
    }

    /**
     * Set the connection attributes on an inflight revision.
     *
     * @param actor
     * @param inflightRevision
     *        a freshly fetched revision or one in the process of being created
     * @param attributes
     */
    private void setConnectionAttributesFromParams(final IAuthenticatedUser actor, final Revision inflightRevision, final Collection<ConnectionAttributeParams> attributes) {
        // Null leaves all attributes alone; an empty collection instead clears the unsecured
        // attributes and keeps the secured ones, since no attribute is secured.
        if (attributes == null) {
            return;
        }

        // The old unsecured map is copied before it is replaced, so the change test below compares
        // old against new. The unsecured map is replaced wholesale, and Collectors.toMap throws on
        // two attributes with the same name.
        final Map<String, String> unsecuredAttrsBefore = ImmutableMap.copyOf(inflightRevision.getUnsecuredConnectionAttributes());
        // set unsecured attributes
        inflightRevision.setUnsecuredConnectionAttributes(attributes.stream()
                .filter(a -> !a.isSecured())
                .collect(Collectors.toMap(ConnectionAttributeParams::getName, ConnectionAttributeParams::getValue)));

        // set secured attributes encrypted
        if (attributes.stream().anyMatch(ConnectionAttributeParams::isSecured)) {
            // Secured values are encrypted together as one map and only when at least one is
            // present; otherwise the previously stored secured attributes stay as they are.
            final Map<String, String> secretKeyValues = attributes.stream().filter(ConnectionAttributeParams::isSecured)
                    .collect(Collectors.toMap(ConnectionAttributeParams::getName, ConnectionAttributeParams::getValue));
            final EncryptedAttribute encrypted = m_encryptedAttributeCodec.encrypt(secretKeyValues);
            // The actor's user id is passed along with the encrypted value.
            inflightRevision.setSecuredConnectionAttributes(encrypted, actor.getUserId());
        }

        // IFF there were any changes to unsecured connection attributes, invalidate extract
        if (!unsecuredAttrsBefore.equals(inflightRevision.getUnsecuredConnectionAttributes())) {
            //if there is any change in connection attrs then check to ensure that it is valid
            validateConnectionIsSupported(inflightRevision.getDbClass());

            // Reached only when unsecured attributes changed, after the supported-class check
            // above has passed; a change to secured attributes alone neither re-validates the
            // class nor invalidates extracts. With an extract, every table is marked invalid.
            if (inflightRevision.getExtractId().isPresent()) {
                m_logger.info("Invalidating extract for all tables because connection attributes changed.");
                inflightRevision.getTables().forEach(table -> table.setExtractValid(false));
            }
        }
    }

    /**
     * Add, modify or delete tables on an inflight revision, according to the
     * list of tableParams.
     *
     * @param revision
     *        the inflight revision, unpersisted
     * @param tableParamsCollection
     *        the list of tableParams from the revision update request
     *
     */
    private void reconcileRevisionTablesWithParams(final Revision revision, final Collection<TableParams> tableParamsCollection) {
        // Null means leave tables unchanged; an empty collection removes every table.
        if (tableParamsCollection == null) {
            return;
        }

        // delete any revisionTables that are not present in tableParamsCollection
        final Set<UUID> paramsTableLuids = tableParamsCollection.stream().map(TableParams::getLuid).collect(Collectors.toSet());
        // Tables whose LUID is not in the params are removed first; params without a LUID add null
        // to the set, so they match no existing table and become new tables.
        revision.getTables().removeIf(existingTable -> !paramsTableLuids.contains(existingTable.getPublishedConnectionTableLuid()));
        // Built after the removals; Collectors.toMap throws if two remaining tables share a LUID.
        final Map<UUID, RevisionTable> existingTablesByLuid = revision.getTables().stream()
                .collect(Collectors.toMap(RevisionTable::getPublishedConnectionTableLuid, t -> t));

        // add or update tables from the list of TableParams
        tableParamsCollection.forEach(params -> {
            // A qualified physical name takes precedence over a custom query; when both are empty,
            // UnsupportedOperationException aborts the update, and tables handled before it in
            // this loop are already changed in memory.
            final ITablePhysicalSource paramsPhysicalSource;
            if (params.getPhysicalQualifiedName() != null && !params.getPhysicalQualifiedName().isEmpty()) {
                paramsPhysicalSource = new TablePhysicalIdentifier(params);
            } else if (params.getQuery() != null && !params.getQuery().isEmpty()) {
                paramsPhysicalSource = new TableCustomSql(params.getQuery());
            } else {
                throw new UnsupportedOperationException("invalid tableParams " + params);
            }

            // A missing or unknown LUID means the params describe a new table.
            RevisionTable table = (params.getLuid() == null) ? null : existingTablesByLuid.get(params.getLuid());

            if (table == null) {
                // New, not yet persisted table: assign the given LUID or a random one
                table = new RevisionTable(revision.getSiteId());
                // New tables get the given LUID or a random one and are attached to the revision.
                table.setRevision(revision);
                table.setPublishedConnectionTableLuid(params.getLuid() != null ? params.getLuid() : UUID.randomUUID());
                revision.addTable(table);
            } else if (revision.getExtractId().isPresent() && !paramsPhysicalSource.equals(table.getPhysicalSource())) {
                // Only existing tables whose physical source differs are invalidated, and only
                // when the revision has an extract; new tables are not marked here.
                m_logger.info("Invalidating extract for table {} because physical source changed from {} to {}",
                        params.getLuid(),
                        table.getPhysicalSource(),
                        paramsPhysicalSource);
                table.setExtractValid(false);
            }

            // Name, physical source and visibility are overwritten for every table in the params,
            // new or existing.
            table.setName(params.getAlias());
            table.getRevisableProperties().setPhysicalSource(paramsPhysicalSource);
            table.setVisible(params.getVisible());
        });
    }

    /**
     * Read access only; columns come from the fetcher's WithoutDbSync variant and are wrapped in
     * adapters.
     */
    @Transactional(readOnly = true, noRollbackFor = Exception.class)
    @Override
    public Collection<IPublishedConnectionRevisionTableColumn> listColumns(
            final IAuthenticatedUser actor,
            final UUID revisionLuid,
            final UUID pconnTableLuid) {
        final Revision revision = getAndCheckReadPermissionOnRevision(actor, revisionLuid);

        final Collection<ColumnMetadata> columns = m_metadataFetcher.fetchTableColumnMetadataWithoutDbSync(revision, pconnTableLuid);
        return columns.stream().map(PublishedConnectionRevisionTableColumnImpl::new).collect(Collectors.toList());
    }

    /**
     * Same read check as listColumns but uses the fetcher's fetchTableColumnMetadata, the variant
     * also used by syncMetadata.
     */
    @Transactional(readOnly = true, noRollbackFor = Exception.class)
    @Override
    public Collection<IPublishedConnectionRevisionTableColumn> listColumnSyncDetails(
            final IAuthenticatedUser actor,
            final UUID revisionLuid,
            final UUID pconnTableLuid) {
        final Revision revision = getAndCheckReadPermissionOnRevision(actor, revisionLuid);

        final Collection<ColumnMetadata> columns = m_metadataFetcher.fetchTableColumnMetadata(revision, pconnTableLuid);
        return columns.stream().map(PublishedConnectionRevisionTableColumnImpl::new).collect(Collectors.toList());
    }

    @Transactional(
            rollbackFor = Exception.class,
            propagation = Propagation.REQUIRED
    )
    @Override
    public IPublishedConnectionRevision updateColumns(
            final IAuthenticatedUser actor,
            final UUID revisionLuid,
            final UUID pconnTableLuid,
            final Collection<ColumnParams> columnsToUpdate) {

        // A null collection returns null before any lookup or permission check; an empty
        // collection still goes through and merges, flushes and publishes UPDATE.
        if (columnsToUpdate == null) {
            m_logger.info("no columns to update for table {} ", pconnTableLuid);
            return null;
        }

        final Revision inflightRevision = getAndCheckEditPermissionOnRevision(actor, revisionLuid);
        final UUID pconnLuid = inflightRevision.getPublishedConnection().getLuid();
        ChangeIds.verifyChangeIdsMatch(inflightRevision.getChangeId(), inflightRevision.getChangeId());

        // The table must already belong to the revision, otherwise IllegalStateException is
        // thrown.
        final RevisionTable existingTable = inflightRevision.getTableForLuid(pconnTableLuid)
                .orElseThrow(() -> new IllegalStateException(String.format("No pconn revision table %s from revision %s", pconnTableLuid, inflightRevision)));
        // Fetched lazily and at most once per call, and only when some column's physical name
        // changed.
        Collection<ColumnMetadata> syncedMetadata = null;

        for (final ColumnParams columnToUpdate : columnsToUpdate) {
            // Each param builds a fresh column that replaces any stored column with the same LUID.
            final RevisionTableColumn revisionTableColumn = new RevisionTableColumn();
            revisionTableColumn.setLuid(columnToUpdate.getLuid());

            final ColumnRevisableProperties revisableProperties = new ColumnRevisableProperties();
            revisableProperties.setName(columnToUpdate.getName());
            // DataType.valueOf throws IllegalArgumentException when the value is not the name of
            // an enum constant.
            revisableProperties.setDataType(DataType.valueOf(columnToUpdate.getDataType().getValue()));
            revisableProperties.setPhysicalColumnName(columnToUpdate.getPhysicalColumnName());
            revisableProperties.setExcluded(columnToUpdate.isExcluded());
            revisionTableColumn.setRevisableProperties(revisableProperties);

            //to set system columns we need to find if 1) we already had this column 2) it the physical name has changed
            final RevisionTableColumn existingColumn = existingTable.getColumnByLuid(columnToUpdate.getLuid());
            // System properties are set only for columns that already exist; a new column is
            // stored without them.
            if (existingColumn != null) {
                ColumnSystemProperties systemProperties = new ColumnSystemProperties();

                final String newPhysicalColumnName = columnToUpdate.getPhysicalColumnName();

                if (!existingColumn.getPhysicalColumnName().equals(newPhysicalColumnName)) {
                    if (syncedMetadata == null) {
                        syncedMetadata = m_metadataFetcher.fetchTableColumnMetadata(inflightRevision, pconnTableLuid);
                    }

                    // Matches synced metadata by the new physical name; metadata with no physical
                    // name never matches.
                    final Optional<ColumnMetadata> columnMetadata = syncedMetadata.stream().filter(column -> column.getPhysicalColumnName().map(name -> name.equals(newPhysicalColumnName)).orElse(false)).findFirst();

                    // With no match the column keeps the empty system-properties object created
                    // above.
                    if (!columnMetadata.isPresent()) {
                        m_logger.info("No physical metadata available for table {}: column {} ", pconnTableLuid, columnToUpdate.getLuid());
                    } else {
                        systemProperties = createColumnSystemProperties(columnMetadata.get());
                    }
                } else {
                    // With an unchanged physical name all nine system properties are copied from
                    // the stored column.
                    systemProperties.setPhysicalColumnDataType(existingColumn.getPhysicalColumnDataType());
                    systemProperties.setPrimaryKey(existingColumn.getPrimaryKey());
                    systemProperties.setPrimaryKeyTableName(existingColumn.getPrimaryKeyTableName());
                    systemProperties.setPrimaryKeyFieldName(existingColumn.getPrimaryKeyFieldName());
                    systemProperties.setCollation(existingColumn.getCollation());
                    systemProperties.setWidth(existingColumn.getWidth());
                    systemProperties.setRemoteDataType(existingColumn.getRemoteDataType());
                    systemProperties.setAggType(existingColumn.getAggType());
                    systemProperties.setOrdinal(existingColumn.getOrdinal());
                }

                revisionTableColumn.setSystemProperties(systemProperties);

                // IFF the physical column name changed, or an excluded column was changed to !excluded, invalidate the extract on the table if has one
                if (inflightRevision.getExtractId().isPresent() && existingTable.isExtractValid() &&
                        (!existingColumn.getPhysicalColumnName().equals(columnToUpdate.getPhysicalColumnName()) ||
                                (existingColumn.isExcluded() && !columnToUpdate.isExcluded()))) {
                    // Invalidation needs an extract and a still-valid table, and fires when the
                    // physical name changed or an excluded column is included again; e.g. excluded
                    // true to false on an existing column invalidates.
                    m_logger.info("Invalidating extract for table {} because column changed from {} to {}",
                            pconnTableLuid,
                            existingColumn.getLuid(),
                            columnToUpdate.getLuid());
                    existingTable.setExtractValid(false);
                }
            }

            // Stores the rebuilt column on the table, so revisable and system properties come
            // entirely from this pass.
            existingTable.setColumn(revisionTableColumn);
        }

        // Merge, flush and refresh, then publish UPDATE, as in updateInflightRevision.
        m_revisionDao.merge(inflightRevision);
        m_persistenceContextDao.flush();
        m_revisionDao.refresh(inflightRevision);

        m_logger.info("Updated inflight revision: {}", inflightRevision);

        m_messageBusPublisher.publish(actor, pconnLuid, revisionLuid, inflightRevision.getRevisionType(), PublishedConnectionEventType.UPDATE);
        return new PublishedConnectionRevisionImpl(inflightRevision);
    }

    @Transactional(
            rollbackFor = Exception.class,
            propagation = Propagation.REQUIRED
    )
    @Override
    public Collection<IPublishedConnectionRevisionTableColumn> syncMetadata(
            final IAuthenticatedUser actor,
            final UUID revisionLuid,
            final UUID pconnTableLuid) {

        // Syncing writes to the revision, so the edit check and its INFLIGHT requirement apply.
        final Revision inflightRevision = getAndCheckEditPermissionOnRevision(actor, revisionLuid);
        ChangeIds.verifyChangeIdsMatch(inflightRevision.getChangeId(), inflightRevision.getChangeId());

        // The table must exist in the revision, otherwise IllegalStateException is thrown.
        RevisionTable existingTable = inflightRevision.getTables().stream()
                .filter(t -> t.getPublishedConnectionTableLuid().equals(pconnTableLuid))
                .findFirst()
                .orElseThrow(() -> new IllegalStateException(String.format("No pconn revision table %s from revision %s", pconnTableLuid, inflightRevision)));

        // Metadata is fetched once and drives both the new column list and the return value.
        final Collection<ColumnMetadata> syncedMetadata = m_metadataFetcher.fetchTableColumnMetadata(inflightRevision, pconnTableLuid);

        final List<RevisionTableColumn> revisionTableColumns = new ArrayList<RevisionTableColumn>();
        // One column per metadata entry; this list replaces the table's columns, so stored columns
        // missing from the metadata are dropped.
        for (final ColumnMetadata columnMetadata : syncedMetadata) {
            final RevisionTableColumn revisionTableColumn = new RevisionTableColumn();
            revisionTableColumn.setLuid(columnMetadata.getLuid());

            final ColumnRevisableProperties revisableProperties = new ColumnRevisableProperties();
            revisableProperties.setName(columnMetadata.getName());
            revisableProperties.setDataType(DataType.valueOf(columnMetadata.getDataType().getValue()));
            // An absent physical name is stored as null.
            revisableProperties.setPhysicalColumnName(columnMetadata.getPhysicalColumnName().orElse(null));
            revisableProperties.setExcluded(columnMetadata.getIsExcluded());
            revisionTableColumn.setRevisableProperties(revisableProperties);

            final ColumnSystemProperties systemProperties = createColumnSystemProperties(columnMetadata);
            revisionTableColumn.setSystemProperties(systemProperties);

            // IFF the column is new, and it is not excluded, invalidate the extract on the table if it has one
            if (inflightRevision.getExtractId().isPresent() && existingTable.isExtractValid() &&
                columnMetadata.getSyncStatus() == ColumnSyncStatus.NEW_COLUMN &&
                !columnMetadata.getIsExcluded()) {
                // A new, non-excluded column invalidates an existing valid extract; excluded or
                // already known columns do not.
                m_logger.info("Invalidating extract for table {} because new column {} is added", pconnTableLuid, columnMetadata);
                existingTable.setExtractValid(false);
            }

            revisionTableColumns.add(revisionTableColumn);
        }

        // The old list is kept so the change test can compare it with the rebuilt one.
        final List<RevisionTableColumn> oldRevisionTableColumns = existingTable.getColumns();
        existingTable.setColumns(revisionTableColumns);

        // Only update the rev and notify clients when synced columns are different from persisted columns
        if (!oldRevisionTableColumns.equals(revisionTableColumns)) {
            // List.equals compares element by element in order, so a reorder alone counts as a
            // change and causes a write and an UPDATE event.
            m_revisionDao.merge(inflightRevision);
            m_persistenceContextDao.flush();
            m_revisionDao.refresh(inflightRevision);

            m_logger.info("Updated inflight revision: {}", inflightRevision);

            final UUID pconnLuid = inflightRevision.getPublishedConnection().getLuid();
            m_messageBusPublisher.publish(actor, pconnLuid, revisionLuid, inflightRevision.getRevisionType(), PublishedConnectionEventType.UPDATE);
        } else {
            // Identical columns skip the merge, flush and event entirely.
            m_logger.info("syncedMetadata: no schema change for table {} ", pconnTableLuid);
        }

        // return the full syncedMetadata so clients have the latest full metadata
        return syncedMetadata.stream().map(PublishedConnectionRevisionTableColumnImpl::new).collect(Collectors.toList());
    }

    /**
     * Returns null for null input. Absent optionals map to null, except primary key to false and
     * width and ordinal to 0.
     */
    private ColumnSystemProperties createColumnSystemProperties(final ColumnMetadata columnMetadata) {
        if (columnMetadata == null) {
            return null;
        }

        final ColumnSystemProperties systemProperties = new ColumnSystemProperties();
        systemProperties.setPhysicalColumnDataType(columnMetadata.getPhysicalDataType().orElse(null));
        systemProperties.setPrimaryKey(columnMetadata.getPrimaryKey().orElse(false));
        systemProperties.setPrimaryKeyTableName(columnMetadata.getPrimaryKeyTableName().orElse(null));
        systemProperties.setPrimaryKeyFieldName(columnMetadata.getPrimaryKeyFieldName().orElse(null));
        systemProperties.setCollation(columnMetadata.getCollation().orElse(null));
        systemProperties.setWidth(columnMetadata.getWidth().orElse(0));
        systemProperties.setRemoteDataType(columnMetadata.getRemoteDataType().orElse(null));
        systemProperties.setAggType(columnMetadata.getAggType().orElse(null));
        systemProperties.setOrdinal(columnMetadata.getOridnal().orElse(0));

        return systemProperties;
    }
}
