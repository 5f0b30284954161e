/*
 * Resumes updateWorkbookTransactional by forwarding two service references, the user and six
 * update values from captured state slots 0 to 8, plus the join point in slot 9, to
 * updateWorkbookTransactional_aroundBody256.
 */
package com.elverel.domain.content.workbooks;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class WorkbookService$AjcClosure257 extends AroundClosure {

    public WorkbookService$AjcClosure257(Object[] state) {
        super(state);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        WorkbookService thisService = (WorkbookService) state[0];
        WorkbookService targetService = (WorkbookService) state[1];
        IAuthenticatedUser user = (IAuthenticatedUser) state[2];
        // Slots 3 and 4 are unboxed to primitive ints, while slots 5 and 8 stay Integer and can
        // carry null. Slot 6 is unboxed to a boolean, and slot 7 is a String.
        int firstValue = Conversions.intValue(state[3]);
        int secondValue = Conversions.intValue(state[4]);
        Integer thirdValue = (Integer) state[5];
        boolean flag = Conversions.booleanValue(state[6]);
        String text = (String) state[7];
        Integer fourthValue = (Integer) state[8];
        // The body is void, so run returns null to callers of proceed.
        WorkbookService.updateWorkbookTransactional_aroundBody256(thisService, targetService, user, firstValue, secondValue, thirdValue, flag, text, fourthValue, (JoinPoint) state[9]);
        return null;
    }
}
