/*
 * Represents one concurrency lease (name, token count, expiry in Unix seconds) and converts it to
 * and from a Redis hash field. The field key is the name with a leading underscore and the value
 * is "tokenCount:expiration"; get parses such a pair and addToRedisMap writes one, so both must
 * keep the same format.
 */
package com.elverel.allegro.domain.model;

import com.google.common.base.Strings;
import com.elverel.allegro.deprecated.AllegroLogger;
import com.elverel.allegro.domain.exceptions.AllegroLeaseRedisFormatException;

import java.util.Map;

public class LeaseItem {
    /**
     * Leading character of every lease field key; isLeaseKey checks it to tell lease fields from
     * any other key.
     */
    private static final char PREFIX_MARKER_CHAR = '_';
    public final static String LEASE_VALUE_SEPARATOR = ":";
    private final static int LEASE_VALUE_ITEM_COUNT = 2;
    private final static AllegroLogger logger = AllegroLogger.getLogger(LeaseItem.class);

    private String name;
    private long expirationUnixTimeSeconds;
    private int tokenCount;

    public LeaseItem(String name, int tokenCount, long expirationUnixTimeSeconds) {
        this.name = name;
        this.tokenCount = tokenCount;
        this.expirationUnixTimeSeconds = expirationUnixTimeSeconds;
    }

    public static boolean isLeaseKey(String key) {
        return !Strings.isNullOrEmpty(key) && key.charAt(0) == PREFIX_MARKER_CHAR;
    }

    /**
     * Parses a Redis hash field back into a lease, stripping the prefix from the key. A value with
     * fewer than two colon-separated parts, or with non-numeric parts, throws; extra parts are
     * only logged and ignored. E.g. key "_job1" with value "3:500" gives name job1, 3 tokens,
     * expiry 500.
     */
    public static LeaseItem get(String lease_bucket_key, String lease_bucket_value) throws AllegroLeaseRedisFormatException {
        if (!isLeaseKey(lease_bucket_key)) {
            throw new AllegroLeaseRedisFormatException(String.format("Key is not prefixed by %s. key: %s, value: %s",
                    PREFIX_MARKER_CHAR,
                    lease_bucket_key,
                    lease_bucket_value));
        }
        // String.split drops trailing empty parts, so a value such as "3:" has one item and is
        // rejected below.
        String[] items = lease_bucket_value.split(LEASE_VALUE_SEPARATOR);
        if (items.length < LEASE_VALUE_ITEM_COUNT) {
            throw new AllegroLeaseRedisFormatException(String.format("Value doesn't have %d items. key: %s, value: %s",
                    LEASE_VALUE_ITEM_COUNT,
                    lease_bucket_key,
                    lease_bucket_value));
        }
        if (items.length > LEASE_VALUE_ITEM_COUNT) {
            logger.warn(String.format("More items than expected. lease_bucket_key=%s, lease_bucket_value=%s",
                    lease_bucket_key,
                    lease_bucket_value));
        }

        int tokenCount = 0;
        long expirationTimeSeconds = 0;
        try {
            tokenCount = Integer.parseInt(items[0]);
            expirationTimeSeconds = Long.parseLong(items[1]);
        } catch (NumberFormatException e) {
            throw new AllegroLeaseRedisFormatException(String.format("one of value items in not an integer. key: %s, value: %s",
                    lease_bucket_key,
                    lease_bucket_value));
        }

        return new LeaseItem(lease_bucket_key.substring(1),
                tokenCount,
                expirationTimeSeconds);
    }

    public String getName() {
        return name;
    }

    public int getTokenCount() {
        return tokenCount;
    }

    public long getExpirationUnixTimeSeconds() {
        return expirationUnixTimeSeconds;
    }

    /**
     * A lease counts as expired already at its expiry second, not only after it.
     */
    public boolean isExpired(long now) {
        return this.expirationUnixTimeSeconds <= now;
    }

    /**
     * prefixes the lease name with the redis key prefix character
     * @return
     */
    public static String getRedisHashKey(String leaseName) {
        return String.format("%c%s", PREFIX_MARKER_CHAR, leaseName);
    }

    /**
     * Inverse of get: name job1, 2 tokens, expiry 900 become key "_job1" and value "2:900"; an
     * existing field with that key in the map is overwritten.
     */
    public void addToRedisMap(Map<String, String> hash) {
        hash.put(
                getRedisHashKey(name),
                String.format("%d%s%s",
                    tokenCount,
                    LEASE_VALUE_SEPARATOR,
                    expirationUnixTimeSeconds));
    }

    @Override
    public String toString() {
        return String.format("Lease [name=%s, tokenCount=%s, expiration=%d]", name, tokenCount, expirationUnixTimeSeconds);
    }

    @Override
    public boolean equals(Object o) {
        // Check the same reference
        if (o == this) {
            return true;
        }

        if (!(o instanceof LeaseItem)) {
            return false;
        }

        LeaseItem lease = (LeaseItem) o;

        // Compares all three fields, so a lease with the same name but a new expiry or count is
        // unequal; ConcurrencyLimitBucket.isDirty relies on this to spot changed leases.
        return  lease.name.equals(this.name) &&
                lease.tokenCount == this.tokenCount &&
                lease.expirationUnixTimeSeconds == this.expirationUnixTimeSeconds;
    }

    @Override
    public int hashCode() {
        int result = 17;

        result = 31 * result + this.name.hashCode();
        result = 31 * result + this.tokenCount;
        // The cast keeps only the low 32 bits of the expiry, which still suffices for hashing
        // because equals compares the full value.
        result = 31 * result + (int) this.expirationUnixTimeSeconds;

        return result;
    }
}
