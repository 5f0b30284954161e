/*
 * Lets AspectJ around advice run DatabaseService.createOrUpdateTable_aroundBody24, with the target
 * supplied at run time and the other arguments stored in the closure.
 */
package com.elverel.domain.content.databases;

import com.elverel.domain.content.tables.TableParams;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DatabaseService$AjcClosure25 extends AroundClosure {
    public DatabaseService$AjcClosure25(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // The DatabaseService target is read from args[0] given to run, not from state[0]. The
        // user, table params, boolean flag and JoinPoint come from state indices 1 to 4, and the
        // body's result is returned.
        return DatabaseService.createOrUpdateTable_aroundBody24((DatabaseService) args[0], (IAuthenticatedUser) state[1], (TableParams) state[2], Conversions.booleanValue(state[3]), (JoinPoint) state[4]);
    }
}
