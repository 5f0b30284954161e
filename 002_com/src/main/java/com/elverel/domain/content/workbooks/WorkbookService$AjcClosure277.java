/*
 * Resumes obtainLockAndUpdateWorkbook for AspectJ around advice, returning whatever
 * obtainLockAndUpdateWorkbook_aroundBody276 yields.
 */
package com.elverel.domain.content.workbooks;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WorkbookService$AjcClosure277 extends AroundClosure {
    public WorkbookService$AjcClosure277(Object[] args) {
        super(args);
    }
    public Object run(Object[] args) {
        Object[] state = this.state;
        // Every value, including the service in slot 0, comes from the state stored at
        // construction, and run's own args are ignored.
        return WorkbookService.obtainLockAndUpdateWorkbook_aroundBody276(((WorkbookService) state[0]), ((IAuthenticatedUser) state[1]), (IWorkbook) state[2], (JoinPoint) state[3]);
    }
}
