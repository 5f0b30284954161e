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
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.core.io.DefaultResourceLoader;

/**
 * Utility to retrieve the default fields definition.
 */
public class RestApiSupportedFields {
  // {<resourceTypes>:{<api-version>:{<sub-resource-types>:[<fields]}}}
  private static final Map<RestApiResourceType, Map<RestApiVersion, Map<RestApiResourceType, Set<String>>>> DEFAULT_FIELDS_MAP;
  // {<resourceTypes>:{<api-version>:{<sub-resource-types>:[<fields]}}}
  private static final Map<RestApiResourceType, Map<RestApiVersion, Map<RestApiResourceType, Set<String>>>> ALL_FIELDS_MAP;

  /**
   * Only the outer maps are read-only. The nested maps are the ones Jackson parsed, so callers
   * must not modify the maps they receive.
   */
  private static final DefaultResourceLoader LOADER = new DefaultResourceLoader();
  private static final TypeFactory TYPE_FACTORY = TypeFactory.defaultInstance();
  private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();

  private static final String DEFAULT_FIELDS_PATH = "/fields/DefaultFields.json";
  private static final String ALL_FIELDS_PATH = "/fields/AllFields.json";

  static {
    // These empty maps are always replaced by the parsed maps. A failed read throws instead of
    // leaving them empty.
    Map<RestApiResourceType, Map<RestApiVersion, Map<RestApiResourceType, Set<String>>>> defaultListMap = new HashMap<RestApiResourceType, Map<RestApiVersion, Map<RestApiResourceType, Set<String>>>>();
    Map<RestApiResourceType, Map<RestApiVersion, Map<RestApiResourceType, Set<String>>>> allListMap = new HashMap<RestApiResourceType, Map<RestApiVersion, Map<RestApiResourceType, Set<String>>>>();

    // This runs once, when the class loads. A thrown exception surfaces as
    // ExceptionInInitializerError, and the class stays unusable afterwards.
    try {
      ApplicationContext appContext = new ClassPathXmlApplicationContext();

      final InputStream defaultListFile = appContext.getResource("classpath:" + DEFAULT_FIELDS_PATH).getInputStream();
      // Both files must follow the nesting built by createMapTypeForParser.
      defaultListMap = OBJECT_MAPPER.readValue(defaultListFile, createMapTypeForParser());

      final InputStream allListFile = appContext.getResource("classpath:" + ALL_FIELDS_PATH).getInputStream();
      allListMap = OBJECT_MAPPER.readValue(allListFile, createMapTypeForParser());
    } catch (IOException e) {
      throw new TableauRuntimeException("Failed to load file for fields", new ServerStatusInfo(
        new TableauErrorCode(1598983062), TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN));
    }

    DEFAULT_FIELDS_MAP = Collections.unmodifiableMap(defaultListMap);
    ALL_FIELDS_MAP = Collections.unmodifiableMap(allListMap);
  }

  // {<resourceTypes>:{<api-version>:{<sub-resource-types>:[<fields]}}}
  private static JavaType createMapTypeForParser() {
    final JavaType fieldsSetClass = TYPE_FACTORY.constructCollectionType(Set.class, String.class);
    final JavaType subFieldListMap = TYPE_FACTORY.constructMapType(Map.class, TYPE_FACTORY.constructType(RestApiResourceType.class),
      fieldsSetClass);
    final JavaType versionListMap = TYPE_FACTORY.constructMapType(Map.class, TYPE_FACTORY.constructType(RestApiVersion.class),
      subFieldListMap);
    final JavaType fieldListMap = TYPE_FACTORY.constructMapType(Map.class, TYPE_FACTORY.constructType(RestApiResourceType.class),
      versionListMap);

    return fieldListMap;
  }

  /**
   * Get our earliest default fields configuration
   *
   * @param resourceType main resource type that the fields are for
   * @return a map of the default fields in scope for this resource.
   *         the key contains the subresource type and
   *         the value contains a list of the fields to be shown in the response
   */
  public static Map<RestApiResourceType, Set<String>> getDefaultFields(final RestApiResourceType resourceType) {
    final Map<RestApiVersion, Map<RestApiResourceType, Set<String>>> versionToFieldsMap;
    final RestApiVersion defaultApiVersion;

    // resourceType must have an entry in DefaultFields.json. Otherwise this map is null and
    // keySet() throws NullPointerException.
    versionToFieldsMap = DEFAULT_FIELDS_MAP.get(resourceType);

    // Don't know which version is the most recent right now, so let's just grab the earliest one.
    defaultApiVersion = RestApiVersion.getEarliestSupportedVersion(versionToFieldsMap.keySet());

    // The earliest version of a non-empty key set is always one of its keys, so this lookup finds
    // an entry.
    return versionToFieldsMap.get(defaultApiVersion);
  }

  /**
   * Get the default fields configuration for a given resource.
   *
   * @param apiVersion apiVersion to use to get the most recent default field configuration compatible with the apiVersion
   * @param resourceType main resource type that the fields are for
   * @return a map of the default fields in scope for this resource.
   *         the key contains the subresource type and
   *         the value contains a list of the fields to be shown in the response
   */
  public static Map<RestApiResourceType, Set<String>> getDefaultFields(final RestApiVersion apiVersion,
                                                                       final RestApiResourceType resourceType) {
    final Map<RestApiVersion, Map<RestApiResourceType, Set<String>>> versionToFieldsMap = DEFAULT_FIELDS_MAP.get(resourceType);
    // Falls back to the newest configured version not after apiVersion. For example, with entries
    // for V2_0 and V3_0, a request for V2_8 gets the V2_0 fields.
    final RestApiVersion recentSupportedApiVersion = RestApiVersion.getMostRecentSupportedApiVersion(versionToFieldsMap.keySet(),
      apiVersion);

    // This is null when every configured version is after apiVersion.
    return versionToFieldsMap.get(recentSupportedApiVersion);
  }

  /**
   * Get the default fields for a nested field
   *
   * @param apiVersion the supported API version to return the default fields of
   * @param mainResourceType the main resource type that the nested fields belong to
   * @param subResourceType the nested field of the main resource type
   * @return a set of the field names for the nested field
   */
  public static Set<String> getDefaultFieldsForSubResource(final RestApiVersion apiVersion, final RestApiResourceType mainResourceType,
                                                           final RestApiResourceType subResourceType) {
    // This throws NullPointerException if getDefaultFields finds no version at or before
    // apiVersion. It returns null if the configuration has no entry for subResourceType.
    return  getDefaultFields(apiVersion, mainResourceType).get(subResourceType);
  }

  /**
   * Get the all fields configuration for a given resource.
   *
   * @param apiVersion apiVersion to use to get the all fields configuration compatible with the apiVersion
   * @param resourceType main resource type that the fields are for
   * @return a map of the fields in scope for this resource.
   *         the key contains the subresource type and
   *         the value contains a list of the fields to be shown in the response
   */
  public static Map<RestApiResourceType, Set<String>> getAllFieldsForResource(final RestApiVersion apiVersion,
                                                                              final RestApiResourceType resourceType) {
    // The same lookup as getDefaultFields, but over AllFields.json. resourceType must have an
    // entry there.
    final Map<RestApiVersion, Map<RestApiResourceType, Set<String>>> versionToFieldsMap = ALL_FIELDS_MAP.get(resourceType);
    final RestApiVersion recentSupportedApiVersion = RestApiVersion.getMostRecentSupportedApiVersion(versionToFieldsMap.keySet(),
      apiVersion);

    return versionToFieldsMap.get(recentSupportedApiVersion);
  }
}
