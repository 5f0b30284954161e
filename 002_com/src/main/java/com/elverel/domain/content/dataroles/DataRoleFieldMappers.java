/*
 * Builds, once at class load, the search field mapper for data roles: a ContentTypeFieldMapper
 * tagged DATAROLE that wraps a FieldMapper over four field-name pairs.
 */
package com.elverel.domain.content.dataroles;

import com.elverel.domain.content.ContentType;
import com.elverel.search.ContentTypeFieldMapper;
import com.elverel.search.FieldMapper;

import java.util.HashMap;
import java.util.Map;

public class DataRoleFieldMappers {

    public static final ContentTypeFieldMapper MAPPER =
        new ContentTypeFieldMapper(
            ContentType.DATAROLE,
            new FieldMapper(buildDataRoleFieldNamesMap())
        );

    private static Map<String, String> buildDataRoleFieldNamesMap() {
        // Keys are the data role's domain field names and values are the names they pair with; a
        // field with no entry here, such as description, has no pair.
        Map<String, String> dataRoleDomainToContentExplorationFieldNames = new HashMap<>();
        dataRoleDomainToContentExplorationFieldNames.put("name", "title");
        dataRoleDomainToContentExplorationFieldNames.put("project", "projectId");
        dataRoleDomainToContentExplorationFieldNames.put("updatedAt", "modifiedTime");
        dataRoleDomainToContentExplorationFieldNames.put("createdAt", "createdTime");
        return dataRoleDomainToContentExplorationFieldNames;
    }
}
