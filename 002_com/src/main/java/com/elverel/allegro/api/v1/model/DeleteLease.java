/*
 * Request to delete one lease, named by the token bucket it belongs to and the lease name given
 * when it was acquired.
 */
package com.elverel.allegro.api.v1.model;

public class DeleteLease {
    private TokenBucketId tokenBucketId;
    private String leaseName;

    private DeleteLease() {
    }

    public DeleteLease(TokenBucketId tokenBucketId, String leaseName) {
        this.tokenBucketId = tokenBucketId;
        this.leaseName = leaseName;
    }

    public TokenBucketId getTokenBucketId() {
        return tokenBucketId;
    }

    public String getLeaseName() {
        return leaseName;
    }
}
