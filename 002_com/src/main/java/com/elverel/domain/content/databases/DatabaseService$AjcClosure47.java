/*
 * Lets AspectJ around advice run the void body DatabaseService.deleteDatabase_aroundBody46,
 * entirely from stored state.
 */
package com.elverel.domain.content.databases;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DatabaseService$AjcClosure47 extends AroundClosure {
    public DatabaseService$AjcClosure47(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // The target, user, String, boolean flag and JoinPoint are read from state indices 0 to 4,
        // and index 3 is converted from a boxed value. Null follows because the body returns
        // nothing.
        DatabaseService.deleteDatabase_aroundBody46((DatabaseService) state[0], (IAuthenticatedUser) state[1], (String) state[2], Conversions.booleanValue(state[3]), (JoinPoint) state[4]);
        return null;
    }
}
