/*
 * Lets AspectJ around advice run DatabaseService.createOrUpdateDatabase_aroundBody4, with the
 * target supplied at run time.
 */
package com.elverel.domain.content.databases;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DatabaseService$AjcClosure5 extends AroundClosure {
    public DatabaseService$AjcClosure5(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // The target comes from args[0]. The user, DatabaseParams and JoinPoint come from state
        // indices 1 to 3, and the body's result is returned.
        return DatabaseService.createOrUpdateDatabase_aroundBody4((DatabaseService) args[0], (IAuthenticatedUser) state[1], (DatabaseParams) state[2], (JoinPoint) state[3]);
    }
}
