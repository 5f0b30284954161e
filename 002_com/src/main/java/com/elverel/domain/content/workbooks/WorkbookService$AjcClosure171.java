/*
 * Lets AspectJ around advice proceed into a getWorkbook body taking an int and a String, both read
 * from state.
 */
package com.elverel.domain.content.workbooks;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class WorkbookService$AjcClosure171 extends AroundClosure {
    public WorkbookService$AjcClosure171(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // Order is service, boxed value unboxed to int, String, then join point; no user is
        // passed.
        return WorkbookService.getWorkbook_aroundBody170((WorkbookService) state[0], Conversions.intValue(state[1]), (String) state[2], (JoinPoint) state[3]);
    }
}
