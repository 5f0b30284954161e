/*
 * Lets AspectJ around advice proceed into the getWorkbook body that looks a workbook up by a
 * String.
 */
package com.elverel.domain.content.workbooks;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WorkbookService$AjcClosure165 extends AroundClosure {
    public WorkbookService$AjcClosure165(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // The service is read from the run arguments; user, String and join point come from state
        // slots 1 to 3.
        return WorkbookService.getWorkbook_aroundBody164((WorkbookService) args[0], (IAuthenticatedUser) state[1], (String) state[2], (JoinPoint) state[3]);
    }
}
