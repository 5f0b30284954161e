/*
 * Lets AspectJ around advice run the void body DatabaseService.setDatabaseContact_aroundBody36,
 * with the target supplied at run time.
 */
package com.elverel.domain.content.databases;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DatabaseService$AjcClosure37 extends AroundClosure {
    public DatabaseService$AjcClosure37(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // State indices 2 and 3 are both converted to ints and keep their order. The String is at
        // index 4 and the JoinPoint at index 5, so the state needs six entries.
        DatabaseService.setDatabaseContact_aroundBody36((DatabaseService) args[0], (IAuthenticatedUser) state[1], Conversions.intValue(state[2]), Conversions.intValue(state[3]), (String) state[4], (JoinPoint) state[5]);
        // Null is returned because the wrapped body has no result.
        return null;
    }
}
