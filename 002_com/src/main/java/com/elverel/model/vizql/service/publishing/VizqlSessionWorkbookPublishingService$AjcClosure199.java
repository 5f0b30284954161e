/*
 * Lets around advice proceed into calculatePublishWorkbookParams, the widest call in this set,
 * with ten arguments plus the join point. The constructor hands the packed array to AroundClosure,
 * and run, which ignores its own parameter, reads that stored array, casts each slot back to its
 * declared type and returns the body's result unchanged.
 */
package com.elverel.model.vizql.service.publishing;

import com.elverel.domain.content.projects.IContainerParams;
import com.elverel.domain.content.publishing.Metrics;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.auth.EncryptedAttribute;
import com.elverel.utils.file.TemporaryFileScope;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class VizqlSessionWorkbookPublishingService$AjcClosure199 extends AroundClosure {
    public VizqlSessionWorkbookPublishingService$AjcClosure199(Object[] args) { super(args); }
    public Object run(Object[] args) {
        Object[] state = (Object[])this.state;
        // Slot 4 is cast to Integer rather than unboxed, so a null passes through to the body as
        // null; the other slots hold, in order, the session params, user, container params, two
        // strings, metrics, encrypted attribute and temporary file scope.
        return VizqlSessionWorkbookPublishingService.calculatePublishWorkbookParams_aroundBody198((VizqlSessionWorkbookPublishingService) state[0],
                                                                                                  (PublishSessionParams) state[1],
                                                                                                  (IAuthenticatedUser) state[2],
                                                                                                  (IContainerParams) state[3],
                                                                                                  (Integer) state[4], (String) state[5],
                                                                                                  (String) state[6], (Metrics) state[7],
                                                                                                  (EncryptedAttribute) state[8],
                                                                                                  (TemporaryFileScope) state[9],
                                                                                                  (JoinPoint) state[10]);
    }
}
