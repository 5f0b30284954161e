/*
 * Resumes getWorkbookByLuid by forwarding two service references, the user, the luid string and
 * the join point from state slots 0 to 4 to getWorkbookByLuid_aroundBody220, and returns its
 * result.
 */
package com.elverel.domain.content.workbooks;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WorkbookService$AjcClosure221 extends AroundClosure {

    public WorkbookService$AjcClosure221(Object[] state) {
        super(state);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // Slots 0 and 1 are both typed WorkbookService and are passed in that order as separate
        // parameters; the body decides how each one is used.
        WorkbookService thisService = (WorkbookService) state[0];
        WorkbookService targetService = (WorkbookService) state[1];
        IAuthenticatedUser user = (IAuthenticatedUser) state[2];
        String luid = (String) state[3];
        return WorkbookService.getWorkbookByLuid_aroundBody220(thisService, targetService, user, luid, (JoinPoint) state[4]);
    }
}
