/*
 * Lets AspectJ around advice run DatabaseService.createOrUpdateDatabase_aroundBody2, using only
 * the four arguments stored when the closure was built.
 */
package com.elverel.domain.content.databases;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DatabaseService$AjcClosure3 extends AroundClosure {
    public DatabaseService$AjcClosure3(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // The state must hold exactly the target, the user, the DatabaseParams and the JoinPoint
        // at indices 0 to 3. The body's result is handed back to the advice.
        return DatabaseService.createOrUpdateDatabase_aroundBody2((DatabaseService) state[0], (IAuthenticatedUser) state[1], (DatabaseParams) state[2], (JoinPoint) state[3]);
    }
}
