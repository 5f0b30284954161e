/*
 * Resumes an advised withHost call. The saved service, builder and host string go to
 * withHost_aroundBody164 with the join point, and its result is returned as is.
 */
package com.elverel.model.vizql.service.publishing;

import com.elverel.domain.publishing.workbook.PublishWorkbookParams;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class VizqlSessionWorkbookPublishingService$AjcClosure165 extends AroundClosure {

    public VizqlSessionWorkbookPublishingService$AjcClosure165(Object[] v) {
        super(v);
    }
    
    public  Object run(Object[] _args) {
        Object[] state = super.state;        
        // The four casts depend on the slot order used to build the constructor's array.
        return VizqlSessionWorkbookPublishingService.withHost_aroundBody164((VizqlSessionWorkbookPublishingService)state[0], (PublishWorkbookParams.Builder)state[1], (String)state[2], (JoinPoint)state[3]);
    }
    
}
