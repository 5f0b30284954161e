/*
 * Builds one static mapper that translates database field names used in the domain into the field
 * names of the content exploration layer, paired with the DATABASE content type. The name table is
 * built once, when the class is initialized, and every caller then shares it through MAPPER.
 */
package com.elverel.domain.content.databases.search;

import com.elverel.domain.content.ContentType;
import com.elverel.search.ContentTypeFieldMapper;
import com.elverel.search.FieldMapper;

import java.util.HashMap;
import java.util.Map;

/**
 * <p>A mapper that defines the mapping between database domain abstraction and content exploration
 * layer domain abstraction.</p>
 */
public class DatabaseFieldMappers {

    /**
     * The mapper which is to be used to index (search across) databases
     */
    public static final ContentTypeFieldMapper MAPPER =
        new ContentTypeFieldMapper(ContentType.DATABASE, new FieldMapper(buildDatabaseFieldNamesMap()));

    /**
     * Keys are domain field names and values are content exploration field names. Most entries map
     * a name to itself, so only a few renamed entries change a field on its way through, such as
     * name becoming title.
     */
    private static Map<String, String> buildDatabaseFieldNamesMap() {
        final Map<String, String> databaseDomainToContentExplorationFieldNames = new HashMap<>();

        databaseDomainToContentExplorationFieldNames.put("connectionType", "connectionType");
        databaseDomainToContentExplorationFieldNames.put("connectorUrl", "connectorUrl");
        // Timestamps change from the At form to the Time form, so createdAt becomes createdTime;
        // updatedAt below follows the same rule.
        databaseDomainToContentExplorationFieldNames.put("createdAt", "createdTime");
        databaseDomainToContentExplorationFieldNames.put("name", "title");
        databaseDomainToContentExplorationFieldNames.put("dbType", "databaseType");
        // Only the letter case changes here: hostName becomes hostname.
        databaseDomainToContentExplorationFieldNames.put("hostName", "hostname");
        databaseDomainToContentExplorationFieldNames.put("isCertified", "isCertified");
        databaseDomainToContentExplorationFieldNames.put("isEmbedded", "isEmbedded");
        databaseDomainToContentExplorationFieldNames.put("isGroupedParent", "isGroupedParent");
        databaseDomainToContentExplorationFieldNames.put("description", "description");
        databaseDomainToContentExplorationFieldNames.put("filePath", "filePath");
        databaseDomainToContentExplorationFieldNames.put("updatedAt", "updatedTime");

        databaseDomainToContentExplorationFieldNames.put("contactName", "contactName");

        // Downstream counts and data quality warning flags keep the same names in both layers.
        databaseDomainToContentExplorationFieldNames.put("downstreamDataSourceCount", "downstreamDataSourceCount");
        databaseDomainToContentExplorationFieldNames.put("downstreamWorkbookCount", "downstreamWorkbookCount");
        databaseDomainToContentExplorationFieldNames.put("hasActiveDataQualityWarning", "hasActiveDataQualityWarning");
        databaseDomainToContentExplorationFieldNames.put("hasSevereDataQualityWarning", "hasSevereDataQualityWarning");

        return databaseDomainToContentExplorationFieldNames;
    }
}
