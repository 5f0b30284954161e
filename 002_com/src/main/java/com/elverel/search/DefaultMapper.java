package com.elverel.search;

import java.util.HashMap;
import java.util.Map;

/**
 * Field name mapping from LWP search domain to ContentExplorationSvc domain.
 * Used for translating filter fields in the query to ContentExplorationSvc fields.
 */
public class DefaultMapper
{
    /**
     * Built once when the class loads and shared by every caller.
     */
    public static final FieldMapper MAPPER = new FieldMapper(buildMixedContentNamesMap());

    /**
     * Keys are search-domain field names and values are ContentExplorationSvc names; ownerName and
     * ownerId map to themselves but are still listed explicitly.
     */
    private static Map<String, String> buildMixedContentNamesMap()
    {
        Map<String, String> contentDomainToContentExplorationFieldNames = new HashMap();                      
        contentDomainToContentExplorationFieldNames.put("name", "title");
        contentDomainToContentExplorationFieldNames.put("ownerName", "ownerName");
        contentDomainToContentExplorationFieldNames.put("contentType", "type");
        contentDomainToContentExplorationFieldNames.put("updatedAt", "modifiedTime");
        contentDomainToContentExplorationFieldNames.put("ownerId", "ownerId");
        contentDomainToContentExplorationFieldNames.put("createdAt", "createdTime");

        return contentDomainToContentExplorationFieldNames;
    }
}
