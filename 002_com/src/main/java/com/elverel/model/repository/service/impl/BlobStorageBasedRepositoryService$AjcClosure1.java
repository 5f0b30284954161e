package com.elverel.model.repository.service.impl;

import java.io.InputStream;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

/**
 * Run by the transaction advice for insert. The service comes from args, and the stream and name
 * come from state.
 */
public class BlobStorageBasedRepositoryService$AjcClosure1 extends AroundClosure {
    public BlobStorageBasedRepositoryService$AjcClosure1(Object[] state) {
        super(state);
    }

    public Object run(Object[] args) throws Throwable {
        Object[] closureState = this.state;
        return Conversions.longObject(BlobStorageBasedRepositoryService.insert_aroundBody0((BlobStorageBasedRepositoryService) args[0], (InputStream) closureState[1], (String) closureState[2]));
    }
}
