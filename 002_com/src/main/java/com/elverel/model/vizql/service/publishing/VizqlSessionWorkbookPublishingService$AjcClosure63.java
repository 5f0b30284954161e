/*
 * Holds the arguments captured for a builder call so an around advice can resume it; run hands
 * them to build_aroundBody62 and returns its result.
 */
package com.elverel.model.vizql.service.publishing;

import com.elverel.domain.publishing.workbook.PublishWorkbookParams;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class VizqlSessionWorkbookPublishingService$AjcClosure63 extends AroundClosure {
    /**
     * The array passed to super becomes the state that getState returns in run.
     */
    public VizqlSessionWorkbookPublishingService$AjcClosure63(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
       Object[] state = getState();
       // Slots are read by position: 0 service, 1 builder, 2 join point; a value of another type
       // in a slot fails the cast with ClassCastException.
       return VizqlSessionWorkbookPublishingService.build_aroundBody62((VizqlSessionWorkbookPublishingService) state[0], (PublishWorkbookParams.Builder) state[1], (JoinPoint) state[2]);
    }
 }
