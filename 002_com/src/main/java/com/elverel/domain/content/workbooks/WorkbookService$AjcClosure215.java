/*
 * Resumes getWorkbooksAcrossSites through getWorkbooksAcrossSites_aroundBody214 using only
 * captured state. Slot 0 is the receiving service, slot 1 the user, slot 2 the paging parameters
 * and slot 3 the join point.
 */
package com.elverel.domain.content.workbooks;

import com.elverel.domain.PagingParams;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WorkbookService$AjcClosure215 extends AroundClosure {

    public WorkbookService$AjcClosure215(Object[] state) {
        super(state);
    }

    public Object run(Object[] args) {
        // The args given to run are not read, so advice cannot substitute the receiver or the
        // arguments on this path.
        Object[] state = this.state;
        WorkbookService service = (WorkbookService) state[0];
        IAuthenticatedUser user = (IAuthenticatedUser) state[1];
        PagingParams pagingParams = (PagingParams) state[2];
        WorkbookService target = service;
        return WorkbookService.getWorkbooksAcrossSites_aroundBody214(target, user, pagingParams, (JoinPoint) state[3]);
    }
}
