package com.elverel.allegro.cache.inmemory;

import com.elverel.allegro.cache.IConcurrencyLimitRepository;
import com.elverel.allegro.cache.IRateLimitRepository;
import com.elverel.allegro.cache.IStorage;

/**
 * Contains repositories responsible for fetching and updating
 * values using an in-memory representation of state/config buckets.
 * Only the rate limit repository is available.
 */
public class InMemoryStorage implements IStorage  {

    private IRateLimitRepository rateLimitRepository;

    public InMemoryStorage() {
        // One repository per storage. The getter returns this same instance, so state persists
        // between calls.
        rateLimitRepository = new InMemoryRateLimitRepository();
    }

    @Override
    public IConcurrencyLimitRepository getConcurrencyLimitRepository() {
        // Always throws: only rate limiting works with in-memory storage.
        throw new UnsupportedOperationException("Not implemented");
    }

    @Override
    public IRateLimitRepository getRateLimitRepository() {
       return rateLimitRepository;
    }
}
