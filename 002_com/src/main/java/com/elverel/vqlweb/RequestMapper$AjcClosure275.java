/*
 * Lets around advice proceed into
 * RequestMapper.handleContainerStorageQuotaLimitExceededException_aroundBody274 using the mapper,
 * quota exception, request, response and join point held since construction.
 */
package com.elverel.vqlweb;

import com.elverel.domain.containerservice.exception.quota.ContainerStorageQuotaLimitExceededException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RequestMapper$AjcClosure275 extends AroundClosure {
    public RequestMapper$AjcClosure275(Object[] args) {
        super(args);
    }

    /**
     * Slot 1 must hold a ContainerStorageQuotaLimitExceededException; after the body runs the
     * closure yields null, and any throwable from the body propagates.
     */
    public Object run(Object[] args) throws Throwable {
        RequestMapper.handleContainerStorageQuotaLimitExceededException_aroundBody274((RequestMapper) this.state[0], (ContainerStorageQuotaLimitExceededException) this.state[1], (HttpServletRequest) this.state[2], (HttpServletResponse) this.state[3], (JoinPoint) this.state[4]);
        return null;
    }
}
