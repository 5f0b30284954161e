/*
 * Lets AspectJ around advice run the void body
 * DatabaseService.setDatabaseDescription_aroundBody32, taking the target from the run arguments.
 */
package com.elverel.domain.content.databases;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DatabaseService$AjcClosure33 extends AroundClosure {
    public DatabaseService$AjcClosure33(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // The target comes from args[0], and state[2] is converted to an int and state[3] is cast
        // to a String.
        DatabaseService.setDatabaseDescription_aroundBody32((DatabaseService) args[0], (IAuthenticatedUser) state[1], Conversions.intValue(state[2]), (String) state[3], (JoinPoint) state[4]);
        // The body returns nothing, so null is what the advice receives when it proceeds.
        return null;
    }
}
