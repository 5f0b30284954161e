/*
 * Lets AspectJ around advice run the void body DatabaseService.setDatabaseContact_aroundBody38,
 * using only values stored in the closure.
 */
package com.elverel.domain.content.databases;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DatabaseService$AjcClosure39 extends AroundClosure {
    public DatabaseService$AjcClosure39(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // All six entries come from state, with the target at 0, two ints at 2 and 3, the String
        // at 4 and the JoinPoint at 5. Null follows because the body returns nothing.
        DatabaseService.setDatabaseContact_aroundBody38((DatabaseService) state[0], (IAuthenticatedUser) state[1], Conversions.intValue(state[2]), Conversions.intValue(state[3]), (String) state[4], (JoinPoint) state[5]);
        return null;
    }
}
