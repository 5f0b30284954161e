/*
 * Carries the outcome of one quota request against a bucket: whether it was rejected, the amount
 * requested, and the bucket's capacity and usage at that moment. Instances are immutable and
 * Serializable.
 */
package com.elverel.allegro.usageevents;

import com.elverel.allegro.domain.model.IBucketId;

import java.io.Serializable;

public class UsageEvent implements Serializable {
    private final boolean rejected;
    private final IBucketId bucketId;
    private final Long quotaRequested;
    private final Long totalQuotaCapacity;
    private final Long totalQuotaUsed;

    /**
     * The long amounts are boxed into Long fields, so getters never return null here; values are
     * stored as given, unchecked.
     */
    public UsageEvent(boolean rejected, IBucketId bucketId, long quota, long totalQuotaCapacity, long totalQuotaUsed) {
        this.rejected = rejected;
        this.bucketId = bucketId;
        this.quotaRequested = quota;
        this.totalQuotaCapacity = totalQuotaCapacity;
        this.totalQuotaUsed = totalQuotaUsed;
    }

    public boolean isRejected() {
        return rejected;
    }

    public IBucketId getBucketId() {
        return bucketId;
    }

    public Long getQuota() {
        return quotaRequested;
    }

    public Long getTotalQuotaCapacity() {
        return totalQuotaCapacity;
    }

    public Long getTotalQuotaUsed() {
        return totalQuotaUsed;
    }

    @Override
    public String toString() {
        // bucketId is dereferenced directly, so toString throws NullPointerException for an event
        // built with a null bucket id.
        return "UsageEvent{" +
                "rejected=" + rejected +
                ", bucketId=" + bucketId.toString() +
                ", quota=" + quotaRequested +
                ", bucketQuotaCapacity=" + totalQuotaCapacity +
                ", bucketQuotaUsed=" + totalQuotaUsed +
                '}';
    }
}
