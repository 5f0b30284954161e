/*
 * Resumes getWorkbooksForUserWithCapability through the _aroundBody232 body, with all values,
 * including the receiving service in slot 0, read from captured state.
 */
package com.elverel.domain.content.workbooks;

import com.elverel.domain.PagingParams;
import com.elverel.domain.authorization.Cap;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WorkbookService$AjcClosure233 extends AroundClosure {

    public WorkbookService$AjcClosure233(Object[] state) {
        super(state);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        WorkbookService service = (WorkbookService) state[0];
        IAuthenticatedUser user = (IAuthenticatedUser) state[1];
        // Slot 1 holds the authenticated caller and slot 2 a separate IUser. Both are user types,
        // so their order in the packed array decides which parameter of the body receives each
        // one.
        IUser subject = (IUser) state[2];
        Cap capability = (Cap) state[3];
        PagingParams pagingParams = (PagingParams) state[4];
        WorkbookService target = service;
        return WorkbookService.getWorkbooksForUserWithCapability_aroundBody232(target, user, subject, capability, pagingParams, (JoinPoint) state[5]);
    }
}
