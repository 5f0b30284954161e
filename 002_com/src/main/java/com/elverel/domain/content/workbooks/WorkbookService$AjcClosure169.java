/*
 * Lets AspectJ around advice proceed into a getWorkbook body that takes an int and a String but no
 * user.
 */
package com.elverel.domain.content.workbooks;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class WorkbookService$AjcClosure169 extends AroundClosure {
    public WorkbookService$AjcClosure169(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // The service is read from the run arguments; state slot 1 is unboxed to int, and slot 2
        // is cast to String.
        return WorkbookService.getWorkbook_aroundBody168((WorkbookService) args[0], Conversions.intValue(state[1]), (String) state[2], (JoinPoint) state[3]);
    }
}
