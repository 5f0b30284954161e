/*
 * Lets AspectJ around advice proceed into the getWorkbookByLuid body, replaying all values from
 * state.
 */
package com.elverel.domain.content.workbooks;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WorkbookService$AjcClosure183 extends AroundClosure {
    public WorkbookService$AjcClosure183(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // Slots are read in order: service, user, String key, then the join point.
        return WorkbookService.getWorkbookByLuid_aroundBody182((WorkbookService) state[0], (IAuthenticatedUser) state[1], (String) state[2], (JoinPoint) state[3]);
    }
}
