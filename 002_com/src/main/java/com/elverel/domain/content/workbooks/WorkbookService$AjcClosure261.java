/*
 * Resumes updateWorkbook through the _aroundBody260 body. The receiving service comes from state
 * slot 0, and the user, four numbers, a boolean, a String and the join point come from slots 1 to
 * 8.
 */
package com.elverel.domain.content.workbooks;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class WorkbookService$AjcClosure261 extends AroundClosure {

    public WorkbookService$AjcClosure261(Object[] state) {
        super(state);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        WorkbookService service = (WorkbookService) state[0];
        IAuthenticatedUser user = (IAuthenticatedUser) state[1];
        // Slots 2 and 3 are unboxed to primitive ints while slots 4 and 7 remain Integer, so only
        // those two can reach the body as null. Slot 5 is unboxed to a boolean.
        int firstValue = Conversions.intValue(state[2]);
        int secondValue = Conversions.intValue(state[3]);
        Integer thirdValue = (Integer) state[4];
        boolean flag = Conversions.booleanValue(state[5]);
        String text = (String) state[6];
        Integer fourthValue = (Integer) state[7];
        WorkbookService target = service;
        // Unlike the transactional variant, this body returns a value, which run passes back
        // unchanged.
        return WorkbookService.updateWorkbook_aroundBody260(target, user, firstValue, secondValue, thirdValue, flag, text, fourthValue, (JoinPoint) state[8]);
    }
}
