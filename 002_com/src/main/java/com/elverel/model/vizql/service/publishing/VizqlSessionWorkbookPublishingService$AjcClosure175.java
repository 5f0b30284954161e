/*
 * Lets around advice proceed to computeViewParams on a WorkbookSessionRenderingService. The stored
 * session pointer, Integer and two flags are replayed into computeViewParams_aroundBody174 with
 * the service instance and join point.
 */
package com.elverel.model.vizql.service.publishing;

import com.elverel.model.workgroup.service.WorkbookSessionRenderingService;
import com.elverel.nativeapi.dll.VQLSessionPtr;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class VizqlSessionWorkbookPublishingService$AjcClosure175 extends AroundClosure {

    public VizqlSessionWorkbookPublishingService$AjcClosure175(Object[] v) {
        super(v);
    }
    
    public  Object run(Object[] _args) {
        Object[] state = super.state;        
        // Slot 3 stays a boxed Integer, while Conversions.booleanValue unwraps slots 4 and 5 to
        // primitive booleans; slot 6 is the join point.
        return VizqlSessionWorkbookPublishingService.computeViewParams_aroundBody174((VizqlSessionWorkbookPublishingService)state[0], (WorkbookSessionRenderingService)state[1], (VQLSessionPtr)state[2], (Integer)state[3], Conversions.booleanValue(state[4]), Conversions.booleanValue(state[5]), (JoinPoint)state[6]);
    }
    
}
