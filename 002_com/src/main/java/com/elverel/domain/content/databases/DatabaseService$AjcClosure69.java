/*
 * Lets AspectJ around advice run the void body DatabaseService.removeTableContact_aroundBody68,
 * entirely from stored state.
 */
package com.elverel.domain.content.databases;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DatabaseService$AjcClosure69 extends AroundClosure {
    public DatabaseService$AjcClosure69(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // The state must hold the target, the user, a boxed int and the JoinPoint at indices 0 to
        // 3. Null follows because the body returns nothing.
        DatabaseService.removeTableContact_aroundBody68((DatabaseService) state[0], (IAuthenticatedUser) state[1], Conversions.intValue(state[2]), (JoinPoint) state[3]);
        return null;
    }
}
