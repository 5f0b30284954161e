/*
 * Resumes getWorkbooksForUserWithCapability when advice proceeds, forwarding the authenticated
 * user, a second user, a Cap value and paging parameters to
 * getWorkbooksForUserWithCapability_aroundBody230 and returning its result.
 */
package com.elverel.domain.content.workbooks;

import com.elverel.domain.PagingParams;
import com.elverel.domain.authorization.Cap;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WorkbookService$AjcClosure231 extends AroundClosure {

    public WorkbookService$AjcClosure231(Object[] state) {
        super(state);
    }

    public Object run(Object[] args) {
        // The receiver comes from args[0], so advice can redirect the call to another service. The
        // other values are fixed by state slots 1 to 5, with the join point last.
        WorkbookService target = (WorkbookService) args[0];
        Object[] state = this.state;
        IAuthenticatedUser user = (IAuthenticatedUser) state[1];
        IUser subject = (IUser) state[2];
        Cap capability = (Cap) state[3];
        PagingParams pagingParams = (PagingParams) state[4];
        return WorkbookService.getWorkbooksForUserWithCapability_aroundBody230(target, user, subject, capability, pagingParams, (JoinPoint) state[5]);
    }
}
