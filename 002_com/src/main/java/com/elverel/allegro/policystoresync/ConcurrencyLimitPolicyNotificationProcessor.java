/*
 * Applies policy store change items for lease-token concurrency limits to storage. Create and
 * update both read the quota from the item's data, validate it as a non-negative integer, and
 * write a config bucket keyed by metric name and scope value; delete removes that bucket. Each
 * path opens a repository from IStorage for just the one write and reports the change to telemetry
 * afterwards.
 */
package com.elverel.allegro.policystoresync;

import com.elverel.allegro.cache.DefaultCacheKeyNamespace;
import com.elverel.allegro.cache.IConcurrencyLimitRepository;
import com.elverel.allegro.cache.IStorage;
import com.elverel.allegro.deprecated.AllegroLogger;
import com.elverel.allegro.domain.exceptions.AllegroRedisException;
import com.elverel.allegro.domain.model.BucketId;
import com.elverel.allegro.domain.model.ConcurrencyLimitConfigBucket;
import com.elverel.allegro.telemetry.TelemetryProcessor;

import java.io.IOException;
import java.util.Map;

/**
 * A processor class for updating a bucket concurrency limit config item.
 */
public class ConcurrencyLimitPolicyNotificationProcessor extends PolicyNotificationProcessor {

  private final AllegroLogger LOGGER = AllegroLogger.getLogger(this.getClass());
  /* Older policy data names the quota property v_instances */
  static final String OLD_QUOTA_KEY = "v_instances";
  /**
   * Current name of the quota property; when v_instances is also present, v_instances wins.
   */
  static final String QUOTA_KEY = "quota";

  protected IStorage m_storage;
  private TelemetryProcessor m_telemetryProcessor;

  public ConcurrencyLimitPolicyNotificationProcessor(IStorage storage, TelemetryProcessor telemetryProcessor) {
    m_storage = storage;
    m_telemetryProcessor = telemetryProcessor;
  }

  @Override
  public void handleDeleteEventItem(WrappedPolicyNotificationEventItem eventItem) throws AllegroRedisException,
      IOException {
    // Built the same way as in setLeaseBucketDescriptor, so a delete targets the bucket that a
    // create or update wrote.
    BucketId bucketId = BucketId.createConcurrentBucket(eventItem.getMetricName(), eventItem.getScopeValue());
    LOGGER.info(String.format("delete concurrency config bucket: %s, timestamp: %s", bucketId,
      eventItem.getUpdateTimestamp()));
    try (IConcurrencyLimitRepository repository = m_storage.getConcurrencyLimitRepository()) {
      repository.deleteConcurrencyLimitConfigBucket(bucketId, eventItem.getUpdateTimestamp());
    }

    // A delete is reported with a null config bucket and null metadata.
    m_telemetryProcessor.reportConcurrencyPolicyEvent(null, bucketId,
        ConcurrencyLimitPolicyNotificationProcessor.QUOTA_KEY, null);
  }

  @Override
  public void handleCreateEventItem(WrappedPolicyNotificationEventItem eventItem) throws AllegroRedisException,
      IOException {
    setLeaseBucketDescriptor(eventItem);
  }

  @Override
  public void handleUpdateEventItem(WrappedPolicyNotificationEventItem eventItem) throws AllegroRedisException,
      IOException {
    setLeaseBucketDescriptor(eventItem);
  }

  private void setLeaseBucketDescriptor(WrappedPolicyNotificationEventItem eventItem) throws AllegroRedisException,
      IOException {
    Map<String, Object> data = eventItem.getData();
    Object value = null;
    // Either key must hold a non-null value, because toString is called on the chosen value.
    if (data.containsKey(OLD_QUOTA_KEY)) {
      value = data.get(OLD_QUOTA_KEY);
    } else {
      value = data.get(QUOTA_KEY);
    }
    int capacity = getQuotaValue(value.toString());
    BucketId bucketId = BucketId.createConcurrentBucket(eventItem.getMetricName(), eventItem.getScopeValue());
    LOGGER.info(String.format("Update concurrency config bucket: %s, capacity: %s, timestamp: %s", bucketId,
      capacity, eventItem.getUpdateTimestamp()));
    // The stored bucket carries a key name derived from the bucket id under the default namespace,
    // plus the capacity and the item's update timestamp.
    String keyName = DefaultCacheKeyNamespace.getValidConfigBucketKeyNameUsingDefault(bucketId);
    ConcurrencyLimitConfigBucket configBucket = new ConcurrencyLimitConfigBucket(keyName, capacity,
      eventItem.getUpdateTimestamp());
    // The repository is closed whether or not the update throws; telemetry is reached only after a
    // successful write.
    try (IConcurrencyLimitRepository repository = m_storage.getConcurrencyLimitRepository()) {
      repository.updateConcurrencyLimitConfigBucket(bucketId, configBucket);
    }

    m_telemetryProcessor.reportConcurrencyPolicyEvent(configBucket, bucketId, QUOTA_KEY, eventItem.getMetadata());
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
  public static int getQuotaValue(String quotaStr) throws AllegroRedisException {
    // Text that is not a number throws NumberFormatException here, not AllegroRedisException.
    Double capacityDouble = Double.valueOf(quotaStr);
    int capacity = capacityDouble.intValue();
    // Truncating and comparing back rejects fractions and values outside int range: "2.5"
    // truncates to 2, and 2.0 differs from 2.5; "3e9" saturates to 2147483647, which differs from
    // 3e9. A value such as "-1" passes the comparison and fails on the sign check.
    if (!capacityDouble.equals((double) capacity) || capacity < 0) {
      throw new AllegroRedisException(String.format("Quota (%s) must be a non-negative integer.", quotaStr));
    }
    return capacity;
  }

}
