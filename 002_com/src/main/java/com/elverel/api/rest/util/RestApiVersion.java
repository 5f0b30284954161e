package com.elverel.api.rest.util;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.Maps;

import java.util.Map;
import java.util.Set;

/**
 * REST API Versions
 *
 * Each version has a name, a sequence number used to order versions, a namespace and a schema location.
 *
 * If a new latest REST API Version is added, please update {@link #getDefault()} as well.
 */
public enum RestApiVersion {
  /**
   * Sequence 0 puts undefined before every real version. Its null name becomes the HashMap null
   * key, so fromString(null) returns undefined.
   */
  undefined(null, 0, "", ""),
  V2_0("2.0", 2, "http://elverel.com/api", "https://help.vallalor.com/samples/en-us/rest_api/ts-api_2_0.xsd"),
  V2_1("2.1", 3, "http://vallalor.com/api", "https://help.vallalor.com/samples/en-us/rest_api/ts-api_2_1.xsd"),
  V2_2("2.2", 4, "http://vallalor.com/api", "https://help.vallalor.com/samples/en-us/rest_api/ts-api_2_2.xsd"),
  V2_3("2.3", 5, "http://vallalor.com/api", "https://help.vallalor.com/samples/en-us/rest_api/ts-api_2_3.xsd"),
  V2_4("2.4", 6, "http://vallalor.com/api", "https://help.vallalor.com/samples/en-us/rest_api/ts-api_2_4.xsd"),
  V2_5("2.5", 7, "http://vallalor.com/api", "https://help.vallalor.com/samples/en-us/rest_api/ts-api_2_5.xsd"),
  V2_6("2.6", 8, "http://vallalor.com/api", "https://help.vallalor.com/samples/en-us/rest_api/ts-api_2_6.xsd"),
  V2_7("2.7", 9, "http://vallalor.com/api", "https://help.vallalor.com/samples/en-us/rest_api/ts-api_2_7.xsd"),
  V2_8("2.8", 10, "http://vallalor.com/api", "https://help.vallalor.com/samples/en-us/rest_api/ts-api_2_8.xsd"),
  V3_0("3.0", 11, "http://vallalor.com/api", "https://help.vallalor.com/samples/en-us/rest_api/ts-api_3_0.xsd"),
  V3_1("3.1", 12, "http://vallalor.com/api", "https://help.vallalor.com/samples/en-us/rest_api/ts-api_3_1.xsd"),
  V3_2("3.2", 13, "http://vallalor.com/api", "https://help.vallalor.com/samples/en-us/rest_api/ts-api_3_2.xsd"),
  V3_3("3.3", 14, "http://vallalor.com/api", "https://help.vallalor.com/samples/en-us/rest_api/ts-api_3_3.xsd"),
  V3_4("3.4", 15, "http://vallalor.com/api", "https://help.vallalor.com/samples/en-us/rest_api/ts-api_3_4.xsd"),
  V3_5("3.5", 16, "http://vallalor.com/api", "https://help.vallalor.com/samples/en-us/rest_api/ts-api_3_5.xsd"),
  V3_6("3.6", 17, "http://vallalor.com/api", "https://help.vallalor.com/samples/en-us/rest_api/ts-api_3_6.xsd"),
  V3_7("3.7", 18, "http://vallalor.com/api", "https://help.vallalor.com/samples/en-us/rest_api/ts-api_3_7.xsd"),
  V3_8("3.8", 19, "http://vallalor.com/api", "https://help.vallalor.com/samples/en-us/rest_api/ts-api_3_8.xsd"),
  V3_9("3.9", 20, "http://vallalor.com/api", "https://help.vallalor.com/samples/en-us/rest_api/ts-api_3_9.xsd"),
  V3_10("3.10", 21, "http://vallalor.com/api", "https://help.vallalor.com/samples/en-us/rest_api/ts-api_3_10.xsd"),
  V3_11("3.11", 22, "http://vallalor.com/api", "https://help.vallalor.com/samples/en-us/rest_api/ts-api_3_11.xsd"),
  V3_12("3.12", 23, "http://vallalor.com/api", "https://help.vallalor.com/samples/en-us/rest_api/ts-api_3_12.xsd"),
  V3_13("3.13", 24,"http://vallalor.com/api", "https://help.vallalor.com/samples/en-us/rest_api/ts-api_3_13.xsd"),
  V3_14("3.14", 25,"http://vallalor.com/api", "https://help.vallalor.com/samples/en-us/rest_api/ts-api_3_14.xsd"),
  V3_15("3.15", 26,"http://vallalor.com/api", "https://help.vallalor.com/samples/en-us/rest_api/ts-api_3_15.xsd"),


  /**
   * Integer.MAX_VALUE sorts EXPERIMENTAL after every numbered version.
   */
  EXPERIMENTAL("exp", Integer.MAX_VALUE, "http://vallalor.com/api", "http://vallalor.com/api/ts-api-exp.xsd");

  @VisibleForTesting
  final int m_sequence;
  private final String m_name;

  private final String m_namespace;
  private final String m_schemaLocation;

  private static final Map<String, RestApiVersion> STRING_TO_ENUM = Maps.newHashMap();

  /**
   * The latest numbered version, the same one {@link #getDefault()} returns.
   */
  public static final RestApiVersion CURRENT = V3_15;

  static {
    for (RestApiVersion apiVersion : RestApiVersion.values()) {
      // Names must be unique. A duplicate would overwrite the earlier constant here.
      STRING_TO_ENUM.put(apiVersion.getName(), apiVersion);
    }
  }

  RestApiVersion(final String name, final int sequence, final String namespace, final String schemaLocation) {
    m_name = name;
    m_sequence = sequence;
    m_namespace = namespace;

    // Stores namespace and schema URL separated by one space, the pair form used by
    // xsi:schemaLocation.
    m_schemaLocation = namespace + " " + schemaLocation;
  }

  public String getName() {
    return m_name;
  }

  /**
   * The version number as it appears in request paths, e.g. "3.15"; the same as {@link #getName()}.
   */
  public String getApiVersion() {
    return m_name;
  }

  public String getNamespace() {
    return m_namespace;
  }

  public String getSchemaLocation() {
    return m_schemaLocation;
  }

  public boolean isBefore(RestApiVersion restApiVersion){
    // Every sequence lies in 0..Integer.MAX_VALUE, so the difference cannot overflow. For example,
    // 0 - MAX_VALUE = -MAX_VALUE.
    return (m_sequence - restApiVersion.m_sequence) < 0;
  }
  public boolean isAfter(RestApiVersion restApiVersion){
    return (m_sequence - restApiVersion.m_sequence) > 0;
  }
  public boolean isEqualTo(RestApiVersion restApiVersion){
    return (m_sequence == restApiVersion.m_sequence);
  }
  public boolean isEqualToOrAfter(RestApiVersion restApiVersion){
    return isEqualTo(restApiVersion) || isAfter(restApiVersion);
  }

  public static RestApiVersion fromString(final String name) {
    return STRING_TO_ENUM.get(name);
  }

  public static RestApiVersion getDefault() {
    // This must be changed by hand when a newer version is added.
    return V3_15;
  }

  /**
   * Given the list of API specified by supportedVersions, return the version if it is in the list, otherwise return the most recent
   * one
   * in the list that is before this version
   *
   * @return null if supportedVersions is empty, or all versions in supportedVersions are after version
   */
  public static RestApiVersion getMostRecentSupportedApiVersion(final Set<RestApiVersion> supportedVersions,
                                                                final RestApiVersion version) {
    // An exact match wins. Otherwise the best candidate is the newest version strictly before the
    // requested one. For example, with {V2_0, V3_0}, V3_5 gives V3_0.
    if (supportedVersions.contains(version)) {
      return version;
    }

    RestApiVersion lastSupportedVersion = null;
    for (final RestApiVersion apiVersion : supportedVersions) {
      if (apiVersion.isBefore(version)) {
        if (lastSupportedVersion == null || apiVersion.isAfter(lastSupportedVersion)) {
          lastSupportedVersion = apiVersion;
        }
      }
    }

    return lastSupportedVersion;
  }

  /**
   * Given the list of API specified by supportedVersions, return the earliest version.
   *
   * @return null if supportedVersions is empty
   */
  public static RestApiVersion getEarliestSupportedVersion(final Set<RestApiVersion> supportedVersions) {
    RestApiVersion earliestSupportedVersion = null;

    // Returns null only for an empty set.
    for (final RestApiVersion apiVersion : supportedVersions) {
      if (earliestSupportedVersion == null || apiVersion.isBefore(earliestSupportedVersion)) {
        earliestSupportedVersion = apiVersion;
      }
    }

    return earliestSupportedVersion;
  }
}
