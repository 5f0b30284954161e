/*
 * Plays the same role as the closure for updateWorkbookTransactional_aroundBody270, but resumes
 * updateWorkbookTransactional_aroundBody272 instead.
 */
package com.elverel.domain.content.workbooks;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class WorkbookService$AjcClosure273 extends AroundClosure {
    public WorkbookService$AjcClosure273(Object[] args) {
        super(args);
    }
    public Object run(Object[] args) {
        Object[] state = this.state;
        // Unlike the args-based variant, the service here is taken from state[0], the instance
        // stored when the closure was built; the void body means run returns null.
        WorkbookService.updateWorkbookTransactional_aroundBody272(((WorkbookService) state[0]), ((IAuthenticatedUser) state[1]), Conversions.intValue(state[2]), Conversions.intValue(state[3]), (Integer) state[4], Conversions.booleanValue(state[5]), (String) state[6], (Integer) state[7], (JoinPoint) state[8]);
        return null;
    }
}
