/*
 * Around closure for SaveWorkbookFile, called with a VQLSessionPtr, a String and an int.
 * Proceeding replays the call through SaveWorkbookFile_aroundBody188.
 */
package com.elverel.model.vizql.service.publishing;

import com.elverel.nativeapi.dll.VQLSessionPtr;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class VizqlSessionWorkbookPublishingService$AjcClosure189 extends AroundClosure {

    public VizqlSessionWorkbookPublishingService$AjcClosure189(Object[] v) {
        super(v);
    }
    
    public  Object run(Object[] _args) {
        Object[] state = super.state;        
        // Slot 3 holds the int boxed and is unwrapped with Conversions.intValue; the body is void,
        // so run returns null.
        VizqlSessionWorkbookPublishingService.SaveWorkbookFile_aroundBody188((VizqlSessionWorkbookPublishingService)state[0], (VQLSessionPtr)state[1], (String)state[2], Conversions.intValue(state[3]), (JoinPoint)state[4]);
        return null;
    }
    
}
