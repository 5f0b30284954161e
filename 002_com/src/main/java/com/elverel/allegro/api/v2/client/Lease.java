/*
 * Describes one lease to request, together with the token bucket it belongs to. The bucket id is
 * kept out of the JSON body. The timeout is sent as whole seconds, so a Duration of 1.9 s becomes
 * 1.
 */
package com.elverel.allegro.api.v2.client;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.elverel.allegro.api.v1.model.AcquireLease;
import com.elverel.allegro.api.v1.model.TokenBucketId;

import java.time.Duration;

/**
 * One lease to request, with the bucket it is requested in.
 */
public class Lease extends AcquireLease {
    @JsonIgnore
    private final TokenBucketId m_bucketId;

    public Lease(TokenBucketId bucketId, String name, int tokens, Duration timeout) {
        super(name, tokens, timeout.getSeconds());
        m_bucketId = bucketId;
    }

    @JsonIgnore
    public TokenBucketId getBucketId() {
        return m_bucketId;
    }
}
