package com.elverel.domain.quota.utils;

import com.elverel.domain.quota.entity.QuotaLimitEntity;
import com.elverel.domain.quota.entity.QuotaUsageEntity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utility class which contains the business logic for quota checks
 */

public final class QuotaCheckUtil {

  private static final Logger LOGGER = LoggerFactory.getLogger(QuotaCheckUtil.class);

  /**
   * Calculates if quota limit will be exceeded for given limit, usage and needed value.
   *
   * @param limitValue limit value of the quota
   * @param usageValue current usage value of the quota
   * @param neededValue additional value needed
   * @return quota overage value, if quota limit will be exceeded. Otherwise, return null.
   */
  public static Long getQuotaOverageInBytes(long limitValue, long usageValue, long neededValue) {
    // Negative when usage already exceeds the limit. For example, limit 100 and used 120 give -20.
    long availableValue = limitValue - usageValue;
    // Needed equal to available still fits, so there is no overage.
    boolean unavailable = neededValue > availableValue;

    if (unavailable) {
      LOGGER.info("Limit: {}, Used: {}, Available: {}, Needed: {}", limitValue, usageValue,
          availableValue, neededValue);
    } else {
      LOGGER.debug("Limit: {}, Used: {}, Available: {}, Needed: {}", limitValue, usageValue,
          availableValue, neededValue);
    }

    // Limit 100, used 80, needed 30: available 20, overage 10. Limit 100, used 120, needed 5:
    // overage 25, which counts the existing excess.
    return unavailable ? neededValue - availableValue : null;
  }

  public static boolean shouldSkipQuotaCheck(QuotaLimitEntity quotaLimitEntity) {
    // A missing limit row means the quota is unrestricted.
    if (quotaLimitEntity == null) {
      LOGGER.warn("No quota limits defined. Skip check.");
      return true;
    }
    return isQuotaLimitDisabled(quotaLimitEntity.getLimitValue());
  }

  private static boolean isQuotaLimitDisabled(long limitValue) {
    // Zero, the lowest valid value, and anything below it disable enforcement.
    if (limitValue < Constants.QUOTA_VALUE_DEFAULT_MIN_TO_BE_ENFORCED) {
      LOGGER.debug("Quota limit is not applicable: {}", limitValue);
      return true;
    }
    return false;
  }

  public static boolean shouldQuotaLimitValueBeUpdated(QuotaLimitEntity quotaLimitEntity,
      long newLimitValueTimeStamp, boolean isNewQuotaLimit) {
    // quotaLimitEntity may be null only on this path, because the other branches dereference it.
    if (isNewQuotaLimit) {
      return true;
    }

    if (quotaLimitEntity.getLastUpdated() == null) {
      return true;
    }

    // Equal timestamps keep the stored value, so a replayed update is ignored.
    return quotaLimitEntity.getLastUpdated().getTime() < newLimitValueTimeStamp;
  }

  public static boolean shouldQuotaUsageValueBeUpdated(QuotaUsageEntity quotaUsageEntity,
      long newUsageValueTimeStamp) {
    if (quotaUsageEntity.getLastUpdated() == null) {
      return true;
    }
    return quotaUsageEntity.getLastUpdated().getTime() < newUsageValueTimeStamp;
  }
}
