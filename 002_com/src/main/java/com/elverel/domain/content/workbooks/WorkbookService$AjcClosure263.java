/*
 * Holds the arguments of a moveWorkbook call so AspectJ around advice can resume it through run,
 * which casts each state slot back to its type and calls moveWorkbook_aroundBody262.
 */
package com.elverel.domain.content.workbooks;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class WorkbookService$AjcClosure263 extends AroundClosure {
    public WorkbookService$AjcClosure263(Object[] args) {
        super(args);
    }
    public Object run(Object[] args) {
        Object[] state = this.state;
        // Slots 0 and 1 both hold the service, slot 3 is unboxed to int and slot 4 stays a boxed
        // Integer; the body is void, so run returns null.
        WorkbookService.moveWorkbook_aroundBody262(((WorkbookService) state[0]), ((WorkbookService) state[1]), ((IAuthenticatedUser) state[2]), Conversions.intValue(state[3]), (Integer) state[4], (String) state[5], (JoinPoint) state[6]);
        return null;
    }
}
