package com.elverel.allegro.api.v1.model;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The names of the leases the server granted. A client that turns granted leases into work marks
 * each one it used with {@link #onSuccessfulPromotion}, and gives the others back with
 * {@link #releaseUnpromotedLeases}.
 */
public class CompletedLeases {
    private List<String> leases = new ArrayList<>();
    @JsonIgnore
    private final Set<String> promotedLeases = new HashSet<>();
    @JsonIgnore
    private LeaseReleaser releaser;

    /**
     * Gives one granted lease back to the server.
     */
    public interface LeaseReleaser {
        void release(String leaseName) throws Exception;
    }

    private CompletedLeases() {
    }

    public CompletedLeases(List<String> leases) {
        this.leases = leases;
    }

    public List<String> getLeases() {
        return leases;
    }

    /**
     * Lease names are the ids of the jobs they were requested for.
     */
    @JsonIgnore
    public List<String> getJobsFulfilled() {
        return leases;
    }

    public void onSuccessfulPromotion(String leaseName) {
        promotedLeases.add(leaseName);
    }

    @JsonIgnore
    public void setReleaser(LeaseReleaser releaser) {
        this.releaser = releaser;
    }

    /**
     * Releases every granted lease not marked as promoted. Without a releaser the leases are left
     * to expire on the server.
     */
    public void releaseUnpromotedLeases() throws Exception {
        if (releaser == null) {
            return;
        }
        for (String leaseName : leases) {
            if (!promotedLeases.contains(leaseName)) {
                releaser.release(leaseName);
            }
        }
    }

    @Override
    public String toString() {
        return String.valueOf(leases);
    }
}
