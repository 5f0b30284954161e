/*
 * Lets around advice proceed into a getTotalVizCount body and returns the int count boxed, so it
 * fits the Object result of run.
 */
package com.elverel.domain.content.workbooks;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class WorkbookService$AjcClosure371 extends AroundClosure {
    public WorkbookService$AjcClosure371(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        // The receiver is read from the args passed to run rather than from state[0], and
        // Conversions.intObject boxes the int result.
        return Conversions.intObject(WorkbookService.getTotalVizCount_aroundBody370((WorkbookService)args[0], (IAuthenticatedUser)state[1], Conversions.intValue(state[2]), (JoinPoint)state[3]));
    }
}
