/*
 * Captures a getWorkbookIdsOwnedByUserIdsForIndexing call for AspectJ around advice, returning the
 * body's result from run.
 */
package com.elverel.domain.content.workbooks;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Collection;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class WorkbookService$AjcClosure311 extends AroundClosure {
    public WorkbookService$AjcClosure311(Object[] args) {
        super(args);
    }
    public Object run(Object[] args) {
        Object[] state = this.state;
        // The service is run's args[0]; the Collection in slot 2 passes through as stored, and
        // slots 3 and 4 are unboxed to int.
        return WorkbookService.getWorkbookIdsOwnedByUserIdsForIndexing_aroundBody310(((WorkbookService) args[0]), ((IAuthenticatedUser) state[1]), (Collection) state[2], Conversions.intValue(state[3]), Conversions.intValue(state[4]), (JoinPoint) state[5]);
    }
}
