package com.elverel.api.rest.util;

import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.type.TypeFactory;
import com.elverel.domain.FilterClause;
import com.elverel.domain.FilterParams;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.io.InputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.core.io.DefaultResourceLoader;

/**
 * Contains a set of filter clauses that can be parsed from the HTTP query parameters of a REST API request. An example would be
 * a request to retrieve the datasources at the site level, where the format of the REST API request is
 * GET /api/api-version/sites/site-luid/datasources/. This resources supports the filter query parameter. Sample queries:
 *
 * -- Show datasources by owner name. GET /api/api-version/sites/site-luid/datasources?filter=ownerName:eq:someone
 * -- Show datasources last updated before January 1, 2015. GET /api/api-version/sites/site-luid/datasources?filter=updatedAt:lt:2015-01-01
 *
 */
public class RestApiFilterQuery {


  /**
   * Keys are whatever callers pass to put; a second put under the same key replaces the earlier
   * clause, so at most one clause per key survives.
   */
  private Map<String, FilterClause> m_map = new HashMap<String, FilterClause>();

  /**
   * The following map is loaded STATICALLY from the classpath resource
   * "/filterSortSupport/FilterParamMap.json".
   * <p>
   * Its JSON maps a public filterKey to its set of accepted comparisons (eq, gte, etc.).  It's indexed by resource type and REST API
   * version, in order to support filtering out only comparisons that are valid on a resource of a given version. For fully
   * commented contents, infer the Java type of the map from the Javadoc of {@link #createMapTypeForParser()}.
   */
  private static final Map<RestApiResourceType, Map<RestApiVersion, Map<String, Set<FilterClause.Operator>>>> FILTER_PARAM_MAP;


  private static final DefaultResourceLoader LOADER = new DefaultResourceLoader();


  private static final TypeFactory TYPE_FACTORY = TypeFactory.defaultInstance();


  private static final String PARAMS_MAP_LOCATION = "/filterSortSupport/FilterParamMap.json";


  private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();


  static {

    // Any failure here happens during class initialization, so the class cannot be used at all
    // until the resource loads.
    try {

      // Load the file of supported query operations into an in-memory map
      ApplicationContext appContext = new ClassPathXmlApplicationContext();

      // Locate file and convert to it a Java in-memory map
      final InputStream paramsMapStream = appContext.getResource("classpath:" + PARAMS_MAP_LOCATION).getInputStream();
      // Every JSON key must match a RestApiResourceType or RestApiVersion constant, and every set
      // entry must match an operator. Jackson rejects unknown enum names with an IOException,
      // which ends up in the catch below. Jackson closes the stream.
      FILTER_PARAM_MAP = OBJECT_MAPPER.readValue(paramsMapStream, createMapTypeForParser());

    } catch (IOException e) {
      // Turns the checked IOException into an unchecked one, since a static initializer cannot
      // throw checked exceptions.
      throw new TableauRuntimeException("Failed to load local file: " + PARAMS_MAP_LOCATION,
         new ServerStatusInfo(new TableauErrorCode(-1473726486),
                              TableauErrorSource.NeedsClassification,
                              TableauStatusCode.UNKNOWN));
    }
  }

  /**
   * The only way to deserialize JSON into a Java type that contains type parameters needs to use metadata, which must be declared
   * since it's lost at compile-time.
   *
   * @return metadata describing the type of map to make, where:
   *
   * 1. key is a RestApiResourceType enum value, i.e. datasources 2. value = Map containing: key is a Rest API's listed version
   * supporting the above enum, expressed as a RestApiVersion enum value, i.e. V3_2 value = Map containing: key is the public form of
   * the field name users may specify in filter queries, i.e. ownerName value = Set of operators allowed on the field, i.e. =eq,
   * =gte, etc.
   *
   */
  private static JavaType createMapTypeForParser() {

    // Create the bottom-most Map, containing a set of allowed operations ..
    final JavaType operationSetType = TYPE_FACTORY.constructCollectionType(Set.class, FilterClause.Operator.class);

    // .. and map this set into a set of public filter key names, i.e.  updatedAt is allowed ">", "=", and "<"
    final JavaType fieldToOperationsMapType = TYPE_FACTORY.constructMapType(Map.class,
                                                                            TYPE_FACTORY.constructType(String.class),
                                                                            operationSetType);

    // .. and a map that associates this map with a specific REST API version
    final JavaType versionToFieldMapType = TYPE_FACTORY.constructMapType(Map.class,
                                                                         TYPE_FACTORY.constructType(RestApiVersion.class),
                                                                         fieldToOperationsMapType);

    // .. and a map that associates this map with a specific REST API resource type
    final JavaType resourceToVersionMapType = TYPE_FACTORY.constructMapType(Map.class,
                                                                            TYPE_FACTORY.constructType(RestApiResourceType.class),
                                                                            versionToFieldMapType);


    // The full type is Map<RestApiResourceType, Map<RestApiVersion, Map<String, Set<Operator>>>>,
    // matching FILTER_PARAM_MAP.
    return resourceToVersionMapType;

  }

  /**
   * Returns the set of Operators that are supported for a given key in a Rest API response for the given API version
   *
   * @param key the public filter key
   * @param apiVersion the requested REST API version
   * @param resType the resource type being filtered
   *
   */
  static Set<FilterClause.Operator> getSupportedOperators(String key, RestApiVersion apiVersion, RestApiResourceType resType) {

    // Stays null unless the resource type, the resolved version and the key are all present in the
    // map.
    Set<FilterClause.Operator> supportedOperators = null;

    // first check that the provided operators are tied to the current resource type ..
    final Map<RestApiVersion, Map<String, Set<FilterClause.Operator>>> versionMaps = FILTER_PARAM_MAP.get(resType);

    // Resource types missing from the JSON support no filter keys at all.
    if (versionMaps != null) {

      // identify the most recent supported version, according to the version map
      apiVersion = RestApiVersion.getMostRecentSupportedApiVersion(versionMaps.keySet(), apiVersion);

      // get details about the public keys that are supported by the most recent supported version
      final Map<String, Set<FilterClause.Operator>> versionedFilterOperatorsMap = versionMaps.get(apiVersion);

      // Determine List of supported operators for param based on apiVersion and resourceType
      supportedOperators = versionedFilterOperatorsMap == null ? null : versionedFilterOperatorsMap.get(key);
    }

    // Null means the key is not filterable here; the resolver reports this as an unknown filter
    // key.
    return supportedOperators;
  }

  /**
   * Determines whether or not this FilterQuery (effectively a java.util.Map) contains a FilterClause for the given filterKey
   *
   * @param key the filter key, i.e. updatedAt
   * @return true if the given key was found in the FilterQuery, as a String. False otherwise.
   */
  public boolean containsKey(String key) {
    return m_map.containsKey(key);
  }

  /**
   * Gets the corresponding FilterClause for the given filter key from the FilterQuery
   *
   * @param key the filter key
   * @return the clause stored under the key, or null
   */
  public FilterClause get(String key) {
    return m_map.get(key);
  }

  /**
   * Returns the clause previously stored under the key, or null if there was none.
   */
  public FilterClause put(String key, FilterClause value) {
    return m_map.put(key, value);
  }

  public FilterClause remove(String key) {
    return m_map.remove(key);
  }

  public int size() {
    return m_map.size();
  }

  public boolean isEmpty() {
    return m_map.isEmpty();
  }

  /**
   * Clauses come out in HashMap iteration order, not in the order they appeared in the request.
   */
  public FilterParams getFilterParams() {
    List<FilterClause> filterClauses = new ArrayList<FilterClause>();
    for (FilterClause clause : m_map.values()) {
      filterClauses.add(clause);
    }
    return new FilterParams(true, filterClauses);
  }

}
