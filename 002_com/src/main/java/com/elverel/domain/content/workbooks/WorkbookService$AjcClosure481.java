/*
 * Wraps the argument array for one call to setExtractCreationPendingAndUpdateSolr_aroundBody480
 * and makes that call when an around advice invokes run.
 */
package com.elverel.domain.content.workbooks;

import java.util.Map;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class WorkbookService$AjcClosure481 extends AroundClosure {
    public WorkbookService$AjcClosure481(Object[] _aroundClosureArray) {
        super(_aroundClosureArray);
    }

    public Object run(Object[] _aroundClosureArray) {
        Object[] state = this.state;
        // Six slots are read here: two WorkbookService values, an int, a Map, a boolean, and the
        // JoinPoint at index five; they must stay in this order.
        WorkbookService.setExtractCreationPendingAndUpdateSolr_aroundBody480((WorkbookService) state[0], (WorkbookService) state[1], Conversions.intValue(state[2]), (Map) state[3], Conversions.booleanValue(state[4]), (JoinPoint) state[5]);
        return null;
    }
}
