package com.elverel.allegro.cache;

/**
 * Entry point to both repositories. An implementation may throw for a kind it does not offer.
 */
public interface IStorage {

    /**
     * Returns a {@link IConcurrencyLimitRepository}.
     *
     * @return the concurrency limit repository
     */
    IConcurrencyLimitRepository getConcurrencyLimitRepository();


    /**
     * Returns a {@link IRateLimitRepository}.
     *
     * @return the rate limit repository
     */
    IRateLimitRepository getRateLimitRepository();
}
