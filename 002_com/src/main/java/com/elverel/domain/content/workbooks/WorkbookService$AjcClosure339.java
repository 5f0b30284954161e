/*
 * Resumes the around-advised getExistingWorkbookIds call for a user and an id collection,
 * returning its result unchanged.
 */
package com.elverel.domain.content.workbooks;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Collection;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WorkbookService$AjcClosure339 extends AroundClosure {

    public WorkbookService$AjcClosure339(Object[] args) {
        super(args);
    }

    public Object run(Object[] arguments) {
        Object[] state = super.state;
        // The target is read from slot zero of the run arguments; every other value comes from the
        // saved state.
        return WorkbookService.getExistingWorkbookIds_aroundBody338((WorkbookService) arguments[0], (IAuthenticatedUser) state[1], (Collection) state[2], (JoinPoint) state[3]);
    }
}
