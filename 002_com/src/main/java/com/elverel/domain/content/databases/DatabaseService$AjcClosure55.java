/*
 * Lets AspectJ around advice run the void body DatabaseService.deleteDatabase_aroundBody54, which
 * takes an int in place of a String, with the target passed in to run.
 */
package com.elverel.domain.content.databases;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DatabaseService$AjcClosure55 extends AroundClosure {
    public DatabaseService$AjcClosure55(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // The target comes from args[0], and state[2] is unboxed to an int before the call.
        DatabaseService.deleteDatabase_aroundBody54((DatabaseService) args[0], (IAuthenticatedUser) state[1], Conversions.intValue(state[2]), (JoinPoint) state[3]);
        // Null is returned because the wrapped body has no result.
        return null;
    }
}
