/*
 * Holds the arguments captured for a MessageHelper getString call so an around advice can resume
 * it; run forwards them to getString_aroundBody8.
 */
package com.elverel.model.vizql.service.publishing;

import com.elverel.model.vizql.util.Code;
import com.elverel.model.vizql.util.MessageHelper;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class VizqlSessionWorkbookPublishingService$AjcClosure9 extends AroundClosure {
    public VizqlSessionWorkbookPublishingService$AjcClosure9(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
       Object[] state = getState();
       // Slot order is service, helper, code, array, join point; the array in slot 3 goes on whole
       // as one argument.
       return VizqlSessionWorkbookPublishingService.getString_aroundBody8((VizqlSessionWorkbookPublishingService) state[0], (MessageHelper) state[1], (Code) state[2], (Object[]) state[3], (JoinPoint) state[4]);
    }
 }
