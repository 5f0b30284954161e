/*
 * Lets the transaction advice proceed into the body of get, with the target from the advice and
 * the id unboxed from state slot one, returning the read bytes.
 */
package com.elverel.model.repository.service.impl;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class BlobStorageBasedRepositoryService$AjcClosure9 extends AroundClosure {
    public BlobStorageBasedRepositoryService$AjcClosure9(Object[] state) {
        super(state);
    }

    public Object run(Object[] args) throws Throwable {
        return BlobStorageBasedRepositoryService.get_aroundBody8((BlobStorageBasedRepositoryService) args[0], Conversions.longValue(this.state[1]));
    }
}
