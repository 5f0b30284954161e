/*
 * Lets AspectJ around advice run the void body DatabaseService.deleteDatabase_aroundBody56, with
 * the int-argument form read entirely from state.
 */
package com.elverel.domain.content.databases;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DatabaseService$AjcClosure57 extends AroundClosure {
    public DatabaseService$AjcClosure57(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // The target comes from state[0] and the int from state[2], which is converted from its
        // boxed form. Null follows because the body returns nothing.
        DatabaseService.deleteDatabase_aroundBody56((DatabaseService) state[0], (IAuthenticatedUser) state[1], Conversions.intValue(state[2]), (JoinPoint) state[3]);
        return null;
    }
}
