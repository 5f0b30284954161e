package com.elverel.domain.content.publishedconnections;

import com.google.common.base.Preconditions;
import com.elverel.domain.content.publishedconnections.exceptions.PublishedConnectionIncorrectChangeIdException;

import java.time.Instant;

import org.hashids.Hashids;

/**
 * Helper for constructing change ids for revisions and verifying change ids match
 */
public final class ChangeIds {
    /**
     * The salt feeds every hash, so changing it changes every change id and makes ids issued
     * earlier stop matching.
     */
    private static final Hashids HASHIDS = new Hashids("See and Understand Data");

    private ChangeIds() {
    }

    /**
     * Get the change id for the input instant and version
     *
     * @param createdInstant - should not be null.
     * @param version        - the version.
     * @return The change id for the input instant and version
     */
    public static String getChangeId(final Instant createdInstant, final int version) {
        Preconditions.checkNotNull(createdInstant, "createdInstant should not be null");

        final String changeHash = getVersionId(createdInstant, version);
        // The id is the version, then a dash, then the hash, e.g. version 3 gives "3-" followed by
        // the hash.
        return String.format("%d-%s", version, changeHash);
    }

    /**
     * verify that 2 change ids are equal.
     *
     * @param expected - the expected change id
     * @param actual   - the actual change id
     * @throws PublishedConnectionIncorrectChangeIdException when the two change ids do not match
     */
    public static void verifyChangeIdsMatch(final String expected, final String actual) {
        // Exact, case-sensitive match; expected must not be null or this throws
        // NullPointerException.
        if (!expected.equals(actual)) {
            throw new PublishedConnectionIncorrectChangeIdException(expected, actual);
        }
    }

    /**
     * Get the version id. This is a hash of the instant and version
     *
     * @param createdTime - the created time.
     * @param version     - the version.
     * @return The version id as a string
     */
    private static String getVersionId(final Instant createdTime, final int version) {
        return HASHIDS.encode(truncateInstantMillis(createdTime), version);
    }

    /**
     * truncate ms
     *
     * @param instant @NonNull
     * @return value of (instant's milis modulo 100,000,000,000)
     */
    private static long truncateInstantMillis(final Instant instant) {
        // For example, 1_712_345_678_901 becomes 12_345_678_901. Instants exactly 100,000,000,000
        // ms apart with the same version give the same id.
        return instant.toEpochMilli() % 100_000_000_000l; // truncate ms, only keep last 11 digits
    }

}
