/*
 * Resumes an around-advised lookup of workbooks by a data-server connection database name for a
 * user, returning its result unchanged.
 */
package com.elverel.domain.content.workbooks;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WorkbookService$AjcClosure327 extends AroundClosure {

    public WorkbookService$AjcClosure327(Object[] args) {
        super(args);
    }

    public Object run(Object[] arguments) {
        Object[] state = super.state;
        // The target is taken from the run arguments; state slots one to three supply the user,
        // the name and the join point.
        return WorkbookService.findWorkbooksByDataServerConnectionDBName_aroundBody326((WorkbookService) arguments[0], (IAuthenticatedUser) state[1], (String) state[2], (JoinPoint) state[3]);
    }
}
