/*
 * Lets AspectJ around advice run the void body DatabaseService.deleteTable_aroundBody74, which
 * takes an int in place of a String, with the target passed in to run.
 */
package com.elverel.domain.content.databases;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DatabaseService$AjcClosure75 extends AroundClosure {
    public DatabaseService$AjcClosure75(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // The target is args[0], and state[2] is converted from a boxed value to an int before the
        // call.
        DatabaseService.deleteTable_aroundBody74((DatabaseService) args[0], (IAuthenticatedUser) state[1], Conversions.intValue(state[2]), (JoinPoint) state[3]);
        // Null is returned because the wrapped body has no result.
        return null;
    }
}
