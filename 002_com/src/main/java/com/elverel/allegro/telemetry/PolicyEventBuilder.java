/*
 * Builds telemetry usage events that describe concurrency and rate limit policy configuration.
 * Each create method starts from TelemetryProcessor.createGenericEvent with its own table name,
 * which sets the type, policy name and site id. It then adds the quota, the mutation formula from
 * principal metadata, and a quota unit. For rate limits the unit is a readable string combining
 * the quota key, the refill period in English words and the window strategy.
 */
package com.elverel.allegro.telemetry;

import com.vallalor.policystore.api.v1.model.PrincipalMetadata;
import com.elverel.allegro.domain.model.ConcurrencyLimitConfigBucket;
import com.elverel.allegro.domain.model.IBucketId;
import com.elverel.allegro.domain.model.RateLimitConfigBucket;
import com.elverel.allegro.domain.model.RateLimitStrategy;
import com.elverel.telemetry.client.ProductUsageEvent;

import java.time.Duration;
import java.time.Period;
import java.util.Locale;

import org.threeten.extra.AmountFormats;

/**
 * Helper class to generate policy event telemetry data.
 */
public class PolicyEventBuilder {

    /**
     * Each table name serves both as the event category and as the type property.
     */
    private static final String CONCURRENCY_GBQ_TABLE_NAME = "policy_concurrency_events";
    private static final String RATE_LIMIT_GBQ_TABLE_NAME = "policy_rate_events";

    public static final String QUOTA_PROP = "quota";
    public static final String QUOTA_UNIT_PROP = "quota_unit";
    public static final String FORMULA_PROP = "formula";

    public static ProductUsageEvent createConcurrencyPolicyEvent(ConcurrencyLimitConfigBucket bucket, IBucketId bucketId, String quotaKey, Object metadata) {
        var productUsageEvent = TelemetryProcessor.createGenericEvent(CONCURRENCY_GBQ_TABLE_NAME, bucketId);
        setConcurrencyProperties(productUsageEvent, bucket, quotaKey, metadata);
        return productUsageEvent;
    }

    public static ProductUsageEvent createRateLimitPolicyEvent(RateLimitConfigBucket bucket, IBucketId bucketId, String quotaKey, Object metadata) {
        var productUsageEvent = TelemetryProcessor.createGenericEvent(RATE_LIMIT_GBQ_TABLE_NAME, bucketId);
        setRateProperties(productUsageEvent, bucket, quotaKey, metadata);
        return productUsageEvent;
    }

    public static void setConcurrencyProperties(ProductUsageEvent productUsageEvent, ConcurrencyLimitConfigBucket bucket, String quotaKey, Object metadata) {
        // A null bucket leaves the quota property unset, but the quota unit is still set from
        // quotaKey.
        Integer capacity = bucket == null ? null : Integer.valueOf(bucket.getCapacity());
        if (capacity != null) {
            productUsageEvent.setProperty(QUOTA_PROP, capacity.intValue());
        }
        setMutationFormula(productUsageEvent, metadata);
        productUsageEvent.setProperty(QUOTA_UNIT_PROP, quotaKey);
    }

    public static void setRateProperties(ProductUsageEvent productUsageEvent, RateLimitConfigBucket bucket, String quotaKey, Object metadata) {
        // Math.toIntExact throws ArithmeticException when the long capacity is outside the int
        // range.
        Integer capacity = bucket == null ? null : Integer.valueOf(Math.toIntExact(bucket.getCapacity()));
        if (capacity != null) {
            productUsageEvent.setProperty(QUOTA_PROP, capacity.intValue());
        }

        setMutationFormula(productUsageEvent, metadata);

        // Without a bucket there is no refill time or strategy, so the quota unit is left out,
        // unlike for concurrency events.
        if (bucket == null) {
            return;
        }

        productUsageEvent.setProperty(QUOTA_UNIT_PROP, formQuotaUnit(quotaKey, bucket.getTimeToFill().toMillis(), bucket.getStrategy()));
    }

    /**
     * Only PrincipalMetadata carries a formula; null, PolicyMetadata and other objects add
     * nothing.
     */
    private static void setMutationFormula(ProductUsageEvent productUsageEvent, Object metadata) {
        if (metadata == null) {
            return;
        }

        if (metadata instanceof PrincipalMetadata) {
            var pm = (PrincipalMetadata) metadata;
            if (pm.getMutationsApplied() == null) {
                return;
            }
            productUsageEvent.setProperty(FORMULA_PROP, pm.getMutationsApplied());
        }
    }

    private static String formQuotaUnit(String quotaKey, long timeToRefill, RateLimitStrategy strategy) {
        // Any short name other than "rw" is reported as a fixed window.
        String policyType = strategy.getShortName().equals("rw") ? "Rolling Window" : "Fixed Window";

        // With quotaKey "requests", 60000 ms and strategy "rw", the result is "requests/1 minute -
        // Rolling Window".
        return quotaKey + "/" + millisToPretty(timeToRefill) + " - " + policyType;
    }

    private static String millisToPretty(long time) {
        // Whole days are split into a Period so that the words name days, with the remainder as a
        // Duration. For example, 90000000 ms is 25 hours, worded as one day and one hour.
        int numDays = (int) Duration.ofMillis(time).toDays();
        if (numDays > 0) {
            return AmountFormats.wordBased(Period.ofDays(numDays), Duration.ofMillis(time).minus(Duration.ofDays(numDays)), Locale.ENGLISH);
        } else {
            // Here numDays is 0, so the subtraction leaves the duration unchanged.
            return AmountFormats.wordBased(Duration.ofMillis(time).minus(Duration.ofDays(numDays)), Locale.ENGLISH);
        }
    }
}
