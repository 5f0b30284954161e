/*
 * Lets AspectJ around advice run the void body DatabaseService.removeDatabaseContact_aroundBody42,
 * entirely from stored state.
 */
package com.elverel.domain.content.databases;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DatabaseService$AjcClosure43 extends AroundClosure {
    public DatabaseService$AjcClosure43(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // The state must have four entries: the target, the user, a boxed int converted to a
        // primitive, and the JoinPoint. Null follows because the body returns nothing.
        DatabaseService.removeDatabaseContact_aroundBody42((DatabaseService) state[0], (IAuthenticatedUser) state[1], Conversions.intValue(state[2]), (JoinPoint) state[3]);
        return null;
    }
}
