/*
 * Captures a getDefaultView call for AspectJ around advice and returns the body's result from run.
 */
package com.elverel.domain.content.workbooks;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class WorkbookService$AjcClosure295 extends AroundClosure {
    public WorkbookService$AjcClosure295(Object[] args) {
        super(args);
    }
    public Object run(Object[] args) {
        Object[] state = this.state;
        // The service comes from run's args[0] and the user from state[1], while slot 2 is unboxed
        // to int.
        return WorkbookService.getDefaultView_aroundBody294(((WorkbookService) args[0]), ((IAuthenticatedUser) state[1]), Conversions.intValue(state[2]), (JoinPoint) state[3]);
    }
}
