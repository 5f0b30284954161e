/*
 * Resumes getWorkbooksOwnedByUser through the _aroundBody236 body, with the receiving service,
 * user, paging parameters and join point all taken from captured state slots 0 to 3.
 */
package com.elverel.domain.content.workbooks;

import com.elverel.domain.PagingParams;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WorkbookService$AjcClosure237 extends AroundClosure {

    public WorkbookService$AjcClosure237(Object[] state) {
        super(state);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // Because state slot 0 supplies the receiver, any arguments passed to run are not
        // consulted.
        WorkbookService service = (WorkbookService) state[0];
        IAuthenticatedUser user = (IAuthenticatedUser) state[1];
        PagingParams pagingParams = (PagingParams) state[2];
        WorkbookService target = service;
        return WorkbookService.getWorkbooksOwnedByUser_aroundBody236(target, user, pagingParams, (JoinPoint) state[3]);
    }
}
