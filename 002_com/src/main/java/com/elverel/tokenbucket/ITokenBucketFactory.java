package com.elverel.tokenbucket;

/**
 * An interface for asking for buckets.
 */
public interface ITokenBucketFactory {
    /**
     * @param type a token bucket type
     * @param id a token bucket id
     * @return a token bucket
     */
    ITokenBucket bucket(String type, String id);

    /**
     * @param type a token bucket type
     * @param id a token bucket id
     * @return a token bucket
     */
    ITokenBucket bucket(String type, long id);

    /**
     * @param tier a token bucket tier
     * @param type a token bucket type
     * @param id a token bucket id
     * @return a token bucket
     */
    ITokenBucket bucket(String tier, String type, String id);

    /**
     * @param tier a token bucket tier
     * @param type a token bucket type
     * @param id a token bucket id
     * @return a token bucket
     */
    ITokenBucket bucket(String tier, String type, long id);

}
