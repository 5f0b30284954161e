/*
 * Holds the arguments captured for the HandleWorkbookSaved call so an around advice can resume it;
 * run calls HandleWorkbookSaved_aroundBody72 and returns null.
 */
package com.elverel.model.vizql.service.publishing;

import com.elverel.nativeapi.dll.VQLSessionPtr;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class VizqlSessionWorkbookPublishingService$AjcClosure73 extends AroundClosure {
    public VizqlSessionWorkbookPublishingService$AjcClosure73(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
       Object[] state = getState();
       // Slot 4 holds the long as an object; Conversions.longValue turns it back into a primitive
       // long before the call.
       VizqlSessionWorkbookPublishingService.HandleWorkbookSaved_aroundBody72((VizqlSessionWorkbookPublishingService) state[0], (VQLSessionPtr) state[1], (String) state[2], (String) state[3], Conversions.longValue(state[4]), (JoinPoint) state[5]);
       // The call's result is not used, so run gives back null.
       return null;
    }
 }
