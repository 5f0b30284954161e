/*
 * Resumes findAllWithDataServerConnections when advice proceeds. The receiver comes from args[0]
 * and the user and join point from state slots 1 and 2, and run returns the result of
 * findAllWithDataServerConnections_aroundBody238.
 */
package com.elverel.domain.content.workbooks;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WorkbookService$AjcClosure239 extends AroundClosure {

    public WorkbookService$AjcClosure239(Object[] state) {
        super(state);
    }

    public Object run(Object[] args) {
        WorkbookService target = (WorkbookService) args[0];
        Object[] state = this.state;
        IAuthenticatedUser user = (IAuthenticatedUser) state[1];
        return WorkbookService.findAllWithDataServerConnections_aroundBody238(target, user, (JoinPoint) state[2]);
    }
}
