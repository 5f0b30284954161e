package com.elverel.allegro.domain.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The working copy of one lease bucket: what its adds and removes leave leased.
 */
class ConcurrencyLimitBucketTest {

    @Test
    void leaseRemovedAddedAndRemovedAgainStaysRemoved() throws Exception {
        ConcurrencyLimitBucket bucket = new ConcurrencyLimitBucket(null, 100, List.of(new LeaseItem("job1", 2, 200)));

        bucket.remove("job1");
        bucket.add("job1", 2, 300);
        bucket.remove("job1");

        assertNull(bucket.getLease("job1"));
        assertEquals(0, bucket.getLeasedTokenCount());
    }
}
