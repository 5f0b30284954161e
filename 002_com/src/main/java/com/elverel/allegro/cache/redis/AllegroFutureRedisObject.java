/*
 * Deferred result of a Redis read, resolved through get after pipeline sync.
 */
package com.elverel.allegro.cache.redis;

import com.elverel.allegro.domain.exceptions.AllegroRedisException;

public interface AllegroFutureRedisObject<T> {
    T get() throws AllegroRedisException;
}
