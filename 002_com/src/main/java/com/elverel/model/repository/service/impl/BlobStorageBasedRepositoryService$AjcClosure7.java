/*
 * Lets the transaction advice proceed into the step that wraps insertFile in the instrumentation
 * advice. The transaction is therefore opened outside and instrumentation runs inside it; the
 * returned id is boxed.
 */
package com.elverel.model.repository.service.impl;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class BlobStorageBasedRepositoryService$AjcClosure7 extends AroundClosure {
    public BlobStorageBasedRepositoryService$AjcClosure7(Object[] state) {
        super(state);
    }

    public Object run(Object[] args) {
        Object[] closureState = this.state;
        return Conversions.longObject(BlobStorageBasedRepositoryService.insertFile_aroundBody6((BlobStorageBasedRepositoryService) args[0], (String) closureState[1], (String) closureState[2], (JoinPoint) closureState[3]));
    }
}
