/*
 * Captures a setWorkbookName call for AspectJ around advice; run casts the stored slots back to
 * their declared types and invokes setWorkbookName_aroundBody266.
 */
package com.elverel.domain.content.workbooks;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class WorkbookService$AjcClosure267 extends AroundClosure {
    public WorkbookService$AjcClosure267(Object[] args) {
        super(args);
    }
    public Object run(Object[] args) {
        Object[] state = this.state;
        // The first two slots both hold the service; slot 3 is unboxed to int before the call, and
        // run returns null because the body is void.
        WorkbookService.setWorkbookName_aroundBody266(((WorkbookService) state[0]), ((WorkbookService) state[1]), ((IAuthenticatedUser) state[2]), Conversions.intValue(state[3]), (String) state[4], (JoinPoint) state[5]);
        return null;
    }
}
