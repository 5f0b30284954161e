/*
 * Lets AspectJ around advice run the void body DatabaseService.deleteDatabase_aroundBody52,
 * entirely from stored state.
 */
package com.elverel.domain.content.databases;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DatabaseService$AjcClosure53 extends AroundClosure {
    public DatabaseService$AjcClosure53(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // The state holds the target, user, String and JoinPoint at indices 0 to 3. Null follows
        // because the body returns nothing.
        DatabaseService.deleteDatabase_aroundBody52((DatabaseService) state[0], (IAuthenticatedUser) state[1], (String) state[2], (JoinPoint) state[3]);
        return null;
    }
}
