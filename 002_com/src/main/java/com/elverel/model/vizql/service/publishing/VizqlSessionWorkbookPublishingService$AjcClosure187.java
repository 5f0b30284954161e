/*
 * Closure for an advised getValue call on FileSaveFlags that targets getValue_aroundBody186, a
 * different body method from the closure bound to getValue_aroundBody184.
 */
package com.elverel.model.vizql.service.publishing;

import com.elverel.nativeapi.util.FileSaveFlags;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class VizqlSessionWorkbookPublishingService$AjcClosure187 extends AroundClosure {

    public VizqlSessionWorkbookPublishingService$AjcClosure187(Object[] v) {
        super(v);
    }
    
    public  Object run(Object[] _args) {
        Object[] state = super.state;        
        // As with the other closures that return an int, the result is boxed with
        // Conversions.intObject.
        return Conversions.intObject(VizqlSessionWorkbookPublishingService.getValue_aroundBody186((VizqlSessionWorkbookPublishingService)state[0], (FileSaveFlags)state[1], (JoinPoint)state[2]));
    }
    
}
