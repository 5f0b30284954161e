/*
 * Callback the transaction tracker proceeds into for enqueueMessages; it hands the call on to
 * enqueueMessagesTransactional.
 */
package com.elverel.domain.content.databases.observers;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DatabaseEventManager$EnqueueTransactionClosure extends AroundClosure
{
    public DatabaseEventManager$EnqueueTransactionClosure(Object[] args)
    {
        super(args);
    }

    public Object run(Object[] args)
    {
        Object[] state = super.state;
        // All three values come from state, laid out by enqueueMessages as {manager, messages,
        // point}; null is returned because the method is void.
        DatabaseEventManager.enqueueMessagesTransactional((DatabaseEventManager) state[0], (List) state[1], (JoinPoint) state[2]);
        return null;
    }
}
