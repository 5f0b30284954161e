package com.elverel.allegro.domain.model;

/**
 * One lease asked of a concurrency bucket: its name, its token count and its time to live in
 * seconds.
 */
public class ConcurrencyLimitLeaseData {
    private final String name;
    private final int tokens;
    private final long ttl;

    public ConcurrencyLimitLeaseData(String name, int tokens, long ttl) {
        this.name = name;
        this.tokens = tokens;
        this.ttl = ttl;
    }

    public String getName() {
        return name;
    }

    public int getTokens() {
        return tokens;
    }

    public long getTtl() {
        return ttl;
    }

    @Override
    public String toString() {
        return name + ":" + tokens + ":" + ttl + "s";
    }
}
