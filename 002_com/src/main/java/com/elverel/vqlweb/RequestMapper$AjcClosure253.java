/*
 * Binds a VizSnapshotNotFoundException handler call into an AroundClosure, so proceeding advice
 * reaches RequestMapper.handleVizSnapshotNotFoundException_aroundBody252 with the stored
 * arguments.
 */
package com.elverel.vqlweb;

import com.elverel.domain.vizsnapshot.exceptions.VizSnapshotNotFoundException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RequestMapper$AjcClosure253 extends AroundClosure {
    public RequestMapper$AjcClosure253(Object[] args) {
        super(args);
    }

    /**
     * Each cast depends on slot order, and a state array with fewer than five entries throws
     * ArrayIndexOutOfBoundsException before the body runs.
     */
    public Object run(Object[] args) {
        RequestMapper.handleVizSnapshotNotFoundException_aroundBody252((RequestMapper) this.state[0], (VizSnapshotNotFoundException) this.state[1], (HttpServletRequest) this.state[2], (HttpServletResponse) this.state[3], (JoinPoint) this.state[4]);
        return null;
    }
}
