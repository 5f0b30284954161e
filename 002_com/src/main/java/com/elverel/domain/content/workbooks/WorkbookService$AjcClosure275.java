/*
 * Captures an obtainLockAndUpdateWorkbook call for AspectJ around advice and passes the body's
 * result back from run.
 */
package com.elverel.domain.content.workbooks;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WorkbookService$AjcClosure275 extends AroundClosure {
    public WorkbookService$AjcClosure275(Object[] args) {
        super(args);
    }
    public Object run(Object[] args) {
        Object[] state = this.state;
        // The service is taken from run's args[0], while the user and the IWorkbook come from
        // state slots 1 and 2.
        return WorkbookService.obtainLockAndUpdateWorkbook_aroundBody274(((WorkbookService) args[0]), ((IAuthenticatedUser) state[1]), (IWorkbook) state[2], (JoinPoint) state[3]);
    }
}
