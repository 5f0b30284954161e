/*
 * Lets AspectJ around advice run DatabaseService.createOrUpdateDatabase_aroundBody6, with the
 * target and arguments all read from stored state.
 */
package com.elverel.domain.content.databases;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DatabaseService$AjcClosure7 extends AroundClosure {
    public DatabaseService$AjcClosure7(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // The target comes from state[0] rather than the args passed to run. The body's result is
        // returned to the advice as is.
        return DatabaseService.createOrUpdateDatabase_aroundBody6((DatabaseService) state[0], (IAuthenticatedUser) state[1], (DatabaseParams) state[2], (JoinPoint) state[3]);
    }
}
