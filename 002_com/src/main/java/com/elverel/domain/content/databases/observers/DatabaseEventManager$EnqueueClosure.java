/*
 * Innermost callback of enqueueMessages, run when the Spring transaction aspect proceeds into the
 * transactional body.
 */
package com.elverel.domain.content.databases.observers;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DatabaseEventManager$EnqueueClosure extends AroundClosure
{
    public DatabaseEventManager$EnqueueClosure(Object[] args)
    {
        super(args);
    }

    public Object run(Object[] args)
    {
        Object[] state = super.state;
        // The manager comes from the aspect's args[0]; messages and join point come from state
        // slots 1 and 2.
        DatabaseEventManager.enqueueMessagesImpl(
            (DatabaseEventManager) args[0],
            (List) state[1],
            (JoinPoint) state[2]);

        return null;
    }
}
