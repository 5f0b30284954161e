/*
 * Closure for the advised withTwbPath builder call. Proceeding passes the saved service,
 * PublishWorkbookParams.Builder, String and join point to withTwbPath_aroundBody190 and returns
 * its result.
 */
package com.elverel.model.vizql.service.publishing;

import com.elverel.domain.publishing.workbook.PublishWorkbookParams;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class VizqlSessionWorkbookPublishingService$AjcClosure191 extends AroundClosure {

    public VizqlSessionWorkbookPublishingService$AjcClosure191(Object[] v) {
        super(v);
    }
    
    public  Object run(Object[] _args) {
        Object[] state = super.state;        
        // The state array is read through super.state, which the constructor filled by calling
        // super(v).
        return VizqlSessionWorkbookPublishingService.withTwbPath_aroundBody190((VizqlSessionWorkbookPublishingService)state[0], (PublishWorkbookParams.Builder)state[1], (String)state[2], (JoinPoint)state[3]);
    }
    
}
