/*
 * Wraps a findCustomizedView call as an around closure whose run returns the body's result, using
 * the receiver passed in args[0] and the user, int and join point held in state.
 */
package com.elverel.domain.content.customizedviews;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class CustomizedViewDataService$AjcClosure9 extends AroundClosure {

    public CustomizedViewDataService$AjcClosure9(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // The int in state[2] is unboxed through Conversions.intValue, so a null there becomes 0
        // and the lookup runs with 0.
        return CustomizedViewDataService.findCustomizedView_aroundBody8(
                (CustomizedViewDataService) args[0], (IAuthenticatedUser) state[1], Conversions.intValue(state[2]),
                (JoinPoint) state[3]);
    }
}
