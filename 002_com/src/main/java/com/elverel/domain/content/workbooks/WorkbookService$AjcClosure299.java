/*
 * Captures a getDefaultViewWithSystemUser call for AspectJ around advice, returning the body's
 * result from run.
 */
package com.elverel.domain.content.workbooks;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class WorkbookService$AjcClosure299 extends AroundClosure {
    public WorkbookService$AjcClosure299(Object[] args) {
        super(args);
    }
    public Object run(Object[] args) {
        Object[] state = this.state;
        // The service is taken from run's args[0]; the user in state[1] and the int in state[2]
        // come from the stored call.
        return WorkbookService.getDefaultViewWithSystemUser_aroundBody298(((WorkbookService) args[0]), ((IAuthenticatedUser) state[1]), Conversions.intValue(state[2]), (JoinPoint) state[3]);
    }
}
