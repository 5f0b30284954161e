/*
 * Closure for the advised withViewParamsList builder call. Proceeding sends the stored service,
 * PublishWorkbookParams.Builder, raw List and join point to withViewParamsList_aroundBody176.
 */
package com.elverel.model.vizql.service.publishing;

import com.elverel.domain.publishing.workbook.PublishWorkbookParams;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class VizqlSessionWorkbookPublishingService$AjcClosure177 extends AroundClosure {

    public VizqlSessionWorkbookPublishingService$AjcClosure177(Object[] v) {
        super(v);
    }
    
    public  Object run(Object[] _args) {
        Object[] state = super.state;        
        // The List is cast without a type argument, so element types are not checked here.
        return VizqlSessionWorkbookPublishingService.withViewParamsList_aroundBody176((VizqlSessionWorkbookPublishingService)state[0], (PublishWorkbookParams.Builder)state[1], (List)state[2], (JoinPoint)state[3]);
    }
    
}
