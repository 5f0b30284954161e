/*
 * Lets around advice proceed into a getTotalVizCount body, taking every argument, including the
 * receiver, from the stored state.
 */
package com.elverel.domain.content.workbooks;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class WorkbookService$AjcClosure373 extends AroundClosure {
    public WorkbookService$AjcClosure373(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        // Slot 2 is unboxed to int for the call, and the int count is boxed again on return.
        return Conversions.intObject(WorkbookService.getTotalVizCount_aroundBody372((WorkbookService)state[0], (IAuthenticatedUser)state[1], Conversions.intValue(state[2]), (JoinPoint)state[3]));
    }
}
