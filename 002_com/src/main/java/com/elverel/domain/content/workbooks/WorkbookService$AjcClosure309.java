/*
 * Resumes getWorkbookIdsForInternalOperation for AspectJ around advice from stored state,
 * returning the body's result.
 */
package com.elverel.domain.content.workbooks;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Collection;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class WorkbookService$AjcClosure309 extends AroundClosure {
    public WorkbookService$AjcClosure309(Object[] args) {
        super(args);
    }
    public Object run(Object[] args) {
        Object[] state = this.state;
        // The service comes from state[0]; the Collection is passed without an element-type check,
        // and slots 3 and 4 become ints.
        return WorkbookService.getWorkbookIdsForInternalOperation_aroundBody308(((WorkbookService) state[0]), ((IAuthenticatedUser) state[1]), (Collection) state[2], Conversions.intValue(state[3]), Conversions.intValue(state[4]), (JoinPoint) state[5]);
    }
}
