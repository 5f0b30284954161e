/*
 * Holds the arguments captured for a MessageHelper getString call so an around advice can resume
 * it; run forwards them to getString_aroundBody86.
 */
package com.elverel.model.vizql.service.publishing;

import com.elverel.model.vizql.util.Code;
import com.elverel.model.vizql.util.MessageHelper;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class VizqlSessionWorkbookPublishingService$AjcClosure87 extends AroundClosure {
    public VizqlSessionWorkbookPublishingService$AjcClosure87(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
       Object[] state = getState();
       // Slot 3 is cast to Object[] as one argument, so the array is passed on as a single value
       // and not spread into separate arguments.
       return VizqlSessionWorkbookPublishingService.getString_aroundBody86((VizqlSessionWorkbookPublishingService) state[0], (MessageHelper) state[1], (Code) state[2], (Object[]) state[3], (JoinPoint) state[4]);
    }
 }
