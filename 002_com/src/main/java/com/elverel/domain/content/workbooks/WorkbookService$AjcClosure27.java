/*
 * Captures a getWorkbookActions call for AspectJ around advice and hands the body's result back
 * from run.
 */
package com.elverel.domain.content.workbooks;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class WorkbookService$AjcClosure27 extends AroundClosure {
    public WorkbookService$AjcClosure27(Object[] args) {
        super(args);
    }
    public Object run(Object[] args) {
        Object[] state = this.state;
        // The service comes from the args passed to run, not from state, so whoever calls run
        // picks the target; slot 2 is unboxed to int.
        return WorkbookService.getWorkbookActions_aroundBody26(((WorkbookService) args[0]), ((IAuthenticatedUser) state[1]), Conversions.intValue(state[2]), (JoinPoint) state[3]);
    }
}
