package com.elverel.allegro.api.v2.client;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.elverel.allegro.api.v1.model.AcquireBatchedLeases;
import com.elverel.allegro.api.v1.model.AcquireLease;
import com.elverel.allegro.api.v1.model.TokenBucketId;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Leases to request together in one bucket. Sent as an {@link AcquireBatchedLeases}.
 */
public class Leases extends AcquireBatchedLeases {

    public Leases(TokenBucketId bucketId, AcquireLease... leases) {
        super(bucketId, new ArrayList<>(Arrays.asList(leases)));
    }

    public void addLease(String name, int tokens, Duration timeout) {
        getLeases().add(new AcquireLease(name, tokens, timeout.getSeconds()));
    }

    /**
     * The lease names, which callers set to the ids of the jobs the leases are for.
     */
    @JsonIgnore
    public List<String> getJobIds() {
        return getLeases().stream().map(AcquireLease::getName).collect(Collectors.toList());
    }
}
