/*
 * Replays the advised live-data-source check for a workbook list and wraps the primitive boolean
 * answer as an object.
 */
package com.elverel.domain.content.workbooks;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class WorkbookService$AjcClosure321 extends AroundClosure {

    public WorkbookService$AjcClosure321(Object[] args) {
        super(args);
    }

    public Object run(Object[] arguments) {
        Object[] state = super.state;
        // This variant reads the service target from state slot zero instead of from the run
        // arguments.
        return Conversions.booleanObject(WorkbookService.workbooksUseLiveDatasources_aroundBody320((WorkbookService) state[0], (List) state[1], (JoinPoint) state[2]));
    }
}
