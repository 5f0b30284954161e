/*
 * Lets AspectJ around advice run the void body
 * DatabaseService.setDatabaseDescription_aroundBody34, entirely from stored state.
 */
package com.elverel.domain.content.databases;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DatabaseService$AjcClosure35 extends AroundClosure {
    public DatabaseService$AjcClosure35(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // The target comes from state[0], the int at state[2] is converted from a boxed value, and
        // the String at state[3] follows it.
        DatabaseService.setDatabaseDescription_aroundBody34((DatabaseService) state[0], (IAuthenticatedUser) state[1], Conversions.intValue(state[2]), (String) state[3], (JoinPoint) state[4]);
        // Null is returned because the wrapped body has no result.
        return null;
    }
}
