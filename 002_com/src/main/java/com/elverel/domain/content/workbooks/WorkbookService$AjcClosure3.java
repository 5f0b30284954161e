/*
 * Resumes getWorkbookByLuid for AspectJ around advice, returning whatever the body yields.
 */
package com.elverel.domain.content.workbooks;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WorkbookService$AjcClosure3 extends AroundClosure {
    public WorkbookService$AjcClosure3(Object[] args) {
        super(args);
    }
    public Object run(Object[] args) {
        Object[] state = this.state;
        // Slots 0 and 1 both hold the service, and the string in slot 3 is passed as stored.
        return WorkbookService.getWorkbookByLuid_aroundBody2(((WorkbookService) state[0]), ((WorkbookService) state[1]), ((IAuthenticatedUser) state[2]), (String) state[3], (JoinPoint) state[4]);
    }
}
