package com.elverel.domain.content.databases;

import com.google.common.base.Strings;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.columns.ColumnParams;
import com.elverel.domain.content.columns.entity.ColumnAsset;
import com.elverel.domain.content.tables.entity.TableAsset;
import com.elverel.domain.content.tags.ITagService;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.tuple.Pair;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

/**
 * Moves columns between ungrouped and grouped tables and can carry over their descriptions and
 * tags.
 */
@Component
public class GroupDatabaseTableColumns {
    /**
     * Group the newly created grouped tables by first, persisting the columns.
     * @param ungroupedTableToGroupedTable map of ungrouped -> grouped table.
     * @param copyMetadata whether or not to copy over description / tags from the source columns.
     */
    public void groupColumns(DatabaseService databaseService, ITagService tagService, IAuthenticatedUser user,
            Map<TableAsset, DatabaseService.CreatedOrFetchedTable> ungroupedTableToGroupedTable, boolean copyMetadata) {
        // New grouped tables are handled before the already existing ones.
        ungroupedTableToGroupedTable.forEach((ungroupedTableAsset, groupedTableAsset) -> {
            // The isNew flag is passed through as isNewTable when the columns are persisted. Each
            // entry runs in exactly one of the two passes.
            if (groupedTableAsset.isNew()) {
                groupColumns(databaseService, tagService, user, ungroupedTableAsset,
                        groupedTableAsset.getTableAsset(), copyMetadata, true);
            }
        });
        ungroupedTableToGroupedTable.forEach((ungroupedTableAsset, groupedTableAsset) -> {
            if (!groupedTableAsset.isNew()) {
                groupColumns(databaseService, tagService, user, ungroupedTableAsset,
                        groupedTableAsset.getTableAsset(), copyMetadata, false);
            }
        });
    }

    /**
     * Copies the ungrouped table's columns onto the grouped table, copies metadata if asked, then
     * tombstones the ungrouped columns.
     */
    private void groupColumns(DatabaseService databaseService, ITagService tagService, IAuthenticatedUser user,
            TableAsset ungroupedTable, TableAsset groupedTable, boolean copyMetadata, boolean isNewTable) {
        List<ColumnAsset> ungroupedColumns =
                databaseService.getColumnEntitiesForTableAsset(user, ungroupedTable);

        // Params carry only name, site, remote type and nullability. Descriptions and tags are not
        // persisted here, which is why they are copied separately under copyMetadata.
        List<ColumnParams> columnParams =
                ungroupedColumns.stream()
                .map(c -> new ColumnParams(c.getName(), user.getSiteId(), c.getRemoteType(), c.getIsNullable()))
                .collect(Collectors.toList());

        databaseService.persistColumnsForTable(user.getSiteId(), groupedTable, isNewTable, columnParams, true);

        if (copyMetadata) {
            // Columns are refetched after persisting so the pairing sees the grouped table's
            // stored columns and their ids, which the tag copy needs.
            List<ColumnAsset> groupedColumns =
                    databaseService.getColumnEntitiesForTableAsset(user, groupedTable);

            Set<Pair<ColumnAsset, Optional<ColumnAsset>>> ungroupedToGroupedColumnsOptional =
                    this.pairSourceToDestinationColumnsByName(ungroupedColumns, groupedColumns);
            // Ungrouped columns with no same-named grouped column are dropped here and get no
            // description or tags.
            Set<Pair<ColumnAsset, ColumnAsset>> ungroupedToGroupedColumns =
                    ungroupedToGroupedColumnsOptional
                    .stream()
                    .filter(p -> p.getRight().isPresent())
                    .map(p -> Pair.of(p.getLeft(), p.getRight().get()))
                    .collect(Collectors.toSet());

            // Every paired grouped column ends up under true or false. getOrDefault covers the
            // case where no description was left unchanged.
            MultiValueMap<Boolean, ColumnAsset> changedColumns =
                    copyColumnDescription(ungroupedToGroupedColumns);
            // Detach the grouped columns whose description did not change.
            changedColumns.getOrDefault(false, Collections.emptyList()).stream().forEach(databaseService::detach);

            // Tags are added to the grouped columns by id after the descriptions are set.
            copyTags(tagService, user, ungroupedToGroupedColumns);
        }

        // Tombstone the ungrouped columns last.
        databaseService.tombstoneColumns(user, ungroupedColumns, true, false);
    }

    /**
     * Ungroup the newly ungrouped tables by first tombstoning columns.
     * @param ungroupedTableToGroupedTable map of ungrouped -> grouped table.
     * @param copyMetadata whether or not to copy over description / tags from the grouped columns.
     * @param groupedDatabaseConnection the connection to be used to extract the grouped columns
     */
    public void ungroupColumns(DatabaseService databaseService, ITagService tagService, IAuthenticatedUser user,
            Map<TableAsset, Optional<TableAsset>> ungroupedTableToGroupedTable, boolean copyMetadata,
            DatabaseAndTableConnection groupedDatabaseConnection) {
        // Ungrouped tables with no matching grouped table are skipped entirely. Their columns are
        // neither tombstoned nor deleted.
        for (Map.Entry<TableAsset, Optional<TableAsset>> entry : ungroupedTableToGroupedTable.entrySet()) {
            Optional<TableAsset> optionalGroupedTableAsset = entry.getValue();
            if (!optionalGroupedTableAsset.isPresent()) {
                continue;
            }
            TableAsset groupedTableAsset = optionalGroupedTableAsset.get();
            // Grouped columns are read through the given connection before the ungrouped columns
            // are tombstoned.
            Collection<ColumnAsset> groupedColumns = groupedDatabaseConnection.getColumns(groupedTableAsset);
            TableAsset ungroupedTable = entry.getKey();

            // Tombstone the ungrouped columns first.
            databaseService.tombstoneColumns(user, ungroupedTable.getId(), false);

            // Without copyMetadata only the tombstone happens, and no columns are deleted.
            if (copyMetadata) {
                // Refetch the current ungrouped columns to copy description / tags to.
                List<ColumnAsset> ungroupedColumns =
                        databaseService.getColumnEntitiesForTableAsset(user, ungroupedTable);

                // The direction is reversed from grouping: grouped columns are the source and
                // ungrouped columns the destination.
                Set<Pair<ColumnAsset, Optional<ColumnAsset>>> groupedToUngroupedColumnsOptional =
                        this.pairSourceToDestinationColumnsByName(groupedColumns, ungroupedColumns);

                Set<Pair<ColumnAsset, ColumnAsset>> groupedToUngroupedColumns =
                        groupedToUngroupedColumnsOptional
                        .stream()
                        .filter(p -> p.getRight().isPresent())
                        .map(p -> Pair.of(p.getLeft(), p.getRight().get()))
                        .collect(Collectors.toSet());

                // The changed or unchanged split is ignored here. Unlike grouping, nothing is
                // detached.
                this.copyColumnDescription(groupedToUngroupedColumns);
                this.copyTags(tagService, user, groupedToUngroupedColumns);

                // The delete happens after copying descriptions / tags.
                this.deleteUngroupedColumns(databaseService, user, groupedColumns, ungroupedColumns);
            }
        }
    }

    // Deletes the ungrouped columns that have no grouped column of the same name.
    private void deleteUngroupedColumns(DatabaseService databaseService,
            IAuthenticatedUser user, Collection<ColumnAsset> groupedColumns, List<ColumnAsset> ungroupedColumns) {
        Set<Pair<ColumnAsset, Optional<ColumnAsset>>> ungroupedToGroupedColumnsOptional =
                this.pairSourceToDestinationColumnsByName(ungroupedColumns, groupedColumns);
        // Matching is by exact name, so an ungrouped column survives whenever any grouped column
        // shares its name.
        ungroupedToGroupedColumnsOptional.stream()
                .filter(p -> !p.getRight().isPresent())
                .map(p -> p.getLeft())
                .forEach(column -> databaseService.deleteColumn(user, column.getId()));
    }

    /**
     * Copies the description of the source to the destination
     * @param sourceToDestinationColumns pairs of source and destination columns
     * @return the destination columns, keyed by whether their description was changed
     */
    private MultiValueMap<Boolean, ColumnAsset> copyColumnDescription(
            Collection<Pair<ColumnAsset, ColumnAsset>> sourceToDestinationColumns) {
        // Each destination column is added once, under true if its description was overwritten and
        // under false otherwise.
        MultiValueMap<Boolean, ColumnAsset> destinationColumnsChanged = new LinkedMultiValueMap<>();

        for (Pair<ColumnAsset, ColumnAsset> columnPair : sourceToDestinationColumns) {
            ColumnAsset sourceColumn = columnPair.getLeft();
            ColumnAsset destinationColumn = columnPair.getRight();

            // We don't want surrounding blanks and we don't want null.
            String description = Strings.nullToEmpty(sourceColumn.getDescription()).trim();
            // Only the source is trimmed. A source of "  Sales " against a destination of "Sales"
            // is unchanged. A destination of " Sales" counts as changed and becomes "Sales". Null
            // on both sides compares as "" and the destination stays null.
            if (description.equals(Strings.nullToEmpty(destinationColumn.getDescription()))) {
                destinationColumnsChanged.add(false, destinationColumn);
            }
            else {
                destinationColumnsChanged.add(true, destinationColumn);
                // A null or blank source description over a non-empty destination writes "", not
                // null.
                destinationColumn.setDescription(description);
            }
        }

        return destinationColumnsChanged;
    }

    private void copyTags(ITagService tagService, IAuthenticatedUser user,
            Collection<Pair<ColumnAsset, ColumnAsset>> sourceToDestinationColumns) {
        // Source column ids are collected so tags for all of them are fetched in one call.
        Set<Integer> sourceTags =
                sourceToDestinationColumns
                .stream()
                .map(p -> p.getLeft().getId())
                .collect(Collectors.toSet());
        Map<Integer, Set<String>> columnIdToTags =
                tagService.getTagsForContent(sourceTags, ContentType.COLUMN);

        for (Pair<ColumnAsset, ColumnAsset> columnPair : sourceToDestinationColumns) {
            ColumnAsset sourceColumn = columnPair.getLeft();
            ColumnAsset destinationColumn = columnPair.getRight();

            // A column with no tags may be absent from the map. isEmpty treats null and empty
            // alike, so nothing is added.
            Set<String> tags = columnIdToTags.get(sourceColumn.getId());
            if (!CollectionUtils.isEmpty(tags)) {
                // Tags are only added. Tags already on the destination are kept.
                tagService.addTagsForContent(user, destinationColumn.getId(),
                        tags, ContentType.COLUMN);
            }
        }
    }

    /**
     * Pairs each source column with the destination column of the same name, wrapped
     * with Optional. If several destination columns share a name, the one with the
     * lowest id is taken.
     */
    Set<Pair<ColumnAsset, Optional<ColumnAsset>>> pairSourceToDestinationColumnsByName(
            Collection<ColumnAsset> sourceColumns, Collection<ColumnAsset> destinationColumns) {
        Set<Pair<ColumnAsset, Optional<ColumnAsset>>> sourceToDestinationColumns =
                new HashSet<>();

        // Without this merge function, duplicate destination names would make toMap throw
        // IllegalStateException. For example, ids 7 and 4 both named "region" keep id 4.
        Map<String, ColumnAsset> nameToDestinationColumn =
                destinationColumns.stream()
                .collect(Collectors.toMap(ColumnAsset::getName, c -> c,
                        (dupeColumn1, dupeColumn2) -> dupeColumn1.getId() < dupeColumn2.getId() ? dupeColumn1 : dupeColumn2));


        for (ColumnAsset sourceColumn : sourceColumns) {
            ColumnAsset destinationColumn = nameToDestinationColumn.get(sourceColumn.getName());
            // An unmatched source column still gets a pair, with Optional.empty. Callers filter on
            // presence.
            sourceToDestinationColumns.add(Pair.of(sourceColumn, Optional.ofNullable(destinationColumn)));
        }

        return sourceToDestinationColumns;
    }

}
