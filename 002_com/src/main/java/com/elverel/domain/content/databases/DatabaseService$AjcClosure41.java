/*
 * Lets AspectJ around advice run the void body DatabaseService.removeDatabaseContact_aroundBody40,
 * with the target passed in to run.
 */
package com.elverel.domain.content.databases;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DatabaseService$AjcClosure41 extends AroundClosure {
    public DatabaseService$AjcClosure41(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // The target comes from args[0]. The single int is unboxed from state[2], and the
        // JoinPoint sits at state[3].
        DatabaseService.removeDatabaseContact_aroundBody40((DatabaseService) args[0], (IAuthenticatedUser) state[1], Conversions.intValue(state[2]), (JoinPoint) state[3]);
        // Null is returned because the wrapped body has no result.
        return null;
    }
}
