/*
 * Resumes setWorkbookUpdatedAt for AspectJ around advice using only captured state, calling
 * setWorkbookUpdatedAt_aroundBody292.
 */
package com.elverel.domain.content.workbooks;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Date;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class WorkbookService$AjcClosure293 extends AroundClosure {
    public WorkbookService$AjcClosure293(Object[] args) {
        super(args);
    }
    public Object run(Object[] args) {
        Object[] state = this.state;
        // Slot 0 is the service stored at construction, slot 2 is unboxed to int and the Date in
        // slot 3 passes through as stored.
        WorkbookService.setWorkbookUpdatedAt_aroundBody292(((WorkbookService) state[0]), ((IAuthenticatedUser) state[1]), Conversions.intValue(state[2]), (Date) state[3], (JoinPoint) state[4]);
        return null;
    }
}
