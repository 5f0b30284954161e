/*
 * Lets an around advice resume replaceDataIdWithReducedDataId_aroundBody494 on WorkbookService by
 * unpacking the stored arguments in run.
 */
package com.elverel.domain.content.workbooks;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WorkbookService$AjcClosure495 extends AroundClosure {
    public WorkbookService$AjcClosure495(Object[] _aroundClosureArray) {
        super(_aroundClosureArray);
    }

    public Object run(Object[] _aroundClosureArray) {
        Object[] state = this.state;
        // Slot two is cast to Integer rather than unboxed, so a null there reaches the body as
        // null.
        WorkbookService.replaceDataIdWithReducedDataId_aroundBody494((WorkbookService) state[0], (WorkbookService) state[1], (Integer) state[2], (JoinPoint) state[3]);
        return null;
    }
}
