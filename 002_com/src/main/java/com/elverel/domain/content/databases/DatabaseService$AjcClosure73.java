/*
 * Lets AspectJ around advice run the void body DatabaseService.deleteTable_aroundBody72, entirely
 * from stored state.
 */
package com.elverel.domain.content.databases;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DatabaseService$AjcClosure73 extends AroundClosure {
    public DatabaseService$AjcClosure73(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // The target, user, String and JoinPoint are read from state indices 0 to 3. Null follows
        // because the body returns nothing.
        DatabaseService.deleteTable_aroundBody72((DatabaseService) state[0], (IAuthenticatedUser) state[1], (String) state[2], (JoinPoint) state[3]);
        return null;
    }
}
