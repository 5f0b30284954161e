/*
 * Builds caching policy objects either from individually set fields or from a JSON string, and
 * defines the JSON keys and version tag that the policy classes use when serializing themselves.
 * The fluent setters only store values on the builder; build() then takes the JSON path whenever a
 * JSON string was given, ignoring any fields. The field path validates the stored values through
 * CachingPoliciesUtils and then creates the policy class that matches the policy type. The JSON
 * path reads the version key, picks a deserializer for that version, and hands the parsed object
 * to the matching policy class's fromJson. It returns null, and logs the input, when the version
 * or type is unknown.
 */
package com.elverel.data.caching.policies;

import com.elverel.data.caching.policies.utils.CachingPoliciesUtils;

import java.time.DayOfWeek;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Function;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Builder for data freshness policies
 */
public class CachingPolicyBuilder {
  private static final Logger S_LOGGER = LoggerFactory.getLogger(CachingPolicyBuilder.class);

  /**
   * The current version
   */
  public static final CachingPolicyBuilder.CachingPolicyVersion CURRENT_VERSION =
      CachingPolicyBuilder.CachingPolicyVersion.V_1_0;

  /**
   * Version of a caching policy
   */
  public static enum CachingPolicyVersion {
    /**
     * Version 1.0
     */
    V_1_0("V_1_0");

    private String m_value;

    CachingPolicyVersion(String value) {
      m_value = value;
    }

    public String getValue() {
      return m_value;
    }

    /**
     * Scans all constants in order and compares each string value with StringUtils.equals, which
     * is null-safe, so a missing or unrecognized version string yields null rather than throwing.
     */
    public static CachingPolicyBuilder.CachingPolicyVersion fromString(String versionString) {
      for (CachingPolicyBuilder.CachingPolicyVersion version : values()) {
        if (StringUtils.equals(versionString, version.getValue())) {
          return version;
        }
      }

      return null;
    }
  }

  /**
   * Caching policy fields
   */
  public static enum CachingPolicyField {
    /**
     * Days as in days of week or days of month
     */
    DAYS("days"),

    /**
     * Caching policy type
     */
    CACHING_POLICY_TYPE("caching_policy_type"),

    /**
     * Interval in minutes
     */
    INTERVAL_IN_MINUTES("interval_in_minutes"),

    /**
     * Refresh time of day
     */
    REFRESH_TIME_OF_DAY("refresh_time_of_day"),

    /**
     * Timezone id
     */
    TIMEZONE_ID("timezone_id"),

    /**
     * Policy version
     */
    VERSION("version");

    private String m_value;

    CachingPolicyField(String value) {
      m_value = value;
    }

    public String getValue() {
      return m_value;
    }
  }

  /**
   * All fields start null and each setter only overwrites one of them, so a builder reused after
   * build() keeps earlier values.
   */
  private Set<DayOfWeek> m_daysOfWeek;
  private ICachingPolicy.CachingPolicyType m_cachingPolicyType;
  private Integer m_intervalInMinutes;
  private Integer m_refreshTimeOfDay;
  private String m_timezoneId;
  /**
   * When non-null this field decides the whole build: build() deserializes it and ignores every
   * other field.
   */
  private String m_jsonString;
  /**
   * A TreeSet keeps the days of the month sorted, and MonthlyCachingPolicy relies on that order
   * through first(), last() and descendingIterator().
   */
  private TreeSet<Integer> m_daysOfMonth;

  /**
   * With days of week
   * @param daysOfWeek days of week
   * @return builder
   */
  public CachingPolicyBuilder withDaysOfWeek(Set<DayOfWeek> daysOfWeek) {
    m_daysOfWeek = daysOfWeek;
    return this;
  }

  /**
   * Stores the sorted set as given; only the monthly policy type reads it.
   */
  public CachingPolicyBuilder withDaysOfMonth(TreeSet<Integer> daysOfMonth) {
    m_daysOfMonth = daysOfMonth;
    return this;
  }

  /**
   * With caching policy type
   * @param cachingPolicyType caching policy type
   * @return builder
   */
  public CachingPolicyBuilder withCachingPolicyType(ICachingPolicy.CachingPolicyType cachingPolicyType) {
    m_cachingPolicyType = cachingPolicyType;
    return this;
  }

  /**
   * With interval in minutes
   * @param intervalInMinutes interval in minutes
   * @return builder
   */
  public CachingPolicyBuilder withIntervalInMinutes(Integer intervalInMinutes) {
    m_intervalInMinutes = intervalInMinutes;
    return this;
  }

  /**
   * With refresh time of day
   * @param refreshTimeOfDay refresh time of day
   * @return builder
   */
  public CachingPolicyBuilder withRefreshTimeOfDay(Integer refreshTimeOfDay) {
    m_refreshTimeOfDay = refreshTimeOfDay;
    return this;
  }

  /**
   * With timezone id
   * @param timezoneId timezone id
   * @return builder
   */
  public CachingPolicyBuilder withTimezoneId(String timezoneId) {
    m_timezoneId = timezoneId;
    return this;
  }

  /**
   * Build from JSON
   * @param jsonString JSON string
   * @return builder
   */
  public CachingPolicyBuilder withJson(String jsonString) {
    m_jsonString = jsonString;
    return this;
  }

  /**
   * Builds a data freshness policy
   * @return a data freshness policy object
   */
  public ICachingPolicy build() {
    // JSON takes precedence, so setting both JSON and fields builds from the JSON alone.
    if (m_jsonString != null) {
      return deserializeToCachingPolicy();
    } else {
      return buildFromFields();
    }
  }

  private ICachingPolicy buildFromFields() {
    // The stored fields go through CachingPoliciesUtils before any policy object is created.
    CachingPoliciesUtils.validateDataFreshness(
        m_cachingPolicyType,
        m_intervalInMinutes,
        m_refreshTimeOfDay,
        m_daysOfWeek,
        m_daysOfMonth,
        m_timezoneId);

    // Each case passes only the fields its policy uses. For example, INTERVAL_IN_MINUTES reads the
    // interval alone, and REPEAT_DAILY reads the refresh time and timezone but not the days.
    switch (m_cachingPolicyType) {
      case INTERVAL_IN_MINUTES:
        return new IntervalCachingPolicy(m_intervalInMinutes);
      case REPEAT_DAILY:
        return new DailyCachingPolicy(m_refreshTimeOfDay, m_timezoneId);
      case REPEAT_WEEKLY:
        return new WeeklyCachingPolicy(m_refreshTimeOfDay, m_timezoneId, m_daysOfWeek);
      case REPEAT_MONTHLY:
        return new MonthlyCachingPolicy(m_refreshTimeOfDay, m_timezoneId, m_daysOfMonth);
      default:
        return null;
    }
  }

  private ICachingPolicy deserializeToCachingPolicy() {
    if (m_jsonString == null) {
      return null;
    }

    // The org.json constructor parses the text here and throws JSONException if it is not a valid
    // JSON object.
    JSONObject jsonObject = new JSONObject(m_jsonString);

    // opt returns null for an absent key, and fromString turns that null into a null version,
    // which leads to the null-result branch below.
    CachingPolicyBuilder.CachingPolicyVersion version = CachingPolicyBuilder.CachingPolicyVersion.fromString(
        (String) jsonObject.opt(CachingPolicyBuilder.CachingPolicyField.VERSION.getValue()));

    Function<JSONObject, ICachingPolicy> deserializer = findCachingPolicyDeserializer(version);
    ICachingPolicy result = deserializer == null ? null : deserializer.apply(jsonObject);

    // This point covers three failures: an unknown version, an unknown type, or a policy fromJson
    // that rejected missing keys.
    if (result == null) {
      S_LOGGER.info("tableau-caching-policies: unable to parse a data freshness policy from {}", m_jsonString);
    }

    return result;
  }

  private Function<JSONObject, ICachingPolicy> findCachingPolicyDeserializer(
      CachingPolicyBuilder.CachingPolicyVersion version) {
    // Missing or unknown version
    if (version == null) {
      return null;
    }

    // V_1_0 is the only version with a deserializer; any newly added version constant needs its
    // own case, or its JSON will not parse.
    switch (version) {
      case V_1_0:
        return jsonObject -> deserializeToCachingPolicy(jsonObject);
      default:
        return null;
    }
  }

  /**
   * Dispatches on the caching_policy_type key to the matching policy class's fromJson. Each of
   * those returns null when a key it requires is absent.
   */
  private static ICachingPolicy deserializeToCachingPolicy(JSONObject jsonObject) {
    ICachingPolicy.CachingPolicyType cachingPolicyType = ICachingPolicy.CachingPolicyType.fromString(
        (String) jsonObject.opt(CachingPolicyBuilder.CachingPolicyField.CACHING_POLICY_TYPE.getValue()));

    if (cachingPolicyType == null) {
      return null;
    }

    switch (cachingPolicyType) {
      case INTERVAL_IN_MINUTES:
        return IntervalCachingPolicy.fromJson(jsonObject);
      case REPEAT_DAILY:
        return DailyCachingPolicy.fromJson(jsonObject);
      case REPEAT_WEEKLY:
        return WeeklyCachingPolicy.fromJson(jsonObject);
      case REPEAT_MONTHLY:
        return MonthlyCachingPolicy.fromJson(jsonObject);
      default:
        return null;
    }
  }

  /**
   * Returns a new builder on every call, so separate callers never share builder state.
   */
  public static CachingPolicyBuilder instance() {
    return new CachingPolicyBuilder();
  }
}
