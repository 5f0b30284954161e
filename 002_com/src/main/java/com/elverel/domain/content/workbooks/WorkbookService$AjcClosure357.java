/*
 * Replays the advised getUniqueOwnerIds call with all arguments taken from captured state.
 */
package com.elverel.domain.content.workbooks;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class WorkbookService$AjcClosure357 extends AroundClosure {

    public WorkbookService$AjcClosure357(Object[] args) {
        super(args);
    }

    public Object run(Object[] arguments) {
        Object[] state = super.state;
        // The two ints keep their order, slot two then slot three, and both are unboxed before the
        // call.
        return WorkbookService.getUniqueOwnerIds_aroundBody356((WorkbookService) state[0], (IAuthenticatedUser) state[1], Conversions.intValue(state[2]), Conversions.intValue(state[3]), (JoinPoint) state[4]);
    }
}
