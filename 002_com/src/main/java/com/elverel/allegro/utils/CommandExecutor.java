package com.elverel.allegro.utils;

import com.elverel.allegro.domain.exceptions.AllegroRedisException;

import java.util.ConcurrentModificationException;
import java.util.List;

import redis.clients.jedis.Transaction;

public class CommandExecutor
{
    public static void execute(Transaction tx) throws AllegroRedisException
    {
        // An empty result is treated like a null one, so a transaction with no queued commands
        // also throws.
        List<Object> execResult = tx.exec();
        // Failed to execute Redis transaction because one of the watched keys has been modified before DB command EXEC.
        if (execResult == null || execResult.isEmpty()) {
            throw new ConcurrentModificationException();
        }

    }
}
