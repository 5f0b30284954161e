/*
 * Value key pairing a site id with a user id. Two keys are equal exactly when both ids match, and
 * the hash uses the same two fields, so the key works in hash-based maps and sets.
 */
package com.elverel.recommendations.service;

import java.util.Objects;

/**
 * Key made of a site id and a user id.
 */
class RecModelKey {
    public int siteId;
    public int userId;

    public RecModelKey(final int siteId, final int userId) {
        this.siteId = siteId;
        this.userId = userId;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof RecModelKey)) {
            return false;
        }
        RecModelKey recModelKey = (RecModelKey) o;
        return Objects.equals(recModelKey.siteId, siteId)
            && Objects.equals(recModelKey.userId, userId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(siteId, userId);
    }
}
