/*
 * Lets AspectJ around advice run the void body DatabaseService.deleteTable_aroundBody70, taking
 * the target from the run arguments.
 */
package com.elverel.domain.content.databases;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DatabaseService$AjcClosure71 extends AroundClosure {
    public DatabaseService$AjcClosure71(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // The target is args[0], and the user, String and JoinPoint come from state indices 1 to
        // 3.
        DatabaseService.deleteTable_aroundBody70((DatabaseService) args[0], (IAuthenticatedUser) state[1], (String) state[2], (JoinPoint) state[3]);
        // Null is returned because the wrapped body has no result.
        return null;
    }
}
