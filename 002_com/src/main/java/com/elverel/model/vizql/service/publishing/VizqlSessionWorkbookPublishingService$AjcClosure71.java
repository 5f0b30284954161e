/*
 * Holds the arguments captured for the getTwbPath call on PublishWorkbookParams so an around
 * advice can resume it; run forwards them to getTwbPath_aroundBody70.
 */
package com.elverel.model.vizql.service.publishing;

import com.elverel.domain.publishing.workbook.PublishWorkbookParams;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class VizqlSessionWorkbookPublishingService$AjcClosure71 extends AroundClosure {
    public VizqlSessionWorkbookPublishingService$AjcClosure71(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
       Object[] state = getState();
       // Slot order is service, params, join point; the result is returned as an Object.
       return VizqlSessionWorkbookPublishingService.getTwbPath_aroundBody70((VizqlSessionWorkbookPublishingService) state[0], (PublishWorkbookParams) state[1], (JoinPoint) state[2]);
    }
 }
