/*
 * Builds one search mapper for data connections that renames domain field names to their content
 * exploration counterparts. The static MAPPER pairs ContentType.DATACONNECTION with a FieldMapper
 * built from the private helper, so every caller shares one instance and the map is never rebuilt.
 */
package com.elverel.domain.content.dataconnections;

import com.elverel.domain.content.ContentType;
import com.elverel.search.ContentTypeFieldMapper;
import com.elverel.search.FieldMapper;

import java.util.HashMap;
import java.util.Map;

/**
 * Provides access to the DataConnection FieldMappers.
 *
 */
public class DataConnectionsFieldMappers
{
    /**
     * Initialized during class loading, so the map helper runs once per class loader before MAPPER
     * can be read.
     */
    public static final ContentTypeFieldMapper MAPPER = new ContentTypeFieldMapper(ContentType.DATACONNECTION, new FieldMapper(buildDataConnectionFieldNamesMap()));

    /**
    * Constructs the map that contains mappings from field names to equivalent field names in Tableau Content Exploration.
    *
    * @return a map of  field names to equivalent field names in Tableau Content Exploration.
    */
    private static Map<String, String> buildDataConnectionFieldNamesMap()
    {
        // Keys are domain names and values are target names; each key is put exactly once, so no
        // later put overwrites an earlier one.
        Map<String, String> dataConnectionDomainToContentExplorationFieldNames = new HashMap<String, String>();
        dataConnectionDomainToContentExplorationFieldNames.put("name", "title");
        dataConnectionDomainToContentExplorationFieldNames.put("project", "projectId");
        dataConnectionDomainToContentExplorationFieldNames.put("isPublished", "datasourceIsPublished");
        dataConnectionDomainToContentExplorationFieldNames.put("workbookId", "parentId");
        dataConnectionDomainToContentExplorationFieldNames.put("isDefaultPort", "isDefaultDatabaseServerPort");
        dataConnectionDomainToContentExplorationFieldNames.put("containerType", "parentType");
        // The three hit-count fields map the one-, three- and twelve-month windows onto the small,
        // medium and large span totals, in that order.
        dataConnectionDomainToContentExplorationFieldNames.put("hitsLastOneMonthTotal", "hitsSmallSpanTotal");
        dataConnectionDomainToContentExplorationFieldNames.put("hitsLastThreeMonthsTotal", "hitsMediumSpanTotal");
        dataConnectionDomainToContentExplorationFieldNames.put("hitsLastTwelveMonthsTotal", "hitsLargeSpanTotal");
        dataConnectionDomainToContentExplorationFieldNames.put("updatedAt", "modifiedTime");
        dataConnectionDomainToContentExplorationFieldNames.put("createdAt", "createdTime");
        dataConnectionDomainToContentExplorationFieldNames.put("lastRefreshedAt", "extractUpdatedAt");
        dataConnectionDomainToContentExplorationFieldNames.put("modifiedBy", "modifiedByUserId");
        return dataConnectionDomainToContentExplorationFieldNames;
    }
}
