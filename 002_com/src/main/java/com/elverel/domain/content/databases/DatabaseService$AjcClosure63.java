/*
 * Lets AspectJ around advice run the void body DatabaseService.setTableContact_aroundBody62, with
 * the target supplied at run time.
 */
package com.elverel.domain.content.databases;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DatabaseService$AjcClosure63 extends AroundClosure {
    public DatabaseService$AjcClosure63(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // The target is args[0]. Two ints are unboxed from state[2] and state[3] in order, then
        // the String at state[4] and the JoinPoint at state[5] are passed.
        DatabaseService.setTableContact_aroundBody62((DatabaseService) args[0], (IAuthenticatedUser) state[1], Conversions.intValue(state[2]), Conversions.intValue(state[3]), (String) state[4], (JoinPoint) state[5]);
        // Null is returned because the wrapped body has no result.
        return null;
    }
}
