/*
 * Lets AspectJ around advice run the void body DatabaseService.removeTableContact_aroundBody66,
 * taking the target from the run arguments.
 */
package com.elverel.domain.content.databases;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DatabaseService$AjcClosure67 extends AroundClosure {
    public DatabaseService$AjcClosure67(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // The target is args[0], the int comes from state[2] after unboxing, and the JoinPoint
        // comes from state[3].
        DatabaseService.removeTableContact_aroundBody66((DatabaseService) args[0], (IAuthenticatedUser) state[1], Conversions.intValue(state[2]), (JoinPoint) state[3]);
        // Null is returned because the wrapped body has no result.
        return null;
    }
}
