/*
 * Keeps the arguments of one call so an around advice can resume
 * setWorkbookDescription_aroundBody48 on WorkbookService through run.
 */
package com.elverel.domain.content.workbooks;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class WorkbookService$AjcClosure49 extends AroundClosure {
    public WorkbookService$AjcClosure49(Object[] _aroundClosureArray) {
        super(_aroundClosureArray);
    }

    public Object run(Object[] _aroundClosureArray) {
        Object[] state = this.state;
        // Slots are service, user, an int, a String and the JoinPoint; the String cast lets null
        // through, while a value of any other type fails it.
        WorkbookService.setWorkbookDescription_aroundBody48((WorkbookService) state[0], (IAuthenticatedUser) state[1], Conversions.intValue(state[2]), (String) state[3], (JoinPoint) state[4]);
        return null;
    }
}
