/*
 * Callback the transaction tracker proceeds into for reapDatabaseEvents; it hands the call on to
 * reapDatabaseEventsTransactional and boxes the count it returns.
 */
package com.elverel.domain.content.databases.observers;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Date;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DatabaseEventManager$ReapTransactionClosure extends AroundClosure
{
    public DatabaseEventManager$ReapTransactionClosure(Object[] args)
    {
        super(args);
    }

    public Object run(Object[] args)
    {
        Object[] state = super.state;
        // All four values are read from state, so the {manager, user, date, point} order set in
        // reapDatabaseEvents must not change.
        return Conversions.intObject(
            DatabaseEventManager.reapDatabaseEventsTransactional(
                (DatabaseEventManager) state[0],
                (IAuthenticatedUser) state[1],
                (Date) state[2],
                (JoinPoint) state[3]));
    }
}
