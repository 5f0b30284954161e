/*
 * Holds seven mutable counters for a pass that deletes orphaned embedded databases. The getters
 * hand out the live MutableInt objects, so callers increment them in place. add folds another
 * instance into this one counter by counter, so per-batch counts can be summed into a total, and
 * toString prints them all.
 */
package com.elverel.domain.content.databases.canonicalization.changes;

import org.apache.commons.lang.mutable.MutableInt;

/**
 * Counters resulting from processing deletion of orphaned embedded databases
 */
public class DeleteOrphanedEmbeddedDatabaseCounts {

    /**
     * Every counter starts at zero and has no setter, so a reference taken from a getter stays
     * tied to this object.
     */
    private MutableInt m_downsStreamContentDeleted = new MutableInt();
    private MutableInt m_disconnectedExpirationCancelled = new MutableInt();
    private MutableInt m_disconnectedAndStampedForExpiration = new MutableInt();
    private MutableInt m_disconnectedAndExpired = new MutableInt();
    private MutableInt m_deleted = new MutableInt();
    private MutableInt m_totalProcessed = new MutableInt();
    private MutableInt m_deletedTombstones = new MutableInt();

    /**
     * Returns the counter itself, not a copy; incrementing it changes this object.
     */
    public MutableInt getDeleted() {
        return m_deleted;
    }
    public MutableInt getDownsStreamContentDeleted() {
        return m_downsStreamContentDeleted;
    }

    public MutableInt getDisconnectedExpirationCancelled() {
        return m_disconnectedExpirationCancelled;
    }
    public MutableInt getDisconnectedAndStampedForExpiration() {
        return m_disconnectedAndStampedForExpiration;
    }
    public MutableInt getDisconnectedAndExpired() {
        return m_disconnectedAndExpired;
    }

    public MutableInt getTotalProcessed() {
        return m_totalProcessed;
    }
    public MutableInt getDeletedTombstones() {
        return m_deletedTombstones;
    }

    @Override
    public String toString() {
        // Each MutableInt prints as its plain number, for example m_deleted=3.
        return "ResultCount{" +
                "m_downsStreamContentDeleted=" + m_downsStreamContentDeleted +
                ", m_disconnectedExpirationCancelled=" + m_disconnectedExpirationCancelled +
                ", m_disconnectedAndStampedForExpiration=" + m_disconnectedAndStampedForExpiration +
                ", m_disconnectedAndExpired=" + m_disconnectedAndExpired +
                ", m_deleted=" + m_deleted +
                ", m_deletedTombstones=" + m_deletedTombstones +
                ", m_totalProcessed=" + m_totalProcessed +
                '}';
    }

    /**
     * Adds the mutable counters of another {@link DeleteOrphanedEmbeddedDatabaseCounts} into this one
     * @param counts instance to add into this one
     */
    public void add(DeleteOrphanedEmbeddedDatabaseCounts counts) {
        // Adds the other instance's current values and leaves the other instance unchanged; for
        // example, deleted 2 here plus 3 there gives 5. Passing null throws at this first getter,
        // and passing this doubles every counter.
        getDisconnectedExpirationCancelled().add(counts.getDisconnectedExpirationCancelled());
        getDownsStreamContentDeleted().add(counts.getDownsStreamContentDeleted());
        getDisconnectedAndStampedForExpiration().add(counts.getDisconnectedAndStampedForExpiration());
        getDisconnectedAndExpired().add(counts.getDisconnectedAndExpired());
        getDeleted().add(counts.getDeleted());
        getTotalProcessed().add(counts.getTotalProcessed());
        getDeletedTombstones().add(counts.getDeletedTombstones());
    }
}
