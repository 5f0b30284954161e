/*
 * Lets AspectJ around advice run the void body DatabaseService.deleteDatabase_aroundBody50, taking
 * the target from the run arguments.
 */
package com.elverel.domain.content.databases;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DatabaseService$AjcClosure51 extends AroundClosure {
    public DatabaseService$AjcClosure51(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // Only a String and the JoinPoint follow the user in state, at indices 2 and 3, while the
        // target is args[0].
        DatabaseService.deleteDatabase_aroundBody50((DatabaseService) args[0], (IAuthenticatedUser) state[1], (String) state[2], (JoinPoint) state[3]);
        // Null is returned because the wrapped body has no result.
        return null;
    }
}
