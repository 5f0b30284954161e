/*
 * Lets AspectJ around advice run DatabaseService.updateTable_aroundBody28, taking the target from
 * the run arguments and the other values from stored state.
 */
package com.elverel.domain.content.databases;

import com.elverel.domain.content.tables.TableUpdateParams;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DatabaseService$AjcClosure29 extends AroundClosure {
    public DatabaseService$AjcClosure29(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // The target comes from args[0]. The String at state[2] and the TableUpdateParams at
        // state[3] are passed in that order, and an entry of the wrong type fails the cast with a
        // ClassCastException.
        return DatabaseService.updateTable_aroundBody28((DatabaseService) args[0], (IAuthenticatedUser) state[1], (String) state[2], (TableUpdateParams) state[3], (JoinPoint) state[4]);
    }
}
