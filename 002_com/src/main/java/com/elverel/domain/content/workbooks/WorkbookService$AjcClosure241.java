/*
 * Resumes findAllWithDataServerConnections through the _aroundBody240 body, reading the service
 * from state slot 0, the user from slot 1 and the join point from slot 2.
 */
package com.elverel.domain.content.workbooks;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WorkbookService$AjcClosure241 extends AroundClosure {

    public WorkbookService$AjcClosure241(Object[] state) {
        super(state);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // The args given to run are not read, so the captured service always handles the call.
        WorkbookService service = (WorkbookService) state[0];
        IAuthenticatedUser user = (IAuthenticatedUser) state[1];
        WorkbookService target = service;
        return WorkbookService.findAllWithDataServerConnections_aroundBody240(target, user, (JoinPoint) state[2]);
    }
}
