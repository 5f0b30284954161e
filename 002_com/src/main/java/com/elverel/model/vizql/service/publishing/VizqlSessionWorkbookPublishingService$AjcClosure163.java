/*
 * Around closure for withXmlbase on a PublishWorkbookParams.Builder. Proceeding invokes
 * withXmlbase_aroundBody162 with the saved service, builder, string value and join point.
 */
package com.elverel.model.vizql.service.publishing;

import com.elverel.domain.publishing.workbook.PublishWorkbookParams;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class VizqlSessionWorkbookPublishingService$AjcClosure163 extends AroundClosure {

    public VizqlSessionWorkbookPublishingService$AjcClosure163(Object[] v) {
        super(v);
    }
    
    public  Object run(Object[] _args) {
        Object[] state = super.state;        
        // Every argument is read from state, and the incoming _args array plays no part.
        return VizqlSessionWorkbookPublishingService.withXmlbase_aroundBody162((VizqlSessionWorkbookPublishingService)state[0], (PublishWorkbookParams.Builder)state[1], (String)state[2], (JoinPoint)state[3]);
    }
    
}
