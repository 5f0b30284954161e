/*
 * Lets AspectJ around advice run the void body DatabaseService.deleteDatabase_aroundBody44, taking
 * the target from the run arguments.
 */
package com.elverel.domain.content.databases;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DatabaseService$AjcClosure45 extends AroundClosure {
    public DatabaseService$AjcClosure45(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // The target is args[0], and the String at state[2] is followed by state[3], which is
        // converted to a boolean.
        DatabaseService.deleteDatabase_aroundBody44((DatabaseService) args[0], (IAuthenticatedUser) state[1], (String) state[2], Conversions.booleanValue(state[3]), (JoinPoint) state[4]);
        // Null is returned because the wrapped body has no result.
        return null;
    }
}
