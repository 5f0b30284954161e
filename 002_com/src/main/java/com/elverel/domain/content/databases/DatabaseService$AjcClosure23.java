/*
 * Lets AspectJ around advice run the body of DatabaseService.createOrUpdateTable_aroundBody22,
 * using arguments that were stored when the closure was built.
 */
package com.elverel.domain.content.databases;

import com.elverel.domain.content.tables.TableParams;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DatabaseService$AjcClosure23 extends AroundClosure {
    public DatabaseService$AjcClosure23(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // All five values come from the stored state, including the DatabaseService target at
        // index 0, and the args passed to run are not read. Index 3 is turned from a boxed value
        // into a boolean, and the body's result is returned to the advice unchanged.
        return DatabaseService.createOrUpdateTable_aroundBody22((DatabaseService) state[0], (IAuthenticatedUser) state[1], (TableParams) state[2], Conversions.booleanValue(state[3]), (JoinPoint) state[4]);
    }
}
