/*
 * Builds the column metadata list for one table of a revision, in one of two ways.
 * fetchTableColumnMetadataWithoutDbSync uses only the columns stored in the revision and marks
 * each one UNSPECIFIED. fetchTableColumnMetadata also asks the query gateway for the live physical
 * columns and merges the two lists in mergeMetadata, setting a sync status on each column. Both
 * paths first call fetchRevisionTableColumns, which throws if the revision has no table for the
 * given luid. The injected gateway fetcher is the only field used besides the logger, so calls
 * share no mutable state.
 */
package com.elverel.domain.content.publishedconnections;

import com.elverel.domain.content.publishedconnections.entity.Revision;
import com.elverel.domain.content.publishedconnections.entity.RevisionTable;
import com.elverel.domain.content.publishedconnections.entity.doc.RevisionTableColumn;
import com.elverel.domain.content.publishedconnections.entity.metadata.ColumnMetadata;
import com.elverel.domain.content.publishedconnections.entity.metadata.ColumnSyncStatus;
import com.elverel.domain.content.publishedconnections.entity.metadata.PhysicalColumnMetadata;
import com.elverel.domain.content.publishedconnections.querygateway.QueryGatewayMetadataFetcher;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/***
 * Fetches the column metadata stored in a revision and merges it with physical metadata from
 * the query gateway. Shape this into a form that can be returned to callers.
 */
@Component
public class MetadataFetcher {
    private final Logger m_logger = LoggerFactory.getLogger(getClass());

    /**
     * The only source of live physical column metadata and of the supported db classes; it is set
     * once in the constructor.
     */
    private final QueryGatewayMetadataFetcher m_physicalMetadataFetcher;

    @Autowired
    public MetadataFetcher(final QueryGatewayMetadataFetcher physicalMetadataFetcher) {
        m_physicalMetadataFetcher = physicalMetadataFetcher;
    }

    public Set<String> fetchSupportedDbClasses() {
        return m_physicalMetadataFetcher.fetchSupportedConnectionDbClasses();
    }

    /**
     * Makes no gateway call, so the stored copy of the physical details is the only source and the
     * status stays UNSPECIFIED. Excluded columns are dropped before mapping, so withIsExcluded is
     * always given false here.
     */
    public Collection<ColumnMetadata> fetchTableColumnMetadataWithoutDbSync(final Revision revision, final UUID pconnTableLuid) {
        final List<RevisionTableColumn> revisionTableColumnMetadata = fetchRevisionTableColumns(revision, pconnTableLuid);
        Collection<ColumnMetadata> ret =  revisionTableColumnMetadata.stream()
                .filter(revisionTableColumn -> !revisionTableColumn.isExcluded())
                .map(revisionTableColumn -> ColumnMetadata.newBuilder()
                        .withLuid(revisionTableColumn.getLuid())
                        .withName(revisionTableColumn.getName())
                        .withDataType(revisionTableColumn.getDataType())
                        .withIsExcluded(revisionTableColumn.isExcluded())
                        .withPhysicalColumnMetadata(PhysicalColumnMetadata.newBuilder()
                                .withName(revisionTableColumn.getPhysicalColumnName())
                                .withDataType(revisionTableColumn.getPhysicalColumnDataType())
                                .withPrimaryKey(revisionTableColumn.getPrimaryKey())
                                .withPrimaryKeyTableName(revisionTableColumn.getPrimaryKeyTableName())
                                .withPrimaryKeyFieldName(revisionTableColumn.getPrimaryKeyFieldName())
                                .withCollation(revisionTableColumn.getCollation())
                                .withWidth(revisionTableColumn.getWidth())
                                .withRemoteDataType(revisionTableColumn.getRemoteDataType())
                                .withAggType(revisionTableColumn.getAggType())
                                .withOrdinal(revisionTableColumn.getOrdinal())
                                .build())
                        .withSyncStatus(ColumnSyncStatus.UNSPECIFIED)
                        .build())
                .collect(Collectors.toList());
        m_logger.info("Fetched table metadata for table {} without db sync", pconnTableLuid);
        return ret;
    }

    /**
     * Reads the revision columns first, so a missing table fails with IllegalStateException before
     * the gateway is called. Unlike the path without sync, excluded columns are kept and returned
     * with their flag.
     */
    public Collection<ColumnMetadata> fetchTableColumnMetadata(final Revision revision, final UUID pconnTableLuid) {
        final List<RevisionTableColumn> revisionTableColumnMetadata = fetchRevisionTableColumns(revision, pconnTableLuid);
        final List<PhysicalColumnMetadata> physicalColumnsMetadata = m_physicalMetadataFetcher.fetchTableColumnMetadata(revision, pconnTableLuid);

        final Collection<ColumnMetadata> ret =  mergeMetadata(revisionTableColumnMetadata, physicalColumnsMetadata);
        m_logger.info("Fetched table metadata for table {}", pconnTableLuid);
        return ret;
    }

    private Collection<ColumnMetadata> mergeMetadata(final List<RevisionTableColumn> revisionTableColumnMetadata,
                                                     final List<PhysicalColumnMetadata> physicalColumnsMetadata) {
        final List<ColumnMetadata> ret = new ArrayList<>();
        final Set<String> seenPhysicalColumns = new HashSet<>();

        // A null physical list is treated as empty: every revision column then becomes
        // MISSING_PHYSICAL_COLUMN, and the second pass below is skipped. Collectors.toMap throws
        // IllegalStateException if two physical columns share a name.
        final Map<String, PhysicalColumnMetadata> physicalColumnsMetadataMap = physicalColumnsMetadata == null
                ? Map.of()
                : physicalColumnsMetadata.stream()
                        .collect(Collectors.toMap(c -> c.getName(), Function.identity()));

        // The first pass keeps the order of the revision columns and matches each one to a live
        // column by its stored physical column name.
        for (final RevisionTableColumn revisionTableColumn : revisionTableColumnMetadata) {
            final String physicalColumnName = revisionTableColumn.getPhysicalColumnName();
            PhysicalColumnMetadata physicalMetadata = physicalColumnsMetadataMap.get(physicalColumnName);

            final ColumnSyncStatus syncStatus;
            if (physicalMetadata == null) {
                // No live column has this name, so a placeholder with only the name set stands in
                // for the physical metadata.
                physicalMetadata = PhysicalColumnMetadata.newBuilder().withName(physicalColumnName).build();
                syncStatus = ColumnSyncStatus.MISSING_PHYSICAL_COLUMN;
            } else {
                // Recording the matched name stops the second pass from adding the same physical
                // column again as NEW_COLUMN.
                seenPhysicalColumns.add(physicalColumnName);
                // Compares the live data type with the type stored when the revision was saved.
                // For example, a stored "integer" against a live "string" gives
                // PHYSICAL_COLUMN_DATA_TYPE_CHANGED, and equal types give VALID.
                if (!physicalMetadata.getDataType().equals(revisionTableColumn.getPhysicalColumnDataType())) {
                    syncStatus = ColumnSyncStatus.PHYSICAL_COLUMN_DATA_TYPE_CHANGED;
                } else {
                    syncStatus = ColumnSyncStatus.VALID;
                }
            }

            final ColumnMetadata columnMetadata = ColumnMetadata.newBuilder()
                    .withLuid(revisionTableColumn.getLuid())
                    .withName(revisionTableColumn.getName())
                    .withDataType(revisionTableColumn.getDataType())
                    .withIsExcluded(revisionTableColumn.isExcluded())
                    .withPhysicalColumnMetadata(physicalMetadata)
                    .withSyncStatus(syncStatus)
                    .build();

            ret.add(columnMetadata);
        }
        // With no live metadata there is nothing left to detect as new, so only the revision
        // columns are returned.
        if (physicalColumnsMetadata == null) {
            return ret;
        }
        // The second pass appends live columns that matched no revision column. It also skips any
        // live name equal to a logical column name already in the result. Example: the revision
        // holds logical "Amount" over physical "amt", and the gateway returns "amt" and "region".
        // "amt" was seen and is skipped, while "region" is added as NEW_COLUMN.
        final Set<String> existingColumnNames = ret.stream().map(c -> c.getName()).collect(Collectors.toUnmodifiableSet());
        for (final PhysicalColumnMetadata physicalMetadata : physicalColumnsMetadata) {
            final String physicalColumnName = physicalMetadata.getName();
            if (seenPhysicalColumns.contains(physicalColumnName) || existingColumnNames.contains(physicalColumnName)) {
                continue;
            }
            // A new column gets a random luid on every call, so its luid differs between fetches.
            // Its name and data type are copied from the live column.
            final ColumnMetadata columnMetadata = ColumnMetadata.newBuilder()
                    .withLuid(UUID.randomUUID().toString())
                    .withName(physicalColumnName)
                    .withDataType(physicalMetadata.getDataType())
                    .withIsExcluded(false)
                    .withPhysicalColumnMetadata(physicalMetadata)
                    .withSyncStatus(ColumnSyncStatus.NEW_COLUMN)
                    .build();
            ret.add(columnMetadata);
        }

        return ret;
    }

    /**
     * Throws IllegalStateException when the revision has no table for the luid. Otherwise it
     * returns that table's column list in stored order.
     */
    private List<RevisionTableColumn> fetchRevisionTableColumns(final Revision revision, final UUID pconnTableLuid) {
        final RevisionTable revisionTable = revision.getTableForLuid(pconnTableLuid)
                .orElseThrow(() -> new IllegalStateException("expected revision table for pconn table luid " + pconnTableLuid));
        return revisionTable.getRevisableProperties().getColumns();
    }

}
