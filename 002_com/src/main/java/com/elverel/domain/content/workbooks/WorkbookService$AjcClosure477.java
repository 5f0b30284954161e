/*
 * Stores the arguments of one call and, on run, passes them to
 * setExtractCreationPendingAndUpdateSolr_aroundBody476 on WorkbookService.
 */
package com.elverel.domain.content.workbooks;

import java.util.Map;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class WorkbookService$AjcClosure477 extends AroundClosure {
    public WorkbookService$AjcClosure477(Object[] _aroundClosureArray) {
        super(_aroundClosureArray);
    }

    public Object run(Object[] _aroundClosureArray) {
        Object[] state = this.state;
        // All five values come from the stored state; slot two goes on as a raw Map, so its key
        // and value types are not checked here.
        WorkbookService.setExtractCreationPendingAndUpdateSolr_aroundBody476((WorkbookService) state[0], Conversions.intValue(state[1]), (Map) state[2], Conversions.booleanValue(state[3]), (JoinPoint) state[4]);
        return null;
    }
}
