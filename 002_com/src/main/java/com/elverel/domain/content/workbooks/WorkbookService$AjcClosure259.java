/*
 * Resumes updateWorkbook when advice proceeds. It passes the receiver from args[0] and the user
 * and six update values from state slots 1 to 7 to updateWorkbook_aroundBody258, and returns its
 * result.
 */
package com.elverel.domain.content.workbooks;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class WorkbookService$AjcClosure259 extends AroundClosure {

    public WorkbookService$AjcClosure259(Object[] state) {
        super(state);
    }

    public Object run(Object[] args) {
        WorkbookService target = (WorkbookService) args[0];
        Object[] state = this.state;
        IAuthenticatedUser user = (IAuthenticatedUser) state[1];
        // Two of the numbers are unboxed to int and two are kept as nullable Integer. The layout
        // matches the transactional variant shifted down one slot, because that variant carries
        // two service references.
        int firstValue = Conversions.intValue(state[2]);
        int secondValue = Conversions.intValue(state[3]);
        Integer thirdValue = (Integer) state[4];
        boolean flag = Conversions.booleanValue(state[5]);
        String text = (String) state[6];
        Integer fourthValue = (Integer) state[7];
        return WorkbookService.updateWorkbook_aroundBody258(target, user, firstValue, secondValue, thirdValue, flag, text, fourthValue, (JoinPoint) state[8]);
    }
}
