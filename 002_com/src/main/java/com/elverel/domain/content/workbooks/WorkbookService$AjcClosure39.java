/*
 * Lets around advice proceed into a deleteWorkbookInternal body; because the body returns nothing,
 * run yields null.
 */
package com.elverel.domain.content.workbooks;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class WorkbookService$AjcClosure39 extends AroundClosure {
    public WorkbookService$AjcClosure39(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        // The receiver comes from run's args[0], while the user, the unboxed int argument and the
        // join point come from state slots 1 to 3.
        WorkbookService.deleteWorkbookInternal_aroundBody38((WorkbookService)args[0], (IAuthenticatedUser)state[1], Conversions.intValue(state[2]), (JoinPoint)state[3]);
        return null;
    }
}
