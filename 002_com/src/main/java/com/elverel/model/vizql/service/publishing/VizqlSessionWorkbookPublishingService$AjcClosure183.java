/*
 * Lets advice around withFileToDelete proceed by passing the stored service,
 * PublishWorkbookParams.Builder, File and join point to withFileToDelete_aroundBody182, then
 * returns its result.
 */
package com.elverel.model.vizql.service.publishing;

import com.elverel.domain.publishing.workbook.PublishWorkbookParams;

import java.io.File;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class VizqlSessionWorkbookPublishingService$AjcClosure183 extends AroundClosure {

    public VizqlSessionWorkbookPublishingService$AjcClosure183(Object[] v) {
        super(v);
    }
    
    public  Object run(Object[] _args) {
        Object[] state = super.state;        
        // Unlike the void addFileToDelete closure, this call yields a value that run returns
        // directly.
        return VizqlSessionWorkbookPublishingService.withFileToDelete_aroundBody182((VizqlSessionWorkbookPublishingService)state[0], (PublishWorkbookParams.Builder)state[1], (File)state[2], (JoinPoint)state[3]);
    }
    
}
