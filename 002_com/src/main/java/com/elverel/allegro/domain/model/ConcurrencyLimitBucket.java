package com.elverel.allegro.domain.model;

import com.elverel.allegro.deprecated.AllegroLogger;
import com.elverel.allegro.domain.exceptions.AllegroLeaseTokenCountMismatchException;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Working copy of one lease bucket at a fixed nowTimeSeconds. leases holds the unexpired initial
 * leases and never changes after construction, and expiredLeases holds the initial leases already
 * expired. newLeases and removedLeases record changes, and finalLeaseSet is the resulting view.
 * leasedTokenCount always equals the sum of token counts in finalLeaseSet, and every lease in
 * finalLeaseSet expires after nowTimeSeconds.
 */
public class ConcurrencyLimitBucket {
    private static final AllegroLogger logger = AllegroLogger.getLogger(ConcurrencyLimitBucket.class);

    private IBucketId id;
    private Map<String, LeaseItem> leases;
    private Map<String, LeaseItem> expiredLeases;
    private Map<String, LeaseItem> removedLeases;
    private Map<String, LeaseItem> newLeases;
    private Set<String> reAddedLeases;
    private Map<String, LeaseItem> finalLeaseSet;
    private long nowTimeSeconds;
    private int leasedTokenCount;

    public ConcurrencyLimitBucket(IBucketId id, long nowTimeSeconds) {
        this(id, nowTimeSeconds, null);
    }

    public ConcurrencyLimitBucket(IBucketId id, long nowTimeSeconds, List<LeaseItem> initialLeases) {
        this.id = id;
        this.nowTimeSeconds = nowTimeSeconds;
        leases = new HashMap<>();
        expiredLeases = new HashMap<>();
        removedLeases = new HashMap<>();
        newLeases = new HashMap<>();
        reAddedLeases = new HashSet<>();
        finalLeaseSet = new HashMap<>();
        leasedTokenCount = 0;

        // A null list is treated like an empty one.
        if (initialLeases == null) {
            return;
        }
        for (LeaseItem l: initialLeases) {
            // Expired initial leases stay out of the count and the final set, but are kept so
            // GetRemovedKeys reports their hash keys.
            if (l.isExpired(nowTimeSeconds)) {
                expiredLeases.put(l.getName(), l);
                continue;
            }
            leases.put(l.getName(), l);
            finalLeaseSet.put(l.getName(), l);
            leasedTokenCount += l.getTokenCount();
        }
    }

    public IBucketId getId() {
        return id;
    }

    /**
     * Hash fields for every lease in the final set. For example, lease a with 2 tokens expiring at
     * 1000 gives _a -> 2:1000. Removed and expired leases are absent, so their keys come only from
     * GetRemovedKeys.
     */
    public Map<String, String> getFieldsMap() {
        Map<String, String> m = new HashMap<>();
        finalLeaseSet.values().forEach(k->k.addToRedisMap(m));
        return m;
    }

    /**
     * Yields the prefixed hash keys of expired leases that were not re-added, then those of
     * removed leases. The expired names are captured now, but removedLeases is read only when the
     * first part runs out. next() never switches sources itself, so call hasNext() before every
     * next().
     */
    public Iterator<String> GetRemovedKeys() {
        Set<String> expiredNames = new HashSet<>();
        expiredLeases.values().forEach(l-> {
            // A re-added expired lease is written again by getFieldsMap, so its key must not also
            // be reported for deletion.
            if (!newLeases.containsKey(l.getName())) {
                expiredNames.add(l.getName());
            }
        });

        return new Iterator<String>() {
            Iterator<String> i = expiredNames.iterator();
            boolean expiredDone = false;

            @Override
            public boolean hasNext() {
                if (i.hasNext()) {
                    return true;
                }
                // Switches to removedLeases only once; expiredDone stops later calls from
                // restarting that iteration.
                if (!expiredDone) {
                    i = removedLeases.keySet().iterator();
                    expiredDone = true;
                }
                return i.hasNext();
            }

            @Override
            public String next() {
                return LeaseItem.getRedisHashKey(i.next());
            }
        };
    }

    /**
     * Remove a lease
     * @param leaseName lease name to be removed
     */
    public void remove(String leaseName) {
        // Unknown or already removed names are ignored.
        LeaseItem existingLease = finalLeaseSet.get(leaseName);
        if (existingLease == null) {
            return;
        }

        LeaseItem newLease = newLeases.get(leaseName);
        LeaseItem initialLease = leases.get(leaseName);

        // A lease added to this bucket is undone, restoring the initial lease if it was live before the add;
        // an initial lease that was not re-added is marked removed.
        // notice, this method can not fail.

        if (newLease != null) {
            newLeases.remove(leaseName);
            leasedTokenCount -= newLease.getTokenCount();

            if (initialLease != null && reAddedLeases.remove(leaseName)) {
                // original lease removed, added again: marked removed again
                removedLeases.put(leaseName,  initialLease);
                finalLeaseSet.remove(leaseName);
            } else if (initialLease != null) {
                // added lease: restore original lease
                leasedTokenCount += initialLease.getTokenCount();
                finalLeaseSet.put(leaseName,  initialLease);
            } else {
                // added lease: no original lease
                finalLeaseSet.remove(leaseName);
            }
        } else if (initialLease != null) {
            // original lease: marked removed
            removedLeases.put(leaseName,  initialLease);
            leasedTokenCount -= initialLease.getTokenCount();
            finalLeaseSet.remove(leaseName);
        }
    }

    public void add(String leaseName, int tokenCount, long expirationUnixTimeSeconds) throws AllegroLeaseTokenCountMismatchException {
        add(new LeaseItem(leaseName,  tokenCount, expirationUnixTimeSeconds));
    }

    /**
     * Adds a new bucket token lease
     * @param lease lease to add
     */
    public void add(LeaseItem lease) throws AllegroLeaseTokenCountMismatchException {
        // An expired lease is never stored. Adding one removes any live lease of that name, so
        // re-adding with a past expiration ends the lease.
        if (lease.isExpired(nowTimeSeconds)) {
            logger.info(String.format("Bucket id=%s, expired lease: %s",
                    getId(),
                    lease.toString()));
            // treat it like an active lease which was removed
            remove(lease.getName());
            return;
        }

        LeaseItem existingLease = finalLeaseSet.get(lease.getName());
        LeaseItem initialLease = leases.get(lease.getName());

        // if there is an existing lease with a different token count that wasn't completely removed,
        // that's an illegal update.  We have to throw an exception as the operation can't succeed.
        // otherwise, we'll need to decrement the previous leased amount and increment the new leased amount

        if (existingLease != null) {
            // Only the expiration of a live lease may change. For example, re-adding a 2-token
            // lease with 3 tokens throws and leaves the bucket untouched.
            if (existingLease.getTokenCount() != lease.getTokenCount()) {
                throw new AllegroLeaseTokenCountMismatchException(existingLease, lease.getTokenCount());
            }
            // deduct leased token count
            leasedTokenCount -= existingLease.getTokenCount();
        } else if (initialLease != null) {
            // an original lease that was removed earlier is added again, so drop the removal
            LeaseItem removed = removedLeases.get(lease.getName());
            if (removed != null) {
                removedLeases.remove(lease.getName());
                reAddedLeases.add(lease.getName());
            }
        }

        leasedTokenCount += lease.getTokenCount();

        newLeases.put(lease.getName(), lease);
        finalLeaseSet.put(lease.getName(), lease);
    }

    /**
     * Retrieves the current leases
     * @return list of leases
     */
    public Collection<LeaseItem> getLeases() {
        // Live view of the internal map, not a copy. Later add or remove calls show through it,
        // and removing through it bypasses leasedTokenCount.
        return finalLeaseSet.values();
    }

    /**
     * Retrieves a lease item given a name
     * @param leaseName
     * @return lease item
     */
    public LeaseItem getLease(String leaseName) {
        return finalLeaseSet.get(leaseName);
    }

    /**
     * gets the latest expiration time of the leases
     * @return maximum expiration time. if no lease expires later than now, returns the current time.
     */
    public long getExpirationUnixTimeSeconds() {
        // Starts from now, so an empty bucket yields now and a time to live of zero.
        long exp = nowTimeSeconds;
        for (LeaseItem l : finalLeaseSet.values()) {
            exp = Math.max(exp, l.getExpirationUnixTimeSeconds());
        }
        return exp;
    }

    /**
     * gets time to live for the lease bucket
     * @return time to live in seconds
     */
    public long getTimeToLiveInSeconds() {
        // Never negative, because the maximum starts at now. For example, now 100 and a latest
        // lease at 160 give 60.
        return getExpirationUnixTimeSeconds() - nowTimeSeconds;
    }

    /**
     * gets currently leased token count, not including those that were removed.
     * @return token count
     */
    public int getLeasedTokenCount() {
        return leasedTokenCount;
    }

    /**
     * Check if lease bucket is expired or not
     * @return true if bucket is expired, false otherwise
     */
    public boolean isExpired() {
        // Since every lease in the final set expires after now, this is true exactly when the
        // final set is empty.
        return this.getExpirationUnixTimeSeconds() <= this.nowTimeSeconds;
    }

    /**
     * Should we bother to write?
     * @return
     */
    public boolean isDirty()
    {
        // Any expired initial lease forces a write so its key gets deleted, even when nothing else
        // changed.
        if (removedLeases.size() > 0 || expiredLeases.size() > 0) {
            return true;
        }
        for (LeaseItem l : newLeases.values()) {
            LeaseItem old = leases.get(l.getName());
            // A new lease identical to its initial one (same tokens and expiration) is not a
            // change. A brand-new lease has no old entry, and equals with null is false, so it
            // counts as dirty.
            if (!l.equals(old)) {
                return true;
            }
        }

        // no changes.
        return false;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(String.format("{LeaseBucketId=%s, Expiration=%d, Leases: ", getId(), getExpirationUnixTimeSeconds()));
        if (finalLeaseSet.isEmpty()) {
            sb.append("none");
        } else {
            for (LeaseItem l : finalLeaseSet.values()) {
                sb.append("{");
                sb.append(l.toString());
                sb.append("},");
            }
        }
        sb.append(", RemovedLeases: ");
        if (removedLeases.isEmpty()) {
            sb.append("none");
        } else {
            for (String s : removedLeases.keySet()) {
                sb.append(s);
                sb.append(",");
            }
        }
        sb.append("}");
        return sb.toString();
    }
}
