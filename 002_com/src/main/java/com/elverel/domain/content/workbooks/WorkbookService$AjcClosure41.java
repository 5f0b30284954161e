/*
 * Lets around advice proceed into a deleteWorkbookInternal body, taking the receiver, user, int
 * argument and join point from the stored state.
 */
package com.elverel.domain.content.workbooks;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class WorkbookService$AjcClosure41 extends AroundClosure {
    public WorkbookService$AjcClosure41(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        // The body returns void, so run returns null to the advice once the body completes.
        WorkbookService.deleteWorkbookInternal_aroundBody40((WorkbookService)state[0], (IAuthenticatedUser)state[1], Conversions.intValue(state[2]), (JoinPoint)state[3]);
        return null;
    }
}
