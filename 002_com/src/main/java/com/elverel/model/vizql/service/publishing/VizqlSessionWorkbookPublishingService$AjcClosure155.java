/*
 * Around closure for the builder call withWorkbookName. run passes the stored service,
 * PublishWorkbookParams.Builder, name string and join point to withWorkbookName_aroundBody154 and
 * returns its result.
 */
package com.elverel.model.vizql.service.publishing;

import com.elverel.domain.publishing.workbook.PublishWorkbookParams;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class VizqlSessionWorkbookPublishingService$AjcClosure155 extends AroundClosure {

    public VizqlSessionWorkbookPublishingService$AjcClosure155(Object[] v) {
        super(v);
    }
    
    public  Object run(Object[] _args) {
        Object[] state = super.state;        
        // _args is unused, and all inputs come from the state array saved by super(v).
        return VizqlSessionWorkbookPublishingService.withWorkbookName_aroundBody154((VizqlSessionWorkbookPublishingService)state[0], (PublishWorkbookParams.Builder)state[1], (String)state[2], (JoinPoint)state[3]);
    }
    
}
