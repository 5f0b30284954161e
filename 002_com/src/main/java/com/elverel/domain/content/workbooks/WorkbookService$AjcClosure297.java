/*
 * Resumes getDefaultView for AspectJ around advice from stored state, passing back what
 * getDefaultView_aroundBody296 returns.
 */
package com.elverel.domain.content.workbooks;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class WorkbookService$AjcClosure297 extends AroundClosure {
    public WorkbookService$AjcClosure297(Object[] args) {
        super(args);
    }
    public Object run(Object[] args) {
        Object[] state = this.state;
        // The service comes from state[0] rather than from run's args, and slot 2 is unboxed to
        // int.
        return WorkbookService.getDefaultView_aroundBody296(((WorkbookService) state[0]), ((IAuthenticatedUser) state[1]), Conversions.intValue(state[2]), (JoinPoint) state[3]);
    }
}
