/*
 * Resumes an around-advised check of whether a list of workbooks uses live data sources, boxing
 * the boolean result.
 */
package com.elverel.domain.content.workbooks;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class WorkbookService$AjcClosure319 extends AroundClosure {

    public WorkbookService$AjcClosure319(Object[] args) {
        super(args);
    }

    public Object run(Object[] arguments) {
        Object[] state = super.state;
        // The target comes from the run arguments; the workbook list and join point come from
        // state slots one and two.
        return Conversions.booleanObject(WorkbookService.workbooksUseLiveDatasources_aroundBody318((WorkbookService) arguments[0], (List) state[1], (JoinPoint) state[2]));
    }
}
