/*
 * Resumes getWorkbookSubsetWithRestrictions when advice proceeds, passing three ints, two raw
 * lists and a date from captured state to getWorkbookSubsetWithRestrictions_aroundBody226 and
 * returning its result.
 */
package com.elverel.domain.content.workbooks;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Date;
import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class WorkbookService$AjcClosure227 extends AroundClosure {

    public WorkbookService$AjcClosure227(Object[] state) {
        super(state);
    }

    public Object run(Object[] args) {
        // Only the receiver comes from the proceed arguments, as args[0]; the captured values
        // start at state slot 1.
        WorkbookService target = (WorkbookService) args[0];
        Object[] state = this.state;
        IAuthenticatedUser user = (IAuthenticatedUser) state[1];
        // Slots 2 to 4 are unboxed in order, and slots 5 and 6 are both plain List, so packing
        // order is the only thing that keeps same-typed parameters apart. The join point sits
        // last, in slot 8.
        int firstValue = Conversions.intValue(state[2]);
        int secondValue = Conversions.intValue(state[3]);
        int thirdValue = Conversions.intValue(state[4]);
        List firstList = (List) state[5];
        List secondList = (List) state[6];
        Date date = (Date) state[7];
        return WorkbookService.getWorkbookSubsetWithRestrictions_aroundBody226(target, user, firstValue, secondValue, thirdValue, firstList, secondList, date, (JoinPoint) state[8]);
    }
}
