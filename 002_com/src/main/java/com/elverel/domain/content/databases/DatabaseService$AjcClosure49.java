/*
 * Lets AspectJ around advice run the void body DatabaseService.deleteDatabase_aroundBody48, with
 * every value taken from stored state.
 */
package com.elverel.domain.content.databases;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DatabaseService$AjcClosure49 extends AroundClosure {
    public DatabaseService$AjcClosure49(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // Two DatabaseService values are passed, from state[0] and state[1], before the user,
        // String, boolean and JoinPoint. The state therefore needs six entries, and swapping any
        // of them breaks a cast.
        DatabaseService.deleteDatabase_aroundBody48((DatabaseService) state[0], (DatabaseService) state[1], (IAuthenticatedUser) state[2], (String) state[3], Conversions.booleanValue(state[4]), (JoinPoint) state[5]);
        // Null is returned because the wrapped body has no result.
        return null;
    }
}
