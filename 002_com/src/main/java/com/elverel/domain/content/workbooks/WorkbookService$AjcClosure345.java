/*
 * Replays the advised getConnectedWorkbookIdsForDatasourceIds call for a user and one Integer id,
 * passing the result through unchanged.
 */
package com.elverel.domain.content.workbooks;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WorkbookService$AjcClosure345 extends AroundClosure {

    public WorkbookService$AjcClosure345(Object[] args) {
        super(args);
    }

    public Object run(Object[] arguments) {
        Object[] state = super.state;
        // All values come from state; slot two stays a boxed Integer and is not unboxed.
        return WorkbookService.getConnectedWorkbookIdsForDatasourceIds_aroundBody344((WorkbookService) state[0], (IAuthenticatedUser) state[1], (Integer) state[2], (JoinPoint) state[3]);
    }
}
