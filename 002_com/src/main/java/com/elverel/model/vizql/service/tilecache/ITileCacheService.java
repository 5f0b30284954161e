/*
 * Contract that turns cache request parameters into a cache URL response.
 */
package com.elverel.model.vizql.service.tilecache;

public interface ITileCacheService
{
    CacheUrlResponse cacheUrl(final CacheUrlParams params) throws Exception;
}
