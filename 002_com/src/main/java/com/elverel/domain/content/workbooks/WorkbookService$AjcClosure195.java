/*
 * Lets AspectJ around advice proceed into the findByNameAndProjectId body, replaying all values
 * from state.
 */
package com.elverel.domain.content.workbooks;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class WorkbookService$AjcClosure195 extends AroundClosure {
    public WorkbookService$AjcClosure195(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // State order is service, String, Integer, int, then join point. Only slot 3 is unboxed,
        // so a null there cannot pass through as it can in slot 2.
        return WorkbookService.findByNameAndProjectId_aroundBody194((WorkbookService) state[0], (String) state[1], (Integer) state[2], Conversions.intValue(state[3]), (JoinPoint) state[4]);
    }
}
