/*
 * Closure for the flow-draft save audit body; run joins the recorder given as args[0] with the
 * Integer and IFlowDraft stored in state, calls the body, and returns null.
 */
package com.elverel.model.auditing;

import com.elverel.domain.content.flows.drafts.IFlowDraft;

import org.aspectj.runtime.internal.AroundClosure;

public class AuditServiceDBRecorder$AjcClosure85 extends AroundClosure {
    public AuditServiceDBRecorder$AjcClosure85(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        AuditServiceDBRecorder.auditSaveFlowDraft_aroundBody84((AuditServiceDBRecorder) args[0], (Integer) state[1], (IFlowDraft) state[2]);
        return null;
    }
}
