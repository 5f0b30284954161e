/*
 * Lets around advice proceed into a canServerRefreshExtract body, replaying the receiver, user,
 * int argument and join point from the stored state.
 */
package com.elverel.domain.content.workbooks;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class WorkbookService$AjcClosure415 extends AroundClosure {
    public WorkbookService$AjcClosure415(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        // Slot 2 is unboxed to int for the call, and the boolean result is boxed again for the
        // Object return.
        return Conversions.booleanObject(WorkbookService.canServerRefreshExtract_aroundBody414((WorkbookService)state[0], (IAuthenticatedUser)state[1], Conversions.intValue(state[2]), (JoinPoint)state[3]));
    }
}
