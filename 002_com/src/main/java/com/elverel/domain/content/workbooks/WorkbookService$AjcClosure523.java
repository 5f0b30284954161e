/*
 * Stores one call's arguments and replays them through
 * setExtractCreationPendingAndUpdateSolr_aroundBody522 on WorkbookService when run is invoked.
 */
package com.elverel.domain.content.workbooks;

import java.util.Map;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class WorkbookService$AjcClosure523 extends AroundClosure {
    public WorkbookService$AjcClosure523(Object[] _aroundClosureArray) {
        super(_aroundClosureArray);
    }

    public Object run(Object[] _aroundClosureArray) {
        Object[] state = this.state;
        // All six values come from the stored state; the Map is passed on unchecked, and the int
        // and boolean are unboxed through Conversions.
        WorkbookService.setExtractCreationPendingAndUpdateSolr_aroundBody522((WorkbookService) state[0], (WorkbookService) state[1], Conversions.intValue(state[2]), (Map) state[3], Conversions.booleanValue(state[4]), (JoinPoint) state[5]);
        return null;
    }
}
