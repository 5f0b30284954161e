/*
 * Replays a captured call to RequestMapper.handleNoLicenseException_aroundBody220 as an AspectJ
 * AroundClosure and hands back that handler's return value.
 */
package com.elverel.vqlweb;

import com.elverel.model.vizql.exception.NoLicenseException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RequestMapper$AjcClosure221
extends AroundClosure {
    public RequestMapper$AjcClosure221(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] _AROUND_STATE_IGNORED_PLACEHOLDER) {
        Object[] objectArray = this.state;
        // Slots 0 to 4 hold mapper, NoLicenseException, request, response and JoinPoint; run
        // ignores its own parameter and declares no checked exceptions.
        return RequestMapper.handleNoLicenseException_aroundBody220((RequestMapper)objectArray[0], (NoLicenseException)objectArray[1], (HttpServletRequest)objectArray[2], (HttpServletResponse)objectArray[3], (JoinPoint)objectArray[4]);
    }
}
