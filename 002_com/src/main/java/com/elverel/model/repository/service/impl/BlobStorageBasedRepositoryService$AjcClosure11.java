/*
 * Lets the transaction advice proceed into the body of getFile: the advice supplies the target
 * instance, while the path and the boxed id come from the captured state.
 */
package com.elverel.model.repository.service.impl;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class BlobStorageBasedRepositoryService$AjcClosure11 extends AroundClosure {
    public BlobStorageBasedRepositoryService$AjcClosure11(Object[] state) {
        super(state);
    }

    public Object run(Object[] args) throws Throwable {
        Object[] closureState = this.state;
        BlobStorageBasedRepositoryService.getFile_aroundBody10((BlobStorageBasedRepositoryService) args[0], (String) closureState[1], Conversions.longValue(closureState[2]));
        // getFile returns void, so null is the result handed back to the advice.
        return null;
    }
}
