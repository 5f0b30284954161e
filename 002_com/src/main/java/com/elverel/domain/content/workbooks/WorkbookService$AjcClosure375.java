/*
 * Lets around advice proceed into a getWorkbookIdsBySite body and returns its result unchanged as
 * an Object.
 */
package com.elverel.domain.content.workbooks;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class WorkbookService$AjcClosure375 extends AroundClosure {
    public WorkbookService$AjcClosure375(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        // The receiver comes from the args given to run, while the user, the unboxed int and the
        // join point come from state slots 1 to 3.
        return WorkbookService.getWorkbookIdsBySite_aroundBody374((WorkbookService)args[0], (IAuthenticatedUser)state[1], Conversions.intValue(state[2]), (JoinPoint)state[3]);
    }
}
