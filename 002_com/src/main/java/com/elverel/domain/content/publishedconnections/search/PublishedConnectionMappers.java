/*
 * Defines one shared mapper that ties the virtual-connection content type to a translation from
 * domain field names to search-service field names. The search service passes MAPPER for
 * connection listings, tag counts and owner facets.
 */
package com.elverel.domain.content.publishedconnections.search;

import com.elverel.domain.content.ContentType;
import com.elverel.search.ContentTypeFieldMapper;
import com.elverel.search.FieldMapper;

import java.util.HashMap;
import java.util.Map;

/**
 * A utility class that exposes an instance of a PublishedConnectionMapper that maps internal
 * domain field names to their equivalents in the search service
 */
public class PublishedConnectionMappers
{
    /**
     * Built once, during class initialization, and shared by every caller.
     */
    public final static ContentTypeFieldMapper MAPPER = new ContentTypeFieldMapper(
        ContentType.VIRTUALCONNECTION,
        new FieldMapper(buildPublishedConnectionFieldNamesMap())
    );

    /**
     * Keys are domain field names and values are search field names. For example, a sort on
     * "updatedAt" is expressed as "modifiedTime", and a filter on "owner" as "ownerId". Identity
     * pairs such as "tags" to "tags" are still listed so those names are present in the map.
     */
    private static Map<String, String> buildPublishedConnectionFieldNamesMap()
    {
        Map<String, String> publishedConnectionDomainToContentExplorationFieldNames = new HashMap<>();

        publishedConnectionDomainToContentExplorationFieldNames.put("name", "title");
        publishedConnectionDomainToContentExplorationFieldNames.put("ownerName", "ownerName");
        publishedConnectionDomainToContentExplorationFieldNames.put("projectName", "projectName");
        publishedConnectionDomainToContentExplorationFieldNames.put("size", "size");
        publishedConnectionDomainToContentExplorationFieldNames.put("updatedAt", "modifiedTime");
        publishedConnectionDomainToContentExplorationFieldNames.put("createdAt", "createdTime");
        publishedConnectionDomainToContentExplorationFieldNames.put("owner", "ownerId");
        publishedConnectionDomainToContentExplorationFieldNames.put("project", "projectId");
        publishedConnectionDomainToContentExplorationFieldNames.put("tags", "tags");

        return publishedConnectionDomainToContentExplorationFieldNames;
    }
}
