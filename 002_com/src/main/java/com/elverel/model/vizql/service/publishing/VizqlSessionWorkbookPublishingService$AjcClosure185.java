/*
 * Closure for an advised getValue call on FileSaveFlags. run forwards the stored service, flags
 * and join point to getValue_aroundBody184.
 */
package com.elverel.model.vizql.service.publishing;

import com.elverel.nativeapi.util.FileSaveFlags;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class VizqlSessionWorkbookPublishingService$AjcClosure185 extends AroundClosure {

    public VizqlSessionWorkbookPublishingService$AjcClosure185(Object[] v) {
        super(v);
    }
    
    public  Object run(Object[] _args) {
        Object[] state = super.state;        
        // The body yields a primitive int, which Conversions.intObject boxes so that run can
        // return it as an Object.
        return Conversions.intObject(VizqlSessionWorkbookPublishingService.getValue_aroundBody184((VizqlSessionWorkbookPublishingService)state[0], (FileSaveFlags)state[1], (JoinPoint)state[2]));
    }
    
}
