/*
 * Holds the arguments captured for the getUpdatedAt call on a workbook so an around advice can
 * resume it; run forwards them to getUpdatedAt_aroundBody66.
 */
package com.elverel.model.vizql.service.publishing;

import com.elverel.domain.content.workbooks.IWorkbook;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class VizqlSessionWorkbookPublishingService$AjcClosure67 extends AroundClosure {
    public VizqlSessionWorkbookPublishingService$AjcClosure67(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
       Object[] state = getState();
       // Slot order is service, workbook, join point; the args parameter of run is not read.
       return VizqlSessionWorkbookPublishingService.getUpdatedAt_aroundBody66((VizqlSessionWorkbookPublishingService) state[0], (IWorkbook) state[1], (JoinPoint) state[2]);
    }
 }
