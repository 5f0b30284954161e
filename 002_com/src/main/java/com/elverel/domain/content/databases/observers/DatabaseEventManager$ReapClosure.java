/*
 * Innermost callback of reapDatabaseEvents: it runs the permission check and the delete, then
 * returns the deleted count to the transaction aspect as an Object.
 */
package com.elverel.domain.content.databases.observers;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Date;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DatabaseEventManager$ReapClosure extends AroundClosure
{
    public DatabaseEventManager$ReapClosure(Object[] args)
    {
        super(args);
    }

    public Object run(Object[] args)
    {
        Object[] state = super.state;
        // The manager comes from the aspect's args[0], user and date from state slots 1 and 2;
        // intObject boxes the int so it fits the Object result.
        return Conversions.intObject(
            DatabaseEventManager.reapDatabaseEventsImpl(
                (DatabaseEventManager) args[0],
                (IAuthenticatedUser) state[1],
                (Date) state[2],
                (JoinPoint) state[3]));
    }
}
