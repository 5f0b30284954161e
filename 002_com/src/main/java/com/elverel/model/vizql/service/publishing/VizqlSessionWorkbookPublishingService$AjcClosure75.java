/*
 * Holds the arguments captured for the createViewObject call so an around advice can resume it;
 * run forwards them to createViewObject_aroundBody74 and returns its result.
 */
package com.elverel.model.vizql.service.publishing;

import com.elverel.domain.content.workbooks.IWorkbook;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class VizqlSessionWorkbookPublishingService$AjcClosure75 extends AroundClosure {
    public VizqlSessionWorkbookPublishingService$AjcClosure75(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
       Object[] state = getState();
       // Slots 0 and 1 both hold the service type; slot 2 is the user, 3 the workbook and 4 the
       // join point.
       return VizqlSessionWorkbookPublishingService.createViewObject_aroundBody74((VizqlSessionWorkbookPublishingService) state[0], (VizqlSessionWorkbookPublishingService) state[1], (IAuthenticatedUser) state[2], (IWorkbook) state[3], (JoinPoint) state[4]);
    }
 }
