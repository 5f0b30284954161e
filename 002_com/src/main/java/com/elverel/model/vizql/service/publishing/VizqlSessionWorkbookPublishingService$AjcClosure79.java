/*
 * Holds the arguments captured for another close call on a TemporaryFileScope, this one bound to
 * close_aroundBody78; run invokes it with them and returns null.
 */
package com.elverel.model.vizql.service.publishing;

import com.elverel.utils.file.TemporaryFileScope;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class VizqlSessionWorkbookPublishingService$AjcClosure79 extends AroundClosure {
    public VizqlSessionWorkbookPublishingService$AjcClosure79(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
       Object[] state = getState();
       // Slot order is service, scope, join point, the same layout as the closure for
       // close_aroundBody76.
       VizqlSessionWorkbookPublishingService.close_aroundBody78((VizqlSessionWorkbookPublishingService) state[0], (TemporaryFileScope) state[1], (JoinPoint) state[2]);
       return null;
    }
 }
