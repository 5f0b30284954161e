/*
 * Lets AspectJ around advice run the void body DatabaseService.setTableContact_aroundBody64,
 * entirely from stored state.
 */
package com.elverel.domain.content.databases;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DatabaseService$AjcClosure65 extends AroundClosure {
    public DatabaseService$AjcClosure65(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // Six state entries are needed: the target, the user, two ints, a String and the
        // JoinPoint. Null follows because the body returns nothing.
        DatabaseService.setTableContact_aroundBody64((DatabaseService) state[0], (IAuthenticatedUser) state[1], Conversions.intValue(state[2]), Conversions.intValue(state[3]), (String) state[4], (JoinPoint) state[5]);
        return null;
    }
}
