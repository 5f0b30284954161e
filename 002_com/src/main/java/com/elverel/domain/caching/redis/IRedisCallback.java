package com.elverel.domain.caching.redis;

import redis.clients.jedis.Jedis;

/**
 * Represents an action to perform on a cache server.
 */
public interface IRedisCallback<ResultType> {

    /**
     * Perform an action.
     * @param instance the connection to perform the action on
     * @return the result of the action
     */
    ResultType doAction(Jedis instance);

}
