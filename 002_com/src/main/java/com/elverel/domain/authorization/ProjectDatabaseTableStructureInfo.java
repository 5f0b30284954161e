/*
 * Sorts the tables of a set of databases into three groups once, at construction: tables of
 * databases linked to a locked project, tables of the remaining locked databases, and tables whose
 * database is in neither group, which get directly managed permissions. It also maps every project
 * container that holds a database to that database's tables, keyed both by project id and by
 * project owner id. The overriding collect methods just return these precomputed maps, so the base
 * class is given only the raw records. Content owners are not supported for tables, and asking for
 * them throws.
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

import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.util.CollectionUtils;

/**
 * Structure info for database tables that takes into account databases which are
 * directly or indirectly linked to a locked project. Such tables are handled
 * differently than normal database tables.
 */
class ProjectDatabaseTableStructureInfo extends TableStructureInfo {
    /**
     * Kept so that getLockedProjectsToDatabaseIds can ask it for the locked-project map on each
     * call.
     */
    private final DatabaseStructureInfo                    m_databaseStructureInfo;
    /**
     * Database id to table ids, holding only databases that appear as a value in the
     * locked-project-to-database map and have at least one table.
     */
    private final ListMultimap<Integer, Integer>           m_databasesWithLockedProjectsToTables;
    /**
     * Database id to table ids for locked databases, with every database that is a key of
     * m_databasesWithLockedProjectsToTables removed; it is immutable.
     */
    private final ListMultimap<Integer, Integer>           m_lockedDatabaseToTables;
    /**
     * Tables whose database is a key of neither locked map; these get directly managed
     * permissions.
     */
    private final Set<Integer>                             m_directlyManagedTables;
    /**
     * Project id to table ids; a project with several databases lists the tables of all of them
     * under one id.
     */
    private final ListMultimap<Integer, Integer>           m_projectsToTableIdMap;
    /**
     * Project owner id to table ids; projects with the same owner are merged, so their tables
     * share one key.
     */
    private final ListMultimap<Integer, Integer>           m_projectOwnerIdToTableIdMap;

    /**
     * The assignment order matters, because the lambda filters read fields set earlier and each
     * stream is evaluated at once by collect. Example: databases 7 -> [1,2], 8 -> [3], 9 -> [4],
     * locked-project databases {7}, locked databases {7 -> [1,2], 8 -> [3]} give locked-project {7
     * -> [1,2]}, locked {8 -> [3]} and directly managed {4}.
     */
    public ProjectDatabaseTableStructureInfo(final DatabaseStructureInfo databaseStructureInfo,
                                             final TableStructureInfo tableStructureInfo) {
        super(tableStructureInfo.getStructureInfo());
        m_databaseStructureInfo = databaseStructureInfo;
        // Computed once and shared by every grouping below, so all the groups see the same
        // database-to-table view.
        ListMultimap<Integer, Integer> databasesToTables = tableStructureInfo.collectAllDatabasesToTables();
        // a mapping between databases with locked projects and the id of the tables
        // contained within the database
        m_databasesWithLockedProjectsToTables = collectDatabasesWithLockedProjectsToTables(databaseStructureInfo.collectLockedProjectToDatabase(),
                                                                                           databasesToTables);
        // any tables within a locked database which are NOT in a project database are not apart of
        // a locked project.
        m_lockedDatabaseToTables = tableStructureInfo.collectLockedDatabases().asMap().entrySet().stream()
                                                      // ignore any database which actually appears
                                                      // to be within a locked project
                                                      .filter(databaseId -> !m_databasesWithLockedProjectsToTables.containsKey(databaseId.getKey()))
                                                      .collect(ImmutableListMultimap.flatteningToImmutableListMultimap(Map.Entry::getKey,
                                                                                                                       kv -> kv.getValue().stream()));
        // if the database is neither within a locked project nor locked itself, then ALL the contained
        // database tables can be managed directly.
        m_directlyManagedTables = databasesToTables.asMap().entrySet().stream()
                                                   .filter(dbToTb -> CollectionUtils.isEmpty(m_databasesWithLockedProjectsToTables.get(dbToTb.getKey())))
                                                   .filter(dbToTb -> CollectionUtils.isEmpty(m_lockedDatabaseToTables.get(dbToTb.getKey())))
                                                   .flatMap(dbToTb -> dbToTb.getValue().stream())
                                                   .collect(Collectors.toSet());
        // contains a mapping between all projects and all of their related tables.
        // To calculate, we start at the respective database
        // connections id and look up their associated tables.
        ListMultimap<ProjectContainer, Integer> projectsToTables =collectProjectContainersToTables(
                                                                                                                           databaseStructureInfo.getDatabaseIdToContainer(),
                                                                                                                           databasesToTables);
        // Entries whose containers share an id are merged under that id, and their table lists are
        // concatenated.
        m_projectsToTableIdMap = projectsToTables.asMap().entrySet().stream()
                                                 .collect(
                                                     // need to flatten the key down to be the project ID
                                                     ImmutableListMultimap.flatteningToImmutableListMultimap(kv -> kv.getKey().getId(),
                                                                                                             kv -> kv.getValue().stream()));
        // Grouping by owner id means a single owner key can collect tables from several projects.
        m_projectOwnerIdToTableIdMap = projectsToTables.asMap().entrySet().stream()
                                                 .collect(
                                                     // need to flatten the key down to be the project owner ID
                                                     ImmutableListMultimap.flatteningToImmutableListMultimap(kv -> kv.getKey().getOwnerId(),
                                                                                                             kv -> kv.getValue().stream()));
    }

    /**
     * Returns the mutable multimap built in the constructor, so any change a caller makes is
     * visible to later callers.
     */
    public ListMultimap<Integer, Integer> getLockedProjectsDatabaseToTables() {
        return m_databasesWithLockedProjectsToTables;
    }
 
    /**
     * Not cached: the lookup runs again on every call.
     */
    public ListMultimap<Integer, Integer> getLockedProjectsToDatabaseIds() {
        return m_databaseStructureInfo.collectLockedProjectToDatabase();
    }

    @Override
    public Set<Integer> collectContentWithDirectlyManagedPermissions() {
        // Precomputed; contains only tables whose database is in neither locked group.
        return m_directlyManagedTables;
    }

    @Override
    ListMultimap<Integer, Integer> collectLockedDatabases() {
        // Overrides the base result with the filtered map, so databases that belong to a locked
        // project are not reported twice.
        return m_lockedDatabaseToTables;
    }

    @Override
    public ListMultimap<Integer, Integer> collectProjects() {
        return m_projectsToTableIdMap;
    }

    @Override
    public ListMultimap<Integer, Integer> collectProjectOwners() {
        return m_projectOwnerIdToTableIdMap;
    }

    /**
     * Tables in this view have no content owners; any call fails with a runtime exception.
     */
    @Override
    public ListMultimap<Integer, Integer> collectContentOwners() {
        throw new TableauRuntimeException("Should not be called for table",
                                          new ServerStatusInfo(new TableauErrorCode(1520098991),
                                                               TableauErrorSource.NeedsClassification,
                                                               TableauStatusCode.UNKNOWN));
    }

    /**
     * Keeps each database of databasesToTables whose id appears among the locked projects'
     * database ids. Example: {10 -> [7,8]} with databases {7 -> [1,2], 9 -> [4]} gives {7 ->
     * [1,2]}, and 8 is absent because it has no tables.
     */
    private final ListMultimap<Integer, Integer> collectDatabasesWithLockedProjectsToTables(final ListMultimap<Integer, Integer> lockedProjectToDatabase,
                                                                                       final ListMultimap<Integer, Integer> databasesToTables) {
        // Duplicate ids are dropped when several projects share a database, which also gives fast
        // contains checks; Set.copyOf rejects null elements.
        final Set<Integer> projectDbIds = Set.copyOf(lockedProjectToDatabase.values());
        final ListMultimap<Integer, Integer> lockedProjectDatabasesToTablesId = ArrayListMultimap.create();
        // asMap visits each database once, together with its whole table collection.
        databasesToTables.asMap().forEach((dbIdToTable, tableIds) -> {
            if(projectDbIds.contains(dbIdToTable)) {
                lockedProjectDatabasesToTablesId.putAll(dbIdToTable, tableIds);
            }
        });
        return lockedProjectDatabasesToTablesId;
    }

    /**
     * Only databases whose container is a ProjectContainer contribute; instanceof also skips null
     * containers.
     */
    private ListMultimap<ProjectContainer, Integer> collectProjectContainersToTables(final Map<Integer, IContainer> databaseIdToContainer,
                                                                                              final ListMultimap<Integer, Integer> databasesToTables) {
        final ListMultimap<ProjectContainer, Integer> projectsToTables = ArrayListMultimap.create();
        databaseIdToContainer.forEach((dbId, container) -> {
            if(container instanceof ProjectContainer) {
                // ignore duplicated
                Set<Integer> tables = Set.copyOf(databasesToTables.get(dbId));
                // The same container key accumulates tables across all of its databases.
                final ProjectContainer projectContainer = (ProjectContainer)container;
                // Putting an empty set adds no key, so a project whose databases have no tables is
                // absent from both project maps.
                projectsToTables.putAll(projectContainer, tables);
            }
        });
        return projectsToTables;
    }
}
