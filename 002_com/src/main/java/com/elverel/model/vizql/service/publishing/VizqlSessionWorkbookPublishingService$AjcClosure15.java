/*
 * Closure for an around-advised getId on an IWorkbook. Proceeding calls getId_aroundBody14 with
 * the stored service, workbook and join point.
 */
package com.elverel.model.vizql.service.publishing;

import com.elverel.domain.content.workbooks.IWorkbook;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class VizqlSessionWorkbookPublishingService$AjcClosure15 extends AroundClosure {

    public VizqlSessionWorkbookPublishingService$AjcClosure15(Object[] v) {
        super(v);
    }
    
    public  Object run(Object[] _args) {
        Object[] state = super.state;        
        // The body returns a primitive int, so Conversions.intObject boxes it to fit run's Object
        // return type.
        return Conversions.intObject(VizqlSessionWorkbookPublishingService.getId_aroundBody14((VizqlSessionWorkbookPublishingService)state[0], (IWorkbook)state[1], (JoinPoint)state[2]));
    }
    
}
