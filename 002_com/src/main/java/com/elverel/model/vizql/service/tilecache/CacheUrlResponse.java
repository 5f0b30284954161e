/*
 * Result of a cache request: a URL string and whether the caller should use it.
 */
package com.elverel.model.vizql.service.tilecache;

public class CacheUrlResponse
{
    public String url;
    public Boolean useUrl = false;
}
