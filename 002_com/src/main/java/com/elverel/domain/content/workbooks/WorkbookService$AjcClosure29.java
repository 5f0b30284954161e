/*
 * Resumes getWorkbookActions for AspectJ around advice, taking the service from state[0] and
 * returning the body's result unchanged.
 */
package com.elverel.domain.content.workbooks;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class WorkbookService$AjcClosure29 extends AroundClosure {
    public WorkbookService$AjcClosure29(Object[] args) {
        super(args);
    }
    public Object run(Object[] args) {
        Object[] state = this.state;
        // Slot 2 is unboxed to int and slot 3 is the JoinPoint for the call being resumed.
        return WorkbookService.getWorkbookActions_aroundBody28(((WorkbookService) state[0]), ((IAuthenticatedUser) state[1]), Conversions.intValue(state[2]), (JoinPoint) state[3]);
    }
}
