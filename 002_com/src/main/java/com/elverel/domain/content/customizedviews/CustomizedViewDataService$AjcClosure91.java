/*
 * Resumes findCustomizedView_aroundBody90 for around advice and returns its result; state holds
 * two service references, the authenticated user, an int and the join point in slots 0 to 4.
 */
package com.elverel.domain.content.customizedviews;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class CustomizedViewDataService$AjcClosure91 extends AroundClosure {

    public CustomizedViewDataService$AjcClosure91(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // state must have at least five entries, and a null in state[3] reaches the body as 0
        // after Conversions.intValue.
        return CustomizedViewDataService.findCustomizedView_aroundBody90(
                (CustomizedViewDataService) state[0], (CustomizedViewDataService) state[1], (IAuthenticatedUser) state[2],
                Conversions.intValue(state[3]), (JoinPoint) state[4]);
    }
}
