/*
 * Loads, once at class initialisation, a JSON table from the classpath that lists the sort fields
 * each resource type accepts per REST API version, and answers lookups against it. Jackson parses
 * the file into a map from resource type to a map from version to field names, using the type
 * built by createMapTypeForParser. getSortFields asks RestApiVersion which of a resource's listed
 * versions to use for the request and returns that version's set.
 */
package com.elverel.api.rest.util;

import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.type.TypeFactory;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Set;

import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.core.io.DefaultResourceLoader;

public class RestApiSortFields {

    private static final Map<RestApiResourceType, Map<RestApiVersion, Set<String>>> SORT_FIELDS_LISTS;
    private static final DefaultResourceLoader LOADER = new DefaultResourceLoader();
    private static final TypeFactory TYPE_FACTORY = TypeFactory.defaultInstance();

    private static final String SORT_LISTS_LOCATION = "/filterSortSupport/SortFieldsMap.json";
    private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();
    
    static {
        try {
            ApplicationContext appContext = new ClassPathXmlApplicationContext();
            // The resource is read as a stream, so it also loads from inside a jar. Keep this path
            // in sync with SORT_LISTS_LOCATION.
            InputStream sortFieldsMapFile = appContext.getResource("classpath:/filterSortSupport/SortFieldsMap.json").getInputStream();
            SORT_FIELDS_LISTS = OBJECT_MAPPER.readValue(sortFieldsMapFile, createMapTypeForParser());
        } catch (IOException e) {
            // Thrown from the static block, this makes the class fail to initialise, so every
            // later use of RestApiSortFields fails too.
            throw new TableauRuntimeException("Failed to load local file: " + SORT_LISTS_LOCATION,
                   new ServerStatusInfo(new TableauErrorCode(-1824243205),
                                        TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN));
        }
    }
    
    private static JavaType createMapTypeForParser() {
        
        //TODO cache these if takes too long
        JavaType fieldsType = TYPE_FACTORY.constructCollectionType(Set.class, String.class);
        // Built inside out: a Set<String> per version, then version to set, then resource type to
        // that map; the JSON must nest the same way to parse.
        JavaType versionToFieldsMapType = TYPE_FACTORY.constructMapType(Map.class, TYPE_FACTORY.constructType(RestApiVersion.class), fieldsType);
        JavaType resourceToVersionMapType = TYPE_FACTORY.constructMapType(Map.class, TYPE_FACTORY.constructType(RestApiResourceType.class), versionToFieldsMapType);
        
        return resourceToVersionMapType; 
    }
    
    /**
     * Returns null when the resource type has no entry; RestApiSortFieldsResolver turns a null
     * result into a bad request.
     */
    static Set<String> getSortFields(final RestApiVersion version,
                                     final RestApiResourceType type)   {

        Map<RestApiVersion, Set<String>> versionToFieldsMap = SORT_FIELDS_LISTS.get(type);
        if( versionToFieldsMap != null) {
            // Chosen by RestApiVersion from this resource's listed versions and the requested
            // version; the set stored under that key is returned.
            RestApiVersion versionToUse = RestApiVersion.getMostRecentSupportedApiVersion(versionToFieldsMap.keySet(), version);
            return versionToFieldsMap.get(versionToUse);
        } else {
            return null;
        }
    }

}
