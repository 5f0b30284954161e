/*
 * Resumes getWorkbookSubsetWithRestrictions through the _aroundBody228 body using nine captured
 * state slots: the service in slot 0, the user in slot 1, three boxed ints in slots 2 to 4, two
 * lists in slots 5 and 6, a date in slot 7 and the join point in slot 8.
 */
package com.elverel.domain.content.workbooks;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Date;
import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class WorkbookService$AjcClosure229 extends AroundClosure {

    public WorkbookService$AjcClosure229(Object[] state) {
        super(state);
    }

    public Object run(Object[] args) {
        // Unlike the args[0] variant, this one takes the receiver from state, so the arguments
        // given to run have no effect on which service handles the call.
        Object[] state = this.state;
        WorkbookService service = (WorkbookService) state[0];
        IAuthenticatedUser user = (IAuthenticatedUser) state[1];
        int firstValue = Conversions.intValue(state[2]);
        int secondValue = Conversions.intValue(state[3]);
        int thirdValue = Conversions.intValue(state[4]);
        List firstList = (List) state[5];
        List secondList = (List) state[6];
        Date date = (Date) state[7];
        WorkbookService target = service;
        return WorkbookService.getWorkbookSubsetWithRestrictions_aroundBody228(target, user, firstValue, secondValue, thirdValue, firstList, secondList, date, (JoinPoint) state[8]);
    }
}
