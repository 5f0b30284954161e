package com.elverel.model.repository.service.impl;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

/**
 * Run by the transaction advice for insertString. The service comes from args, and the data and
 * name come from state.
 */
public class BlobStorageBasedRepositoryService$AjcClosure3 extends AroundClosure {
    public BlobStorageBasedRepositoryService$AjcClosure3(Object[] state) {
        super(state);
    }

    public Object run(Object[] args) throws Throwable {
        Object[] closureState = this.state;
        return Conversions.longObject(BlobStorageBasedRepositoryService.insertString_aroundBody2((BlobStorageBasedRepositoryService) args[0], (String) closureState[1], (String) closureState[2]));
    }
}
