/*
 * Wraps a VizSnapshotPermissionException handler call so around advice can proceed into
 * RequestMapper.handleVizSnapshotSavePermissionException_aroundBody258 with the stored arguments.
 */
package com.elverel.vqlweb;

import com.elverel.domain.vizsnapshot.exceptions.VizSnapshotPermissionException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RequestMapper$AjcClosure259 extends AroundClosure {
    public RequestMapper$AjcClosure259(Object[] args) {
        super(args);
    }

    /**
     * Reads state in the order the constructor received it, mapper, exception, request, response
     * and join point, and the value seen by proceed is always null.
     */
    public Object run(Object[] args) throws Throwable {
        RequestMapper.handleVizSnapshotSavePermissionException_aroundBody258((RequestMapper) this.state[0], (VizSnapshotPermissionException) this.state[1], (HttpServletRequest) this.state[2], (HttpServletResponse) this.state[3], (JoinPoint) this.state[4]);
        return null;
    }
}
