/*
 * Lets AspectJ around advice run the void body DatabaseService.setTableDescription_aroundBody60,
 * entirely from stored state.
 */
package com.elverel.domain.content.databases;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DatabaseService$AjcClosure61 extends AroundClosure {
    public DatabaseService$AjcClosure61(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // The target, user, int, String and JoinPoint come from state indices 0 to 4 in that
        // order. Null follows because the body returns nothing.
        DatabaseService.setTableDescription_aroundBody60((DatabaseService) state[0], (IAuthenticatedUser) state[1], Conversions.intValue(state[2]), (String) state[3], (JoinPoint) state[4]);
        return null;
    }
}
