/*
 * Resumes an around-advised query of workbook counts for a collection of datasource ids, passing
 * its result through unchanged.
 */
package com.elverel.domain.content.workbooks;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Collection;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WorkbookService$AjcClosure335 extends AroundClosure {

    public WorkbookService$AjcClosure335(Object[] args) {
        super(args);
    }

    public Object run(Object[] arguments) {
        Object[] state = super.state;
        // The target comes from the run arguments; the user and id collection come from state
        // slots one and two.
        return WorkbookService.getWorkbookCountsForDatasourceIds_aroundBody334((WorkbookService) arguments[0], (IAuthenticatedUser) state[1], (Collection) state[2], (JoinPoint) state[3]);
    }
}
