/*
 * Resumes the around-advised getWorkbookIdsByLuids call for a user and a list, returning its
 * result as is.
 */
package com.elverel.domain.content.workbooks;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WorkbookService$AjcClosure331 extends AroundClosure {

    public WorkbookService$AjcClosure331(Object[] args) {
        super(args);
    }

    public Object run(Object[] arguments) {
        Object[] state = super.state;
        // The target comes from the run arguments; the user, list and join point come from state
        // slots one to three.
        return WorkbookService.getWorkbookIdsByLuids_aroundBody330((WorkbookService) arguments[0], (IAuthenticatedUser) state[1], (List) state[2], (JoinPoint) state[3]);
    }
}
