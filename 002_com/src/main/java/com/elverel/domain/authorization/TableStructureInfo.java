/*
 * Reads raw table structure records and regroups them for the permission pipeline. Each record is
 * an Object array. Fields are read by position through InfoField: the database id at index 1 and
 * the database lock flag at index 2, with the content id read through CONTENT_ID. Three methods
 * split or group the tables by database: those whose database is locked, those whose database is
 * not locked, and all tables. The project and ownership lookups from the base class throw, because
 * tables are handled through their database.
 */
package com.elverel.domain.authorization;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

class TableStructureInfo extends AbstractStructureInfo {
    /**
     * Records must have at least three fields so that indices 1 and 2 exist.
     */
    final static int MINIMAL_RECORD_LENGTH = 3;
    final static InfoField<Integer> DATABASE_ID = new InfoField<>(1);
    final static InfoField<Boolean> DATABASE_LOCKED = new InfoField<>(2);

    public TableStructureInfo(List<Object[]> structureInfo) {
        super(structureInfo);
    }

    /**
     * Unsupported for tables; always throws.
     */
    @Override
    public ListMultimap<Integer, Integer> collectProjects() {
        // Project and ownership questions do not apply to tables, so these three overrides throw
        // instead of returning a mapping.
        throw new TableauRuntimeException(
                "Should not be called for table",
                new ServerStatusInfo(
                        new TableauErrorCode(-1584485913),
                        TableauErrorSource.NeedsClassification,
                        TableauStatusCode.UNKNOWN));
    }

    @Override
    public ListMultimap<Integer, Integer> collectProjectOwners() {
        throw new TableauRuntimeException(
                "Should not be called for table",
                new ServerStatusInfo(
                        new TableauErrorCode(1007574285),
                        TableauErrorSource.NeedsClassification,
                        TableauStatusCode.UNKNOWN));
    }

    @Override
    public ListMultimap<Integer, Integer> collectContentOwners() {
        throw new TableauRuntimeException(
                "Should not be called for table",
                new ServerStatusInfo(
                        new TableauErrorCode(1520098991),
                        TableauErrorSource.NeedsClassification,
                        TableauStatusCode.UNKNOWN));
    }

    /**
     * @return map of databaseId to the contentIds of tables whose database is locked
     */
    ListMultimap<Integer, Integer> collectLockedDatabases() {
        final ListMultimap<Integer, Integer> databaseContentMapping = ArrayListMultimap.create();
        // Example: records for tables 10 and 11, both in database 3 with the lock flag true, give
        // {3: [10, 11]}. A table in an unlocked database is left out.
        for (final Object[] record : m_structureInfo) {
            // The length checks are Java assertions, so they run only when assertions are enabled.
            assert(record.length >= MINIMAL_RECORD_LENGTH);
            if (DATABASE_LOCKED.getValue(record)) {
                final Integer contentId = CONTENT_ID.getValue(record);
                final Integer databaseId = DATABASE_ID.getValue(record);
                databaseContentMapping.put(databaseId, contentId);
            }
        }
        return databaseContentMapping;
    }

    /**
     * @return contentIds of tables whose database is not locked
     */
    @Override
    public Set<Integer> collectContentWithDirectlyManagedPermissions() {
        // Uses a set, so a content id that appears in several records is listed once.
        final Set<Integer> unlockedContent = new HashSet<Integer>();
        for (final Object[] record : m_structureInfo) {
            assert(record.length >= MINIMAL_RECORD_LENGTH);
            if (!DATABASE_LOCKED.getValue(record)) {
                final Integer contentId = CONTENT_ID.getValue(record);
                unlockedContent.add(contentId);
            }
        }
        return unlockedContent;
    }

    /**
     * @return map of databaseId to table content ID
     */
    ListMultimap<Integer, Integer> collectAllDatabasesToTables() {
        // Includes every record whatever its lock flag. The multimap keeps repeated database and
        // table pairs.
        final ListMultimap<Integer, Integer> databaseContentMapping = ArrayListMultimap.create();
        for (final Object[] record : m_structureInfo) {
            assert(record.length >= MINIMAL_RECORD_LENGTH);
            final Integer contentId = CONTENT_ID.getValue(record);
            final Integer databaseId = DATABASE_ID.getValue(record);
            databaseContentMapping.put(databaseId, contentId);
        }
        return databaseContentMapping;
    }

    /**
     * Returns the backing list itself, not a copy.
     */
    protected List<Object[]> getStructureInfo() { return m_structureInfo; }
}
