/*
 * Lets AspectJ around advice run the void body DatabaseService.setTableDescription_aroundBody58,
 * taking the target from the run arguments.
 */
package com.elverel.domain.content.databases;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DatabaseService$AjcClosure59 extends AroundClosure {
    public DatabaseService$AjcClosure59(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // The target is args[0]. The int at state[2] is unboxed, and the String at state[3] is
        // passed after it.
        DatabaseService.setTableDescription_aroundBody58((DatabaseService) args[0], (IAuthenticatedUser) state[1], Conversions.intValue(state[2]), (String) state[3], (JoinPoint) state[4]);
        // Null is returned because the wrapped body has no result.
        return null;
    }
}
