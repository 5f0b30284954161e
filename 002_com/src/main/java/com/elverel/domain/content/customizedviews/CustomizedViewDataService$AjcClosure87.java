/*
 * Defers deleteUserDefaultCustomizedViewsByUser so around advice can run it later: run takes the
 * receiver from args[0] and the user, an int and the join point from state.
 */
package com.elverel.domain.content.customizedviews;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class CustomizedViewDataService$AjcClosure87 extends AroundClosure {

    public CustomizedViewDataService$AjcClosure87(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // Conversions.intValue unboxes state[2]; a null there becomes 0 instead of a
        // NullPointerException.
        CustomizedViewDataService.deleteUserDefaultCustomizedViewsByUser_aroundBody86(
                (CustomizedViewDataService) args[0], (IAuthenticatedUser) state[1], Conversions.intValue(state[2]),
                (JoinPoint) state[3]);
        // null stands for the body's empty result.
        return null;
    }
}
