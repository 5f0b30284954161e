/*
 * Interprets owner rows fetched for personal spaces, where each row is expected to carry only a
 * content id. The two project collectors are unsupported and always throw. The content with
 * directly managed permissions is every distinct personal-space id found in the rows.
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

class PersonalSpaceStructureInfo extends AbstractStructureInfo {

    /**
     * Each row is expected to hold exactly this many columns. The check runs only when assertions
     * are enabled.
     */
    static final int MINIMAL_RECORD_LENGTH = 1;

    public PersonalSpaceStructureInfo(List<Object[]> structureInfo) {
        super(structureInfo);
    }

    @Override
    public ListMultimap<Integer, Integer> collectProjects() {
        // Throws unconditionally, so personal-space callers must not ask for project grouping.
        throw new TableauRuntimeException("Should not be called for personal space",
          new ServerStatusInfo(new TableauErrorCode(916249670), TableauErrorSource.NeedsClassification,
          TableauStatusCode.UNKNOWN));
    }

    @Override
    public ListMultimap<Integer, Integer> collectProjectOwners() {
        // Also throws unconditionally, so no project-owner grouping exists for personal spaces.
        throw new TableauRuntimeException("Should not be called for personal space",
          new ServerStatusInfo(new TableauErrorCode(-563177237), TableauErrorSource.NeedsClassification,
          TableauStatusCode.UNKNOWN));
    }

    @Override
    public Set<Integer> collectContentWithDirectlyManagedPermissions() {
        // Returns the keys of the identity mapping, so each distinct content id appears once even
        // if rows repeat.
        return collectPersonalSpaces().keySet();
    }

    public ListMultimap<Integer, Integer> collectPersonalSpaces() {
        // just keys of content_id -> content_id
        ListMultimap<Integer, Integer> personalSpaceToContentMapping = ArrayListMultimap.create();

        // An empty row list gives an empty map, and therefore an empty set from
        // collectContentWithDirectlyManagedPermissions.
        for (Object[] record : m_structureInfo) {
            // Without -ea, a longer row is accepted and only its CONTENT_ID column is read.
            assert record.length == MINIMAL_RECORD_LENGTH;
            Integer contentId = CONTENT_ID.getValue(record);
            // Maps each id to itself. A repeated id is stored again under the same key, so rows
            // [7] and [7] give 7 -> [7, 7].
            personalSpaceToContentMapping.put(contentId, contentId);
        }

        return personalSpaceToContentMapping;
    }

}
