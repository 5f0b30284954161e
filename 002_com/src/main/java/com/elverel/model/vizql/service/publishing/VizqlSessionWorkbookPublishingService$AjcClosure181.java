/*
 * Around closure for addFileToDelete on a TemporaryFileScope. Proceeding forwards the saved
 * service, scope, File and join point to addFileToDelete_aroundBody180.
 */
package com.elverel.model.vizql.service.publishing;

import com.elverel.utils.file.TemporaryFileScope;

import java.io.File;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class VizqlSessionWorkbookPublishingService$AjcClosure181 extends AroundClosure {

    public VizqlSessionWorkbookPublishingService$AjcClosure181(Object[] v) {
        super(v);
    }
    
    public  Object run(Object[] _args) {
        Object[] state = super.state;        
        VizqlSessionWorkbookPublishingService.addFileToDelete_aroundBody180((VizqlSessionWorkbookPublishingService)state[0], (TemporaryFileScope)state[1], (File)state[2], (JoinPoint)state[3]);
        // The body is void, so null is the value given back to the advice.
        return null;
    }
    
}
