/*
 * Captures a setDisplayTabs call for AspectJ around advice; run rebuilds the typed argument list
 * from the state array and calls setDisplayTabs_aroundBody264.
 */
package com.elverel.domain.content.workbooks;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class WorkbookService$AjcClosure265 extends AroundClosure {
    public WorkbookService$AjcClosure265(Object[] args) {
        super(args);
    }
    public Object run(Object[] args) {
        Object[] state = this.state;
        // Slots 0 and 1 both hold the service and slot 4 is unboxed to a primitive boolean; the
        // body returns nothing, so run returns null.
        WorkbookService.setDisplayTabs_aroundBody264(((WorkbookService) state[0]), ((WorkbookService) state[1]), ((IAuthenticatedUser) state[2]), (Integer) state[3], Conversions.booleanValue(state[4]), (JoinPoint) state[5]);
        return null;
    }
}
