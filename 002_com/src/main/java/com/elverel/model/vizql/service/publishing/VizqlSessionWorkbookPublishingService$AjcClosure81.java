/*
 * Holds the arguments captured for the publishSessionInternal call so an around advice can resume
 * it; run forwards them to publishSessionInternal_aroundBody80.
 */
package com.elverel.model.vizql.service.publishing;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class VizqlSessionWorkbookPublishingService$AjcClosure81 extends AroundClosure {
    public VizqlSessionWorkbookPublishingService$AjcClosure81(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
       Object[] state = getState();
       // PublishSessionParams resolves without an import because it sits in this package.
       return VizqlSessionWorkbookPublishingService.publishSessionInternal_aroundBody80((VizqlSessionWorkbookPublishingService) state[0], (PublishSessionParams) state[1], (JoinPoint) state[2]);
    }
 }
