/*
 * Applies ratelimit policy store change items to storage. Create and update read the quota from
 * the change item's data, but the refill time from the policy item of the enclosing event given to
 * the constructor, so one processor is tied to one event. Both values are validated as
 * non-negative integers, combined with a window strategy chosen from the item type, and written as
 * a rate limit config bucket. Delete removes the bucket by metric name and scope value. Telemetry
 * is reported after each write, with a null bucket and null metadata for deletes.
 */
package com.elverel.allegro.policystoresync;

import com.elverel.allegro.cache.IRateLimitRepository;
import com.elverel.allegro.cache.IStorage;
import com.elverel.allegro.deprecated.AllegroLogger;
import com.elverel.allegro.domain.exceptions.AllegroRedisException;
import com.elverel.allegro.domain.model.BucketId;
import com.elverel.allegro.domain.model.IBucketId;
import com.elverel.allegro.domain.model.RateLimitConfigBucket;
import com.elverel.allegro.domain.model.RateLimitStrategy;
import com.elverel.allegro.telemetry.TelemetryProcessor;

import java.io.IOException;
import java.time.Duration;
import java.util.Map;

/**
 * A processor class for updating a bucket rate limit config item.
 */
public class RateLimitPolicyNotificationProcessor extends PolicyNotificationProcessor {

    private final AllegroLogger LOGGER = AllegroLogger.getLogger(this.getClass());

    // Constants
    private static final String QUOTA_KEY = "quota";
    /**
     * Refill time in whole seconds, read from the event's policy item rather than the change item.
     */
    private static final String TIME_TO_REFILL_KEY = "time_to_refill";
    static final String FIXED_WINDOW_POLICY_TYPE = "ratelimit.FIXED_WINDOW";
    static final String ROLLING_WINDOW_POLICY_TYPE = "ratelimit.ROLLING_WINDOW";

    protected IStorage m_storage;
    private TelemetryProcessor m_telemetryProcessor;
    /**
     * The whole event, used only to reach its policy item when building config buckets.
     */
    private WrappedPolicyNotificationEvent m_wrappedItem;

    public RateLimitPolicyNotificationProcessor(IStorage storage, TelemetryProcessor telemetryProcessor, WrappedPolicyNotificationEvent wrappedEvent) {
        m_storage = storage;
        m_telemetryProcessor = telemetryProcessor;
        m_wrappedItem = wrappedEvent;
    }

    @Override
    public void handleDeleteEventItem(WrappedPolicyNotificationEventItem eventItem) throws AllegroRedisException {
        IBucketId bucketId = BucketId.createRateBucket(eventItem.getMetricName(), eventItem.getScopeValue());
        LOGGER.info(String.format("delete rate limit descriptor: %s, timestamp: %s", bucketId,
            eventItem.getUpdateTimestamp()));
        try (IRateLimitRepository repository = m_storage.getRateLimitRepository()) {
            // Deletion goes by bucket id alone; the item's timestamp is only logged.
            repository.deleteRateLimitConfigBucket(bucketId);
        }

        m_telemetryProcessor.reportRateLimitPolicyEvent(null, bucketId, QUOTA_KEY, null);
    }

    @Override
    public void handleCreateEventItem(WrappedPolicyNotificationEventItem eventItem) throws AllegroRedisException, IOException {
        setEventItem(eventItem);
    }

    @Override
    public void handleUpdateEventItem(WrappedPolicyNotificationEventItem eventItem) throws AllegroRedisException, IOException {
        setEventItem(eventItem);
    }

    private void setEventItem(WrappedPolicyNotificationEventItem eventItem) throws AllegroRedisException {
        Map<String, Object> data = eventItem.getData();
        // The quota key must hold a non-null value, since toString is called on it.
        Object quotaObj = data.get(QUOTA_KEY);
        long capacity = getQuotaValue(quotaObj.toString());

        IBucketId bucketId = BucketId.createRateBucket(eventItem.getMetricName(), eventItem.getScopeValue());

        // Need to parse data to get time to fill the bucket and convert it to duration
        WrappedPolicyNotificationEventItem wrappedPolicyItem = m_wrappedItem.getPolicyItem();
        // The policy item must carry a non-null time_to_refill; for example "3600" yields a
        // one-hour duration.
        Duration timeToFill = getDuration(wrappedPolicyItem.getData().get(TIME_TO_REFILL_KEY).toString());
        // Only the exact fixed-window type maps to the daily fixed window; every other type falls
        // back to ROLLING_WINDOW.
        RateLimitStrategy strategy = FIXED_WINDOW_POLICY_TYPE.equals(eventItem.getType()) ?
            RateLimitStrategy.FIXED_WINDOW_DAILY : RateLimitStrategy.ROLLING_WINDOW;

        RateLimitConfigBucket configBucket = new RateLimitConfigBucket(bucketId, capacity, timeToFill, strategy);
        // The repository is closed whether or not the update throws; telemetry runs only after a
        // successful write.
        try (IRateLimitRepository repository = m_storage.getRateLimitRepository()) {
            repository.updateRateLimitConfigBucket(configBucket);
        }

        m_telemetryProcessor.reportRateLimitPolicyEvent(configBucket, bucketId, QUOTA_KEY, eventItem.getMetadata());
    }

    /**
     * Get quota vlaue from string, it must be a non-negative number.
     *
     * @param quotaStr
     *            The string to convert.
     * @return A non-negative value.
     * @throws AllegroRedisException
     *             If quotaStr is not a non-negative integer.
     */
    public static long getQuotaValue(String quotaStr) throws AllegroRedisException {
        Double capacityDouble = Double.valueOf(quotaStr);
        long capacity = capacityDouble.longValue();
        // Same truncate-and-compare check, at long range: "1e19" saturates to Long.MAX_VALUE,
        // whose double 9.223372036854776E18 differs from 1e19, so it is rejected; "7.5" becomes 7
        // and fails too.
        if (!capacityDouble.equals((double) capacity) || capacity < 0) {
            throw new AllegroRedisException(String.format("number of %s (%s) should be a non-negative integer.",
                    QUOTA_KEY, quotaStr));
        }
        return capacity;
    }

    /**
     * Get duration value from string.
     *
     * @param timeToFillStr
     *            The string to convert.
     * @return A non-negative duration value.
     * @throws AllegroRedisException
     *             If timeToFillStr is not a non-negative integer.
     */
    public static Duration getDuration(String timeToFillStr) throws AllegroRedisException {
        // Non-numeric text throws NumberFormatException before the check is reached.
        Double timeToFillDouble = Double.valueOf(timeToFillStr);
        long timeToFill = timeToFillDouble.longValue();

        if (!timeToFillDouble.equals((double) timeToFill) || timeToFill < 0) {
            throw new AllegroRedisException(String.format("number of %s (%s) should be a non-negative integer.",
                    TIME_TO_REFILL_KEY, timeToFillStr));
        }

        // Whole seconds only: "90" gives 90 seconds, while "1.5" is rejected above.
        return Duration.ofSeconds(timeToFill);
    }
}
