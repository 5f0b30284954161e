/*
 * Sorts the tables of a primary database and a set of secondary databases by TableKey to prepare a
 * grouping. DatabaseAndTableConnectionCreator first builds a per-database key-to-tables map.
 * classifyTables then splits the tables into four collections and turns each into GroupTableInfo
 * through GroupDatabasesHelper, using the grouped database id. Separate helpers map table ids to
 * their owning database or luid, and the class keeps no state beyond its two collaborators.
 */
package com.elverel.domain.content.databases;

import com.google.common.collect.HashMultimap;
import com.elverel.domain.content.databases.entity.DatabaseAsset;
import com.elverel.domain.content.tables.TableKey;
import com.elverel.domain.content.tables.entity.TableAsset;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.springframework.stereotype.Component;

@Component
public class GroupDatabaseTableClassifier {

    private final GroupDatabasesHelper m_groupDatabasesHelper;
    private final DatabaseAndTableConnectionCreator m_databaseAndTableConnectionCreator;

    public GroupDatabaseTableClassifier( final GroupDatabasesHelper groupDatabasesHelper,
                                         final DatabaseAndTableConnectionCreator databaseAndTableConnectionCreator ) {
        this.m_groupDatabasesHelper = groupDatabasesHelper;
        this.m_databaseAndTableConnectionCreator = databaseAndTableConnectionCreator;
    }

    /**
     * Delegates to the creator for one database; the collection overload does the same for each
     * database.
     */
    public DatabaseAndTableConnection getTablesForDatabase( final IAuthenticatedUser user, final DatabaseAsset database ) {
        return m_databaseAndTableConnectionCreator.create( user, database);
    }

    public Collection<DatabaseAndTableConnection> getTablesForDatabase( final IAuthenticatedUser user, final Collection<DatabaseAsset> databases ) {
        // Collecting into a Set merges connections that are equal and does not keep input order.
        return databases.stream().map( database -> m_databaseAndTableConnectionCreator.create( user, database ) ).collect( Collectors.toSet() );
    }

    /**
     * Primary tables are taken as they are. Secondary tables whose key also exists in the primary
     * go into the second collection. The remaining secondary keys are conflicted when more than
     * one table shares the key across all secondaries. For example, primary {A}, db1 {A:[t1],
     * B:[t2]} and db2 {B:[t3], C:[t4]} give A:{t1} for the primary's key, B:{t2,t3} as conflicted
     * and C:{t4} as non-conflicted.
     */
    public GroupDatabaseTableClassification classifyTables( final DatabaseAndTableConnection primaryDatabase,
                                                            final Collection<DatabaseAndTableConnection> secondaryDatabases,
                                                            final int groupedDbId ) {
        final Map<TableKey, Collection<TableAsset>> filteredSecondaryHolders = filterSecondaryHolders( primaryDatabase, secondaryDatabases );

        // Collapses the secondaries again, independently of filterSecondaryHolders, and keeps only
        // the keys the primary map contains.
        final Map<TableKey, Collection<TableAsset>> secondaryTablesOfPrimaryTables  =
                collapse( secondaryDatabases ).entrySet().stream()
                        .filter( e -> primaryDatabase.getKeyTableMap().containsKey( e.getKey() ) )
                        .collect( Collectors.toMap( e -> e.getKey(), e -> e.getValue() ) );

        // The two predicates are complements, so each filtered key lands in exactly one of these
        // maps.
        final Map<TableKey, Collection<TableAsset>> conflictedSecondaryTables = applyFilter( filteredSecondaryHolders, entry -> entry.getValue().size() > 1 );
        final Map<TableKey, Collection<TableAsset>> nonConflictedSecondaryTables  = applyFilter( filteredSecondaryHolders, entry -> entry.getValue().size() <= 1 );

        // Each map is flattened to a set of assets before conversion, so the GroupTableInfo
        // collections no longer group tables by key.
        return new GroupDatabaseTableClassification( mapAssetsToGroupTableInfo( primaryDatabase.getKeyTableMap(), groupedDbId ),
                mapAssetsToGroupTableInfo( secondaryTablesOfPrimaryTables, groupedDbId ),
                mapAssetsToGroupTableInfo( conflictedSecondaryTables, groupedDbId ),
                mapAssetsToGroupTableInfo( nonConflictedSecondaryTables, groupedDbId ) );
    }

    /**
     * True when at least one secondary key does not appear in the primary's key map.
     */
    public boolean hasSecondaryTables( final DatabaseAndTableConnection primaryDatabase, final Collection<DatabaseAndTableConnection> secondaryDatabases ) {
        final Map<TableKey, Collection<TableAsset>> filteredSecondaryHolders = filterSecondaryHolders( primaryDatabase, secondaryDatabases );

        return !filteredSecondaryHolders.isEmpty();
    }

    /**
     * Maps each table id to the database of its connection. If an id appears in several
     * connections, the one iterated last wins, so the collection's iteration order decides.
     */
    public Map<Integer, DatabaseAsset> mapTableIdsToDatabase( final Collection<DatabaseAndTableConnection> databases ) {
        final Map<Integer, DatabaseAsset> result = new HashMap<>();
        for ( final DatabaseAndTableConnection connection : databases ) {
            final Set<TableAsset> tables = connection.getKeyTableMap().values().stream()
                .flatMap( tableAsset -> tableAsset.stream() )
                .collect( Collectors.toSet() );
            for (final TableAsset table : tables) {
                result.put( table.getId(), connection.getDatabase() );
            }
        }
        return result;
    }

    /**
     * Same walk as mapTableIdsToDatabase, but stores each table's luid. A repeated id keeps the
     * luid of the last table put.
     */
    public Map<Integer, String> mapTableIdsToLuids( final Collection<DatabaseAndTableConnection> databases ) {
        final Map<Integer, String> result = new HashMap<>();
        for ( final DatabaseAndTableConnection connection : databases ) {
            final Set<TableAsset> tables = connection.getKeyTableMap().values().stream()
                .flatMap( tableAsset -> tableAsset.stream() )
                .collect(Collectors.toSet());
            for (final TableAsset table : tables) {
                result.put( table.getId(), table.getLuid() );
            }
        }
        return result;
    }

    /**
     * Keeps only the collapsed secondary entries whose key the primary map lacks.
     */
    private Map<TableKey,Collection<TableAsset>> filterSecondaryHolders( final DatabaseAndTableConnection primaryDatabase,
                                                                         final Collection<DatabaseAndTableConnection> secondaryDatabases ) {
        final Map<TableKey, Collection<TableAsset>> primaryTableParams = primaryDatabase.getKeyTableMap();

        final Map<TableKey, Collection<TableAsset>> secondaryTableParams = collapse( secondaryDatabases );

        return secondaryTableParams.entrySet().stream()
                .filter( e -> !primaryTableParams.containsKey( e.getKey() ) )
                .collect( Collectors.toMap( e -> e.getKey(), e -> e.getValue() ) );
    }

    /**
     * Maps the table assets of the given map to {@link com.elverel.domain.content.databases.GroupTableInfo}
     */
    private Collection<GroupTableInfo> mapAssetsToGroupTableInfo( final Map<TableKey, Collection<TableAsset>> databaseTables, final int groupedDbId ) {
        // Duplicate assets across keys collapse into one set. The helper's result map is turned
        // into GroupTableInfo by passing each entry's value first and its key second.
        final Set<TableAsset> tables = databaseTables.values().stream()
                .flatMap( tableAsset -> tableAsset.stream() )
                .collect( Collectors.toSet() );

        return m_groupDatabasesHelper.mapTablesToTableParams( tables, groupedDbId ).entrySet().stream()
                .map( entry -> new GroupTableInfo( entry.getValue(), entry.getKey() ) )
                .collect(Collectors.toSet());
    }

    /**
     * Merges the table key to tables maps of all holders into one map
     */
    private Map<TableKey, Collection<TableAsset>> collapse( final Collection<DatabaseAndTableConnection> holders ) {
        // HashMultimap stores a key and asset pair at most once, so the same table under one key
        // across databases counts once toward the conflict size.
        final HashMultimap<TableKey, TableAsset> multimap = HashMultimap.create();

        for ( final DatabaseAndTableConnection holder : holders ) {
            for ( final Map.Entry<TableKey, Collection<TableAsset>> entry : holder.getKeyTableMap().entrySet() ) {
                multimap.putAll( entry.getKey(), entry.getValue() );
            }
        }

        // asMap gives a live view in which each value is a set and only keys with at least one
        // table appear, so no key maps to an empty collection.
        return multimap.asMap();
    }

    /**
     * Filters from tableParamsToAssets map based on whether their corresponding predicate is true or not
     */
    private Map<TableKey, Collection<TableAsset>> applyFilter( final Map<TableKey, Collection<TableAsset>> tableParamsToAssets,
                                                               final Predicate<Map.Entry<TableKey, Collection<TableAsset>>> predicate ) {

        // Copies the matching entries into a new map and leaves the input map unchanged.
        return tableParamsToAssets.entrySet().stream()
                .filter( entry -> predicate.test( entry ) )
                .collect( Collectors.toMap( entry -> entry.getKey(), entry -> entry.getValue() ) );
    }
}
