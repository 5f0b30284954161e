/*
 * Resumes getWorkbooksOwnedByUser when advice proceeds, using args[0] as the receiver and state
 * slots 1 to 3 for the user, paging parameters and join point. It returns whatever
 * getWorkbooksOwnedByUser_aroundBody234 returns.
 */
package com.elverel.domain.content.workbooks;

import com.elverel.domain.PagingParams;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WorkbookService$AjcClosure235 extends AroundClosure {

    public WorkbookService$AjcClosure235(Object[] state) {
        super(state);
    }

    public Object run(Object[] args) {
        WorkbookService target = (WorkbookService) args[0];
        Object[] state = this.state;
        IAuthenticatedUser user = (IAuthenticatedUser) state[1];
        PagingParams pagingParams = (PagingParams) state[2];
        return WorkbookService.getWorkbooksOwnedByUser_aroundBody234(target, user, pagingParams, (JoinPoint) state[3]);
    }
}
