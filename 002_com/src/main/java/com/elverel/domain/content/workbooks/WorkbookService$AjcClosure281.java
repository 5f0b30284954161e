/*
 * Resumes the five-string, two-flag updateWorkbook call for AspectJ around advice via
 * updateWorkbook_aroundBody280.
 */
package com.elverel.domain.content.workbooks;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class WorkbookService$AjcClosure281 extends AroundClosure {
    public WorkbookService$AjcClosure281(Object[] args) {
        super(args);
    }
    public Object run(Object[] args) {
        Object[] state = this.state;
        // All values, including the service in slot 0, come from stored state, with slots 7 and 8
        // unboxed to boolean; the void body makes run return null.
        WorkbookService.updateWorkbook_aroundBody280(((WorkbookService) state[0]), ((IAuthenticatedUser) state[1]), (String) state[2], (String) state[3], (String) state[4], (String) state[5], (String) state[6], Conversions.booleanValue(state[7]), Conversions.booleanValue(state[8]), (JoinPoint) state[9]);
        return null;
    }
}
