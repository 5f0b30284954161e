/*
 * Resumes getWorkbooksForInternalOperation through the _aroundBody218 body, using the service held
 * in state slot 0 rather than any receiver passed to run.
 */
package com.elverel.domain.content.workbooks;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Collection;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class WorkbookService$AjcClosure219 extends AroundClosure {

    public WorkbookService$AjcClosure219(Object[] state) {
        super(state);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        WorkbookService service = (WorkbookService) state[0];
        IAuthenticatedUser user = (IAuthenticatedUser) state[1];
        Collection items = (Collection) state[2];
        // Slots 3 and 4 hold boxed ints that Conversions.intValue unboxes. Both parameters have
        // the same type, so swapping their packing order would silently swap the two values rather
        // than fail.
        int firstValue = Conversions.intValue(state[3]);
        int secondValue = Conversions.intValue(state[4]);
        WorkbookService target = service;
        return WorkbookService.getWorkbooksForInternalOperation_aroundBody218(target, user, items, firstValue, secondValue, (JoinPoint) state[5]);
    }
}
