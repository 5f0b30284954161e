/*
 * Holds one token bucket id and the leases asked of it in a single request; toString prints the
 * bucket id, then the lease list.
 */
package com.elverel.allegro.api.v1.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Leases requested together in one bucket; the server grants them in list order.
 */
public class AcquireBatchedLeases {
    private TokenBucketId tokenBucketId;
    /**
     * The list starts empty, so an instance made through the protected constructor from JSON with
     * no leases field has a list rather than null.
     */
    private List<AcquireLease> leases = new ArrayList<>();

    protected AcquireBatchedLeases() {
    }

    public AcquireBatchedLeases(TokenBucketId tokenBucketId, List<AcquireLease> leases) {
        this.tokenBucketId = tokenBucketId;
        this.leases = leases;
    }

    public TokenBucketId getTokenBucketId() {
        return tokenBucketId;
    }

    public List<AcquireLease> getLeases() {
        return leases;
    }

    @Override
    public String toString() {
        return tokenBucketId + " " + leases;
    }
}
