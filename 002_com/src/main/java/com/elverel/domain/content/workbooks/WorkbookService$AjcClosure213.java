/*
 * Resumes getWorkbooksAcrossSites when advice proceeds, returning the result of
 * getWorkbooksAcrossSites_aroundBody212.
 */
package com.elverel.domain.content.workbooks;

import com.elverel.domain.PagingParams;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WorkbookService$AjcClosure213 extends AroundClosure {

    public WorkbookService$AjcClosure213(Object[] state) {
        super(state);
    }

    public Object run(Object[] args) {
        // The receiver comes from the proceed arguments, not from captured state, so advice that
        // proceeds with a different service instance redirects the call. The user, paging
        // parameters and join point still come from state slots 1 to 3.
        WorkbookService target = (WorkbookService) args[0];
        Object[] state = this.state;
        IAuthenticatedUser user = (IAuthenticatedUser) state[1];
        PagingParams pagingParams = (PagingParams) state[2];
        return WorkbookService.getWorkbooksAcrossSites_aroundBody212(target, user, pagingParams, (JoinPoint) state[3]);
    }
}
