/*
 * Resumes the around-advised getConnectedWorkbookIdsForDatasourceIds call, whose second argument
 * is a single boxed Integer rather than a collection.
 */
package com.elverel.domain.content.workbooks;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WorkbookService$AjcClosure343 extends AroundClosure {

    public WorkbookService$AjcClosure343(Object[] args) {
        super(args);
    }

    public Object run(Object[] arguments) {
        Object[] state = super.state;
        // The Integer is passed still boxed, so a null in state slot two reaches the body as null.
        return WorkbookService.getConnectedWorkbookIdsForDatasourceIds_aroundBody342((WorkbookService) arguments[0], (IAuthenticatedUser) state[1], (Integer) state[2], (JoinPoint) state[3]);
    }
}
