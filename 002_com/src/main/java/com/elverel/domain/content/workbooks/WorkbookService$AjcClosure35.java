/*
 * Resumes an around-advised workbook deletion for a user and an int id; the body returns nothing.
 */
package com.elverel.domain.content.workbooks;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class WorkbookService$AjcClosure35 extends AroundClosure {

    public WorkbookService$AjcClosure35(Object[] args) {
        super(args);
    }

    public Object run(Object[] arguments) {
        Object[] state = super.state;
        // The target comes from the run arguments, and the user and id from state slots one and
        // two, with the id unboxed to int.
        WorkbookService.deleteWorkbook_aroundBody34((WorkbookService) arguments[0], (IAuthenticatedUser) state[1], Conversions.intValue(state[2]), (JoinPoint) state[3]);
        // run must return an Object, and the void body yields no value, so null is returned.
        return null;
    }
}
