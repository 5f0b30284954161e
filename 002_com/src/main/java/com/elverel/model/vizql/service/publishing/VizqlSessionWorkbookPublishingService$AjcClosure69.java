/*
 * Holds the arguments captured for the getContentVersion call on a workbook so an around advice
 * can resume it; run forwards them to getContentVersion_aroundBody68.
 */
package com.elverel.model.vizql.service.publishing;

import com.elverel.domain.content.workbooks.IWorkbook;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class VizqlSessionWorkbookPublishingService$AjcClosure69 extends AroundClosure {
    public VizqlSessionWorkbookPublishingService$AjcClosure69(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
       Object[] state = getState();
       // Slot order is service, workbook, join point; the result comes back as a plain Object.
       return VizqlSessionWorkbookPublishingService.getContentVersion_aroundBody68((VizqlSessionWorkbookPublishingService) state[0], (IWorkbook) state[1], (JoinPoint) state[2]);
    }
 }
