/*
 * Sorts a list of detailed site view models in place by up to three fields chosen by the client,
 * each named by a short string and sorted ascending or descending. The sort method checks the
 * clause count and then hands a SortComparator to Collections.sort. The comparator walks the
 * clauses in order, resolves each short name through the Field enum's lookup map, and compares one
 * property of the two sites. The first non-zero result decides, and sites that tie on every clause
 * fall back to their numeric id. Field also supplies the set of accepted short names to callers in
 * the package.
 */
package com.elverel.api.webclient.impl;

import com.google.common.base.Function;
import com.google.common.collect.Maps;
import com.elverel.api.webclient.viewmodels.DetailedSiteViewModel;
import com.elverel.domain.SortOrderClause;
import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

class SiteSorter {

  /**
   * Checked before any comparison, so a request with four clauses fails without touching the list;
   * zero clauses are allowed and order sites by id alone.
   */
  private static final int MAX_NUMBER_OF_ORDER_CLAUSES = 3;

  /**
   * Returns the keys of Field's lookup map in enum declaration order, which is the exact,
   * case-sensitive set of names a SortOrderClause may use.
   */
  static Set<String> getAllShortFieldNames(){
    return Field.shortNames();
  }

  /**
   * The list must be modifiable because it is sorted in place. An unknown field name is only
   * detected when the comparator first reads that clause, so the InvalidParameterException is
   * thrown from inside Collections.sort, and a list of zero or one element never reaches the
   * comparator.
   */
  public static void sort(List<DetailedSiteViewModel> siteViewModels, List<SortOrderClause> sortOrderClauses){
    if (sortOrderClauses.size() > MAX_NUMBER_OF_ORDER_CLAUSES) {
      throw new InvalidParameterException(CommonErrorCode.INVALID_NUMBER_ORDER_CLAUSES, "There can be at most " + MAX_NUMBER_OF_ORDER_CLAUSES + " order clauses");
    }

    SortComparator comparator = new SortComparator(sortOrderClauses);
    Collections.sort(siteViewModels, comparator);
  }

  /**
   * Links each sortable property to the short name clients send. A new sortable field needs both a
   * constant here and a matching case in SortComparator.compare; otherwise the switch reaches its
   * default branch and rejects the name.
   */
  private enum Field {
    NAME("name"),
    USERS_COUNT("userCount"),
    ADMIN_COUNT("adminCount"),
    AVAILABILITY("availability"),
    STORAGE_QUOTA_PERCENT_USED("storageQuotaPercentUsed"),
    URL_NAME("urlName"),
    STORAGE_QUOTA_ENABLED("storageQuotaEnabled"),
    STORAGE_USED_BYTES("storageUsedBytes"),
    STORAGE_QUOTA_BYTES("storageQuotaBytes"),
    SITE_ADMIN_CAN_ADD_USERS("siteAdminsCanAddUsers"),
    USER_QUOTA("userQuota"),
    METRICS_ENABLED("metricsEnabled"),
    CACHE_WARMUP_ENABLED("cacheWarmupEnabled"),
    AUTHORING_ENABLED("authoringEnabled"),
    WEB_EDITING_ENABLED("webEditingEnabled"),
    SHEET_IMAGE_ENABLED("sheetImageEnabled"),
    REFRESH_TOKEN_ENABLED("refreshTokenEnabled"),
    GUEST_ACCESS_ENABLED("guestAccessEnabled"),
    CREATED_AT("createdAt"),
    EXTRACT_ENCRYPTION_MODE("extractEncryptionMode"),
    SUBSCRIPTIONS_ENABLED("subscriptionsEnabled"),
    CUSTOM_SUBSCRIPTIONS_EMAIL_ENABLED("customSubscriptionEmailEnabled"),
    CUSTOM_SUBSCRIPTIONS_EMAIL("customSubscriptionEmail"),
    CUSTOM_SUBSCRIPTIONS_FOOTER_ENABLED("customSubscriptionFooterEnabled"),
    CUSTOM_SUBSCRIPTIONS_FOOTER("customSubscriptionFooter"),
    SUBSCRIBE_OTHERS_ENABLED("subscribeOthersEnabled"),
    ALLOW_SUBSCRIPTION_ATTACHMENTS("allowSubscriptionAttachments"),
    CUSTOM_SCHEDULE_SUBSCRIPTION_FOR_SITE_ENABLED("customScheduleSubscriptionForSiteEnabled"),
    SERVER_ALLOW_SUBSCRIPTION_ATTACHMENTS("serverAllowSubscriptionAttachments"),
    ;

    /**
     * Lookup key for this constant. It must be unique across all constants, because uniqueIndex
     * below rejects duplicates while the enum class initializes.
     */
    private final String m_shortName;

    Field(String shortName){
      m_shortName = shortName;
    }

    static Set<String> shortNames(){
      return FIELD_BY_SHORT_NAME.keySet();
    }

    /**
     * The lookup is exact and case-sensitive, so "Name" or null does not match "name". Instead of
     * returning null, a miss raises INVALID_SORT_CLAUSE_FIELD_NAME.
     */
    static Field forShortName(String shortName){
      Field field = FIELD_BY_SHORT_NAME.get(shortName);
      if (field == null) {
        throw new InvalidParameterException(CommonErrorCode.INVALID_SORT_CLAUSE_FIELD_NAME, "Unknown order field: "+ shortName);
      }
      return field;
    }

    /**
     * Built during enum static initialization, after all constants exist. Maps.uniqueIndex keeps
     * declaration order and throws IllegalArgumentException if two constants share a short name,
     * which would make the enum fail to load.
     */
    static final Map<String, Field> FIELD_BY_SHORT_NAME = Maps.uniqueIndex(
        Arrays.asList(Field.values()),
        new Function<Field, String>() {
          public String apply(Field from) {
            return from.m_shortName;
          }
        });
  }

  /**
   * Compares two sites clause by clause. It keeps the clause list it was given and resolves the
   * field names again on every comparison.
   */
  private static class SortComparator implements Comparator<DetailedSiteViewModel> {

    /**
     * The Z is a quoted literal, so the trailing Z is matched but not read as UTC. Both timestamps
     * are parsed in the formatter's default zone, which keeps their relative order. Strings
     * without milliseconds, or in another layout, make parseDateTime throw
     * IllegalArgumentException.
     */
    private static final DateTimeFormatter DATE_FORMAT_ISO8601 = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
    private List<SortOrderClause> m_sortOrderClauses;

    public SortComparator(List<SortOrderClause> sortOrderClauses) {
      m_sortOrderClauses = sortOrderClauses;
    }

    @Override
    public int compare(DetailedSiteViewModel site1, DetailedSiteViewModel site2) {
      for (SortOrderClause sortOrderClause : m_sortOrderClauses) {
        int result = compare(sortOrderClause, site1, site2);
        if (result != 0) {
          return result;
        }
      }
      // Ids are parsed as decimal ints on every call, so an id that is not a plain integer throws
      // NumberFormatException out of the sort.
      int id1 = Integer.parseInt(site1.getId());
      int id2 = Integer.parseInt(site2.getId());
      return id1 - id2; //fall back to ordering by site id
    }

    /**
     * Returns one clause's result for the pair, with its sign flipped when the clause is
     * descending; 0 means this clause cannot separate the two sites.
     */
    private int compare(SortOrderClause sortOrderClause, DetailedSiteViewModel site1, DetailedSiteViewModel site2) {
      int result = 0;
      // Long differences can exceed the int range, so they are held here and collapsed to -1, 0 or
      // 1 before becoming the result.
      long longResult = 0L;

      switch (Field.forShortName(sortOrderClause.fieldShortName)) {
      case NAME:
        String str1 = site1.getSettings().getName();
        String str2 = site2.getSettings().getName();
        // The ordering ignores case, so "beta" and "Beta" tie and the next clause or the id
        // decides.
        result = String.CASE_INSENSITIVE_ORDER.compare(str1, str2);
        break;
      case USERS_COUNT:
        // A null count is read as 0, so sites without a count sort together with sites whose count
        // is zero.
        int int1 = getInt(site1.getUserCount(), false);
        int int2 = getInt(site2.getUserCount(), false);
        result = int1 - int2;
        break;
      case ADMIN_COUNT:
        int1 = getInt(site1.getAdminCount(), false);
        int2 = getInt(site2.getAdminCount(), false);
        result = int1 - int2;
        break;
      case AVAILABILITY:
        str1 = site1.getAvailability();
        str2 = site2.getAvailability();
        result = String.CASE_INSENSITIVE_ORDER.compare(str1, str2);
        break;
      case STORAGE_QUOTA_PERCENT_USED:
        int1 = getInt(site1.getStorageQuotaPercentUsed(), false);
        int2 = getInt(site2.getStorageQuotaPercentUsed(), false);
        result = int1 - int2;
        break;
      case URL_NAME:
        str1 = site1.getSettings().getUrlName();
        str2 = site2.getSettings().getUrlName();
        result = String.CASE_INSENSITIVE_ORDER.compare(str1, str2);
        break;
      case STORAGE_QUOTA_ENABLED:
        boolean bool1 = site1.getSettings().isStorageQuotaEnabled();
        boolean bool2 = site2.getSettings().isStorageQuotaEnabled();
        // Boolean.compare orders false before true, so an ascending sort lists disabled sites
        // first.
        result = Boolean.compare(bool1, bool2);
        break;
      case STORAGE_USED_BYTES:
        long long1 = getLong(site1.getStorageUsedBytes(), false);
        long long2 = getLong(site2.getStorageUsedBytes(), false);
        longResult = long1 - long2;
        // Example: 5,000,000,000 minus 1,000 bytes is positive and becomes 1. Casting the raw long
        // difference to int instead could change its sign.
        result = longResult > 0 ? 1 : longResult < 0 ? -1 : 0;
        break;
      case STORAGE_QUOTA_BYTES:
        // Here null maps to Long.MAX_VALUE rather than 0, so a site with no quota set ranks above
        // every set quota: last when ascending and first when descending.
        long1 = getLong(site1.getSettings().getStorageQuotaBytes(), true);
        long2 = getLong(site2.getSettings().getStorageQuotaBytes(), true);
        longResult = long1 - long2;
        result = longResult > 0 ? 1 : longResult < 0 ? -1 : 0;
        break;
      case SITE_ADMIN_CAN_ADD_USERS:
        bool1 = site1.getSettings().isSiteAdminsCanAddUsers();
        bool2 = site2.getSettings().isSiteAdminsCanAddUsers();
        result = Boolean.compare(bool1, bool2);
        break;
      case USER_QUOTA:
        // Follows the same rule as the storage quota: a null user quota becomes Integer.MAX_VALUE
        // and sorts after real quotas when ascending. For example, null vs 100 gives 2147483647 -
        // 100, a positive result.
        int1 = getInt(site1.getSettings().getUserQuota(), true);
        int2 = getInt(site2.getSettings().getUserQuota(), true);
        result = int1-int2;
        break;
      case METRICS_ENABLED:
        bool1 = site1.getSettings().isMetricsEnabled();
        bool2 = site2.getSettings().isMetricsEnabled();
        result = Boolean.compare(bool1, bool2);
        break;
      case EXTRACT_ENCRYPTION_MODE:
        // Orders sites by the numeric value of the encryption mode, not by its name.
        int1 = getInt(site1.getSiteAdminSettings().getExtractEncryptionMode().getValue(), false);
        int2 = getInt(site2.getSiteAdminSettings().getExtractEncryptionMode().getValue(), false);
        result = int1 - int2;
        break;
      case CACHE_WARMUP_ENABLED:
        bool1 = site1.getSettings().isCacheWarmupEnabled();
        bool2 = site2.getSettings().isCacheWarmupEnabled();
        result = Boolean.compare(bool1, bool2);
        break;
      case AUTHORING_ENABLED:
        bool1 = site1.getSettings().isAuthoringEnabled();
        bool2 = site2.getSettings().isAuthoringEnabled();
        result = Boolean.compare(bool1, bool2);
        break;
      case WEB_EDITING_ENABLED:
        bool1 = site1.getSettings().isWebEditingEnabled();
        bool2 = site2.getSettings().isWebEditingEnabled();
        result = Boolean.compare(bool1, bool2);
        break;
      case SHEET_IMAGE_ENABLED:
        bool1 = site1.getSiteAdminSettings().isSheetImageEnabled();
        bool2 = site2.getSiteAdminSettings().isSheetImageEnabled();
        result = Boolean.compare(bool1, bool2);
        break;
      case REFRESH_TOKEN_ENABLED:
        bool1 = site1.getSiteAdminSettings().isRefreshTokenEnabled();
        bool2 = site2.getSiteAdminSettings().isRefreshTokenEnabled();
        result = Boolean.compare(bool1, bool2);
        break;
      case GUEST_ACCESS_ENABLED:
        bool1 = site1.getSettings().isGuestAccessEnabled();
        bool2 = site2.getSettings().isGuestAccessEnabled();
        result = Boolean.compare(bool1, bool2);
        break;
      case CREATED_AT:
        String site1CreationDate = site1.getCreatedAt();
        String site2CreationDate = site2.getCreatedAt();
        // Nulls are handled before parsing: a missing date sorts before any present date when
        // ascending, and two missing dates tie.
        if (site1CreationDate == null) {
          result = site2CreationDate == null ? 0 : -1;
        } else if (site2CreationDate == null) {
          result = 1;
        } else {
          DateTime date1 = DATE_FORMAT_ISO8601.parseDateTime(site1CreationDate);
          DateTime date2 = DATE_FORMAT_ISO8601.parseDateTime(site2CreationDate);
          // Equal instants match neither branch, so result keeps its initial 0.
          if (date1.isBefore(date2)) {
            result = -1;
          } else if (date2.isBefore(date1)) {
            result = 1;
          }
        }
        break;
      case SUBSCRIPTIONS_ENABLED:
          bool1 = site1.getSubscriptionSettings().isSubscriptionsEnabled();
          bool2 = site2.getSubscriptionSettings().isSubscriptionsEnabled();
          result = Boolean.compare(bool1, bool2);
          break;
      case CUSTOM_SUBSCRIPTIONS_EMAIL_ENABLED:
          bool1 = site1.getSettings().isCustomSubscriptionEmailEnabled();
          bool2 = site2.getSettings().isCustomSubscriptionEmailEnabled();
          result = Boolean.compare(bool1, bool2);
          break;
      case CUSTOM_SUBSCRIPTIONS_EMAIL:
          str1 = site1.getSettings().getCustomSubscriptionEmail();
          str2 = site2.getSettings().getCustomSubscriptionEmail();
          result = String.CASE_INSENSITIVE_ORDER.compare(str1, str2);
          break;
      case CUSTOM_SUBSCRIPTIONS_FOOTER_ENABLED:
          bool1 = site1.getSettings().isCustomSubscriptionFooterEnabled();
          bool2 = site2.getSettings().isCustomSubscriptionFooterEnabled();
          result = Boolean.compare(bool1, bool2);
          break;
      case CUSTOM_SUBSCRIPTIONS_FOOTER:
          str1 = site1.getSettings().getCustomSubscriptionFooter();
          str2 = site2.getSettings().getCustomSubscriptionFooter();
          result = String.CASE_INSENSITIVE_ORDER.compare(str1, str2);
          break;
      case SUBSCRIBE_OTHERS_ENABLED:
          bool1 = site1.getSubscriptionSettings().isSubscribeOthersEnabled();
          bool2 = site2.getSubscriptionSettings().isSubscribeOthersEnabled();
          result = Boolean.compare(bool1, bool2);
          break;
      case ALLOW_SUBSCRIPTION_ATTACHMENTS:
          bool1 = site1.getSubscriptionSettings().getAllowSubscriptionAttachments();
          bool2 = site2.getSubscriptionSettings().getAllowSubscriptionAttachments();
          result = Boolean.compare(bool1, bool2);
          break;
      case CUSTOM_SCHEDULE_SUBSCRIPTION_FOR_SITE_ENABLED:
          bool1 = site1.getSubscriptionSettings().isCustomScheduleSubscriptionForSiteEnabled();
          bool2 = site2.getSubscriptionSettings().isCustomScheduleSubscriptionForSiteEnabled();
          result = Boolean.compare(bool1, bool2);
          break;
      case SERVER_ALLOW_SUBSCRIPTION_ATTACHMENTS:
          bool1 = site1.getSubscriptionSettings().getServerAllowSubscriptionAttachments();
          bool2 = site2.getSubscriptionSettings().getServerAllowSubscriptionAttachments();
          result = Boolean.compare(bool1, bool2);
          break;
      default:
        throw new InvalidParameterException(CommonErrorCode.INVALID_SORT_CLAUSE_FIELD_NAME, "Unknown order field: "+ sortOrderClause.fieldShortName);
      }
      // Negation comes last so it covers every case above, including the null handling for
      // CREATED_AT.
      return sortOrderClause.ascending ? result: -result;
    }

    /**
     * Maps null to a default chosen per field, so each field decides whether missing values sort
     * like zero or after all real values. Non-null numbers are truncated by intValue.
     */
    private int getInt(Number number, boolean defaultToMaxInt) {
      if (number == null) {
        return defaultToMaxInt ? Integer.MAX_VALUE: 0;
      }
      return number.intValue();
    }

    /**
     * Long counterpart of getInt, used for byte sizes that can exceed the int range.
     */
    private long getLong(Number number, boolean defaultToMaxLong) {
      if (number == null) {
        return defaultToMaxLong ? Long.MAX_VALUE: 0;
      }
      return number.longValue();
    }
  }

}
