/*
 * Records which resources each resource holder uses by passing every create, delete and query
 * straight to the injected DAO and adding structured log events around the writes. A create is
 * logged only when the DAO reports that it made an entry. The holder-level deletes log only when
 * something was actually removed, while the session cleanup always logs its count. Query results
 * are wrapped as ResourceUsageEntry views. The service keeps no state of its own beyond the DAO
 * and the logger.
 */
package com.elverel.resource.usage;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.resource.usage.dao.IResourceUsageDao;
import com.elverel.resource.usage.entity.ResourceUsageEntity;
import com.elverel.utils.logging.StructuredLogger;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ResourceUsageService implements IResourceUsageService {
    private final Logger m_logger = LoggerFactory.getLogger(ResourceUsageService.class);

    private final IResourceUsageDao m_resourceUsageDao;

    @Autowired
    ResourceUsageService(IResourceUsageDao resourceUsageDao) {
        m_resourceUsageDao = resourceUsageDao;
    }

    /**
     * Builds "type:id:name", or "type:id" when the name is null or empty. For example, a type
     * named X with id 7 and name "a" gives "X:7:a", and with no name it gives "X:7".
     */
    private String formatResourceForLogs(ResourceType resourceType, int resourceId, String resourceName) {
        if (!Strings.isNullOrEmpty(resourceName)) {
            return String.format("%s:%s:%s", resourceType.getName(), resourceId, resourceName);
        }
        return String.format("%s:%s", resourceType.getName(), resourceId);
    }

    /**
     * Returns without logging when the collection is empty, so a delete that matched nothing
     * leaves no log event.
     */
    private void logDeletedEntries(ResourceHolderType resourceHolderType, int resourceHolderId,
            Collection<ResourceInfo> resources) {
        if (!resources.isEmpty()) {
            StructuredLogger.logEvent(m_logger, "ResourceUsageService.deleteEntries", "resourceHolderType",
                    resourceHolderType.getName(), "resourceHolderId", resourceHolderId, "resources",
                    resources);
        }
    }

    /**
     * Uses the same event name and "resourceHolderId" key as the single-holder overload, but logs
     * the whole id collection as that key's value.
     */
    private void logDeletedEntries(ResourceHolderType resourceHolderType, Collection<Integer> resourceHolderIds,
            Collection<ResourceInfo> resources) {
        if (!resources.isEmpty()) {
            StructuredLogger.logEvent(m_logger, "ResourceUsageService.deleteEntries", "resourceHolderType",
                    resourceHolderType.getName(), "resourceHolderId", resourceHolderIds, "resources", resources);
        }
    }

    @Override
    public void createEntry(IAuthenticatedUser user, ResourceHolderType resourceHolderType, int resourceHolderId,
            ResourceType resourceType, int resourceId, @Nullable String resourceName) {
        // Throws IllegalArgumentException for a null user or a site id of 0, before the DAO is
        // called. The site id is the only part of the user that is passed on.
        Preconditions.checkArgument((user != null) && (user.getSiteId() != 0));
        // The DAO returns true only when it created an entry, so an entry that was not created
        // produces no log event.
        if (m_resourceUsageDao
                .createEntry(user.getSiteId(), resourceHolderType, resourceHolderId, resourceType, resourceId,
                        resourceName)) {
            StructuredLogger.logEvent(m_logger, "ResourceUsageService.addEntry", "resourceHolderType",
                    resourceHolderType.getName(), "resourceHolderId", resourceHolderId, "resource",
                    formatResourceForLogs(resourceType, resourceId, resourceName));
        }
    }


    @Override
    public Optional<ResourceInfo> deleteEntry(ResourceHolderType resourceHolderType, int resourceHolderId,
            ResourceType resourceType, int resourceId) {
        // The DAO returns empty when no matching entry existed.
        Optional<ResourceInfo> result =
                m_resourceUsageDao.deleteEntry(resourceHolderType, resourceHolderId, resourceType, resourceId);

        // Wraps the single deleted entry in a one-element list so it can reuse the collection
        // logging helper. An absent result is returned without being logged.
        result.ifPresent(
                resourceInfo -> logDeletedEntries(resourceHolderType, resourceHolderId,
                        Collections.singletonList(resourceInfo)));

        return result;
    }

    @Override
    public List<ResourceInfo> deleteEntries(ResourceHolderType resourceHolderType, int resourceHolderId) {
        List<ResourceInfo> result =
                m_resourceUsageDao.deleteEntries(resourceHolderType, resourceHolderId);

        // The helper skips an empty result. The caller receives the DAO's list unchanged.
        logDeletedEntries(resourceHolderType, resourceHolderId, result);

        return result;
    }

    @Override
    public List<ResourceInfo> deleteEntries(ResourceHolderType resourceHolderType,
            Collection<Integer> resourceHolderIds) {
        List<ResourceInfo> result =
                m_resourceUsageDao.deleteEntries(resourceHolderType, resourceHolderIds);

        // All of the ids are logged together as one event, not one event per holder.
        logDeletedEntries(resourceHolderType, resourceHolderIds, result);

        return result;
    }


    @Override
    public List<ResourceInfo> deleteEntries(ResourceHolderType resourceHolderType, int resourceHolderId,
            ResourceType resourceType) {
        // This narrows the delete to a single resource type and logs in the same way as the
        // unfiltered delete.
        List<ResourceInfo> result = m_resourceUsageDao.deleteEntries(resourceHolderType, resourceHolderId, resourceType);

        logDeletedEntries(resourceHolderType, resourceHolderId, result);

        return result;
    }

    @Override
    public List<ResourceInfo> deleteEntries(ResourceHolderType resourceHolderType, int resourceHolderId,
            Collection<ResourceType> resourceTypes) {
        // Multiple resource types are handled in a single DAO call, and one combined result is
        // logged.
        List<ResourceInfo> result =
                m_resourceUsageDao.deleteEntries(resourceHolderType, resourceHolderId, resourceTypes);

        logDeletedEntries(resourceHolderType, resourceHolderId, result);

        return result;
    }

    @Override
    public int deleteAllSessionEntriesCreatedBeforeDBStart() {
        int numDeleted = m_resourceUsageDao.deleteExtractSessionEntriesOlderThanDbStart();
        // Unlike the other deletes, this logs even when the count is 0. The holder type is written
        // as the literal "Sessions" rather than as an enum name.
        StructuredLogger.logEvent(
                m_logger, "ResourceUsageService.deleteSessionsEntries",
                "resourceHolderType", "Sessions",
                "numberDeleted", numDeleted
        );
        return numDeleted;
    }

    @Override
    public List<IResourceUsageEntry> getEntriesByResourceType(ResourceHolderType resourceHolderType,
            int resourceHolderId, ResourceType resourceType) {
        List<ResourceUsageEntity> entities =
                m_resourceUsageDao.getEntriesByResourceType(resourceHolderType, resourceHolderId, resourceType);
        // Each entity is exposed through the read-only entry interface rather than being returned
        // directly.
        return wrapEntities(entities);
    }

    @Override
    public List<IResourceUsageEntry> getEntriesByResourceTypes(ResourceHolderType resourceHolderType,
            int resourceHolderId, Collection<ResourceType> resourceTypes) {
        List<ResourceUsageEntity> entities =
                m_resourceUsageDao.getEntriesByResourceTypes(resourceHolderType, resourceHolderId, resourceTypes);
        return wrapEntities(entities);
    }

    @Override
    public boolean hasEntries(ResourceHolderType resourceHolderType, int resourceHolderId,
            Collection<ResourceType> resourceTypes) {
        // This is a direct pass-through to the DAO with no logging, as are the other lookups.
        return m_resourceUsageDao.hasEntries(resourceHolderType, resourceHolderId, resourceTypes);
    }

    @Override
    public boolean hasEntries(ResourceType resourceType, int resourceId) {
        return m_resourceUsageDao.hasEntries(resourceType, resourceId);
    }

    /**
     * Maps each entity, in order, to a new ResourceUsageEntry, so an empty list gives an empty
     * list. The wrappers hold the entities themselves, not copies.
     */
    private List<IResourceUsageEntry> wrapEntities(List<ResourceUsageEntity> entities) {
        return entities.stream().map(ResourceUsageEntry::new).collect(Collectors.toList());
    }
}
