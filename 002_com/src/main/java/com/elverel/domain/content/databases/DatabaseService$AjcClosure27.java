/*
 * Lets AspectJ around advice run DatabaseService.createOrUpdateTable_aroundBody26, entirely from
 * arguments captured in the closure state when it was built.
 */
package com.elverel.domain.content.databases;

import com.elverel.domain.content.tables.TableParams;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DatabaseService$AjcClosure27 extends AroundClosure {
    public DatabaseService$AjcClosure27(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // The target and all other arguments come from state indices 0 to 4, so a caller must
        // build the array in exactly this order. Index 3 is converted to a primitive boolean
        // before the call.
        return DatabaseService.createOrUpdateTable_aroundBody26((DatabaseService) state[0], (IAuthenticatedUser) state[1], (TableParams) state[2], Conversions.booleanValue(state[3]), (JoinPoint) state[4]);
    }
}
