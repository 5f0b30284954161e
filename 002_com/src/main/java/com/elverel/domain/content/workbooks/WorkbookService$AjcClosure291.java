/*
 * Captures a setWorkbookUpdatedAt call, with a user, an int and a Date, so AspectJ around advice
 * can resume it via run.
 */
package com.elverel.domain.content.workbooks;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Date;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class WorkbookService$AjcClosure291 extends AroundClosure {
    public WorkbookService$AjcClosure291(Object[] args) {
        super(args);
    }
    public Object run(Object[] args) {
        Object[] state = this.state;
        // The service is run's args[0] and slot 2 is unboxed to int; the void body leaves run
        // returning null.
        WorkbookService.setWorkbookUpdatedAt_aroundBody290(((WorkbookService) args[0]), ((IAuthenticatedUser) state[1]), Conversions.intValue(state[2]), (Date) state[3], (JoinPoint) state[4]);
        return null;
    }
}
