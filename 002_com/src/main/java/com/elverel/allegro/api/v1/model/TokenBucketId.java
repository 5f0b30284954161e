/*
 * Value type for a bucket's identity. equals and hashCode compare all three strings with
 * Objects.equals, so ids with equal parts match as map or set keys, and null parts are allowed.
 */
package com.elverel.allegro.api.v1.model;

import java.util.Objects;

/**
 * Names one token bucket: the descriptor (policy) name and the scope it applies to, for example
 * ("extracts", "siteLuid", "0b7f...").
 */
public class TokenBucketId {
    private String tokenBucketDescriptorName;
    private String scopeName;
    private String scopeValue;

    private TokenBucketId() {
    }

    public TokenBucketId(String tokenBucketDescriptorName, String scopeName, String scopeValue) {
        this.tokenBucketDescriptorName = tokenBucketDescriptorName;
        this.scopeName = scopeName;
        this.scopeValue = scopeValue;
    }

    public String getTokenBucketDescriptorName() {
        return tokenBucketDescriptorName;
    }

    public String getScopeName() {
        return scopeName;
    }

    public String getScopeValue() {
        return scopeValue;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // A null argument fails instanceof and returns false; instanceof also accepts subclasses.
        if (!(o instanceof TokenBucketId)) {
            return false;
        }
        TokenBucketId other = (TokenBucketId) o;
        return Objects.equals(tokenBucketDescriptorName, other.tokenBucketDescriptorName)
                && Objects.equals(scopeName, other.scopeName)
                && Objects.equals(scopeValue, other.scopeValue);
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares, so equal ids always share a hash
        // code.
        return Objects.hash(tokenBucketDescriptorName, scopeName, scopeValue);
    }

    @Override
    public String toString() {
        // Joins the parts with slashes, for example "a/b/c". A null part prints as "null", and a
        // part that contains a slash makes the text ambiguous.
        return tokenBucketDescriptorName + "/" + scopeName + "/" + scopeValue;
    }
}
