/*
 * Declares the service contract for external database, table and column content: lookups by
 * numeric id, by luid or by params, create and update, deletion, descriptions, contacts, tags,
 * database grouping, lineage and permission-set queries, and paged searches. Every abstract method
 * except the canonicalization setting lookup takes the caller's IAuthenticatedUser as its first
 * argument. A nested enum names the canonicalization changes that executeCanonicalizationChange
 * accepts. Two static helpers classify content items as external database or table content, or as
 * embedded databases.
 */
package com.elverel.domain.content.databases;

import com.google.common.base.Strings;
import com.google.common.collect.ListMultimap;
import com.google.common.collect.SetMultimap;
import com.elverel.core.configuration.GlobalSetting;
import com.elverel.domain.FilterParams;
import com.elverel.domain.PageOfItems;
import com.elverel.domain.PagingParams;
import com.elverel.domain.SortOrderClause;
import com.elverel.domain.authorization.Cap;
import com.elverel.domain.authorization.PermissionSetClass;
import com.elverel.domain.content.AuthorizableType;
import com.elverel.domain.content.ContentAction;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.IContentItem;
import com.elverel.domain.content.columns.ColumnUpdateParams;
import com.elverel.domain.content.columns.IColumn;
import com.elverel.domain.content.tables.ITable;
import com.elverel.domain.content.tables.TableParams;
import com.elverel.domain.content.tables.TableUpdateParams;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.apache.commons.lang3.tuple.Pair;

public interface IDatabaseService {
    /**
     * fromString resolves constants through valueOf, which matches names exactly, so renaming a
     * constant makes any string that still uses the old name throw.
     */
    enum CanonicalizationChangeType {
        SlashDirectionChange,
        RemoveTablePoundSignChange,
        BigQueryIgnoreHostChange,
        GoogleSheetsNameChange,
        DeleteOrphanedEmbeddedDatabase;

        /**
         * Null or empty input returns null instead of throwing; any other string must equal a
         * constant name, case included, or valueOf throws IllegalArgumentException, so
         * "SlashDirectionChange" resolves but "slashdirectionchange" throws.
         */
        public static CanonicalizationChangeType fromString(String changeType) {
            if (Strings.isNullOrEmpty(changeType))
                return null;

            return valueOf(changeType);
        }
    }


    GlobalSetting.Setting getSettingNameForCanonicalizationChangeType(CanonicalizationChangeType changeType);

    /**
     * The embedded argument is a boxed Boolean, so callers can pass null as well as true or false;
     * the result pairs two id sets rather than loaded objects.
     */
    Pair<Set<Integer>, Set<Integer>> getDatabaseAndTableIdsForSources(IAuthenticatedUser user,
                                                                      Set<Integer> sourceIds,
                                                                      SourceType sourceType, Boolean embedded);

    Map<PermissionSetClass, Set<Integer>> getPermissionSetIdsForDatabase(IAuthenticatedUser user, int databaseId);

    Map<PermissionSetClass, Set<Integer>> getPermissionSetIdsForTable(IAuthenticatedUser user, int tableId);

    /**
     * Databases have two write paths: createOrUpdateDatabase takes DatabaseParams, while
     * updateDatabase takes a luid plus DatabaseUpdateParams; tables follow the same pattern, and
     * columns are updated only by luid.
     */
    IDatabase createOrUpdateDatabase(IAuthenticatedUser user, DatabaseParams databaseParams);

    IDatabase getDatabaseByParam(IAuthenticatedUser user, DatabaseParams databaseParams);

    IDatabase getDatabase(IAuthenticatedUser user, int databaseId);

    Set<Integer> getAllDownstreamOwnerIdsForDatabase(IAuthenticatedUser user, int databaseId);
    Set<Integer> getAllDownstreamOwnerIdsForTable(IAuthenticatedUser user, int tableId);

    IDatabase findById(IAuthenticatedUser user, int databaseId);

    Map<Integer, IDatabase> getDatabasesByIds(IAuthenticatedUser user,
                                              List<Integer> ids);

    ITable createOrUpdateTable(IAuthenticatedUser user, TableParams params);

    ITable getTable(IAuthenticatedUser user, int tableId);

    List<ITable> getTablesByParams(IAuthenticatedUser user, List<TableParams> params);

    /**
     * For the same List<Integer> input, getTablesByIds returns a map keyed by id and
     * getTablesForIds returns a list, so pick the form by whether the caller needs lookup by id.
     */
    Map<Integer, ITable> getTablesByIds(IAuthenticatedUser user,
                                                            List<Integer> tableIds);

    List<ITable> getTablesForIds(IAuthenticatedUser user, List<Integer> tableIds);

    Map<ContentAction, Boolean> getTableActions(IAuthenticatedUser user, int tableId);

    Map<ContentAction, Boolean> getDatabaseActions(IAuthenticatedUser user, int databaseId);

    void setDatabaseDescription(IAuthenticatedUser user, int databaseId, String description);

    void setDatabaseContact(IAuthenticatedUser user, int databaseId, int contactId, String contactNote);

    void removeDatabaseContact(IAuthenticatedUser user, int databaseId);

    /**
     * The three overloads delete either by numeric id or by luid string; only the luid form with a
     * boolean lets the caller choose whether a content deletion event is created for each table.
     */
    void deleteDatabase(IAuthenticatedUser user, int databaseId);

    void deleteDatabase(IAuthenticatedUser user, String databaseLuid, boolean createContentDeletionEventForEachTable);

    void deleteDatabase(IAuthenticatedUser user, String databaseLuid);

    void setTableDescription(IAuthenticatedUser user, int tableId, String description);

    void setTableContact(IAuthenticatedUser user, int tableId, int contactId, String contactNote);

    void removeTableContact(IAuthenticatedUser user, int tableId);

    void deleteTable(IAuthenticatedUser user, int tableId);

    void deleteTable(IAuthenticatedUser user, String tableLuid);

    void setColumnDescription(IAuthenticatedUser user, int columnId, String description);

    void deleteColumn(IAuthenticatedUser user, int columnId);

    void deleteColumn(IAuthenticatedUser user, String columnLuid);

    List<Integer> getTableIdsForInternalOperation(IAuthenticatedUser user, Collection<Integer> tableIds);

    void setDatabaseControlledPermissionsEnabled(IAuthenticatedUser user,
                                                 List<Integer> databaseIds,
                                                 boolean permissionsEnabled);

    void deleteTableSourcesForSource(IAuthenticatedUser user, int sourceId, SourceType sourceType);

    void deleteTableSourceB4ContentRepublish(IAuthenticatedUser user, int sourceId, SourceType sourceType);
    Map<Integer, Integer> getDatabasesSizeMap(IAuthenticatedUser user, List<Integer> databaseIds);

    PageOfItems<IDatabase> getDatabasesFromContentSearch(IAuthenticatedUser user, FilterParams filterParams,
                                                         List<SortOrderClause> sortOrderClauses, PagingParams pagingParams);

    PageOfItems<ITable> getTablesFromContentSearch(IAuthenticatedUser user, FilterParams filterParams,
                                                   List<SortOrderClause> sortOrderClauses, PagingParams pagingParams);

    List<IDatabase> getDatabases(IAuthenticatedUser user, FilterParams filterParams,
                                 List<SortOrderClause> sortOrderClauses, PagingParams pagingParams);

    List<IDatabase> getDatabasesForIds(IAuthenticatedUser user, Collection<Integer> databaseIds);

    List<ITable> getTables(IAuthenticatedUser user, FilterParams filterParams,
                           List<SortOrderClause> sortOrderClauses, PagingParams pagingParams);

    IDatabase getDatabaseByLuid(IAuthenticatedUser user, String databaseLuid);

    /**
     * The plural luid lookups return numeric ids rather than objects, so a caller can resolve
     * luids first and then pass the ids to id-based methods such as getDatabasesByIds.
     */
    List<Integer> getDatabaseIdsByLuids(IAuthenticatedUser user, List<String> databaseLuids);

    ITable getTableByLuid(IAuthenticatedUser user, String tableLuid);

    List<Integer> getTableIdsByLuids(IAuthenticatedUser user, List<String> tableLuids);

    IDatabase updateDatabase(IAuthenticatedUser user, String databaseLuid, DatabaseUpdateParams databaseParams);

    PageOfItems<IDatabase> getDatabasesForUser(IAuthenticatedUser user, List<Cap> caps, FilterParams filterParams,
                                               List<SortOrderClause> sortOrderClauses, PagingParams pagingParams);

    ITable updateTable(IAuthenticatedUser user, String tableLuid, TableUpdateParams tableParams);

    PageOfItems<ITable> getTablesForUser(IAuthenticatedUser user, List<Cap> caps, FilterParams filterParams,
                                         List<SortOrderClause> sortOrderClauses, PagingParams pagingParams);

    IColumn updateColumn(IAuthenticatedUser user, String columnLuid, ColumnUpdateParams params);

    List<IColumn> getColumnsForUserForTable(IAuthenticatedUser user,
                                            String tableLuid,
                                            List<Cap> caps,
                                            FilterParams filterParams,
                                            List<SortOrderClause> sortOrderClauses,
                                            PagingParams pagingParams);

    IColumn getColumnByLuid(IAuthenticatedUser user, String columnLuid);

    List<Integer> getColumnIdsByLuids(IAuthenticatedUser user, List<String> columnLuids);

    public Map<Integer, Boolean> getTableIdToIsEmbedded(IAuthenticatedUser user, List<Integer> tableIds);

    public List<IColumn> getColumnsForTable(IAuthenticatedUser user, int tableId);

    public List<Pair<String, String>> getColumnNamesAndDescriptionsForTable(IAuthenticatedUser user, int tableId);

    /**
     * A Guava ListMultimap lets one database id map to several content items, keeps duplicate
     * values and keeps insertion order per key.
     */
    ListMultimap<Integer, IContentItem> getDownstreamSourcesAndProjectsForDatabases(IAuthenticatedUser user, Set<Integer> databaseIds);

    ListMultimap<Integer, IContentItem> getDownstreamSourcesAndProjectsForTables(IAuthenticatedUser user, Set<Integer> tableIds);

    IColumn getColumn(IAuthenticatedUser user, int columnId);

    void executeCanonicalizationChange(IAuthenticatedUser user, CanonicalizationChangeType changeType);

    /**
     * A SetMultimap holds each owner id at most once per content id, even if it is reached through
     * more than one path.
     */
    SetMultimap<Integer, Integer> getContentIdToUpstreamOwnerIds(IAuthenticatedUser user,
                                                                 AuthorizableType contentType,
                                                                 Collection<Integer> contentIds);

    /**
     * Tag names arrive as a Set, so duplicate names in the caller's input collapse before the
     * call.
     */
    void addDatabaseTags(IAuthenticatedUser user, int databaseId, Set<String> tagNames);

    void addTableTags(IAuthenticatedUser user, int tableId, Set<String> tagNames);

    void addColumnTags(IAuthenticatedUser user, int columnId, Set<String> tagNames);

    void removeDatabaseTags(IAuthenticatedUser user, int databaseId, Set<String> tagNames);

    void removeTableTags(IAuthenticatedUser user, int tableId, Set<String> tagNames);

    void removeColumnTags(IAuthenticatedUser user, int columnId, Set<String> tagNames);

    IDatabase groupDatabases(IAuthenticatedUser user, Set<String> databaseLuids, String groupName);

    Set<String> ungroupDatabase(IAuthenticatedUser user, String databaseLuid, boolean ungroupTableSets);

    /**
     * siteRoleId is an Optional, so callers pass Optional.empty() rather than null when they have
     * no role id to give.
     */
    int getTotalDatabaseCount(IAuthenticatedUser user, Optional<Integer> siteRoleId);

    int getTotalTableCount(IAuthenticatedUser user, Optional<Integer> siteRoleId);

    /**
     * Unlike getDatabaseAndTableIdsForSources, this returns loaded objects: the left list holds
     * IDatabase items and the right list holds ITable items.
     */
    Pair<List<IDatabase>, List<ITable>> getDatabaseAndTablesForSources(IAuthenticatedUser user,
                                                                       Set<Integer> sourceIds,
                                                                       SourceType sourceType, Boolean isEmbedded);

    Collection<ITable> getTablesByDatabaseIds(IAuthenticatedUser user, List<Integer> databaseIds);

    /**
     * Returns true only for DATABASE or TABLE, so ContentType.WORKBOOK gives false; equals is
     * called on the argument, so a null contentType throws NullPointerException.
     */
    static boolean isExternalContent(ContentType contentType) {
        return contentType.equals(ContentType.DATABASE) || contentType.equals(ContentType.TABLE);
    }

    /**
     * The type check runs first and && short-circuits, so the cast to IDatabase happens only for
     * items reporting DATABASE; any other item returns false without being cast, while a DATABASE
     * item that does not implement IDatabase would throw ClassCastException.
     */
    static boolean isContentEmbeddedDatabase(IContentItem item) {
        return item.getType() == ContentType.DATABASE && ((IDatabase) item).getIsEmbedded();
    }
}
