/*
 * Defines the single search field mapper for table content: a fixed map from names on the table
 * model to names used by the search records, wrapped in a FieldMapper and tied to
 * ContentType.TABLE. Several pairs line up with the adapter in SearchableTableMapper, where
 * getName reads getTitle and getCreatedAt reads getCreatedTime.
 */
package com.elverel.domain.content.tables.search;

import com.elverel.domain.content.ContentType;
import com.elverel.search.ContentTypeFieldMapper;
import com.elverel.search.FieldMapper;

import java.util.HashMap;
import java.util.Map;

public class TableFieldMappers {

    /**
     * Built during static initialisation, so buildTableFieldNamesMap runs once per class load and
     * every user shares the same instance.
     */
    public static final ContentTypeFieldMapper MAPPER = new ContentTypeFieldMapper(ContentType.TABLE,
            new FieldMapper(buildTableFieldNamesMap())
    );

    private static Map<String, String> buildTableFieldNamesMap () {

        // Keys are table-side names and values are search-side names; a repeated key would
        // silently replace the earlier value in the HashMap.
        Map<String, String> tableDomainToContentExplorationFieldNames = new HashMap<>();
        tableDomainToContentExplorationFieldNames.put("connectionType", "connectionType");
        tableDomainToContentExplorationFieldNames.put("connectorUrl", "connectorUrl");
        // Only pairs whose two names differ, such as createdAt to createdTime or name to title,
        // actually rename a field; the others map a name to itself.
        tableDomainToContentExplorationFieldNames.put("createdAt", "createdTime");
        tableDomainToContentExplorationFieldNames.put("name", "title");
        tableDomainToContentExplorationFieldNames.put("tags", "tags");
        tableDomainToContentExplorationFieldNames.put("dbType", "databaseType");
        tableDomainToContentExplorationFieldNames.put("hostName", "hostname");
        tableDomainToContentExplorationFieldNames.put("fullName", "fullTableName");
        tableDomainToContentExplorationFieldNames.put("isCertified", "isCertified");
        tableDomainToContentExplorationFieldNames.put("isEmbedded", "isEmbedded");
        tableDomainToContentExplorationFieldNames.put("isGroupedParent", "isGroupedParent");
        tableDomainToContentExplorationFieldNames.put("description", "description");
        tableDomainToContentExplorationFieldNames.put("updatedAt", "updatedTime");
        tableDomainToContentExplorationFieldNames.put("filePath", "filePath");
        tableDomainToContentExplorationFieldNames.put("contactName", "contactName");
        tableDomainToContentExplorationFieldNames.put("downstreamDataSourceCount", "downstreamDataSourceCount");
        tableDomainToContentExplorationFieldNames.put("downstreamWorkbookCount", "downstreamWorkbookCount");
        tableDomainToContentExplorationFieldNames.put("hasActiveDataQualityWarning", "hasActiveDataQualityWarning");
        tableDomainToContentExplorationFieldNames.put("hasSevereDataQualityWarning", "hasSevereDataQualityWarning");

        return tableDomainToContentExplorationFieldNames;
    }

}
