/*
 * Resumes an intercepted getEmbeddedAndAssetKey call on an IWorkbook: the constructor passes the
 * packed arguments to AroundClosure, and run reads them back from that state, casts them by
 * position and returns the body's result.
 */
package com.elverel.model.vizql.service.publishing;

import com.elverel.domain.content.workbooks.IWorkbook;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class VizqlSessionWorkbookPublishingService$AjcClosure53 extends AroundClosure {
    public VizqlSessionWorkbookPublishingService$AjcClosure53(Object[] args) { super(args); }
    public Object run(Object[] args) {
        Object[] state = (Object[])this.state;
        return VizqlSessionWorkbookPublishingService.getEmbeddedAndAssetKey_aroundBody52((VizqlSessionWorkbookPublishingService) state[0],
                                                                                          (IWorkbook) state[1],
                                                                                          (JoinPoint) state[2]);
    }
}
