/*
 * Turns single-column structure records, each holding one database content id, into the lookup
 * maps that the permission calculation asks for. The constructor resolves each id through the
 * supplied id-to-container map and keeps only ids whose container is a ProjectContainer. From that
 * grouping it precomputes three immutable multimaps: by project id, by project id for projects
 * with controlled permissions, and by project owner id. The database ids themselves, and the set
 * with directly managed permissions, are derived from the raw records on each call instead.
 */
package com.elverel.domain.authorization;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ListMultimap;
import com.elverel.domain.containerservice.IContainer;
import com.elverel.domain.content.projects.ProjectContainer;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Wraps access to <code>StructureInfo</code> for the {@link Database}. Basically
 * gives a meaningful structure to information built based on casting
 * <code>Object[] { int containerId }</code>
 */
class DatabaseStructureInfo extends AbstractStructureInfo {

    /**
     * Stores project container mapped to corresponding database ids.
     */
    private final ListMultimap<Integer, Integer> m_projectsToDbIdMap;

    /**
     * Stores project container mapped to corresponding database ids. Is populated only by projects
     * with locked permissions. In other words: this map is a subset of `m_projectsToDbIdMap`.
     */
    private final ListMultimap<Integer, Integer> m_lockedProjectsToDbIdMap;

    /**
     * Stores owner id of project containers mapped to corresponding database ids.
     */
    private final ListMultimap<Integer, Integer> m_projectOwnerIdToDbIdMap;

    /**
     * Stored as passed in and handed back by getDatabaseIdToContainer; the constructor only reads
     * it.
     */
    private final Map<Integer, IContainer> m_databaseIdToContainer;

    public DatabaseStructureInfo(List<Object[]> structureInfo, Map<Integer, IContainer> databaseIdToContainer) {
        super(structureInfo);
        m_databaseIdToContainer = databaseIdToContainer;

        // Grouping step. Example: records [1],[2],[3], where ids 1 and 2 resolve to project 10 and
        // id 3 resolves to no ProjectContainer, give 10 → [1, 2], and id 3 appears in none of the
        // three maps.
        final ListMultimap<ProjectContainer, Integer> projectContainerToDatabaseContentId =
                marshalProjectContainerIdToDbId(databaseIdToContainer);
        m_projectsToDbIdMap = projectContainerToDatabaseContentId
                .asMap().entrySet().stream()
                .collect(ImmutableListMultimap.flatteningToImmutableListMultimap(
                        kv -> kv.getKey().getId(),
                        kv -> kv.getValue().stream()));
        // Same grouping, filtered to projects whose permissions are controlled (locked), so every
        // entry here also appears in m_projectsToDbIdMap.
        m_lockedProjectsToDbIdMap = projectContainerToDatabaseContentId
                .asMap().entrySet().stream()
                .filter(kv -> kv.getKey().getProject().isControlledPermissionsEnabled())
                .collect(ImmutableListMultimap.flatteningToImmutableListMultimap(
                        kv -> kv.getKey().getId(),
                        kv -> kv.getValue().stream()));
        // Keyed by owner, so projects sharing an owner merge under one key: projects 10 → [1, 2]
        // and 11 → [3], both owned by user 5, give 5 → [1, 2, 3].
        m_projectOwnerIdToDbIdMap = projectContainerToDatabaseContentId
                .asMap().entrySet().stream()
                .collect(ImmutableListMultimap.flatteningToImmutableListMultimap(
                        kv -> kv.getKey().getOwnerId(),
                        kv -> kv.getValue().stream()));
    }

    /**
     * Collect project to content mapping.
     */
    @Override
    public ListMultimap<Integer, Integer> collectProjects() {
        return m_projectsToDbIdMap;
    }

    /**
     * Collect with locked permissions project to content mapping.
     */
    public ListMultimap<Integer, Integer> collectLockedProjectToDatabase() {
        return m_lockedProjectsToDbIdMap;
    }

    /**
     * Collects owner id for project mapped to database ids
     */
    @Override
    public ListMultimap<Integer, Integer> collectProjectOwners() {
        return m_projectOwnerIdToDbIdMap;
    }

    /**
     * Not supported for databases; always throws.
     */
    @Override
    public ListMultimap<Integer, Integer> collectContentOwners() {
        throw new TableauRuntimeException("Should not be called for database",
                new ServerStatusInfo(new TableauErrorCode(447004795), TableauErrorSource.NeedsClassification,
                        TableauStatusCode.UNKNOWN));
    }

    /**
     * Database ids that sit in no locked project. Example: records [1],[2],[3] with locked project
     * 10 → [1, 2] return {3}. Ids with no ProjectContainer, or inside an unlocked project, are
     * kept.
     */
    @Override
    public Set<Integer> collectContentWithDirectlyManagedPermissions() {
        final Set<Integer> databaseIds = collectDatabases().keySet();
        // Copied into a set so the filter below tests membership against a set rather than the
        // multimap's value collection.
        final Set<Integer> lockedProjectsDbIds = Set.copyOf(m_lockedProjectsToDbIdMap.values());
        return databaseIds.stream().filter(id -> !lockedProjectsDbIds.contains(id)).collect(Collectors.toSet());
    }

    Map<Integer, IContainer> getDatabaseIdToContainer() {
        return m_databaseIdToContainer;
    }

    /**
     * Collects content id for databases mapped to themselves
     */
    public ListMultimap<Integer, Integer> collectDatabases() {
        // Rebuilt from the records on every call, not cached. Duplicate records repeat the id, so
        // records [4],[4] give 4 → [4, 4].
        final ListMultimap<Integer, Integer> databasesToContentMapping = ArrayListMultimap.create();
        for (Object[] record : m_structureInfo) {
            // Records must hold exactly one column; this check runs only when assertions are
            // enabled.
            assert record.length == MINIMAL_RECORD_LENGTH;
            final Integer contentId = CONTENT_ID.getValue(record);
            databasesToContentMapping.put(contentId, contentId);
        }
        return databasesToContentMapping;
    }

    private ListMultimap<ProjectContainer, Integer> marshalProjectContainerIdToDbId(
            Map<Integer, IContainer> contentIdToContainer) {
        final ListMultimap<ProjectContainer, Integer> containerToDatabaseId = ArrayListMultimap.create();
        for (Object[] record : m_structureInfo) {
            assert record.length == MINIMAL_RECORD_LENGTH;
            final Integer contentId = CONTENT_ID.getValue(record);
            final IContainer container = contentIdToContainer.get(contentId);
            // A missing map entry yields null, which fails instanceof, so ids with no container
            // are skipped along with non-project containers.
            if (!(container instanceof ProjectContainer)) {
                continue;
            }
            final ProjectContainer projectContainer = (ProjectContainer) container;
            containerToDatabaseId.put(projectContainer, contentId);
        }
        return containerToDatabaseId;
    }

    /**
     * Each structure record is expected to hold only the content id.
     */
    static final int MINIMAL_RECORD_LENGTH = 1;

}
