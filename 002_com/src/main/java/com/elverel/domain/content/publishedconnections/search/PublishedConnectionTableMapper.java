/*
 * Gives the search layer the field name translation for published connection table content, keyed
 * by the VIRTUALCONNECTIONTABLE content type.
 */
package com.elverel.domain.content.publishedconnections.search;

import com.elverel.domain.content.ContentType;
import com.elverel.search.ContentTypeFieldMapper;
import com.elverel.search.FieldMapper;

import java.util.HashMap;
import java.util.Map;

public class PublishedConnectionTableMapper
{
    /**
     * Built once, when the class is initialised.
     */
    public static final ContentTypeFieldMapper MAPPER =
        new ContentTypeFieldMapper(ContentType.VIRTUALCONNECTIONTABLE, 
                                   new FieldMapper(buildPublishedConnectionTableFieldNamesMap()));

    /**
     * Keys are domain field names and values are the matching search index names. For example,
     * "name" becomes "title" and "updatedAt" becomes "modifiedTime", while "tags" and "size" keep
     * their names.
     */
    private static Map<String, String> buildPublishedConnectionTableFieldNamesMap() 
    {
        Map<String, String> publishedConnectionTableDomainToContentExplorationFieldNames = new HashMap<>();

        publishedConnectionTableDomainToContentExplorationFieldNames.put("name", "title");
        publishedConnectionTableDomainToContentExplorationFieldNames.put("ownerName", "ownerName");
        publishedConnectionTableDomainToContentExplorationFieldNames.put("projectName", "projectName");
        publishedConnectionTableDomainToContentExplorationFieldNames.put("size", "size");
        publishedConnectionTableDomainToContentExplorationFieldNames.put("updatedAt", "modifiedTime");
        publishedConnectionTableDomainToContentExplorationFieldNames.put("createdAt", "createdTime");
        publishedConnectionTableDomainToContentExplorationFieldNames.put("owner", "ownerId");
        publishedConnectionTableDomainToContentExplorationFieldNames.put("project", "projectId");
        publishedConnectionTableDomainToContentExplorationFieldNames.put("tags", "tags");

        return publishedConnectionTableDomainToContentExplorationFieldNames;
    }
}
