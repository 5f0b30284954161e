/*
 * Lets the instrumentation advice proceed into the plain insertFile body. The instance, path, name
 * and join point all come from the captured state array, and the resulting repository id is boxed
 * for the advice.
 */
package com.elverel.model.repository.service.impl;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class BlobStorageBasedRepositoryService$AjcClosure5 extends AroundClosure {
    public BlobStorageBasedRepositoryService$AjcClosure5(Object[] state) {
        super(state);
    }

    public Object run(Object[] args) throws Throwable {
        Object[] closureState = this.state;
        return Conversions.longObject(BlobStorageBasedRepositoryService.insertFile_aroundBody4((BlobStorageBasedRepositoryService) closureState[0], (String) closureState[1], (String) closureState[2], (JoinPoint) closureState[3]));
    }
}
