/*
 * Lets AspectJ around advice proceed into a getWorkbook body that takes two int arguments, using
 * six captured state slots.
 */
package com.elverel.domain.content.workbooks;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class WorkbookService$AjcClosure159 extends AroundClosure {
    public WorkbookService$AjcClosure159(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // Slots 0 and 1 both hold a service, slot 2 the user, and slots 3 and 4 two boxed values
        // turned into ints; slot 5 is the join point.
        return WorkbookService.getWorkbook_aroundBody158((WorkbookService) state[0], (WorkbookService) state[1], (IAuthenticatedUser) state[2], Conversions.intValue(state[3]), Conversions.intValue(state[4]), (JoinPoint) state[5]);
    }
}
