package com.elverel.allegro.api.v1.model;

/**
 * One requested lease: its name (unique within the bucket), the tokens it holds and how long it
 * lives unless deleted first.
 */
public class AcquireLease {
    private String name;
    private int tokens;
    private long expirationSeconds;

    protected AcquireLease() {
    }

    public AcquireLease(String name, int tokens, long expirationSeconds) {
        this.name = name;
        this.tokens = tokens;
        this.expirationSeconds = expirationSeconds;
    }

    public String getName() {
        return name;
    }

    public int getTokens() {
        return tokens;
    }

    public long getExpirationSeconds() {
        return expirationSeconds;
    }

    @Override
    public String toString() {
        return name + ":" + tokens + ":" + expirationSeconds + "s";
    }
}
