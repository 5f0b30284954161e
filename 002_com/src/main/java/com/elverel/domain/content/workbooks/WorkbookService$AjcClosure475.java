/*
 * Keeps a call's arguments in an AroundClosure and replays them through
 * setExtractCreationPendingAndUpdateSolr_aroundBody474 when run is invoked.
 */
package com.elverel.domain.content.workbooks;

import java.util.Map;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class WorkbookService$AjcClosure475 extends AroundClosure {
    public WorkbookService$AjcClosure475(Object[] _aroundClosureArray) {
        super(_aroundClosureArray);
    }

    public Object run(Object[] _aroundClosureArray) {
        Object[] state = this.state;
        // The service is taken from the array handed to run, while the int, Map, boolean and
        // JoinPoint are read from the stored state at slots one to four.
        WorkbookService.setExtractCreationPendingAndUpdateSolr_aroundBody474((WorkbookService) _aroundClosureArray[0], Conversions.intValue(state[1]), (Map) state[2], Conversions.booleanValue(state[3]), (JoinPoint) state[4]);
        return null;
    }
}
