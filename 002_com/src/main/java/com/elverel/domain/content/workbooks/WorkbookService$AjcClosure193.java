/*
 * Lets AspectJ around advice proceed into the findByNameAndProjectId body with a name and two
 * numeric values.
 */
package com.elverel.domain.content.workbooks;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class WorkbookService$AjcClosure193 extends AroundClosure {
    public WorkbookService$AjcClosure193(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // The service comes from the run arguments. Slot 2 stays a nullable Integer, while slot 3
        // is unboxed to a plain int.
        return WorkbookService.findByNameAndProjectId_aroundBody192((WorkbookService) args[0], (String) state[1], (Integer) state[2], Conversions.intValue(state[3]), (JoinPoint) state[4]);
    }
}
