/*
 * Forwards the stored arguments to
 * RequestMapper.handleVizSnapshotSaveFailedException_aroundBody254 once around advice proceeds;
 * the closure keeps nothing beyond the inherited array.
 */
package com.elverel.vqlweb;

import com.elverel.domain.vizsnapshot.exceptions.VizSnapshotSaveFailedException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RequestMapper$AjcClosure255 extends AroundClosure {
    public RequestMapper$AjcClosure255(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        // Slot 1 must be a VizSnapshotSaveFailedException, and any other exception type here fails
        // the cast instead of reaching the handler.
        RequestMapper.handleVizSnapshotSaveFailedException_aroundBody254((RequestMapper) this.state[0], (VizSnapshotSaveFailedException) this.state[1], (HttpServletRequest) this.state[2], (HttpServletResponse) this.state[3], (JoinPoint) this.state[4]);
        return null;
    }
}
