/*
 * Closure resuming the flow-draft download audit body with the recorder from args[0] and the
 * Integer and IFlowDraft captured in state at construction; returns null.
 */
package com.elverel.model.auditing;

import com.elverel.domain.content.flows.drafts.IFlowDraft;

import org.aspectj.runtime.internal.AroundClosure;

public class AuditServiceDBRecorder$AjcClosure77 extends AroundClosure {
    public AuditServiceDBRecorder$AjcClosure77(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        AuditServiceDBRecorder.auditDownloadFlowDraft_aroundBody76((AuditServiceDBRecorder) args[0], (Integer) state[1], (IFlowDraft) state[2]);
        return null;
    }
}
