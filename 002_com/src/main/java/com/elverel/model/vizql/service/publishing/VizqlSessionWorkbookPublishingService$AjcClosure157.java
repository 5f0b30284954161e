/*
 * Lets advice around withContainerParams proceed. The saved service, builder and IContainerParams
 * reach withContainerParams_aroundBody156 together with the join point, and its return value is
 * handed back.
 */
package com.elverel.model.vizql.service.publishing;

import com.elverel.domain.content.projects.IContainerParams;
import com.elverel.domain.publishing.workbook.PublishWorkbookParams;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class VizqlSessionWorkbookPublishingService$AjcClosure157 extends AroundClosure {

    public VizqlSessionWorkbookPublishingService$AjcClosure157(Object[] v) {
        super(v);
    }
    
    public  Object run(Object[] _args) {
        Object[] state = super.state;        
        // A null in slot 2 passes through the cast unchanged, so null handling is left to the
        // body.
        return VizqlSessionWorkbookPublishingService.withContainerParams_aroundBody156((VizqlSessionWorkbookPublishingService)state[0], (PublishWorkbookParams.Builder)state[1], (IContainerParams)state[2], (JoinPoint)state[3]);
    }
    
}
