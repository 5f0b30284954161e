/*
 * Holds the arguments captured for a close call on a TemporaryFileScope so an around advice can
 * resume it; run invokes close_aroundBody76 and returns null.
 */
package com.elverel.model.vizql.service.publishing;

import com.elverel.utils.file.TemporaryFileScope;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class VizqlSessionWorkbookPublishingService$AjcClosure77 extends AroundClosure {
    public VizqlSessionWorkbookPublishingService$AjcClosure77(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
       Object[] state = getState();
       // Slot order is service, scope, join point; the call's result is not used and run always
       // ends by returning null.
       VizqlSessionWorkbookPublishingService.close_aroundBody76((VizqlSessionWorkbookPublishingService) state[0], (TemporaryFileScope) state[1], (JoinPoint) state[2]);
       return null;
    }
 }
