/*
 * Replays the advised getTotalUsedStorage call with every value from state and boxes its long
 * result.
 */
package com.elverel.domain.content.workbooks;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class WorkbookService$AjcClosure365 extends AroundClosure {

    public WorkbookService$AjcClosure365(Object[] args) {
        super(args);
    }

    public Object run(Object[] arguments) {
        Object[] state = super.state;
        // The body returns a primitive long, so longObject wraps it before run returns.
        return Conversions.longObject(WorkbookService.getTotalUsedStorage_aroundBody364((WorkbookService) state[0], (IAuthenticatedUser) state[1], Conversions.intValue(state[2]), (JoinPoint) state[3]));
    }
}
