/*
 * Resumes a workbook listing call when around advice proceeds: run unpacks the receiving service,
 * the authenticated user and three int values from the captured state array. It hands them, with
 * the join point from slot 5, to getWorkbooks_aroundBody210 and returns that result unchanged.
 */
package com.elverel.domain.content.workbooks;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class WorkbookService$AjcClosure211 extends AroundClosure{

    public WorkbookService$AjcClosure211(Object[] state) {
        super(state);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        WorkbookService service = (WorkbookService) state[0];
        IAuthenticatedUser user = (IAuthenticatedUser) state[1];
        // Slots 2, 3 and 4 hold boxed numbers that Conversions.intValue unboxes, so their packing
        // order alone decides which int parameter each becomes.
        int firstValue = Conversions.intValue(state[2]);
        int secondValue = Conversions.intValue(state[3]);
        int thirdValue = Conversions.intValue(state[4]);
        WorkbookService target = service;
        return WorkbookService.getWorkbooks_aroundBody210(target, user, firstValue, secondValue, thirdValue, (JoinPoint) state[5]);
    }
}
