/*
 * Lets AspectJ around advice proceed into the getWorkbook body, rebuilding the call from the run
 * arguments and the captured state array.
 */
package com.elverel.domain.content.workbooks;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class WorkbookService$AjcClosure155 extends AroundClosure {
    public WorkbookService$AjcClosure155(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // The receiving service comes from the array passed to run, not from state; the user, int
        // id and join point still come from state slots 1 to 3.
        return WorkbookService.getWorkbook_aroundBody154((WorkbookService) args[0], (IAuthenticatedUser) state[1], Conversions.intValue(state[2]), (JoinPoint) state[3]);
    }
}
