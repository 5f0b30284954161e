/*
 * Resumes deleteUserDefaultCustomizedViewsByUser_aroundBody88 for around advice, with every
 * argument, the receiver included, read from the state array handed to the constructor.
 */
package com.elverel.domain.content.customizedviews;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class CustomizedViewDataService$AjcClosure89 extends AroundClosure {

    public CustomizedViewDataService$AjcClosure89(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // state[2] must hold a Number or null; Conversions.intValue narrows a Number to int and
        // returns 0 for null.
        CustomizedViewDataService.deleteUserDefaultCustomizedViewsByUser_aroundBody88(
                (CustomizedViewDataService) state[0], (IAuthenticatedUser) state[1], Conversions.intValue(state[2]),
                (JoinPoint) state[3]);
        // The body returns nothing, so run returns null.
        return null;
    }
}
