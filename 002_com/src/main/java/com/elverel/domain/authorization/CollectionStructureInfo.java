/*
 * Interprets owner-info query rows for collections, where each row carries only a content id.
 * Project-based lookups from the base contract are refused with a runtime exception, and the set
 * of content whose permissions are managed directly is exactly the set of collection ids found in
 * the rows.
 */
package com.elverel.domain.authorization;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.util.List;
import java.util.Set;

/**
 * Query result deconstruction of Collection structure info.
 */
class CollectionStructureInfo extends AbstractStructureInfo {
    /**
     * Rows hold a single column, the content id, as checked by the assertion in
     * collectCollections.
     */
    static final int MINIMAL_RECORD_LENGTH = 1;

    public CollectionStructureInfo(List<Object[]> structureInfo) {
        super(structureInfo);
    }

    @Override
    public ListMultimap<Integer, Integer> collectProjects() {
        // Always throws; per its message this path must not be used for collections, and the error
        // codes are passed through as given.
        throw new TableauRuntimeException("Should not be called for collection", new ServerStatusInfo (new TableauErrorCode(-1905463892), TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN));
    }

    @Override
    public ListMultimap<Integer, Integer> collectProjectOwners() {
        throw new TableauRuntimeException("Should not be called for collection", new ServerStatusInfo (new TableauErrorCode(-392820941), TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN));
    }

    @Override
    public Set<Integer> collectContentWithDirectlyManagedPermissions() {
        // Every collection holds its own permissions, so the keys of the identity mapping are the
        // answer.
        return collectCollections().keySet();
    }

    public ListMultimap<Integer, Integer> collectCollections() {
        ListMultimap<Integer, Integer> collectionsToContentMapping = ArrayListMultimap.create();

        // Maps each id to itself, e.g. rows {7} and {9} give 7 to [7] and 9 to [9]; a duplicate
        // row adds a repeated value under the same key.
        for (Object[] record: m_structureInfo) {
            // The assertion only runs with assertions enabled; otherwise longer rows are accepted
            // and only the content id is read.
            assert(record.length == MINIMAL_RECORD_LENGTH);
            final Integer contentId = CONTENT_ID.getValue(record);
            collectionsToContentMapping.put(contentId, contentId);
        }

        return collectionsToContentMapping;
    }
}
