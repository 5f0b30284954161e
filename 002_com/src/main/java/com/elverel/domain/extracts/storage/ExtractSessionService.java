/*
 * Links extract storage items to sessions kept per worker. A session row holds at most one extract
 * folder directly, while Hyper databases and TDE files are stored as resource-usage entries whose
 * holder is the session's id. Lookups key on session id, the current worker name and session type.
 * Associating a set replaces the session's Hyper and TDE entries and can push the extract paths to
 * the native session. Deletion removes session rows and their resource entries together, and the
 * bulk cleanups repeat fixed-size batch deletes until a short batch comes back.
 */
package com.elverel.domain.extracts.storage;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Sets;
import com.elverel.core.configuration.IWorkerIdentityService;
import com.elverel.domain.extracts.storage.extract.Extract;
import com.elverel.domain.extracts.storage.extract.IExtract;
import com.elverel.domain.extracts.storage.extract.dao.IExtractSessionDao;
import com.elverel.domain.extracts.storage.extract.entity.ExtractEntity;
import com.elverel.domain.extracts.storage.extract.entity.ExtractSessionEntity;
import com.elverel.domain.extracts.storage.hyperextract.HyperExtractDatabaseService;
import com.elverel.domain.extracts.storage.tde.TdeFileService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.nativeapi.commands.IExtractsCommands;
import com.elverel.nativeapi.enums.SessionExtractType;
import com.elverel.nativeapi.presmodels.SessionExtractPresModel;
import com.elverel.nativeapi.presmodels.SetSessionExtractsParamPresModel;
import com.elverel.nativeapi.session.VqlSessionId;
import com.elverel.resource.usage.IResourceUsageEntry;
import com.elverel.resource.usage.IResourceUsageService;
import com.elverel.resource.usage.ResourceHolderType;
import com.elverel.resource.usage.ResourceType;
import com.elverel.utils.logging.StructuredLogger;
import com.elverel.utils.logging.StructuredLogging;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * <p>A service which associates extract locators with session identifiers.</p>
 */
@Component
@VisibleForTesting
public class ExtractSessionService implements IExtractSessionService {

    //
    // Fields
    //

    private final Logger m_logger = LoggerFactory.getLogger(ExtractSessionService.class);

    private final IExtractSessionDao m_extractSessionDao;

    private final IWorkerIdentityService m_workerIdentityService;

    private final IResourceUsageService m_resourceUsageService;

    private final HyperExtractDatabaseService m_hyperExtractDatabaseService;

    private final TdeFileService m_tdeFileService;

    private final ExtractPathMapper m_extractPathMapper;

    private final IExtractsCommands m_extractsCommands;

    /**
     * Only these two resource types are queried and deleted as session-held extracts, so entries
     * of any other type held by a session are left alone.
     */
    private final Collection<ResourceType> m_hyperAndTdeResourceTypes;

    /**
     * Bulk deletes remove at most this many sessions per batch, and a batch that returns fewer
     * ends the loop in deleteExtractSessionsBatched.
     */
    private static final int DELETION_BATCH_SIZE = 10000;

    //
    // Construction
    //

    @Autowired
    ExtractSessionService(IExtractSessionDao extractSessionDao,
                          IWorkerIdentityService workerIdentityService,
                          IResourceUsageService resourceUsageService,
                          HyperExtractDatabaseService hyperExtractDatabaseService,
                          TdeFileService tdeFileService,
                          ExtractPathMapper extractPathMapper,
                          IExtractsCommands extractsCommands) {

        m_extractSessionDao = extractSessionDao;
        m_workerIdentityService = workerIdentityService;
        m_resourceUsageService = resourceUsageService;
        m_hyperExtractDatabaseService = hyperExtractDatabaseService;
        m_tdeFileService = tdeFileService;
        m_extractPathMapper = extractPathMapper;
        m_extractsCommands = extractsCommands;

        m_hyperAndTdeResourceTypes = ImmutableList.of(ResourceType.Hyper, ResourceType.TDE);
    }

    //
    // Internals
    //

    private ExtractSessionEntity findExtractSession(String sessionId, IExtractSession.SessionType sessionType) {
        // The worker name is part of the key, so the same session id on another worker resolves to
        // a different row or to none.
        String workerName = m_workerIdentityService.getWorkerName();
        return m_extractSessionDao.findBySession(sessionId, workerName, sessionType);
    }

    /**
     * Turns resource-usage records into extract pointers for logging. Types other than Hyper and
     * TDE map to null and are filtered out, so the result can be shorter than the input.
     */
    private Collection<ExtractPointer> resourceInfoToExtractPointers(Collection<IResourceUsageService.ResourceInfo> resources) {
        return resources.stream()
                .map(r -> {
                    switch (r.resourceType) {
                        case Hyper:
                            return new ExtractPointer(ExtractStorageItemType.HYPER_DATABASE, r.resourceName);
                        case TDE:
                            return new ExtractPointer(ExtractStorageItemType.TDE_FILE, r.resourceName);
                        default:
                            return null;
                    }
                })
                .filter(Objects::nonNull)
                .collect(Collectors.toList());
    }

    //
    // IExtractSessionService implementation
    //

    @Transactional(rollbackFor = { Exception.class }, propagation = Propagation.REQUIRED)
    @Override
    public void deleteExtractSession(String sessionId, IExtractSession.SessionType sessionType) {
        // An unknown session is a no-op, with no delete and no log event.
        ExtractSessionEntity session = findExtractSession(sessionId, sessionType);
        if (session != null) {
            // The session row is deleted before its resource entries. Both deletes share the
            // method's transaction, so an exception in the second rolls back the first.
            m_extractSessionDao.deleteById(session.getId());
            List<IResourceUsageService.ResourceInfo> resources =
                    m_resourceUsageService.deleteEntries(ResourceHolderType.Session, session.getId());

            StructuredLogger.logEvent(m_logger, "ExtractSessionService.deleteExtractSession",
                    "sessionType", sessionType,
                    "sessionId", sessionId,
                    "dissociatedExtracts", resourceInfoToExtractPointers(resources)
            );
        }
    }

    @Override
    public Optional<ExtractStorageItemSet> getExtractsAssociatedWithSession(String sessionId, IExtractSession.SessionType sessionType) {
        // Returns empty when the session is unknown. It is also empty, through buildIfNotEmpty,
        // when the session has no folder and no Hyper or TDE entries.
        ExtractSessionEntity session = findExtractSession(sessionId, sessionType);
        if (session == null) {
            return Optional.empty();
        }

        ExtractStorageItemSet.Builder builder = ExtractStorageItemSet.builder();

        ExtractEntity extractEntity = session.getExtract();
        if (extractEntity != null) {
            builder.add(new Extract(extractEntity));
        }

        // The query asks only for Hyper and TDE entries, so the switch below handles just those
        // two types.
        List<IResourceUsageEntry> entries = m_resourceUsageService.getEntriesByResourceTypes(ResourceHolderType.Session,
                session.getId(),
                m_hyperAndTdeResourceTypes);
        for (IResourceUsageEntry entry : entries) {
            switch (entry.getResourceType()) {
                case Hyper:
                    builder.add(m_hyperExtractDatabaseService.getById(entry.getResourceId(),
                            entry.getResourceName()));
                    break;
                case TDE:
                    builder.add(m_tdeFileService.getById(entry.getResourceId(),
                            entry.getResourceName()));
                    break;
                default:
                    // Any other type fails the whole lookup instead of being skipped.
                    throw new IllegalStateException("unexpected resource type " + entry.getResourceType());
            }
        }

        return builder.buildIfNotEmpty();
    }

    /**
     * Deletes up to batchSize session rows in one step and returns their ids, which are then used
     * to remove the matching resource entries.
     */
    interface IDeleteExtractSessionBatch {
        List<Integer> delete(int batchSize);
    }

    @Transactional(rollbackFor = { Exception.class }, propagation = Propagation.REQUIRED)
    @StructuredLogging("ExtractSessionService.deleteOneExtractSessionBatch")
    private int deleteOneExtractSessionBatch(IDeleteExtractSessionBatch deleteBatch, int batchSize) {
        List<Integer> deletedSessions = deleteBatch.delete(batchSize);
        StructuredLogger.addData("deletedSessionCount", deletedSessions.size());

        // An empty batch means nothing is left to delete, so no resource cleanup or further
        // logging happens.
        if (deletedSessions.isEmpty()) {
            // We're done deleting
            return 0;
        }

        // Only entries held by the session ids just deleted are removed, which keeps resource rows
        // matched to the session rows.
        List<IResourceUsageService.ResourceInfo> dissociatedExtracts = m_resourceUsageService.deleteEntries(
                ResourceHolderType.Session, deletedSessions);
        StructuredLogger.addData("dissociatedExtractCount", dissociatedExtracts.size());

        // Id lists are logged only up to 500 items, which keeps a full batch of 10000 ids out of
        // the log.
        if (deletedSessions.size() <= 500) {
            StructuredLogger.addData("deletedSessionIds", deletedSessions);
        }

        if (dissociatedExtracts.size() <= 500) {
            StructuredLogger.addData("dissociatedExtracts", resourceInfoToExtractPointers(dissociatedExtracts).toString());
        }

        // The returned count is the stop signal for the loop, because a value below the batch size
        // ends it.
        return deletedSessions.size();
    }

    /**
     * Repeats batch deletes while each one comes back full. For example, 25000 matching sessions
     * give batches of 10000, 10000 and 5000, and the total is 25000. With exactly 20000, a third
     * call returns 0 and adds nothing.
     */
    private int deleteExtractSessionsBatched(IDeleteExtractSessionBatch deleteBatch) {
        int totalDeleted = 0;

        int deleted;
        do {
            deleted = deleteOneExtractSessionBatch(deleteBatch, DELETION_BATCH_SIZE);
            totalDeleted += deleted;
        } while (deleted >= DELETION_BATCH_SIZE);

        return totalDeleted;
    }

    @StructuredLogging("ExtractSessionService.deleteSessionsCreatedBeforeDBStart")
    @Transactional(rollbackFor = { Exception.class }, propagation = Propagation.REQUIRED)
    @Override
    public int deleteSessionsCreatedBeforeDBStart() {
        // Resource entries are cleared before the session rows, and the returned count covers
        // session rows only.
        m_resourceUsageService.deleteAllSessionEntriesCreatedBeforeDBStart();
        int deleted = m_extractSessionDao.deleteAllCreatedBeforeDBStart();
        StructuredLogger.addData("deletedSessionCount", deleted);
        return deleted;
    }

    @StructuredLogging("ExtractSessionService.deleteDeadExtractSessions")
    public void deleteDeadExtractSessions(List<String> sessionIds, IExtractSession.SessionType sessionType) {
        // A null list is treated like an empty one, and both take the branch that deletes by
        // suffix alone.
        int sessionIdCount = (sessionIds == null) ? 0 : sessionIds.size();
        String workerName = m_workerIdentityService.getWorkerName();
        // Session GUIDs created by this instance end with "-" plus the instance id, and the suffix
        // limits deletion to those sessions.
        String sessionGuidSuffix = "-" + m_workerIdentityService.getInstanceId();

        StructuredLogger.addData(
                "sessionType", sessionType,
                "inputSessionIds", sessionIds,
                "workerName", workerName
        );

        int deletedCount;
        if (sessionIdCount == 0) {

            // With no live sessions given, every session of this worker and type whose GUID has
            // this instance's suffix is deleted in batches.
            deletedCount = deleteExtractSessionsBatched(batchSize ->
                    m_extractSessionDao.deleteBySessionGuidSuffix(sessionGuidSuffix, workerName, sessionType, batchSize));

        } else {

            // The ids to keep are changed to the stored GUID form so they match exactly. With
            // instance id 7, "abc" becomes "abc-7" and "abc-7" stays unchanged.
            List<String> sessionsToExclude = new ArrayList<>();
            for (String sessionId : sessionIds) {
                if (sessionId.endsWith(sessionGuidSuffix)) {
                    sessionsToExclude.add(sessionId);
                } else {
                    sessionsToExclude.add(sessionId + sessionGuidSuffix);
                }
            }

            // Deletes this instance's sessions of the given type except the listed live ones.
            deletedCount = deleteExtractSessionsBatched(batchSize ->
                    m_extractSessionDao.deleteBySessionGuidSuffixExceptionList(sessionsToExclude, sessionGuidSuffix,
                            workerName, sessionType, batchSize));

        }

        StructuredLogger.addData("deletedSessionCount", deletedCount);
    }

    @StructuredLogging("ExtractSessionService.associateExtractsWithSession")
    @Transactional(rollbackFor = { Exception.class }, propagation = Propagation.REQUIRED)
    @Override
    public void associateExtractsWithSession(IAuthenticatedUser user,
                                             ExtractStorageItemSet extracts,
                                             String sessionId,
                                             IExtractSession.SessionType sessionType,
                                             boolean passToNativeSession) {
        // A null set fails here before any session is created or persisted.
        Preconditions.checkNotNull(extracts);

        String workerName = m_workerIdentityService.getWorkerName();
        StructuredLogger.addData(
                "session", sessionId,
                "sessionType", sessionType,
                "worker", workerName,
                "extractLocator", extracts
        );

        // Pull the session if it is there. Create a new one if it is not.
        ExtractSessionEntity session = findExtractSession(sessionId, sessionType);
        // Existing sessions need their old Hyper and TDE entries removed later, and a new session
        // has none.
        boolean newSession = (session == null);
        StructuredLogger.addData("newSession", newSession);
        if (session == null) {
            // A new session takes its site from the user, its GUID from sessionId and its creation
            // time from now.
            session = new ExtractSessionEntity();
            session.setSiteId(user.getSiteId());
            session.setSessionGuid(sessionId);
            session.setWorkerName(workerName);
            session.setSessionType(sessionType);
            session.setCreatedAt(new Date());
        }

        // Create the sets used to track what has changed.
        Set<ExtractPointer> oldExtracts = new HashSet<>();

        // Add the extract to the session.
        if (session.getExtract() != null) {
            // The previous folder is remembered so the final difference can show it as dissociated
            // if the new set drops it.
            oldExtracts.add(ExtractPointer.extractsDescriptor(session.getExtract().getDescriptor()));
        }
        // Only the first EXTRACT_FOLDER item is kept on the entity. Further folder items are
        // ignored here and skipped in the loop below.
        IExtract extract = extracts.stream()
                .filter(esi -> esi.getType() == ExtractStorageItemType.EXTRACT_FOLDER)
                .map(esi -> (IExtract)esi)
                .findFirst()
                .orElse(null);
        // With no folder in the set, this clears any folder the session held before.
        session.setExtract(extract != null ? (ExtractEntity) extract.getStructuralObject() : null);
        // Persisting comes before the resource entries below, which use session.getId() as their
        // holder id.
        m_extractSessionDao.persist(session);

        // The Hyper and TDE associations are replaced, not merged. Every old entry is deleted, and
        // the loop below re-creates one entry per item in the new set.
        if (!newSession) {
            // Drop the session's previous hyper and TDE associations and remember them as old extracts.
            List<IResourceUsageService.ResourceInfo> resources = m_resourceUsageService.deleteEntries(
                    ResourceHolderType.Session, session.getId(), m_hyperAndTdeResourceTypes);
            oldExtracts.addAll(resourceInfoToExtractPointers(resources));
        }

        // Add the non-extract resources to the session.
        for (IExtractStorageItem item : extracts.getItems()) {
            switch (item.getType()) {
                case EXTRACT_FOLDER:
                    continue; // handled above because of the need to update the session persistence entity

                case HYPER_DATABASE:
                case TDE_FILE:
                    // Each Hyper or TDE item becomes a resource entry held by the session, with
                    // the storage type mapped to the matching resource type.
                    m_resourceUsageService.createEntry(
                        user, ResourceHolderType.Session, session.getId(),
                        item.getType() == ExtractStorageItemType.HYPER_DATABASE ? ResourceType.Hyper : ResourceType.TDE,
                        item.getId(), item.getName());
                    break;

                default:
                    // An unsupported item type aborts the call. Since rollbackFor covers
                    // Exception, the persisted session and the deleted entries roll back.
                    throw new IllegalArgumentException(item.getType().toString());
            }
        }

        // Push the extracts to the native session.
        if (passToNativeSession) {
            // Native path mapping runs only on request and after the database changes are made.
            m_extractPathMapper.mapExtractPathsInSession(sessionId, extracts);
        }

        // Old pointers that are missing from the new set are only logged, and no extract storage
        // is removed here.
        Set<ExtractPointer> dissociatedExtracts = Sets.difference(oldExtracts, extracts.toLocator().getItems());
        StructuredLogger.addData("dissociatedExtracts", dissociatedExtracts);
    }

    /**
     * <p>Sets the persistent extracts associated with the specified native session.</p>
     *
     * @param siteId the id of the site
     * @param extracts the persistent extracts associated with the session
     * @param sessionId the id of the session
     */
    public void setNativeSessionExtracts(int siteId, ExtractStorageItemSet extracts, String sessionId) {
        // Collectors.toMap throws IllegalStateException if two items share an id.
        setNativeSessionExtracts(siteId, extracts.stream().collect(Collectors.toMap(IExtractStorageItem::getId,
                IExtractStorageItem::getPointer)), sessionId);
    }

    /**
     * <p>Sets the persistent extracts associated with the specified native session.</p>
     *
     * @param siteId the id of the site
     * @param extracts a mapping of persistent extract ids to pointers associated with the session
     * @param sessionId the id of the session
     */
    @StructuredLogging("ExtractSessionService.setNativeSessionExtracts")
    @Override
    public void setNativeSessionExtracts(int siteId, Map<Integer, ExtractPointer> extracts, String sessionId) {
        StructuredLogger.addData(
                "sessionId", sessionId,
                "extracts", extracts.values()
        );

        // Sends the id-to-pointer list and path mapping to the native session named by sessionId.
        m_extractsCommands.setSessionExtracts(
                VqlSessionId.build(sessionId),
                getSetSessionExtractsParamPresModel(siteId, extracts));
    }

    /**
     * <p>Returns a munged version of the session extracts to go down to the native code.</p>
     */
    @Override
    public Object getSetSessionExtractsPresModel(int siteId, ExtractStorageItemSet extracts) {
        // Builds the same parameter model that setNativeSessionExtracts sends, but returns it
        // instead of sending it. Duplicate ids throw here as well.
        return getSetSessionExtractsParamPresModel(siteId, extracts
                .stream()
                .collect(Collectors.toMap(IExtractStorageItem::getId, IExtractStorageItem::getPointer)));
    }

    /**
     * Converts one id and pointer into the native entry, mapping each storage item type to its
     * native extract type.
     */
    private SessionExtractPresModel getSessionExtractPresModel(int id, ExtractPointer pointer) {
        SessionExtractPresModel epm = new SessionExtractPresModel();
        epm.id = id;
        epm.name = pointer.getName();
        switch (pointer.getType()) {
            case EXTRACT_FOLDER:
                epm.type = SessionExtractType.folder;
                break;
            case HYPER_DATABASE:
                epm.type = SessionExtractType.hyper;
                break;
            case TDE_FILE:
                epm.type = SessionExtractType.tde;
                break;
            default:
                // Any other pointer type makes the whole parameter build fail.
                throw new IllegalArgumentException("invalid extract type " + pointer.getType());
        }

        return epm;
    }

    private SetSessionExtractsParamPresModel getSetSessionExtractsParamPresModel(int siteId,
                                                                                 Map<Integer, ExtractPointer> extracts) {
        SetSessionExtractsParamPresModel pm = new SetSessionExtractsParamPresModel();
        // Each map entry becomes one native entry, in the map's iteration order.
        pm.extracts = extracts.entrySet().stream()
                .map(entry -> getSessionExtractPresModel(entry.getKey(), entry.getValue()))
                .toArray(SessionExtractPresModel[]::new);
        pm.paths = m_extractPathMapper.getMappingForExtracts(siteId, extracts.values());
        // A null mapping is replaced with an empty map, so the parameters always carry a paths
        // object.
        if (pm.paths == null) {
            pm.paths = new HashMap<>();
        }

        return pm;
    }

    /**
     * Calls the two-argument form with a null session type.
     *
     * @param intervalInDays number of days since last updateAt
     * @return number of session deleted
     */
    public int cleanInactiveExtractSessions(int intervalInDays) {
        // Delegates with a null session type, which is passed unchanged to getDatedHosts.
        return cleanInactiveExtractSessions(intervalInDays, null);
    }

    @StructuredLogging("ExtractSessionService.cleanInactiveExtractSessions")
    public int cleanInactiveExtractSessions(int intervalInDays, IExtractSession.SessionType sessionType) {
        // Collects the host names whose sessions are dated past the interval. With none, nothing
        // is probed or deleted.
        List<String> datedHosts = m_extractSessionDao.getDatedHosts(intervalInDays, sessionType);
        List<String> inactiveHosts = new ArrayList<>();
        int numOfDatedHosts = datedHosts.size();
        if (numOfDatedHosts == 0) {
            return 0;
        }
        boolean status = false;
        // Hosts are probed one at a time with a 5000 ms timeout each, so the worst-case time grows
        // with the number of dated hosts.
        int timeOut = 5000; //millisec
        for (String host : datedHosts) {
            try {
                // A host counts as inactive when it does not answer in time.
                status = InetAddress.getByName(host).isReachable(timeOut);
                if (status == false) {
                    inactiveHosts.add(host);
                }
            } catch (java.net.UnknownHostException unknownException) {
                // A name that cannot be resolved is also treated as inactive.
                inactiveHosts.add(host);
            } catch (Exception e) {
                // On any other failure the host is only logged and not added, so its sessions are
                // kept.
                m_logger.info("Exception while trying to reach host. Exception.msg: {}", e.getMessage());
            }
        }
        // With every dated host reachable, nothing is deleted and a zero count is recorded.
        if (inactiveHosts.isEmpty()){
            //zero database purge
            StructuredLogger.addData("deletedSessionCount", 0);
            return 0;
        }
        // Deletes in batches the sessions whose host is in the inactive list.
        int deleted = deleteExtractSessionsBatched(batchSize ->
                m_extractSessionDao.deleteExtractSessionWithHosts(inactiveHosts, batchSize));
        StructuredLogger.addData("deletedSessionCount", deleted);
        return deleted;
    }

    /**
     * Clean extract sessions whose updated_at older than olderThanHours
     *
     * @return the deleted session count
     */
    @StructuredLogging("ExtractSessionService.cleanOldExtractSessions")
    public int cleanOldExtractSessions(int olderThanHours, IExtractSession.SessionType sessionType) {
        StructuredLogger.addData(
                "olderThanHours", olderThanHours,
                "sessionType", sessionType
        );
        // Deletes in batches the sessions of this type whose update time is older than
        // olderThanHours, then records and returns the total.
        int deleted =
                deleteExtractSessionsBatched(batchSize ->
                        m_extractSessionDao.deleteOldExtractSessions(olderThanHours, sessionType, batchSize));
        StructuredLogger.addData("deletedSessionCount", deleted);
        return deleted;
    }
}
