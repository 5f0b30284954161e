/*
 * Holds a call's arguments so an around advice can resume
 * setExtractCreationPendingAndUpdateSolr_aroundBody520 on WorkbookService through run.
 */
package com.elverel.domain.content.workbooks;

import java.util.Map;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class WorkbookService$AjcClosure521 extends AroundClosure {
    public WorkbookService$AjcClosure521(Object[] _aroundClosureArray) {
        super(_aroundClosureArray);
    }

    public Object run(Object[] _aroundClosureArray) {
        Object[] state = this.state;
        // Six slots in a fixed order: two WorkbookService values, an int, a raw Map, a boolean,
        // and the JoinPoint at index five; run returns null afterwards.
        WorkbookService.setExtractCreationPendingAndUpdateSolr_aroundBody520((WorkbookService) state[0], (WorkbookService) state[1], Conversions.intValue(state[2]), (Map) state[3], Conversions.booleanValue(state[4]), (JoinPoint) state[5]);
        return null;
    }
}
