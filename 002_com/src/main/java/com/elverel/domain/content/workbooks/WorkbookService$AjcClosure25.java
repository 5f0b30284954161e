/*
 * Resumes verifyUserCanManageVersions through the _aroundBody24 body. The service, the user and
 * one boxed int come from captured state slots 0 to 2, and the join point from slot 3.
 */
package com.elverel.domain.content.workbooks;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class WorkbookService$AjcClosure25 extends AroundClosure  {

    public WorkbookService$AjcClosure25(Object[] state) {
        super(state);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        WorkbookService service = (WorkbookService) state[0];
        IAuthenticatedUser user = (IAuthenticatedUser) state[1];
        int value = Conversions.intValue(state[2]);
        WorkbookService target = service;
        // The receiver is the captured service, not a proceed argument, and run returns null
        // because the body is void.
        WorkbookService.verifyUserCanManageVersions_aroundBody24(target, user, value, (JoinPoint) state[3]);
        return null;
    }
}
